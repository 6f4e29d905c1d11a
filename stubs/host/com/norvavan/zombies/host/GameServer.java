/*
 * Stand-in for the game's servers (api.game.example, update.example): a small HTTP server on
 * 127.0.0.1 that answers each request with the file under its root folder at the request's path
 * (404 when there is none), and keeps and prints each request's path and body. Start points the
 * JVM's http.proxyHost/http.proxyPort at it, so that the app's URLs reach it unchanged.
 */
package com.norvavan.zombies.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GameServer implements HttpHandler {
	private final File root;
	private final List<String[]> requests = new ArrayList<String[]>();
	private HttpServer server;

	public GameServer(File root) {
		this.root = root;
	}

	public File Root() {
		return root;
	}

	public void Start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void Stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " " + body);
		synchronized (requests) {
			requests.add(new String[] { path, body });
			requests.notifyAll();
		}
		File file = new File(root, path);
		byte[] reply = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, reply.length > 0 ? reply.length : -1);
		OutputStream os = exchange.getResponseBody();
		os.write(reply);
		os.close();
	}

	/*
	 * The body of the first request to path, waiting up to millis for it; null when none came
	 */
	public String Await(String path, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (requests) {
			while (true) {
				for (String[] request : requests) {
					if (request[0].equals(path)) {
						return request[1];
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				requests.wait(left);
			}
		}
	}
}
