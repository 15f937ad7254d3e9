package ns.bet.online.TexasHoldem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ns.bet.online.R;
import ns.bet.online.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CashTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * Null until openTab runs. Each test method gets a new instance, so nothing carries over
	 * between tests.
	 */
	Cash cash;
	ListView list;

	/** The "Cash games" tab with the seeded tables (stubs/server/tables.txt) listed. */
	void openTab() throws Exception {
		cash = Robolectric.buildActivity(Cash.class).setup().get();
		list = (ListView) cash.findViewById(R.id.list_view);
		// The wait ends only when the adapter holds exactly four rows, the number of seeded
		// tables. A partial list keeps it waiting.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
	}

	View tap(int position) {
		// A null convertView makes the adapter build a fresh row. Assertions then read that row's
		// own text, whatever the list currently has on screen.
		View row = list.getAdapter().getView(position, null, list);
		// The position is passed both as the position and as the row id.
		list.performItemClick(row, position, position);
		return row;
	}

	@Test
	public void listsTablesAndTapOpensPublicTable() throws Exception {
		openTab();
		View row = tap(0);
		// The expected texts of row 0, in item1..item8 order. An empty item6 marks a table without
		// a password, as opposed to the "*" that the private-table test checks.
		String[] shown = { "1", "Lisbon", "5.00/50.00", "0/9", "20", "", "0.25", "0.50" };
		int[] items = { R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8 };
		for (int i = 0; i < items.length; i++)
			assertEquals(shown[i], LobbyTest.text(row, items[i]));
		// Grouping commas are added and the two decimals kept, so 12345678.91 becomes
		// 12,345,678.91.
		assertEquals("12,345,678.91", NumbersFormat.setDecimalFormat("12345678.91")); // large amounts keep their cents
		Intent next = shadowOf(cash).getNextStartedActivity();
		assertEquals(theGame.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("tableID"));
		// A public table passes no password extra at all, not even an empty one.
		assertFalse(next.hasExtra("password"));
	}

	@Test
	public void backStopsTheRefresh() throws Exception {
		LobbyTest.openLeaveAndWaitForItsThreads(Cash.class, true);
	}

	@Test
	public void privateTableAsksPasswordFirst() throws Exception {
		openTab();
		// Row 2 carries "*" in item6, and tapping it shows a dialog instead of starting an
		// activity.
		assertEquals("*", LobbyTest.text(tap(2), R.id.item6));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Enter table password: ", LobbyTest.text(ask.getWindow().getDecorView(), R.id.errorMessage));
		EditText field = (EditText) ask.findViewById(R.id.enterAmountField);
		// The text class combined with the password variation makes the field mask what is typed.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
		ask.findViewById(R.id.btnCancel).performClick();
		assertFalse(ask.isShowing());
		// Cancel closes the dialog and starts nothing, so no activity is queued.
		assertNull(shadowOf(cash).getNextStartedActivity());

		tap(2);
		ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.enterAmountField)).setText("club77");
		ask.findViewById(R.id.btnOk).performClick();
		Intent next = shadowOf(cash).getNextStartedActivity();
		assertEquals(theGame.class.getName(), next.getComponent().getClassName());
		// Both the table id of row 2 ("3") and the typed password travel to theGame as extras.
		assertEquals("3", next.getStringExtra("tableID"));
		assertEquals("club77", next.getStringExtra("password"));
	}
}
