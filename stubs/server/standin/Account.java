/* Part of the stand-in server (see Server.java): stands in for the account requests of the game's
   server: version check, login, user info, server status, logout, captcha challenge, registration,
   password reset and the support mail. Users live in Server.users. */
package standin;

import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;

import standin.Server.User;

class Account {
	/** captcha challenges handed out and not yet used */
	static final Set<String> challenges = Collections.synchronizedSet(new HashSet<>());
	/** support mails received */
	static final List<JsonObject> supportMails = Collections.synchronizedList(new ArrayList<>());

	static void register() throws Exception {
		// the app's own version (the manifest's versionName): no update download
		Matcher v = Pattern.compile("versionName=\"([^\"]*)\"").matcher(
				new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml"))));
		String version = v.find() ? v.group(1) : "";
		Server.php.put("androidversion.php", m -> {
			JsonObject o = new JsonObject();
			o.addProperty("version", version);
			return o.toString();
		});

		// login by e-mail or nickname; a new session hash each time
		Server.php.put("login.php", m -> {
			String name = Server.str(m, "username"), pass = Server.str(m, "password");
			User u = name == null ? null : Server.byName(name);
			if (u == null || !u.password.equals(pass)) return Server.err(1);
			u.hash = UUID.randomUUID().toString().replace("-", "");
			u.online = true;
			JsonObject o = new JsonObject(), login = new JsonObject();
			login.addProperty("hash", u.hash);
			login.addProperty("displayName", u.nick);
			login.addProperty("balance", Server.money(u.balance));
			o.add("login", login);
			return o.toString();
		});

		Server.php.put("userInfo.php", m -> {
			User u = Server.byHash(m);
			if (u == null) return Server.err(14);
			int notes = 0, system = 0;
			synchronized (u.notes) {
				for (Server.Note n : u.notes)
					if (n.system == 1) system++;
					else if (n.system == 0) notes++;
			}
			JsonObject o = new JsonObject();
			o.addProperty("balance", Server.money(u.balance));
			o.addProperty("avatar", "" + u.avatar);
			o.addProperty("notification", "" + notes);
			o.addProperty("systemNotification", "" + system);
			return o.toString();
		});

		Server.php.put("serverStatus.php", m -> {
			int online = 0;
			synchronized (Server.users) {
				for (User u : Server.users)
					if (u.online) online++;
			}
			JsonObject o = new JsonObject();
			o.addProperty("numberOfPlayers", "" + online);
			o.addProperty("numberOfTables", "" + Server.tableCount.getAsInt());
			return o.toString();
		});

		Server.php.put("logout.php", m -> {
			User u = Server.byHash(m);
			if (u == null) return Server.err(14);
			u.online = false;
			u.hash = null;
			return Server.err(0);
		});

		// plain-text challenge; any non-empty answer to one of them passes, once
		Server.php.put("captcha.php", m -> {
			String c = "c" + Server.nextId() + Long.toHexString(new Random().nextLong() & 0xffffffffL);
			challenges.add(c);
			return c;
		});

		Server.php.put("registerUser.php", m -> {
			String mail = Server.str(m, "email"), nick = Server.str(m, "username"), pass = Server.str(m, "password");
			String answer = Server.str(m, "recaptcharesponse");
			if (mail == null || nick == null || pass == null || mail.isEmpty() || nick.isEmpty()) return Server.err(1);
			synchronized (Server.users) {
				if (Server.byName(mail) != null) return Server.err(2);
				if (Server.byName(nick) != null) return Server.err(3);
				if (answer == null || answer.isEmpty() || !challenges.remove(Server.str(m, "recaptchachallenge"))) return Server.err(4);
				User u = new User();
				u.email = mail;
				u.nick = nick;
				u.password = pass;
				try {
					u.avatar = Integer.parseInt(Server.str(m, "avatar"));
				} catch (Exception e) {
					u.avatar = 1;
				}
				Server.users.add(u);
			}
			return Server.err(0);
		});

		Server.php.put("forgotPassword.php", m -> {
			String mail = Server.str(m, "email");
			User u = mail == null ? null : Server.byName(mail);
			if (u == null || !mail.equalsIgnoreCase(u.email)) return Server.err(5);
			return Server.err(0); // the mail with the new password is not sent by the stand-in
		});

		Server.php.put("supportEmail.php", m -> {
			supportMails.add(m);
			System.out.println("support mail from " + Server.str(m, "email") + ": " + Server.str(m, "subject"));
			return Server.err(0);
		});
	}
}
