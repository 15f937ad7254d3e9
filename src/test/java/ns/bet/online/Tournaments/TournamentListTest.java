package ns.bet.online.Tournaments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ns.bet.online.R;
import ns.bet.online.StandIn;
import ns.bet.online.gameSelector;
import ns.bet.online.TexasHoldem.LobbyTest;
import ns.bet.online.TexasHoldem.Tournaments;

@RunWith(RobolectricTestRunner.class)
public class TournamentListTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void listOrdersByStatusAndARowExpandsAndOpensItsDetails() throws Exception {
		// Sets the static user hash before the activity is built, since the screen reads it while
		// it loads.
		gameSelector.userhash = TournamentPlayers.hash("Tina");
		Tournaments a = Robolectric.buildActivity(Tournaments.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.tournaments_list);
		// The list fills from a background request, so this polls until the adapter exists and at
		// least one row has been laid out.
		StandIn.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.tournament_list_loading).getVisibility());

		List<String> status = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			status.add((String) ((Map<?, ?>) lv.getItemAtPosition(i)).get("tournament_staus"));
		// Gives the index just after the last "Registration" row, and 0 when there is none, which
		// the next assert rejects. For example, with [Registration, Registration, Running,
		// Finished], firstOther is 2.
		int firstOther = status.lastIndexOf("Registration") + 1;
		assertTrue(firstOther > 0);
		// All registration rows must come first, with none after the first other status.
		assertFalse(status.subList(firstOther, status.size()).contains("Registration"));
		int firstFinished = status.indexOf("Finished");
		// A strict greater-than needs at least one row between registration and finished. If no
		// row is "Finished", indexOf gives -1 and this fails too.
		assertTrue(firstFinished > firstOther);
		for (String s : status.subList(firstFinished, status.size()))
			assertEquals("Finished", s);

		View row = lv.getChildAt(0);
		assertEquals("Daily Freeroll", ((TextView) row.findViewById(R.id.tournament_name)).getText().toString());
		assertEquals("Registration", ((TextView) row.findViewById(R.id.tournament_status)).getText().toString());
		StandIn.post("standin/drop", "{\"page\":\"requests_tournament/getTournamentInfo\"}");
		lv.performItemClick(row, 0, 0); // its details request gets no answer
		// The second click collapses the row, and the third expands it again and sends a fresh
		// request that does get answered.
		lv.performItemClick(row, 0, 0);
		lv.performItemClick(row, 0, 0);
		View panel = row.findViewById(R.id.tournamentAditionalInfo);
		// Three toggles from collapsed leave the panel shown.
		assertEquals(View.VISIBLE, panel.getVisibility());
		TextView max = (TextView) row.findViewById(R.id.tournaments_maxPlayers);
		StandIn.waitFor(() -> max.getText().toString().equals("100"));
		assertEquals("600", ((TextView) row.findViewById(R.id.tournaments_levelChange)).getText().toString());

		View other = lv.getChildAt(1); // expanding another row sets the shared id again, as each refresh does
		lv.performItemClick(other, 1, 0);
		// The details button gets its listener only after that row's details arrive, so clicking
		// earlier would start nothing.
		StandIn.waitFor(() -> other.findViewById(R.id.tournament_entertournament_details).hasOnClickListeners());
		other.findViewById(R.id.tournamentAditionalInfo).performClick();
		assertEquals(((TextView) other.findViewById(R.id.tournament_ids)).getText().toString(),
				shadowOf(a).getNextStartedActivity().getStringExtra("tournamentID"));
		assertNotEquals("1", ((TextView) other.findViewById(R.id.tournament_ids)).getText().toString());
		panel.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(tournamentDetailsMain.class.getName(), next.getComponent().getClassName());
		// Even after the other row set the shared id, the first row's panel still opens its own
		// tournament "1".
		assertEquals("1", next.getStringExtra("tournamentID"));
		row.findViewById(R.id.tournament_entertournament_details).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("tournamentID"));

		lv.performItemClick(row, 0, 0);
		// A further click on an expanded row collapses its panel.
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void leavingOrTurningTheScreenStopsItsRefresh() throws Exception {
		gameSelector.userhash = TournamentPlayers.hash("Tom");
		// Runs the shared lobby helper on this activity class, passing false as it stands.
		LobbyTest.openLeaveAndWaitForItsThreads(Tournaments.class, false);
	}
}
