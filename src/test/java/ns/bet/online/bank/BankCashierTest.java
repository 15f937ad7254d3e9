package ns.bet.online.bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ns.bet.online.R;
import ns.bet.online.StandIn;
import ns.bet.online.gameSelector;
import ns.bet.online.TexasHoldem.Gift;
import ns.bet.online.TexasHoldem.payIn;
import ns.bet.online.TexasHoldem.payOut;

@RunWith(RobolectricTestRunner.class)
public class BankCashierTest {
	@BeforeClass
	public static void server() throws Exception {
		// Started once for the class; every helper below posts to this server.
		StandIn.start();
	}

	/** a new player with this balance, logged in as gameSelector's user; answers {hash, email, nick} */
	public static JSONObject user(String balance) throws Exception {
		JSONObject u = new JSONObject(StandIn.post("standin/user", "{\"balance\":\"" + balance + "\"}"));
		// The screens read the logged-in user from these static fields, so they must be set before
		// an activity is opened.
		gameSelector.userhash = u.getString("hash");
		gameSelector.userBalance = balance;
		return u;
	}

	public static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() runs the activity through create, start and resume, so views and listeners exist
		// when this returns.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** the screen the activity started, opened */
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		// The intent is taken out of the shadow's queue, so a second call returns the screen
		// started after it, or null.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	public static String text(Object where, int id) {
		// The lookup is chosen by the runtime type, with anything else treated as a View, and the
		// found view must be a TextView or the cast fails.
		View v = where instanceof Activity ? ((Activity) where).findViewById(id) : where instanceof Dialog ? ((Dialog) where).findViewById(id) : ((View) where).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	public static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** the buttons that act on touch-down */
	public static void touch(Activity a, int id) {
		// Sends only a down event at (0,0) with times 0, and no up event, because these buttons
		// act on touch-down and a click would not reach them.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** waits for a dialog showing this text in view id, then presses its button ok */
	public static Dialog dialog(int id, String message, int ok) throws Exception {
		// The text is matched as a prefix, so a caller can check just the first line of a longer
		// message. The latest dialog is re-read on each poll, because a newer one can replace it.
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& text(ShadowDialog.getLatestDialog(), id).startsWith(message));
		Dialog d = ShadowDialog.getLatestDialog();
		// With ok 0 the dialog is left showing, so the caller can still read it or act on it.
		if (ok != 0) d.findViewById(ok).performClick();
		return d;
	}

	static Intent balance(String b) {
		// Carries the current static hash, so user() or a hash change must come before this call.
		return new Intent().putExtra("balance", b).putExtra("hash", gameSelector.userhash);
	}

	/** the stand-in leaves the next request to php unanswered */
	static void failNext(String php) throws Exception {
		StandIn.post("standin/drop", "{\"page\":\"" + php + "\"}");
	}

