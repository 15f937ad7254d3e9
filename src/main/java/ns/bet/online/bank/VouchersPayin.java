/*
 * Shows the balance passed in through the intent and redeems a typed or scanned voucher code with
 * a background request to redeemVoucher.php, then shows the balance from the reply. The balance
 * field is shared state: each redeem reply replaces it, and the back and payout handlers pass it
 * on. The add button's clickable flag marks a redeem in flight, set off on submit and back on in
 * onPostExecute. The payout button opens VouchersPayout only when the balance is at least 2.50.
 */
package ns.bet.online.bank;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ns.bet.online.ErrorCodes;
import ns.bet.online.R;
import ns.bet.online.TexasHoldem.IntentIntegrator;
import ns.bet.online.TexasHoldem.IntentResult;
import ns.bet.online.TexasHoldem.Request;
import ns.bet.online.gameSelector;

import org.json.JSONException;
import org.json.JSONObject;

public class VouchersPayin  extends ActivityGroup{
	
	/**
	 * Each voucherPayin run assigns a new Request here in doInBackground, and its onPostExecute
	 * reads the result.
	 */
	Request serverRequest;
	
	String hash;
	/**
	 * Kept as the server's text rather than a number; it is parsed only in the payout handler.
	 */
	String balance;
	String voucherCode;
	TextView balanceView;
	EditText code;
	Dialog error;
	TextView errorMessage;
	Button add;
	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vouchers_payin);
		
		// The starting intent must carry extras, since getExtras() returns null when there are
		// none.
		hash=this.getIntent().getExtras().getString("hash");
		
		balance=this.getIntent().getExtras().getString("balance");
		balanceView=(TextView)findViewById(R.id.userBalance);
		balanceView.setText(gameSelector.roundDecimals(balance)+" \u20ac");
		code=(EditText)findViewById(R.id.voucherCode);
		// One dialog serves the empty-code message, the "Done!" message and server error texts;
		// only errorMessage's text changes between uses.
		error=new Dialog(VouchersPayin.this);
		error.setContentView(R.layout.error_dialog);
		error.setTitle("Bank");
		error.setCancelable(false);
		errorMessage=(TextView)error.findViewById(R.id.errorMessage);
		Button ok = (Button) error.findViewById(R.id.errorbtnOk);
    	ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					error.cancel();
					
				}
			});
		Button back;
		back=(Button)findViewById(R.id.btnBack);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The Blagajna screen opened here receives only the balance, which includes any
				// redeem made on this screen.
				setResult(RESULT_OK, i);
				// finish() only marks this screen to close, so the intent is still filled and
				// started afterwards; CLEAR_TOP clears screens above an existing Blagajna in the
				// task.
				finish();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(VouchersPayin.this, Blagajna.class);
				i.putExtra("balance", balance);
				startActivity(i);
			}
		});
		add=(Button)findViewById(R.id.addVoucherButton);
		add.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				voucherCode = code.getText().toString();
				// Only an empty string is rejected; a code of spaces is sent to the server as
				// typed.
				if (voucherCode.equals(""))
				{
					errorMessage.setText(getResources().getString(R.string.voucher_err_voucher_code));
					error.show();
				}
				else
				{
					new voucherPayin().execute((long) 0);
					add.setClickable(false);
				}
			}
		});
		Button scan;
		scan=(Button)findViewById(R.id.scan);
		scan.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The scanner's result comes back through onActivityResult under
				// IntentIntegrator.REQUEST_CODE.
				IntentIntegrator.initiateScan(VouchersPayin.this);
			}
		});
		Button payout;
		payout=(Button)findViewById(R.id.btnPayout);
		payout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// This reads the balance, as a redeem last updated it, and a non-numeric value
				// throws NumberFormatException. A balance under 2.50 shows the not-enough-money
				// dialog instead of opening the payout screen.
				float balanceTest=Float.parseFloat(balance);
				if(balanceTest<2.50){
					final Dialog error=new Dialog(VouchersPayin.this);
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
			    	TextView errorMessage=(TextView)error.findViewById(R.id.errorMessage);
			    	errorMessage.setText(getResources().getString(R.string.payout_request_no_enough_money_message));
			    	error.show();
				}else{
					Intent intent = new Intent();
					intent.setClass(VouchersPayin.this, VouchersPayout.class);
					intent.putExtra("hash", hash).putExtra("balance", balance);
					startActivity(intent);
				}
				
			}
		});
		
		
	}
	/**
	 * Results for any other request code are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 switch (requestCode) {
		    case IntentIntegrator.REQUEST_CODE:

		    	// A cancelled scan leaves the typed code as it was.
		    	if (resultCode != RESULT_CANCELED) {

		    		    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		    		    if (scanResult != null) {
		    		      // handle scan result
		    		    	// The scanned contents replace the field. Redeeming still needs a tap
		    		    	// on the add button.
		    		    	code.setText(scanResult.getContents());
		    		    }
		    	}
		    }
		  }
	
	// handle the back press
  	public void onBackPressed(){
	  // Does the same as the back button: returns to Blagajna with the current balance.
	  Intent i = new Intent();
	  setResult(RESULT_OK, i);
	  finish();
	  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  i.setClass(this, Blagajna.class);
	  i.putExtra("balance", balance);
	  startActivity(i);
	}
  class voucherPayin extends AsyncTask<Long, Integer, Integer> {
		
		@Override
		protected void onPostExecute(Integer result) {
			try
			{
				JSONObject outer=new JSONObject(serverRequest.result);
				// The add button is re-enabled once the reply parses as JSON, or in the catch.
				add.setClickable(true);
				if(outer.has("error"))
				{
					// Code 0 counts as success here; other codes are turned into text by
					// ErrorCodes.checkform, which fills ecode.mess.
					int ercode=Integer.parseInt(outer.getJSONObject("error").getString("code"));
					if(ercode==0)
					{
						errorMessage.setText("Done!");
						error.show();
					}
					else
					{
						ErrorCodes ecode=new ErrorCodes();
						ecode.checkform(ercode, VouchersPayin.this);
						errorMessage.setText(ecode.mess);
						error.show();
					}
				}
				
				// Read even after an error reply. If the reply has no "balance", the JSONException
				// goes to the catch, where the button is already clickable, so for
				// {"error":{"code":"5"}} only the error dialog shows.
				balance=outer.getString("balance");
				
				balanceView.setText(gameSelector.roundDecimals(balance)+" \u20ac");
			}
			catch(JSONException e)
			{
				// The reply did not parse (the button is still off): say so and turn it back on.
				if(!add.isClickable())
				{
					add.setClickable(true);
					errorMessage.setText(getString(R.string.no_internet_connection));
					error.show();
				}
			}
		}

		protected Integer doInBackground(Long... arg0) {
			String action="redeemVoucher.php";
			// JSONObject.quote escapes the code into a JSON string, so ab"c is sent as "ab\"c";
			// the hash is inserted between quotes as is.
			String message="{\"hash\":\""+hash+"\",\"code\":"+JSONObject.quote(code.getText().toString())+"}";
			serverRequest = new Request();
			serverRequest.requestServer(getString(R.string.urlActions), action, message);
			// onPostExecute ignores this result and reads serverRequest instead.
			return 0;
		}
	}


}
