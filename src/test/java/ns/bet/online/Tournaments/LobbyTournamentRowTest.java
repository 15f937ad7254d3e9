/*
 * Follows a tournament from the Lobby's notification list to its table. The test registers a user
 * to tournament 10 and starts it through StandIn posts, then opens the notification dialog and
 * waits for its first row. Tapping that row's Enter button must start tournamentGame for table
 * 1001, and the table built from that same Intent must seat the user at seat 3.
 */
package ns.bet.online.Tournaments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ns.bet.online.R;
import ns.bet.online.StandIn;
import ns.bet.online.gameSelector;
import ns.bet.online.TexasHoldem.Lobby;

@RunWith(RobolectricTestRunner.class)
public class LobbyTournamentRowTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void theLobbyListsTheRunningTournamentAndItsEnterButtonOpensTheTable() throws Exception {
		String hash = TournamentPlayers.hash("Lena");
		// The user lives in static fields of gameSelector, so they are set before any activity is
		// built.
		gameSelector.userhash = hash;
		gameSelector.userNickName = "Lena";
		StandIn.post("nsbetonlinev2/client/index_tournament.php", "{\"page\":\"actions_tournament/tournamentRegistration\",\"hash\":\""
				+ hash + "\",\"params\":{\"id_tournament\":10}}");
		// Registration is posted before the start, so the started tournament includes this user.
		StandIn.post("standin/tournamentStart", "{\"id\":\"10\"}");

		Lobby lobby = Robolectric.buildActivity(Lobby.class).setup().get();
		lobby.findViewById(R.id.notifyIndicator).performClick();
		// The indicator's click shows a dialog whose row holder is filled later, hence the wait on
		// its child count.
		LinearLayout rows = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.notificationFrameHolder);
		StandIn.waitFor(() -> rows.getChildCount() > 0);
		View row = rows.getChildAt(0);
		assertEquals("Tournament id:10", ((TextView) row.findViewById(R.id.sysTournamentName)).getText().toString());
		row.findViewById(R.id.sysEnter).performClick();
		Intent table = shadowOf(lobby).getNextStartedActivity();
		assertEquals(tournamentGame.class.getName(), table.getComponent().getClassName());
		assertEquals("1001", table.getStringExtra("tableID"));

		tournamentGame g = Robolectric.buildActivity(tournamentGame.class, table).setup().get();
		TextView me = (TextView) g.findViewById(R.id.player3).findViewById(R.id.playerName);
		StandIn.waitFor(() -> me.getText().toString().equals("Lena"));
		// Taps the table title; in TournamentGameTest the same tap finishes the table.
		g.findViewById(R.id.tblName).performClick();
	}
}
