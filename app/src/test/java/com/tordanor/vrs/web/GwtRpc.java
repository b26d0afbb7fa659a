package com.tordanor.vrs.web;

import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamReader;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamWriter;
import com.gwtplatform.dispatch.shared.Action;
import com.gwtplatform.dispatch.shared.DispatchService;
import com.gwtplatform.dispatch.shared.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The GWT-RPC wire format of DispatchService.execute(String cookie, Action) as the GWTP client
 * sends it (stream version 7: "7|flags|n|strings...|tokens...|") and of the dispatch servlet's
 * answer ("//OK[tokens reversed..., [strings], flags, 7]"). The payload is written and read by
 * GWT's own server-side stream writer and reader, with the serialization policy that the web app
 * ships for the editor's module (src/main/webapp/reportlayout/STRONG_NAME.gwt.rpc), as the
 * client's build would; this class only turns the one token layout into the other.
 */
final class GwtRpc {

	/** The strong name of the shipped serialization policy (the MD5 of the file, as GWT names it). */
	static final String STRONG_NAME = "8C4E78410F79F8A601E9B26E75F04B68";

	private static SerializationPolicy policy;

	private GwtRpc() {
	}

	static synchronized SerializationPolicy policy() throws Exception {
		if (policy == null) {
			File file = new File(System.getProperty("basedir", "."), "src/main/webapp/" + WebJobsTest.MODULE + STRONG_NAME + ".gwt.rpc");
			try (InputStream in = new FileInputStream(file)) {
				policy = SerializationPolicyLoader.loadFromStream(in, null);
			}
		}
		return policy;
	}

	/** The request body of DispatchService.execute(cookie, action) for the GWT module moduleBaseUrl. */
	static String executeRequest(String moduleBaseUrl, String cookie, Action<?> action) throws Exception {
		ServerSerializationStreamWriter writer = new ServerSerializationStreamWriter(policy());
		writer.prepareToWrite();
		writer.writeString(moduleBaseUrl);
		writer.writeString(STRONG_NAME); // the server loads <module base path><STRONG_NAME>.gwt.rpc
		writer.writeString(DispatchService.class.getName());
		writer.writeString("execute");
		writer.writeInt(2);
		writer.writeString(String.class.getName());
		writer.writeString(Action.class.getName());
		writer.writeString(cookie);
		writer.writeObject(action);
		return toRequestLayout(writer.toString(), false);
	}

	/** The Result of a "//OK[...]" answer; an "//EX[...]" answer is thrown as its exception. */
	static Result readResponse(String body) throws Throwable {
		boolean ok = body.startsWith("//OK");
		if (!ok && !body.startsWith("//EX")) {
			throw new IllegalStateException("not a GWT-RPC answer: " + body);
		}
		final SerializationPolicy answerPolicy = policy();
		ServerSerializationStreamReader reader = new ServerSerializationStreamReader(
				Thread.currentThread().getContextClassLoader(), (moduleBaseUrl, strongName) -> answerPolicy);
		reader.prepareToRead(toRequestLayout(body.substring(4), true));
		Object value = reader.readObject();
		if (!ok) {
			throw (Throwable) value;
		}
		return (Result) value;
	}

	/**
	 * "[t_n,...,t_1,["s1",...],flags,version]" (a JavaScript array, tokens last-first) to
	 * "version|flags|count|s1|...|t_1|...|t_n|". withHeader: put in front the two strings that
	 * the reader takes as the module base URL and the strong name of a request.
	 */
	private static String toRequestLayout(String response, boolean withHeader) {
		List<String> items = new ArrayList<String>();
		List<String> strings = new ArrayList<String>();
		String s = response.trim();
		int i = s.indexOf('[') + 1;
		int depth = 1;
		StringBuilder item = new StringBuilder();
		while (i < s.length() && depth > 0) {
			char c = s.charAt(i);
			if (c == '"') {
				StringBuilder str = new StringBuilder();
				i++;
				while (s.charAt(i) != '"') {
					char d = s.charAt(i);
					if (d == '\\') {
						char e = s.charAt(++i);
						if (e == 'u') {
							str.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
							i += 4;
						} else if (e == 'x') {
							str.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
							i += 2;
						} else if (e == '0') {
							str.append('\0');
						} else {
							str.append(e);
						}
					} else {
						str.append(d);
					}
					i++;
				}
				if (depth == 2) {
					strings.add(str.toString());
				} else {
					item.append(str); // a long, base-64 coded
				}
			} else if (c == '[') {
				depth++;
			} else if (c == ']' || c == ',') {
				if (depth == 1 && item.length() > 0) {
					items.add(item.toString());
				}
				item.setLength(0);
				if (c == ']') {
					depth--;
				}
			} else if (!Character.isWhitespace(c) && depth == 1) {
				item.append(c);
			}
			i++;
		}
		String version = items.remove(items.size() - 1);
		String flags = items.remove(items.size() - 1);
		Collections.reverse(items);
		if (withHeader) {
			strings.add("");
			strings.add("none");
			items.add(0, String.valueOf(strings.size()));
			items.add(0, String.valueOf(strings.size() - 1));
		}
		StringBuilder out = new StringBuilder();
		out.append(version).append('|').append(flags).append('|').append(strings.size()).append('|');
		for (String str : strings) {
			out.append(str.replace("\\", "\\\\").replace("|", "\\!").replace("\0", "\\0")).append('|');
		}
		for (String token : items) {
			out.append(token).append('|');
		}
		return out.toString();
	}
}
