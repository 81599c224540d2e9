/*
 * A plain stand-in for the SDK's ad server, for the tests and the example only: not the real ad
 * service. It runs on 127.0.0.1 on the JDK's com.sun.net.httpserver and answers:
 *   GET /app/initialize    the SDK's settings, in the JSON form that SolbedorAdsData reads;
 *   GET /SDK/ShowADBox/T   a plain page for the ad URL of view type T that the settings hand out;
 *   GET /images/NAME       the file NAME of the image folder that it was started with, else 404;
 *                          with ?chunked, sent chunked with no Content-Length.
 * useAsProxy() sets the JVM's http.proxyHost / http.proxyPort to it, so that the SDK's own
 * endpoint host reaches it with no change to the SDK.
 */
package kr.solbedor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdServerStub {
	private static final String[] VIEW_TYPES = {"FULLSIZE", "HALFFULLSIZE", "LIST"};

	private final HttpServer server;
	private final String appKey;
	private final int resultCode;
	private final int seq;
	private final String adChannels;
	private final File imageDir;
	private final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
	private volatile Map<String, String> lastInitializeQuery = new HashMap<String, String>();

	/**
	 * @param appKey     the only Certification_Code that it certifies
	 * @param resultCode the ResultCode that it answers with (200 for success)
	 * @param seq        the Seq that it answers with
	 * @param adChannels the AdChannel list that it answers with, as a JSON array
	 * @param imageDir   the folder whose files it serves under /images/
	 */
	public AdServerStub(String appKey, int resultCode, int seq, String adChannels, File imageDir) throws IOException {
		this.appKey = appKey;
		this.resultCode = resultCode;
		this.seq = seq;
		this.adChannels = adChannels;
		this.imageDir = imageDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app/initialize", this::initialize);
		server.createContext("/SDK/ShowADBox/", this::adPage);
		server.createContext("/images/", this::image);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** How many requests for this path it has had. */
	public int requestCount(String path) {
		return requests.getOrDefault(path, 0);
	}

	/** The decoded query of the last initialize request. */
	public Map<String, String> lastInitializeQuery() {
		return lastInitializeQuery;
	}

	public void stop() {
		server.stop(0);
	}

	private void initialize(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		lastInitializeQuery = query;

		StringBuilder adUrls = new StringBuilder();
		for (String type : VIEW_TYPES) {
			adUrls.append(adUrls.length() == 0 ? "" : ",")
					.append(String.format("{\"Type\":\"%s\",\"Url\":\"%s/SDK/ShowADBox/%s\"}", type, baseUrl(), type));
		}
		String body = String.format("{\"ResultCode\":%d,\"Certification_Status\":%b,\"Seq\":%d,\"AdUrl\":[%s],\"AdChannel\":%s}",
				resultCode, appKey.equals(query.get("Certification_Code")), seq, adUrls, adChannels);
		send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private void adPage(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestURI().getPath().substring("/SDK/ShowADBox/".length());
		String page = "<html><head><meta property=\"tp:channel\" content=\"0\"></head><body>" + type + " ad</body></html>";
		send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange exchange) throws IOException {
		File file = new File(imageDir, exchange.getRequestURI().getPath().substring("/images/".length()));
		if (file.isFile()) {
			byte[] bytes = Files.readAllBytes(file.toPath());
			send(exchange, 200, "image/png", bytes, "chunked".equals(exchange.getRequestURI().getQuery()) ? 0 : bytes.length);
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		send(exchange, status, type, body, body.length);
	}

	/** length 0 sends the body chunked. */
	private void send(HttpExchange exchange, int status, String type, byte[] body, long length) throws IOException {
		requests.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
