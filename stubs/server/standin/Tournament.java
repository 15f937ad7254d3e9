/* Part of the stand-in server (see Server.java): the tournaments of index_tournament.php (list, info,
   players, tables, registration, a user's active tournaments), seeded from stubs/server/tournaments.txt.
   Registration opens 12 hours before the start; at the start a tournament with two or more entrants seats
   them at its tables (TournamentTables, each on its own port from 18200), else it is canceled. House
   entrants are plain seats that always check or call. Test controls: tournamentStart (start now), tournamentBust (the entrant loses all chips). */
package standin;

import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

import com.google.gson.*;

class Tournament {
	static final long REGISTRATION_OPENS = 12 * 3600 * 1000L;

	static class Entrant {
		String name;
		Server.User user; // null for a house player
		double chips;
		int tableId, place;
		String playingHash;
	}

	static class Tour {
		int id, type, status, chips, maxPlayers, seats, actionDuration, levelSeconds;
		String name, password;
		double buyin, guaranteed;
		long start, started, finished;
		int[] blinds;
		final List<Entrant> entrants = new ArrayList<>();
		final List<TournamentTables.TTable> tables = new java.util.concurrent.CopyOnWriteArrayList<>();
		/** names of entrants to put out at their table's next review (the test control tournamentBust) */
		final Set<String> busting = java.util.concurrent.ConcurrentHashMap.newKeySet();
		Entrant winner;

		double prizePool() {
			return Math.max(guaranteed, buyin * entrants.size());
		}

		int level() { // 1.. while running
			long run = status == 2 ? (System.currentTimeMillis() - started) / 1000 : 0;
			return (int) Math.min(blinds.length, 1 + run / levelSeconds);
		}

		List<Entrant> active() {
			List<Entrant> a = new ArrayList<>();
			for (Entrant e : entrants)
				if (e.place == 0) a.add(e);
			return a;
		}

		Entrant entrant(String playingHash) {
			for (Entrant e : entrants)
				if (e.playingHash != null && e.playingHash.equals(playingHash)) return e;
			return null;
		}

		TournamentTables.TTable table(String id) {
			for (TournamentTables.TTable tt : tables)
				if (("" + tt.id).equals(id)) return tt;
			return null;
		}

		Entrant entrant(Server.User u) {
			for (Entrant e : entrants)
				if (u != null && e.user == u) return e;
			return null;
		}
	}

	static final List<Tour> tours = new ArrayList<>();

	static Tour byId(JsonObject m) {
		JsonObject p = m.getAsJsonObject("params");
		String id = Server.str(p, "id_tournament");
		for (Tour t : tours)
			if (("" + t.id).equals(id)) return t;
		return null;
	}

	static void register() throws Exception {
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(Paths.get("stubs/server/tournaments.txt"))) {
			String[] f = line.split(";", -1);
			if (line.startsWith("#") || f.length < 15) continue;
			Tour t = new Tour();
			t.id = Integer.parseInt(f[0]); t.name = f[1]; t.type = Integer.parseInt(f[2]); t.status = Integer.parseInt(f[3]);
			t.start = now + Long.parseLong(f[4]) * 60000; t.buyin = Double.parseDouble(f[5]); t.guaranteed = Double.parseDouble(f[6]);
			t.chips = Integer.parseInt(f[7]); t.maxPlayers = Integer.parseInt(f[8]); t.seats = Integer.parseInt(f[9]);
			t.actionDuration = Integer.parseInt(f[10]); t.levelSeconds = Integer.parseInt(f[11]) * 60;
			String[] b = f[12].trim().split(" ");
			t.blinds = new int[b.length];
			for (int i = 0; i < b.length; i++) t.blinds[i] = Integer.parseInt(b[i]);
			t.password = f[13];
			for (String name : f[14].split(","))
				if (!name.isBlank()) t.entrants.add(house(name.trim(), t.chips));
			if (t.status == 2) begin(t, t.start);
			if (t.status == 6) { // ran its whole level list; the first entrant won
				t.started = t.start;
				t.finished = t.start + (long) t.blinds.length * t.levelSeconds * 1000;
				for (int i = 0; i < t.entrants.size(); i++) t.entrants.get(i).place = i + 1;
				t.winner = t.entrants.get(0);
			}
			tours.add(t);
		}
		Thread clock = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(1000);
					tick();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		clock.setDaemon(true);
		clock.start();

