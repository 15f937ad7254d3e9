package ns.bet.online.TexasHoldem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ns.bet.online.R;
import ns.bet.online.StandIn;
import ns.bet.online.gameSelector;

@RunWith(RobolectricTestRunner.class)
public class TheGameTest {
	/**
	 * Slot 0 is unused, so seat numbers 1 to 10 index the array directly.
	 */
	static final int[] SEATS = { 0, R.id.player1, R.id.player2, R.id.player3, R.id.player4, R.id.player5, R.id.player6,
			R.id.player7, R.id.player8, R.id.player9, R.id.player10 };

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * Every answer is parsed as a JSON object; an array or non-JSON answer throws here.
	 */
	static JsonObject post(String path, String json) throws IOException {
		return JsonParser.parseString(StandIn.post(path, json)).getAsJsonObject();
	}

	/** a player of the stand-in (made once with this balance); gives its hash */
	static String player(String nick, double balance) throws IOException {
		// The balance is a Java double in the JSON text, so 100 is sent as 100.0.
		return post("standin/user", "{\"nick\":\"" + nick + "\",\"balance\":" + balance + "}").get("hash").getAsString();
	}

	static double balance(String nick) throws IOException {
		// The same endpoint without a balance only reads the player's current balance.
		return post("standin/user", "{\"nick\":\"" + nick + "\"}").get("balance").getAsDouble();
	}

	/** a table of this test's own: blind 0.25, buy-in min..max */
	static String table(String name, double min, double max, int maxPlayers, long seed) throws IOException {
		// The blind is fixed at 0.25, which is why the blinds text later reads "0.25/0.5".
		return post("standin/tableAdd", "{\"name\":\"" + name + "\",\"blind\":0.25,\"min\":" + min + ",\"max\":" + max
				+ ",\"maxPlayers\":" + maxPlayers + ",\"seed\":" + seed + "}").get("id").getAsString();
	}

