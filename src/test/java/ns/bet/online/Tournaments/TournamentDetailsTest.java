/*
 * Tests tournamentDetailsMain against StandIn. It covers the summary for each tournament status,
 * the four tabs, registration with and without a password, requests that get no answer, and how an
 * uncaught exception is passed on. open and opened build the screen for a tournamentID extra and
 * wait until both the detail rows and the tabs are filled. drop makes the next request of one page
 * go unanswered, and tab builds the activity behind a tab spec. Each test sets the user through
 * the static userhash fields of gameSelector and Lobby before building a screen.
 */
package ns.bet.online.Tournaments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ns.bet.online.R;
import ns.bet.online.StandIn;
import ns.bet.online.gameSelector;
import ns.bet.online.TexasHoldem.Lobby;

@RunWith(RobolectricTestRunner.class)
public class TournamentDetailsTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * Returns only the activity; tests that must drive the lifecycle use opened to keep the
	 * controller.
	 */
	static tournamentDetailsMain open(String id) throws Exception {
		return opened(id).get();
	}

	static ActivityController<tournamentDetailsMain> opened(String id) throws Exception {
		ActivityController<tournamentDetailsMain> c = Robolectric.buildActivity(tournamentDetailsMain.class,
				new Intent().putExtra("tournamentID", id)).setup();
		tournamentDetailsMain d = c.get();
		// Both parts must hold, so a test may read either the detail rows or the tabs as soon as
		// open returns.
		StandIn.waitFor(() -> ((android.view.ViewGroup) d.findViewById(R.id.t_detailHolderLeft)).getChildCount() > 0
				&& d.getTabHost().getChildCount() == 4);
		return c;
	}

	/** the next request of this page gets no answer, as when the connection is lost */
	static void drop(String page) throws Exception {
		StandIn.post("standin/drop", "{\"page\":\"" + page + "\"}");
	}

	/** taps the register button and waits for the toast it brings */
	static String toastAfterTap(tournamentDetailsMain d, String password) throws Exception {
		// Clears earlier toasts, so the wait below only ends on a toast shown after this tap.
		ShadowToast.reset();
		d.findViewById(R.id.regButton).performClick();
		// A null password means no prompt is expected, as when unregistering; otherwise the latest
		// alert is taken as the password prompt and confirmed.
		if (password != null) {
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(ask).getView()).setText(password);
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** the activity of a tab, as the TabHost starts it */
	static Activity tab(tournamentDetailsMain d, String tag) throws Exception {
		// A tab's content is an Intent; the activity is built from the class it names with that
		// same Intent, so the tab sees the extras the host put in it.
		Intent i = shadowOf(shadowOf(d.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void summaryFollowsTheStatus() throws Exception {
		// The chained assignment gives both static user fields the same hash.
		gameSelector.userhash = Lobby.userhash = TournamentPlayers.hash("Tara");
		tournamentDetailsMain d = open("1"); // registration open
		assertEquals("Daily Freeroll", text(d, R.id.t_label_reg4));
		assertEquals("Reg. ends in", text(d, R.id.t_label_reg2));
		assertEquals("50.00 € Garantirano", text(d, R.id.t_label_reg6));
		assertEquals("Every  00:10:00 min.", text(d, R.id.t_value_reg5));
		assertEquals(View.VISIBLE, d.findViewById(R.id.regButton).getVisibility());
		String startsIn = text(d, R.id.t_value_reg1);
		// Only the shape is fixed: a leading space, hours 00 or 01, then minutes and seconds, such
		// as " 00:09:41".
		assertTrue(startsIn, startsIn.matches(" 0[01]:\\d\\d:\\d\\d"));

		d = open("2"); // announced
		assertEquals("Reg. starts in", text(d, R.id.t_label_reg2));
		assertEquals(View.INVISIBLE, d.findViewById(R.id.regButton).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.regIcon).getVisibility());

		d = open("7"); // running, eight house players at two tables
		assertEquals("8 / 8", text(d, R.id.t_value_run3));
		assertEquals("1500", text(d, R.id.t_value_run5));
		String run = text(d, R.id.t_value_run1); // " hh:mm:ss", started 25 minutes before the stand-in
		// Characters 1–2 of " hh:mm:ss" are the hours and 4–5 the minutes; seconds are dropped.
		int minutes = 60 * Integer.parseInt(run.substring(1, 3)) + Integer.parseInt(run.substring(4, 6));
		// Levels last ten minutes and stop at the sixth. At 25 minutes, level = 1 + 25/10 = 3 with
		// blind 30, so the blinds read "30 / 60". From 50 minutes on, the level stays 6 with blind
		// 100.
		int level = Math.min(6, 1 + minutes / 10), blind = new int[] { 10, 20, 30, 50, 75, 100 }[level - 1];
		assertEquals("" + level, text(d, R.id.t_value_run9));
		assertEquals(blind + " / " + 2 * blind, text(d, R.id.t_value_run11));

		d = open("6"); // canceled
		assertEquals("The tournament is canceled", text(d, R.id.t_finish_over_label));
		assertEquals("Charity Freeroll", text(d, R.id.t_label_reg4));

		// opened keeps the controller, which is needed below to pause, stop and destroy this
		// screen.
		ActivityController<tournamentDetailsMain> finished = opened("5");
		d = finished.get();
		assertEquals("Bob", text(d, R.id.t_finish_winner_name));
		assertEquals("(Wins: 100.00€)", text(d, R.id.t_finish_wins_amount));
		assertEquals("Total time:  01:00:00", text(d, R.id.t_finish_total_time));

		d.findViewById(R.id.exit).performClick();
		assertTrue(d.isFinishing());
		finished.pause().stop().destroy(); // the 4-s poll of the active tournaments ends with the screen
		// The poll thread is read from the activity's refreshaj field by reflection; setAccessible
		// lets the test read it whatever its access.
		java.lang.reflect.Field f = tournamentDetailsMain.class.getDeclaredField("refreshaj");
		f.setAccessible(true);
		Thread poll = (Thread) f.get(d);
		// Passes only once that thread has ended after the screen was destroyed.
		StandIn.waitFor(() -> !poll.isAlive());
	}

	@Test
	public void tabsShowInfoLevelsPlayersAndTables() throws Exception {
		gameSelector.userhash = Lobby.userhash = TournamentPlayers.hash("Tara");
		tournamentDetailsMain d = open("7");
		Activity info = tab(d, "Info");
		assertEquals("Texas Holde'm", text(info, R.id.info_name));
		assertEquals("Every 10.0 minutes", text(info, R.id.info_level));
		assertEquals("1500 Chips", text(info, R.id.info_start_stack));

		Activity levels = tab(d, "Levels");
		LinearLayout rows = (LinearLayout) levels.findViewById(R.id.level_holder);
		assertEquals(6, rows.getChildCount());
		assertEquals("20/40", ((TextView) rows.getChildAt(1).findViewById(R.id.level_bet)).getText().toString());

		Activity players = tab(d, "Players");
		assertEquals(8, ((LinearLayout) players.findViewById(R.id.players_holder)).getChildCount());

		Activity tables = tab(d, "Tables");
		LinearLayout trs = (LinearLayout) tables.findViewById(R.id.tablesa_holder);
		assertEquals(2, trs.getChildCount());
		assertEquals("Table 1", ((TextView) trs.getChildAt(0).findViewById(R.id.tables_number)).getText().toString());
	}

	@Test
	public void registerWithPasswordThenUnregister() throws Exception {
		String rita = TournamentPlayers.hash("Rita");
		gameSelector.userhash = Lobby.userhash = rita;
		// The drop covers one request only, so this failed screen uses it up and open("3") below
		// gets its details.
		drop("requests_tournament/getTournamentInfo"); // the details don't come: told so, and the screen can be left
		tournamentDetailsMain failed = Robolectric.buildActivity(tournamentDetailsMain.class,
				new Intent().putExtra("tournamentID", "3")).setup().get();
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		failed.findViewById(R.id.exit).performClick();
		assertTrue(failed.isFinishing());

		tournamentDetailsMain d = open("3"); // protected by a password
		ImageView icon = (ImageView) d.findViewById(R.id.regIcon);
		// The wrong password goes first. Its error must leave the icon unchanged, and the toast is
		// reset so the wait on the next attempt sees only a new toast.
		for (String pass : new String[] { "wrong", "club77" }) {
			d.findViewById(R.id.regButton).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(ask).getView()).setText(pass);
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
			if (pass.equals("wrong")) {
				assertEquals("Error in request:Wrong password.", ShadowToast.getTextOfLatestToast());
				assertEquals(R.drawable.tournament_icon_0, shadowOf(icon.getDrawable()).getCreatedFromResId());
				ShadowToast.reset();
			}
		}
		// There is no reset after the correct password, so this reads the toast from the second
		// attempt.
		assertEquals("You are now registered to this tournament!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.tournament_icon_1, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("Unregister  >>", text(d, R.id.regText));
		// A freshly built screen reads the count again, so it reflects the registration just made.
		assertEquals("1", text(open("3"), R.id.t_value_reg3)); // one player now

		drop("actions_tournament/tournamentUnregistration"); // a request that gets no answer changes nothing
		// Unregistering asks for no password, hence null.
		assertEquals("No internet connection!", toastAfterTap(d, null));
		assertEquals("Unregister  >>", text(d, R.id.regText));

		ShadowToast.reset();
		// The drop was used up by the previous tap, so this unregistration goes through.
		d.findViewById(R.id.regButton).performClick();
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("You are unregistered from tournament!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.tournament_icon_0, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("Register  >>", text(d, R.id.regText));

		drop("actions_tournament/tournamentRegistration");
		// Registering asks for the password again; its request goes unanswered, so the icon and
		// the button text stay as they were.
		assertEquals("No internet connection!", toastAfterTap(d, "club77"));
		assertEquals(R.drawable.tournament_icon_0, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("Register  >>", text(d, R.id.regText));
	}

	@Test
	public void onlyFreerollsCanBeRegistered() throws Exception {
		gameSelector.userhash = Lobby.userhash = TournamentPlayers.hash("Rita");
		tournamentDetailsMain d = open("4"); // a buy-in tournament
		// The toast is read right after the tap with no wait, so the refusal must be shown during
		// the click itself.
		d.findViewById(R.id.regButton).performClick();
		assertEquals("You can only register at FreeRolls tournaments!", ShadowToast.getTextOfLatestToast());
		assertEquals("Register  >>", text(d, R.id.regText));
	}

	@Test
	public void anUncaughtExceptionOnTheScreenOpenedFromTheLobbyReachesTheDefaultHandler() throws Exception {
		gameSelector.userhash = Lobby.userhash = TournamentPlayers.hash("Tara");
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passedOn = new Throwable[1];
		// Records what reaches the handler that was in place before; the screens built below may
		// install their own default handler on top of it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
		try {
			Lobby lobby = Robolectric.buildActivity(Lobby.class).setup().get();
			tournamentDetailsMain d = open("1");
			RuntimeException crash = new RuntimeException("a reply that can't be parsed");
			// Calls whatever default handler is installed now directly on the test thread instead
			// of throwing, so the test goes on to check the outcome.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, passedOn[0]); // the process's own handling ends it, not a dead main thread
			assertTrue(d.isFinishing() && lobby.isFinishing());
		} finally {
			// Restores the earlier handler so later tests in the same JVM are not affected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