	@Test
	public void hubShowsBalanceAndOpensEachScreen() throws Exception {
		user("120.50");
		Blagajna a = open(Blagajna.class, new Intent().putExtra("balance", "120.50"));
		// The hub reformats the balance it was given, so "120.50" shows as 120.5 with the euro
		// sign.
		assertEquals("120.5 \u20ac", text(a, R.id.userBalance));
		int[] buttons = { R.id.btnPayins, R.id.btnPayouts, R.id.btnBank, R.id.btnSkrill, R.id.btnVouchers, R.id.btnGift };
		// This array is read in step with buttons by index, so both must keep the same order and
		// length.
		Class<?>[] screens = { payIn.class, payOut.class, BankTransactionsPayin.class, SkrillPayin.class, VouchersPayin.class, Gift.class };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The started screens get the balance string exactly as the hub received it, not its
			// reformatted text.
			assertEquals("120.50", next.getStringExtra("balance"));
		}
		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());
		// Back finishes the hub with RESULT_OK for whatever screen opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void bankPayinDetailsAndTooLittleForPayout() throws Exception {
		JSONObject u = user("20.00");
		BankTransactionsPayin a = open(BankTransactionsPayin.class, balance("20.00"));
		// The bank details arrive from a request, so this waits until the recipient field is no
		// longer empty.
		StandIn.waitFor(() -> text(a, R.id.recipient).length() > 0);
		assertEquals("NS Bet d.o.o.", text(a, R.id.recipient));
		assertEquals("UNCRBA22", text(a, R.id.SWIFT));
		assertEquals(u.getString("nick"), text(a, R.id.paymentPurpose));
		// Once the reply is shown, the loader is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.loader).getVisibility());

		a.findViewById(R.id.btnPayout).performClick();
		dialog(R.id.errorMessage, a.getString(R.string.payout_request_no_enough_money_message), R.id.errorbtnOk);
		// The payout is refused on the pay-in screen, so no payout screen is started.
		assertNull(shadowOf(a).getNextStartedActivity());

		// an unreadable reply, then an ended session (its error is retried once): the loader goes, the error shows
		failNext("getBankPayinDetails.php");
		BankTransactionsPayin b = open(BankTransactionsPayin.class, balance("20.00"));
		StandIn.waitFor(() -> b.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, b.findViewById(R.id.loader).getVisibility());
		gameSelector.userhash = "ended";
		BankTransactionsPayin c = open(BankTransactionsPayin.class, balance("20.00"));
		StandIn.waitFor(() -> c.getString(R.string.error_code_14).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, c.findViewById(R.id.loader).getVisibility());
		// After the failure the fields keep their empty text.
		assertEquals("", text(c, R.id.recipient));
	}

	@Test
	public void bankPayoutInKmToABankFromTheList() throws Exception {
		user("100.00");
		BankTransactionsPayin p = open(BankTransactionsPayin.class, balance("100.00"));
		p.findViewById(R.id.btnPayout).performClick();
		BankTransactionsPayout a = next(p, BankTransactionsPayout.class);
		Spinner banks = (Spinner) a.findViewById(R.id.selectBankSpinner);
		// The spinner starts on the first bank of the list, and setSelection(1) picks the second.
		assertEquals("UniCredit Bank", banks.getSelectedItem());
		banks.setSelection(1);
		assertEquals("60", text(a, R.id.amountKMfield));
		// 60 / 1.95583 is about 30.6775, and the expected 30.67 shows the euro view cuts to two
		// decimals rather than rounding.
		assertEquals("30.67 \u20ac", text(a, R.id.eurView)); // 60 KM at 1.95583

		a.findViewById(R.id.bankPayoutButton).performClick();
		dialog(R.id.errorMessage, "Error: Enter account number.", R.id.errorbtnOk);
		set(a, R.id.accountNumberField, "1610000012345678");
		// a cleared or decimal amount: refused, and the buttons step from the minimum or the whole part
		set(a, R.id.amountKMfield, "");
		a.findViewById(R.id.bankPayoutButton).performClick();
		dialog(R.id.errorMessage, "Error: No empty values.", R.id.errorbtnOk);
		// Stepping down from an empty field gives the minimum of 60, not a value below it.
		touch(a, R.id.amountDown);
		assertEquals("60", text(a, R.id.amountKMfield));
		set(a, R.id.amountKMfield, "60.5");
		// From 60.5, one step up gives 61: the decimal part is dropped before adding 1.
		touch(a, R.id.amountUp);
		assertEquals("61", text(a, R.id.amountKMfield));
		set(a, R.id.amountKMfield, "60");
		a.findViewById(R.id.bankPayoutButton).performClick();
		dialog(R.id.errorMessage, a.getString(R.string.payment_request_sent), 0);
		// The full 30.6775 is taken from 100, giving 69.3225, which shows as 69.32.
		assertEquals("69.32 \u20ac", text(a, R.id.userBalance));
	}

	@Test
	public void bankPayoutWithoutTheBankListSaysSo() throws Exception {
		user("100.00");
		// With the bank list request dropped, the screen opens without banks.
		failNext("getBanks.php");
		BankTransactionsPayout a = open(BankTransactionsPayout.class, balance("100.00"));
		dialog(R.id.errorMessage, a.getString(R.string.no_internet_connection), R.id.errorbtnOk);
		// With no bank list there is no rate to show, and the euro view stays hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.eurView).getVisibility());
		set(a, R.id.accountNumberField, "1610000012345678");
		a.findViewById(R.id.bankPayoutButton).performClick();
		dialog(R.id.errorMessage, a.getString(R.string.no_internet_connection), R.id.errorbtnOk);
		// The refused payout leaves the starting balance, reformatted as 100.0.
		assertEquals("100.0 \u20ac", text(a, R.id.userBalance));
	}

	@Test
	public void bankPayoutInEurThenOneOverTheBalanceIsRefused() throws Exception {
		user("50.00");
		BankTransactionsPayout a = open(BankTransactionsPayout.class, balance("50.00"));
		// The touch and then the click are both sent, because this control may react to either,
		// and the other-bank fields must end up shown.
		touch(a, R.id.otherLocation);
		a.findViewById(R.id.otherLocation).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.contentOther).getVisibility());
		set(a, R.id.bankName, "Deutsche Bank");
		set(a, R.id.iban, "DE89370400440532013000");
		set(a, R.id.swift, "DEUTDEFF");
		touch(a, R.id.amountUp);
		// One step up in the euro path gives 31.0, and 50 less 31 leaves the 19.0 checked below.
		assertEquals("31.0", text(a, R.id.amountKMfield));
		a.findViewById(R.id.bankPayoutButton).performClick();
		dialog(R.id.errorMessage, a.getString(R.string.payment_request_sent), R.id.errorbtnOk);
		assertEquals("19.0 \u20ac", text(a, R.id.userBalance));

		a.findViewById(R.id.bankPayoutButton).performClick();
		dialog(R.id.errorMessage, a.getString(R.string.error_code_6), 0);
		assertEquals("19.0 \u20ac", text(a, R.id.userBalance));
	}

	@Test
	public void skrillDepositOpensThePaymentPageAndIsListedInPayins() throws Exception {
		user("5.00");
		Blagajna hub = open(Blagajna.class, new Intent().putExtra("balance", "5.00"));
		hub.findViewById(R.id.btnSkrill).performClick();
		SkrillPayin a = next(hub, SkrillPayin.class);
		set(a, R.id.amountField, "");
		a.findViewById(R.id.moneyProcessorAdd).performClick();
		// An empty amount is refused with the minimum-amount message before anything is sent.
		dialog(R.id.errorMessage, a.getString(R.string.skrill_err_min_amount), R.id.errorbtnOk);
		touch(a, R.id.amountUp);
		// Stepping up from empty gives 10, the starting amount for this screen.
		assertEquals("10", text(a, R.id.amountField));
		set(a, R.id.amountField, "5001");
		a.findViewById(R.id.moneyProcessorAdd).performClick();
		dialog(R.id.errorMessage, a.getString(R.string.skrill_err_max_amount), R.id.errorbtnOk);
		set(a, R.id.amountField, "25");
		a.findViewById(R.id.moneyProcessorAdd).performClick();
		// 25 is within range, but the e-mail is still empty, so the fill-all-fields message shows.
		dialog(R.id.errorMessage, a.getString(R.string.skrill_err_fill_all_fields), R.id.errorbtnOk);

		set(a, R.id.processorEmail, "me@skrill.test");
		a.findViewById(R.id.moneyProcessorAdd).performClick();
		// The page opens only after the deposit request is answered, so this waits for the started
		// intent without taking it from the queue.
		StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The page is opened with ACTION_VIEW on a URL whose only query parameter is a hash of
		// word characters.
		assertTrue(page.getDataString().matches("https://casino.example/api/payments/payIn.php\\?hash=\\w+"));

		hub.findViewById(R.id.btnPayins).performClick();
		ListView list = (ListView) next(hub, payIn.class).findViewById(R.id.list_view);
		// The new pay-in is the user's only one, so the list has one row.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("skrill", text(row, R.id.type));
		// The amount is listed with two decimals, and the betshop column holds the deposit e-mail.
		assertEquals("25.00", text(row, R.id.amount));
		assertEquals("me@skrill.test", text(row, R.id.betshop));
	}

	@Test
	public void skrillWithdrawalOpenedFirstIsSentAndListedInPayouts() throws Exception {
		user("80.00");
		Blagajna hub = open(Blagajna.class, new Intent().putExtra("balance", "80.00"));
		hub.findViewById(R.id.btnSkrill).performClick();
		SkrillPayin p = next(hub, SkrillPayin.class);
		p.findViewById(R.id.btnPayout).performClick();
		SkrillPayout a = next(p, SkrillPayout.class);
		set(a, R.id.email, "me@skrill.test");
		set(a, R.id.passwordField, "Wrong123");
		touch(a, R.id.amountUp);
		a.findViewById(R.id.moneyProcessorPayout).performClick();
		// One step up from 10 makes 11. The confirmation message is matched by prefix, and
		// pressing its OK sends the request.
		dialog(R.id.message, "Amount: 11 \u20ac\nSkrill e-mail: me@skrill.test", R.id.btnOk);
		dialog(R.id.errorMessage, a.getString(R.string.error_code_9), R.id.errorbtnOk);
		set(a, R.id.passwordField, "Secret12");
		a.findViewById(R.id.moneyProcessorPayout).performClick();
		dialog(R.id.message, "Amount: 11 \u20ac", R.id.btnOk);
		dialog(R.id.errorMessage, a.getString(R.string.payment_request_sent), R.id.errorbtnOk);
		// Only the accepted request takes money: 80 less 11 leaves 69.0.
		assertEquals("69.0 \u20ac", text(a, R.id.userBalance));
		hub.findViewById(R.id.btnPayouts).performClick();
		ListView list = (ListView) next(hub, payOut.class).findViewById(R.id.list_view);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("11.00", text(row, R.id.amount));
		assertEquals("pending", text(row, R.id.status));
	}

	@Test
	public void typedVoucherIsRedeemedOnlyOnce() throws Exception {
		user("10.00");
		VouchersPayin a = open(VouchersPayin.class, balance("10.00"));
		a.findViewById(R.id.addVoucherButton).performClick();
		// An empty code is refused on the screen before any request.
		dialog(R.id.errorMessage, a.getString(R.string.voucher_err_voucher_code), R.id.errorbtnOk);
		set(a, R.id.voucherCode, "NSB-1001");
		a.findViewById(R.id.addVoucherButton).performClick();
		dialog(R.id.errorMessage, "Done!", R.id.errorbtnOk);
		// The first redemption raised 10.00 to 30.0, so this voucher is worth 20.
		assertEquals("30.0 \u20ac", text(a, R.id.userBalance));

		a.findViewById(R.id.addVoucherButton).performClick();
		// Redeeming the same code a second time is refused with error_code_8 and changes nothing.
		dialog(R.id.errorMessage, a.getString(R.string.error_code_8), R.id.errorbtnOk);
		assertEquals("30.0 \u20ac", text(a, R.id.userBalance));

		failNext("redeemVoucher.php");
		set(a, R.id.voucherCode, "NSB-1003");
		a.findViewById(R.id.addVoucherButton).performClick();
		dialog(R.id.errorMessage, a.getString(R.string.no_internet_connection), R.id.errorbtnOk);
		// After the dropped request, the add button can be pressed again.
		assertTrue(a.findViewById(R.id.addVoucherButton).isClickable());
		// the bank pay-in screen opened from the cash desk shows the redeemed balance
		a.findViewById(R.id.btnBack).performClick();
		// Back from the voucher screen starts the hub rather than only finishing.
		Blagajna hub = next(a, Blagajna.class);
		hub.findViewById(R.id.btnBank).performClick();
		assertEquals("30.0 \u20ac", text(next(hub, BankTransactionsPayin.class), R.id.userBalance));
	}

	@Test
	public void scannedVoucherFillsTheCodeAndIsRedeemed() throws Exception {
		user("0.50");
		VouchersPayin a = open(VouchersPayin.class, balance("0.50"));
		a.findViewById(R.id.scan).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// Delivers a scanner result as if the scan screen had returned it; the screen copies
		// SCAN_RESULT into the code field.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NSB-1002"));
		assertEquals("NSB-1002", text(a, R.id.voucherCode));
		a.findViewById(R.id.addVoucherButton).performClick();
		dialog(R.id.errorMessage, "Done!", 0);
		// 0.50 plus this voucher's 15 gives 15.5.
		assertEquals("15.5 \u20ac", text(a, R.id.userBalance));
		a.findViewById(R.id.btnPayout).performClick(); // on the redeemed balance
		assertEquals(VouchersPayout.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void betshopPayoutGivesSerialAndPayoutCode() throws Exception {
		user("20.00");
		VouchersPayin p = open(VouchersPayin.class, balance("20.00"));
		p.findViewById(R.id.btnPayout).performClick();
		VouchersPayout a = next(p, VouchersPayout.class);
		// The reseller list and the currency come from a request, so this waits for the KM symbol.
		StandIn.waitFor(() -> text(a, R.id.symbol).equals("KM"));
		assertEquals("NS Bet Shops", text(a, R.id.server));
		assertEquals(View.VISIBLE, a.findViewById(R.id.eurView).getVisibility());
		// 5 / 1.95583 is about 2.556, cut to 2.55 as on the bank payout screen.
		assertEquals("2.55 \u20ac", text(a, R.id.eurView)); // 5 KM
		((Spinner) a.findViewById(R.id.resellerSpinner)).setSelection(1);
		set(a, R.id.payoutAmount, "");
		touch(a, R.id.voucherPayout);
		// An empty payout amount is refused with the gift_amount message.
		dialog(R.id.errorMessage, a.getString(R.string.gift_amount), R.id.errorbtnOk);
		set(a, R.id.payoutAmount, "5");
		touch(a, R.id.amountUp);
		// One step up from 5 gives 10.0, shown with one decimal.
		assertEquals("10.0", text(a, R.id.payoutAmount));
		touch(a, R.id.voucherPayout);
		Dialog confirm = dialog(R.id.message, "Amount: 10.0 KM\nReseller: Betshop Stari Most", 0);
		touch(a, R.id.voucherPayout); // again while it asks: no second request
		assertSame(confirm, ShadowDialog.getLatestDialog());
		confirm.findViewById(R.id.btnOk).performClick();
		// The serial's prefix is enough to find the result dialog, and the full text is checked
		// next.
		Dialog done = dialog(R.id.errorMessage, "Serial number: S", R.id.errorbtnOk);
		// The message holds three lines: a serial of S and digits, the chosen reseller, and a
		// four-digit payout code.
		assertTrue(text(done, R.id.errorMessage).matches("Serial number: S\\d+\nReseller: Betshop Stari Most\nPayout code: \\d{4}"));
		assertEquals("14.89 \u20ac", text(a, R.id.userBalance)); // 10 KM at 1.95583 taken from 20 EUR

		failNext("payOut.php");
		touch(a, R.id.voucherPayout);
		dialog(R.id.message, "Amount: 10.0 KM", R.id.btnOk);
		dialog(R.id.errorMessage, a.getString(R.string.no_internet_connection), R.id.errorbtnOk);
		// After the dropped request, the payout button can be touched again.
		assertTrue(a.findViewById(R.id.voucherPayout).isClickable());
	}
}
