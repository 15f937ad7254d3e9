/*
 * Robolectric tests of the game selector opened after login, run against the StandIn server.
 * login() fills in the login screen and builds the selector from the intent that screen starts. It
 * keeps the selector in open, so the @After hook can clear running1. waitFor runs the main looper
 * until the server's replies have reached the views. The tests cover the header values, a wrong
 * password, logout by Exit and by Back, the buttons' targets and session reuse. Static fields of
 * gameSelector such as userhash, playerAvatar and userBalance carry over between activities and
 * between tests.
 */
package ns.bet.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ns.bet.online.TexasHoldem.Lobby;
import ns.bet.online.bank.Blagajna;
import ns.bet.online.bingo.SoccMain;

@RunWith(RobolectricTestRunner.class)
public class GameSelectorTest {
	gameSelector open;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@After
	public void stopRefresh() {
		// Only the last selector opened is reached here, so a test that opens two must clear the
		// first one's running1 itself.
		if (open != null) open.running1 = false;
	}

	/** Types name and password on the login screen and opens the game selector it starts. */
	gameSelector login(String name, String pass) {
		PokerTestActivity a = Robolectric.buildActivity(PokerTestActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username)).setText(name);
		((EditText) a.findViewById(R.id.password)).setText(pass);
		a.findViewById(R.id.loginbutton).performClick();
		open = Robolectric.buildActivity(gameSelector.class, shadowOf(a).getNextStartedActivity()).setup().get();
		return open;
	}

	static String text(gameSelector g, int id) {
		return ((TextView) g.findViewById(id)).getText().toString();
	}

	@Test
	public void loginShowsNicknameBalanceAvatarAndPlayersOnline() throws Exception {
		gameSelector g = login("Cleo", "Secret12");
		StandIn.waitFor(() -> text(g, R.id.player).equals("Cleo") && !text(g, R.id.playersOnline).isEmpty());
		// The balance is shown with a euro sign, e.g. "125.5 €".
		assertEquals("125.5 \u20ac", text(g, R.id.amount));
		assertNotNull(((ImageView) g.findViewById(R.id.avatarid)).getDrawable());
		// The expected player count is fetched from the server itself instead of being fixed, so
		// the check holds for whatever count the server reports.
		String online = new JSONObject(StandIn.post("requests/serverStatus.php", "{}")).getString("numberOfPlayers");
		assertEquals(online, text(g, R.id.playersOnline));
		assertEquals("1.2", text(g, R.id.version));
	}

	@Test
	public void wrongPasswordShowsItsTextAndReturnsToLogin() throws Exception {
		gameSelector g = login("dan@nsbet.test", "Wrong123");
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		// A login rejected by the server shows its message as a toast. The selector then starts
		// the login activity again and leaves the nickname empty.
		assertEquals("Wrong username or password.", ShadowToast.getTextOfLatestToast());
		assertEquals(PokerTestActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", text(g, R.id.player));
	}

	@Test
	public void exitLogsOutAndReturnsToLogin() throws Exception {
		gameSelector g = login("cleo@nsbet.test", "Secret12");
		StandIn.waitFor(() -> text(g, R.id.player).equals("Cleo"));
		// The hash is saved before Exit so the server can be asked afterwards about that session.
		// An error reply shows the logout reached the server.
		String hash = gameSelector.userhash;
		g.findViewById(R.id.exit).performClick();
		// peek leaves the intent queued, so the next line can still take it with
		// getNextStartedActivity.
		StandIn.waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
		assertEquals(PokerTestActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StandIn.post("requests/userInfo.php", "{\"hash\":\"" + hash + "\"}").contains("error"));
	}

	@Test
	public void buttonsOpenLobbyBingoCashierSettingsSupportAndProfile() throws Exception {
		gameSelector g = login("Cleo", "Secret12");
		StandIn.waitFor(() -> text(g, R.id.amount).length() > 0);
		// Each row pairs a view id with the activity its click must start. Taking each intent
		// right away means every row sees only its own click.
		Object[][] taps = { { R.id.game1, Lobby.class }, { R.id.game2, SoccMain.class }, { R.id.blagajna, Blagajna.class },
				{ R.id.help, nsbetSettings.class }, { R.id.support, Support.class }, { R.id.avatarid, Profile.class } };
		Intent i = null;
		for (Object[] t : taps) {
			g.findViewById((Integer) t[0]).performClick();
			i = shadowOf(g).getNextStartedActivity();
			assertEquals(((Class<?>) t[1]).getName(), i.getComponent().getClassName());
		}
		// After the loop, i is the avatar tap's intent, so Profile is built exactly as the
		// selector launches it.
		Profile p = Robolectric.buildActivity(Profile.class, i).setup().get();
		assertNotNull(((ImageView) p.findViewById(R.id.avatarid)).getDrawable());
		p.findViewById(R.id.btnBack).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void avatarTapBeforeUserInfoOpensProfile() {
		gameSelector.playerAvatar = null; // userInfo.php has not answered yet
		gameSelector g = login("Cleo", "Secret12");
		// The tap comes without any waitFor, so it must work before the server has replied.
		g.findViewById(R.id.avatarid).performClick();
		assertEquals(Profile.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sessionIsResumedUntilLogout() throws Exception {
		gameSelector first = login("Ana", "Secret12");
		StandIn.waitFor(() -> text(first, R.id.player).equals("Ana"));
		// Stopped by hand because the next login replaces open.
		first.running1 = false;
		String hash = gameSelector.userhash;
		gameSelector again = login("Ana", "Secret12");
		StandIn.waitFor(() -> text(again, R.id.player).equals("Ana"));
		// The same hash after a second login means the session was resumed rather than a new one
		// issued.
		assertEquals(hash, gameSelector.userhash);
		// Changing Ana's balance on the server must reach the running selector. The view shows
		// "263.5 €" while the static userBalance holds two decimals, "263.50".
		StandIn.post("standin/user", "{\"nick\":\"Ana\",\"balance\":\"263.5\"}");
		StandIn.waitFor(() -> text(again, R.id.amount).equals("263.5 \u20ac"));
		assertEquals("263.50", gameSelector.userBalance);
		again.findViewById(R.id.exit).performClick();
		StandIn.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		// After Exit, a login as another user must show that user's own balance of 80.0, not
		// Ana's.
		gameSelector g = login("Dan", "Secret12");
		StandIn.waitFor(() -> text(g, R.id.player).equals("Dan"));
		assertEquals("80.0 \u20ac", text(g, R.id.amount));
	}

	@Test
	public void logoutWorksAfterComingBackFromBingo() throws Exception {
		// Logs in directly on the server for a hash, then opens the selector with empty
		// credentials and that hash, as when coming back from bingo.
		String hash = new JSONObject(StandIn.post("actions/login.php", "{\"username\":\"Dan\",\"password\":\"Secret12\"}"))
				.getJSONObject("login").getString("hash");
		Intent back = new Intent().putExtra("username", "").putExtra("password", "").putExtra("userhash", hash);
		open = Robolectric.buildActivity(gameSelector.class, back).setup().get();
		StandIn.waitFor(() -> text(open, R.id.amount).length() > 0);
		// Back must still log out and return to login, even though this selector was given no
		// credentials.
		open.onBackPressed();
		StandIn.waitFor(() -> shadowOf(open).peekNextStartedActivity() != null);
		assertEquals(PokerTestActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
	}
}
