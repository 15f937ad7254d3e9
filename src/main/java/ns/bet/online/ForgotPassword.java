package ns.bet.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ns.bet.online.TexasHoldem.Request;

import org.json.JSONObject;

/**
 * Activity that takes E-mail from user and sends it to server to reset password
 * 
 */

public class ForgotPassword extends Activity {
	/**
	 * Rebuilt on every Send click. The Ok handler reads this field, so it always cancels the
	 * latest dialog.
	 */
	Dialog error;// same for all error
	/**
	 * Read by the Ok handler: when it is 1, closing the dialog also finishes the activity with
	 * RESULT_OK. This class never sets it back to 0.
	 */
	int check = 0;// set to 1 after a successful request

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Loading view
		setContentView(R.layout.forgot_password);

		// Now configuring interface elements - button BACK
		Button back = (Button) findViewById(R.id.btnBack);
		// Set listener on button
		back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Return to parent Activity
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				// Finish current activity
				finish();
			}
		});

		// Now configuring interface elements - button SEND
		Button send = (Button) findViewById(R.id.btnSend);
		// Set listener on button
		send.setOnClickListener(new OnClickListener() {
			// -> onClick

			public void onClick(View v) {
				// Take data from form
				EditText mail = (EditText) findViewById(R.id.mail);
				String accountMail = mail.getText().toString();

				// Configure Dialog for errors
				error = new Dialog(ForgotPassword.this);
				error.setContentView(R.layout.error_dialog);
				error.setTitle(getString(R.string.forgot_password_title));
				error.setCancelable(true);
				// Configuring elements
				TextView errorMessage = (TextView) error.findViewById(R.id.errorMessage);
				Button Ok = (Button) error.findViewById(R.id.errorbtnOk);
				Ok.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						if (check == 1) {
							error.cancel();
							// Return to parent Activity
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							// Finish current activity
							finish();
						} else {
							error.cancel();
						}
					}
				});

				// If entered Mail is not valid, do not request server
				Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
				Matcher emailMatcher = emailPattern.matcher(accountMail);
				if (emailMatcher.matches()) {
					if (!accountMail.equals("")) {

						try {
							/*
							 * Create request and insert Mail to JSON message
							 * for server
							 */
							Request resetPassword = new Request();
							String message = new JSONObject().put("email", accountMail).toString();
							/* Send Mail to server with given url and cmd */
							resetPassword.requestServer(getString(R.string.urlActions), "forgotPassword.php", message);

							// Take json message with error and get value
							JSONObject jo = new JSONObject(resetPassword.result);
							// Expects a reply shaped like {"error":{"code":"N"}}. A missing key or
							// a non-numeric code throws and ends in the catch below.
							int ercode = Integer.parseInt(jo.getJSONObject("error").getString("code"));
							// if there is no error print out success message
							if (ercode == 0) {
								errorMessage.setText(getString(R.string.forgot_password_success_message) + accountMail);
								error.show();
								check = 1;
							} else {
								// Look up the message for the returned error code
								ErrorCodes ecode = new ErrorCodes();
								// The return value is not used. The text comes from ecode.mess,
								// which is null for codes with no case.
								ecode.checkform(ercode, ForgotPassword.this);
								error.setTitle(getString(R.string.forgot_password_error_title));
								errorMessage.setText(ecode.mess);
								error.show();
							}
						} catch (Exception e) {
							// Any network, JSON or number failure: the reset did not go through.
							e.printStackTrace();
							error.setTitle(getString(R.string.forgot_password_error_title));
							errorMessage.setText(getString(R.string.no_internet_connection));
							error.show();
						}

					} else {
						error.setTitle(getString(R.string.forgot_password_error_title));
						errorMessage.setText(getString(R.string.forgot_password_error_message));
						error.show();
						
					}

				} else {
					error.setTitle(getString(R.string.forgot_password_error_title));
					errorMessage.setText(getString(R.string.forgot_password_error_message));
					error.show();
				}
			}// <-onClick
		});
	}
}
