/*
 * Shows a full-screen login form for a betting client, pre-filled from this activity's own
 * preferences, and opens gameSelector with the typed credentials. At creation it reads the
 * "bootup" and "disableall" flags from the app's shared "adminSettings" file; when "disableall" is
 * "1", onAttachedToWindow changes the window type and onKeyDown swallows the back, home and call
 * keys. A background checkServerNotice task fetches a server notice and hands it to the UI thread
 * through the returnedResult field, showing it in a dialog. The options menu opens adminSettings
 * only after the exit password from resources is entered.
 */
package ns.bet.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PokerTestActivity extends Activity {
	
	/**
	 * Stays 0 in the shown code, so the exit check below never fires here.
	 */
	int status = 0;
	Boolean logged = false;
	
	/**
	 * Both flags are overwritten in onCreate; a missing key yields "not found", which never equals
	 * "1", so the lockdown stays off.
	 */
	String bootValue="0";
	String disableAllValue="0";
	
	/**
	 * Written by checkServerNotice.doInBackground on a worker thread and read in onPostExecute;
	 * stays null if the request fails.
	 */
	String returnedResult=null;
	
	/**
	 * Activity-private preferences holding the "Mail" and "Pass" keys; read by the "Remember"
	 * lookup, which defaults to checked since no shown code writes it.
	 */
	SharedPreferences preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView, which is why this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( 
		WindowManager.LayoutParams.FLAG_FULLSCREEN,                                 
		WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   
		
		preferences = getPreferences(Activity.MODE_PRIVATE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		try {
			// Opens the app's own package context so the "adminSettings" file is read by name.
			Context con = createPackageContext("ns.bet.online", 0);
			SharedPreferences pref = con.getSharedPreferences(
					"adminSettings", Context.MODE_PRIVATE);
			bootValue = pref.getString("bootup", "not found");
			disableAllValue = pref.getString("disableall", "not found");
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

		//exit when the status flag is 2
		if(status==2)
			System.exit(10);
		
		//check if there is some new notice
		new checkServerNotice().execute((long) 0);
		
		//set logged flag to true
		logged=true;

		EditText username = (EditText) findViewById(R.id.username);
		username.setText(preferences.getString("Mail", null));
		
		EditText password = (EditText) findViewById(R.id.password);
		password.setText(preferences.getString("Pass", null));

		CheckBox rememberUser=(CheckBox)findViewById(R.id.checkBox1);
		// With no stored "Remember" value the box starts checked.
		rememberUser.setChecked(preferences.getBoolean("Remember", true));
		
    	ImageView exit = (ImageView) findViewById(R.id.exit);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v)
            {
            	finish();
            }
        });
		
    	
		// Passes the typed username and password to gameSelector as extras, with a fixed "a" as
		// userhash.
		Button prijavi = (Button) findViewById(R.id.loginbutton);
		prijavi.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(final View v){
				Intent i = new Intent();
				i.setClass(PokerTestActivity.this, gameSelector.class);
				i.putExtra("username", username.getText().toString());
				i.putExtra("password", password.getText().toString());
				i.putExtra("userhash","a");	

				// When checked, the current fields are saved; otherwise clear() wipes every key in
				// these preferences, including the saved Mail and Pass.
				if(rememberUser.isChecked()){
					SharedPreferences.Editor editor = preferences.edit();
	                String mail = username.getText().toString();
	                String pass = password.getText().toString();
	                editor.putString("Mail", mail);
	                editor.putString("Pass", pass);
	                editor.commit();
				}
				else
				{
	                SharedPreferences.Editor editor = preferences.edit();
	                editor.clear();
	                editor.commit();
				}

				// Reloads the fields from preferences: after saving they show the same text, after
				// clearing both become empty strings.
				username.setText(preferences.getString("Mail", ""));
				password.setText(preferences.getString("Pass", ""));
				
				//clear the activities above the target from the back stack
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);	    

			}	    
		});
		
    	ImageView support = (ImageView) findViewById(R.id.support);
        support.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v)
            {
            	Intent intent = new Intent(PokerTestActivity.this, Support.class);
            	startActivity(intent);
            }
        });
		
    	// Same view as exit above, so this listener replaces the finish() one; a tap ends the
    	// whole process instead of just this activity.
    	ImageView exits = (ImageView) findViewById(R.id.exit);
    	exits.setOnClickListener(new OnClickListener() {
        	
            @Override
            public void onClick(final View v)
            {
            	android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    	
    	
    	
		TextView registration = (TextView) findViewById(R.id.textRegistration);
		registration.setOnClickListener(new OnClickListener() {
    	
            @Override
            public void onClick(final View v)
            {
            	Intent intent = new Intent(PokerTestActivity.this, Registration.class);
            	startActivity(intent);
            }
        });
		
		
    	TextView forgotPassword = (TextView) findViewById(R.id.textForgotPass);
    	forgotPassword.setOnClickListener(new OnClickListener() {
        	
            @Override
            public void onClick(final View v)
            {
            	Intent intent = new Intent(PokerTestActivity.this, ForgotPassword.class);
            	startActivity(intent);
            }
        });

        
    	
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		// Turns off the lock screen while the app runs, so the device opens straight onto this
		// login screen.
		KeyguardManager mKeyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock mLock = mKeyGuardManager.newKeyguardLock("keyguard");
		mLock.disableKeyguard();
		
		
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		MenuInflater lMenuInflater = getMenuInflater();
		lMenuInflater.inflate(R.menu.mainmenu, pMenu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean lRetVal = true;
		
		final LayoutInflater inflater = LayoutInflater.from(this);
		
	    // Only item_exit is handled; any other item returns false so the system can process it.
	    switch (pItem.getItemId()) {

	    	case R.id.item_exit:
	    		final View textEntryView = inflater.inflate(R.layout.exitdialog, null);

	    		
	        	new AlertDialog.Builder(this)
	    		.setView(textEntryView)
	            .setTitle(getResources().getString(R.string.admin_settings_title))
	            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		              	public void onClick(DialogInterface dialog, int whichButton) {
		              		
		              		
		              		EditText exitPassword = (EditText) textEntryView.findViewById(R.id.exitpassword);

		              		// An exact, case-sensitive match with the exitpassword string resource
		              		// is required; a wrong entry just closes the dialog with no feedback.
		              		if(exitPassword.getText().toString().compareTo(getString(R.string.exitpassword))==0)
		              		{
			              		Intent i = new Intent();
			            		i.setClass(PokerTestActivity.this, adminSettings.class);
					
			    				//clear the activities above the target from the back stack
			    				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    				startActivity(i);
		              		}
		            	}
	            	})
	            .setNegativeButton("CANCEL", null)
	            .show();
	        	
	            break;
	    	
	        default:
	            lRetVal = false;
	            break;
	    }
		
		return lRetVal;
	    
	}
	
	
	@Override
	public void onAttachedToWindow() {
		// Only in lockdown mode is the window type changed and the superclass called; otherwise
		// the call does nothing.
		if(disableAllValue.equals("1")){
			this.getWindow().setType(
			       2004); // WindowManager.LayoutParams.TYPE_KEYGUARD, gone from the SDK
		        super.onAttachedToWindow();
		}
	}
	
	
	/**
	 * In lockdown mode ("disableall" equal to "1") back, home and call presses are consumed by
	 * returning true; all other keys, or any key when lockdown is off, go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
		if (keyCode == KeyEvent.KEYCODE_BACK && disableAllValue.equals("1")) {
            return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME  && disableAllValue.equals("1")) {
            return true;
		}
		if (keyCode == KeyEvent.KEYCODE_CALL  && disableAllValue.equals("1")) {
            return true;
		}
		
		return super.onKeyDown(keyCode, event);
         
	}

	
	/**
	 * Returns false when there is no active network (null info) and true when one is connected or
	 * still connecting.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = 
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	
	/**
	 * Runs the notice request off the UI thread; results travel through the returnedResult field
	 * rather than the Integer result, which is always null.
	 */
	private class checkServerNotice extends AsyncTask<Long, Integer, Integer> {
	    protected Integer doInBackground(Long... l) {
	         try {
	         	HttpClient client = new DefaultHttpClient();
	    	    // Stops the client from sending an Expect: 100-continue header and waiting for the
	    	    // server before sending the body.
	    	    client.getParams().setParameter("http.protocol.expect-continue", false);
	    	    // The endpoint is the urlRequests resource with "getServerNotice.php" appended;
	    	    // the form body is empty.
	    	    HttpPost post = new HttpPost(getString(R.string.urlRequests)+"getServerNotice.php");
	    	    
	    	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	    
	    	    UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nameValuePairs);
	    	    p_entity.setContentEncoding("application/x-www-form-urlencoded");
	    	    post.setEntity(p_entity);
	    	    HttpResponse tokenResponse = client.execute(post);
	            
	    	    BufferedReader in = new BufferedReader(new InputStreamReader(tokenResponse.getEntity().getContent()));
	    	    StringBuffer sb = new StringBuffer("");
	    	    String line = "";
  	    	   
	    	    // Only the first response line is kept, with the platform line separator appended;
	    	    // an empty body leaves returnedResult as "".
	    	    String NL = System.getProperty("line.separator");
	    	    //only one line as a response
	    	    line = in.readLine();
	    	    if (line != null)
	    	    	sb.append(line + NL);
	    	    
	    	    in.close();
	   
	    	    returnedResult= sb.toString();
	    	    
	         } catch (Exception e) {
	             // Any network or read failure is only logged, leaving returnedResult unchanged.
	             Log.i("====checkVersion===", "Res: " + e);
	         }
	         
	         return null;
	     }

	    protected void onPostExecute(Integer result) {

	    	try{
	    		
	    		// Parsing an empty or missing result throws, and the catch below only logs it, so
	    		// no dialog appears.
	    		JSONObject jsonRES = new JSONObject(returnedResult);
	    		// The literal string "null" means there is no notice; for example
	    		// {"notice":"Maintenance"} shows a dialog reading "Maintenance", while
	    		// {"notice":"null"} only logs.
	    		if(jsonRES.getString("notice").equals("null")){
		    	    Log.i("checkServerNotice", "Res: null je: " + jsonRES.getString("notice"));
	    		}else{
	    			Log.i("checkServerNotice", "Res: nije null" + jsonRES.getString("notice"));

		    			AlertDialog alertDialog = new AlertDialog.Builder(PokerTestActivity.this).create();		                
		                alertDialog.setTitle("NSBet Online News");
		                alertDialog.setMessage(jsonRES.getString("notice"));
		                // The single neutral button only dismisses the dialog.
		                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                    }
		                });
		                alertDialog.show();
	    		}
	    	 }catch(Exception e){
	    		 Log.i("====checkVersion===", "Res: " + e);
	    	 }
	    	
	    	
	    }
	}
	
}
