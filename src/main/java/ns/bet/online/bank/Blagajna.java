/*
 * Shows the user's balance and acts as a cashier hub that opens the payin, payout, bank transfer,
 * processor payin, voucher and gift screens. onCreate reads the balance string from the launching
 * intent and the session hash from gameSelector's static userhash. Each button handler starts its
 * screen with that balance as an extra, and the processor payin and voucher screens also get the
 * hash. The back button and the system back key both close the hub with RESULT_OK and an empty
 * intent.
 */
package ns.bet.online.bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ns.bet.online.R;
import ns.bet.online.TexasHoldem.Gift;
import ns.bet.online.TexasHoldem.payIn;
import ns.bet.online.TexasHoldem.payOut;
import ns.bet.online.gameSelector;

public class Blagajna extends Activity {

	String hash;
	String balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these calls run ahead of the
		// layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blagajna);

		hash = gameSelector.userhash;
		// getExtras() returns null when the launcher passed no extras, so callers must supply
		// "balance" as a string.
		balance = getIntent().getExtras().getString("balance");

		TextView balanceView = (TextView)findViewById(R.id.userBalance);
		// The balance is shown with a trailing euro sign.
		balanceView.setText(gameSelector.roundDecimals(balance) + " \u20ac");

		Button back = (Button)findViewById(R.id.btnBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// RESULT_OK lets a caller that used startActivityForResult see a normal close; the
				// intent carries no data.
				setResult(RESULT_OK, i);
				finish();
			}
		});

		Button payins = (Button)findViewById(R.id.btnPayins);
		payins.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The balance passed on is the one read in onCreate; nothing here updates it when
				// a child screen changes the account.
				intent.setClass(Blagajna.this, payIn.class).putExtra("balance", balance);
				startActivity(intent);			
			}
		});

		Button payouts = (Button)findViewById(R.id.btnPayouts);
		payouts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Blagajna.this, payOut.class).putExtra("balance", balance);
				startActivity(intent);		
			}
		});

		Button bankTransaction = (Button)findViewById(R.id.btnBank);
		bankTransaction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Blagajna.this, BankTransactionsPayin.class).putExtra("balance", balance);
				startActivity(intent);
			}
		});

		Button skrill = (Button)findViewById(R.id.btnSkrill);
		skrill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Blagajna.this, SkrillPayin.class);
				// Unlike most targets, this screen also gets the hash, which it reads back from
				// its own extras.
				intent.putExtra("hash",hash).putExtra("balance", balance);
				startActivity(intent);
			}
		});

		Button voucher = (Button)findViewById(R.id.btnVouchers);
		voucher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Blagajna.this, VouchersPayin.class);
				intent.putExtra("hash",hash).putExtra("balance", balance);
				startActivity(intent);
			}
		});

		Button gift = (Button)findViewById(R.id.btnGift);
		gift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Blagajna.this, Gift.class).putExtra("balance", balance);
				startActivity(intent);
			}
		});
	}

	/**
	 * Same result as the on-screen back button, so both ways out look identical to the caller.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		this.finish();
	}
}
