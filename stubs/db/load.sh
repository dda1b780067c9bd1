#!/usr/bin/env bash
# Loads the seed of the outside databases (stand-ins for Ensembl Mart, Ensembl core, annotation,
# expression, motif, interaction, disease-probability and text-mining data) into the MariaDB on
# 127.0.0.1:3306. Every *.sql file here is loaded in name order; each drops and recreates what it
# holds, so the load can run again. Settings: MYSQL_HOST, MYSQL_PORT, MYSQL_ROOT_USER.
set -e
cd "$(dirname "$0")"
for f in *.sql; do
	echo "loading $f"
	mysql -h "${MYSQL_HOST:-127.0.0.1}" -P "${MYSQL_PORT:-3306}" -u "${MYSQL_ROOT_USER:-root}" < "$f"
done
