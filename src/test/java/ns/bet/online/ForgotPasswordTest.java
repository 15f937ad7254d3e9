package ns.bet.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	static ForgotPassword open() {
		PokerTestActivity login = Robolectric.buildActivity(PokerTestActivity.class).setup().get();
		login.findViewById(R.id.textForgotPass).performClick();
		return Robolectric.buildActivity(ForgotPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Types the mail, taps Send, returns the dialog's text and closes it with OK. */
	static String send(ForgotPassword f, String mail) {
		((EditText) f.findViewById(R.id.mail)).setText(mail);
		f.findViewById(R.id.btnSend).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String text = ((TextView) d.findViewById(R.id.errorMessage)).getText().toString();
		d.findViewById(R.id.errorbtnOk).performClick();
		return text;
	}

	@Test
	public void knownMailGetsTheSuccessTextAndOkCloses() {
		ForgotPassword f = open();
		assertEquals(f.getString(R.string.forgot_password_success_message) + "dan@nsbet.test", send(f, "dan@nsbet.test"));
		assertTrue(f.isFinishing());
	}

	@Test
	public void badOrUnknownMailGetsItsTextAndStays() {
		ForgotPassword f = open();
		assertEquals(f.getString(R.string.forgot_password_error_message), send(f, "dan.nsbet.test"));
		assertEquals("There is no account with this e-mail address.", send(f, "nobody@nsbet.test"));
		assertFalse(f.isFinishing());
		f.findViewById(R.id.btnBack).performClick();
		assertTrue(f.isFinishing());
	}
}
