/* Part of the stand-in server (see Server.java): stands in for the payment office behind the cashier.
   Pay-in and payout lists (XML), bank transfers, Skrill, vouchers and betshop payouts, gifts between
   players. Banks, betshops, their currency, vouchers and the bank details are seeded from
   stubs/server/cashier.txt; balances are in EUR. */
package standin;

import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

import com.google.gson.*;

class Cashier {
	static String companyID, companyName;
	/** name, units, rate (KM for 1 EUR), country, symbol */
	static String[] currency;
	static final Map<String, String> banks = new LinkedHashMap<>(), details = new LinkedHashMap<>();
	/** id -> name, city */
	static final Map<String, String[]> betshops = new LinkedHashMap<>();
	/** code -> amount, betshop id, sold at */
	static final Map<String, String[]> vouchers = new HashMap<>();
	static final Set<String> redeemed = new HashSet<>();
	/** each player's pay-ins and payouts: rows of XML attributes */
	static final Map<Server.User, List<Map<String, String>>> payins = new HashMap<>(), payouts = new HashMap<>();

	static void register() throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/server/cashier.txt"))) {
			String[] f = line.split(";");
			if (line.startsWith("#") || f.length < 3) continue;
			switch (f[0]) {
			case "company": companyID = f[1]; companyName = f[2]; break;
			case "currency": currency = Arrays.copyOfRange(f, 1, 6); break;
			case "bank": banks.put(f[1], f[2]); break;
			case "betshop": betshops.put(f[1], new String[] { f[2], f[3] }); break;
			case "voucher": vouchers.put(f[1], new String[] { f[2], f[3], f[4] }); break;
			case "details": details.put(f[1], f[2]); break;
			}
		}
		double rate = Double.parseDouble(currency[2]);

		put("payinList.php", m -> xml("payins", "payin", payins.get(Server.byHash(m))));
		put("payoutList.php", m -> xml("payouts", "payout", payouts.get(Server.byHash(m))));
		put("cancelPayout.php", m -> {
			Server.User u = Server.byHash(m);
			if (u == null) return Server.err(14);
			for (Map<String, String> p : rows(payouts, u))
				if (p.get("serialNo").equals(Server.str(m, "serialNo")) && p.get("status").equals("pending")) {
					p.put("status", "canceled");
					p.put("completeTime", "CANCELED");
					u.balance += Double.parseDouble(p.get("amount"));
					return Server.err(0);
				}
			return Server.err(13);
		});
		put("getBankPayinDetails.php", m -> {
			Server.User u = Server.byHash(m);
			if (u == null) return Server.err(14);
			JsonObject d = new JsonObject();
			details.forEach(d::addProperty);
			d.addProperty("username", u.nick);
			d.addProperty("refNumber", String.format("%08d", 10000 + Server.users.indexOf(u)));
			JsonObject r = new JsonObject();
			r.add("details", d);
			return r.toString();
		});
		put("getBanks.php", m -> {
			JsonArray list = new JsonArray();
			banks.forEach((id, name) -> {
				JsonObject b = new JsonObject();
				b.addProperty("id", Integer.parseInt(id));
				b.addProperty("name", name);
				list.add(b);
			});
			JsonObject inner = new JsonObject(), cur = new JsonObject(), r = new JsonObject();
			inner.add("banks", list);
			cur.addProperty("units", currency[1]);
			cur.addProperty("rate", currency[2]);
			r.add("banks", inner);
			r.add("bamCurrency", cur);
			return r.toString();
		});
		put("bankPayout.php", m -> {
			Server.User u = Server.byHash(m);
			if (u == null) return Server.err(14);
			boolean km = "KM".equals(Server.str(m, "payout"));
			double amount = amount(m), euro = km ? amount / rate : amount;
			if (!(amount >= (km ? 60 : 30))) return Server.err(12);
			if (euro > u.balance) return Server.err(6);
			String bank = km ? banks.getOrDefault(Server.str(m, "bankName"), "") : Server.str(m, "bankName");
			u.balance -= euro;
			payout(u, euro, km ? Server.str(m, "accNo") : Server.str(m, "IBAN"), bank, "", "", "bank");
			return "{\"finalBalance\":\"" + Server.money(u.balance) + "\"}";
		});
		put("moneyProcessorPayin.php", m -> {
			Server.User u = Server.byHash(m);
			if (u == null) return Server.err(14);
			double amount = amount(m);
			if (!(amount >= 10 && amount <= 5000)) return Server.err(12);
			// the player pays on the payment page; until then the pay-in stays without a redeem time
			String hash = UUID.randomUUID().toString().replace("-", "");
			record(payins, u, "code", hash, "createdTime", now(), "redeemedTime", "", "amount", Server.money(amount),
					"company", "Skrill", "city", "", "betshop", Server.str(m, "processorEmail"), "type", "skrill");
			return "{\"payin\":{\"hash\":\"" + hash + "\"}}";
		});
		put("payOut.php", m -> {
			Server.User u = Server.byHash(m);
			if (u == null) return Server.err(14);
			double amount = amount(m);
			if (m.has("gateway")) { // Skrill withdrawal: amount in EUR, confirmed by the player's password
				if (!u.password.equals(Server.str(m, "password"))) return Server.err(9);
				if (!(amount > 0)) return Server.err(12);
				if (amount > u.balance) return Server.err(6);
				u.balance -= amount;
				payout(u, amount, "", "Skrill", "", Server.str(m, "email"), "skrill");
				return "{\"payOut\":{\"finalBalance\":\"" + Server.money(u.balance) + "\"}}";
			}
			// betshop payout: amount in the betshops' currency
			String[] shop = betshops.get(Server.str(m, "betshop"));
			if (shop == null) return Server.err(36);
			double euro = amount / rate;
			if (!(amount > 0)) return Server.err(12);
			if (euro > u.balance) return Server.err(6);
			u.balance -= euro;
			String code = String.format("%04d", new Random().nextInt(10000));
			Map<String, String> p = payout(u, euro, code, companyName, shop[1], shop[0], "betshop");
			JsonObject o = new JsonObject(), r = new JsonObject();
			o.addProperty("finalBalance", Server.money(u.balance));
			o.addProperty("serialNo", p.get("serialNo"));
			o.addProperty("betshopName", shop[0]);
			o.addProperty("code", code);
			r.add("payOut", o);
			return r.toString();
		});
		put("redeemVoucher.php", m -> {
			Server.User u = Server.byHash(m);
			if (u == null) return Server.err(14);
			String code = Server.str(m, "code");
			String[] v = vouchers.get(code);
			int result = 8;
			if (v != null && redeemed.add(code)) {
				double amount = Double.parseDouble(v[0]);
				u.balance += amount;
				String[] shop = betshops.get(v[1]);
				record(payins, u, "code", code, "createdTime", v[2], "redeemedTime", now(), "amount", Server.money(amount),
						"company", companyName, "city", shop[1], "betshop", shop[0], "type", "voucher");
				result = 0;
			}
			return "{\"error\":{\"code\":\"" + result + "\"},\"balance\":\"" + Server.money(u.balance) + "\"}";
		});
		put("payoutCityList.php", m -> {
			if (Server.byHash(m) == null) return Server.err(14);
			if (betshops.isEmpty()) return Server.err(36);
			JsonArray list = new JsonArray();
			betshops.forEach((id, shop) -> {
				JsonObject b = new JsonObject();
				b.addProperty("id", Integer.parseInt(id));
				b.addProperty("name", shop[0]);
				list.add(b);
			});
			JsonObject r = new JsonObject();
			r.add("betshops", list);
			r.addProperty("companyID", companyID);
			r.addProperty("companyName", companyName);
			return r.toString();
		});
		put("getCurrency.php", m -> {
			if (!companyID.equals(Server.str(m, "companyID"))) return Server.err(84);
			JsonObject c = new JsonObject(), r = new JsonObject();
			String[] keys = { "name", "units", "rate", "country", "symbol" };
			for (int i = 0; i < keys.length; i++) c.addProperty(keys[i], currency[i]);
			r.add("currency", c);
			return r.toString();
		});
		put("addPendingMoneyTransfer.php", m -> {
			Server.User from = Server.byHash(m);
			if (from == null) return Server.err(14);
			String mail = Server.str(m, "receiverEmail");
			Server.User to = mail == null ? null : Server.byName(mail);
			if (to == null || to == from || !mail.equalsIgnoreCase(to.email)) return Server.err(7);
			double amount = amount(m);
			if (!(amount > 0)) return Server.err(12);
			if (amount > from.balance) return Server.err(6);
			from.balance -= amount;
			// the money waits on the receiver's answer to the note: accept takes it, reject sends it back
			Server.Note n = new Server.Note();
			n.id = Server.nextId();
			n.message = from.nick + " sends you a gift of " + Server.money(amount) + " \u20ac.";
			n.timestamp = now();
			n.onAnswer = accept -> {
				synchronized (Cashier.class) {
					(accept ? to : from).balance += amount;
				}
			};
			synchronized (to.notes) {
				to.notes.add(n);
			}
			return Server.err(0);
		});

	}

	static void put(String name, Server.Handler h) {
		Server.php.put(name, m -> {
			synchronized (Cashier.class) {
				return h.handle(m);
			}
		});
	}

	static double amount(JsonObject m) {
		try {
			return Double.parseDouble(Server.str(m, "amount"));
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static List<Map<String, String>> rows(Map<Server.User, List<Map<String, String>>> all, Server.User u) {
		return all.computeIfAbsent(u, k -> new ArrayList<>());
	}

	/** adds a row numbered after the player's earlier ones */
	static Map<String, String> record(Map<Server.User, List<Map<String, String>>> all, Server.User u, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("no", "" + (rows(all, u).size() + 1));
		for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		rows(all, u).add(row);
		return row;
	}

	static Map<String, String> payout(Server.User u, double euro, String code, String company, String city, String betshop, String type) {
		return record(payouts, u, "code", code, "serialNo", "S" + (100000 + Server.nextId()), "requestTime", now(), "completeTime", "",
				"amount", Server.money(euro), "company", company, "city", city, "betshop", betshop, "type", type, "status", "pending");
	}

	static String xml(String root, String tag, List<Map<String, String>> rows) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">");
		for (Map<String, String> row : rows == null ? List.<Map<String, String>>of() : rows) {
			s.append('<').append(tag);
			row.forEach((k, v) -> s.append(' ').append(k).append("=\"").append(v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"'));
			s.append("/>");
		}
		return s.append("</").append(root).append('>').toString();
	}
}
