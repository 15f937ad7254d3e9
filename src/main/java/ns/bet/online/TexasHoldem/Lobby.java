/*
 * Runs the poker lobby screen. It hosts a cash-games tab and a tournaments tab, and shows the
 * player's name, balance and avatar, plus a notification badge whose top-anchored dialog lists
 * notification rows and active-tournament rows. onCreate shows a full-screen loading dialog,
 * launches the getUserInfo, getServerStatus and sysNotification tasks, and starts refreshaj, which
 * repeats those three every 9 seconds until running1 or running2 is cleared. Each task posts
 * form-encoded JSON carrying userhash in the background and parses the reply in onPostExecute on
 * the UI thread. getUserInfo dismisses the loading dialog and starts the notification task; that
 * task and sysNotification rebuild rows in notifyFrameHolder, and the row buttons answer through
 * action. notifyCount and synotifyCount record how many entries each list last built, so unchanged
 * replies leave the rows alone.
 */
package ns.bet.online.TexasHoldem;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ns.bet.online.PokerTestActivity;
import ns.bet.online.Profile;
import ns.bet.online.R;
import ns.bet.online.Support;
import ns.bet.online.Tournaments.tournamentGame;
import ns.bet.online.bank.Blagajna;
import ns.bet.online.gameSelector;
import ns.bet.online.nsbetSettings;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TabActivity whose tab contents are the Cash and Tournaments activities; the fields hold the
 * views, dialogs and counters shared by the tasks, threads and click handlers below.
 */
public class Lobby extends TabActivity {
	TextView playerName, numberOfTables, numberOfPlayers, accAmount, les, loadingMessage;
	ProgressDialog dialog;
	ImageView player_avatar, notifyIcon, load1, load2, load3;
	ListView lv;
	Dialog loadingDialog, tablePassword, notifyDialog;
	JSONObject datas;
	String username;
	String password;
	/**
	 * Copied from gameSelector in onCreate and sent as the "hash" value in every request made
	 * here; it is also passed to Blagajna and Profile.
	 */
	public static String userhash;
	public static String userNickName;
	/**
	 * Written from each user-info reply; because it is static, onCreate first shows whatever value
	 * an earlier reply left.
	 */
	public static String userBalance;
	/**
	 * Set, like numPlayers, from the "numberOfTables" value of the server-status reply.
	 */
	public static String numTables;
	public static String numPlayers;
	int pendingCount;
	/**
	 * Paired with from by index: key from[k] belongs to view to[k], e.g. "col_1" to item2.
	 */
	int[] to;
	String from[];
	int sysID = 0;
	/**
	 * True while the badge shows a non-empty notification list; the notification task uses it to
	 * decide whether to switch the icon as well as the number.
	 */
	boolean notifyChecked = false;
	/**
	 * notifyCount is the size of the last notification list built, reduced by one for each
	 * answered row; synotifyCount is the number of tournament rows last built.
	 */
	public int notifyCount = 0, synotifyCount = 0;
	TextView notifyNumber;
	LinearLayout notifyFrameHolder;
	int tableIds[];
	/**
	 * Set when a tournament row's enter button is tapped.
	 */
	boolean tournament_runn = false;
	
	private String html = "";
	String version = "";
	boolean logged = false;
	boolean ready = false;
	Gson gson = new Gson();
	
	/**
	 * Reused for each element the notification task parses; after a rebuild it holds the last
	 * element.
	 */
	NotifyClassess notifyClasses;
	/**
	 * Static, so every Lobby instance and any other class share this flag; back, exit and logout
	 * clear it to stop the polling thread. running2 is this instance's own flag, cleared as well
	 * when it is destroyed, since a new instance sets running1 again.
	 */
	public static Boolean running1 = true;
	Boolean running2 = true;
	
