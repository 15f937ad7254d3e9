/*
 * Tests tournamentGame, the table screen of a tournament. It covers watching a table picked in the
 * Tables tab of the details, and playing at the player's own table opened by the details' poll. It
 * also covers being moved when a table breaks up until one player wins, and, over the test's own
 * sockets, showing two winners' pots and following a relocation to a new port. Tables are built
 * either from the Intent another screen started or by table. table sets Lobby.userhash first and
 * passes the id, port, playing_hash and tableID extras. Socket traffic is JSON frames each ended
 * by "|--|", as frame writes them.
 */
package ns.bet.online.Tournaments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import ns.bet.online.R;
import ns.bet.online.StandIn;
import ns.bet.online.gameSelector;
import ns.bet.online.TexasHoldem.Lobby;

@RunWith(RobolectricTestRunner.class)
public class TournamentGameTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	static String seatName(Activity g, int seat) {
		// Seats are resolved by resource name ("player1", "player2", …), so a seat number maps to
		// its view id at runtime.
		int id = g.getResources().getIdentifier("player" + seat, "id", g.getPackageName());
		return ((TextView) g.findViewById(id).findViewById(R.id.playerName)).getText().toString();
	}

	@Test
	public void aRowOfTheTablesTabWatchesThatTable() throws Exception {
		gameSelector.userhash = Lobby.userhash = TournamentPlayers.hash("Wally");
		Activity tables = TournamentDetailsTest.tab(TournamentDetailsTest.open("7"), "Tables");
		((LinearLayout) tables.findViewById(R.id.tablesa_holder)).getChildAt(1).performClick();
		Intent watch = shadowOf(tables).getNextStartedActivity();
		assertEquals(tournamentGame.class.getName(), watch.getComponent().getClassName());
		assertEquals("702", watch.getStringExtra("tableID"));
		assertEquals("702", watch.getStringExtra("playing_hash"));

		tournamentGame g = Robolectric.buildActivity(tournamentGame.class, watch).setup().get();
		StandIn.waitFor(() -> seatName(g, 1).equals("Ivo") && seatName(g, 4).equals("Oto"));
		TextView title = (TextView) g.findViewById(R.id.tblName);
		StandIn.waitFor(() -> title.getText().toString().endsWith("Table 2"));
		assertEquals(View.VISIBLE, g.findViewById(R.id.stand_up).getVisibility());
		// The menu item with id 3 must switch the table background to table_backg_3.
		g.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals(R.drawable.table_backg_3, shadowOf(g.findViewById(R.id.mainContainer).getBackground()).getCreatedFromResId());
		// backpodloga starts the Lobby without finishing the table; the title tap below is what
		// finishes it.
		g.findViewById(R.id.backpodloga).performClick();
		assertEquals(Lobby.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		title.performClick();
		assertTrue(g.isFinishing());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailsOpenTheOwnTableWhereThePlayerActs() throws Exception {
		String hash = TournamentPlayers.hash("Olga");
		gameSelector.userhash = Lobby.userhash = hash;
		StandIn.post("nsbetonlinev2/client/index_tournament.php", "{\"page\":\"actions_tournament/tournamentRegistration\",\"hash\":\""
				+ hash + "\",\"params\":{\"id_tournament\":8}}");
		tournamentDetailsMain d = TournamentDetailsTest.open("8");
		// The start is posted while the details are open, so the details' poll is what notices it
		// and opens the table.
		StandIn.post("standin/tournamentStart", "{\"id\":\"8\"}");
		// A one-element array lets the lambda store the Intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		StandIn.waitFor(() -> (started[0] = shadowOf(d).getNextStartedActivity()) != null); // the details poll, every 4 s
		assertEquals(tournamentGame.class.getName(), started[0].getComponent().getClassName());
		assertEquals("801", started[0].getStringExtra("tableID"));

		tournamentGame g = Robolectric.buildActivity(tournamentGame.class, started[0]).setup().get();
		StandIn.waitFor(() -> seatName(g, 4).equals("Olga") && text(g, R.id.tblName).equals("Tournament: Autumn Cup | Table:  Table 1"));
		StandIn.waitFor(() -> text(g, R.id.t_game_value_level).equals("Level: 1"));
		assertEquals("1000", text(g, R.id.t_game_value_averagestack));
		assertEquals("4", text(g, R.id.t_game_value_players));

		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog turn = ShadowDialog.getLatestDialog();
		turn.findViewById(R.id.check).performClick();
		assertFalse(turn.isShowing());
		TextView action = (TextView) g.findViewById(R.id.player4).findViewById(R.id.playerAction);
		StandIn.waitFor(() -> action.getText().toString().matches("Check|Call: .*"));
		assertEquals(R.drawable.final_table, shadowOf(g.findViewById(R.id.tournament_table).getBackground()).getCreatedFromResId());

		g.findViewById(R.id.stand_up).performClick(); // away
		StandIn.waitFor(() -> g.findViewById(R.id.btnPlayerBack).getVisibility() == View.VISIBLE && action.getText().toString().equals("Away"));
		g.findViewById(R.id.btnPlayerBack).performClick(); // back: dealt in again
		// The new dialog must be a different object from the first turn's, so the earlier dialog
		// cannot satisfy the wait.
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != turn && ShadowDialog.getLatestDialog().isShowing());
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.fold).performClick();
		assertFalse(again.isShowing());

		String wendy = TournamentPlayers.hash("Wendy"); // watches the table over her own socket
		Socket s = new Socket("127.0.0.1", Integer.parseInt(started[0].getStringExtra("port")));
		// A StringBuffer, because the reader thread appends to it while the test thread reads it.
		StringBuffer got = new StringBuffer();
		Thread reader = new Thread(() -> {
			try (Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)) {
				// Reads one character at a time until the socket closes; an IOException on close
				// just ends the thread.
				for (int ch; (ch = in.read()) >= 0;) got.append((char) ch);
			} catch (IOException e) {
			}
		});
		// Daemon, so a reader blocked in read does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		OutputStream out = s.getOutputStream();
		// Sends ident, then join for table 801, each ended by "|--|", in one write.
		out.write(("{\"hash\":\"" + wendy + "\", \"ident\":\"1\"}|--|{\"hash\":\"" + wendy + "\", \"join\":{\"tableID\":801}}|--|")
				.getBytes(StandardCharsets.UTF_8));
		ns.bet.online.TexasHoldem.TheGameTest.chatOnce(g, out, "{\"hash\":\"" + wendy + "\", \"chat\":{\"msg\":\"x\",\"tableID\":\"801\"}}|--|", got,
				"Olga", "hi all", "hi again");
		// Closing the socket ends the reader's loop.
		s.close();
		g.findViewById(R.id.tblName).performClick();
		assertTrue(g.isFinishing());
	}

	static tournamentGame table(String hash, String id, String port, String playingHash, String tableID) {
		Lobby.userhash = hash; // the table reads its user here
		return Robolectric.buildActivity(tournamentGame.class, new Intent().putExtra("id", id).putExtra("port", port)
				.putExtra("playing_hash", playingHash).putExtra("tableID", tableID)).setup().get();
	}

	@Test
	public void aBrokenUpTableMovesItsPlayerAndClosesForWatchersUntilOneIsLeft() throws Exception {
		String remy = TournamentPlayers.hash("Remy");
		gameSelector.userhash = remy;
		StandIn.post("nsbetonlinev2/client/index_tournament.php", "{\"page\":\"actions_tournament/tournamentRegistration\",\"hash\":\""
				+ remy + "\",\"params\":{\"id_tournament\":9}}");
		StandIn.post("standin/tournamentStart", "{\"id\":\"9\"}");
		// Reads the user's first active tournament straight from the server to get the table id,
		// port and playing hash the table screen needs.
		JSONObject own = new JSONObject(StandIn.post("nsbetonlinev2/client/index_tournament.php",
				"{\"page\":\"requests_tournament/getActiveTournamentsForUser\",\"hash\":\"" + remy + "\"}"))
				.getJSONObject("params").getJSONArray("tournaments").getJSONObject(0);
		assertEquals("901", own.getString("tableID")); // three seats a table: Tea, Vid and Remy at 901, Uma and Zoe at 902
		// The watcher's playing hash equals the table id, as the Tables tab sends for 702. It is
		// built before g, so Lobby.userhash ends up as Remy's.
		tournamentGame watcher = table(TournamentPlayers.hash("Wendy"), "9", own.getString("port"), "901", "901");
		tournamentGame g = table(remy, "9", own.getString("port"), own.getString("playingHash"), "901");
		StandIn.waitFor(() -> seatName(g, 3).equals("Remy") && seatName(watcher, 3).equals("Remy"));

		// Busting Tea and Vid leaves Remy alone at 901. The watcher's screen must then finish, and
		// Remy must be moved to Table 2 beside Uma at seat 1 while keeping seat 3.
		for (String out : new String[] { "Tea", "Vid" })
			StandIn.post("standin/tournamentBust", "{\"id\":\"9\",\"name\":\"" + out + "\"}");
		StandIn.waitFor(() -> watcher.isFinishing()); // tableClosed
		StandIn.waitFor(() -> text(g, R.id.tblName).endsWith("Table 2") && seatName(g, 1).equals("Uma"));
		assertEquals("You have been relocated to new Table !", text(g, R.id.tableRelocationMsg));
		assertEquals("Remy", seatName(g, 3));

		// With Uma and Zoe out, Remy is the last player. The table must then open the details of
		// tournament 9 and finish, and the details must name him the winner.
		for (String out : new String[] { "Uma", "Zoe" })
			StandIn.post("standin/tournamentBust", "{\"id\":\"9\",\"name\":\"" + out + "\"}");
		Intent[] details = new Intent[1];
		StandIn.waitFor(() -> (details[0] = shadowOf(g).getNextStartedActivity()) != null);
		assertEquals(tournamentDetailsMain.class.getName(), details[0].getComponent().getClassName());
		assertEquals("9", details[0].getStringExtra("tournamentID"));
		assertTrue(g.isFinishing());
		assertEquals("Remy", text(TournamentDetailsTest.open("9"), R.id.t_finish_winner_name));
	}

	static void frame(Socket s, String json) throws IOException {
		s.getOutputStream().write((json + "|--|").getBytes(StandardCharsets.UTF_8));
	}

	static String action(Activity g, int seat) {
		int id = g.getResources().getIdentifier("player" + seat, "id", g.getPackageName());
		return ((TextView) g.findViewById(id).findViewById(R.id.playerAction)).getText().toString();
	}

	/** the table's socket is the test's own here, to send what the stand-in doesn't */
	@Test
	public void twoWinnersShowTheirOwnPotsAndARelocationLeavesTheOldTable() throws Exception {
		String hash = TournamentPlayers.hash("Nora");
		gameSelector.userhash = hash;
		TournamentDetailsTest.drop("requests_tournament/getTournamentInfo"); // the table goes on without its info
		InetAddress local = InetAddress.getByName("127.0.0.1");
		// Port 0 lets the system pick free loopback ports, with a backlog of 5. The 10-second
		// accept timeout makes the test fail instead of hanging if the table never connects.
		try (ServerSocket first = new ServerSocket(0, 5, local); ServerSocket next = new ServerSocket(0, 5, local)) {
			first.setSoTimeout(10000);
			next.setSoTimeout(10000);
			// tableID 1 matches the oldID of the relocation frame sent below.
			tournamentGame g = table(hash, "7", "" + first.getLocalPort(), "P1", "1");
			Socket a = first.accept();
			// Two winners, each with their own pot entry. Each seat's action must show its amount
			// as a decimal: 30 becomes "30.0" at seat 2, and 12 becomes "12.0" at seat 5.
			frame(a, "{\"msg\":{\"winners\":[{\"playerPosition\":2,\"playerBalance\":50,\"pot\":{\"1\":\"30\"}},"
					+ "{\"playerPosition\":5,\"playerBalance\":20,\"pot\":{\"2\":\"12\"}}]}}");
			StandIn.waitFor(() -> {
				// Each check moves the main looper's clock 200 ms on, so the delayed pots come due
				// after a few checks.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the pots show a second later
				return action(g, 2).equals("30.0") && action(g, 5).equals("12.0");
			});

			frame(a, "{\"tableRelocation\":{\"table\":{\"oldID\":\"1\",\"newID\":\"2\",\"newPlayingHash\":\"P2\",\"newPort\":\""
					+ next.getLocalPort() + "\"}}}");
			StandIn.waitFor(() -> text(g, R.id.tableRelocationMsg).equals("You have been relocated to new Table !"));
			// The relocation frame gave the port of next, so the table's new connection is
			// accepted there.
			Socket b = next.accept();
			frame(a, "{\"msg\":{\"chat\":{\"client\":\"Old\",\"msg\":\"stale\"}}}"); // the old table's socket is no longer read
			// tableInfo on the new socket gives the table its name and the player's seat.
			frame(b, "{\"msg\":{\"tableInfo\":{\"name\":\"Table 2\",\"player\":{\"position\":3}}}}");
			b.setSoTimeout(10000);
			StringBuilder sent = new StringBuilder();
			// Reads until a complete frame containing "join" has arrived (ends with "|--|") or the
			// stream ends. The 10-second read timeout stops it if nothing comes, and indexOf > 0
			// holds because a frame starts with "{".
			for (int ch; !(sent.indexOf("join") > 0 && sent.toString().endsWith("|--|")) && (ch = b.getInputStream().read()) >= 0;)
				sent.append((char) ch);
			// The join must carry the new table id as a number and the playing hash from the
			// relocation frame.
			assertTrue(sent.toString(), sent.toString().contains("\"join\":{\"tableID\":2,\"playingHash\":\"P2\"}"));
			frame(b, "{\"msg\":{\"chat\":{\"client\":\"New\",\"msg\":\"fresh\"}}}");
			StandIn.waitFor(() -> text(g, R.id.chatMessages).contains("New: fresh"));
			// "stale" was written before "fresh", so its absence once "fresh" shows means the old
			// socket's frame was never taken in.
			assertFalse(text(g, R.id.chatMessages).contains("stale"));

			g.findViewById(R.id.tblName).performClick();
			assertTrue(g.isFinishing());
		}
	}
}