		Server.pages.put("requests_tournament/getTournamentsList", m -> {
			JsonArray list = new JsonArray();
			synchronized (Tournament.class) {
				for (Tour t : tours) {
					JsonObject o = new JsonObject();
					o.addProperty("id", "" + t.id);
					o.addProperty("name", t.name);
					o.addProperty("buyin", Server.money(t.buyin));
					o.addProperty("players", "" + t.entrants.size());
					o.addProperty("start", date(t.start));
					o.addProperty("status", "" + t.status);
					list.add(o);
				}
			}
			JsonObject r = new JsonObject();
			r.add("params", list);
			return r.toString();
		});
		Server.pages.put("requests_tournament/getTournamentInfo", m -> info(byId(m), Server.byHash(m),
				m.getAsJsonObject("params").has("compact")));
		Server.pages.put("requests_tournament/getTournamentPlayers", m -> players(byId(m)));
		Server.pages.put("requests_tournament/getTournamentTables", m -> tables(byId(m)));
		Server.pages.put("actions_tournament/tournamentRegistration", m -> registration(byId(m), Server.byHash(m),
				Server.str(m.getAsJsonObject("params"), "password")));
		Server.pages.put("actions_tournament/tournamentUnregistration", m -> unregistration(byId(m), Server.byHash(m)));
		Server.pages.put("requests_tournament/getActiveTournamentsForUser", m -> active(Server.byHash(m)));
		// test controls (see the top)
		Server.control.put("tournamentStart", m -> {
			synchronized (Tournament.class) {
				for (Tour t : tours)
					if (("" + t.id).equals(Server.str(m, "id")) && (t.status == 1 || t.status == 4)) t.start = System.currentTimeMillis();
				tick();
			}
			return "{}";
		});
		Server.control.put("tournamentBust", m -> {
			synchronized (Tournament.class) {
				for (Tour t : tours)
					for (Entrant e : t.active())
						if (("" + t.id).equals(Server.str(m, "id")) && e.name.equals(Server.str(m, "name")) && t.status == 2) {
							t.busting.add(e.name);
							TournamentTables.TTable tt = t.table("" + e.tableId);
							tt.later(0, () -> {
								if (tt.phase == 0) tt.review();
							});
						}
			}
			return "{}";
		});
	}

	static Entrant house(String name, double chips) {
		Entrant e = new Entrant();
		e.name = name;
		e.chips = chips;
		return e;
	}

	static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	/** the clock: registration opens, a tournament starts (or is canceled with fewer than two entrants) */
	static synchronized void tick() {
		long now = System.currentTimeMillis();
		for (Tour t : tours) {
			if (t.status == 1 && now >= t.start - REGISTRATION_OPENS) t.status = 4;
			if (t.status == 4 && now >= t.start) {
				if (t.entrants.size() < 2) t.status = 3;
				else begin(t, now);
			}
		}
	}

	static void begin(Tour t, long when) {
		t.status = 2;
		t.started = when;
		TournamentTables.seat(t);
	}

	static synchronized String info(Tour t, Server.User u, boolean compact) {
		if (t == null) return Server.err(10);
		JsonObject p = new JsonObject();
		p.addProperty("maxPlayers", "" + t.maxPlayers);
		p.addProperty("startingLevel", "1");
		p.addProperty("levelChange", "" + t.levelSeconds);
		p.addProperty("maxRebuys", "0");
		p.addProperty("rebuyUntilLevel", "0");
		p.addProperty("addonAfterLevel", "0");
		JsonObject r = new JsonObject();
		r.add("params", p);
		if (compact) return r.toString();
		r.add("error", JsonParser.parseString(Server.err(0)).getAsJsonObject().get("error"));
		p.addProperty("id", t.id);
		p.addProperty("name", t.name);
		p.addProperty("type", t.type);
		p.addProperty("tableSeats", t.seats);
		p.addProperty("actionDuration", t.actionDuration);
		p.addProperty("buyinMoney", Server.money(t.buyin));
		p.addProperty("rebuyMoney", "0.00");
		p.addProperty("addonMoney", "0.00");
		p.addProperty("startingChips", "" + t.chips);
		p.addProperty("start", date(t.start));
		JsonArray levels = new JsonArray();
		for (int i = 0; i < t.blinds.length; i++) {
			JsonObject l = new JsonObject();
			l.addProperty("level", i + 1);
			l.addProperty("blind", t.blinds[i] + "/" + 2 * t.blinds[i]);
			l.addProperty("time", t.levelSeconds / 60);
			levels.add(l);
		}
		p.add("levelList", levels);
		if (!t.password.isEmpty()) p.addProperty("protected", "1");
		p.add("dynamicInfo", dynamic(t, u));
		return r.toString();
	}

	/** the changing part, also sent to the tables as the dynamicInfo frame */
	static JsonObject dynamic(Tour t, Server.User u) {
		long now = System.currentTimeMillis();
		JsonObject d = new JsonObject();
		d.addProperty("status", "" + t.status);
		d.addProperty("startIn", Math.max(0, (t.start - now) / 1000));
		d.addProperty("registrationStartIn", Math.max(0, (t.start - REGISTRATION_OPENS - now) / 1000));
		d.addProperty("registrationEndIn", Math.max(0, (t.start - now) / 1000));
		long end = t.status == 6 ? t.finished : now;
		d.addProperty("runningTime", t.status == 2 || t.status == 6 ? (end - t.started) / 1000 : 0);
		d.addProperty("registeredCount", t.entrants.size());
		List<Entrant> active = t.active();
		d.addProperty("activeCount", active.size());
		d.addProperty("port", t.tables.isEmpty() ? 0 : t.tables.get(0).port);
		d.addProperty("playerStatus", t.entrant(u) != null ? 1 : 0);
		d.addProperty("prizePool", Server.money(t.prizePool()));
		d.addProperty("prizeStructure", "1");
		d.addProperty("winnerName", t.winner == null ? "" : t.winner.name);
		d.addProperty("winnerAmount", t.winner == null ? "" : Server.money(t.prizePool()));
		JsonObject l = new JsonObject();
		int level = t.level();
		long run = t.status == 2 ? (now - t.started) / 1000 : 0;
		l.addProperty("currentLevel", level);
		l.addProperty("nextBreakIn", 0); // no breaks
		l.addProperty("nextLevelIn", level < t.blinds.length ? t.levelSeconds - run % t.levelSeconds : 0);
		l.addProperty("currentBlind", t.blinds[level - 1]);
		l.addProperty("nextBlind", t.blinds[Math.min(level, t.blinds.length - 1)]);
		l.addProperty("isBreak", "false");
		l.addProperty("breakStopIn", "0");
		d.add("levels", l);
		double total = 0, high = 0, low = active.isEmpty() ? 0 : Double.MAX_VALUE;
		for (Entrant e : active) {
			total += e.chips;
			high = Math.max(high, e.chips);
			low = Math.min(low, e.chips);
		}
		JsonObject s = new JsonObject();
		s.addProperty("total", "" + Math.round(total));
		s.addProperty("highest", "" + Math.round(high));
		s.addProperty("lowest", "" + Math.round(low));
		s.addProperty("average", "" + (active.isEmpty() ? 0 : Math.round(total / active.size())));
		d.add("stacks", s);
		return d;
	}

	/** players by standing: those still in by chips, then the others by their place */
	static synchronized String players(Tour t) {
		if (t == null || t.entrants.isEmpty()) return "{\"params\":null}";
		List<Entrant> list = new ArrayList<>(t.entrants);
		list.sort((a, b) -> a.place != b.place ? (a.place == 0 ? -1 : b.place == 0 ? 1 : a.place - b.place) : Double.compare(b.chips, a.chips));
		JsonArray a = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			Entrant e = list.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("id", i + 1);
			o.addProperty("name", e.name);
			o.addProperty("position", e.place != 0 ? e.place : i + 1);
			o.addProperty("chips", Math.round(e.chips));
			o.addProperty("tableID", e.tableId);
			a.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("params", a);
		return r.toString();
	}

	static synchronized String tables(Tour t) {
		if (t == null || t.tables.isEmpty()) return "{\"params\":null}";
		JsonArray a = new JsonArray();
		for (TournamentTables.TTable tt : t.tables) {
			double min = Double.MAX_VALUE, max = 0;
			int n = 0;
			for (Entrant e : t.active())
				if (e.tableId == tt.id) {
					n++;
					min = Math.min(min, e.chips);
					max = Math.max(max, e.chips);
				}
			JsonObject o = new JsonObject();
			o.addProperty("table_id", "" + tt.id);
			o.addProperty("players", "" + n);
			o.addProperty("table_name", tt.name);
			o.addProperty("min", "" + Math.round(n == 0 ? 0 : min));
			o.addProperty("max", "" + Math.round(max));
			a.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("params", a);
		return r.toString();
	}

	// error codes: 6 not enough money, 9 wrong password, 10 registration not open, 11 not registered,
	// 14 unknown session, 65 already registered, 66 full
	static synchronized String registration(Tour t, Server.User u, String password) {
		if (u == null) return Server.err(14);
		if (t == null || (t.status != 4 && t.status != 5)) return Server.err(10);
		if (!t.password.isEmpty() && !t.password.equals(password)) return Server.err(9);
		if (t.entrant(u) != null) return Server.err(65);
		if (t.entrants.size() >= t.maxPlayers) return Server.err(66);
		if (u.balance < t.buyin) return Server.err(6);
		u.balance -= t.buyin;
		Entrant e = house(u.nick, t.chips);
		e.user = u;
		t.entrants.add(e);
		return Server.err(0);
	}

	static synchronized String unregistration(Tour t, Server.User u) {
		if (u == null) return Server.err(14);
		Entrant e = t == null ? null : t.entrant(u);
		if (e == null) return Server.err(11);
		if (t.status != 4 && t.status != 5) return Server.err(10);
		t.entrants.remove(e);
		u.balance += t.buyin;
		return Server.err(0);
	}

	/** the running tournaments where the user still has a seat */
	static synchronized String active(Server.User u) {
		JsonArray a = new JsonArray();
		for (Tour t : tours) {
			Entrant e = t.entrant(u);
			if (t.status != 2 || e == null || e.place != 0) continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", "" + t.id);
			o.addProperty("port", "" + t.table("" + e.tableId).port);
			o.addProperty("playingHash", e.playingHash);
			o.addProperty("tableID", "" + e.tableId);
			a.add(o);
		}
		JsonObject p = new JsonObject();
		p.add("tournaments", a);
		JsonObject r = JsonParser.parseString(Server.err(0)).getAsJsonObject();
		r.add("params", p);
		return r.toString();
	}

	/** after a table's hand: the last one left wins; a table is broken up when the players fit at one fewer */
	static synchronized void review(Tour t) {
		if (t.status != 2) return;
		List<Entrant> active = t.active();
		if (active.size() == 1) {
			finish(t, active.get(0));
			return;
		}
		int open = 0, fewest = Integer.MAX_VALUE;
		TournamentTables.TTable smallest = null;
		for (TournamentTables.TTable tt : t.tables) {
			if (tt.breaking) continue;
			open++;
			int n = 0;
			for (Entrant e : active)
				if (e.tableId == tt.id) n++;
			if (n < fewest) {
				fewest = n;
				smallest = tt;
			}
		}
		if (open > 1 && active.size() <= t.seats * (open - 1)) {
			TournamentTables.TTable tt = smallest;
			tt.breaking = true;
			tt.later(0, () -> {
				if (tt.phase == 0) tt.breakUp();
			});
		}
	}

	/** the players of a broken-up table take the free seats of the others; its watchers are told it closed */
	static synchronized void relocate(Tour t, TournamentTables.TTable from, List<Entrant> movers) {
		t.tables.remove(from);
		Set<Server.User> moved = new HashSet<>();
		for (Entrant e : movers) {
			TournamentTables.TTable to = null;
			int most = 0, position = 0;
			for (TournamentTables.TTable tt : t.tables)
				synchronized (tt) {
					int free = 0, first = 0;
					for (int pos = t.seats; pos > 0; pos--)
						if (tt.seats[pos] == null) {
							free++;
							first = pos;
						}
					if (free > most) {
						most = free;
						to = tt;
						position = first;
					}
				}
			if (to == null) continue; // the break waits until the other tables hold them all
			TournamentTables.sit(to, e, position);
			if (e.user == null) continue;
			moved.add(e.user);
			JsonObject table = new JsonObject(), o = new JsonObject();
			table.addProperty("oldID", "" + from.id);
			table.addProperty("newID", "" + to.id);
			table.addProperty("newPlayingHash", e.playingHash);
			table.addProperty("newPort", "" + to.port);
			JsonObject rel = new JsonObject();
			rel.add("table", table);
			o.add("tableRelocation", rel);
			from.sendTo(Set.of(e.user), false, o.toString());
		}
		from.sendTo(moved, true, "{\"msg\":{\"tableClosed\":\"1\"}}");
		close(from);
		review(t);
	}

	static void finish(Tour t, Entrant w) {
		t.status = 6;
		t.finished = System.currentTimeMillis();
		w.place = 1;
		t.winner = w;
		if (w.user != null) w.user.balance += t.prizePool();
		for (TournamentTables.TTable tt : t.tables) {
			tt.send(tt.dynamicInfo());
			close(tt);
		}
		t.tables.clear();
	}

	static void close(TournamentTables.TTable tt) {
		tt.closed = true;
		try {
			tt.close();
		} catch (java.io.IOException e) {
		}
	}
}
