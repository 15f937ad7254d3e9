/*
 * Robolectric tests of the login activity, PokerTestActivity, against the StandIn server. They
 * cover a server notice shown in a dialog and login passing the typed credentials to the game
 * selector. They also cover credentials remembered across launches only while the checkbox is
 * ticked, the targets of the three links, and the admin password dialog opened from the options
 * menu.
 */
package ns.bet.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void noticeShowsInDialogAndLoginStartsGameSelector() throws Exception {
		// The notice uses non-ASCII characters, so the assertion also shows that é and € arrive
		// intact. The finally block clears the notice, so later tests see no dialog.
		StandIn.post("standin/notice", "{\"notice\":\"Caf\u00e9 20 \u20ac\"}");
		try {
			PokerTestActivity a = Robolectric.buildActivity(PokerTestActivity.class).setup().get();
			StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Caf\u00e9 20 \u20ac", shadowOf(d).getMessage().toString());

			((EditText) a.findViewById(R.id.username)).setText("ana@nsbet.test");
			((EditText) a.findViewById(R.id.password)).setText("Secret12");
			a.findViewById(R.id.loginbutton).performClick();
			// The selector receives the credentials as the extras username and password.
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(gameSelector.class.getName(), next.getComponent().getClassName());
			assertEquals("ana@nsbet.test", next.getStringExtra("username"));
			assertEquals("Secret12", next.getStringExtra("password"));
		} finally {
			StandIn.post("standin/notice", "{}");
		}
	}

	@Test
	public void rememberedLoginFillsFieldsOnlyWhenChecked() throws Exception {
		ActivityController<PokerTestActivity> c = Robolectric.buildActivity(PokerTestActivity.class).setup();
		PokerTestActivity a = c.get();
		((EditText) a.findViewById(R.id.username)).setText("bob@nsbet.test");
		((EditText) a.findViewById(R.id.password)).setText("Secret12");
		a.findViewById(R.id.loginbutton).performClick();
		// A fresh launch, with the checkbox left untouched, must show what the previous login
		// saved.
		PokerTestActivity again = Robolectric.buildActivity(PokerTestActivity.class).setup().get();
		assertEquals("bob@nsbet.test", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertEquals("Secret12", ((EditText) again.findViewById(R.id.password)).getText().toString());

		((CheckBox) again.findViewById(R.id.checkBox1)).setChecked(false);
		// Logging in with the box unticked must drop the saved login, so the third launch shows an
		// empty username.
		again.findViewById(R.id.loginbutton).performClick();
		PokerTestActivity third = Robolectric.buildActivity(PokerTestActivity.class).setup().get();
		assertEquals("", ((EditText) third.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void linksOpenSupportRegistrationAndForgotPassword() {
		PokerTestActivity a = Robolectric.buildActivity(PokerTestActivity.class).setup().get();
		a.findViewById(R.id.support).performClick();
		assertEquals(Support.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((TextView) a.findViewById(R.id.textRegistration)).performClick();
		assertEquals(Registration.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.textForgotPass).performClick();
		assertEquals(ForgotPassword.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adminPasswordOpensAdminSettingsOnlyWhenRight() {
		PokerTestActivity a = Robolectric.buildActivity(PokerTestActivity.class).setup().get();
		for (String pass : new String[] { "wrong", "admin1234" }) {
			// Each pass opens the password dialog through the item_exit menu entry, first with a
			// wrong password and then with the right one.
			a.onOptionsItemSelected(new RoboMenuItem(R.id.item_exit));
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.exitpassword)).setText(pass);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling runs whatever the OK click posted to the main looper before the next pass
			// reuses the activity.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(adminSettings.class.getName(), next.getComponent().getClassName());
		// A second read returning null shows the wrong password started nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
