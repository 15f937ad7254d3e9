package ns.bet.online.Tournaments;

import org.json.JSONObject;

import ns.bet.online.StandIn;

/** The tests' own players: a stand-in account with a session hash, as after a login. */
class TournamentPlayers {
	static String hash(String nick) throws Exception {
		return new JSONObject(StandIn.post("standin/user", "{\"nick\":\"" + nick + "\"}")).getString("hash");
	}
}
