/* Part of the stand-in server (see Server.java): the bingo game server, over Socket.IO
   (netty-socketio) at 127.0.0.1:BINGO_PORT. It knows the player by the x-nsbet-session header,
   runs the rounds (countdown, new, 35 balls of 48, next) as plain "message" events, keeps the
   tickets per round, takes stakes from and pays wins to the player's balance.
   Fast mode (tests): a round starts only when /standin/bingoRound asks, and runs quickly. */
package standin;

import java.util.*;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Bingo {
	/** One ticket; it plays each of its rounds (roundid_today) with an equal share of the stake. */
	static class Ticket {
		int id;
		Server.User user;
		double amount, perRound;
		List<Integer> numbers = new ArrayList<>();
		long time = System.currentTimeMillis() / 1000;
		Map<Integer, String> rounds = new LinkedHashMap<>(); // ACTIVE, WON, LOST or CANCELED
		Map<Integer, Double> payout = new HashMap<>();
	}

	static final int FIRST = 1000; // roundid = FIRST + roundid_today
	static final Object lock = new Object();
	static final List<Ticket> tickets = new ArrayList<>();
	static final List<Integer> balls = new ArrayList<>();
	static SocketIOServer io;
	static int today; // the last round started (0: none yet)
	static String last = "";
	static long countdownEnd;
	static boolean go; // start the next round now
	static List<Integer> nextDraw; // the next round's balls, if a test set them

	static void start() {
		Configuration c = new Configuration();
		c.setHostname("127.0.0.1");
		c.setPort(Server.BINGO_PORT);
		c.getSocketConfig().setReuseAddress(true); // a restart binds again while old connections linger in TIME_WAIT
		io = new SocketIOServer(c);
		io.addConnectListener(client -> {
			synchronized (lock) {
				Server.User u = user(client);
				if (u != null) client.joinRoom(u.hash);
				client.sendEvent("state", state(u));
			}
		});
		io.addEventListener("addticket", Map.class, (client, m, ack) -> addTicket(client, m));
		io.addEventListener("cancelticket", Map.class, (client, m, ack) -> cancelTicket(client, m));
		io.addEventListener("tickethistory", Object.class, (client, m, ack) -> client.sendEvent("tickethistory", history(user(client))));
		io.start();
		Server.control.put("bingoRound", m -> {
			synchronized (lock) {
				if (m.has("balls")) {
					nextDraw = new ArrayList<>();
					for (JsonElement e : m.getAsJsonArray("balls")) nextDraw.add(e.getAsInt());
				}
				go = true;
				lock.notifyAll();
				return "{}";
			}
		});
		Thread t = new Thread(() -> {
			try {
				while (true) round();
			} catch (InterruptedException e) {
			}
		}, "bingo rounds");
		t.setDaemon(true);
		t.start();
	}

	static void round() throws InterruptedException {
		List<Integer> draw = new ArrayList<>();
		synchronized (lock) {
			int secs = 60;
			countdownEnd = System.currentTimeMillis() + secs * 1000L;
			say("countdown " + secs);
			while (!go) {
				if (System.currentTimeMillis() >= countdownEnd) {
					if (!Server.fast) break;
					countdownEnd = System.currentTimeMillis() + secs * 1000L; // fast: waits for a test, counting down again
					say("countdown " + secs);
				}
				lock.wait(Math.max(1, countdownEnd - System.currentTimeMillis()));
			}
			go = false;
			for (int n = 1; n <= 48; n++) draw.add(n);
			Collections.shuffle(draw);
			if (nextDraw != null) { // the given balls first, the rest in random order
				draw.removeAll(nextDraw);
				draw.addAll(0, nextDraw);
				nextDraw = null;
			}
			today++;
			balls.clear();
			say("new " + (FIRST + today) + " " + today);
		}
		for (int slot = 1; slot <= 35; slot++) {
			Thread.sleep(Server.fast ? 100 : 3000);
			synchronized (lock) {
				balls.add(draw.get(slot - 1));
				say("ball " + slot + " " + draw.get(slot - 1));
			}
		}
		synchronized (lock) {
			say("next");
			decide();
		}
		Thread.sleep(Server.fast ? 2500 : 15000);
	}

	/** A plain message to every player. */
	static void say(String text) {
		last = text;
		io.getBroadcastOperations().sendEvent("message", text);
	}

	/** After a draw: a ticket wins when all its numbers were drawn; the payout is the stake times the odds. */
	static void decide() {
		for (Ticket t : tickets) {
			if (!"ACTIVE".equals(t.rounds.get(today))) continue;
			boolean won = balls.containsAll(t.numbers);
			double payout = 0;
			if (won) {
				double odds = 1; // C(48,n) / C(35,n), less a tenth
				for (int i = 0; i < t.numbers.size(); i++) odds = odds * (48 - i) / (35 - i);
				payout = Math.floor(t.perRound * odds * 0.9 * 100) / 100;
				t.user.balance += payout;
			}
			t.rounds.put(today, won ? "WON" : "LOST");
			t.payout.put(today, payout);
			if (t.user.hash != null) // a player who logged out is paid, but not told
				io.getRoomOperations(t.user.hash).sendEvent(won ? "ticketwon" : "ticketlost",
					obj("ticketid", t.id, "roundid", FIRST + today, "payout", Server.money(payout), "ticketstatus", won ? "WON" : "LOST"));
		}
	}

	static void addTicket(SocketIOClient client, Map<?, ?> m) {
		synchronized (lock) {
			Server.User u = user(client);
			Ticket t = new Ticket();
			t.amount = num(m.get("amount"));
			int rounds = m.get("rounds") == null ? 1 : (int) num(m.get("rounds"));
			for (Object n : (List<?>) m.get("numbers")) t.numbers.add((int) num(n));
			if (u == null || t.numbers.size() < 6 || t.numbers.size() > 10 || rounds < 1 || t.amount <= 0 || t.amount > u.balance + 1e-9) {
				System.out.println("bingo: ticket refused " + m);
				return;
			}
			u.balance -= t.amount;
			t.id = Server.nextId();
			t.user = u;
			t.perRound = t.amount / rounds;
			List<Object> rs = new ArrayList<>();
			for (int r = today + 1; r <= today + rounds; r++) { // the rounds not yet started
				t.rounds.put(r, "ACTIVE");
				rs.add(obj("roundid", FIRST + r, "roundid_today", r));
			}
			tickets.add(t);
			client.sendEvent("ticketreceipt", obj("ticketid", t.id, "amount", t.amount, "amount_eur", t.amount, "numbers", t.numbers, "rounds", rs));
		}
	}

	/** Refunds one round of a ticket if that round's draw has not started. */
	static void cancelTicket(SocketIOClient client, Map<?, ?> m) {
		synchronized (lock) {
			Server.User u = user(client);
			int id = (int) num(m.get("ticketid")), r = (int) num(m.get("roundid")) - FIRST;
			for (Ticket t : tickets) {
				if (t.id != id || t.user != u || r <= today || !"ACTIVE".equals(t.rounds.get(r))) continue;
				t.rounds.put(r, "CANCELED");
				u.balance += t.perRound;
				client.sendEvent("ticketcanceled", obj("ticketid", id, "amount", Server.money(t.perRound), "roundid", FIRST + r, "tickettype", "normal"));
			}
		}
	}

	static Map<String, Object> state(Server.User u) {
		List<Object> ts = new ArrayList<>(), bs = new ArrayList<>();
		for (Ticket t : tickets)
			for (Map.Entry<Integer, String> e : t.rounds.entrySet())
				if (t.user == u && e.getValue().equals("ACTIVE"))
					ts.add(obj("roundid", FIRST + e.getKey(), "roundid_today", e.getKey(), "ticketid", t.id, "amount", t.amount, "numbers", t.numbers));
		for (int b : balls) bs.add(String.valueOf(b));
		String msg = last.startsWith("countdown") ? "countdown " + Math.max(0, (countdownEnd - System.currentTimeMillis()) / 1000) : last;
		return obj("roundid", FIRST + today, "roundid_today", String.valueOf(today), "lastmessage", msg, "balls", bs, "tickets", ts);
	}

	/** The player's tickets, one row per round, newest first. */
	static List<Object> history(Server.User u) {
		List<Object> rows = new ArrayList<>();
		synchronized (lock) {
			for (Ticket t : tickets)
				for (Map.Entry<Integer, String> e : t.rounds.entrySet())
					if (t.user == u)
						rows.add(0, obj("tickettime", String.valueOf(t.time), "roundid_today", String.valueOf(e.getKey()), "ticketid", String.valueOf(t.id),
								"numbers", t.numbers, "ticketstatus", e.getValue(), "amount", Server.money(t.perRound),
								"payout", Server.money(t.payout.getOrDefault(e.getKey(), 0.0))));
		}
		return rows;
	}

	static Server.User user(SocketIOClient client) {
		JsonObject m = new JsonObject();
		m.addProperty("hash", client.getHandshakeData().getHttpHeaders().get("x-nsbet-session"));
		return Server.byHash(m);
	}

	static double num(Object o) {
		return Double.parseDouble(String.valueOf(o));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
