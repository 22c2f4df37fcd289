package Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Serves the messenger web app at /messenger from an embedded Jetty used as a plain servlet
 * container (the pages are precompiled, so no JSP engine is added).
 * Arguments: [port (default: system property webserver.port, 9180)] [web app folder or war].
 */
public class Launcher {
	public static Server start(int port, String webapp) throws Exception {
		Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", port));
		WebAppContext ctx = new WebAppContext(webapp, "/messenger");
		// Classes on the launcher's class path are loaded before the web app's own copies.
		ctx.setParentLoaderPriority(true);
		server.setHandler(ctx);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("webserver.port", "9180"));
		Server server = start(port, args.length > 1 ? args[1] : "src/main/webapp");
		System.out.println("messenger: http://127.0.0.1:" + server.getURI().getPort() + "/messenger/servlet/messenger");
		server.join();
	}
}