	List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle b) {
		// Lets the volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Replaces the process-wide default handler; it logs the stack trace, finishes this
		// activity and passes the exception on to the handler that was the default before.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		// requestFeature must come before setContentView on 121, or the window throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the screen awake while the lobby is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
    	super.onCreate(b);
		setContentView(R.layout.lobby);
		
		// Each tab is a tag, a text indicator from makeTabIndicator and an intent that starts the
		// activity shown as its content.
		TabHost tabHost = getTabHost();
	    TabSpec spec1 = tabHost.newTabSpec("Cash games");
	    spec1.setIndicator(makeTabIndicator("Cash games"));
	    Intent cash = new Intent(this, Cash.class);
	    spec1.setContent(cash);
	     
	    TabSpec spec2 = tabHost.newTabSpec("Tournaments");
	    spec2.setIndicator(makeTabIndicator("Tournaments"));
	    Intent tournaments = new Intent(this, Tournaments.class);
	    spec2.setContent(tournaments);
	    
		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		
		lv = (ListView) findViewById(R.id.list_view);
		
		from = new String[] {"rowid", "col_1", "col_2", "col_3", "col_4", "col_5", "col_6"};
        to = new int[] {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7};
		
		// These copies must be set before the tasks below run, because every request body reads
		// userhash.
		userhash = gameSelector.userhash;
		userNickName = gameSelector.userNickName;
		
		playerName = (TextView)findViewById(R.id.player);
		playerName.setText(gameSelector.userNickName);
		playerName.setText(userNickName);
		
		accAmount = (TextView)findViewById(R.id.amount);
		accAmount.setText(userBalance);
		
		
		player_avatar = (ImageView)findViewById(R.id.avatarid);

		les = (TextView)findViewById(R.id.item6);
			
		//LAODING DIALOG
		loadingDialog = new Dialog(this, R.style.loading_full);
		// As with the activity window, the feature has to be requested before the dialog's content
		// view is set.
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.loading);
	
		notifyDialog = new Dialog(this);
		notifyDialog.setContentView(R.layout.notification);
		// Notification rows and tournament rows both go into this container and are told apart by
		// the views they contain.
		notifyFrameHolder = (LinearLayout)notifyDialog.findViewById(R.id.notificationFrameHolder);
		// Only the rows show here; the message and buttons of the shared layout are Note's.
		notifyDialog.findViewById(R.id.message).setVisibility(View.GONE);
		notifyDialog.findViewById(R.id.accept).setVisibility(View.GONE);
		notifyDialog.findViewById(R.id.reject).setVisibility(View.GONE);
		notifyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// A transparent background and top gravity make the dialog drop down from the top of the
		// screen.
		notifyDialog.getWindow().setGravity(Gravity.TOP);
		
		notifyNumber = (TextView)findViewById(R.id.notifyNumber);
		notifyIcon = (ImageView)findViewById(R.id.notifyIndicator);
		// The badge icon toggles the notification dialog open and closed.
		notifyIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(notifyDialog.isShowing()) {
					notifyDialog.dismiss();
				} else {
					notifyDialog.show();
				}
			}
			
		});
		
		// Copies the loading dialog's window attributes and stretches them to fill the screen;
		// they are applied on 199, after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(loadingDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		loadingMessage = (TextView)loadingDialog.findViewById(R.id.loadingMessage);
		load1 = (ImageView)loadingDialog.findViewById(R.id.load1);
		load2 = (ImageView)loadingDialog.findViewById(R.id.load2);
		load3 = (ImageView)loadingDialog.findViewById(R.id.load3);
		// The first of the loading messages; getServerStatus and getUserInfo advance the text and
		// the three load icons, and getUserInfo dismisses the dialog.
		loadingMessage.setText("Sending data to server...");
		
		loadingDialog.show();
		loadingDialog.getWindow().setAttributes(lp);
		
		try {
			// Reset because an earlier exit or back press may have cleared the static flag;
			// otherwise refreshaj would leave its loop at once.
			running1 = true;
			new getUserInfo().execute((long) 0);
			new getServerStatus().execute((long) 0);
			// refreshaj is this instance's own Thread field and is started only here; if any of
			// these three calls throws, the catch logs it.
			refreshaj.start();
		}
		catch(Exception err) {
			Log.i("OnCreate, getUserInfo().execute(0l)", "Err:"+err);
		}
		
		Button blagajna = (Button)findViewById(R.id.blagajna);
		// Opens Blagajna with the hash and the current static balance; with CLEAR_TOP, an existing
		// Blagajna in the task has the activities above it closed instead of a new copy being
		// stacked.
		blagajna.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Lobby.this, Blagajna.class);
				
				i.putExtra("hash", userhash);
				i.putExtra("balance", userBalance);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(i);
			}
		});
		
		ImageView profiler = (ImageView)findViewById(R.id.avatarid);
		// The avatar doubles as the button that opens Profile for this hash.
		profiler.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(Lobby.this, Profile.class);
				i.putExtra("hash", userhash);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			
		});
		
		ImageView back = (ImageView)findViewById(R.id.exit);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the shared flag is cleared here; running2 is cleared when onDestroy runs
				// after finish.
				running1 = false;
				finish();
			}
		});
		
		Button help = (Button)findViewById(R.id.help);
		help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The help button opens nsbetSettings, using the same CLEAR_TOP behaviour as the
				// other screens.
				i.setClass(Lobby.this, nsbetSettings.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		ImageView support = (ImageView)findViewById(R.id.support);
		support.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Lobby.this, Support.class);
				startActivity(intent);
			}
			
		});

		// The first tournament fetch; refreshaj repeats it on every round.
		new sysNotification().execute((long) 0);
	}
	
	/**
	 * Builds a tab header: white, centred text on the tab_indicator background, with 13 px of
	 * padding on the left and right.
	 */
	private TextView makeTabIndicator(String text) {
	    TextView tv = new TextView(this);
	    tv.setText(text);
	    tv.setBackgroundResource(R.drawable.tab_indicator);
	    tv.setTextColor(android.graphics.Color.WHITE);
	    tv.setGravity(Gravity.CENTER);
	    tv.setPadding(13, 0, 13, 0);
	    
	    return tv;
	  }
	
	/**
	 * Polls user info, server status and tournaments every 9 seconds until running1 or running2 is
	 * false. Both are re-checked after the sleep, so clearing one mid-sleep prevents one more round.
	 * Exceptions, including the interrupt from onDestroy, are swallowed and the loop keeps going.
	 */
	private Thread refreshaj = new Thread() {
		public void run() {
			while(running1 && running2) {
				try {
					// Sleeps first, so the first repeat comes 9 seconds after the calls made in
					// onCreate.
					sleep(9000);
					if(running1 && running2) {
						// Each round creates new task instances, because an AsyncTask can be
						// executed only once.
						new getUserInfo().execute((long) 0);
						new getServerStatus().execute((long) 0);
						new sysNotification().execute((long) 0);
					}
				} catch (Exception err){
					
				}
			}
		}
	};
	
	/**
	 * Clears both flags so the polling thread stops; finish then leads to onDestroy, which
	 * interrupts its sleep.
	 */
	public void onBackPressed() {
		running1 = false;
		running2 = false;
		finish();
	}
	
	/**
	 * However the screen goes (e.g. a rotation), its refresh thread stops and lets it go.
	 */
	@Override
	protected void onDestroy() {
		running2 = false;
		// The interrupt breaks the 9-second sleep with an exception; the loop catches it, sees
		// running2 is false and ends without waiting.
		refreshaj.interrupt();
		super.onDestroy();
	}
	
	/**
	 * Returns true only when there is an active network that is connected or connecting; requests
	 * uses it to skip the POST.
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
	  * Stops polling, posts a logout for this hash, then opens PokerTestActivity with CLEAR_TOP;
	  * exceptions in the request are caught, so the new screen opens even if the logout fails.
	  */
	 private class logOutUser extends AsyncTask<Long,Integer,Integer> {

		 	
			protected Integer doInBackground(Long... params) {
		        try {
		        	running1 = false;
		        	running2 = false;
		        	// The reply is not read; when the device is offline, requests returns "error"
		        	// without sending anything.
		        	requests(getString(R.string.urlActions), "logout.php", userhash);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        return null;
		    }	
			
			protected void onPostExecute(Integer result) {
				try {
					Intent i = new Intent();
					i.setClass(Lobby.this, PokerTestActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				catch(Exception err) {
					Log.i("===GetUserInfo 66====", "GRESKA: "+err);
				}
			}
	 }
	
	 
	 /**
	  * Posts {"hash":userhash} as the form field "message" to urlRequests + "serverStatus.php" and
	  * stores the player and table counts from the reply.
	  */
	 private class getServerStatus extends AsyncTask<Long,Integer,Integer> {
		 	String reply = "";

			protected Integer doInBackground(Long... params) {
		        try {
		        	HttpClient httpclient = new DefaultHttpClient();
		        	// Sends the body at once instead of waiting for an HTTP 100 Continue from the
		        	// server.
		        	httpclient.getParams().setParameter("http.protocol.expect-continue", false);
					HttpPost httppost = new HttpPost(getString(R.string.urlRequests)+"serverStatus.php");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("message", "{\"hash\":\""+userhash+"\"}"));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
					entity.setContentEncoding("application/x-www-form-urlencoded");
					httppost.setEntity(entity);
					
					HttpResponse response = httpclient.execute(httppost);
					BufferedReader bis = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					// Reads one char at a time and keeps only its low 8 bits; the collected bytes
					// are turned back into a String with the default charset.
					while((current = bis.read()) != -1){
						baf.append((byte)current);
					}		
					reply = new String(baf.toByteArray());
		        }catch (Exception e) {
		            e.printStackTrace();
		        }
		        return 0;
		    }

			@Override
			protected void onPostExecute(Integer result) {
				try {
					// These progress steps come before parsing, so they run even when the request
					// failed.
					load1.setBackgroundResource(R.drawable.loadingicon11);
					loadingMessage.setText("Processing recieved data...");
					// If the request failed, reply is still "", the JSONObject constructor throws
					// and the counts and icons stay as they were.
					datas = new JSONObject(reply);
				
					// A missing key throws here, which skips the load2 icon and leaves the stored
					// counts as they were.
					numPlayers = datas.getString("numberOfPlayers");
					numTables = datas.getString("numberOfTables");
					
					load2.setBackgroundResource(R.drawable.loadingicon21);
				} catch(Exception err) { }
			}
	 }
	
	 /**
	  * Posts the hash to userInfo.php and applies the reply: balance, avatar, notification checks,
	  * labels and the end of the loading dialog. If any step throws, every later step in
	  * onPostExecute is skipped.
	  */
	 private class getUserInfo extends AsyncTask<Long,Integer,Integer> {
		 	
		 	String reply = "";

			protected Integer doInBackground(Long... params) {
		        try {
		        	HttpClient httpclient = new DefaultHttpClient();
		        	httpclient.getParams().setParameter("http.protocol.expect-continue", false);
					HttpPost httppost = new HttpPost(getString(R.string.urlRequests)+"userInfo.php");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("message", "{\"hash\":\""+userhash+"\"}"));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
					entity.setContentEncoding("application/x-www-form-urlencoded");
					httppost.setEntity(entity);
					HttpResponse response = httpclient.execute(httppost);
					BufferedReader bis = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					while((current = bis.read()) != -1){
						baf.append((byte)current);
					}		
					reply = new String(baf.toByteArray());
		        	
		        } catch (Exception e) {
		            Log.i("Lobby, getUserInfo 1", "Err: "+e);
		        }
		        return 0;
		    }

			@Override
			protected void onPostExecute(Integer result) {
				try {
					JSONObject data = new JSONObject(reply);
					// Stored in the static field, which the cashier button also passes on.
					userBalance = data.getString("balance");

					// A custom avatar wins over the bundled one. Custom avatars load from the
					// server as "<customAvatar>.png", on their own thread; otherwise the asset
					// "avatars/a<avatar>.png" is used, e.g. avatar "3" gives "avatars/a3.png".
					if(data.has("customAvatar")) {
						String avatar = data.getString("customAvatar");
						final String ime = avatar + ".png";
						
						new Thread() {
							public void run() {
								try {
									final Bitmap bitmap2 = BitmapFactory.decodeStream((InputStream)new URL(getString(R.string.serverAddress) + "nsbetonlinev2/client/avatars/"+ime).getContent());
									// The bitmap is decoded on the worker thread, but views may
									// only be changed on the UI thread, hence runOnUiThread.
									runOnUiThread(new Runnable() {
										public void run() {
											player_avatar.setImageBitmap(bitmap2);
										}
									});
								} catch(IOException err) {
									Log.i("Lobby, getUserInfo avatar", "Err: "+err);
								}
							}
						}.start();
					}
					else {
						String avatar = data.getString("avatar");
						String ime = "a"+avatar+".png";
						
						// A missing asset makes getBitmapFromAsset throw IOException, which the
						// outer catch logs, skipping the rest of the update.
						Bitmap bitmap = getBitmapFromAsset("avatars/"+ime);
						player_avatar.setImageBitmap(bitmap);
					}
					
					String notify = data.getString("notification");
					String sysnotify = data.getString("systemNotification");
					
					// Aborts the update when the notification count is not a number
					Integer.parseInt(notify);
					// The notification task also runs when the server reports "0" but rows are
					// still counted, so the list can empty out; e.g. notify "0" with notifyCount 2
					// fetches an empty list and hides the badge.
					if(!notify.equals("0") || notifyCount != 0) {
						new notification().execute((long) 0);
					}
					// A non-zero system count starts a second notification task, so one round can
					// start two.
					if(!sysnotify.equals("0")) {
						new notification().execute((long) 0);
					}
					
					playerName.setText(userNickName);
					// The balance is shown through gameSelector.roundDecimals, followed by a euro
					// sign.
					accAmount.setText(""+gameSelector.roundDecimals(userBalance)+" €");
					loadingMessage.setText("Preparing tables for play...");
					load3.setBackgroundResource(R.drawable.loadingicon31);
					// Since this is the last step, the loading dialog stays up until a user-info
					// reply parses completely.
					loadingDialog.dismiss();
				} catch(Exception err) {
					Log.i("Lobby, getUserInfo 2", "Err: "+err);
				}
			}
	 }
	 
	  /**
	   * Fills one inflated notification row and wires its buttons. Accept and reject both call
	   * action, remove the row and count down notifyCount and the badge: a badge of "3" becomes
	   * "2", while at "1" the badge is hidden, the icon resets to not_0 and the dialog closes.
	   */
	  private void loadNotifyViews(View view, String message, String timestamp, int id, String warning) {
			TextView _timestamp = (TextView)view.findViewById(R.id.notifyTimestamp);
			TextView _message = (TextView)view.findViewById(R.id.notifyMessage);
			
			_timestamp.setText(timestamp);
			_message.setText(message);
			// Tapping the text opens the notification in Note, which answers it itself.
			_message.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent note = new Intent(Lobby.this, Note.class).putExtra("id", ""+id).putExtra("message", message).putExtra("timestamp", timestamp);
					// A warning is passed to Note only when it is not the empty string.
					if(!"".equals(warning)) note.putExtra("warning", warning);
					startActivity(note);
				}
			});
			
			ImageView accept = (ImageView)view.findViewById(R.id.notifyAccept);
			ImageView reject = (ImageView)view.findViewById(R.id.notifyReject);
			
			accept.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int action = 1;
					try {
						action(id, action);
						// The row is removed as soon as the request thread starts, without waiting
						// for the server's answer.
						notifyFrameHolder.removeView(view);
						notifyCount--;
						int remaining = Integer.parseInt(notifyNumber.getText().toString()) - 1;
						if(remaining > 0) {
							notifyNumber.setText(""+remaining);
						}
						else {
							notifyNumber.setVisibility(View.INVISIBLE);
							notifyIcon.setImageResource(R.drawable.not_0);
							notifyChecked = false;
							notifyDialog.dismiss();
						}
					} catch (IOException e) {
						Log.i("loadNotifyViews1, btnAccept", "Err:"+e);
					} catch (JSONException e) {
						Log.i("loadNotifyViews2, btnAccept", "Err:"+e);
					}
				}
			});
			reject.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int action = 0;
					try {
						action(id, action);
						notifyFrameHolder.removeView(view);
						notifyCount--;
						int remaining = Integer.parseInt(notifyNumber.getText().toString()) - 1;
						if(remaining > 0) {
							notifyNumber.setText(""+remaining);
						}
						else {
							notifyNumber.setVisibility(View.INVISIBLE);
							notifyIcon.setImageResource(R.drawable.not_0);
							
							notifyChecked = false;
							notifyDialog.dismiss();
						}
					} catch (IOException e) {
						Log.i("loadNotifyViews1, btnAccept", "Err:"+e);
					} catch (JSONException e) {
						Log.i("loadNotifyViews2, btnAccept", "Err:"+e);
					}
				}
			});
	}	
	 
	  /**
	   * Fills one tournament row: the title, and an enter button that starts tournamentGame with
	   * the id, port, playing hash and table id, all passed as string extras.
	   */
	  private void loadTlViews(View view, String title, final int id, final int port, final String playing_hash, final int tableID) {
				TextView tournament_list_title = (TextView)view.findViewById(R.id.sysTournamentName);
				ImageView tournament_list_button = (ImageView)view.findViewById(R.id.sysEnter);
				
				tournament_list_title.setText(title);
				tournament_list_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tournament_runn = true;
						Intent i = new Intent();
		    			i.setClass(Lobby.this, tournamentGame.class);
		    			i.putExtra("id", ""+id);	    			
		    			i.putExtra("port", ""+port);
		    			i.putExtra("playing_hash", ""+playing_hash);
		    			i.putExtra("tableID", ""+tableID);
		    			
		    			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			
						startActivity(i);
					}
				});
		}
	 /**
	  * Sends the user's answer to a notification; callers pass 1 for accept and 0 for reject.
	  * The request goes out on its own thread, as the callers run on the UI thread.
	  */
	 public void action(int id, int action) throws IOException, JSONException {
			String hash = userhash;
			// E.g. id 7 with action 1 gives
			// {"hash":"<userhash>","response":"1","notificationID":"7"}.
			final String message = "{\"hash\":\""+hash+"\",\"response\":\""+action+"\",\"notificationID\":\""+id+"\"}";
			new Thread() {
				public void run() {
					Request request = new Request();
					// Posted through Request.requestServer to urlActions +
					// "notificationAction.php"; this method does not wait for the reply.
					request.requestServer(getString(R.string.urlActions), "notificationAction.php", message);
				}
			}.start();
	}
	 
	 /**
	  * Asks index_tournament.php, through the "request" form field, for the page
	  * requests_tournament/getActiveTournamentsForUser with this hash; a reply with an "error"
	  * object and params.tournaments rebuilds the tournament rows.
	  */
	 private class sysNotification extends AsyncTask<Long,Integer,Integer> {
		 	String reply = "";

			protected Integer doInBackground(Long... params) {
		        try {
		        	HttpClient httpclient = new DefaultHttpClient();
		        	httpclient.getParams().setParameter("http.protocol.expect-continue", false);
					HttpPost request = new HttpPost(getString(R.string.serverAddress)+"nsbetonlinev2/client/index_tournament.php");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("request", "{\"page\":\"requests_tournament/getActiveTournamentsForUser\", \"hash\":\""+userhash+"\"}"));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
					entity.setContentEncoding("application/x-www-form-urlencoded");
					request.setEntity(entity);
					HttpResponse response = httpclient.execute(request);
					
					// Read response to string
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					// Lines are joined with the platform line separator; the trailing separator
					// does not affect the JSON parse.
					String NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}
					in.close();
					String result = sb.toString();
					reply = result;
		        
		        } catch (Exception e) {
		            Log.i("notification extends AsyncTask", "Err: "+e);
		        }
		        return 0;
		    }

			@Override
			protected void onPostExecute(Integer result) {
				try {
					JSONObject jsonObject = new JSONObject(reply);
					Log.i("AAAAAAAAAAAAAAA", "Res: "+reply);
					// Aborts when the response has no "error" object
					jsonObject.getJSONObject("error");
					JSONObject json2 = jsonObject.getJSONObject("params");

					JSONArray stolovi = json2.getJSONArray("tournaments");
	                
					int table_lenght = stolovi.length();
					
					// Tournament rows are rebuilt only when the count changes; the old ones go first.
					if(synotifyCount != table_lenght) {
						// Walks backwards so that removing a child does not shift rows not yet
						// checked; only rows that contain a sysEnter view are tournament rows.
						for(int r = notifyFrameHolder.getChildCount() - 1; r >= 0; r--)
							if(notifyFrameHolder.getChildAt(r).findViewById(R.id.sysEnter) != null) notifyFrameHolder.removeViewAt(r);
						for(int i1 = 0; i1 < table_lenght; i1++) {
							View view = getLayoutInflater().inflate(R.layout.sys_notification_inflate, notifyFrameHolder, false);
							
							String _title = "Tournament id:" + stolovi.getJSONObject(i1).getString("id");
							String _playing_hash = stolovi.getJSONObject(i1).getString("playingHash");
							// id, port and tableID arrive as strings and are parsed to ints for
							// the row and its intent extras.
							int _id = Integer.parseInt(stolovi.getJSONObject(i1).getString("id"));
							int _port = Integer.parseInt(stolovi.getJSONObject(i1).getString("port"));
							int _tableID = Integer.parseInt(stolovi.getJSONObject(i1).getString("tableID"));
							
		                    // The row's view id is set to the tournament id.
		                    view.setId(_id);
			                
			                loadTlViews(view, _title, _id, _port, _playing_hash, _tableID);
		                    notifyFrameHolder.addView(view);
						}
						// Updated only after every row is built, so a JSONException part-way
						// through leaves the old count, and the next reply rebuilds again.
						synotifyCount = table_lenght;
					}
				} catch(JSONException err) {
					Log.i("sysNotification", "Err: "+err);
				}
			}
	 }
	 
	 /**
	  * Posts {"hash":hash} as the "message" field to url + request and returns the body, each line
	  * followed by the line separator. Returns "error" without sending when offline; IOExceptions
	  * from the request go to the caller.
	  */
	 public String requests(String url, String request, String hash) throws IOException{
		 if(isOnline()) {
				HttpClient client = new DefaultHttpClient(); 
				client.getParams().setParameter("http.protocol.expect-continue", false);
				HttpPost post = new HttpPost(url+request);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("message", "{\"hash\":\""+hash+"\"}"));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				entity.setContentEncoding("application/x-www-form-urlencoded");
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
				
				// Read response to string
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
	 
				String result = sb.toString();
				return result;
	        }
	        return "error";
	}
	 
	/**
	 * Fetches the notification list by posting the hash to urlRequests + "getNotifications.php"
	 * through Request, reading the body from request.result, and then rebuilds the rows and the
	 * badge.
	 */
	private class notification extends AsyncTask<Long,Integer,Integer> {
		String reply = "";

		@Override
		protected Integer doInBackground(Long... params) {
			try {
				String message = "{\"hash\":\""+userhash+"\"}";
				Request request = new Request();
				request.requestServer(getString(R.string.urlRequests), "getNotifications.php", message);
				
				reply = request.result;
			} catch (Exception e) {
				Log.i("notification extends AsyncTask", "Err: "+e);
			}
			return 0;
		}
		
		protected void onPostExecute(Integer result) {
			try {
				// Wrap the returned array so it can be parsed as a JSON object
				String resulta = "{result:"+reply+"}";
				// org.json accepts the unquoted key; an empty reply gives "{result:}", which
				// throws and is ignored by the empty catch.
				JSONObject json = new JSONObject(resulta);
				JSONArray newJson = json.getJSONArray("result");
				
				int lenght = newJson.length();
				// The list is rebuilt only when the server count differs from notifyCount; the old
				// rows go first. The count includes system entries, which are never shown as rows.
				if(notifyCount != lenght) {
					for(int r = notifyFrameHolder.getChildCount() - 1; r >= 0; r--)
						if(notifyFrameHolder.getChildAt(r).findViewById(R.id.notifyMessage) != null) notifyFrameHolder.removeViewAt(r);
				    for(int s = 0; s < lenght; s++) {
				    	// Gson maps each array element to NotifyClassess; id, system, message,
				    	// timestamp and warning are read from it.
				    	notifyClasses = gson.fromJson(newJson.getString(s), NotifyClassess.class);
				    	
				    	if(notifyClasses.system != 1) {
					    	View view = getLayoutInflater().inflate(R.layout.notification_inflate, notifyFrameHolder, false);
		                    view.setId(notifyClasses.id);
			                loadNotifyViews(view, notifyClasses.message, notifyClasses.timestamp, notifyClasses.id, notifyClasses.warning);
		                    notifyFrameHolder.addView(view);
				    	} else {
				    		// A system entry gets no row: it triggers a tournament refetch and is
				    		// answered at once with action 1.
				    		new sysNotification().execute((long) 0);
				    		action(notifyClasses.id, 1);
				    	}
				    }
		   
				    // The first time a non-matching count arrives, the badge is shown and the icon
				    // switches to not_1; later changes only update the number. An empty list hides
				    // them, as answering the last row does.
				    if(lenght == 0) {
				    	notifyNumber.setVisibility(View.INVISIBLE);
				    	notifyIcon.setImageResource(R.drawable.not_0);
				    	notifyDialog.dismiss();
				    	notifyCount = 0;
				    } else if(!notifyChecked) {
		                notifyNumber.setText(""+lenght);
		                notifyNumber.setVisibility(View.VISIBLE);
		                notifyIcon.setImageResource(R.drawable.not_1);
		                notifyCount = lenght;
		            } else {
		                notifyNumber.setText(""+lenght);
		                notifyCount = lenght;
		            }
				    // After a rebuild, the flag is true exactly when the list just built is
				    // non-empty.
				    notifyChecked = lenght != 0;
				}
			
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Opens the named file from the app's assets and decodes it; a missing file throws IOException
	 * to the caller.
	 */
	private Bitmap getBitmapFromAsset(String strName) throws IOException
	{
		AssetManager assetManager = getAssets();
	    InputStream istr = assetManager.open(strName);
	    Bitmap bitmap = BitmapFactory.decodeStream(istr);
	    return bitmap;
	}
	
	/**
	 * Installed in onCreate as the default handler; as an inner class, its finish() call closes
	 * the Lobby that created it.
	 */
	public class ExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
    	  private final Context myContext;
    	  private final Thread.UncaughtExceptionHandler defaultHandler;

    	  public ExceptionHandler(Context context) {
    		myContext = context;
    		// The default before this one; another Lobby's is skipped, so opening the Lobby
    		// again does not lengthen the chain.
    		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
    		defaultHandler = h instanceof ExceptionHandler ? ((ExceptionHandler) h).defaultHandler : h;
    	  }

    	  public void uncaughtException(Thread thread, Throwable exception) {
    	    StringWriter stackTrace = new StringWriter();
    	    exception.printStackTrace(new PrintWriter(stackTrace));
   	    
    	    Log.i("STACK ERROR LOBBY", ""+stackTrace.toString());
    	    
    	    // Passed on after finish, so the default crash handling ends the process instead of
    	    // leaving it with a dead main thread.
    	    finish();
    	    if (defaultHandler != null) {
    	    	defaultHandler.uncaughtException(thread, exception);
    	    }
    	  }
    }
}
