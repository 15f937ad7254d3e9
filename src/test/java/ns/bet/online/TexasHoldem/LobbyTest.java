package ns.bet.online.TexasHoldem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import ns.bet.online.Profile;
import ns.bet.online.R;
import ns.bet.online.StandIn;
import ns.bet.online.Support;
import ns.bet.online.bank.Blagajna;
import ns.bet.online.gameSelector;
import ns.bet.online.nsbetSettings;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/** Logs nick in on the stand-in as the game selector would have, and returns the hash. */
	static String session(String nick, String balance) throws Exception {
		// The nick and balance are spliced into the JSON without escaping. The nick must contain
		// no quote, and the balance must be a JSON number literal such as "250.5".
		gameSelector.userhash = new JSONObject(StandIn.post("standin/user",
				"{\"nick\":\"" + nick + "\",\"balance\":" + balance + "}")).getString("hash");
		// Both fields are static, so a later session call replaces the user for every screen
		// opened afterwards.
		gameSelector.userNickName = nick;
		return gameSelector.userhash;
	}

	static int notify(String nick, String message, String warning) throws Exception {
		return new JSONObject(StandIn.post("standin/notify", new JSONObject().put("nick", nick)
				.put("message", message).put("warning", warning).toString())).getInt("id");
	}

	static int notesOnServer(String hash) throws Exception {
		// The count is the length of the array the server returns. Answered notifications drop out
		// of it, as the accept and reject tests show.
		return new JSONArray(StandIn.post("requests/getNotifications.php", "{\"hash\":\"" + hash + "\"}")).length();
	}

	/** Waits until the answers, which go out on their own threads, have reached the stand-in. */
	static void waitForNotesOnServer(String hash, int count) throws Exception {
		StandIn.waitFor(() -> {
			try {
				return notesOnServer(hash) == count;
			} catch (Exception e) {
				// The condition lambda cannot throw a checked exception, so a failed request is
				// rethrown as an AssertionError carrying the cause.
				throw new AssertionError(e);
			}
		});
	}

	/** The threads now running that the screen's own code started (its refresh loop, its requests). */
	public static Set<Thread> threadsOf(Class<?> screen) {
		Set<Thread> s = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == screen) s.add(t);
		return s;
	}

	/** Opens the screen, leaves it (by Back, or as turning the phone does) and waits until the threads it started have ended. */
	public static <T extends Activity> void openLeaveAndWaitForItsThreads(Class<T> screen, boolean back) throws Exception {
		// The snapshot is taken before opening, so threads left over from earlier tests are not
		// blamed on this screen.
		Set<Thread> before = threadsOf(screen);
		ActivityController<T> c = Robolectric.buildActivity(screen).setup();
		// This holds only if setup started at least one new thread belonging to the screen.
		assertFalse(before.containsAll(threadsOf(screen))); // its refresh runs
		// Back is pressed before the lifecycle teardown, or left out. This covers both ways of
		// leaving: Back then destroy, or destroy alone.
		if (back) c.get().onBackPressed();
		c.pause().stop().destroy();
		// The wait passes once every such thread still alive was already present before the screen
		// opened.
		StandIn.waitFor(() -> before.containsAll(threadsOf(screen)));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPlayerBalanceAvatarAndBothTabs() throws Exception {
		session("LobbyLou", "250.5");
		Lobby lobby = Robolectric.buildActivity(Lobby.class).setup().get();
		// The latest dialog right after setup is taken as the loading dialog. Its closing is the
		// signal that the lobby has filled in the player's data.
		Dialog loading = ShadowDialog.getLatestDialog();
		StandIn.waitFor(() -> !loading.isShowing());
		assertEquals("LobbyLou", text(lobby.getWindow().getDecorView(), R.id.player));
		// The balance appears as it was given, followed by a space and the euro sign: "250.5"
		// stays "250.5 €".
		assertEquals("250.5 €", text(lobby.getWindow().getDecorView(), R.id.amount));
		assertNotNull(((ImageView) lobby.findViewById(R.id.avatarid)).getDrawable());

		ShadowTabHost tabs = shadowOf(lobby.getTabHost());
		String[][] expected = { { "Cash games", Cash.class.getName() }, { "Tournaments", Tournaments.class.getName() } };
		for (String[] tab : expected) {
			// Each tab is found by its tag. The tag equals the indicator's text, and the content
			// intent names the activity shown inside the tab.
			TabHost.TabSpec spec = tabs.getSpecByTag(tab[0]);
			assertEquals(tab[0], ((TextView) shadowOf(spec).getIndicatorAsView()).getText().toString());
			assertEquals(tab[1], shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		lobby.findViewById(R.id.exit).performClick();
		assertTrue(lobby.isFinishing());
		// Leaving through the exit button also clears the static running1 flag.
		assertFalse(Lobby.running1);
	}

	@Test
	public void notificationsShowInDialogAndAcceptOrRejectRemovesThem() throws Exception {
		String hash = session("LobbyNina", "10");
		notify("LobbyNina", "Ana sends you 5.00", "");
		int bob = notify("LobbyNina", "Bob sends you 2.00", "Paid out after 7 days");
		Lobby lobby = Robolectric.buildActivity(Lobby.class).setup().get();
		TextView badge = (TextView) lobby.findViewById(R.id.notifyNumber);
		// Notifications reach the lobby only by polling, so the badge is waited for. It should
		// read "2", one for each notify call above.
		StandIn.waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));

		lobby.findViewById(R.id.notifyIndicator).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The accept view belongs to the layout shared with Note, and it must stay hidden in this
		// dialog.
		assertEquals(View.GONE, dialog.findViewById(R.id.accept).getVisibility()); // Note's parts of the shared layout
		LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.notificationFrameHolder);
		assertEquals(2, rows.getChildCount());
		assertEquals("Ana sends you 5.00", text(rows.getChildAt(0), R.id.notifyMessage));
		assertEquals("Bob sends you 2.00", text(rows.getChildAt(1), R.id.notifyMessage));

		// Accepting removes the row and lowers the badge at once, with no wait. The server side is
		// awaited separately afterwards.
		rows.getChildAt(0).findViewById(R.id.notifyAccept).performClick();
		assertEquals(1, rows.getChildCount());
		assertEquals("1", badge.getText().toString());
		waitForNotesOnServer(hash, 1);

		rows.getChildAt(0).findViewById(R.id.notifyMessage).performClick(); // Bob's text opens Note, which answers it
		Intent i = shadowOf(lobby).getNextStartedActivity();
		assertEquals(Note.class.getName(), i.getComponent().getClassName());
		// The notification id is passed to Note as a string extra.
		assertEquals("" + bob, i.getStringExtra("id"));
		assertEquals("Paid out after 7 days", i.getStringExtra("warning"));
		assertEquals(text(rows.getChildAt(0), R.id.notifyTimestamp), i.getStringExtra("timestamp"));
		// This answer goes through Note, not the dialog, so the lobby learns of it only at its
		// next poll.
		Robolectric.buildActivity(Note.class, i).setup().get().findViewById(R.id.accept).performClick();
		notify("LobbyNina", "Cleo sends you 1.00", "");
		notify("LobbyNina", "Dan sends you 3.00", "");
		// After Note answers and two new notes arrive, the poll must rebuild the rows to exactly
		// the two new ones, in arrival order.
		StandIn.waitFor(() -> rows.getChildCount() == 2 && text(rows.getChildAt(0), R.id.notifyMessage).startsWith("Cleo")); // the next poll
		assertEquals("2", badge.getText().toString());

		// Both rejects hit index 0. The first removes the first row, so the second hits the row
		// that moved up into its place.
		rows.getChildAt(0).findViewById(R.id.notifyReject).performClick();
		rows.getChildAt(0).findViewById(R.id.notifyReject).performClick();
		assertEquals(0, rows.getChildCount());
		// With no rows left, the badge becomes INVISIBLE rather than GONE, and the dialog closes
		// itself.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertFalse(dialog.isShowing());
		waitForNotesOnServer(hash, 0);

		int ema = notify("LobbyNina", "Ema sends you 4.00", "");
		StandIn.waitFor(() -> rows.getChildCount() == 1 && badge.getVisibility() == View.VISIBLE);
		// Note gets only the id extra here, which shows that answering needs neither the message
		// nor the warning.
		Robolectric.buildActivity(Note.class, new Intent().putExtra("id", "" + ema)).setup().get().findViewById(R.id.accept).performClick();
		StandIn.waitFor(() -> rows.getChildCount() == 0 && badge.getVisibility() == View.INVISIBLE); // the next poll
		lobby.onBackPressed();
	}

	@Test
	public void aLobbyDestroyedWithoutBackStopsPolling() throws Exception {
		session("LobbyRita", "5");
		openLeaveAndWaitForItsThreads(Lobby.class, false);
	}

	@Test
	public void buttonsOpenCashierProfileSettingsAndSupport() throws Exception {
		String hash = session("LobbyBen", "3");
		// The bitmap is stored in the static field before the lobby opens. Profile must later show
		// this very object (assertSame), not an equal copy.
		gameSelector.playerAvatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888); // as the game selector left it
		Lobby lobby = Robolectric.buildActivity(Lobby.class).setup().get();
		Object[][] buttons = { { R.id.blagajna, Blagajna.class }, { R.id.avatarid, Profile.class },
				{ R.id.help, nsbetSettings.class }, { R.id.support, Support.class } };
		for (Object[] b : buttons) {
			lobby.findViewById((Integer) b[0]).performClick();
			Intent next = shadowOf(lobby).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
			// Only the cashier and profile intents are checked for the session hash. Support and
			// settings are not checked for it.
			if (b[1] != Support.class && b[1] != nsbetSettings.class) assertEquals(hash, next.getStringExtra("hash"));
			if (b[1] == Profile.class) assertSame(gameSelector.playerAvatar, ((BitmapDrawable) ((ImageView) Robolectric
					.buildActivity(Profile.class, next).setup().get().findViewById(R.id.avatarid)).getDrawable()).getBitmap());
		}
		lobby.onBackPressed();
		assertTrue(lobby.isFinishing());
	}
}
