/*
 * Lets the user send part of their balance as a gift to another player's e-mail. onCreate reads
 * the balance from the starting intent and the user hash from gameSelector, then wires Back, Send
 * and the up and down amount buttons. Send checks the e-mail and amount fields, asks for
 * confirmation and then runs addTransfer, which posts the request in the background and reads the
 * server's error code. One error dialog is shared by the validation messages, the server errors
 * and the success notice, and on success its OK button is rewired to open Blagajna with the
 * reduced balance.
 */
package ns.bet.online.TexasHoldem;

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
import ns.bet.online.bank.Blagajna;
import ns.bet.online.gameSelector;

import org.json.JSONObject;

public class Gift extends Activity{
	/**
	 * Last parsed amount. Send and the step buttons set it, and addTransfer and the success
	 * handler read it.
	 */
	float amount;
	String hash,balance,email;
	Dialog	error; 
	TextView errorMessage;
	EditText amountField;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
      	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift);
		hash=gameSelector.userhash;
		// The "balance" extra must be present and numeric, since the step buttons and the success
		// handler parse it as a float.
		balance=getIntent().getExtras().getString("balance");
		TextView balanceView=(TextView)findViewById(R.id.userBalance);
		balanceView.setText(balance+" €");
		amountField=(EditText)findViewById(R.id.giftAmount);
		// The field starts at 1.00, the value the step buttons never go below.
		amountField.setText("1.00");
		
		Button back=(Button)findViewById(R.id.btnBack);
		back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Gift.this.finish();
				
			}
		});
		
		 error = new Dialog(this);
    	error.setContentView(R.layout.error_dialog);
    	error.setTitle("Notice");
    	// Not cancelable, so only its OK button closes it.
    	error.setCancelable(false);
    	errorMessage=(TextView)error.findViewById(R.id.errorMessage);
    	
    	Button ok = (Button)error.findViewById(R.id.errorbtnOk);
    	ok.setOnClickListener(new OnClickListener() {
    		public void onClick(View view) {
     		  error.cancel();
     		  
    	}});
    	
    	Button sendGIft=(Button)findViewById(R.id.btnSend);
    	sendGIft.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				email=((EditText)findViewById(R.id.giftEmail)).getText().toString();
				if(email.equals("")){
					errorMessage.setText(getResources().getString(R.string.gift_err_friend_mail));
	            	error.show();
				}else if(amountField.getText().toString().matches("\\.?")){
					// empty, or a lone decimal point: no number to send
					errorMessage.setText(getResources().getString(R.string.gift_amount));
					error.show();
				}else{
					// Parsed once here and kept in amount, which addTransfer reads after the
					// confirmation's OK.
					amount = Float.parseFloat(amountField.getText().toString());
					final Dialog giftConfirmation = new Dialog(Gift.this);
					giftConfirmation.setContentView(R.layout.confirmation_dialog);
					giftConfirmation.setTitle("Gift");
					TextView confirmMessage = (TextView)giftConfirmation.findViewById(R.id.message);
					confirmMessage.setText(getResources().getString(R.string.gift_msg_sure)+email+"?");
					giftConfirmation.setCancelable(true);
					giftConfirmation.show();
					Button ok = (Button)giftConfirmation.findViewById(R.id.btnOk);
					ok.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							// The transfer starts and the confirmation closes at once. The result
							// shows up later in the shared error dialog.
							new addTransfer().execute((long)0);
							
							giftConfirmation.dismiss();
							
						}
					});
					Button cancel = (Button)giftConfirmation.findViewById(R.id.btnCancel);
					cancel.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							giftConfirmation.dismiss();
							
						}
					});
				}
			}
		});

		Button amountUp = (Button)findViewById(R.id.amountUp);
		amountUp.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent ev) {

				if(ev.getAction() == MotionEvent.ACTION_DOWN) {
					
					amountField.requestFocus();
					// An empty field counts as 0, so it snaps to the minimum.
					try { amount = Float.parseFloat(amountField.getText().toString()); } catch(NumberFormatException e) { amount = 0; }
					// The checks run in order: a balance under 1 forces 1.00, a value at or above
					// the balance is set to the balance, a value under 1 becomes 1.00, and
					// anything else rises by 1. With balance "10.00", "3.5" becomes "4.5" and "12"
					// becomes "10.00".
					if (Float.parseFloat(balance)<1)amountField.setText("1.00");
					else if(amount >= Float.parseFloat(balance))
						amountField.setText(balance);
					else if(amount < 1) {
						amountField.setText("1.00");
					} else {
						amount += 1;
						amountField.setText(Float.toString(amount));
					}

				}
				// Returning false leaves the touch unconsumed, so the button still gets its normal
				// press handling.
				return false;
			}
		});
		
		Button amountDown = (Button)findViewById(R.id.amountDown);
		amountDown.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					amountField.requestFocus();
					try { amount = Float.parseFloat(amountField.getText().toString()); } catch(NumberFormatException e) { amount = 0; }
					// Steps down by 1 while the result stays at 1 or more: "2.5" becomes "1.5",
					// while "1.5" or an empty field becomes "1.00".
					if(amount >= 2) {
						amount -= 1;
						amountField.setText(Float.toString(amount));
					} else amountField.setText("1.00");

				}
				return false;
			}
		});
		
		
	}
	
	/**
	 * Posts the gift to addPendingMoneyTransfer.php through Request off the UI thread, then reads
	 * the reply's error object on the UI thread.
	 */
	class addTransfer extends AsyncTask<Long, Integer, Integer> { 
		Request serverRequest;
        @Override
        protected Integer doInBackground(Long... params) {
          String message;
          // the e-mail is user input, so it is quoted and escaped as a JSON string
          message = "{\"hash\":\""+hash+"\",\"receiverEmail\":"+JSONObject.quote(email)+"," +
			"\"amount\":\""+amount+"\"}";  
          serverRequest = new Request();
          // onPostExecute reads the reply from serverRequest.result.
          serverRequest.requestServer(getString(R.string.urlActions), "addPendingMoneyTransfer.php", message); 
          return 0; 
        }        
        @Override
        protected void onPostExecute(Integer result) {        
        	
          try {
            JSONObject json   = new JSONObject(serverRequest.result);
            JSONObject response = json.getJSONObject("error");
            int errorCode  	    = Integer.parseInt(response.getString("code"));
            
            // errorCode 0 takes the success path. Any other code gets its message from
            // ErrorCodes.checkform.
            if(errorCode==0){
            	errorMessage.setText("You have successfully sent a gift to a friend!");
            	error.show();
            	Button	ok = (Button)error.findViewById(R.id.errorbtnOk);
 		    	// This replaces the OK listener set in onCreate. From now on OK closes this screen
 		    	// and opens Blagajna, instead of only closing the dialog.
 		    	ok.setOnClickListener(new OnClickListener() {
 		    		public void onClick(View view) {
 		    		
 		    		Gift.this.finish();
 		    		
 		    		Intent i=new Intent();
 		    		i.setClass(Gift.this, Blagajna.class);
 		    		// The new balance is worked out locally: balance "25.00" minus amount 5.0
 		    		// gives "20.0".
 		    		String finalBalance=Float.toString(Float.parseFloat(balance)-amount);
 		    		i.putExtra("balance", finalBalance);
 		    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
 		    		startActivity(i);
 		    		error.cancel(); 		     		
 		    	}});
            }
            else { ErrorCodes ecode = new ErrorCodes(); ecode.checkform(errorCode, Gift.this);
            
          	// The text shown is whatever ecode.mess holds after checkform has run for this code.
          	errorMessage.setText(ecode.mess);
          	error.show();
          }}catch(Exception e){ }      
        }
	}
}