	/** opens the table as Cash does, logged in as nick */
	static theGame open(String nick, double balance, String tableID, String password) throws Exception {
		// The three static fields are set before the activity is built, so the screen reads this
		// player's values when it is created.
		gameSelector.userhash = player(nick, balance);
		gameSelector.userBalance = "" + balance;
		gameSelector.userNickName = nick;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), theGame.class).putExtra("tableID", tableID).putExtra("password", password);
		theGame a = Robolectric.buildActivity(theGame.class, i).setup().get();
		// For a public table this waits for the capacity text, the first table data to arrive.
		// With a password it returns at once, so the caller can check how the screen reacts.
		if (password == null || password.isEmpty()) StandIn.waitFor(() -> text(a, R.id.capacity).length() > 0);
		return a;
	}

	/** another player sits down over HTTP */
	static void seatOther(String nick, String tableID, int position, double amount) throws IOException {
		String hash = player(nick, 100);
		// requestTable hands out the playingHash for this player and table. sitAtTable then uses
		// it with the seat and amount, with payBB set to 1.
		String ph = post("actions/requestTable.php", "{\"hash\":\"" + hash + "\",\"tableID\":\"" + tableID + "\",\"password\":\"\"}")
				.getAsJsonObject("table").get("playingHash").getAsString();
		post("actions/sitAtTable.php", "{\"hash\":\"" + hash + "\",\"playingHash\":\"" + ph + "\",\"position\":" + position
				+ ",\"amount\":" + amount + ",\"payBB\":1}");
	}

	static View seat(theGame a, int n) {
		return a.findViewById(SEATS[n]);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(theGame a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}

	static int background(View v) {
		// 0 stands for no background; otherwise this is the resource id the drawable came from,
		// for comparison with R.drawable ids.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static boolean shown(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog counts only while it is still showing, and the id tells which kind of dialog
		// is on top.
		return d != null && d.isShowing() && d.findViewById(id) != null;
	}

	/** takes seat n with the typed amount through the pay_blind form */
	static void sit(theGame a, int n, String amount) throws Exception {
		seat(a, n).performClick();
		// The seat click opens the amount dialog, so it is the latest dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.enterAmountField)).setText(amount);
		d.findViewById(R.id.btnOk).performClick();
		// stand_up becoming visible marks the seat as taken.
		StandIn.waitFor(() -> a.findViewById(R.id.stand_up).getVisibility() == View.VISIBLE);
	}

	/** waits for the raise dialog of the user's turn */
	static Dialog turn() throws Exception {
		// The raiseSlide view identifies the dialog of the user's turn.
		StandIn.waitFor(() -> shown(R.id.raiseSlide));
		return ShadowDialog.getLatestDialog();
	}

	static Dialog press(int button) throws Exception {
		Dialog d = turn();
		d.findViewById(button).performClick();
		return d;
	}

	static void leave(theGame a) {
		a.findViewById(R.id.tblName).performClick();
		// Reading the next started activity also takes it off the queue, so later checks see only
		// newer intents.
		assertEquals(Lobby.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensTableWithItsSeatsAndMenuThenLeaves_wrongPasswordCloses() throws Exception {
		String id = table("Oslo", 5, 50, 6, 1);
		seatOther("Ola", id, 2, 10);
		theGame a = open("Tom", 100, id, "");
		// "2/6" counts the player seated over HTTP and the house at seat 6.
		StandIn.waitFor(() -> text(a, R.id.capacity).equals("2/6"));
		assertEquals("Oslo", text(a, R.id.tblName));
		// The buy-in limits show as doubles, and the big blind is twice the 0.25 small blind.
		assertEquals("5.0/50.0", text(a, R.id.payins));
		assertEquals("0.25/0.5", text(a, R.id.blinds));
		assertEquals("Ola", text(seat(a, 2), R.id.playerName));
		assertEquals("House", text(seat(a, 6), R.id.playerName));
		// A free seat's layout carries the sit drawable.
		assertEquals(R.drawable.sit, background(seat(a, 1).findViewById(R.id.playerLayout)));

		// Menu item 4 switches the table background to table_backg_4.
		a.onOptionsItemSelected(new RoboMenuItem(4));
		assertEquals(R.drawable.table_backg_4, background(a.findViewById(R.id.mainContainer)));
		leave(a);

		// Table "3" is the seeded private table, so a wrong password brings the wrong_password
		// toast and closes the screen.
		theGame b = open("Tom", 100, "3", "nope");
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(b.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());
	}

	@Test
	public void seatIsRefusedWithoutEnoughMoneyAndWhenTableIsFull() throws Exception {
		String id = table("Full", 5, 20, 2, 1);
		// A balance of 3 is below the table minimum of 5, so a seat click shows the
		// not-enough-money dialog.
		theGame a = open("Lea", 3, id, "");
		seat(a, 1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.not_enough_money_err), text(d.findViewById(android.R.id.content), R.id.errorMessage));
		d.findViewById(R.id.errorbtnOk).performClick();

		// With maxPlayers 2, one seated player and the house fill the table.
		seatOther("Max", id, 1, 5);
		StandIn.waitFor(() -> text(a, R.id.capacity).equals("2/2"));
		// On a full table a seat click shows a toast, not the amount dialog.
		seat(a, 3).performClick();
		assertEquals(a.getString(R.string.table_full_err), ShadowToast.getTextOfLatestToast());
		leave(a);
	}

	@Test
	public void sitsPlaysAHandAndStandsUp() throws Exception {
		String id = table("Bergen", 5, 50, 6, 1);
		theGame a = open("Pia", 100, id, "");
		seat(a, 1).performClick(); // an empty amount: not seated, the seats are free again
		Dialog e = ShadowDialog.getLatestDialog();
		((EditText) e.findViewById(R.id.enterAmountField)).setText("");
		e.findViewById(R.id.btnOk).performClick();
		// After an empty amount the seats become clickable again and stand_up stays hidden.
		StandIn.waitFor(() -> seat(a, 1).isClickable());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.stand_up).getVisibility());
		sit(a, 1, "20");
		// Sitting with 20 takes it from the account: 100 - 20 = 80.
		assertEquals(80, balance("Pia"), 0.001);
		StandIn.waitFor(() -> text(seat(a, 1), R.id.playerName).equals("Pia") && text(seat(a, 6), R.id.playerName).equals("House"));

		// preflop: the dialog shows the hole cards; check/call
		Dialog d = turn();
		// The hole cards come from the server. The first one's drawable name is built by dropping
		// underscores, lowercasing and adding the "card_" prefix.
		String dealt = StandIn.post("requests/userCards.php", "{\"hash\":\"" + gameSelector.userhash + "\",\"playingHash\":\"" + a.playingHash + "\"}");
		String first = "card_" + JsonParser.parseString(dealt).getAsJsonArray().get(0).getAsString().replace("_", "").toLowerCase();
		// cd1 is the screen's field for the drawable name of its first hole card.
		StandIn.waitFor(() -> first.equals(a.cd1));
		assertNotNull(((ImageView) d.findViewById(R.id.userCard1)).getDrawable());
		d.findViewById(R.id.check).performClick();
		// The user posts the 0.25 small blind and calls to 0.5, and with the house's 0.5 the pot
		// is 1.0. A third table card marks the flop.
		StandIn.waitFor(() -> ((ImageView) a.findViewById(R.id.tblcard3)).getDrawable() != null && text(a, R.id.pot1).equals("1.0"));

		// flop: raise by the slider's amount, the house calls, the turn comes
		d = press(R.id.raise);
		String raised = text(d.findViewById(android.R.id.content), R.id.raiseNumber);
		// The slider's amount is 0.5, one big blind.
		assertEquals("0.5", raised);
		// A 0.5 raise and the house's 0.5 call take the pot from 1.0 to 2.0, and a fourth table
		// card marks the turn.
		StandIn.waitFor(() -> ((ImageView) a.findViewById(R.id.tblcard4)).getDrawable() != null && text(a, R.id.pot1).equals("2.0"));

		// turn: fold, the house wins the pot
		press(R.id.fold);
		// The house seat shows the winner background and the whole 2.0 pot as its action text.
		StandIn.waitFor(() -> background(seat(a, 6).findViewById(R.id.playerLayout)) == R.drawable.winner
				&& text(seat(a, 6), R.id.playerAction).equals("2.0"));

		a.findViewById(R.id.stand_up).performClick();
		StandIn.waitFor(() -> text(seat(a, 1), R.id.playerName).equals("")); // after standUp.php answers
		assertEquals(View.INVISIBLE, a.findViewById(R.id.stand_up).getVisibility());
		// The stack was 20 - 0.5 - 0.5 = 19, and 80 + 19 = 99. A new hand's 0.5 blind would leave
		// 98.5, hence the lower bound.
		assertTrue(balance("Pia") >= 98.5); // the stack (19, less a blind if a new hand began) is back
		seatOther("Ole", id, 1, 10); // who takes the seat next and goes away gets no prompt here
		// Another player who goes away in seat 1 gets the away background, but the user's back
		// button stays hidden.
		StandIn.waitFor(() -> background(seat(a, 1).findViewById(R.id.playerLayout)) == R.drawable.playeraway);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnPlayerBack).getVisibility());
		leave(a);
	}

	@Test
	public void awayAndSitOutPlayerComesBack() throws Exception {
		String id = table("Away", 5, 20, 2, 1);
		theGame a = open("Ivo", 50, id, "");
		sit(a, 1, "10");
		// no move in time: away, with the back button
		turn();
		// Not moving in time closes the raise dialog and shows the back button.
		StandIn.waitFor(() -> a.findViewById(R.id.btnPlayerBack).getVisibility() == View.VISIBLE && !shown(R.id.raiseSlide));
		assertEquals(R.drawable.playeraway, background(seat(a, 1).findViewById(R.id.playerLayout)));
		a.findViewById(R.id.btnPlayerBack).performClick();
		// After coming back, the user gets the next turn and checks.
		press(R.id.check); // dealt in again

		// away again for the rest of the hand: sitting out, asked to come back
		StandIn.waitFor(() -> shown(R.id.message));
		Dialog d = ShadowDialog.getLatestDialog();
		// The message text identifies the prompt asking the sitting-out player to come back.
		assertEquals(a.getString(R.string.away_back_title), text(d.findViewById(android.R.id.content), R.id.message));
		d.findViewById(R.id.btnOk).performClick();
		press(R.id.fold);
		leave(a);
	}

	@Test
	public void losesAllInAndBuysInAgain() throws Exception {
		String id = table("Rebuy", 5, 5, 2, 2); // seed 2: the house wins the first showdown
		theGame a = open("Rui", 20, id, "");
		sit(a, 1, "5");
		Dialog r = turn();
		r.findViewById(R.id.btnAll_in).performClick();
		assertEquals("4.75", text(r.findViewById(android.R.id.content), R.id.raiseNumber)); // the whole stack after the small blind
		r.findViewById(R.id.raise).performClick();
		StandIn.waitFor(() -> shown(R.id.enterAmountField));
		Dialog d = ShadowDialog.getLatestDialog();
		// The rebuy prompt begins with the table minimum of 5.0.
		assertTrue(text(d.findViewById(android.R.id.content), R.id.errorMessage).startsWith("Min pay in: 5.0"));
		d.findViewById(R.id.btnOk).performClick();
		StandIn.waitFor(() -> !d.isShowing()); // closed once buyIn.php answers
		// 20 less the 5 sit-down and the 5 rebuy leaves 10.
		assertEquals(10, balance("Rui"), 0.001);
		// The new stack is 5.0, or a 4.x value if a blind was already taken.
		StandIn.waitFor(() -> text(seat(a, 1), R.id.playerAmount).startsWith("4.") || text(seat(a, 1), R.id.playerAmount).equals("5.0"));
		leave(a);
	}

	@Test
	public void chatReachesTheOtherClientsOfTheTable() throws Exception {
		String id = table("Chat", 5, 50, 6, 1);
		theGame a = open("Cid", 100, id, "");
		sit(a, 1, "10");

		String hash = player("Dot", 100);
		JsonObject t = post("actions/requestTable.php", "{\"hash\":\"" + hash + "\",\"tableID\":\"" + id + "\",\"password\":\"\"}")
				.getAsJsonObject("table");
		String ph = t.get("playingHash").getAsString();
		// The test connects straight to the table's socket port from requestTable, acting as a
		// second client.
		Socket s = new Socket("127.0.0.1", t.get("port").getAsInt());
		OutputStream out = s.getOutputStream();
		// A StringBuffer is used because the reader thread appends while the test thread searches
		// it.
		StringBuffer got = new StringBuffer();
		Thread reader = new Thread(() -> {
			try {
				Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
				// Characters are appended until the socket closes. The IOException that a close
				// raises ends the thread quietly.
				for (int c; (c = in.read()) >= 0;) got.append((char) c);
			} catch (IOException e) {
			}
		});
		// As a daemon, the reader does not keep the JVM alive after the tests.
		reader.setDaemon(true);
		reader.start();
		// Messages are separated by "|--|": first the ident, then the join with the table and
		// playingHash.
		out.write(("{\"hash\":\"" + hash + "\", \"ident\":\"1\"}|--|{\"hash\":\"" + hash + "\", \"join\":{\"tableID\":" + id
				+ ",\"playingHash\":\"" + ph + "\"}}|--|").getBytes(StandardCharsets.UTF_8));

		// In these messages a plus stands for a space, so "hi+Cid" must show as "hi Cid".
		chatOnce(a, out, "{\"hash\":\"" + hash + "\", \"chat\":{\"msg\":\"hi+Cid\",\"playingHash\":\"" + ph + "\"}}|--|", got, "Cid",
				"hello table", "hello again");
		assertTrue(text(a, R.id.chatMessages).contains("Dot: hi Cid"));
		// Receiving chat switches the chat handle to the chatactive background.
		assertEquals(R.drawable.chatactive, background(a.findViewById(R.id.slideHandleButton)));
		s.close();
		leave(a);
	}

	@Test
	public void connectsWhenTheTableSocketComesUpLate() throws Exception {
		// The table has a password and starts with its socket down.
		String id = post("standin/tableAdd", "{\"name\":\"Late\",\"blind\":0.25,\"min\":5,\"max\":50,\"maxPlayers\":6,\"password\":\"pw\",\"down\":true}")
				.get("id").getAsString();
		theGame a = open("Vic", 100, id, "pw");
		StandIn.waitFor(() -> text(a, R.id.tblName).equals("Late")); // the socket task has started; its connect fails
		// tableUp starts the table's socket, which the screen must then connect to by itself.
		post("standin/tableUp", "{\"id\":\"" + id + "\"}");
		StandIn.waitFor(() -> text(a, R.id.capacity).equals("0/6")); // the players frame, once connected
		leave(a);
	}

	@Test
	public void showsNoInternetAtTheFirstCheckAfterTheNetworkGoes() throws Exception {
		theGame a = open("Una", 100, table("Offline", 5, 50, 6, 1), "");
		long opened = System.currentTimeMillis();
		// With no active network the connectivity manager reports no connection.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StandIn.waitFor(() -> a.noInternetDialog.isShowing());
		// The first check comes 5 s after opening, and 6500 ms leaves 1.5 s of margin.
		assertTrue("shown at the first check, 5 s after opening", System.currentTimeMillis() - opened < 6500);
		assertEquals(a.getString(R.string.connection_lost_no_title), text(a.noInternetDialog.findViewById(android.R.id.content), R.id.message));
		assertEquals("No Internet", text(a, R.id.connectionStatus));
		leave(a);
	}

	@Test
	public void frameWithGameInfoAndPlayersDrawsThePlayersOnce() throws Exception {
		String id = table("Frame", 5, 50, 6, 1);
		theGame a = open("Kai", 100, id, "");
		// Clearing the played list means only sounds from the frame below are counted.
		shadowOf(SoundManager.soundPool).clearPlayed();
		// One frame carries both gameInfo and a players list with a single player.
		post("standin/tableSend", "{\"id\":\"" + id + "\",\"msg\":{\"gameInfo\":{\"gameID\":7,\"gameStatus\":1,\"handNumber\":2},\"players\":["
				+ "{\"position\":2,\"status\":1,\"displayName\":\"Ola\",\"balance\":9,\"lastAction\":\"2\",\"lastAmount\":0,\"avatar\":\"1\"}]}}");
		// The chat goes out as a separate message, so seeing it proves the frame before it has
		// been handled.
		post("standin/tableSend", "{\"id\":\"" + id + "\",\"msg\":{\"chat\":{\"client\":\"Ola\",\"msg\":\"done\"}}}");
		StandIn.waitFor(() -> text(a, R.id.chatMessages).contains("Ola: done")); // after the frame
		assertEquals("Ola", text(seat(a, 2), R.id.playerName));
		assertEquals("7", text(a, R.id.gameId));
		// One fold playback shows the players were drawn once from that single frame.
		assertEquals("the fold sounds once", 1, shadowOf(SoundManager.soundPool).getResourcePlaybacks(R.raw.fold).size());
		leave(a);
	}

	/** Sends each line from the table screen just before 20 send timers fire together, and checks that it goes out once. */
	public static void chatOnce(android.app.Activity a, OutputStream out, String chunk, StringBuffer got, String client, String... lines)
			throws Exception {
		for (String said : lines) {
			for (int i = 0; i < 20; i++) // each chunk the app reads starts a timer that sends the queued line a second later
				out.write(chunk.getBytes(StandardCharsets.UTF_8));
			Thread.sleep(850); // not a wait: the line is queued just before those timers fire together
			((EditText) a.findViewById(R.id.ChatWrite)).setText(said);
			a.findViewById(R.id.sendMessage).performClick();
			// The expected fragment encodes spaces as pluses, as the screen sends them.
			String line = "\"client\":\"" + client + "\",\"msg\":\"" + said.replace(' ', '+') + "\"";
			StandIn.waitFor(() -> got.indexOf(line) >= 0 && text(a.getWindow().getDecorView(), R.id.chatMessages).contains(client + ": " + said));
			// Equal first and last indexes mean the fragment appears exactly once in everything
			// received.
			assertEquals(said + " goes out once", got.indexOf(line), got.lastIndexOf(line));
		}
	}
}
