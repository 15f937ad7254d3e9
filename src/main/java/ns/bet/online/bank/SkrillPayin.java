/*
 * Lets the user choose an amount and an e-mail, sends a payin request to the server in the
 * background, and opens the returned payin page in a browser. onCreate builds one error dialog
 * that every handler reuses, stepper buttons that keep the amount within 10 to 5000, and a payout
 * button that opens SkrillPayout only when the starting balance is at least 10. The add button
 * checks the amount and e-mail, stores them in the amount and processorEmail fields, and then runs
 * skrillPayin. That task's doInBackground builds its JSON message from those fields, and
 * onPostExecute reads serverRequest.result on the UI thread.
 */
package ns.bet.online.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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

import ns.bet.online.R;
import ns.bet.online.TexasHoldem.Request;
import ns.bet.online.gameSelector;

import org.json.JSONObject;

public class SkrillPayin extends Activity{

	EditText amountField;
	EditText email;

	TextView errorMessage;

	Dialog error;

	/**
	 * Shared by the stepper handlers, the add handler and the background task; it holds the last
	 * value parsed from the field.
	 */
	int amount;
	String balance;
	String hash;
	/**
	 * Set by the add handler just before the task starts, and read by doInBackground.
	 */
	String processorEmail;

	/**
	 * Created in doInBackground and read in onPostExecute.
	 */
	Request serverRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.moneybookers_payin);

		balance = getIntent().getExtras().getString("balance");
		hash = getIntent().getExtras().getString("hash");

		TextView balanceView = (TextView)findViewById(R.id.userBalance);
		balanceView.setText(gameSelector.roundDecimals(balance) + " \u20ac");

		amountField = (EditText)findViewById(R.id.amountField);
		amountField.setText("10");

		email = (EditText)findViewById(R.id.processorEmail);

		// Built once and reused for every message here; not cancelable, so only its OK button
		// closes it.
		error = new Dialog(this);
		error.setContentView(R.layout.error_dialog);
		error.setTitle("Payin request");
		error.setCancelable(false);

		errorMessage = (TextView)error.findViewById(R.id.errorMessage);

		Button ok = (Button) error.findViewById(R.id.errorbtnOk);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				error.cancel();
			}
		});

		Button back = (Button)findViewById(R.id.btnBack);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button payout = (Button)findViewById(R.id.btnPayout);
		payout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the balance from the intent again rather than from the field: 9.99 shows
				// the error, while 10 opens the payout screen.
				double balance = Float.parseFloat(getIntent().getExtras().getString("balance"));
				if(balance < 10){
					errorMessage.setText("Error: No enough money for payout.");
					error.show();
				}else{
					Intent intent = new Intent();
					intent.setClass(SkrillPayin.this, SkrillPayout.class)
					.putExtra("hash", hash).putExtra("balance", SkrillPayin.this.balance);
					startActivity(intent);
				}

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
					// Up step: below 10 jumps to 10, 5000 or more is set to 5000, otherwise the
					// amount goes up by one. For example, 7 becomes 10, 4999 becomes 5000 and 5000
					// stays 5000.
					if(amount < 10){
						amountField.setText("10");
					}
					else if(amount >= 5000){
						amountField.setText("5000");
					}else{
						amount++;
						amountField.setText(Integer.toString(amount));
					}
				}          
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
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
					// Below 11, one step down would fall under the minimum, so 11 and 5 both
					// become 10; there is no upper clamp, so 6000 becomes 5999.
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


		Button add = (Button)findViewById(R.id.moneyProcessorAdd);
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inclusive range check: 5000 passes and 5001 is rejected. An empty field counts
				// as 0 and gets the minimum's message.
				try { amount = Integer.parseInt(amountField.getText().toString()); } catch(NumberFormatException e) { amount = 0; }
				if(amount > 5000){
					errorMessage.setText(getResources().getString(R.string.skrill_err_max_amount));
					error.show();
				}
				else if(amount < 10){
					errorMessage.setText(getResources().getString(R.string.skrill_err_min_amount));
					error.show();
				}else{
					// amountValue is built from the int, so in practice only an empty e-mail
					// reaches the fill-all-fields message.
					String amountValue = String.valueOf(amount);
					processorEmail   = email.getText().toString();			
					if(amountValue.equals("") || processorEmail.equals("")){
						errorMessage.setText(getResources().getString(R.string.skrill_err_fill_all_fields));
						error.show();
					}else{
						// The request runs off the UI thread; the task's result value is always 0.
						new skrillPayin().execute((long) 0);
					}
				}
			}
		});
	}

	class skrillPayin extends AsyncTask<Long, Integer, Integer> {

		@Override
		protected Integer doInBackground(Long... params) {
			// The hash is read from the intent again, so it matches what the launcher passed.
			hash = getIntent().getExtras().getString("hash");
			// The e-mail goes through JSONObject.quote, which escapes quotes and backslashes; the
			// hash and amount are placed between literal quotes, so the amount is sent as a JSON
			// string such as "25".
			String message = "{\"hash\":\""+hash+"\",\"moneyProcessor\":\"moneybookers\",\"amount\":\""+amount+"\",\"processorEmail\":"+JSONObject.quote(processorEmail)+"}";
			serverRequest = new Request();
			serverRequest.requestServer(SkrillPayin.this.getString(R.string.urlActions), "moneyProcessorPayin.php", message);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try{
				// Runs on the UI thread after doInBackground, so serverRequest.result is read only
				// once the request has returned. It expects {"payin":{"hash":...}} and opens that
				// payin page in a browser. Any other reply opens nothing and says so.
				JSONObject importantInfoJson = new JSONObject(serverRequest.result);
				JSONObject payinJson = importantInfoJson.getJSONObject("payin");
				String payinHash = payinJson.getString("hash");


				// ACTION_VIEW hands the page to whatever app handles web links, with the returned
				// hash as the only query parameter.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://casino.example/api/payments/payIn.php?hash="+(payinHash)));
				startActivity(i);
			}catch(Exception e){
				// A missing result, a reply that isn't JSON, or a missing "payin" or "hash" key
				// all end here with the no-connection message.
				errorMessage.setText(getString(R.string.no_internet_connection));
				error.show();
			}
		}
	}
}
