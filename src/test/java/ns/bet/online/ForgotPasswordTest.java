/*
 * Robolectric tests of the forgot-password screen against the StandIn server. Each test opens the
 * screen through the login screen's link, types an address, taps Send and reads the dialog text. A
 * known address gets the success text followed by the address, and OK closes the screen. A
 * malformed address, an unknown one and an unanswered request each get their own text, and the
 * screen stays open until Back.
 */
package ns.bet.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
	@BeforeClass
	public static void server() throws Exception {
		// start returns at once if the server is already running, so every test class can call it.
		StandIn.start();
	}

	static ForgotPassword open() {
		PokerTestActivity login = Robolectric.buildActivity(PokerTestActivity.class).setup().get();
		login.findViewById(R.id.textForgotPass).performClick();
		// The screen is built from the very intent the login activity started, so it gets whatever
		// extras the link adds.
		return Robolectric.buildActivity(ForgotPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Types the mail, taps Send, returns the dialog's text and closes it with OK. */
	static String send(ForgotPassword f, String mail) {
		((EditText) f.findViewById(R.id.mail)).setText(mail);
		return StandIn.errorDialogAfter(f, R.id.btnSend);
	}

	@Test
	public void knownMailGetsTheSuccessTextAndOkCloses() {
		ForgotPassword f = open();
		assertEquals(f.getString(R.string.forgot_password_success_message) + "dan@nsbet.test", send(f, "dan@nsbet.test"));
		assertTrue(f.isFinishing());
	}

	@Test
	public void badOrUnknownMailGetsItsTextAndStays() throws Exception {
		ForgotPassword f = open();
		assertEquals(f.getString(R.string.forgot_password_error_message), send(f, "dan.nsbet.test"));
		assertEquals("There is no account with this e-mail address.", send(f, "nobody@nsbet.test"));
		StandIn.post("standin/drop", "{\"page\":\"forgotPassword.php\"}"); // the reset gets no answer
		// With forgotPassword.php unanswered, the app shows its no-connection text.
		assertEquals(f.getString(R.string.no_internet_connection), send(f, "dan@nsbet.test"));
		assertFalse(f.isFinishing());
		f.findViewById(R.id.btnBack).performClick();
		assertTrue(f.isFinishing());
	}
}
