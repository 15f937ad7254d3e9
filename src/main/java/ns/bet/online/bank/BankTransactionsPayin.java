/*
 * Shows the user's balance and the bank details needed to pay money in, fetched from the server
 * when the screen opens, and opens the payout screen if the balance is high enough. onCreate reads
 * the "balance" extra, starts a bankPayin task and sets up the back and payout buttons. The task
 * posts the user hash to getBankPayinDetails.php in the background, then fills the text views on
 * the UI thread. The retries field is shared by every task run on this screen, so a server error
 * triggers at most one automatic retry.
 */
package ns.bet.online.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ns.bet.online.ErrorCodes;
import ns.bet.online.R;
import ns.bet.online.TexasHoldem.Request;
import ns.bet.online.gameSelector;
import ns.bet.online.staticFunctions;

import org.json.JSONObject;

public class BankTransactionsPayin extends Activity 
{
	 private String balance;
	 /**
	  * Counts error replies over all bankPayin runs of this screen. It starts at 0, so only the
	  * first error reply starts a retry, and later ones show their message.
	  */
	 private int retries;
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which is why these calls
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Fullscreen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Hide status bar and keep screen on
        getWindow().addFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN |
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bank_transactions_payin);
		
		// The "balance" extra (Blagajna's, or the payout screen's after a payout) stays a string and
		// is passed unchanged to the payout screen as the "balance" extra.
		balance = getIntent().getExtras().getString("balance");
		TextView balanceView = (TextView) findViewById(R.id.userBalance);
		balanceView.setText(gameSelector.roundDecimals(balance) + " \u20ac");
		
		//Load data
		new bankPayin().execute();
		
		//Handle back button
		Button back = (Button) findViewById(R.id.btnBack);
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		//Handle payout button
		Button payout = (Button) findViewById(R.id.btnPayout);
		payout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A payout is offered only when the balance is at least 30. For example, "29.99"
				// shows the not-enough-money dialog, while "30" opens the payout screen with the
				// same balance string.
				if(Float.parseFloat(balance) >= 30)
				{
					Intent i = new Intent();
					i.setClass(BankTransactionsPayin.this, BankTransactionsPayout.class).putExtra("balance", balance);
					startActivity(i);
				}
				else
				{
					// A new dialog is built on each press. Because it is not cancelable, back or
					// an outside touch won't close it, so its OK button is the only way out.
					final Dialog error = new Dialog(BankTransactionsPayin.this);
					error.setContentView(R.layout.error_dialog);
					error.setTitle(getString(R.string.payout_request_title));
					error.setCancelable(false);
					Button ok = (Button) error.findViewById(R.id.errorbtnOk);
					ok.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							error.cancel();
						}
					});
					TextView errorMessage = (TextView) error.findViewById(R.id.errorMessage);
					errorMessage.setText(getString(R.string.payout_request_no_enough_money_message));
					error.show();
				}
			}
		});
	}
	
	/**
	 * The Long parameters are never read, so execute() and execute(0) do the same thing.
	 * serverRequest keeps the reply so that onPostExecute, on the UI thread, can parse it.
	 */
	class bankPayin extends AsyncTask<Long, Integer, Integer>
	{
		Request serverRequest; 
		
		@Override
		protected Integer doInBackground(Long... settings)
		{
			String hash = gameSelector.userhash;
			// The body is a one-field JSON object built by concatenation, e.g. {"hash":"abc123"}.
			String message = "{\"hash\":\"" + hash + "\"}";
			serverRequest = new Request();
			serverRequest.requestServer(getString(R.string.urlRequests), "getBankPayinDetails.php", message);
			// The returned 0 is not used; onPostExecute reads serverRequest.result instead.
			return 0;
		}
		
		protected void onPostExecute(Integer result)
		{
			try
			{
				// An error reply may come without "details"; data is then null and only the error
				// is used. A reply that can't be read goes to the catch, which says so.
				JSONObject payinRequest = new JSONObject(serverRequest.result);
				JSONObject data = payinRequest.optJSONObject("details");
				
				ProgressBar loader = (ProgressBar) findViewById(R.id.loader);
				loader.setVisibility(View.INVISIBLE);
				//Retry on error, once
				if(payinRequest.has("error") && retries++ == 0)
				{					
					// The retry starts a fresh task. A second error shows its text.
					new bankPayin().execute((long) 0);
				}
				else if(payinRequest.has("error"))
				{
					ErrorCodes ecode = new ErrorCodes();
					// The code comes as a string inside the error object, e.g.
					// {"error":{"code":"5"}} becomes 5. ErrorCodes turns it into ecode.mess, which
					// is then shown as a toast.
					ecode.checkform(Integer.parseInt(payinRequest.getJSONObject("error").getString("code")), BankTransactionsPayin.this);
					staticFunctions.createToast(BankTransactionsPayin.this, "" + ecode.mess);
				}
				else
				{
					//recipient,address,recipientBank,accountNoEUR,
					//accountNoKM,IBAN,SWIFT,username,refNumber
					TextView recipient = (TextView) findViewById(R.id.recipient);
					// getString throws if a key is missing, sending the whole reply to the catch.
					// Fields filled before the missing one keep their new text.
					recipient.setText(data.getString("recipient"));
					TextView accountOwnerAddress = (TextView) findViewById(R.id.accountOwnerAddress);
					accountOwnerAddress.setText(data.getString("address"));
					TextView recipientBank = (TextView) findViewById(R.id.recipientBank);
					recipientBank.setText(data.getString("recipientBank"));
					TextView accountNumberEUR = (TextView) findViewById(R.id.accountNumberEUR);
					accountNumberEUR.setText(data.getString("accountNoEUR"));
					TextView accountNumberKM = (TextView) findViewById(R.id.accountNumberKM);
					accountNumberKM.setText(data.getString("accountNoKM"));
					TextView IBAN = (TextView) findViewById(R.id.IBAN);
					IBAN.setText(data.getString("IBAN"));
					TextView SWIFT = (TextView) findViewById(R.id.SWIFT);
					SWIFT.setText(data.getString("SWIFT"));
					TextView paymentPurpose = (TextView) findViewById(R.id.paymentPurpose);
					// The username fills the payment purpose field.
					paymentPurpose.setText(data.getString("username"));
					TextView referenceNumber = (TextView) findViewById(R.id.referenceNumber);
					referenceNumber.setText(data.getString("refNumber"));
				}
				
			} catch(Exception e){
				// No usable reply: hide the loader and say so.
				findViewById(R.id.loader).setVisibility(View.INVISIBLE);
				staticFunctions.createToast(BankTransactionsPayin.this, getString(R.string.no_internet_connection));
			}
		}
	}
}
