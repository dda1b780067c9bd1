#!/usr/bin/env bash
# Starts and stops the back end that replaces the outside servers: an RMI registry with the
# project classes on its class path and the project's servers, each through its main, with the
# security policy, the loopback host name, the registry as args[0] and the settings that point the
# servers at the stand-in scripts and tools in stubs/ and at a temp directory.
#
#   stubs/backend.sh start|stop
#
# Needs a build (mvn -B verify or mvn -B -DskipTests package) and the seed (stubs/db/load.sh).
# Settings (environment): RMI_PORT (registry port, 1099), BACKEND_DIR (logs, pid files and temp
# files, target/backend), MYSQL_HOST / MYSQL_PORT (the seed database the scripts read, 127.0.0.1 / 3306).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
HOST=127.0.0.1
PORT=${RMI_PORT:-1099}
REG=$HOST:$PORT
RUN=${BACKEND_DIR:-$ROOT/target/backend}
POLICY=$ROOT/src/main/resources/conf/rmi.policy
export MYSQL_HOST=${MYSQL_HOST:-127.0.0.1} MYSQL_PORT=${MYSQL_PORT:-3306}
export BLAST_DB_DIR=$RUN/blastdbs

# What the servers need to find the stand-ins, as system properties (see the *Impl fields).
SETTINGS=(
	-DtempfilePath=$RUN/tmp/
	-Dperl_scripts_path=$ROOT/stubs/scripts/
	-Dalign_script=$ROOT/stubs/scripts/align2ensemblgenes.pl
	-Dmodulesearch_classpath=$ROOT/target/classes
	-Dmodulesearch_matrix=$ROOT/stubs/modulesearch/matrices.mc
)

# The servers, one line each: run NAME "TEXT ITS LOG SHOWS WHEN UP" MAIN-CLASS ARGUMENTS...
# (NAME names the log and pid file in $RUN).
servers() {
	run GO4G "bound in registry" go4g.GO4GImpl $REG
	run Ipr "bound in registry" ipr.IprImpl $REG
	run Kegg "bound in registry" kegg.KeggImpl $REG
	run SolraRio "bound in registry" solrario.SolraRioImpl $REG
	run Blast "bound in registry" blast.BlastImpl $REG
	run GarvoNo "bound in registry" garvono.GarvoNoImpl $REG
	run Crm "bound in registry" crm.CrmImpl $REG
	run TalteLorService "bound in registry" -Densembl.host=$MYSQL_HOST taltelor.rmi.TalteLorImpl $REG
	run Gateway "SelbetoGateway on port" -Dgateway.registry=$REG -Dgateway.wsdd=$ROOT/stubs/gateway/server-config.wsdd gateway.GatewayServer ${GATEWAY_PORT:-8080}
}

# Starts a Java main in the background with the class path, policy, host name and settings.
run() {
	local name=$1 ready=$2
	shift 2
	java -cp "$CP" -Djava.security.policy=$POLICY -Djava.rmi.server.hostname=$HOST "${SETTINGS[@]}" \
		"$@" >"$RUN/$name.log" 2>&1 &
	echo $! >"$RUN/$name.pid"
	echo "$ready" >"$RUN/$name.ready"
	echo "started $name (pid $!, log $RUN/$name.log)"
}

# Waits until the log of each server started by run shows that it is up.
up() {
	for f in "$RUN"/*.ready; do
		local name=$(basename "$f" .ready)
		for i in $(seq 60); do
			grep -qF "$(cat "$f")" "$RUN/$name.log" && break
			if ! kill -0 "$(cat "$RUN/$name.pid")" 2>/dev/null || [ $i = 60 ]; then
				echo "$name did not start, see $RUN/$name.log" >&2
				return 1
			fi
			sleep 1
		done
	done
}

# Waits until something listens on a port of the loopback host.
listening() {
	for i in $(seq 60); do
		(exec 3<>/dev/tcp/$HOST/$1) 2>/dev/null && return 0
		sleep 1
	done
	echo "nothing listens on $HOST:$1" >&2
	return 1
}

case "$1" in
start)
	[ -f "$ROOT/target/classpath.txt" ] || { echo "build first: mvn -B -DskipTests package" >&2; exit 1; }
	CP=$ROOT/target/classes:$(cat "$ROOT/target/classpath.txt")
	mkdir -p "$RUN/tmp" "$BLAST_DB_DIR"
	CLASSPATH=$CP rmiregistry -J-Djava.rmi.server.hostname=$HOST $PORT >"$RUN/rmiregistry.log" 2>&1 &
	echo $! >"$RUN/rmiregistry.pid"
	echo "started rmiregistry on $REG"
	listening $PORT
	rm -f "$RUN"/*.ready
	servers
	up
	echo "back end up (registry $REG)"
	;;
stop)
	for f in "$RUN"/*.pid; do
		[ -f "$f" ] || continue
		kill "$(cat "$f")" 2>/dev/null && echo "stopped $(basename "$f" .pid)"
		rm -f "$f" "$RUN/$(basename "$f" .pid).ready"
	done
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
