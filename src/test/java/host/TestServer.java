/*
 * Tests reach the help server through these static helpers, which start it the first time a URL is
 * built, through HelpServer.start(0), and keep it running for the rest of the run. Every request
 * goes through one shared HttpClient whose CookieManager carries cookies from call to call, so a
 * session that one request sets is seen by every later request. post and get go through send,
 * which returns the body as text; bytes returns the raw body.
 */
package host;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;

/**
 * The help server, started once for all tests on a free port, and plain HTTP calls to it.
 */
public class TestServer {

	private static Server server;
	private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public static synchronized String url(String path) throws Exception {
		if (server == null) {
			server = HelpServer.start(0);
		}
		return "http://127.0.0.1:" + server.getURI().getPort() + "/help/" + path;
	}

	public static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url(path)))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		// The builder's headers(...) rejects an empty list, so it is called only when there are
		// header name/value pairs.
		if (headers.length > 0) {
			request.headers(headers);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	public static HttpResponse<String> post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int p = 0; p < params.length; p += 2) {
			// params alternate name, value. Only values are URL-encoded: ("a", "1 2", "b", "&")
			// gives "a=1+2&b=%26". An odd count throws at params[p + 1].
			form.append(p == 0 ? "" : "&").append(params[p]).append('=').append(URLEncoder.encode(params[p + 1], StandardCharsets.UTF_8));
		}
		return send("POST", path, form.toString(), "Content-Type", "application/x-www-form-urlencoded");
	}

	public static HttpResponse<String> get(String path, String... headers) throws Exception {
		return send("GET", path, null, headers);
	}

	public static byte[] bytes(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url(path))).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
	}
}
