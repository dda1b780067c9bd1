/*
 * Stand-in for the outside SOAP server that selbeto.ext.SOAPClient calls: starts Axis's
 * SimpleAxisServer with stubs/gateway/server-config.wsdd, which deploys gateway.SelbetoGateway as
 * http://HOST:PORT/axis/services/SelbetoGateway.
 * Settings: the port as args[0] or -Dgateway.port (8080), the RMI registry as -Dgateway.registry
 * (host or host:port), the deployment file as -Dgateway.wsdd.
 */
package gateway;

import java.io.FileInputStream;
import java.net.ServerSocket;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class GatewayServer {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("gateway.port", "8080"));
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(new FileInputStream(
				System.getProperty("gateway.wsdd", "stubs/gateway/server-config.wsdd"))));
		server.setServerSocket(new ServerSocket(port));
		// One request at a time, in the server's own thread: Axis sorts a shared list of the
		// service's operations on every call, which parallel calls would break
		server.setDoThreads(false);
		new Thread(server).start();
		System.out.println("[Gateway] SelbetoGateway on port " + port + ", RMI registry "
				+ System.getProperty("gateway.registry", "localhost"));
	}
}
