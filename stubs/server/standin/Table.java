/* Part of the stand-in server (see Server.java). Stands in for the cash-game server: the cash tables and their
   list (tablelistJson.php), opening a table (requestTable.php), seats and buy-in (requestSeat, sitAtTable, buyIn,
   standUp), actions and hole cards (userAction, changeSitout, userCards) and each table's game socket on port
   18100+id (JSON frames ending in "|--|"). Table.Game (seats, hands, socket) also serves tournament tables.
   Plain: no ranking of hands; at a showdown the winner is picked at random. */
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import com.google.gson.*;

class Table {
	static class CashTable {
		int id, maxPlayers, actionDuration;
		String name, password;
		double blind, min, max;
		/** seated players by seat 1..10 */
		final Map<Integer, Server.User> seats = new TreeMap<>();
		/** playingHash of each user (by user hash) at this table */
		final Map<String, String> playing = new HashMap<>();
		/** seats asked for with requestSeat: position -> user hash */
		final Map<Integer, String> reserved = new HashMap<>();
		Game game;
	}

	static final List<CashTable> tables = new ArrayList<>();
	static final Map<String, CashTable> all = new ConcurrentHashMap<>(), byPlaying = new ConcurrentHashMap<>();
	/** every seat of every game (cash and tournament) by its playingHash */
	static final Map<String, Game.Seat> seated = new ConcurrentHashMap<>();
	static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "table-timer");
		t.setDaemon(true);
		return t;
	});
	// pauses in ms: the house seat's move, between streets of a run-out, showing the winners, before a new hand
	static final long HOUSE_MOVE = Server.fast ? 100 : 1000, RUN_OUT = Server.fast ? 150 : 1500,
			SHOW_WINNERS = Server.fast ? 1500 : 4000, NEW_HAND = Server.fast ? 300 : 2000;

	/**
	 * One poker table: seats, hands and its socket. Use: new Game(port, maxPlayers, blind, actionSeconds, seed);
	 * sit(user, position, stack, playingHash); leave(seat) gives back the stack; send(msg) sends {"msg":msg} to
	 * every client; sendFrame(json) sends a top-level frame. Override joined(conn) to greet a client after its
	 * join, and handEnded() to change seats or blinds between hands. userAction/userCards/changeSitout find a
	 * seat of any game by playingHash. All methods lock the game.
	 */
	static class Game {
		static class Seat {
			Game game;
			Server.User user; // null: the house seat
			String playingHash, lastAction;
			int position, status = 2; // 1 in the hand, 2 waiting, 5 sitting out, 7 away
			double stack, bet, paid, lastAmount;
			boolean inHand, folded, acted;
			String[] cards;

			String name() {
				return user == null ? game.houseName(this) : user.nick;
			}
		}

		class Conn {
			final Socket socket;
			Server.User user;
			volatile long heard = System.currentTimeMillis();

			Conn(Socket s) {
				socket = s;
			}

			synchronized void send(String json) {
				try {
					OutputStream out = socket.getOutputStream();
					out.write((json + "|--|").getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (IOException e) {
					conns.remove(this);
				}
			}
		}

		final int port;
		int maxPlayers, actionSeconds;
		double blind;
		/** cash tables: a house seat that always checks or calls keeps a lone player's hands going */
		boolean house;
		final Random rnd;
		final Seat[] seats = new Seat[11];
		final CopyOnWriteArrayList<Conn> conns = new CopyOnWriteArrayList<>();
		final Set<Integer> freed = new TreeSet<>();
		final List<String> board = new ArrayList<>();
		List<String> deck;
		int phase; // 0 between hands, 1 playing, 2 showing the winners
		int handId, street, dealer, smallBlind, bigBlind;
		double currentBet, dead;
		Seat turn;
		long token; // a timer acts only if no move came since it was set
		boolean starting;
		ServerSocket server;

		Game(int port, int maxPlayers, double blind, int actionSeconds, long seed) throws IOException {
			this.port = port;
			this.maxPlayers = maxPlayers;
			this.blind = blind;
			this.actionSeconds = actionSeconds;
			rnd = new Random(seed);
			listen();
		}

		void listen() throws IOException {
			ServerSocket server = this.server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", port));
			daemon(() -> {
				while (!server.isClosed()) {
					try {
						Conn c = new Conn(server.accept());
						daemon(() -> read(c));
					} catch (IOException e) {
					}
				}
			});
		}

		static void daemon(Runnable r) {
			Thread t = new Thread(r, "table-socket");
			t.setDaemon(true);
			t.start();
		}

		void close() throws IOException {
			server.close();
			for (Conn c : conns) c.socket.close();
		}

		// ---- the socket: ident, join, ping, chat ----

		void read(Conn c) {
			try (Reader in = new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8)) {
				StringBuilder text = new StringBuilder();
				char[] buf = new char[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					text.append(buf, 0, n);
					c.heard = System.currentTimeMillis();
					for (int end; (end = text.indexOf("|--|")) >= 0; text.delete(0, end + 4)) {
						try {
							frame(c, JsonParser.parseString(text.substring(0, end)).getAsJsonObject());
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e) {
			}
			conns.remove(c);
		}

		void frame(Conn c, JsonObject o) {
			if (o.has("hash") && Server.byHash(o) != null) c.user = Server.byHash(o);
			if (o.has("ident")) c.send("{\"ident\":\"ok\"}");
			if (o.has("ping")) c.send("{\"pong\":1}");
			if (o.has("join")) {
				synchronized (this) {
					conns.addIfAbsent(c);
					c.send(wrap(players()));
					if (phase == 1) {
						c.send(wrap(gameInfo()));
						if (turn != null) c.send(wrap(currentPlayer()));
					}
				}
				joined(c);
			}
			if (o.has("chat") && c.user != null) {
				JsonObject chat = new JsonObject();
				chat.addProperty("client", c.user.nick);
				chat.addProperty("msg", Server.str(o.getAsJsonObject("chat"), "msg"));
				JsonObject msg = new JsonObject();
				msg.add("chat", chat);
				send(msg);
			}
		}

		/** after a client's join (its players frame is sent) */
		void joined(Conn c) {
		}

		/** after each hand, before the next one may start */
		void handEnded() {
		}

		/** the name of a seat without a user (tournaments: its house entrant) */
		String houseName(Seat s) {
			return "House";
		}

		static String wrap(JsonObject msg) {
			JsonObject o = new JsonObject();
			o.add("msg", msg);
			return o.toString();
		}

		synchronized void send(JsonObject msg) {
			sendFrame(wrap(msg));
		}

		synchronized void sendFrame(String json) {
			for (Conn c : conns) {
				if (System.currentTimeMillis() - c.heard > 30000) { // the app pings every few seconds while it is open
					conns.remove(c);
					try {
						c.socket.close();
					} catch (IOException e) {
					}
				} else c.send(json);
			}
		}

		// ---- frames ----

		JsonObject players() {
			JsonArray list = new JsonArray();
			for (Seat s : seats) {
				if (s == null) continue;
				JsonObject p = new JsonObject();
				p.addProperty("position", s.position);
				p.addProperty("status", s.status);
				p.addProperty("displayName", s.name());
				p.addProperty("balance", round(s.stack));
				p.addProperty("lastAction", s.lastAction);
				p.addProperty("lastAmount", round(s.lastAmount));
				p.addProperty("avatar", "" + (s.user == null || s.user.avatar < 1 ? 1 : s.user.avatar));
				list.add(p);
			}
			for (int pos : freed) { // status 0 frees the seat on the clients
				JsonObject p = new JsonObject();
				p.addProperty("position", pos);
				p.addProperty("status", 0);
				list.add(p);
			}
			JsonObject msg = new JsonObject();
			msg.add("players", list);
			return msg;
		}

		void sendPlayers() {
			send(players());
			freed.clear();
		}

		JsonObject gameInfo() {
			JsonObject gi = new JsonObject();
			gi.addProperty("gameID", handId);
			gi.addProperty("gameStatus", phase == 1 ? 1 : 0);
			gi.addProperty("handNumber", street);
			gi.addProperty("dealer", phase == 1 ? dealer : 0);
			gi.addProperty("smallBlind", phase == 1 ? smallBlind : 0);
			gi.addProperty("bigBlind", phase == 1 ? bigBlind : 0);
			if (phase == 1 && !board.isEmpty()) {
				JsonArray cards = new JsonArray();
				for (String card : board) cards.add(card(card));
				gi.add("cards", cards);
			}
			JsonObject msg = new JsonObject();
			msg.add("gameInfo", gi);
			if (phase == 1) msg.add("pots", pots(pot()));
			return msg;
		}

		static JsonObject pots(double amount) {
			JsonObject nr = new JsonObject(), pots = new JsonObject();
			nr.addProperty("1", Server.money(amount));
			pots.add("pots", nr);
			pots.addProperty("houseRake", 0);
			return pots;
		}

		JsonObject currentPlayer() {
			JsonObject cp = new JsonObject();
			cp.addProperty("playingCode", turn.playingHash);
			cp.addProperty("position", turn.position);
			cp.addProperty("callAmount", round(Math.min(currentBet - turn.bet, turn.stack)));
			cp.addProperty("maxRaise", round(turn.stack));
			cp.addProperty("pot", round(pot()));
			JsonObject msg = new JsonObject();
			msg.add("currentPlayer", cp);
			return msg;
		}

		static JsonObject card(String card) {
			String[] rs = card.split("_");
			JsonObject c = new JsonObject();
			c.addProperty("suit", rs[1]);
			c.addProperty("rank", Integer.parseInt(rs[0]));
			return c;
		}

		static double round(double v) {
			return Math.round(v * 100) / 100.0;
		}

		double pot() {
			double p = dead;
			for (Seat s : seats) if (s != null) p += s.paid;
			return round(p);
		}

		// ---- seats ----

		synchronized Seat sit(Server.User u, int position, double stack, String playingHash) {
			Seat s = new Seat();
			s.game = this;
			s.user = u;
			s.position = position;
			s.stack = stack;
			s.playingHash = playingHash;
			seats[position] = s;
			freed.remove(position);
			seated.put(playingHash, s);
			changed();
			return s;
		}

		/** takes the seat away (folding it if in the hand) and gives back its stack */
		synchronized double leave(Seat s) {
			if (seats[s.position] != s) return 0;
			seats[s.position] = null;
			seated.remove(s.playingHash);
			freed.add(s.position);
			boolean inPlay = phase == 1 && s.inHand && !s.folded;
			if (phase == 1 && s.inHand) {
				dead += s.paid;
				s.paid = 0;
				s.folded = true;
			}
			changed();
			if (inPlay && (turn == s || live().size() < 2)) advance(s.position);
			return s.stack;
		}

		synchronized void addChips(Seat s, double amount) {
			s.stack = round(s.stack + amount);
			changed();
		}

		/** back from away (7) or sitting out (5) */
		synchronized void back(Seat s) {
			if (s.status != 7 && s.status != 5) return;
			s.status = s.inHand ? 1 : 2;
			changed();
		}

		synchronized String cards(Seat s) {
			if (s.cards == null) return "[]";
			return "[\"" + s.cards[0] + "\",\"" + s.cards[1] + "\"]";
		}

		void changed() {
			houseSeat();
			sendPlayers();
			maybeStart();
		}

		/** a house seat sits down with a lone real player and leaves (between hands) once two or none are seated */
		void houseSeat() {
			if (!house || phase == 1) return;
			Seat h = null;
			int real = 0;
			for (Seat s : seats) {
				if (s == null) continue;
				if (s.user == null) h = s;
				else real++;
			}
			if (real == 1 && h == null) {
				for (int pos = maxPlayers; pos > 0; pos--)
					if (seats[pos] == null) {
						h = new Seat();
						h.game = this;
						h.position = pos;
						h.stack = 1000;
						h.playingHash = "house" + port;
						seats[pos] = h;
						freed.remove(pos);
						break;
					}
			} else if (real != 1 && h != null) {
				seats[h.position] = null;
				freed.add(h.position);
			}
		}

		// ---- the hand ----

		List<Seat> ready() {
			List<Seat> r = new ArrayList<>();
			for (Seat s : seats) if (s != null && (s.status == 1 || s.status == 2) && s.stack > 0) r.add(s);
			return r;
		}

		void maybeStart() {
			if (phase != 0 || starting || ready().size() < 2) return;
			starting = true;
			later(NEW_HAND, () -> {
				starting = false;
				startHand();
			});
		}

		void later(long ms, Runnable r) {
			timer.schedule(() -> {
				synchronized (this) {
					try {
						r.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}, ms, TimeUnit.MILLISECONDS);
		}

		int nextIn(int from) {
			for (int k = 1; k <= 10; k++) {
				Seat s = seats[(from - 1 + k) % 10 + 1];
				if (s != null && s.inHand) return s.position;
			}
			return from;
		}

		void startHand() {
			if (phase != 0) return;
			for (Seat s : seats)
				if (house && s != null && s.user == null && s.stack < 1000) s.stack = 1000;
			List<Seat> in = ready();
			if (in.size() < 2) return;
			phase = 1;
			handId++;
			street = 1;
			board.clear();
			dead = 0;
			deck = new ArrayList<>();
			for (String suit : new String[] { "H", "D", "C", "S" })
				for (int rank = 2; rank <= 14; rank++) deck.add(rank + "_" + suit);
			Collections.shuffle(deck, rnd);
			for (Seat s : in) {
				s.inHand = true;
				s.status = 1;
				s.cards = new String[] { deck.remove(0), deck.remove(0) };
			}
			dealer = nextIn(dealer);
			smallBlind = in.size() == 2 ? dealer : nextIn(dealer);
			bigBlind = nextIn(smallBlind);
			put(seats[smallBlind], blind);
			put(seats[bigBlind], 2 * blind);
			currentBet = 2 * blind;
			sendPlayers();
			send(gameInfo());
			advance(bigBlind);
		}

		void put(Seat s, double amount) {
			amount = round(Math.min(amount, s.stack));
			s.stack = round(s.stack - amount);
			s.bet = round(s.bet + amount);
			s.paid = round(s.paid + amount);
			s.lastAmount = amount;
		}

		List<Seat> live() {
			List<Seat> r = new ArrayList<>();
			for (Seat s : seats) if (s != null && s.inHand && !s.folded) r.add(s);
			return r;
		}

		/** the next seat after from that still has to act, or the next street, or the end of the hand */
		void advance(int from) {
			turn = null;
			token++;
			if (live().size() < 2) {
				finish();
				return;
			}
			for (int k = 1; k <= 10; k++) {
				Seat s = seats[(from - 1 + k) % 10 + 1];
				if (s != null && s.inHand && !s.folded && s.stack > 0 && (!s.acted || s.bet < currentBet)) {
					turn = s;
					break;
				}
			}
			if (turn == null) {
				nextStreet();
				return;
			}
			send(currentPlayer());
			Seat s = turn;
			long t = token;
			if (s.user == null) later(HOUSE_MOVE, () -> {
				if (token == t) act(s, 1, 0);
			});
			else later(Server.fast ? 3000 : actionSeconds * 1000L + 2000, () -> {
				if (token == t) { // too late: folds and is away
					s.status = 7;
					act(s, 2, 0);
				}
			});
		}

		/** 1 check or call, 2 fold, 3 raise (amount put in now), 4 all in, 5 back */
		synchronized boolean act(Seat s, int action, double amount) {
			if (action == 5) {
				back(s);
				return true;
			}
			if (phase != 1 || turn != s) return false;
			double call = round(Math.min(currentBet - s.bet, s.stack));
			if (action == 2) {
				s.folded = true;
				s.lastAction = "2";
				s.lastAmount = 0;
			} else if (action == 4 || action == 3 && round(amount) > call) {
				put(s, action == 4 ? s.stack : amount);
				s.lastAction = s.stack == 0 ? "4" : "3";
				if (s.bet > currentBet) {
					currentBet = s.bet;
					for (Seat o : seats) if (o != null) o.acted = false;
				}
			} else {
				put(s, call);
				s.lastAction = s.stack == 0 && call > 0 ? "4" : "1";
			}
			s.acted = true;
			sendPlayers();
			advance(s.position);
			return true;
		}

		void nextStreet() {
			for (Seat s : seats)
				if (s != null) {
					s.bet = 0;
					s.acted = false;
					s.lastAction = null;
					s.lastAmount = 0;
				}
			currentBet = 0;
			if (street == 4) {
				finish();
				return;
			}
			street++;
			for (int i = street == 2 ? 3 : 1; i > 0; i--) board.add(deck.remove(0));
			sendPlayers();
			send(gameInfo());
			int movers = 0;
			for (Seat s : live()) if (s.stack > 0) movers++;
			if (movers > 1) advance(dealer);
			else { // all in: the rest of the board comes without betting
				int hand = handId;
				later(RUN_OUT, () -> {
					if (phase == 1 && handId == hand) nextStreet();
				});
			}
		}

		/** the one left wins, or one picked at random among those left; money above the winner's is given back */
		void finish() {
			turn = null;
			token++;
			List<Seat> live = live();
			Seat w = live.size() == 1 ? live.get(0) : live.get(rnd.nextInt(live.size()));
			double won = dead;
			for (Seat s : seats) {
				if (s == null || !s.inHand) continue;
				double take = Math.min(s.paid, w.paid);
				won += take;
				s.stack = round(s.stack + s.paid - take);
				s.paid = 0;
			}
			dead = 0;
			w.stack = round(w.stack + won);
			phase = 2;
			JsonObject win = new JsonObject(), pot = new JsonObject();
			win.addProperty("playerPosition", w.position);
			win.addProperty("playerBalance", w.stack);
			win.addProperty("winType", 1);
			win.addProperty("moneyReturned", false);
			pot.addProperty("1", Server.money(won));
			win.add("pot", pot);
			if (live.size() > 1) {
				JsonArray cards = new JsonArray();
				for (String c : w.cards) cards.add(card(c));
				win.add("playerCards", cards);
			}
			JsonArray winners = new JsonArray();
			winners.add(win);
			JsonObject msg = new JsonObject();
			msg.add("winners", winners);
			msg.addProperty("index", 0);
			send(msg);
			later(SHOW_WINNERS, this::afterHand);
		}

		void afterHand() {
			phase = 0;
			street = 0;
			board.clear();
			for (Seat s : seats) {
				if (s == null) continue;
				s.inHand = s.folded = s.acted = false;
				s.cards = null;
				s.bet = s.paid = s.lastAmount = 0;
				s.lastAction = null;
				if (s.status == 1) s.status = 2;
				if (s.status == 7) s.status = 5; // away for a whole hand: sitting out
			}
			handEnded();
			houseSeat();
			sendPlayers();
			send(gameInfo());
			maybeStart();
		}
	}

	// ---- cash tables over HTTP ----

	static void register() throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/server/tables.txt"))) {
			String[] f = line.split(";", -1);
			if (line.startsWith("#") || f.length < 8) continue;
			add(Integer.parseInt(f[0]), f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]),
					Integer.parseInt(f[5]), Integer.parseInt(f[6]), f[7], Integer.parseInt(f[0]));
		}
		Server.tableCount = tables::size;
		Server.php.put("tablelistJson.php", m -> {
			JsonArray list = new JsonArray();
			for (CashTable t : tables) {
				JsonObject o = new JsonObject();
				o.addProperty("id", "" + t.id);
				o.addProperty("name", t.name);
				o.addProperty("min_max", Server.money(t.min) + "/" + Server.money(t.max));
				o.addProperty("count", t.seats.size() + "/" + t.maxPlayers);
				o.addProperty("actionDuration", "" + t.actionDuration);
				o.addProperty("public", t.password.isEmpty() ? "1" : "0");
				o.addProperty("blind", Server.money(t.blind));
				o.addProperty("big_blind", Server.money(2 * t.blind));
				list.add(o);
			}
			JsonObject r = new JsonObject();
			r.add("tables", list);
			return r.toString();
		});
		Server.php.put("requestTable.php", m -> {
			Server.User u = Server.byHash(m);
			CashTable t = all.get("" + Server.str(m, "tableID"));
			if (u == null) return Server.err(14);
			if (t == null) return Server.err(15);
			if (!t.password.isEmpty() && !t.password.equals(Server.str(m, "password"))) return Server.err(9);
			String ph;
			synchronized (t.game) {
				ph = t.playing.computeIfAbsent(u.hash, h -> "p" + t.id + "-" + UUID.randomUUID().toString().substring(0, 8));
			}
			byPlaying.put(ph, t);
			Game.Seat s = seated.get(ph);
			JsonObject o = new JsonObject();
			o.addProperty("port", t.game.port);
			o.addProperty("playingHash", ph);
			o.addProperty("restrictedAmount", "0");
			o.addProperty("actionDuration", "" + t.actionDuration);
			o.addProperty("minAmount", Server.money(t.min));
			o.addProperty("maxAmount", Server.money(t.max));
			o.addProperty("name", t.name);
			o.addProperty("blind", Server.money(t.blind));
			o.addProperty("maxPlayers", "" + t.maxPlayers);
			o.addProperty("alreadySitting", s == null ? "0" : "" + s.position);
			JsonObject r = new JsonObject();
			r.add("table", o);
			return r.toString();
		});
		Server.php.put("requestSeat.php", m -> {
			Server.User u = Server.byHash(m);
			CashTable t = byPlaying.get("" + Server.str(m, "playingHash"));
			if (u == null || t == null) return Server.err(14);
			int pos = Integer.parseInt(Server.str(m, "position"));
			synchronized (t.game) {
				t.reserved.values().removeIf(u.hash::equals);
				if (pos < 1 || pos > t.maxPlayers || t.game.seats[pos] != null || t.reserved.containsKey(pos)) return Server.err(15);
				t.reserved.put(pos, u.hash);
			}
			return "{\"ok\":1}";
		});
		Server.php.put("sitAtTable.php", m -> {
			Server.User u = Server.byHash(m);
			String ph = Server.str(m, "playingHash");
			CashTable t = byPlaying.get("" + ph);
			if (u == null || t == null || !ph.equals(t.playing.get(u.hash))) return Server.err(14);
			int pos = Integer.parseInt(Server.str(m, "position"));
			double amount = Double.parseDouble(Server.str(m, "amount"));
			synchronized (t.game) {
				if (pos < 1 || pos > t.maxPlayers || t.game.seats[pos] != null || seated.containsKey(ph)
						|| !u.hash.equals(t.reserved.getOrDefault(pos, u.hash))) return Server.err(15);
				if (amount < t.min || amount > t.max) return Server.err(12);
				if (u.balance < amount) return Server.err(6);
				t.reserved.remove(pos);
				u.balance = Game.round(u.balance - amount);
				t.seats.put(pos, u);
				t.game.sit(u, pos, amount, ph);
			}
			return "{\"ok\":1}";
		});
		Server.php.put("buyIn.php", m -> {
			Game.Seat s = mine(m);
			CashTable t = s == null ? null : byPlaying.get(s.playingHash);
			if (t == null) return Server.err(14);
			double money = Double.parseDouble(Server.str(m, "money"));
			synchronized (t.game) {
				if (s.inHand && t.game.phase == 1 || money <= 0 || s.stack + money > t.max) return Server.err(15);
				if (s.user.balance < money) return Server.err(6);
				s.user.balance = Game.round(s.user.balance - money);
				t.game.addChips(s, money);
			}
			return "{\"ok\":1}";
		});
		Server.php.put("standUp.php", m -> {
			Server.User u = Server.byHash(m);
			CashTable t = byPlaying.get("" + Server.str(m, "playingHash"));
			if (u == null || t == null) return Server.err(14);
			Game.Seat s = mine(m);
			synchronized (t.game) {
				t.reserved.values().removeIf(u.hash::equals);
				if (s != null) {
					t.seats.remove(s.position);
					u.balance = Game.round(u.balance + t.game.leave(s));
				}
			}
			return "{\"ok\":1}";
		});
		// these three serve every game's seats, cash and tournament
		Server.php.put("userAction.php", m -> {
			Game.Seat s = mine(m);
			if (s == null) return Server.err(14);
			s.game.act(s, Integer.parseInt(Server.str(m, "action")), Double.parseDouble(Server.str(m, "amount")));
			return "{\"ok\":1}";
		});
		Server.php.put("changeSitout.php", m -> {
			Game.Seat s = mine(m);
			if (s == null) return Server.err(14);
			s.game.back(s);
			return "{\"ok\":1}";
		});
		Server.php.put("userCards.php", m -> {
			Game.Seat s = mine(m);
			return s == null ? "[]" : s.game.cards(s);
		});
		// test control: a table of one's own (not listed)
		Server.control.put("tableAdd", m -> {
			int id = 1;
			for (String k : all.keySet()) id = Math.max(id, Integer.parseInt(k) + 1);
			CashTable t = add(id, Server.str(m, "name"), m.get("blind").getAsDouble(), m.get("min").getAsDouble(),
					m.get("max").getAsDouble(), m.get("maxPlayers").getAsInt(), 20,
					m.has("password") ? Server.str(m, "password") : "", m.has("seed") ? m.get("seed").getAsLong() : id);
			tables.remove(t);
			if (m.has("down")) t.game.server.close(); // its socket takes no connection until tableUp
			return "{\"id\":" + id + "}";
		});
		Server.control.put("tableUp", m -> {
			all.get(Server.str(m, "id")).game.listen();
			return "{}";
		});
		// test control: {"id", "msg"} sends {"msg":msg} to the clients of a table, as the game does
		Server.control.put("tableSend", m -> {
			all.get(Server.str(m, "id")).game.send(m.getAsJsonObject("msg"));
			return "{}";
		});
	}

	static synchronized CashTable add(int id, String name, double blind, double min, double max, int maxPlayers, int seconds,
			String password, long seed) throws IOException {
		CashTable t = new CashTable();
		t.id = id; t.name = name; t.blind = blind; t.min = min; t.max = max;
		t.maxPlayers = maxPlayers; t.actionDuration = seconds; t.password = password;
		t.game = new Game(18100 + id, maxPlayers, blind, seconds, seed);
		t.game.house = true;
		tables.add(t);
		all.put("" + id, t);
		return t;
	}

	/** the seat of this request's user, by playingHash */
	static Game.Seat mine(JsonObject m) {
		Game.Seat s = seated.get("" + Server.str(m, "playingHash"));
		Server.User u = Server.byHash(m);
		return s != null && u != null && s.user == u ? s : null;
	}
}
