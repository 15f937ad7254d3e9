/* Part of the stand-in server (see Server.java): the lobby's notifications (getNotifications.php,
   notificationAction.php) and a test control, /standin/notify (a note for a user). */
package standin;

import java.text.SimpleDateFormat;
import java.util.*;

import com.google.gson.*;

class Lobby {
	static void register() {
		// the user's notes as a bare array
		Server.php.put("getNotifications.php", m -> {
			Server.User u = Server.byHash(m);
			if (u == null) return Server.err(14);
			JsonArray list = new JsonArray();
			synchronized (u.notes) {
				for (Server.Note n : u.notes) {
					JsonObject o = new JsonObject();
					o.addProperty("id", n.id);
					o.addProperty("message", n.message);
					o.addProperty("timestamp", n.timestamp);
					o.addProperty("active", 1);
					o.addProperty("system", n.system);
					o.addProperty("type", n.system);
					o.addProperty("respond", n.system == 1 ? 0 : 1);
					o.addProperty("warning", n.warning);
					list.add(o);
				}
			}
			return list.toString();
		});
		// accept (response 1) or reject (0): the note goes, its sender's action runs
		Server.php.put("notificationAction.php", m -> {
			Server.User u = Server.byHash(m);
			if (u == null) return Server.err(14);
			Server.Note note = null;
			synchronized (u.notes) {
				for (Server.Note n : u.notes)
					if (String.valueOf(n.id).equals(Server.str(m, "notificationID"))) note = n;
				if (note == null) return Server.err(15);
				u.notes.remove(note);
			}
			note.onAnswer.accept("1".equals(Server.str(m, "response")));
			return Server.err(0);
		});
		// {"nick","message","warning"?,"system"?} -> {"id"}
		Server.control.put("notify", m -> {
			Server.User u = Server.byName(Server.str(m, "nick"));
			if (u == null) return Server.err(7);
			Server.Note n = new Server.Note();
			n.id = Server.nextId();
			n.message = Server.str(m, "message");
			if (Server.str(m, "warning") != null) n.warning = Server.str(m, "warning");
			n.system = m.has("system") ? m.get("system").getAsInt() : 0;
			n.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			synchronized (u.notes) {
				u.notes.add(n);
			}
			return "{\"id\":" + n.id + "}";
		});
	}
}
