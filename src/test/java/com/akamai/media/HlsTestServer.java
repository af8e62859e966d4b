package com.akamai.media;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the test resources under a folder on this machine and records the paths asked for.
 * "__BASE__" in a playlist stands for the server's own URL; a path naming "forbidden" answers 403.
 * A cookie, once set, is sent with every answer.
 */
public class HlsTestServer {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Files a test serves in place of the resources, by path. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public volatile String cookie;
	private final HttpServer server;

	public HlsTestServer(final String folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			InputStream in = HlsTestServer.class.getResourceAsStream("/" + folder + path);
			byte[] body = files.containsKey(path) ? files.get(path) : in == null ? null : in.readAllBytes();
			if (body != null && path.endsWith(".m3u8")) {
				body = new String(body, "UTF-8").replace("__BASE__", url("")).getBytes("UTF-8");
			}
			int status = path.contains("forbidden") ? 403 : body == null ? 404 : 200;
			if (cookie != null) {
				exchange.getResponseHeaders().add("Set-Cookie", cookie);
			}
			exchange.sendResponseHeaders(status, status != 200 ? -1 : body.length);
			if (status == 200) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	public void stop() {
		server.stop(0);
	}
}
