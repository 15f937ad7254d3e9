package ns.bet.online.bingo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ns.bet.online.R;
import ns.bet.online.StandIn;
import ns.bet.online.gameSelector;

/** The bingo screen against the stand-in's bingo server; rounds start when a test asks (fast mode). */
@RunWith(RobolectricTestRunner.class)
public class SoccMainTest {
	SoccMain a;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@After
	public void leave() {
		if (a != null && !a.isFinishing()) a.onBackPressed(); // disconnects, stops the drum timer
	}

	static String newUser(String balance) throws Exception {
		return new JSONObject(StandIn.post("standin/user", "{\"balance\":\"" + balance + "\"}")).getString("hash");
	}

	/** Opens the screen as the game selector does; the state snapshot shows the countdown. */
	void open(String hash, String balance) throws Exception {
		// Passes the hash and balance as the extras "userhash" and "balance", which the screen
		// reads at start.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SoccMain.class).putExtra("userhash", hash).putExtra("balance", balance);
		a = Robolectric.buildActivity(SoccMain.class, i).setup().get();
	}

	/** Like StandIn.waitFor, with the clock moving so animations and the countdown run. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		StandIn.waitFor(() -> {
			// Advances the paused main looper by 100 ms before each check; without this, the
			// countdown and draw animations would not move while the test polls.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	static void startRound(String balls) throws Exception {
		StandIn.post("standin/bingoRound", balls == null ? "{}" : "{\"balls\":" + balls + "}");
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	View dialog(int id) {
		return a.addTicketDialog.findViewById(id);
	}

	void tapBall(int n) {
		// Ball views are found by the resource name "ball" plus n, so n must match a ball id in
		// the dialog's layout.
		dialog(a.getResources().getIdentifier("ball" + n, "id", a.getPackageName())).performClick();
	}

	static boolean hasBall(ImageView v) {
		// A slot counts as holding a ball only when it shows a BitmapDrawable with a real bitmap,
		// not an empty or other drawable.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	LinearLayout tickets() {
		return a.findViewById(R.id.ticketListHolder);
	}

	int rows() {
		int n = 0;
		for (int i = 0; i < tickets().getChildCount(); i++)
			if (tickets().getChildAt(i).getVisibility() == View.VISIBLE) n++;
		return n;
	}

	String rowText(int row, int id) {
		return ((TextView) tickets().getChildAt(row).findViewById(id)).getText().toString();
	}

	void waitCountdown() throws InterruptedException {
		// Ready for bets means the countdown holder is shown and the text reads two digits, a
		// colon and two digits.
		waitFor(() -> shown(R.id.countDownHolder) && text(R.id.countdown).matches("\\d\\d:\\d\\d"));
	}

	void bet(int... ids) throws InterruptedException {
		// The count is taken before betting, so the wait below needs at least one new row and does
		// not pass on existing ones.
		int before = rows();
		a.findViewById(R.id.igraj).performClick();
		assertTrue(a.addTicketDialog.isShowing());
		for (int id : ids) dialog(id).performClick();
		dialog(R.id.ticketBet).performClick();
		// The dialog closes on a valid bet; if it is still showing, the picks were refused.
		assertFalse(a.addTicketDialog.isShowing());
		waitFor(() -> rows() > before);
	}

	@Test
	public void watchTheDrawAndJoinMidRound() throws Exception {
		String hash = newUser("10");
		open(hash, "10");
		waitCountdown();
		// A ticket bought during the countdown belongs to the next round, one above the round in
		// the status view.
		int round = Integer.parseInt(text(R.id.status)) + 1;
		bet(R.id.ticketRandom);
		assertEquals("" + round, rowText(0, R.id.round_ID));
		// A ticket can be cancelled before its round is drawn.
		assertEquals(View.VISIBLE, tickets().getChildAt(0).findViewById(R.id.ticket_close).getVisibility());

		startRound(null);
		waitFor(() -> text(R.id.status).equals("" + round) && shown(R.id.ballHolder));
		waitFor(() -> { // a ball falls from the drum into its slot
			// Checks slots 1 to 35 and skips index 0, so any one ball landing is enough.
			for (int i = 1; i < 36; i++)
				if (a.ballImages[i].getVisibility() == View.VISIBLE && hasBall(a.ballImages[i])) return true;
			return false;
		});

		a.findViewById(R.id.exit).performClick();
		open(hash, "9.5"); // mid-draw: the state snapshot holds the balls so far and the ticket
		waitFor(() -> rows() == 1 && hasBall(a.findViewById(R.id.img1)) && shown(R.id.img1));
		// The first entry of viewBallsArray holds a prefix, an underscore, then the ticket's
		// numbers separated by commas; this keeps only the numbers.
		String[] old = a.viewBallsArray.get(0).split("_")[1].split(",");
		assertEquals("" + round, text(R.id.status));
		// Once its round is being drawn, the reopened ticket can no longer be cancelled.
		assertEquals(View.GONE, tickets().getChildAt(0).findViewById(R.id.ticket_close).getVisibility());

		waitFor(() -> shown(R.id.resultHolder) && shown(R.id.ballholderResult)); // results after "next"
		// After a full draw, all 35 result slots hold a ball.
		for (int i = 1; i < 36; i++) assertTrue(hasBall(a.resultBallImages[i]));
		waitCountdown();
		assertEquals(0, rows()); // the drawn round's ticket is gone

		a.findViewById(R.id.igraj).performClick(); // the same numbers again, drawn in a second round on this screen
		for (String n : old) tapBall(Integer.parseInt(n));
		dialog(R.id.ticketBet).performClick();
		waitFor(() -> rows() == 1);
		// The next draw is made to start with the ticket's own numbers, so its first ball is drawn
		// straight away.
		startRound("[" + String.join(",", old) + "]");
		ImageView first = tickets().getChildAt(0).findViewById(R.id.ticket_ball_1);
		waitFor(() -> first.getImageAlpha() == 255); // its first ball is drawn and lit
	}

	@Test
	public void buyTicketByPickingBallsWithAmountAndRounds() throws Exception {
		open(newUser("20"), "20");
		waitCountdown();
		a.findViewById(R.id.igraj).performClick();
		for (int n = 1; n <= 7; n++) tapBall(n);
		// Seven picks set the amount to that count's minimum, and each plus adds 0.5.
		assertEquals("0.5", ((EditText) dialog(R.id.ticketAmount)).getText().toString()); // minimum for 7 balls
		dialog(R.id.ammountPlus).performClick();
		assertEquals("1.0", ((EditText) dialog(R.id.ticketAmount)).getText().toString());
		dialog(R.id.roundPlus).performClick();
		// Adding a second round raises the amount from 1.0 to 1.5, and 1.5 is what the balance
		// loses in total: 20 to 18.5.
		assertEquals("1.5", ((EditText) dialog(R.id.ticketAmount)).getText().toString());
		assertEquals("2", ((EditText) dialog(R.id.ticketRounds)).getText().toString());
		dialog(R.id.ticketBet).performClick();

		waitFor(() -> rows() == 2 && text(R.id.userBalance).equals("18.5")); // one row per round
		assertEquals(rowText(0, R.id.ticket_ID), rowText(1, R.id.ticket_ID));
		// The two rows share one ticket id and are for consecutive rounds.
		assertEquals(Integer.parseInt(rowText(0, R.id.round_ID)) + 1, Integer.parseInt(rowText(1, R.id.round_ID)));
		assertEquals("1.5", rowText(0, R.id.bet));
		assertEquals(View.VISIBLE, tickets().getChildAt(0).findViewById(R.id.ticket_ball_7).getVisibility());
		// Ball views past the number of picks are hidden, so seven picks show ball 7 but not ball
		// 8.
		assertEquals(View.GONE, tickets().getChildAt(0).findViewById(R.id.ticket_ball_8).getVisibility());
	}

	@Test
	public void colourRowRandomAndLuckySix() throws Exception {
		open(newUser("20"), "20");
		waitCountdown();
		bet(R.id.checkGreen, R.id.checkRed); // the box checked last gives its six
		// Red is the numbers 1 to 41 in steps of 8.
		assertTrue(a.viewBallsArray.get(0).endsWith("_1,9,17,25,33,41"));
		assertEquals(View.VISIBLE, tickets().getChildAt(0).findViewById(R.id.ticket_ball_6).getVisibility());
		assertEquals(View.GONE, tickets().getChildAt(0).findViewById(R.id.ticket_ball_7).getVisibility());
		bet(R.id.ticketRandom);
		// Two tickets at 0.50 each take 20 down to 19.0.
		waitFor(() -> text(R.id.userBalance).equals("19.0"));

		a.findViewById(R.id.igraj).performClick();
		dialog(R.id.ticketLucky6).performClick();
		assertEquals("3", ((EditText) dialog(R.id.ticketAmount)).getText().toString());
		dialog(R.id.ticketBet).performClick(); // six tickets of six numbers, 0.50 each
		// The six tickets add six rows to the two before, and 3 comes off 19.0.
		waitFor(() -> rows() == 8 && text(R.id.userBalance).equals("16.0"));
		assertEquals("0.5", rowText(7, R.id.bet));

		a.findViewById(R.id.igraj).performClick();
		dialog(R.id.ticketLucky6).performClick();
		dialog(R.id.ticketReset).performClick(); // back to a plain ticket of 0.50
		for (int n = 1; n <= 6; n++) tapBall(n);
		dialog(R.id.ticketBet).performClick();
		// The reset plain ticket costs 0.50, so 16.0 becomes 15.5.
		waitFor(() -> rows() == 9 && text(R.id.userBalance).equals("15.5"));
		assertEquals("0.5", rowText(8, R.id.bet));
		bet(R.id.ticketLucky6, R.id.checkBlue); // the row's six as one ticket of the whole 3
		// Unlike the six tickets above, lucky six with a colour checked makes one row but still
		// takes 3: 15.5 to 12.5.
		waitFor(() -> rows() == 10 && text(R.id.userBalance).equals("12.5"));
	}

	@Test
	public void refusedBetsShowTheirMessage() throws Exception {
		open(newUser("2"), "2");
		waitCountdown();
		a.findViewById(R.id.igraj).performClick();
		for (int n = 1; n <= 11; n++) tapBall(n); // picks stop at ten
		// The eleventh tap has no effect, and the eleventh ball keeps its full alpha.
		assertEquals(255, ((ImageView) dialog(R.id.ball11)).getImageAlpha());
		// 10.5 is the minimum amount the dialog sets for ten picks.
		assertEquals("10.5", ((EditText) dialog(R.id.ticketAmount)).getText().toString());
		((EditText) dialog(R.id.ticketAmount)).setText("1");
		dialog(R.id.ticketBet).performClick();
		// The toast appends the minimum for the current picks to the message text.
		assertEquals(a.getString(R.string.bingo_message_minimum_amount) + "10.5", ShadowToast.getTextOfLatestToast());

		dialog(R.id.ticketReset).performClick();
		for (int n = 1; n <= 5; n++) tapBall(n);
		dialog(R.id.ticketBet).performClick();
		// Five picks are refused before any request.
		assertEquals("6 balls is a minimum to bet", ShadowToast.getTextOfLatestToast());

		dialog(R.id.ticketRandom).performClick();
		dialog(R.id.ticketBet).performClick();
		waitFor(() -> rows() == 1 && text(R.id.userBalance).equals("1.5"));
		a.findViewById(R.id.igraj).performClick(); // 2.00 is over the balance left after the first ticket
		dialog(R.id.ticketRandom).performClick();
		// Three steps up from 0.5 give 2.0, more than the 1.5 left.
		for (int k = 0; k < 3; k++) dialog(R.id.ammountPlus).performClick();
		assertEquals("2.0", ((EditText) dialog(R.id.ticketAmount)).getText().toString());
		dialog(R.id.ticketBet).performClick();
		assertEquals("Not enough money !!", ShadowToast.getTextOfLatestToast());
		// A single poll idles the looper once, so a late reply would land before the rows and
		// balance are checked.
		waitFor(() -> true);
		assertEquals(1, rows());
		assertEquals(1.5, Double.parseDouble(text(R.id.userBalance)), 1e-9);
	}

	@Test
	public void cancelATicketRefundsIt() throws Exception {
		open(newUser("10"), "10");
		waitCountdown();
		bet(R.id.checkBlue);
		waitFor(() -> text(R.id.userBalance).equals("9.5"));
		tickets().getChildAt(0).findViewById(R.id.ticket_close).performClick();
		waitFor(() -> rows() == 0 && text(R.id.userBalance).equals("10.0"));
	}

	@Test
	public void winsAndLossesFillTheResultsPopup() throws Exception {
		open(newUser("10"), "10");
		waitCountdown();
		a.findViewById(R.id.igraj).performClick();
		for (int n = 1; n <= 6; n++) tapBall(n);
		dialog(R.id.ticketBet).performClick();
		waitFor(() -> rows() == 1);
		// Both tickets cost 0.50 and are bought before the draw, leaving 9.00.
		bet(R.id.checkRed); // 41 is not drawn
		String won = rowText(0, R.id.ticket_ID), lost = rowText(1, R.id.ticket_ID);

		// The draw is all of 1 to 35, so the six-ball ticket of 1 to 6 wins and the red ticket
		// loses.
		startRound("[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35]");
		// The result popup is the first dialog that is not the add-ticket dialog and is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != a.addTicketDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog popup = ShadowDialog.getLatestDialog();
		LinearLayout holder = popup.findViewById(R.id.winHolder);
		waitFor(() -> holder.getChildCount() == 2);
		// The popup rows can come in either order, so each one is matched by its ticket id.
		for (int i = 0; i < 2; i++) {
			View row = holder.getChildAt(i);
			String id = ((TextView) row.findViewById(R.id.tl_ticketid)).getText().toString();
			String status = ((TextView) row.findViewById(R.id.tl_ticketstatus)).getText().toString();
			String payout = ((TextView) row.findViewById(R.id.tl_payout)).getText().toString();
			if (id.equals(won)) {
				assertEquals("WON", status);
				assertEquals("3.40", payout); // 0.50 at odds C(48,6)/C(35,6), less a tenth
			} else {
				assertEquals(lost, id);
				assertEquals("LOST", status);
				assertEquals("0.00", payout);
			}
		}
		popup.findViewById(R.id.resultClose).performClick();
		assertFalse(popup.isShowing());
		// 9.00 plus the 3.40 win shows as 12.4.
		waitFor(() -> text(R.id.userBalance).equals("12.4")); // 9.00 and the win
		waitCountdown();
	}

	@Test
	public void historyOpensPlayingHistoryAndBackReturns() throws Exception {
		String hash = newUser("10");
		open(hash, "10");
		waitCountdown();
		bet(R.id.ticketRandom);
		waitFor(() -> text(R.id.userBalance).equals("9.5"));
		String ticket = rowText(0, R.id.ticket_ID);
		SoccMain main = a;
		a.findViewById(R.id.arhiva).performClick();
		waitFor(main::isFinishing);
		// Reads the private refreshThread by reflection to prove the network watcher stops once
		// the screen finishes.
		Field watcher = SoccMain.class.getDeclaredField("refreshThread");
		watcher.setAccessible(true);
		Thread t = (Thread) watcher.get(main);
		waitFor(() -> !t.isAlive()); // the network watcher ends with the screen
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(playingHistory.class.getName(), next.getComponent().getClassName());

		playingHistory h = Robolectric.buildActivity(playingHistory.class, next).setup().get();
		LinearLayout list = h.findViewById(R.id.historyHolder);
		// The fresh user's one random ticket is the only history row, numbered 1, still ACTIVE,
		// and paid 0.50.
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("1", ((TextView) row.findViewById(R.id.hisNumber)).getText().toString());
		assertEquals(ticket, ((TextView) row.findViewById(R.id.ticketno)).getText().toString());
		assertEquals("ACTIVE", ((TextView) row.findViewById(R.id.status)).getText().toString());
		assertEquals("0.50", ((TextView) row.findViewById(R.id.hisPayin)).getText().toString());

		h.onBackPressed();
		next = shadowOf(h).getNextStartedActivity();
		assertEquals(SoccMain.class.getName(), next.getComponent().getClassName());
		// The history screen's back reopens SoccMain with the same user hash.
		assertEquals(hash, next.getStringExtra("userhash"));
		a = Robolectric.buildActivity(SoccMain.class, next).setup().get();
		assertEquals(9.5, Double.parseDouble(text(R.id.userBalance)), 1e-9); // not the 10 the screen first opened with
		// The row comes back from the server's state for this user, not from the closed screen.
		waitFor(() -> rows() == 1 && rowText(0, R.id.ticket_ID).equals(ticket)); // from the state snapshot
	}

	@Test
	public void exitReturnsToGameSelector() throws Exception {
		String hash = newUser("10");
		open(hash, "10");
		waitCountdown();
		a.findViewById(R.id.exit).performClick();
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(gameSelector.class.getName(), next.getComponent().getClassName());
		// The exit intent passes the user hash back to the game selector.
		assertEquals(hash, next.getStringExtra("userhash"));
	}
}
