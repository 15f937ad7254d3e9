/* Part of the stand-in server (see Server.java): the tables of a running tournament (see Tournament.java). */
package standin;

import java.util.*;

class TournamentTables {
	static class TTable {
		int id;
		String name;
		Tournament.Tour tour;
	}

	static void register() {
	}

	/** seats the entrants still in at as few tables as hold them, spread evenly */
	static void seat(Tournament.Tour t) {
		List<Tournament.Entrant> active = t.active();
		int n = (active.size() + t.seats - 1) / t.seats;
		for (int i = 0; i < n; i++) {
			TTable tt = new TTable();
			tt.id = t.id * 100 + i + 1;
			tt.name = "Table " + (i + 1);
			tt.tour = t;
			t.tables.add(tt);
		}
		for (int i = 0; i < active.size(); i++) {
			Tournament.Entrant e = active.get(i);
			e.tableId = t.tables.get(i % n).id;
			e.seat = i / n + 1;
			e.playingHash = "T" + t.id + "p" + Server.nextId();
		}
	}
}
