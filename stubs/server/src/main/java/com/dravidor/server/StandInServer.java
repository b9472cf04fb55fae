// Stand-in for the app's server: the router API (POST form to /router/rest2, answered by Router
// from the data file it ships) and the files that data names: pictures (/img), the video
// (/video, with byte ranges) and the plug-in packages found in the plug-ins folder (/plugins).
package com.dravidor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	public static final String ROUTER_PATH = "/router/rest2";

	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final File mPluginsDir;
	private final String mBaseUrl;
	private final Router mRouter;

	/**
	 * @param port       0 for any free port
	 * @param pluginsDir where the plug-in packages are (a package is listed only when its file is there)
	 * @param baseUrl    the address the app reaches this server at; null for http://127.0.0.1:port
	 */
	public StandInServer(int port, File pluginsDir, String baseUrl) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mPluginsDir = pluginsDir;
		mBaseUrl = baseUrl != null ? baseUrl : "http://127.0.0.1:" + mServer.getAddress().getPort();
		mRouter = new Router(mBaseUrl, pluginsDir);
		mServer.setExecutor(mExecutor);
		mServer.createContext(ROUTER_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String answer = mRouter.answer(readForm(exchange));
				send(exchange, 200, "application/json; charset=UTF-8", answer.getBytes("UTF-8"), null);
			}
		});
		mServer.createContext("/img/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				sendFile(exchange, resource("img/" + name(exchange, "/img/")), "image/png");
			}
		});
		mServer.createContext("/video/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				sendFile(exchange, resource("video/" + name(exchange, "/video/")), "video/mp4");
			}
		});
		mServer.createContext("/plugins/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(mPluginsDir, name(exchange, "/plugins/"));
				sendFile(exchange, file.isFile() ? read(new FileInputStream(file)) : null,
						"application/vnd.android.package-archive");
			}
		});
		mServer.createContext("/page/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String title = name(exchange, "/page/");
				String html = "<html><head><title>" + title + "</title></head><body><h1>" + title
						+ "</h1></body></html>";
				send(exchange, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"), null);
			}
		});
	}

	public StandInServer start() {
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public String getRouterUrl() {
		return mBaseUrl + ROUTER_PATH;
	}

	/** The data the answers are computed from; a test may change it before the app asks. */
	public Router getRouter() {
		return mRouter;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String body = new String(read(exchange.getRequestBody()), "UTF-8");
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** The file name after the prefix; a name that would leave the folder is refused. */
	private static String name(HttpExchange exchange, String prefix) {
		String name = exchange.getRequestURI().getPath().substring(prefix.length());
		return name.contains("/") || name.contains("..") ? "" : name;
	}

	private static byte[] resource(String path) throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("/stand-in/" + path);
		return in == null ? null : read(in);
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** The whole file, or the byte range the client asks for (206). */
	private static void sendFile(HttpExchange exchange, byte[] data, String type) throws IOException {
		if (data == null) {
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"), null);
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.matches() && Integer.parseInt(m.group(1)) < data.length) {
			int from = Integer.parseInt(m.group(1));
			int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
			byte[] part = new byte[to - from + 1];
			System.arraycopy(data, from, part, 0, part.length);
			send(exchange, 206, type, part, "bytes " + from + "-" + to + "/" + data.length);
		} else {
			send(exchange, 200, type, data, null);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body, String contentRange)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (contentRange != null) {
			exchange.getResponseHeaders().set("Content-Range", contentRange);
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Arguments: [--port N] [--plugins DIR] [--base URL]. */
	public static void main(String[] args) throws IOException {
		int port = 8080;
		File plugins = new File("003_pluginuser/target");
		String base = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if ("--port".equals(args[i])) {
				port = Integer.parseInt(args[i + 1]);
			} else if ("--plugins".equals(args[i])) {
				plugins = new File(args[i + 1]);
			} else if ("--base".equals(args[i])) {
				base = args[i + 1];
			}
		}
		StandInServer server = new StandInServer(port, plugins, base).start();
		System.out.println("Stand-in server: router " + server.getRouterUrl() + ", plug-ins from "
				+ plugins.getAbsolutePath());
	}
}
