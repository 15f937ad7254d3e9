/* Part of the stand-in server (see Server.java): the cash tables, their list and (to come) their game sockets. */
package standin;

import java.nio.file.*;
import java.util.*;

import com.google.gson.*;

class Table {
	static class CashTable {
		int id, maxPlayers, actionDuration;
		String name, password;
		double blind, min, max;
		/** seated players by seat 1..10 */
		final Map<Integer, Server.User> seats = new TreeMap<>();
	}

	static final List<CashTable> tables = new ArrayList<>();

	static void register() throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/server/tables.txt"))) {
			String[] f = line.split(";", -1);
			if (line.startsWith("#") || f.length < 8) continue;
			CashTable t = new CashTable();
			t.id = Integer.parseInt(f[0]); t.name = f[1]; t.blind = Double.parseDouble(f[2]);
			t.min = Double.parseDouble(f[3]); t.max = Double.parseDouble(f[4]);
			t.maxPlayers = Integer.parseInt(f[5]); t.actionDuration = Integer.parseInt(f[6]); t.password = f[7];
			tables.add(t);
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
	}
}
