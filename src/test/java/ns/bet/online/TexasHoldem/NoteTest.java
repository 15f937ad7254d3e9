package ns.bet.online.TexasHoldem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ns.bet.online.R;
import ns.bet.online.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	Note open(int id, String message, String warning) {
		// The id goes in as a string, and the message as given.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Note.class).putExtra("id", "" + id).putExtra("message", message);
		// With a null warning the extra is left out entirely, so the screen sees no warning key.
		if (warning != null) i.putExtra("warning", warning);
		return Robolectric.buildActivity(Note.class, i).setup().get();
	}

	@Test
	public void warningShowsAtOnceAndOneAcceptAnswers() throws Exception {
		String hash = LobbyTest.session("NoteNed", "0");
		Lobby.userhash = hash;
		int id = LobbyTest.notify("NoteNed", "Welcome bonus 10.00", "Bonus money can be paid out after 7 days");
		Note note = open(id, "Welcome bonus 10.00", "Bonus money can be paid out after 7 days");
		assertEquals("Welcome bonus 10.00", LobbyTest.text(note.getWindow().getDecorView(), R.id.message));
		View warning = note.findViewById(R.id.warningContainer);
		// The warning container is visible as soon as the screen is set up, before any click.
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertEquals("Bonus money can be paid out after 7 days", LobbyTest.text(warning, R.id.warning));

		note.findViewById(R.id.accept).performClick();
		assertTrue(note.isFinishing());
		// Accepting finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
		LobbyTest.waitForNotesOnServer(hash, 0);
	}

	@Test
	public void rejectAnswersAtOnce() throws Exception {
		String hash = LobbyTest.session("NoteNora", "0");
		Lobby.userhash = hash;
		// Rejecting without a warning also finishes the screen and clears the notification on the
		// server.
		Note note = open(LobbyTest.notify("NoteNora", "Bob sends you 2.00", ""), "Bob sends you 2.00", null);
		note.findViewById(R.id.reject).performClick();
		assertTrue(note.isFinishing());
		LobbyTest.waitForNotesOnServer(hash, 0);
	}
}
