/*
 * Robolectric tests of the registration form against the StandIn server. open() reaches the form
 * through the login screen's link and waits for the captcha page to load. fill() enters a complete
 * form, and register() taps Register and returns the dialog text. The tests cover a successful
 * sign-up that the server then accepts for login, a mail or nickname already taken, and the order
 * in which the form's checks report errors.
 */
package ns.bet.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/** Opens registration from the login screen and waits for its captcha challenge. */
	static Registration open() throws Exception {
		PokerTestActivity login = Robolectric.buildActivity(PokerTestActivity.class).setup().get();
		login.findViewById(R.id.textRegistration).performClick();
		Registration r = Robolectric.buildActivity(Registration.class, shadowOf(login).getNextStartedActivity()).setup().get();
		WebView captcha = r.findViewById(R.id.webCaptcha);
		// The form is used only after the captcha WebView has loaded a URL, so the challenge
		// exists before anything is sent.
		StandIn.waitFor(() -> shadowOf(captcha).getLastLoadedUrl() != null);
		return r;
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void fill(Activity a, String mail, String nick) {
		type(a, R.id.mail, mail);
		type(a, R.id.retypeMail, mail);
		type(a, R.id.nickname, nick);
		type(a, R.id.regPassword, "Secret12");
		type(a, R.id.retypePassword, "Secret12");
		type(a, R.id.nameSurname, "Eve Example");
		((Spinner) a.findViewById(R.id.spinnerCountry)).setSelection(2);
		type(a, R.id.city, "Sarajevo");
		type(a, R.id.address, "Main street 1");
		((Spinner) a.findViewById(R.id.spinnerDate)).setSelection(5);
		((Spinner) a.findViewById(R.id.spinnerMonth)).setSelection(3);
		((Spinner) a.findViewById(R.id.spinnerYear)).setSelection(20);
		// The success test registers with this captcha answer, so a full fill() passes every check
		// in the form.
		type(a, R.id.captcha, "w0rds");
		((CheckBox) a.findViewById(R.id.termsOfService)).setChecked(true);
	}

	/** Taps Register and returns the text of the dialog it shows, closing it with OK. */
	static String register(Activity a) {
		return StandIn.errorDialogAfter(a, R.id.btnRegister);
	}

	@Test
	public void registeringCreatesTheUserAndClosesOnOk() throws Exception {
		Registration r = open();
		assertNotNull(((ImageView) r.findViewById(R.id.regAvatar)).getDrawable());
		// Steps the avatar chooser once before the form is filled.
		r.findViewById(R.id.avatarNext).performClick();
		fill(r, "eve@nsbet.test", "Eve");
		assertEquals(r.getString(R.string.registration_complete), register(r));
		assertTrue(r.isFinishing());
		// A login with the new mail must return the nickname, which shows the account exists on
		// the server.
		assertTrue(StandIn.post("actions/login.php", "{\"username\":\"eve@nsbet.test\",\"password\":\"Secret12\"}").contains("\"Eve\""));
	}

	@Test
	public void takenMailOrNicknameGetsItsText() throws Exception {
		Registration r = open();
		fill(r, "cleo@nsbet.test", "Cleo2");
		assertEquals("This e-mail address is already registered.", register(r));
		// fill() overwrites every field, so the same screen is reused for the second case.
		fill(r, "cleo2@nsbet.test", "Cleo");
		assertEquals("This nickname is already taken.", register(r));
		assertFalse(r.isFinishing());
	}

	@Test
	public void checksRunInOrderEachWithItsText() throws Exception {
		Registration r = open();
		// Starting from an empty form, each row fills one field and expects the error of the next
		// check still failing, which fixes the order. That order is mail, retyped mail, nickname,
		// password, confirmation, name, country, city, address, birth date, captcha, terms. For
		// example, "secret12" still fails the password check, and day and month alone still fail
		// the birth date.
		Object[][] steps = {
				{ R.id.mail, "zed@nsbet.test", R.string.reg_error_mail_notmatch },
				{ R.id.retypeMail, "zed@nsbet.test", R.string.reg_error_invalid_username },
				{ R.id.nickname, "Zed", R.string.reg_error_invalid_pass },
				{ R.id.regPassword, "secret12", R.string.reg_error_invalid_pass }, // no upper-case letter
				{ R.id.regPassword, "Secret12", R.string.reg_error_confirm_pass },
				{ R.id.retypePassword, "Secret12", R.string.reg_error_name_invalid },
				{ R.id.nameSurname, "Zed Z", R.string.reg_error_country },
				{ R.id.spinnerCountry, 1, R.string.reg_error_cyti },
				{ R.id.city, "Mostar", R.string.reg_error_address },
				{ R.id.address, "Bridge 2", R.string.reg_error_birth_date },
				{ R.id.spinnerDate, 1, R.string.reg_error_birth_date },
				{ R.id.spinnerMonth, 1, R.string.reg_error_birth_date },
				{ R.id.spinnerYear, 1, R.string.reg_error_captcha },
				{ R.id.captcha, "abc", R.string.reg_error_accept } };
		// An empty form fails first on the missing mail.
		assertEquals(r.getString(R.string.reg_error_mail_enter), register(r));
		for (Object[] s : steps) {
			// Integer values are spinner positions; strings are typed into the field.
			if (s[1] instanceof Integer) ((Spinner) r.findViewById((Integer) s[0])).setSelection((Integer) s[1]);
			else type(r, (Integer) s[0], (String) s[1]);
			assertEquals(r.getString((Integer) s[2]), register(r));
		}
	}
}
