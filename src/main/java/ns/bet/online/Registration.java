/*
 * Runs a sign-up screen. It shows a randomly chosen avatar from bundled image assets, fetches a
 * captcha challenge in the background and displays the matching image, and checks the form fields
 * one at a time in a fixed order. When every check passes, it sends a JSON registration message to
 * the server and shows the outcome in one shared dialog. The background task writes captchaHash,
 * and the Register handler later sends that value as the challenge alongside the typed code.
 * Server error codes are turned into dialog text through ErrorCodes, and losing the network while
 * an avatar is being set closes the screen.
 */
package ns.bet.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ns.bet.online.TexasHoldem.Request;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class Registration extends Activity{

	/**
	 * Input fields are looked up once in onCreate and read again on every Register press.
	 */
	EditText mailField,retypeMailField,nicknameField,passwordField,
	retypePasswordField,nameSurnameField,cellphoneField,cityField,addressField;
	CheckBox mailNotifications,termsOfService;
	Dialog error;
	TextView errorMessage;
	WebView webview;

	
	/**
	 * avatar is kept in 1..170 by the arrow buttons. The birth fields are 0 when a spinner still
	 * shows its placeholder, and notification is 1 or 0.
	 */
	int avatar,birthDay,birthMonth,birthYear,notification;
	ImageView regAvatar;
	
	String gender;
	/**
	 * Every registration sends this language, and nothing in this class changes it.
	 */
	String language="en";
	
	/**
	 * captchaHash is overwritten by each finished captcha task and keeps its initial value until
	 * the first one completes. captchaCode is refilled from the input box on each Register press.
	 */
	String captchaHash="";
    String captchaCode="";
   
    EditText captchaCodeEdit; 
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		
		// nextInt(169)+1 yields 1..169, so avatar 170 is reachable only through the arrow buttons.
		avatar=generateRandomNumber(1,170);
		regAvatar=((ImageView)findViewById(R.id.regAvatar));
		// setAvatar can finish the activity right here when there is no network, before the
		// remaining views are wired.
		setAvatar();
		
		TextView linkTermsOfService = (TextView)findViewById(R.id.linkTermsOfService);
	    linkTermsOfService.setText(Html.fromHtml("<a href=\"http://casino.example/main_rules.php\">terms of service</a> "));
	    linkTermsOfService.setMovementMethod(LinkMovementMethod.getInstance());	
		
		Button nextImage = (Button) findViewById(R.id.avatarNext);
        nextImage.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
    	    	// Wraps forward: 170 becomes 0, and the increment below turns it into 1.
    	    	if(avatar==170)
    	    	avatar=0;
    	    	avatar++;
    	    	setAvatar();
    	    	
    	    }
    	});	
        
        Button previousImage = (Button) findViewById(R.id.avatarPrevious);
        previousImage.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
    	    	// Wraps backward: 1 becomes 171, and the decrement below turns it into 170.
    	    	if(avatar==1)
    	    	avatar=171;
    	    	avatar--;
    	    	setAvatar();
    	    	
    	    }
    	});	
        
        // Returns RESULT_OK with an empty intent, the same result a successful registration gives,
        // so the caller cannot tell the two apart by result code.
        Button back = (Button) findViewById(R.id.btnBack);
        back.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
	   		Intent returnIntent = new Intent();  
	  		setResult(RESULT_OK, returnIntent);
	  		finish();
    	    }
    	});	
        
        mailField = (EditText)findViewById(R.id.mail);
	   	retypeMailField = (EditText)findViewById(R.id.retypeMail);
	   	nicknameField = (EditText)findViewById(R.id.nickname);
	   	passwordField = (EditText)findViewById(R.id.regPassword);
	   	retypePasswordField = (EditText)findViewById(R.id.retypePassword);
	   	nameSurnameField = (EditText)findViewById(R.id.nameSurname);
	   	cityField = (EditText)findViewById(R.id.city);
	   	addressField = (EditText)findViewById(R.id.address);
	   	cellphoneField = (EditText)findViewById(R.id.cellphone);
	    captchaCodeEdit = (EditText)findViewById(R.id.captcha);
	  
	   	// One dialog serves every validation and server message. It is not cancelable, so only its
	   	// OK button closes it.
	   	error = new Dialog(this);
		error.setContentView(R.layout.error_dialog);
		error.setTitle("Register new user");
		error.setCancelable(false);
		Button ok = (Button)error.findViewById(R.id.errorbtnOk);
		ok.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				error.cancel();

			}
		});
		
		// Starts the first captcha fetch. The refresh button runs a new task, and each one
		// replaces captchaHash and the shown image.
		new getThatCodeAndSetTheImage().execute((long)0);
		
	    Button ref = (Button) findViewById(R.id.refresh);
	    ref.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View view) {
	    	    new getThatCodeAndSetTheImage().execute((long)0);
	      }
	    });
	    
	    
	   	Button registration = (Button) findViewById(R.id.btnRegister);
	   	registration.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) { 		
    	    	String mail =mailField.getText().toString();
    	   		String retypeMail=retypeMailField.getText().toString();
    	   		String nickname=nicknameField.getText().toString();
    	   		String regPassword=passwordField.getText().toString();
    	   		String retypePassword=retypePasswordField.getText().toString();
    	   		String nameSurname=nameSurnameField.getText().toString();
    	   		String city=cityField.getText().toString();
        	   	String address=addressField.getText().toString();
    	   		String cellphone=cellphoneField.getText().toString();
    					captchaCode=captchaCodeEdit.getText().toString();
 
        	    // The values array is indexed by the country spinner position, so the two lists
        	    // must stay aligned. Position 0 counts as "no country chosen" in the checks below.
        	    String[] values = getResources().getStringArray(R.array.values); 
        		Spinner spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);
    			int position=spinnerCountry.getSelectedItemPosition();
    			String country= values[position].toString();
    
    			
    			String date=((Spinner) findViewById(R.id.spinnerDate)).getSelectedItem().toString();
    			String month=((Spinner) findViewById(R.id.spinnerMonth)).getSelectedItem().toString();
    			String year=((Spinner) findViewById(R.id.spinnerYear)).getSelectedItem().toString();
  
    			// Each placeholder label maps to 0, which the birth-date check rejects. Every
    			// other entry is parsed with parseInt, so spinner entries must be plain numbers.
    			if(date.equals("Date")) { birthDay=0; }
    			else birthDay=Integer.parseInt(date);
    			if(month.equals("Month")) { birthMonth=0; }
    			else birthMonth=Integer.parseInt(month);
    			if(year.equals("Year")) { birthYear=0; }
    			else birthYear=Integer.parseInt(year);
    			
    			RadioButton male=(RadioButton) findViewById(R.id.male);
    			if(male.isChecked()) gender="m";
    			else gender="f";
    
    			
    			mailNotifications=(CheckBox) findViewById(R.id.emailNotification);
    			if(mailNotifications.isChecked()) notification=1;
    			else notification=0;
    			termsOfService=(CheckBox) findViewById(R.id.termsOfService);
    					
    			// The password needs at least one digit, one lowercase letter and one uppercase
    			// letter, with a total length of 6 to 20, because matches() must cover the whole
    			// string. For example, "Abc123" passes, while "abc123" fails because it has no
    			// uppercase letter.
    			Pattern passwordPattern =Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{6,20})");
    			Matcher passwordMatcher=passwordPattern.matcher(regPassword);

               	errorMessage=(TextView) error.findViewById(R.id.errorMessage);
    			// Checks run in order, and the first failing one shows its message and stops the
    			// handler. Most failures also move focus to the offending field, but country,
    			// birth date and terms only show the dialog.
    			if(mail.equals("")) {
    				errorMessage.setText(getResources().getString(R.string.reg_error_mail_enter));
	        	    error.show();
	        	    mailField.requestFocus();}
    			else if(!retypeMail.equals(mail)){
    				errorMessage.setText(getResources().getString(R.string.reg_error_mail_notmatch));
	        	    error.show();
	     	        retypeMailField.requestFocus();}
    			else if(nickname.equals("")){
    	     	    errorMessage.setText(getResources().getString(R.string.reg_error_invalid_username));
    	     	    error.show();
    	     	    nicknameField.requestFocus();}
    			else if(regPassword.equals("") || !passwordMatcher.matches()){
    	     	    errorMessage.setText(getResources().getString(R.string.reg_error_invalid_pass));
    	     	   	error.show();
    	     	    passwordField.requestFocus();}
    			else if(!retypePassword.equals(regPassword)){
    	     	    errorMessage.setText(getResources().getString(R.string.reg_error_confirm_pass));
    	     	   	error.show();
    	     	    retypePasswordField.requestFocus();}
    			else if(nameSurname.equals("")) { 
    	     	    errorMessage.setText(getResources().getString(R.string.reg_error_name_invalid));
    	     	   	error.show();
    	     	    nameSurnameField.requestFocus();}
    			else if(position==0) {
    	     	    errorMessage.setText(getResources().getString(R.string.reg_error_country));
    	     	   	error.show();
    	      		}
    			else if(city.equals("")) {
    	     	    errorMessage.setText(getResources().getString(R.string.reg_error_cyti));
    	     	   	error.show();
    	      	    cityField.requestFocus();}
    			else if(address.equals("")) {
    	     	    errorMessage.setText(getResources().getString(R.string.reg_error_address));
    	     	   	error.show();
    	      	    addressField.requestFocus();}
    			else if(birthDay==0 || birthMonth==0 || birthYear==0){
	  		     	errorMessage.setText(getResources().getString(R.string.reg_error_birth_date));
		     	    error.show();}
     			else if(captchaCode.equals("")) {
	     			errorMessage.setText(getResources().getString(R.string.reg_error_captcha));
		     	    error.show();
		      	    captchaCodeEdit.requestFocus();}
    			else if(!termsOfService.isChecked()){
	     	     	errorMessage.setText(getResources().getString(R.string.reg_error_accept));
	     	     	error.show();}
    			else {
    				try {
    					// String values go through JSONObject.quote, which adds the surrounding
    					// quotes and escapes the contents. avatar and notification are wrapped in
    					// literal quotes, so they are sent as strings. Birth day, month and year
    					// are sent as the raw spinner text, not the parsed ints.
    					final String message= "{\"username\":"+JSONObject.quote(nickname)+",\"password\":"+JSONObject.quote(regPassword)+",\"email\":"+JSONObject.quote(mail)+",\"avatar\":\""+avatar+"\",\"language\":"+JSONObject.quote(language)+",\"name\":"+JSONObject.quote(nameSurname)+",\"birthDay\":"+JSONObject.quote(date)+",\"birthMonth\":"+JSONObject.quote(month)+",\"birthYear\":"+JSONObject.quote(year)+",\"cellphone\":"+JSONObject.quote(cellphone)+",\"gender\":"+JSONObject.quote(gender)+",\"emailNotifications\":\""+notification+"\",\"recaptcharesponse\":"+JSONObject.quote(captchaCode)+",\"recaptchachallenge\":"+JSONObject.quote(captchaHash)+",\"country\":"+JSONObject.quote(country)+",\"city\":"+JSONObject.quote(city)+",\"address\":"+JSONObject.quote(address)+"}";
    					Request request = new Request();
    					// The reply is read from request.result as soon as this call returns.
    					request.requestServer(getString(R.string.urlActions),"registerUser.php",message);
    					JSONObject datas = new JSONObject(request.result);

    					// The reply must hold an "error" object whose "code" is a numeric string,
    					// and 0 means success. A missing key or an unparsable reply throws and
    					// ends in the catch below.
    					JSONObject er = datas.getJSONObject("error");
    					int ercode = Integer.parseInt(er.getString("code"));
    					if(ercode==0)
    					{

							errorMessage.setText(getString(R.string.registration_complete));
							
		   		     	    error.show();
		   		     	    // Replaces the dialog's OK listener, so after a successful
		   		     	    // registration OK closes the whole screen with RESULT_OK instead of
		   		     	    // just the dialog.
		   		     	    Button ok = (Button)error.findViewById(R.id.errorbtnOk);
		   		     		ok.setOnClickListener(new OnClickListener()
		   		     		{
		   		     			public void onClick(View arg0)
		   		     			{
		   		     				Intent returnIntent = new Intent();  
		   		     		    	setResult(RESULT_OK, returnIntent);
		   		     		    	finish();
		   		     				error.cancel();
		   		     			}
		   		     		});
    					}
    				else{
    					// Non-zero codes are handed to ErrorCodes.checkform, which fills
    					// ecode.mess with the text shown to the user.
    					ErrorCodes ecode = new ErrorCodes(); 
        		  		ecode.checkform(ercode,Registration.this);
        		  		errorMessage.setText(ecode.mess);
		   		     	error.show();
    				}
    					
    				} catch (Exception e) {
    						// Any failure here, whether network, JSON or number parsing, is
    						// reported to the user as a missing internet connection.
    						e.printStackTrace();
    						errorMessage.setText(getString(R.string.no_internet_connection));
    						error.show();
    				}
    	    	}
    	    	}
    	    });	
	}
	
	/**
	 * Loads assets/avatars/a<avatar>.png; for example, avatar 42 reads "avatars/a42.png".
	 * Connectivity is checked before the local asset is read. When offline, it shows a toast and
	 * finishes with RESULT_OK, so pressing an arrow after the network drops also closes the
	 * screen.
	 */
	private void setAvatar(){
		if(isOnline()){
			Bitmap bitmap;
			String avatarName="a"+avatar+".png";
			try {
				bitmap = getBitmapFromAsset("avatars/"+avatarName);
				regAvatar.setImageBitmap(bitmap);
				} 
			catch (IOException e) {
				// An IOException, such as a missing asset, is only logged, and the previous image
				// stays on screen.
				e.printStackTrace();
				}}
		else{
			Toast msg =Toast.makeText(this,"No INTERNET connection !",Toast.LENGTH_LONG);
	  		msg.setGravity(Gravity.CENTER,msg.getXOffset()/2, msg.getYOffset()/2);
	  		msg.show();
	  		Intent returnIntent = new Intent();  
	  		setResult(RESULT_OK, returnIntent);
	  		finish();
			}}
	
	 /**
	  * Returns a value from start inclusive to end exclusive; for example, (1,170) gives 1..169.
	  * end must be greater than start, or nextInt throws IllegalArgumentException.
	  */
	 private int generateRandomNumber(int start, int end)
	    {
	        Random r = new Random();
	        return r.nextInt(end - start)+ start;
	    }

	 /**
	  * Returns true only when an active network exists and is connected or connecting.
	  * getActiveNetworkInfo returns null when there is no active network.
	  */
	 public boolean isOnline() {
	        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	            return true;
	        }
	        return false;
	    }

	 /**
	  * The path is relative to the assets root. decodeStream gives null when the data cannot be
	  * decoded as an image.
	  */
	 private Bitmap getBitmapFromAsset(String strName) throws IOException{
		    AssetManager assetManager = getAssets();
	 	    InputStream istr = assetManager.open(strName);
	 	    Bitmap bitmap = BitmapFactory.decodeStream(istr);
	 	    return bitmap;
	 	}

	 @SuppressLint("SetJavaScriptEnabled")
	 private class getThatCodeAndSetTheImage extends AsyncTask  <Long, Integer, Integer> {
			String reply="";		

		  	@Override
	 		protected Integer doInBackground(Long... params) {

		  		try {
	        		        // Create a new HttpClient and Post Header
		  			HttpClient client = new DefaultHttpClient();
		  			// Turns off the Expect: 100-continue handshake, so the body goes out with the
		  			// request without waiting for an interim reply from the server.
		  			client.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
		  			HttpPost request = new HttpPost(getResources().getString(R.string.urlRequests)+"captcha.php");
	           	       		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	           	       		UrlEncodedFormEntity form = new UrlEncodedFormEntity(nvps);
	           	       		form.setContentEncoding("application/x-www-form-urlencoded");
	           	       		request.setEntity(form);
	        	   			HttpResponse resp = client.execute(request);
	                		       // The Buffer for the INFO from php
	        	   			BufferedReader bis=new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
	        	   			// The buffer starts at capacity 50 and grows as bytes are appended.
	        	   			ByteArrayBuffer baf = new ByteArrayBuffer(50);
	        	   			int current;
	        	   			// Reads one character at a time until the reader returns -1 at end of
	        	   			// stream, casting each to a byte.
	        	   			while ((current=bis.read())!=-1)
	        	   			{
	        	   				baf.append((byte)current);
	        	   			}
        	  	       	reply=new String(baf.toByteArray());
        	   		}catch (Exception e) {
        	   			e.printStackTrace();
        	   		}
 		  		// The return value is ignored, and the result travels to onPostExecute through the
 		  		// reply field instead.
 		  		return 0;
	 		}
	
	 		@Override
	 		protected void onPostExecute(Integer result) {

	 			
	 			try{
	 			
		
	 				// onPostExecute runs on the UI thread, so the WebView can be touched here. The
	 				// same hash is later sent with the typed code as the captcha challenge.
	 				captchaHash=reply;
					webview = (WebView)findViewById(R.id.webCaptcha);
					webview.getSettings().setJavaScriptEnabled(true);
					// Shows the captcha page at 80 percent scale so it fits the layout's WebView.
					webview.setInitialScale(80);
					webview.loadUrl("http://www.google.com/recaptcha/api/image?c="+ captchaHash);
					 	 
	 			}
	 			catch(Exception e) {}
	 		}
	 		}

}
