package ns.bet.online.TexasHoldem;

import static ns.bet.online.bank.BankCashierTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ns.bet.online.R;
import ns.bet.online.StandIn;
import ns.bet.online.gameSelector;
import ns.bet.online.bank.Blagajna;

@RunWith(RobolectricTestRunner.class)
public class PayoutListAndGiftTest {
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void payoutListShowsAPayoutAndCancelsItOnce() throws Exception {
		// user sets gameSelector.userhash, which the raw payout requests below use.
		user("100.00");
		// Two payouts of 40 and 30 share the same bank details, and the 40 payout appears at row
		// 0.
		for (String amount : new String[] { "40", "30" })
			StandIn.post("actions/bankPayout.php", "{\"hash\":\"" + gameSelector.userhash + "\",\"amount\":\"" + amount + "\",\"payout\":\"EUR\","
					+ "\"bankName\":\"Deutsche Bank\",\"accNo\":\"\",\"SWIFT\":\"DEUTDEFF\",\"IBAN\":\"DE89370400440532013000\"}");
		// 100.00 less 40 and 30 leaves 30.00, which is passed as the balance extra.
		payOut a = open(payOut.class, new Intent().putExtra("balance", "30.00"));
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// Idling the main looper lets the list lay out its rows, so getChildAt can return views.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(0);
		assertEquals("40.00", text(row, R.id.amount));
		assertEquals("Deutsche Bank", text(row, R.id.company));
		assertEquals("pending", text(row, R.id.status));

		list.performItemClick(row, 0, 0);
		// The confirm prompt names the row's own serial number, and OK sends the cancel.
		dialog(R.id.message, "You want to cancel payout with serial number " + text(row, R.id.serialNo) + "?", R.id.btnOk);
		View second = list.getChildAt(1); // tapped while the cancel is on its way
		list.performItemClick(second, 1, 1);
		StandIn.waitFor(() -> text(row, R.id.status).equals("canceled"));
		assertEquals("CANCELED", text(row, R.id.completeTime));
		assertEquals("Payout canceled succesfully.", ShadowToast.getTextOfLatestToast());
		// The second tap's confirmation is still open, so that row stays pending until it is
		// answered.
		assertEquals("pending", text(second, R.id.status));
		// the second one's cancel gets no readable answer
		StandIn.post("standin/drop", "{\"page\":\"cancelPayout.php\"}");
		dialog(R.id.message, "You want to cancel payout with serial number " + text(second, R.id.serialNo) + "?", R.id.btnOk);
		StandIn.waitFor(() -> "It is not possible to cancel the payout.".equals(ShadowToast.getTextOfLatestToast()));
		// An unreadable answer changes no status; only the toast reports the failure.
		assertEquals("pending", text(second, R.id.status));

		list.performItemClick(row, 0, 0);
		// Only the start of the prompt is checked on the second try.
		dialog(R.id.message, "You want to cancel payout", R.id.btnOk);
		assertEquals("Payout is already canceled.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void giftLowersTheBalanceAndTheReceiverGetsANote() throws Exception {
		JSONObject friend = user("0.00");
		// The friend's hash is saved before the next user call makes the sender current.
		String friendHash = gameSelector.userhash;
		user("30.00");
		Blagajna hub = open(Blagajna.class, new Intent().putExtra("balance", "30.00"));
		hub.findViewById(R.id.btnGift).performClick();
		Gift g = next(hub, Gift.class);
		// One tap of amountUp on a 30.00 balance gives 2.0. The rest of the test relies on that
		// amount.
		touch(g, R.id.amountUp);
		assertEquals("2.0", text(g, R.id.giftAmount));
		set(g, R.id.giftEmail, friend.getString("email"));
		g.findViewById(R.id.btnSend).performClick();
		// The prompt is gift_msg_sure followed directly by the receiver's address and a question
		// mark.
		dialog(R.id.message, g.getString(R.string.gift_msg_sure) + friend.getString("email") + "?", R.id.btnOk);
		dialog(R.id.errorMessage, "You have successfully sent a gift to a friend!", R.id.errorbtnOk);
		// 30.00 less the 2.0 gift shows as "28.0 €" on the cashier screen started after the
		// success dialog.
		assertEquals("28.0 \u20ac", text(next(g, Blagajna.class), R.id.userBalance));
		// the receiver sees it in the Lobby's notifications; accepting it moves the money
		JSONObject note = new org.json.JSONArray(StandIn.post("requests/getNotifications.php", "{\"hash\":\"" + friendHash + "\"}")).getJSONObject(0);
		assertTrue(note.getString("message").contains("sends you a gift of 2.00"));
		// A response of "1" accepts the notification, which credits the receiver with 2.00.
		StandIn.post("actions/notificationAction.php", "{\"hash\":\"" + friendHash + "\",\"response\":\"1\",\"notificationID\":\"" + note.getInt("id") + "\"}");
		assertEquals("2.00", new JSONObject(StandIn.post("requests/userInfo.php", "{\"hash\":\"" + friendHash + "\"}")).getString("balance"));
	}

	@Test
	public void giftToAnUnknownMailOrOverTheBalanceIsRefused() throws Exception {
		JSONObject friend = user("0.00");
		user("3.00");
		// Gift is opened directly with a 3.00 balance, without going through the cashier.
		Gift g = open(Gift.class, new Intent().putExtra("balance", "3.00"));
		set(g, R.id.giftEmail, "nobody@nsbet.test");
		g.findViewById(R.id.btnSend).performClick();
		dialog(R.id.message, g.getString(R.string.gift_msg_sure), R.id.btnOk);
		// An address with no account is answered with error_code_7 after confirmation.
		dialog(R.id.errorMessage, g.getString(R.string.error_code_7), R.id.errorbtnOk);

		// Both an empty amount and a lone "." are refused with gift_amount, and no confirmation is
		// shown.
		for (String amount : new String[] { "", "." }) {
			set(g, R.id.giftAmount, amount);
			g.findViewById(R.id.btnSend).performClick();
			dialog(R.id.errorMessage, g.getString(R.string.gift_amount), R.id.errorbtnOk);
		}
		touch(g, R.id.amountUp);
		// After the "." was refused, one amountUp tap shows "1.00".
		assertEquals("1.00", text(g, R.id.giftAmount));
		set(g, R.id.giftAmount, "5");
		set(g, R.id.giftEmail, friend.getString("email"));
		g.findViewById(R.id.btnSend).performClick();
		dialog(R.id.message, g.getString(R.string.gift_msg_sure), R.id.btnOk);
		// A gift of 5 against a 3.00 balance is refused with error_code_6.
		dialog(R.id.errorMessage, g.getString(R.string.error_code_6), 0);
	}
}
