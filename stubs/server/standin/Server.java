/* Stand-in for the game's servers (not rebuilt): one plain program, state in memory, answering the
   app's requests with just the fields it reads. HTTP here; the table sockets in Table/Tournament,
   bingo's Socket.IO in Bingo. Run: mvn -B -q test-compile exec:java (README). */
package standin;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Server {
	/** One request: the JSON of the form field "message" (or "request" for index_tournament.php). */
	public interface Handler {
		String handle(JsonObject msg) throws Exception;
	}

	public static class User {
		public String email, nick, password, hash;
		public double balance;
		public int avatar;
		public boolean online;
		public final List<Note> notes = new ArrayList<>();
	}

	/** A notification shown in the Lobby; onAnswer gets true for accept. */
	public static class Note {
		public int id;
		public String message, warning = "", timestamp;
		public int system;
		public java.util.function.Consumer<Boolean> onAnswer = a -> {};
	}

	public static final int HTTP_PORT = 18080, BINGO_PORT = 18081;
	/** short timings for the tests (-Dstandin.fast=true) */
	public static final boolean fast = Boolean.getBoolean("standin.fast");
	public static final Map<String, Handler> php = new HashMap<>(), pages = new HashMap<>(), control = new HashMap<>();
	public static final List<User> users = Collections.synchronizedList(new ArrayList<>());
	public static java.util.function.IntSupplier tableCount = () -> 0;
	static int nextId = 1;
	public static String notice = "null";
	/** a page or php name whose next request gets no answer: the connection is closed (set by /standin/drop) */
	static volatile String drop;

	public static synchronized int nextId() {
		return nextId++;
	}

	public static User byHash(JsonObject msg) {
		String h = str(msg, "hash");
		synchronized (users) {
			for (User u : users)
				if (u.hash != null && u.hash.equals(h)) return u;
		}
		return null;
	}

	public static User byName(String name) {
		synchronized (users) {
			for (User u : users)
				if (name.equalsIgnoreCase(u.email) || name.equalsIgnoreCase(u.nick)) return u;
		}
		return null;
	}

	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	public static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	public static String err(int code) {
		return "{\"error\":{\"code\":\"" + code + "\"}}";
	}

	public static void main(String[] args) throws Exception {
		try {
			start();
		} catch (Exception e) { // e.g. a port still in use: end, so that whoever started the stand-in sees it
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println("READY http " + HTTP_PORT + " bingo " + BINGO_PORT);
		if (Boolean.getBoolean("standin.watchStdin")) { // started by the tests: end with them
			while (System.in.read() != -1) ;
			System.exit(0);
		}
	}

	static void start() throws Exception {
		for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.users", "stubs/server/users.txt")))) {
			String[] f = line.split(";");
			if (line.startsWith("#") || f.length < 5) continue;
			User u = new User();
			u.email = f[0]; u.nick = f[1]; u.password = f[2]; u.balance = Double.parseDouble(f[3]); u.avatar = Integer.parseInt(f[4]);
			users.add(u);
		}
		php.put("getServerNotice.php", m -> { JsonObject o = new JsonObject(); o.addProperty("notice", notice); return o.toString(); });
		control.put("drop", m -> { drop = str(m, "page"); return "{}"; });
		control.put("notice", m -> { notice = str(m, "notice") == null ? "null" : str(m, "notice"); return "{}"; });
		// tests' players: {"nick"?, "balance"?} -> the player (made if new, balance set when given) with a session hash
		control.put("user", m -> {
			String nick = str(m, "nick");
			User u = nick == null ? null : byName(nick);
			if (u == null) {
				u = new User();
				u.nick = nick == null ? "Player" + nextId() : nick;
				u.email = u.nick.toLowerCase() + "@nsbet.test";
				u.password = "Secret12";
				u.balance = 100;
				u.avatar = 1;
				users.add(u);
			}
			if (m.has("balance")) u.balance = m.get("balance").getAsDouble();
			if (u.hash == null) u.hash = UUID.randomUUID().toString().replace("-", "");
			u.online = true;
			JsonObject o = new JsonObject();
			o.addProperty("hash", u.hash);
			o.addProperty("email", u.email);
			o.addProperty("nick", u.nick);
			o.addProperty("balance", u.balance);
			return o.toString();
		});
		Account.register();
		Lobby.register();
		Table.register();
		Tournament.register();
		Cashier.register();
		Bingo.start();

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", Server::serve);
		http.start();
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1), reply;
		int status = 200;
		try {
			Map<String, String> form = new HashMap<>();
			// the app's forms are ISO-8859-1; the controls take UTF-8, as the README's curl and the tests send
			java.nio.charset.Charset cs = path.startsWith("/standin/") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
			String body = new String(ex.getRequestBody().readAllBytes(), cs);
			for (String kv : body.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) form.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), cs));
			}
			String json = form.containsKey("request") ? form.get("request") : form.get("message");
			JsonObject msg = json == null || json.isBlank() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
			Handler h;
			if (name.equals("index_tournament.php")) h = pages.get(str(msg, "page"));
			else if (path.startsWith("/standin/")) h = control.get(name);
			else h = php.get(name);
			if (drop != null && drop.equals(name.equals("index_tournament.php") ? str(msg, "page") : name)) { drop = null; ex.close(); return; }
			if (h == null) { status = 404; reply = "no such request: " + path; }
			else reply = h.handle(msg);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e);
		}
		if (reply == null) { status = 404; reply = ""; }
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
