/*
 * Runs a support-request form that reads name, email, subject and message text. It checks name,
 * email and message for emptiness in that order, then sends a JSON message to supportEmail.php
 * through TexasHoldem.Request. One dialog shows every validation error, server error or success
 * notice, and on success its OK button is rewired to close the screen.
 */
package ns.bet.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ns.bet.online.TexasHoldem.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class Support extends Activity {
 
	/**
	 * A single cancelable dialog is reused for every message. ok is kept as a field so the success
	 * branch can replace its listener.
	 */
	Dialog error;
	TextView errorMessage;
	Button ok;




	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN );
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.support_welcome_screen);
		  
		  error = new Dialog(this);
		  error.setContentView(R.layout.error_dialog);
		  error.setTitle(getString(R.string.support_title));
		  error.setCancelable(true);
		  errorMessage = (TextView)error.findViewById(R.id.errorMessage);
			 ok = (Button)error.findViewById(R.id.errorbtnOk);
			ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			 	error.cancel();
		    	}
			});	
	


		  Button back = (Button)findViewById(R.id.btnBack);
		 	back.setOnClickListener(new View.OnClickListener() {
		 			public void onClick(View v) {
		 				Intent i = new Intent();  
		 				setResult(RESULT_OK, i);
		    		finish();
		 			} 		
		  		});		
		 	
		 	Button sendRequest = (Button)findViewById(R.id.btnSend);
		 	sendRequest.setOnClickListener(new View.OnClickListener() {
		 			public void onClick(View v) {
		 				// Every request is sent with uid "0".
		 				String uid="0";
		 				String displayName = ((EditText)findViewById(R.id.nameSupport)).getText().toString(); 
				    String email = ((EditText)findViewById(R.id.emailSupport)).getText().toString();
				    String subject = ((Spinner)findViewById(R.id.spinnerSubject)).getSelectedItem().toString();
				    // Subject comes from the spinner and is never validated. Email is checked only
				    // for being empty, not for its format.
				    String contents = ((EditText)findViewById(R.id.content)).getText().toString();
				    	         //validacija
					if(displayName.equals("")){
						// The first empty required field is reported, focus moves to it, and
						// nothing is sent.
						errorMessage.setText(getString(R.string.support_name_error_msg));
						findViewById(R.id.nameSupport).requestFocus();
	 					error.show();
					}
					else if(email.equals("")){
						errorMessage.setText(getString(R.string.support_mail_error_msg));
						findViewById(R.id.emailSupport).requestFocus();
	 					error.show();
					}
					else if(contents.equals("")){
						errorMessage.setText(getString(R.string.support_empty_message_error));
						findViewById(R.id.content).requestFocus();
	 					error.show();
					}
					else{ //sve validnoo salji 
						Request serverRequest = new Request(); //koristi TexasHoldem.Request
						// User text is escaped by JSONObject.quote. rrf and rcf are always sent
						// empty, and platform is fixed to android.
						final String message= "{\"uid\":\""+uid+"\",\"rrf\":\"\",\"rcf\":\"\",\"contents\":"+JSONObject.quote(contents)+",\"subject\":"+JSONObject.quote(subject)+",\"displayName\":"+JSONObject.quote(displayName)+",\"email\":"+JSONObject.quote(email)+",\"platform\":\"android\",\"supportKey\":\"SUPPORT_KEY_PLACEHOLDER\"}";
						serverRequest.requestServer(getString(R.string.urlActions),"supportEmail.php",message);

		  					try {
		  						// The reply must contain an "error" object with a numeric "code",
		  						// and 0 means the message was accepted. A malformed reply raises
		  						// JSONException, which is reported as a missing connection.
		  						JSONObject Jobject = new JSONObject(serverRequest.result);
		  						JSONObject er = Jobject.getJSONObject("error");
		  						int ercode = Integer.parseInt(er.getString("code"));
		  											if(ercode==0){
		  												errorMessage.setText(getString(R.string.support_message_sent));
		  							 					error.show();
		  							 					// After success, OK closes the dialog and then
		  							 					// finishes the screen with RESULT_OK. The replaced
		  							 					// listener stays in place for the rest of the
		  							 					// activity's life.
		  							 					ok.setOnClickListener(new View.OnClickListener() {
		  												public void onClick(View arg0) {
		  												 	error.cancel();
		  												 	Intent i = new Intent();  
		  										 			setResult(RESULT_OK, i);
		  										    	finish();
		  											    	}
		  												});	
		  											
		  											}
		  											else {ErrorCodes ecode = new ErrorCodes(); 
		  							      		  	// ErrorCodes.checkform turns the non-zero code into
		  							      		  	// ecode.mess.
		  							      		  	ecode.checkform(ercode,Support.this);
		  							      		  	errorMessage.setText(ecode.mess);
		  							 			  	error.show();}
		  				} catch (JSONException e) {
		  					e.printStackTrace();
		  					errorMessage.setText(getString(R.string.no_internet_connection));
		  					error.show();
		  				}
						
					}
		 			} 		
		  		});		
		 	
	 }
	
}
