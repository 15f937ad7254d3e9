package ns.bet.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * Support is built from the intent that the support click recorded on the login screen. It
	 * therefore receives whatever extras the login screen puts in that intent.
	 */
	static Support open() {
		PokerTestActivity login = Robolectric.buildActivity(PokerTestActivity.class).setup().get();
		login.findViewById(R.id.support).performClick();
		return Robolectric.buildActivity(Support.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Taps Send, returns the dialog's text and closes it with OK. */
	static String send(Support s) {
		return StandIn.errorDialogAfter(s, R.id.btnSend);
	}

	@Test
	public void messageIsSentAndOkCloses() {
		Support s = open();
		((EditText) s.findViewById(R.id.nameSupport)).setText("Cleo");
		((EditText) s.findViewById(R.id.emailSupport)).setText("cleo@nsbet.test");
		((Spinner) s.findViewById(R.id.spinnerSubject)).setSelection(2);
		((EditText) s.findViewById(R.id.content)).setText("My pay-in is missing.");
		// Index 2 of the subject spinner must be "Payments", which pins the order of the subject
		// list.
		assertEquals("Payments", ((Spinner) s.findViewById(R.id.spinnerSubject)).getSelectedItem());
		assertEquals(s.getString(R.string.support_message_sent), send(s));
		// After OK on the success dialog the screen is finishing, so a successful send closes
		// Support.
		assertTrue(s.isFinishing());
	}

	@Test
	public void emptyFieldsAreNamedInOrder() {
		Support s = open();
		// With every field empty, the name error comes first. Each later send fills one more
		// field, so the messages appear in the order name, mail, message.
		assertEquals(s.getString(R.string.support_name_error_msg), send(s));
		((EditText) s.findViewById(R.id.nameSupport)).setText("Cleo");
		assertEquals(s.getString(R.string.support_mail_error_msg), send(s));
		((EditText) s.findViewById(R.id.emailSupport)).setText("cleo@nsbet.test");
		assertEquals(s.getString(R.string.support_empty_message_error), send(s));
		// A refused send leaves the screen open.
		assertFalse(s.isFinishing());
	}
}
