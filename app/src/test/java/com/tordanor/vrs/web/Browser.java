package com.tordanor.vrs.web;

import com.tordanor.vrs.server.EmbeddedVRSServer;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * A browser of the web app: keeps its session cookie, follows no redirects (the tests read them).
 */
public final class Browser {

	private final CookieManager cookies = new CookieManager();
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies)
			.followRedirects(HttpClient.Redirect.NEVER).build();

	public HttpResponse<byte[]> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(url(path)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** POST of a form: name, value, name, value ... */
	HttpResponse<byte[]> post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		return client.send(HttpRequest.newBuilder(url(path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** A GWT-RPC call as GWT's RemoteService proxy sends it. */
	HttpResponse<String> postRpc(String path, String moduleBaseUrl, String payload) throws Exception {
		return client.send(HttpRequest.newBuilder(url(path))
				.header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
				.header("X-GWT-Permutation", "none")
				.header("X-GWT-Module-Base", moduleBaseUrl)
				.POST(HttpRequest.BodyPublishers.ofString(payload, StandardCharsets.UTF_8)).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	/** The value of the session cookie (JSESSIONID), null before the server set one. */
	String sessionId() {
		for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
			if (cookie.getName().equals("JSESSIONID")) {
				return cookie.getValue();
			}
		}
		return null;
	}

	public static String text(HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	static URI url(String path) {
		return URI.create(EmbeddedVRSServer.getBaseUrl() + path);
	}
}
