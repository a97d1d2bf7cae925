// Stand-in for the game's web servers (rankings API, feedback form, other-apps list and icons, the
// sign-in service's profile pictures): one plain HTTP server on 127.0.0.1 that answers the paths the
// app asks for (the app reaches it through the "servers" system property, see FrameworkApplication).
//
// API (tests and the start run):
//   StandInServer s = new StandInServer(appList, png, country).start(); // port 0: any free port
//   s.port(), s.url()     "http://127.0.0.1:" + port, the value for the "servers" property
//   s.scores              every accepted puntaje.php submission (its fields, id_usuario as stored)
//   s.socialIds           user id -> social id recorded by facebook_id.php
//   s.feedback            every dislike_email.php form post (email, game, message)
//   s.requests            every request's path and query (a POST's form as its query), in arrival order
//                         (these lists and the map may be read from any thread while the server runs)
//   s.drop = true         cut every answer short (the app sees an I/O error while reading it)
//   s.stop()
// appList is served as apps.txt (lines icon|package|name|name_es|price); png is served for the
// icons that list names (imagenes/<icon>) and for any /<id>/picture; country is given to new users.
// Run alone: java -cp stubs/server/target/classes ar.com.syvalix.stubs.server.StandInServer PORT PNG COUNTRY LINE...
package ar.com.syvalix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
	public final List<Map<String, String>> scores = new CopyOnWriteArrayList<>();
	public final Map<Integer, String> socialIds = new ConcurrentHashMap<>();
	public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
	public final List<String> requests = new CopyOnWriteArrayList<>();
	public volatile boolean drop;

	private final String appList, country;
	private final byte[] png;
	private final Map<Integer, String> countries = new HashMap<>();
	// "package/difficulty/level/user" -> best score; level "general" holds the general points
	private final Map<String, Integer> best = new HashMap<>();
	private int lastUserId;
	private HttpServer server;

	public StandInServer(String appList, byte[] png, String country) {
		this.appList = appList;
		this.png = png;
		this.country = country;
	}

	public static void main(String[] args) throws IOException {
		String list = String.join("\n", List.of(args).subList(3, args.length));
		StandInServer s = new StandInServer(list, Files.readAllBytes(Path.of(args[1])), args[2]);
		s.start(Integer.parseInt(args[0]));
		System.out.println("stand-in servers at " + s.url());
	}

	public StandInServer start() throws IOException {
		return start(0);
	}

	StandInServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		if (ex.getRequestMethod().equals("POST")) {
			query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		requests.add(path + "?" + query);
		if (drop) {
			ex.sendResponseHeaders(200, 1);
			ex.close(); // the promised byte never comes: the connection ends mid-answer
			return;
		}
		Map<String, String> q = fields(query);
		byte[] body = null;
		String[] parts = path.split("/");
		try {
			if (path.equals("/rankings_api/puntaje.php")) body = bytes(score(q));
			else if (path.equals("/rankings_api/facebook_id.php")) body = bytes(socialId(q));
			else if (path.equals("/rankings_api/facebook_ranking.php")) body = bytes(friendsRanking(q));
			else if (path.equals("/apps_api/dislike_email.php")) {
				feedback.add(q);
				body = bytes("1");
			} else if (path.equals("/apps_api/apps.txt")) body = bytes(appList);
			else if (path.startsWith("/apps_api/imagenes/") && listsIcon(path.substring(19))
					|| parts.length == 3 && parts[2].equals("picture") && parts[1].matches("\\d+")) body = png;
		} catch (RuntimeException e) {
			body = bytes("0"); // a rankings field missing or not a number
		}
		if (body == png) {
			// no image type: a JVM's URLConnection.getContent() then gives the bytes as a stream, as Android's does
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}

	private boolean listsIcon(String name) {
		for (String line : appList.split("\n")) {
			if (line.split("\\|")[0].equals(name)) return true;
		}
		return false;
	}

	private synchronized String score(Map<String, String> q) {
		String pkg = q.get("paquete"), name = q.get("nombre"), id = q.getOrDefault("id_usuario", "0");
		String points = q.get("puntos"), general = q.get("puntos_general"), level = q.get("nivel"), diff = q.get("dificultad");
		if (!md5(pkg + "---" + name + "-" + id + "---" + points + "--" + general + "---" + level + "--" + diff).equals(q.get("v")))
			return "0";
		int user;
		if (id.equals("0")) {
			user = ++lastUserId;
			String pais = q.getOrDefault("pais", "");
			countries.put(user, pais.isEmpty() ? country : pais);
		} else {
			user = Integer.parseInt(id);
			if (!countries.containsKey(user)) return "0";
		}
		best.merge(pkg + "/" + diff + "/" + level + "/" + user, Integer.parseInt(points), Math::max);
		best.put(pkg + "/" + diff + "/general/" + user, Integer.parseInt(general));
		Map<String, String> stored = new HashMap<>(q);
		stored.put("id_usuario", String.valueOf(user));
		scores.add(stored);
		return user + ";" + countries.get(user);
	}

	private synchronized String socialId(Map<String, String> q) {
		String f = q.get("f");
		int user = Integer.parseInt(q.get("id_usuario"));
		if (!countries.containsKey(user) || !md5(q.get("paquete") + "---" + f + "---" + 123456L * user).equals(q.get("v")))
			return "0";
		// a social id already recorded for another user gives that user's id back
		for (Map.Entry<Integer, String> e : socialIds.entrySet()) {
			if (e.getValue().equals(f) && e.getKey() != user) return String.valueOf(e.getKey());
		}
		socialIds.put(user, f);
		return "saved";
	}

	private synchronized String friendsRanking(Map<String, String> q) {
		String key = q.get("paquete") + "/" + q.get("dificultad") + "/" + q.getOrDefault("nivel", "general") + "/";
		List<String[]> rows = new ArrayList<>();
		for (String f : q.getOrDefault("ids", "").split("_")) {
			for (Map.Entry<Integer, String> e : socialIds.entrySet()) {
				Integer points = best.get(key + e.getKey());
				if (e.getValue().equals(f) && points != null) rows.add(new String[] {f, points.toString()});
			}
		}
		rows.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
		List<String> lines = new ArrayList<>();
		for (String[] r : rows) lines.add(r[0] + ";" + r[1]);
		return String.join("\n", lines);
	}

	private static Map<String, String> fields(String query) {
		Map<String, String> q = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
