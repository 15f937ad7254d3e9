/*
 * Drives the home-screen widget of WatchWidget against StandIn under Robolectric. The test creates
 * the widget and checks its counts against a serverStatus request, adds a user and taps the
 * refresh button to see the players count rise by one, then taps the play button and checks which
 * activity starts. The Host shadow sends provider-wide updates to that provider's widget ids and
 * posts them to the main looper. Because of that, each check on the widget waits through
 * StandIn.waitFor rather than reading once.
 */
package ns.bet.online.TexasHoldem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ns.bet.online.PokerTestActivity;
import ns.bet.online.R;
import ns.bet.online.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchWidgetTest.Host.class)
public class WatchWidgetTest {
	/**
	 * The home screen: an update by provider name reaches the provider's widgets (Robolectric leaves it out),
	 * applied on the main thread, whichever thread sends it.
	 */
	@Implements(AppWidgetManager.class)
	public static class Host extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// getAppWidgetIds runs inside the posted lambda, so the ids are looked up when the
			// main looper runs the update, not when it is sent.
			new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(getAppWidgetIds(provider), views));
		}
	}

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the server directly, so the widget is compared with the live count rather than a fixed
	 * number.
	 */
	static int playersOnline() throws Exception {
		return new JSONObject(StandIn.post("requests/serverStatus.php", "{\"hash\":\"0\"}")).getInt("numberOfPlayers");
	}

	@Test
	public void showsPlayersAndTablesOnlineRefreshesAndPlays() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(ctx));
		int before = playersOnline();
		int id = home.createWidget(WatchWidget.class, R.layout.widgetlayout);
		View widget = home.getViewFor(id);
		// The widget fills in only after its provider's update runs on the main looper, hence the
		// wait.
		StandIn.waitFor(() -> text(widget, R.id.widgetigraci).equals("" + before));
		assertEquals("4", text(widget, R.id.widgetstolovi));
		assertEquals("0", text(widget, R.id.widgetturniri));

		// Adds one user before the refresh tap, so a refreshed widget must show before + 1: 4 if
		// it first showed 3.
		StandIn.post("standin/user", "{\"nick\":\"WidgetWill\"}");
		widget.findViewById(R.id.widgetButton).performClick();
		// The view is fetched again through home instead of reusing widget, so the check sees
		// whatever view the manager now holds for id.
		StandIn.waitFor(() -> text(home.getViewFor(id), R.id.widgetigraci).equals("" + (before + 1)));
		home.reconstructWidgetViewAsIfPhoneWasRotated(id); // built again from the views the refresh sent

		// The play button is taken from the rebuilt view, so its click handler must survive the
		// rebuild.
		home.getViewFor(id).findViewById(R.id.widgetPlayButton).performClick();
		StandIn.waitFor(() -> true);
		assertEquals(PokerTestActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
