/*
 * A plain stand-in for the game's score server, written for this project.
 * It keeps everything in memory (users, keys, tables, scores); all is lost when it stops.
 * The game reaches it through the JVM's HTTP proxy setting, so requests come for
 * http://scores.example/<PartnerID>-rush/japi.aspx; any path ending in /japi.aspx is served.
 * Answer: HTTP 200, UTF-8 text, the code on the first line (0 = OK), then the text.
 */
package scores;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

	public static final int OK = 0, ERR_NAME = 1, ERR_LOGIN = 2, ERR_SIGN = 3, ERR_TABLE = 4, ERR_SCORE = 5, ERR_ACTION = 9;

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, String> phones = new HashMap<String, String>();
	private static final Map<String, String> keys = new HashMap<String, String>();
	private static final Map<String, String> tables = new LinkedHashMap<String, String>();
	private static final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
	private static final SecureRandom random = new SecureRandom();

	static {
		addTable("1", "Weekly");
		addTable("2", "All time");
	}

	private static void addTable(String id, String name) {
		tables.put(id, name);
		scores.put(id, new HashMap<String, Long>());
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new Handler());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = start(port);
		System.out.println("score server on 127.0.0.1:" + server.getAddress().getPort());
	}

	static class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			int status = 200;
			String answer;
			String path = ex.getRequestURI().getPath();
			if (path == null || !path.endsWith("/japi.aspx")) {
				status = 404;
				answer = "Not found";
			} else if (!"POST".equals(ex.getRequestMethod())) {
				status = 405;
				answer = "POST only";
			} else {
				answer = answer(parse(readBody(ex.getRequestBody())));
			}
			byte[] out = answer.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(status, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		return new String(bytes.toByteArray(), "UTF-8");
	}

	/** Splits on '&' and the first '=', then URL-decodes each value. */
	static Map<String, String> parse(String body) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		for (String part : body.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				f.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			} else if (part.length() > 0) {
				f.put(part, "");
			}
		}
		return f;
	}

	static synchronized String answer(Map<String, String> f) {
		String act = get(f, "g_act"), name = get(f, "user_name"), pass = get(f, "pass"), table = get(f, "table");
		if (act.equals("0")) {
			if (name.length() == 0) return reply(ERR_NAME, "Name is empty");
			if (passwords.containsKey(name)) return reply(ERR_NAME, "Name is taken");
			passwords.put(name, pass);
			phones.put(name, get(f, "phone"));
			return reply(OK, "Registered " + name);
		}
		if (act.equals("3")) {
			return reply(OK, lines(new ArrayList<Map.Entry<String, String>>(tables.entrySet())));
		}
		if (act.equals("5")) {
			if (!tables.containsKey(table)) return reply(ERR_TABLE, "No such table");
			List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(scores.get(table).entrySet());
			Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
				public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
					return b.getValue().compareTo(a.getValue());
				}
			});
			return reply(OK, lines(list));
		}
		if (!act.equals("1") && !act.equals("2") && !act.equals("4")) return reply(ERR_ACTION, "Unknown action");
		if (!pass.equals(passwords.get(name))) return reply(ERR_LOGIN, "Wrong name or password");
		if (act.equals("1")) return reply(OK, "Welcome " + name);
		if (act.equals("2")) {
			String key = String.format("%08x", random.nextInt());
			keys.put(name, key);
			return reply(OK, key);
		}
		if (!tables.containsKey(table)) return reply(ERR_TABLE, "No such table");
		String score = get(f, "score"), key = keys.get(name);
		if (key == null || !md5(key + ":" + score).equals(get(f, "md5_score"))) return reply(ERR_SIGN, "Wrong signature");
		long value;
		try {
			value = Long.parseLong(score.trim());
		} catch (NumberFormatException e) {
			return reply(ERR_SCORE, "Wrong score");
		}
		Long best = scores.get(table).get(name);
		if (best == null || value > best.longValue()) scores.get(table).put(name, Long.valueOf(value));
		return reply(OK, "Score saved");
	}

	/** One entry a line: "key value". */
	private static String lines(List<? extends Map.Entry<String, ?>> list) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> e : list) {
			sb.append(sb.length() > 0 ? "\n" : "").append(e.getKey()).append(' ').append(e.getValue());
		}
		return sb.toString();
	}

	private static String get(Map<String, String> f, String name) {
		String v = f.get(name);
		return v == null ? "" : v;
	}

	private static String reply(int code, String text) {
		return code + "\n" + text;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
