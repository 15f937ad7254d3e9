/*
 * Activity that acts as the hub after sign-in. It shows the player's nickname, balance, avatar and
 * online player count, and it opens the Lobby, SoccMain, Profile, Blagajna, nsbetSettings and
 * Support activities. When started with the userhash "a", it either reuses a hash saved in the
 * nsbetSettings preferences or runs checkVersion. checkVersion compares the server's version
 * string with the installed one, then either logs in through loginThisUser or downloads,
 * signature-checks and offers to install a new APK. Once a hash is known, getUserInfo and
 * getUserINfoandRefreshList post it to the server and fill the screen, and the refreshaj thread
 * repeats them every four seconds while running1 is true. Logging out overwrites the stored hash
 * with "0" and returns to PokerTestActivity.
 */
package ns.bet.online;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import ns.bet.online.TexasHoldem.Lobby;
import ns.bet.online.bank.Blagajna;
import ns.bet.online.bingo.SoccMain;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class gameSelector extends Activity {
	
	/**
	 * Display name shown in the player TextView; it is set from preferences or from the login
	 * reply, and being static it outlives this activity instance.
	 */
	public static String userNickName;
	
	Context con;
	private ProgressDialog mProgressDialog;
	String password;
	ImageView player_avatar;
	/**
	 * Static, so it is created once per process on the first onCreate and kept across later
	 * instances.
	 */
	static Leaky leak = null;
	/**
	 * Balance exactly as the server sent it, kept as a string; roundDecimals turns it into the
	 * shown amount, and it is passed raw to SoccMain and Blagajna.
	 */
	public static String userBalance;
	/**
	 * Last avatar loaded by getUserInfo, either custom or from assets; it stays null until the
	 * first reply has been handled.
	 */
	public static Bitmap playerAvatar;
	/**
	 * Full-screen loading dialog; it is shown only on the "a" path and dismissed when a login
	 * error arrives or when the server status reply has been shown.
	 */
	Dialog dialoga;
	RelativeLayout popup_news;
	ImageView popupClose;
	ImageView load1;
	ImageView load2;
	ImageView load3;
	TextView loadingMessage;
	SharedPreferences pref;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0; //progress dialog za download
	String username;
	/**
	 * Session hash sent in every request body; it starts as the intent extra and is replaced by
	 * the stored hash or by a freshly issued one.
	 */
	public static String userhash;
	/**
	 * Last parsed JSON reply, shared by loginThisUser and getUserINfoandRefreshList; each of them
	 * overwrites it.
	 */
	JSONObject datas;
	/**
	 * Version string from androidversion.php, compared with the installed versionName.
	 */
	String vr;
	File rootDir = Environment.getExternalStorageDirectory();//dohvacanje root dir za sdcard
	public String fileName = "NSBetAndroidPokerOnline.apk"; //Ime koje ce biti dato dowlodanom fajlu
	public String fileURL = "http://downloads.example/NSBetAndroidPokerOnline.apk"; //Putanja asserta sa web servera
	/**
	 * Raw login reply body, written by loginThisUser in the background and parsed on the UI
	 * thread; if the request failed it stays empty, and the JSON parse then throws into the catch.
	 */
	String html = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		
		//Uklanjanje statusne trake
		//===========================================================
		if(leak == null){
			leak = new Leaky();
		}
		
		// Window features must be requested before setContentView, so these calls stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
			//----------------------
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_select);
		
		// The starting intent must carry extras with username, password and userhash; without
		// extras getExtras returns null and this line throws, and a null userhash would throw at
		// the equalsIgnoreCase check further down.
		Bundle extras = getIntent().getExtras();
		username = extras.getString("username");
		password = extras.getString("password");
		userhash = getIntent().getExtras().getString("userhash");
		
		//Popup vijesti na pocetku
		//===============================================
		popup_news = (RelativeLayout) findViewById(R.id.popup_news);
		popup_news.setVisibility(View.GONE);
		popupClose = (ImageView) findViewById(R.id.popClose);
		popup_news.setVisibility(View.GONE);
		
		checkAndCreateDirectory("/my_downloads"); //Kreriranje direktorije za downloadovane fajlove
		
		// Records in nsbetSettings that the news popup was closed, reaching the preference file
		// through a context for this package, and then hides the panel.
		popupClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Context con = createPackageContext("ns.bet.online", 0);
					SharedPreferences pref = con.getSharedPreferences("nsbetSettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("PopupNews", "1");
					editor.commit();
				} catch (NameNotFoundException e) {
					Log.i("Popup Close Commit", "Err: "+e);
				}
				popup_news.setVisibility(View.GONE);
			}
		});
		//-----------------------------------------------------
		player_avatar = (ImageView) findViewById(R.id.avatarid);
		
		//Verzija
		//--------------------------------------------
    	PackageInfo pInfo = null;
		// Shows the installed versionName, which is the same value checkVersion compares with the
		// server.
		try {
			pInfo = getPackageManager().getPackageInfo("ns.bet.online", 0);
			TextView version = (TextView) findViewById(R.id.version);
			version.setText(pInfo.versionName);
		} catch (NameNotFoundException e) {
			Log.i("gameSelector Version", "Err: "+e);
		}
    	//----------------------------------
		
		
		//------------Go to Poker--------------------------------------------
		ImageView poker = (ImageView) findViewById(R.id.game1);
		poker.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
			      	Intent i = new Intent();
			      	i.setClass(gameSelector.this, Lobby.class);
			      	// FLAG_ACTIVITY_CLEAR_TOP brings an existing Lobby forward and removes the
			      	// activities above it instead of stacking a second copy.
			      	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      	startActivity(i);
				}
			});
		//------------------------------------------------------------------------
		
		Button help = (Button) findViewById(R.id.help);
		help.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		      	Intent i = new Intent();
		      	i.setClass(gameSelector.this, nsbetSettings.class);
		      	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      	startActivity(i);
				
			}
		});
		
		//------------Go to BINGO------------------------------------
		ImageView bingo = (ImageView) findViewById(R.id.game2);
		bingo.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
			      	Intent i = new Intent();
			      	i.setClass(gameSelector.this, SoccMain.class);
			      	// SoccMain gets the hash and the raw balance string; the balance may still be
			      	// null if no login or getUserInfo reply has set it in this process.
			      	i.putExtra("userhash", userhash);
			      	i.putExtra("balance", userBalance);
			      	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      	startActivity(i);
				}
			});
		//-----------------------------------------------------------
		
		//Go to profile
		//----------------------------------
		ImageView profil = (ImageView) findViewById(R.id.avatarid);
		profil.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(gameSelector.this, Profile.class); 
				// PNG is lossless, so the quality argument 50 has no effect; the compressed bytes
				// travel in the intent under the key byteArray.
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				if(playerAvatar != null) { // none until userInfo.php has answered
					playerAvatar.compress(Bitmap.CompressFormat.PNG, 50, bs);
					i.putExtra("byteArray", bs.toByteArray());
				}
				i.putExtra("hash", userhash);
				startActivity(i);
			}
		});
		//--------------------------------------
		
		Button banka = (Button) findViewById(R.id.blagajna);
		banka.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		      	Intent i = new Intent();
		      	i.setClass(gameSelector.this, Blagajna.class);
		      	i.putExtra("hash", userhash);
		      	i.putExtra("balance", userBalance);
		      	startActivity(i);
				
			}
		});
		
		
		ImageView exit = (ImageView) findViewById(R.id.exit);
		exit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isOnline())
				{
					new logOutUser().execute((long)0);
					running1=false;
				}
				else
				{
					Toast msg = Toast.makeText(gameSelector.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
					msg.show();
					finish();
				}
			}
		});
		
		

    	
    	
    	// Logs out through the server when a network is up; offline it only shows a toast and
    	// returns to PokerTestActivity, leaving the stored hash in place.
    	ImageView logout = (ImageView) findViewById(R.id.exit);
    	logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(isOnline())
				{
					new logOutUser().execute((long)0);
				}
				else
				{
					Toast msg = Toast.makeText(gameSelector.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
					msg.show();
					
					Intent i = new Intent();
			      	i.setClass(gameSelector.this, PokerTestActivity.class);
			      	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      	startActivity(i);
				}
			}
		});
    	
    	ImageView support = (ImageView) findViewById(R.id.support);
    	support.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(gameSelector.this,Support.class);
    			startActivity(intent);
    		}
    	});

		
    	
    	//Loading dialog
    	//==================
    	dialoga = new Dialog(gameSelector.this, R.style.loading_full);
        dialoga.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialoga.setContentView(R.layout.loading);       	
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    	lp.copyFrom(dialoga.getWindow().getAttributes());
    	lp.width = WindowManager.LayoutParams.FILL_PARENT;
    	lp.height = WindowManager.LayoutParams.FILL_PARENT;
    	
    	// loadingMessage and load1 to load3 belong to the dialog's layout, so they are looked up
    	// on dialoga, not on the activity.
    	loadingMessage = (TextView) dialoga.findViewById(R.id.loadingMessage);
    	load1 = (ImageView) dialoga.findViewById(R.id.load1);
    	load2 = (ImageView) dialoga.findViewById(R.id.load2);
    	load3 = (ImageView) dialoga.findViewById(R.id.load3);
    	//-------------------------
    	
    	if(userhash.equalsIgnoreCase("a"))
    	{
    		if(isOnline())
        	{
        		loadingMessage.setText("Sending data to server...");
        		dialoga.setCancelable(true);
        		dialoga.show();
        		dialoga.getWindow().setAttributes(lp);
        		
        		try {
    				con = createPackageContext("ns.bet.online", 0);
    				pref = con.getSharedPreferences("nsbetSettings", Context.MODE_PRIVATE);
    				// Missing keys come back as "not found", and "0" is what logOutUser writes, so
    				// both mean no saved session and lead to a version check and a fresh login.
    				String storedHash = pref.getString("userHash", "not found");
    				String storedNickName = pref.getString("userNickName", "not found");
    				Log.i("aaaaaaaaaaaaaaa", "res: "+storedHash);
    				if(storedHash.equals("not found") || storedHash.equals("0")){
    					//Verifikovanje i dobavljanje hash-a
    					new checkVersion().execute((long)0);
    					
    				}else{
    					// A saved session replaces the "a" value, so every later request sends the
    					// stored hash.
    					userhash = storedHash;
    	    	    	userNickName = storedNickName;
    	    	    	
    	    	    	// running1 must be true before start(), because run() only enters its loop
    	    	    	// while the flag is set; otherwise the thread would end at once.
    	    	    	running1=true;
    	    	    	refreshaj.start();
    	    	    	//Dobavi user informacije
    	    	    	new getUserInfo().execute((long)0);
    	    	    	//Dobavi informacije o ukupno korisnika na serveru
    	    	    	new getUserINfoandRefreshList().execute((long)0);
    				}
    				
    				
    			} catch (NameNotFoundException e1) {
    				e1.printStackTrace();
    			}
        		
        	}
        	else
        	{
        		Toast msg = Toast.makeText(gameSelector.this, "No INTERNET connection !", Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
				msg.show();
				
				Intent i = new Intent();
		      	i.setClass(gameSelector.this, PokerTestActivity.class);
		      	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      	startActivity(i);
        	}
    	}
    	else
    	{
    		// The intent's hash is used directly here, and the loading dialog is never shown on
    		// this path.
    		running1=true;
    		refreshaj.start();
	    	//Dobavi user informacije
	    	new getUserInfo().execute((long)0);
	    	//Dobavi informacije o ukupno korisnika na serveru
	    	new getUserINfoandRefreshList().execute((long)0);
    	}
    	
    	
    	
	}
	
	//==========================Pause Activity==================================
	@Override
	protected void onPause() {
		super.onPause();
		
		// When the pause comes from the screen turning off, Lobby is started with CLEAR_TOP; a
		// pause with the screen still on does nothing extra.
		PowerManager powerManager = (PowerManager)
		this.getSystemService(this.POWER_SERVICE);
		// check if screen is on and else return..
		boolean isScreenOn = powerManager.isScreenOn();   
		if (isScreenOn == false) {
			Intent i=new Intent();
	      i.setClass(gameSelector.this, Lobby.class);            
	      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      startActivity(i);
		}
	}
	//------------------------------------------------------------------------
	
	public static Bitmap getBitmap() {
		// Returns the shared avatar, or null before any getUserInfo reply has been handled.
		return playerAvatar;
	}
	
	@Override
	public void onBackPressed() {
		// Clearing running1 before interrupt matters: the interrupt cuts the four-second sleep
		// short, the catch logs it, and the loop then sees running1 false and ends.
		running1=false;
		refreshaj.interrupt();
		if(isOnline())
		{
			new logOutUser().execute((long)0);
		}
		else
		{
			Toast msg = Toast.makeText(gameSelector.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
			msg.show();
			finish();
		}
	}
	
	//======================Provjera interneta===================
	public boolean isOnline() {
        // A network that is still connecting also counts as online; with no active network
        // getActiveNetworkInfo returns null and the result is false.
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	//--------------------------------------
	
	
	//==========LOGOUT User=================
	private class logOutUser extends AsyncTask<Long, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(Long... params) {
			try {
				
				// Stops the refresh loop even when logout was started from the exit image rather
				// than from onBackPressed.
				running1=false;
				
				// The reply is only logged inside requests, and any failure is swallowed here, so
				// onPostExecute still clears the session.
				requests(getString(R.string.urlActions), "logout.php", userhash);
				
	        }
	        catch(Exception e) {e.printStackTrace();}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try {
						SharedPreferences.Editor editor = getSharedPreferences("nsbetSettings", MODE_PRIVATE).edit(); // pref is unset when started with a hash (from bingo)
						// Writing "0" makes the next start with hash "a" treat the session as
						// absent, through the stored-hash check in onCreate.
						editor.putString("userHash", "0");
						editor.putString("userNickName", "");
						editor.commit();
						
						Intent i=new Intent();
				    	// CLEAR_TOP returns to an existing PokerTestActivity and drops this
				    	// screen, which sits above it.
				    	i.setClass(gameSelector.this, PokerTestActivity.class);
				    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	startActivity(i);
				
			} catch (Exception e) {
				Log.i("===logOutUser====","GRESKA: "+e);
			}
			
		}
		
	}
	//------------------------------------
	
	
	//============getUserInfo=====================
	private class getUserInfo extends AsyncTask<Long, Integer, Integer> {
		/**
		 * Raw userInfo.php body, filled in the background and parsed again in onPostExecute.
		 */
		String reply="";
		Bitmap bitmap2; // the custom avatar, fetched here off the UI thread

		@Override
		protected Integer doInBackground(Long... params) {
			try {
				
				  HttpClient client = new DefaultHttpClient();
				  // Turning off expect-continue makes the client send the body at once instead of
				  // waiting for a 100 Continue reply.
				  client.getParams().setParameter("http.protocol.expect-continue", false);
				  HttpPost request = new HttpPost(getString(R.string.urlRequests)+"userInfo.php");
				  List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				  // The request body is one form field named message, holding a JSON object with
				  // the hash; requests and getUserINfoandRefreshList send the same shape.
				  postParameters.add(new BasicNameValuePair("message", "{\"hash\":\""+userhash+"\"}"));
				  UrlEncodedFormEntity formEntity;
				  formEntity = new UrlEncodedFormEntity(postParameters);
				  formEntity.setContentEncoding("application/x-www-form-urlencoded");
				  request.setEntity(formEntity);
				  HttpResponse response = client.execute(request);

				  BufferedReader bis = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				  ByteArrayBuffer baf = new ByteArrayBuffer(50);

				   int current = 0;
				   // Reads the body one char at a time into a growing byte buffer, and new String
				   // then decodes it with the platform's default charset.
				   while((current = bis.read()) != -1){
				      baf.append((byte)current);
				   }

				   /* Convert the Bytes read to a String. */
				   reply = new String(baf.toByteArray());
				   
				   JSONObject data = new JSONObject(reply);
				   // The image address is serverAddress plus the avatars path, the customAvatar
				   // name and .png; if the fetch or decode fails, bitmap2 stays null and the
				   // exception is only printed.
				   if(data.has("customAvatar"))
					   bitmap2 = BitmapFactory.decodeStream((InputStream)new URL(getString(R.string.serverAddress)+"nsbetonlinev2/client/avatars/"+data.getString("customAvatar")+".png").getContent());
					
			}catch(Exception e){
				e.printStackTrace();
			}
			// Always returns 0; a failed request shows only as an empty reply, which makes the
			// parse in onPostExecute throw into its catch.
			return 0;
		}
		
		/*
		 *Accepts the name of an asset and returns a
		 *bitmap of that image to be used in your layouts. 
		 **/
		
		private Bitmap getBitmapFromAsset(String strName) throws IOException {
		    // Opens the named file under the app's assets; when it is missing, IOException
		    // propagates to the catch in onPostExecute.
		    AssetManager assetManager = gameSelector.this.getAssets();
		    InputStream istr = assetManager.open(strName);

			Bitmap bitmap = BitmapFactory.decodeStream(istr);

		    return bitmap;
		}
		
		
		@Override
		protected void onPostExecute(Integer result) {
			try {
				// balance is required: if the reply lacks it, getString throws and nothing on
				// screen is updated this round.
				JSONObject data = new JSONObject(reply);
				
					userBalance = data.getString("balance");
					//Ucitavanje avatar slike
					//=======================================================================
						// Ako je customAvatar u data var
						if(data.has("customAvatar")){
	                		
	                		playerAvatar = bitmap2;
	                		
							player_avatar.setImageBitmap(bitmap2);
						//Ako je oban avatar iz asset foldera
						} else {
							// Built-in avatars are looked up by this string; for example, avatar
							// "7" gives the asset path avatars/a7.png.
							String avatar = data.getString("avatar");
							String ime = "a"+avatar+".png";
							Bitmap bitmap = this.getBitmapFromAsset("avatars/"+ime);
							player_avatar.setImageBitmap(bitmap);
							
	                		playerAvatar = bitmap;
						}
					//=======================================================================
					TextView amount = (TextView) findViewById(R.id.amount);
					// Example: balance "12.3456" is cut by roundDecimals to 12.34 and shown as
					// "12.34 €".
					amount.setText(Float.toString(roundDecimals(userBalance))+ " \u20ac");
					
					
					TextView nickName = (TextView) findViewById(R.id.player);
					// The nickname comes from the shared field set at login or from preferences,
					// not from this reply.
					nickName.setText(userNickName);
			}catch(Exception e){
				Log.i("===GetUserInfo====", "GRESKA: "+e);
			}
			
			
			
		}
		
	}
	//----------------------------------
	
	//Odsijeca iznos na najvise dvije decimale
	public static float roundDecimals(String number){
		// Stays 0 when the dotted branch fails, so an amount that cannot be split shows as 0.0.
		float numb = 0;
		
		// Truncates rather than rounds: "3.999" gives first "3" and second "999", so ab is "99"
		// and the result is 3.99, while "7.5" keeps its one digit and gives 7.5.
		if(number.contains(".")) {
			try{
				
				
			// If the text ends with the dot, as in "5.", only one token exists, the second
			// nextToken throws, and the catch leaves 0; with more than one dot, as in "1.2.3",
			// only the first two parts count, giving 1.2.
			StringTokenizer tokens = new StringTokenizer(number, ".");
		    String first = tokens.nextToken();
		    String second = tokens.nextToken();
		    
		    
		    
		    	if(second.length()>1)
		    	{
			    	String ab = second.substring(0, 2); //uzima prve dvije cifre
			        numb = Float.parseFloat(first+"."+ab);
		    	}
		    	else
		    	{
		    		numb = Float.parseFloat(first+"."+second);
		    	}
		    
		    
			}catch(Exception e){
				Log.i("roundDecimals", "Error: "+e);
				Log.i("roundDecimals", "Error: "+number);
			}
		}
		else
		{
			// Whole amounts like "100" parse directly to 100.0; on this branch an empty or
			// non-numeric string throws NumberFormatException to the caller, and a null number
			// already throws at contains.
			numb = Float.parseFloat(number);
		}
	    
	    
	    return numb;
		
	}
	
	/**
	 * Shared between the UI thread and refreshaj: it is set true before the thread starts and set
	 * false by logout and back to end the loop.
	 */
	boolean running1 = false;
	
	/**
	 * Polling thread: while running1 stays true it waits four seconds and then launches fresh
	 * getUserInfo and getUserINfoandRefreshList tasks, so the balance, avatar and player count
	 * refresh about every four seconds.
	 */
	private Thread refreshaj = new Thread() {
		
		public void run() {
			// If running1 is false and the thread is not interrupted when it starts, run() returns
			// at once without polling.
			if(running1 || (interrupted())) {
				while (running1) {
					Log.i("999999999999999", "Status: "+running1);
					try {
						
						// The sleep comes first, so the first refresh fires four seconds after
						// start; an interrupt during the sleep lands in the catch below.
						sleep(4000);
						
						// Each round creates new task objects, because an AsyncTask instance can
						// be executed only once.
						new getUserInfo().execute((long)0);
						new getUserINfoandRefreshList().execute((long)0);
						
						Log.i("REFRESHAJ THREAD", "GameSelectorrrr: ");
					}
					catch (Exception e) {
						Log.i("REFRESHAJ THREAD", "Error: "+e);
					}
					// while running
				}
			}
		}
	};
	
	//Cekiraj direktoriju i kreiraj ako ne postoji
	//=======================================================================
	public void checkAndCreateDirectory(String dirName){
		// The name is appended directly to the external storage root, so dirName should begin with
		// a slash, as "/my_downloads" does; mkdirs also creates missing parent folders.
		File new_dir = new File( rootDir + dirName );
		if( !new_dir.exists() ){
			new_dir.mkdirs();	
		}
	}
	//=======================================================================
	
	//Provjera versije na serveru (AKO NIJE ODGOVARAJUĆA BIĆE PREUZETA NOVA VERZIJA SA SERVERA)
	//====================================================================
	private class checkVersion extends AsyncTask<Long, Integer, Integer> {
		@Override
		protected Integer doInBackground(Long... params) {
			try{
				
				  HttpClient client = new DefaultHttpClient();
				  client.getParams().setParameter("http.protocol.expect-continue", false);
				  HttpPost request = new HttpPost(getString(R.string.urlRequests)+"androidversion.php");
				  List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				  // The body carries the literal word hash as its value rather than userhash.
				  postParameters.add(new BasicNameValuePair("message", "{\"hash\":\"hash\"}"));
				  UrlEncodedFormEntity formEntity;
				  formEntity = new UrlEncodedFormEntity(postParameters);
				  formEntity.setContentEncoding("application/x-www-form-urlencoded");
				  request.setEntity(formEntity);
				  HttpResponse response = client.execute(request);
				  StringBuffer sb = new StringBuffer("");
				  BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				  String NL = System.getProperty("line.separator");
				  String line  = "";
				  int count =1;

	                      // Only the first line is kept: count starts at 1, the first pass appends
	                      // a line and makes count 2, and the test then stops; a reply spread over
	                      // several lines would be cut short and fail to parse.
	                      while((line = in.readLine()) != null && count==1) {
	                             sb.append(line+ NL);
	                             count++;
	                      }
	                      in.close();

	                      String result = sb.toString();
	                      JSONObject js = new JSONObject(result);

				vr = js.getString("version");

				Log.i("Version: ", "nm: "+vr);

			}catch(Exception e) {
				Log.i("====checkVersion===", "Res: "+e);
				return null;
			}


			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try{
				
				//Verzija
				//--------------------------------------------
		    	CharSequence t = "ns.bet.online";
		    	PackageInfo pInfo = null;
		    	pInfo = getPackageManager().getPackageInfo(t.toString(), 0);
		    	
		    	// Exact string match: installed "1.2" against server "1.2.0" counts as different
		    	// and triggers the download.
		    	if(pInfo.versionName.equals(vr)){
		    		Log.i("=====Verzija: ", "Odgovarajuća");
		    		new loginThisUser().execute((long)0);
		    	}
		    	else
		    	{
		    		//Downloaduj nov app
		    		new DownloadFileAsync().execute(fileURL);
		    	}
				
			}catch(Exception e){
				Log.i("====checkVersion===", "Res: "+e);
			}
			
		}
	}
	//================================================================================================
	
	//================================================================================================
	//================================================================================================
	//======================================DOWNLOAD APP==============================================
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On first use showDialog builds the dialog through onCreateDialog, which also sets
			// mProgressDialog; onProgressUpdate relies on that field.
			showDialog(DIALOG_DOWNLOAD_PROGRESS); //Kada se pozove, stvara Dialog
		}

		@Override
		protected String doInBackground(String... urls) {
		       int count;
		       try {

		            URL url = new URL(fileURL);
		            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		            connection.setRequestMethod("GET");
		            connection.setDoOutput(false); // true would turn the GET into a POST
		            connection.connect();   

		            // Total size from the Content-Length header, used as the denominator of the
		            // percentage below.
		            int lenghtOfFile = connection.getContentLength();

		            // The APK is written to the external storage root under fileName, replacing an
		            // earlier download with the same name.
		            OutputStream output = new FileOutputStream(new File(rootDir+"/", fileName));

		            // input stream za citanje fajla
		            InputStream in = null;
		            in = connection.getInputStream();
		           
		            byte data[] = new byte[1024];

		            long total = 0;

		            while ((count = in.read(data)) > 0) 
		            { 
		                // Progress is the share of bytes read so far; for example, 512 of 2048
		                // bytes gives (512*100)/2048 = 25, and total is a long so multiplying by
		                // 100 does not overflow int for large files.
		                total += count; 
		                // publishing the progress....
		                publishProgress(""+(int)((total*100)/lenghtOfFile));//Prikazuje trenutan napredak u procentima

		                // writing data to file .... Ono sto se upisuje u file, dok je inputstream napravljen da cita fajl
		                output.write(data, 0, count); 
		            } 

		            output.close(); 
		        }
		        catch (Exception e) {}
			// Returns null in every case, so onPostExecute learns nothing from the result and
			// checks the file itself.
			return null;	
		}
		
		@Override //Update progrsa
		protected void onProgressUpdate(String... progress) {
			// Progress arrives as a percentage string and is parsed back to set the bar, whose
			// maximum is 100.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
		
		@Override //Poslije dowloanda
		protected void onPostExecute(String unused) {
			// The dialog is closed first, so it goes away whether or not the install is offered.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			
			// The install prompt opens only for an archive with this app's package name and
			// signatures.
			if (!hasSameSignature(new File(rootDir+"/", fileName))) {
				Log.i("DownloadFileAsync", "Downloaded package does not match installed application");
				return;
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
            // The path spells out the same file that rootDir and fileName name above; NEW_TASK
            // starts the package installer in its own task.
            intent.setDataAndType(Uri.parse("file://"+rootDir+"/NSBetAndroidPokerOnline.apk"), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
		}
		
		/**
		 * Reads signatures from the downloaded archive and from the installed app. A missing or
		 * unparsable archive, an empty signature list, a different package name or no installed
		 * signatures all give false; otherwise the two arrays must match element by element, in
		 * the same order.
		 */
		private boolean hasSameSignature(File apk) {
			try {
				PackageManager pm = getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				if (archive == null || archive.signatures == null || archive.signatures.length == 0
						|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
					return false;
				}
				return Arrays.equals(archive.signatures, installed.signatures);
			} catch (NameNotFoundException e) {
				return false;
			}
		}
		
	}
	
	
	
	//-------------INICIJACIJA PROGRES DIALOGA---------------------
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Only DIALOG_DOWNLOAD_PROGRESS is handled; any other id yields null, so showDialog then
	    // creates nothing.
	    switch (id) {
	    case DIALOG_DOWNLOAD_PROGRESS: //kreiraj dialog sa ID0
	        mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage("Downloading update...");
	        mProgressDialog.setIndeterminate(false);
	        // A maximum of 100 matches the percentages published by the download task.
	        mProgressDialog.setMax(100);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(false); //zabrani prekidanje dialoga na dugme back_button
	        mProgressDialog.show();
	    
	        return mProgressDialog;
	    
	    default:
	        return null;
	    }
	}
	//---------------------------------------------------------------
	
	class Leaky {
		void doSomething() {
			Log.i("LEEEEEEEEEEEEAKKKKKKKKKKKKKK", "Leak: "+leak);
		}
	}
	
	//Slanje zahtijeva i zaprimanje
	//-------------------------------------------------------------------------------------
	public String requests(String url, String request, String hash) throws IOException 
    {
           // Offline it skips the network and returns the literal "error"; online it returns the
           // whole body with a line separator after each line, and network errors propagate as
           // IOException.
           if(this.isOnline())
           {
                  HttpClient client = new DefaultHttpClient();
                  client.getParams().setParameter("http.protocol.expect-continue", false);

                  HttpPost request1 = new HttpPost(url+request);
                  List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                  postParameters.add(new BasicNameValuePair("message", "{\"hash\":\""+hash+"\"}"));
                  UrlEncodedFormEntity formEntity;
                  formEntity = new UrlEncodedFormEntity(postParameters);
                  formEntity.setContentEncoding("application/x-www-form-urlencoded");
                  request1.setEntity(formEntity);
                  HttpResponse response2 = client.execute(request1);

                  BufferedReader in = new BufferedReader(new InputStreamReader(response2.getEntity().getContent()));
                  StringBuffer sb = new StringBuffer("");
                  String line = "";
                  String NL = System.getProperty("line.separator");
                  while ((line = in.readLine()) != null) {
                         sb.append(line + NL);
                  }
                  in.close();
                  String rezultato = sb.toString();
                  Log.i("Loging out", "Res: "+rezultato);
                  return rezultato;

           }
           else
           {
                  return "error";
           }
    }
	//------------------------------------------------------------------------------------
    
    //Provjeravanje da li se mogu logovati na server
    //=========================================================================
    private class loginThisUser extends AsyncTask<Long, Integer, Integer>
    {
            @Override
            protected Integer doInBackground(Long... params) 
            {
            	  	HttpClient httpclient = new DefaultHttpClient();
                    // Logs in with the username and password taken from the intent extras in
                    // onCreate.
                    HttpPost httppost = new HttpPost(getString(R.string.urlActions)+"login.php");
                    try {
                    	
                    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    					  // JSONObject.quote wraps and escapes the username and password, so
    					  // quotes or backslashes in them keep the JSON valid; version and
    					  // platform are fixed strings.
    					  nameValuePairs.add(new BasicNameValuePair("message", "{\"username\":"+JSONObject.quote(username)+",\"password\":"+JSONObject.quote(password)+",\"version\":\"1.2\",\"platform\":\"android\"}")); //Podaci koji se salju
    					  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    					
    					  //Poslan je zahtjev i prihvacen je
    				      HttpResponse response = httpclient.execute(httppost);
    				      
    				      //Parsiranje JSON-a
    				      BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    				      StringBuffer sb = new StringBuffer("");
    				      String line  = "";
    				      String NL = System.getProperty("line.separator");
    				      while((line = in.readLine()) != null) {
    				             sb.append(line+ NL);
    				      }
    				      in.close();
    	
    				      // html is assigned only on success; after an I/O failure it keeps its
    				      // previous value, which starts empty.
    				      html = sb.toString();
    					
                    } catch (ClientProtocolException e) {
                    	Log.i("loginThisUser doInbackkground", "Err1: "+e);
                    }catch (IOException e) {
                    	Log.i("loginThisUser doInbackkground", "Err2: "+e);
                    }
                    return null;
            }
            @Override
            protected void onPostExecute(Integer result) {
            	  	
            	  	try{
            	  		// The loading icons and message switch to the second stage before parsing,
            	  		// whatever the reply holds.
            	  		load1.setBackgroundResource(R.drawable.loadingicon11);
  	    				loadingMessage.setText(getResources().getString(R.string.loading_message_2));
  	    				load2.setBackgroundResource(R.drawable.loadingicon21);
  	    	        	load3.setBackgroundResource(R.drawable.loadingicon31);
            	  		
                    	datas = new JSONObject(html);
                    	if(datas.has("error")){
								dialoga.dismiss();
								JSONObject er = datas.getJSONObject("error");
								// The code is parsed to an int before the check below; a
								// non-numeric code throws here into the catch, with the loading
								// dialog already dismissed.
								int ercode = Integer.parseInt(er.getString("code"));
								
								//Ako je već ulogovan ne smije nikuda
								if("50".equals(er.getString("code"))){
									
									refreshaj.start();
									
								}
								else
								{
									
									// The toast text is read from ecode.mess after checkform runs
									// with the numeric code and this activity, and the user then
									// returns to PokerTestActivity.
									ErrorCodes ecode = new ErrorCodes();
									ecode.checkform(ercode, gameSelector.this);
									
									Toast msg = Toast.makeText(gameSelector.this, ecode.mess, Toast.LENGTH_LONG);
									msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
									msg.show();
									
									Intent i=new Intent();
									i.setClass(gameSelector.this, PokerTestActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									
								}
						}
						else
						{
							// A success reply holds a login object with hash, displayName and
							// balance; the shared fields take these values before the tasks start,
							// because those tasks send userhash.
							JSONObject data = datas.getJSONObject("login");
							
							userhash = data.getString("hash");
							userNickName = data.getString("displayName");
							userBalance = data.getString("balance");
							
							new getUserInfo().execute((long)0);
							new getUserINfoandRefreshList().execute((long)0);
	    	    	    	
	    	    	    	running1=true;
	    	    	    	
	    	    	    	refreshaj.start();
	    	    	    	
	    	    	    	// pref was set in onCreate on the "a" path, the only path that reaches
	    	    	    	// this task, so the saved hash lets the next start skip the login.
	    	    	    	SharedPreferences.Editor editor = pref.edit();
	    					editor.putString("userHash", userhash);
	    					editor.putString("userNickName", ""+userNickName);
	    					editor.commit();
	    					
						}
						
            	  	}catch(Exception e){
            	  		Log.i("====loginThisUser===", "Res: "+e);
            	  	}
          
            }
    }
    
	//================================================================
		private class getUserINfoandRefreshList extends AsyncTask<Long, Integer, Integer> {
			/**
			 * Raw serverStatus.php body, empty if the request failed.
			 */
			String reply = "";

			@Override
			protected Integer doInBackground(Long... params) {
							try{

							  HttpClient client = new DefaultHttpClient();
							  client.getParams().setParameter("http.protocol.expect-continue", false);
							  // Posts to serverStatus.php with the same one-field JSON body that
							  // getUserInfo sends.
							  HttpPost request1 = new HttpPost(getString(R.string.urlRequests)+"serverStatus.php");
							  List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
							  postParameters.add(new BasicNameValuePair("message", "{\"hash\":\""+userhash+"\"}"));
							  UrlEncodedFormEntity formEntity;
							  formEntity = new UrlEncodedFormEntity(postParameters);
							  formEntity.setContentEncoding("application/x-www-form-urlencoded");
							  request1.setEntity(formEntity);
							  HttpResponse response1 = client.execute(request1);

							  BufferedReader bis = new BufferedReader(new InputStreamReader(response1.getEntity().getContent()));
							  ByteArrayBuffer baf = new ByteArrayBuffer(50);

							   int current = 0;
							   while((current = bis.read()) != -1){
							      baf.append((byte)current);
							   }

							   /* Convert the Bytes read to a String. */
							   reply = new String(baf.toByteArray());

							}catch(Exception e){
								e.printStackTrace();
							}
					return 0;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
					
				String numPlayers;
				try{
					//Dobijam trenutan broj igraca na serveru
					//====================================================
					datas = new JSONObject(reply);

						// numberOfPlayers is read as a string and shown unchanged.
						numPlayers = datas.getString("numberOfPlayers");
						TextView playersOnline = (TextView) findViewById(R.id.playersOnline);
						playersOnline.setText(numPlayers);
						
						
						
						// Dismissal happens only after the count is shown; if parsing fails, the
						// catch skips it and the loading dialog stays up until a later refresh
						// round succeeds or the user cancels it.
						dialoga.dismiss();
					
				}catch(Exception e){
					Log.i("GetUserInfoAndRefreshList", "Err: "+e);
				}
			}
		}
    
}
