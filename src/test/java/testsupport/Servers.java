/*
 * Test helper for the project's servers. It creates one RMI registry on a loopback port the first
 * time any method needs it, starts server main classes in child JVMs pointed at that registry, and
 * looks their bindings up. start() and lookup() both go through registry(), so every server and
 * lookup in one test JVM share the same host:port. Each child's output goes to
 * BUILD/<bindName>.log.
 */
package testsupport;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the project's servers through their main, each in its own process, the way the README
 * starts them: the policy, the loopback host name and the registry as args[0]. The registry runs
 * in the test's JVM, which has the project classes, on a free port of 127.0.0.1.
 */
public class Servers {

	/**
	 * This is the build directory, taken from -DbuildDir or "target". It holds the compiled
	 * classes, classpath.txt and the child logs.
	 */
	public static final String BUILD = System.getProperty("buildDir", "target");
	/**
	 * Stays -1 until registry() creates the registry; after that it never changes, and
	 * synchronized keeps two threads from creating two registries.
	 */
	private static int port = -1;

	public static synchronized String registry() throws Exception {
		if (port < 0) {
			port = freePort();
			LocateRegistry.createRegistry(port);
		}
		return "127.0.0.1:" + port;
	}

	public static int freePort() throws Exception {
		// Port 0 lets the OS pick an unused port; the socket is closed so that the caller can bind
		// that port.
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	public static String classPath() throws Exception {
		// The compiled classes come first, then the dependency class path read from
		// BUILD/classpath.txt; trim drops its trailing newline.
		return new File(BUILD, "classes").getAbsolutePath() + File.pathSeparator
				+ new String(Files.readAllBytes(new File(BUILD, "classpath.txt").toPath())).trim();
	}

	/** Starts mainClass with the given -D settings and waits until bindName answers in the registry. */
	public static Process start(String mainClass, String bindName, String... settings) throws Exception {
		String host = registry();
		List cmd = new ArrayList(Arrays.asList(new String[] {
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath(),
				"-Djava.security.policy=src/main/resources/conf/rmi.policy",
				"-Djava.rmi.server.hostname=127.0.0.1" }));
		// The settings are placed before mainClass so java reads them as JVM options; the registry
		// address follows as the program's args[0].
		cmd.addAll(Arrays.asList(settings));
		cmd.add(mainClass);
		cmd.add(host);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(BUILD, bindName + ".log"));
		final Process p = pb.start();
		// This hook kills the child when the test JVM exits, even if no test destroys it.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				p.destroy();
			}
		});
		// Polls every 200 ms for up to 60 s and returns as soon as the name is bound. It throws at
		// once if the child has already exited, and the message names its log.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				Naming.lookup("//" + host + "/" + bindName);
				return p;
			} catch (Exception e) {
				if (!p.isAlive() || System.currentTimeMillis() > end) {
					throw new IllegalStateException(bindName + " did not bind, see " + BUILD + "/" + bindName + ".log");
				}
				Thread.sleep(200);
			}
		}
	}

	public static Object lookup(String bindName) throws Exception {
		return Naming.lookup("//" + registry() + "/" + bindName);
	}
}
