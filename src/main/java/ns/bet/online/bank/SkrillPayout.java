/*
 * Collects an amount, e-mail and password for a payout, asks for confirmation, and then posts the
 * payout to the server in a background task and shows the outcome. The steppers keep the amount
 * within 10 to 5000 as the payin screen does, but the payout button only checks that the three
 * fields are non-empty. Confirming runs skrillPayout, which parses the amount and builds the
 * message from the email and password fields that the click handler set. On the UI thread it then
 * shows either the server's error text or a sent message along with the new balance. The two
 * navigation buttons and the system back key finish this screen and start the payin screen or the
 * cashier hub with the current balance and hash.
 */
package ns.bet.online.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ns.bet.online.ErrorCodes;
import ns.bet.online.R;
import ns.bet.online.TexasHoldem.Request;
import ns.bet.online.gameSelector;

import org.json.JSONObject;

public class SkrillPayout extends Activity{
	String hash;
	int amount;
	EditText amountField;
	/**
	 * Both this and password are set by the payout click handler before the task can start, and
	 * are read by doInBackground.
	 */
	String email;
	String password;
	/**
	 * Starts as the intent's value and is replaced by finalBalance after a successful payout;
	 * navigation passes on whichever is current.
	 */
	String balance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.moneybookers_payout);

		amountField = (EditText)findViewById(R.id.amountField);
		amountField.setText("10");

		balance = getIntent().getExtras().getString("balance");
		hash = getIntent().getExtras().getString("hash");

		TextView balanceView = (TextView) findViewById(R.id.userBalance);
		balanceView.setText(gameSelector.roundDecimals(balance) + " \u20ac");

		Button backToPayin = (Button)findViewById(R.id.btnPayin);
		backToPayin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				finish();
				// With CLEAR_TOP, if a SkrillPayin is already in the task's back stack, the
				// activities above it are removed instead of a second copy being stacked on top.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(SkrillPayout.this, SkrillPayin.class);
				i.putExtra("balance", balance);
				i.putExtra("hash", hash);
				startActivity(i);			
			}
		});

		Button back = (Button)findViewById(R.id.btnBack);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				finish();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Same pattern toward the cashier hub, passing the possibly updated balance.
				i.setClass(SkrillPayout.this, Blagajna.class);
				i.putExtra("balance", balance);
				i.putExtra("hash", hash);
				startActivity(i);			
			}
		});

		Button amountUp = (Button)findViewById(R.id.amountUp);
		amountUp.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_DOWN)) {

					amountField.requestFocus();
					// An empty field counts as 0, so it snaps to the minimum.
					try { amount = Integer.parseInt(amountField.getText().toString()); } catch(NumberFormatException e) { amount = 0; }
					// Same clamp as the payin screen: 9 becomes 10, 5000 and above become 5000,
					// and anything else goes up by one.
					if(amount < 10){
						amountField.setText("10");
					}else if(amount >= 5000){
						amountField.setText("5000");
					}else{
						amount++;
						amountField.setText(Integer.toString(amount));
					}
				}          
				return false;
			}
		});

		Button amountDown = (Button)findViewById(R.id.amountDown);
		amountDown.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_DOWN)) {

					amountField.requestFocus();
					// An empty field counts as 0, so it snaps to the minimum.
					try { amount = Integer.parseInt(amountField.getText().toString()); } catch(NumberFormatException e) { amount = 0; }
					// 11 and below become 10; larger values drop by one with no upper clamp.
					if(amount < 11){
						amountField.setText("10");
					}else{
						amount--;
						amountField.setText(Integer.toString(amount));
					}
				}          
				return false;
			}
		});

		Button payout = (Button)findViewById(R.id.moneyProcessorPayout);
		payout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				email = ((EditText)findViewById(R.id.email)).getText().toString();
				password = ((EditText)findViewById(R.id.passwordField)).getText().toString();
				String amountValue = amountField.getText().toString();
				// Only emptiness is checked here, and a new dialog is built for each failure.
				if(email.equals("") || password.equals("") || amountValue.equals("")){
					final Dialog error = new Dialog(SkrillPayout.this);
					error.setContentView(R.layout.error_dialog);

					error.setTitle("Payout request");
					error.setCancelable(false);

					Button ok = (Button) error.findViewById(R.id.errorbtnOk);
					ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							error.cancel();

						}
					});

					TextView errorMessage = (TextView)error.findViewById(R.id.errorMessage);
					errorMessage.setText(getResources().getString(R.string.skrill_err_fill_all_fields));
					error.show();
				}else{
					final Dialog confirmPayout = new Dialog(SkrillPayout.this);

					confirmPayout.setContentView(R.layout.confirmation_dialog);
					confirmPayout.setTitle("Payout confirmation ");

					TextView confirmMessage = (TextView) confirmPayout.findViewById(R.id.message);
					// The confirmation shows the field's text exactly as typed, together with the
					// e-mail.
					confirmMessage.setText(getString(R.string.skrill_amount_text) + amountValue + " \u20ac" 
							+"\n"+ getString(R.string.skrill_email_text) + email +"\n"+
							getString(R.string.skrill_confirmation_payout_text));

					// Cancelable, so the back key can dismiss it without sending anything.
					confirmPayout.setCancelable(true);
					confirmPayout.show();

					Button ok = (Button) confirmPayout.findViewById(R.id.btnOk);
					ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmPayout.dismiss();
							// The dialog closes first, then the task sends the email and password
							// captured when the payout button was pressed.
							new skrillPayout().execute((long) 0);							
						}
					});

					Button cancel = (Button) confirmPayout.findViewById(R.id.btnCancel);
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmPayout.dismiss();
						}
					});
				}
			}
		});
	}

	class skrillPayout extends AsyncTask<Long,Integer,Integer>{
		Request request = new Request();

		@Override
		protected Integer doInBackground(Long... params) {
			amount = Integer.parseInt(amountField.getText().toString());
			String hash = getIntent().getExtras().getString("hash");
			// Email and password are escaped with JSONObject.quote; the hash and amount sit
			// between literal quotes, so the amount is sent as a string.
			String message = "{\"hash\":\""+hash+"\",\"password\":"+JSONObject.quote(password)+",\"gateway\":\"moneybookers\","
					+ "\"email\":"+JSONObject.quote(email)+",\"amount\":\""+amount+"\"}";
			request.requestServer(getString(R.string.urlActions), "payOut.php", message);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// As the bank payout: the error's text, or the sent message and the new balance.
			final Dialog error = new Dialog(SkrillPayout.this);
			error.setContentView(R.layout.error_dialog);
			error.setTitle("Payout request");
			error.findViewById(R.id.errorbtnOk).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					error.cancel();
				}
			});
			TextView errorMessage = (TextView)error.findViewById(R.id.errorMessage);
			try {
				JSONObject outer = new JSONObject(request.result);
				// An "error" object takes priority: its "code" string is parsed as an int and
				// passed to ErrorCodes.checkform, and the dialog shows ecode.mess.
				if(outer.has("error")) {
					ErrorCodes ecode = new ErrorCodes();
					ecode.checkform(Integer.parseInt(outer.getJSONObject("error").getString("code")), SkrillPayout.this);
					errorMessage.setText(ecode.mess);
				} else {
					errorMessage.setText(getResources().getString(R.string.payment_request_sent));
					// For a reply such as {"payOut":{"finalBalance":"42.5"}}, the field and the
					// header both change to 42.5, and later navigation passes that value on.
					balance = outer.getJSONObject("payOut").getString("finalBalance");
					((TextView) findViewById(R.id.userBalance)).setText(gameSelector.roundDecimals(balance) + " \u20ac");
				}
				// A reply that isn't JSON or lacks these keys throws before this line, so no
				// dialog appears.
				error.show();
			} catch (Exception e) { }
		}

	}

	/**
	 * The system back key acts like the payin button and returns to the payin screen with the
	 * current balance and hash.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		finish();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClass(SkrillPayout.this, SkrillPayin.class);
		i.putExtra("balance", balance);
		i.putExtra("hash", hash);
		startActivity(i);	
	}
}
