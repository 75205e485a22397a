/*
 * Stand-in for the game's server (not rebuilt here): serves the album list and the pictures from
 * the files under stubs/www, over HTTP on 127.0.0.1 port 80. The host names that the game names
 * reach it through the JVM hosts file stubs/hosts (-Djdk.net.hosts.file).
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PuzzleServer {

	private static HttpServer server;

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start(final File root) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type",
					file.getName().endsWith(".jpg") ? "image/jpeg" : "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/www"));
	}
}
