/* Part of the stand-in server (see Server.java): the tables of a running tournament (see Tournament.java).
   Each is a Table.Game (the cash tables' plain game) on its own port, 18200 and up, that adds the tournament
   frames: tableInfo (the joining user's seat) and dynamicInfo on a join and after each hand, tableRelocation
   for the players of a table that is broken up, tableClosed for its watchers. Blinds follow the level; a
   player with no chips left is out; when the players fit at one table fewer, the smallest table is broken
   up; the last one left wins. A table deals only while an app is connected to it. */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.*;

class TournamentTables {
	static int nextPort = 18200;

	static class TTable extends Table.Game {
		final int id;
		final String name;
		final Tournament.Tour tour;
		boolean breaking, closed;
		/** a client that joined another table of the tournament on this port (the app watches every table on one port) */
		final Map<Conn, TTable> via = new ConcurrentHashMap<>();
		final Map<Conn, Conn> forwarded = new ConcurrentHashMap<>();

		TTable(Tournament.Tour t, int id, String name) throws IOException {
			super(nextPort++, t.seats, t.blinds[t.level() - 1], t.actionDuration, id);
			this.id = id;
			this.name = name;
			tour = t;
		}

		@Override
		void frame(Conn c, JsonObject o) {
			if (o.has("join") && !forwarded.containsKey(c)) {
				TTable to = tour.table(Server.str(o.getAsJsonObject("join"), "tableID"));
				if (to != null && to != this) {
					via.put(c, to);
					forwarded.put(c, to.new Conn(c.socket));
				}
			}
			Conn f = forwarded.get(c);
			if (f == null) super.frame(c, o);
			else {
				f.heard = System.currentTimeMillis();
				via.get(c).frame(f, o);
			}
		}

		@Override
		void joined(Conn c) {
			int position = 0;
			synchronized (this) {
				for (Seat s : seats)
					if (s != null && s.user != null && s.user == c.user) position = s.position;
			}
			JsonObject info = new JsonObject(), player = new JsonObject(), msg = new JsonObject();
			info.addProperty("name", name);
			player.addProperty("position", position);
			info.add("player", player);
			msg.add("tableInfo", info);
			msg.add("dynamicInfo", Tournament.dynamic(tour, c.user));
			c.send(wrap(msg));
			synchronized (this) {
				maybeStart();
			}
		}

		@Override
		void maybeStart() {
			if (!breaking && !closed && !conns.isEmpty()) super.maybeStart();
		}

		@Override
		String houseName(Seat s) {
			Tournament.Entrant e = tour.entrant(s.playingHash);
			return e == null ? "House" : e.name;
		}

		/** the app's stand-up button in a tournament (action 5) sets the player away; 5 again brings them back */
		@Override
		synchronized boolean act(Seat s, int action, double amount) {
			if (action != 5 || s.status == 7 || s.status == 5) return super.act(s, action, amount);
			s.status = 7;
			sendPlayers();
			if (turn == s) super.act(s, 2, 0);
			return true;
		}

		/** a player who is away folds at once when it is their turn */
		@Override
		void advance(int from) {
			super.advance(from);
			if (turn != null && turn.status == 7) act(turn, 2, 0);
		}

		@Override
		void handEnded() {
			review();
		}

		/** between hands: the level's blinds, players out of chips leave, chips are noted; then the tournament looks at its tables */
		void review() {
			if (closed) return;
			blind = tour.blinds[tour.level() - 1];
			int left = tour.active().size();
			for (Seat s : seats) {
				if (s == null) continue;
				Tournament.Entrant e = tour.entrant(s.playingHash);
				if (tour.busting.remove(e.name)) s.stack = 0;
				e.chips = s.stack;
				if (s.stack == 0) {
					e.place = left;
					leave(s);
				}
			}
			send(dynamicInfo());
			if (breaking) breakUp();
			else daemon(() -> Tournament.review(tour));
		}

		JsonObject dynamicInfo() {
			JsonObject msg = new JsonObject();
			msg.add("dynamicInfo", Tournament.dynamic(tour, null));
			return msg;
		}

		/** its players go to the other tables (Tournament.relocate) */
		void breakUp() {
			if (closed) return;
			closed = true;
			List<Tournament.Entrant> movers = new ArrayList<>();
			for (Seat s : seats) {
				if (s == null) continue;
				Tournament.Entrant e = tour.entrant(s.playingHash);
				e.chips = leave(s);
				movers.add(e);
			}
			daemon(() -> Tournament.relocate(tour, this, movers));
		}

		/** a top-level frame to the clients of these users, or to every other client */
		void sendTo(Set<Server.User> users, boolean others, String json) {
			for (Conn c : conns)
				if ((c.user != null && users.contains(c.user)) != others) c.send(json);
		}
	}

	/** seats the entrants at as few tables as hold them, spread evenly */
	static void seat(Tournament.Tour t) {
		List<Tournament.Entrant> active = t.active();
		int n = (active.size() + t.seats - 1) / t.seats;
		try {
			for (int i = 0; i < n; i++) t.tables.add(new TTable(t, t.id * 100 + i + 1, "Table " + (i + 1)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (int i = 0; i < active.size(); i++) sit(t.tables.get(i % n), active.get(i), i / n + 1);
	}

	static Table.Game.Seat sit(TTable tt, Tournament.Entrant e, int position) {
		e.tableId = tt.id;
		e.playingHash = "T" + tt.id + "p" + Server.nextId();
		return tt.sit(e.user, position, e.chips, e.playingHash);
	}
}
