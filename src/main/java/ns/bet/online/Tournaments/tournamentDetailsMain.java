/*
 * Shows one tournament's details: the id from the starting intent goes into a getTournamentInfo
 * request, and the reply's status picks a registration, running, canceled or finished panel for
 * the left holder, after which the Info, Levels, Players and Tables tabs are added, each an
 * activity fed reply data through intent extras. The register button sends registration or
 * unregistration, asking first for a password when the tournament is protected. A poll of the
 * user's active tournaments runs at start and, after the details load, every four seconds, opening
 * the game screen once this tournament appears. Every request posts one form field holding a JSON
 * command to the same endpoint.
 */
package ns.bet.online.Tournaments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import ns.bet.online.ErrorCodes;
import ns.bet.online.R;
import ns.bet.online.TexasHoldem.Lobby;
import ns.bet.online.gameSelector;
import ns.bet.online.staticFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout must hold a TabHost, since getTabHost is used for the four data tabs. The left
 * RelativeLayout t_detailHolder receives at most one status panel per details load. Each tab is
 * added only once its content intent can be built.
 */
public class tournamentDetailsMain extends TabActivity {

	RelativeLayout t_detailHolder;
	TextView tdetailsStartAt;
	TabHost tab_host_tournaments;
	/**
	 * Root of the registration panel inflated for status 4 or 5. The register and unregister tasks
	 * look up regIcon inside it, so their icon update relies on that panel having been shown
	 * first.
	 */
	View iconView;
	
	/**
	 * This screen's own, so each instance governs its own poll loop; onDestroy clears it.
	 */
	volatile Boolean running1 = true;
	
	String t_id;
	String t_port;

	TabHost.TabSpec tables_tab, level_tab,info_tab, prizes_tab, players_tab;
	
	/**
	 * Static, so it holds the id of the last details screen opened, across instances. Every
	 * request built below reads it at the moment the request is made.
	 */
	public static int tournamentID = 0;
	/**
	 * Set from dynamicInfo only when the status is 2, and passed to the Tables tab. Being static,
	 * it otherwise keeps 0 or whatever an earlier screen left in it.
	 */
	public static int tournamentPort = 0;

	staticFunctions statF = new staticFunctions();
	Gson gson = new Gson();

	ImageView regbutton, regIcon;
	TextView regText;

	/**
	 * Set by the first poll reply that lists this tournament. It is never cleared, so the game
	 * screen opens at most once per instance of this screen.
	 */
	boolean tournamentStarted = false;
	
	/**
	 * Instance copy of the id parsed in onCreate; the requests here read the static tournamentID
	 * instead.
	 */
	public  int 	tournamentIDa = 0;

	/**
	 * Raw reply text handed to the Tables tab. Both getTournamentTablesList and
	 * getTournamentDetailsInfo write it, so it holds whichever reply finished last.
	 */
	String tblResults;
	/**
	 * Raw players reply, passed unparsed to the Players tab.
	 */
	String plyrListResult;
	/**
	 * Raw reply of the latest register or unregister request, shared by both tasks. Each clears it
	 * before posting, so onPostExecute can tell a failed request by null.
	 */
	String regResult;

	/**
	 * Milliseconds left to the registration milestone shown in t_value_reg2. The countdown timers
	 * of status 1 and status 4/5 seed it from seconds and take 1000 off on each tick.
	 */
	int regstart = 0;
	public int synotifyCount = 0;
	
	/**
	 * Set when the details reply carries a protected key. The register button then opens the
	 * password dialog, and registerTournament adds the password to its request.
	 */
	boolean passProtected = false;

	// loacalni TXT  -------------------------------- //
	TextView t_label_reg1;
	TextView t_label_reg2;
	TextView t_label_reg3;
	TextView t_label_reg4;
	TextView t_label_reg5;
	TextView t_label_reg6;
	TextView t_label_reg7;
	TextView t_label_reg8;
	TextView t_label_reg9;
	TextView t_label_starts_at;
	// TXT +++++++++++++++++++++++++++++++++++++++++++ //

	// lokalni VALUE ---------------------------------//
	TextView t_value_reg1;
	TextView t_value_reg2;
	TextView t_value_reg3;
	TextView t_value_reg4;
	TextView t_value_reg5;
	TextView t_value_reg6;
	// VALUES ++++++++++++++++++++++++++++++++++++++++ //

	// Running tournament ------------------------------------------- //
	TextView running_label1;
	TextView running_label2;
	TextView running_label3;
	TextView running_label4;
	TextView running_label5;
	TextView running_label6;
	TextView running_label7;
	TextView running_label8;
	TextView running_label9;
	TextView running_label10;
	TextView running_label11;
	TextView running_label12;
	TextView running_label13;
	TextView running_label14;

	TextView running_value1;
	TextView running_value2;
	TextView running_value3;
	TextView running_value4;
	TextView running_value5;
	TextView running_value6;
	TextView running_value7;
	TextView running_value8;
	TextView running_value9;
	TextView running_value10;
	TextView running_value11;
	TextView running_value12;

	TextView running_starts_at;

	// RUNNNING ++++++++++++++++++++++++++++++++++++++++++++++++++++

	// loacalni finished tour ------------ //
	TextView finish_total_time;
	TextView finish_winner_name;
	TextView finish_wins_amount;
	TextView finish_tour_name;
	TextView finsih_prize_pool;
	TextView finish_prize_pool_text;
	// finished tournament +++++++++++++++++++++++++++++

	String tournamentName;
	String prizePool;
	String startingStack;
	String levelIncrease;
	String prizeStructure;
	String playersRemaining;
	String regStartsIn;
	String startsIn;
	
	/**
	 * Trimmed text from the password dialog. It is read only when passProtected is set, and
	 * JSONObject.quote wraps it so quotes or backslashes stay inside the JSON string.
	 */
	String tournamentPass;

	ImageView notifyIcon;
	TextView notifyNumber;
	LinearLayout notifyFrameHolder;
	Dialog notifyDialog;

	/**
	 * Gson mapping of the whole params object of the details reply. It is filled in
	 * getTournamentDetails.onPostExecute and read there for the panel and for the Info tab's
	 * extras.
	 */
	getTournamentInfoParams getTournamentInfo;
	/**
	 * Gson mapping of params.dynamicInfo. It supplies the counters, the countdown seconds, the
	 * stacks, the levels and the winner that the panel methods display.
	 */
	getTournamentInfoParamsDynamic getTournametInfoDynamic;

	/**
	 * True once the server reports the player as registered, or after a successful register. The
	 * register button reads it to choose between the register and unregister tasks.
	 */
	boolean registration_status = false;
	
	/**
	 * Tournament type from the details reply. Only type 3 lets the register button send a
	 * registration.
	 */
	int tournamentType = 0;

	DynamicInfoValues dynamicInfo;
	TextView ttournamentName, tprizePool, tlevelIncrease, tstartingStack,
			tprizeStructure, tplayersRemaining, tregStartsIn, tstartsIn;

	/**
	 * Plain holder of a tournament's changing values. The seconds fields count down to the events
	 * named in their comments.
	 */
	public class DynamicInfoValues {
		public int playerStatus; // 1 ako je igrac prijavljen na turnir, u
									// suprotnom 0
		public int status; // status turnira
		public int registrationStartIn; // sekunde do pocetka registracije
		public int startIn; // sekunde do pocetka turnira
		public int prizeStructure;
		public float prizePool; // Novcani bazen, npr. 3000.
		public int registeredCount; // Broj registrovanih igraca na turniru.
		public int activeCount; // Broj online igraca na turniru
		public int registrationEndIn; // sekunde do kraja registracije
		public int playerPosition;
		public String winnerName; // Ime osvajaca/pobednika turnira.
		public float playerWon;
	}

	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		
		// Lets the hardware volume keys act on the music stream while this screen is in front.
		super.setVolumeControlStream(AudioManager.STREAM_MUSIC); 

		
		// Installed before super.onCreate and process-wide, so an uncaught exception on any
		// thread, not only this screen's, reaches ExceptionHandler, which logs it, finishes
		// this activity and passes it on to the handler that was the default before.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Window features must be requested before setContentView. The fullscreen and
		// keep-screen-on flags are set beforehand too, so the first layout already uses them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
														

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tournament_details_main);
		
		// Opciono
		Bundle extras = getIntent().getExtras(); 
		// The starting intent is expected to carry extras. tournamentID must be a decimal string,
		// since Integer.parseInt throws on anything else; for example "42" gives 42.
		if(extras.containsKey("tournamentID")) {
			tournamentID = Integer.parseInt(extras.getString("tournamentID"));
			tournamentIDa=Integer.parseInt(extras.getString("tournamentID"));
		}
		
		regIcon = (ImageView) findViewById(R.id.regIcon);// dugme register
		regText = (TextView) findViewById(R.id.regText); // tekst register

		t_detailHolder = (RelativeLayout) findViewById(R.id.t_detailHolderLeft);
		// getTabHost finds the TabHost in the layout just set. The five specs get their indicators
		// now but join the host only later, when their content intents are ready.
		tab_host_tournaments = getTabHost();

		info_tab = tab_host_tournaments.newTabSpec("Info");
		info_tab.setIndicator(makeTabIndicator("Info"));

		prizes_tab = tab_host_tournaments.newTabSpec("Prizes");
		prizes_tab.setIndicator(makeTabIndicator("Prizes"));

		tables_tab = tab_host_tournaments.newTabSpec("Tables");
		tables_tab.setIndicator(makeTabIndicator("Tables"));

		players_tab = tab_host_tournaments.newTabSpec("Players");
		players_tab.setIndicator(makeTabIndicator("Players"));

		level_tab = tab_host_tournaments.newTabSpec("Levels");
		level_tab.setIndicator(makeTabIndicator("Levels"));
		
		
		

		
		
		// REGISTER TOURNAMENT BUTTON CLICKED
		regbutton = (ImageView) findViewById(R.id.regButton);
		// A single button serves both actions. registration_status, set by the panel methods and
		// by the two tasks, decides which request a tap sends.
		regbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (registration_status == false) {
					
					// REGISTER PLAYER FOR SELECTED TOURNAMENT!
					if (tournamentType==3) { // only FreeRoll tournaments (type 3) can be registered
						
						// A protected tournament first asks for the password. The dialog's
						// Register button then starts the same task with tournamentPass filled in.
						if (passProtected ) {
							showPassDialog(tournamentDetailsMain.this);
						} else {
							new registerTournament().execute((long) 0);
						}
						
					} else {
						Toast msg = Toast
								.makeText(
										tournamentDetailsMain.this,
										"You can only register at FreeRolls tournaments!",
										Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
								msg.getYOffset() / 2);
						msg.show();
					}

				} else {
					// Unregistration has no type or password check; it only needs the player to be
					// shown as registered.
					new unRegisterTournament().execute((long) 0);
				}
			}
		});


		
		
		// Closes only this screen; onDestroy then clears running1 and the poll thread stops after
		// its current sleep.
		ImageView exitButton = (ImageView) findViewById(R.id.exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Both tasks start at once and run on their own. The details load builds the panel and
		// tabs, while this first sysNotification checks right away whether the tournament is
		// already active for the user, ahead of the four-second poll.
		new getTournamentDetails().execute((long) 0);
		new sysNotification().execute((long) 0);

	}

	/**
	 * Each tab gets a new TextView of its own. A View can have only one parent, so indicators
	 * cannot be shared between specs.
	 */
	private TextView makeTabIndicator(String text) {
		TextView tab = new TextView(this);

		tab.setText(text);
		tab.setBackgroundResource(R.drawable.tab_indicator_tournaments);
		tab.setTextColor(Color.WHITE);
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(2, 0, 2, 0);

		return tab;
	}

	public void showPassDialog(Context c) {
		// The EditText is final so the Register callback can read it after the dialog closes.
		// Cancel only dismisses the dialog and sends nothing.
		AlertDialog.Builder alert = new AlertDialog.Builder(c);
		final EditText input = new EditText(c);
		
		alert.setView(input);
		alert.setTitle("Pssword protected !");
		alert.setMessage("Please enter password to register this tournament.");
		alert.setPositiveButton("Register", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// The field must be filled before the task starts, because registerTournament reads it
			// while building the request on its background thread.
			tournamentPass = input.getText().toString().trim(); 	
			new registerTournament().execute((long) 0);	
			}
		});
		alert.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		} });
		alert.show();
	}

	/**
	 * Binds one row: its title, and an enter button that opens the game screen. All four values go
	 * as strings, so the receiving screen has to parse id, port and tableID back.
	 */
	private void loadTlViews(View view, String title, int id, int port,
			String playing_hash, int tableID) {
		TextView tournament_list_title = (TextView) view
				.findViewById(R.id.sysTournamentName);
		ImageView tournament_list_button = (ImageView) view
				.findViewById(R.id.sysEnter);
		// set the text
		tournament_list_title.setText(title);
		tournament_list_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(tournamentDetailsMain.this, tournamentGame.class);
				intent.putExtra("id", "" + id);
				intent.putExtra("port", "" + port);
				intent.putExtra("playing_hash", "" + playing_hash);
				intent.putExtra("tableID", "" + tableID);
				// With CLEAR_TOP, if a tournamentGame instance is already in the task, the
				// activities above it are closed and it comes to the front instead of a new one
				// being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);

			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// ends this screen's poll of the active tournaments
		running1 = false;
		super.onDestroy();
	}

	/**
	 * Counts a network that is still connecting as online. A null active network gives false.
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
	 * Throws IOException when the asset path does not exist. decodeStream returns null for data it
	 * cannot decode.
	 */
	private Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = getAssets();
		InputStream istr = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		return bitmap;
	}

	




	/**
	 * Registration not yet open (status 1). The register controls are hidden, and two counters
	 * run: time to the start, and time until registration opens.
	 */
	public void loadInfoTournamentStatus1(View view, String start,
			int gameStartIn, int registrationStartIn, int playerRemain,
			String name, String prizePool, String startingStack,
			String levelIncrease, String prizeStructure) {

		loadTournamentInfoViews(view);
		// This local lookup inside the new panel hides the regIcon field. The field keeps pointing
		// at the view found in onCreate.
		ImageView regIcon = (ImageView) view.findViewById(R.id.regIcon);// dugme
																		// register
		regIcon.setVisibility(View.INVISIBLE);
		regbutton.setVisibility(View.INVISIBLE);
		regText.setVisibility(View.INVISIBLE);

		t_label_starts_at.setText("Starts at: " + start);
		t_label_reg1.setText("Starts in:");
		t_label_reg2.setText("Reg. starts in");
		t_label_reg3.setText("Players remaining");
		t_label_reg4.setText(name);
		t_label_reg5.setText("Prize pool");
		t_label_reg6.setText(prizePool + " € Garantirano");
		t_label_reg7.setText("Starting stack");
		t_label_reg8.setText("Level increase");
		t_label_reg9.setText("Prize structure");

		t_value_reg3.setText("" + playerRemain);
		t_value_reg4.setText("" + startingStack + " chips");
		// levelIncrease must be a decimal string of seconds. It is formatted by convertRightTime,
		// so 300 shows as "Every  00:05:00 min.".
		t_value_reg5.setText("Every " + convertRightTime(Integer.parseInt(levelIncrease)) + " min.");
		t_value_reg6.setText("Top " + prizeStructure + " wins");

		// odbrojavanje do pocetka registracije i do pocetka turnira
		regstart = registrationStartIn * 1000;
		// regstart is seeded here, in milliseconds. The timer runs for gameStartIn seconds and
		// ticks once a second on the main thread; no reference to it is kept, so it keeps updating
		// these views until its time is up.
		new CountDownTimer(gameStartIn * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				// regstart falls by one second per tick, independent of millisUntilFinished. For
				// registrationStartIn 90, the first tick leaves 89000 and shows " 00:01:29".
				regstart = regstart - 1000;
				long seconds = millisUntilFinished / 1000;
				t_value_reg2.setText("" + convertRightTime(regstart / 1000));
				// seconds is a long. Turning it into a string and parsing it back gives the int
				// that convertRightTime takes; a millisUntilFinished of 599400 shows as "
				// 00:09:59".
				t_value_reg1.setText(""
						+ convertRightTime(Integer.parseInt("" + seconds)));
			}

			public void onFinish() {

			}
		}.start();

	}

	/**
	 * Running tournament (status 2). It fills the running panel from the dynamic values without a
	 * timer, so the shown times stay as loaded.
	 */
	public void loadInfoTournamentStatus2(View view, String tournamentStartedAt,
			int runningTime,
			int nextBreakIn, int playersRemain, String highest,
			String awerage, String lowest, int currentLevel, int nextLevel,
			int currentBlind, int nextBlind, int activeCount) {

		// Must run first, since it binds the running_* fields to the views of this new panel.
		loadTournamentInfoViewsRunning(view);
		running_starts_at.setText("Tournament started: " + tournamentStartedAt);
		running_value1.setText("" + convertRightTime(runningTime));
		running_value2.setText("" + convertRightTime(nextBreakIn));
		// Shown as active players over registered players, for example 37 / 50.
		running_value3.setText("" + activeCount + " / " + playersRemain);
		running_value4.setText(highest);
		running_value5.setText(awerage);
		running_value6.setText(lowest);
		running_value7.setText("No rebuy");
		running_value8.setText("No addon");
		running_value9.setText("" + currentLevel);
		running_value10.setText("" + convertRightTime(nextLevel));
		// Only the lower blind comes from the server. The higher is taken as twice it, so 50 shows
		// as 50 / 100.
		running_value11.setText("" + currentBlind + " / " + (currentBlind * 2));
		running_value12.setText("" + nextBlind + " / " + (nextBlind * 2));


	}

	/**
	 * Canceled tournament (status 3), shown in the finished layout. The winner line carries the
	 * prize pool, the over-label says canceled, and the time, name, prize-pool and prize-pool text
	 * views are hidden.
	 */
	public void loadInfoTournamentStatus3(View view, int totalTime,
			String tournamentname, String prizePool) {
		finish_total_time = (TextView) view.findViewById(R.id.t_finish_total_time);
		finish_winner_name = (TextView) view.findViewById(R.id.t_finish_winner_name);
		finish_wins_amount = (TextView) view.findViewById(R.id.t_finish_wins_amount);
		finish_tour_name = (TextView) view.findViewById(R.id.t_finish_tname);
		finsih_prize_pool = (TextView) view.findViewById(R.id.t_finish_prizepool);
		finish_prize_pool_text = (TextView) view.findViewById(R.id.t_finish_over_label);

		// The name goes to this layout's t_label_reg4 at 24sp, instead of to finish_tour_name,
		// which is hidden below.
		TextView t_label_4 = (TextView) view.findViewById(R.id.t_label_reg4);
		t_label_4.setText(tournamentname);
		t_label_4.setTextSize(24.0f);
		finish_total_time.setVisibility(View.INVISIBLE);
		finish_winner_name.setText("" + prizePool + "€");
		finish_wins_amount.setText("" + prizePool + "€ Guaranteed");
		finish_tour_name.setVisibility(View.INVISIBLE);
		finsih_prize_pool.setVisibility(View.INVISIBLE);
		// This text lands on the over-label. The field is then repointed at the prize-pool text
		// view and hidden, so afterwards finish_prize_pool_text no longer refers to the canceled
		// label.
		finish_prize_pool_text.setText("The tournament is canceled");
		finish_prize_pool_text = (TextView) view.findViewById(R.id.t_finish_prizepool_tekst);
		finish_prize_pool_text.setVisibility(View.INVISIBLE);

	}

	/**
	 * Registration open (status 4 or 5). It works like status 1, but the register controls are
	 * shown, the second counter runs to the end of registration, and plyrStatus 1 switches the
	 * button to its unregister state.
	 */
	public void loadInfoTournamentStatus45(View view, String start,
			int gameStartIn, int registrationEndIn, int playerRemain,
			String name, String prizePool, String startingStack,
			String levelIncrease, String prizeStructure, int plyrStatus) {

		loadTournamentInfoViews(view);

		// Kept so that the register and unregister tasks can later find regIcon inside this panel.
		iconView = view;

		regbutton.setVisibility(View.VISIBLE);
		regText.setVisibility(View.VISIBLE);

		// Only the registered case changes state here. With any other plyrStatus,
		// registration_status and the icon keep what they already hold.
		if (plyrStatus == 1) {
			regIcon = (ImageView) iconView.findViewById(R.id.regIcon);// dugme
																		// register
			regIcon.setImageResource(R.drawable.tournament_icon_1);
			regText.setText("Unregister >>");
			registration_status = true;
		}

		t_label_starts_at.setText("Starts at: " + start);
		t_label_reg1.setText("Starts in:");
		t_label_reg2.setText("Reg. ends in");
		t_label_reg3.setText("Players remaining");
		t_label_reg4.setText(name);
		t_label_reg5.setText("Prize pool");
		t_label_reg6.setText(prizePool + " € Garantirano");
		t_label_reg7.setText("Starting stack");
		t_label_reg8.setText("Level increase");
		t_label_reg9.setText("Prize structure");

		t_value_reg3.setText("" + playerRemain);
		t_value_reg4.setText("" + startingStack + " chips");
		t_value_reg5.setText("Every " + convertRightTime(Integer.parseInt(levelIncrease)) + " min.");
		t_value_reg6.setText("Top " + prizeStructure + " wins");

		// Counts down to the end of registration, in milliseconds. For registrationEndIn 120, the
		// first tick shows " 00:01:59".
		regstart = registrationEndIn * 1000;
		new CountDownTimer(gameStartIn * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				regstart = regstart - 1000;
				long seconds = millisUntilFinished / 1000;
				t_value_reg2.setText("" + convertRightTime(regstart / 1000));
				t_value_reg1.setText(""+ convertRightTime(Integer.parseInt("" + seconds)));
			}

			public void onFinish() {

			}
		}.start();

	}

	/**
	 * Finished tournament (status 6). winnerAmount and prizePool are shown as given, each with a
	 * euro sign after it.
	 */
	public void loadInfoTournamentStatus6(View view, int totalTime,
			String winnerName, String winnerAmount, String tournamentname,
			String prizePool) {
		finish_total_time = (TextView) view.findViewById(R.id.t_finish_total_time);
		finish_winner_name = (TextView) view.findViewById(R.id.t_finish_winner_name);
		finish_wins_amount = (TextView) view.findViewById(R.id.t_finish_wins_amount);
		finish_tour_name = (TextView) view.findViewById(R.id.t_finish_tname);
		finsih_prize_pool = (TextView) view.findViewById(R.id.t_finish_prizepool);
		finish_prize_pool_text = (TextView) view.findViewById(R.id.t_finish_prizepool_tekst);

		// totalTime is in seconds, so 5400 shows as "Total time:  01:30:00".
		finish_total_time.setText("Total time: " + convertRightTime(totalTime));
	    finish_winner_name.setText(winnerName);
		finish_wins_amount.setText("(Wins: " + winnerAmount + "€)");
		finish_tour_name.setText(tournamentname);
		finsih_prize_pool.setText(prizePool + "€");
		finish_prize_pool_text.setText("Prize pool " + prizePool + "€ Guaranteed");

	}

	/**
	 * Binds the running panel's views to the running_* fields. The fields keep pointing into the
	 * last panel bound.
	 */
	private void loadTournamentInfoViewsRunning(View view) {

		running_starts_at = (TextView) view.findViewById(R.id.t_label_run_start_at);
		running_label1 = (TextView) view.findViewById(R.id.t_label_run1);
		running_label2 = (TextView) view.findViewById(R.id.t_label_run2);
		running_label3 = (TextView) view.findViewById(R.id.t_label_run3);
		running_label4 = (TextView) view.findViewById(R.id.t_label_run4);
		running_label5 = (TextView) view.findViewById(R.id.t_label_run5);
		running_label6 = (TextView) view.findViewById(R.id.t_label_reg6);
		running_label7 = (TextView) view.findViewById(R.id.t_label_run7);
		running_label8 = (TextView) view.findViewById(R.id.t_label_run8);
		running_label9 = (TextView) view.findViewById(R.id.t_label_run9);

		running_label10 = (TextView) view.findViewById(R.id.t_label_run10);
		running_label11 = (TextView) view.findViewById(R.id.t_label_run11);
		running_label12 = (TextView) view.findViewById(R.id.t_label_run12);
		running_label13 = (TextView) view.findViewById(R.id.t_label_run13);
		running_label14 = (TextView) view.findViewById(R.id.t_label_run14);

		running_value1 = (TextView) view.findViewById(R.id.t_value_run1);
		running_value2 = (TextView) view.findViewById(R.id.t_value_run2);
		running_value3 = (TextView) view.findViewById(R.id.t_value_run3);
		running_value4 = (TextView) view.findViewById(R.id.t_value_run4);
		running_value5 = (TextView) view.findViewById(R.id.t_value_run5);
		running_value6 = (TextView) view.findViewById(R.id.t_value_run6);
		running_value7 = (TextView) view.findViewById(R.id.t_value_run7);
		running_value8 = (TextView) view.findViewById(R.id.t_value_run8);
		running_value9 = (TextView) view.findViewById(R.id.t_value_run9);
		running_value10 = (TextView) view.findViewById(R.id.t_value_run10);
		running_value11 = (TextView) view.findViewById(R.id.t_value_run11);
		running_value12 = (TextView) view.findViewById(R.id.t_value_run12);

	}

	/**
	 * Binds the registration panel's label and value views. Both status 1 and status 4/5 call it
	 * first, because their text and countdown ticks write through these fields.
	 */
	private void loadTournamentInfoViews(View view) {

		t_label_reg1 = (TextView) view.findViewById(R.id.t_label_reg1);
		t_label_reg2 = (TextView) view.findViewById(R.id.t_label_reg2);
		t_label_reg3 = (TextView) view.findViewById(R.id.t_label_reg3);
		t_label_reg4 = (TextView) view.findViewById(R.id.t_label_reg4);
		t_label_reg5 = (TextView) view.findViewById(R.id.t_label_reg5);
		t_label_reg6 = (TextView) view.findViewById(R.id.t_label_reg6);
		t_label_reg7 = (TextView) view.findViewById(R.id.t_label_reg7);
		t_label_reg8 = (TextView) view.findViewById(R.id.t_label_reg8);
		t_label_reg9 = (TextView) view.findViewById(R.id.t_label_reg9);
		t_label_starts_at = (TextView) view.findViewById(R.id.t_label_starts_at);

		t_value_reg1 = (TextView) view.findViewById(R.id.t_value_reg1);
		t_value_reg2 = (TextView) view.findViewById(R.id.t_value_reg2);
		t_value_reg3 = (TextView) view.findViewById(R.id.t_value_reg3);
		t_value_reg4 = (TextView) view.findViewById(R.id.t_value_reg4);
		t_value_reg5 = (TextView) view.findViewById(R.id.t_value_reg5);
		t_value_reg6 = (TextView) view.findViewById(R.id.t_value_reg6);

	}

	// seconds -> "[N DAY(S) ] HH:MM:SS"
	public static String convertRightTime(int sec) {
		// Takes whole days out first, then hours and minutes by subtracting what the larger units
		// already hold. For 90061: days 1, hours 25 − 24 = 1, minutes 1501 − 1440 − 60 = 1,
		// seconds 1, so the result is "1 DAY  01:01:01".
		String daysT = "";
		long days = Math.round(sec) / 86400;
		long hours = Math.round(sec) / 3600 - 24 * days;
		long minutes = Math.round(sec) / 60 - 1440 * days - 60 * hours;
		// Java's / and % truncate toward zero, so negative input gives negative fields; -5 formats
		// as " 00:00:-5".
		long seconds = Math.round(sec) % 60;

		// One day reads DAY and more read DAYS. With no days daysT stays empty, and the result
		// starts with the single joining space, as in " 00:01:29".
		if (days==1){
			daysT = String.format("%d DAY ", days);
		}
		
		if (days>1) {
			
			daysT = String.format("%d DAYS ", days);
		}

		// %02d pads to two digits but does not cap the value; hours stay below 24, because whole
		// days were taken out.
		String restT = String.format("%02d:%02d:%02d", hours, minutes,
				seconds);
		return daysT+" "+restT;
	}





	/**
	 * Loads the tournament once per onCreate and drives the rest of the screen from the reply: the
	 * status panel, the Info and Levels tabs, the players and tables tasks and the poll thread all
	 * start from onPostExecute.
	 */
	public class getTournamentDetails extends
			AsyncTask<Long, Integer, Integer> {
		/**
		 * Stays null when doInBackground fails; onPostExecute takes that as no connection.
		 */
		String html;

		@Override
		protected Integer doInBackground(Long... arg) {

			try {
				HttpClient client = new DefaultHttpClient();
				// Sends the body along with the headers instead of first waiting for a
				// 100-continue answer from the server.
				client.getParams().setParameter(
						"http.protocol.expect-continue",
						Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.serverAddress)+ "nsbetonlinev2/client/index_tournament.php");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The command is built by concatenation: the hash goes between quotes as it is,
				// and the id goes in as a bare number. The hash therefore needs no quote or
				// backslash for the JSON to stay valid.
				params.add(new BasicNameValuePair(
						"request",
						"{\"page\":\"requests_tournament/getTournamentInfo\", \"hash\":\""
								+ gameSelector.userhash
								+ "\", \"params\":{\"id_tournament\":"+tournamentID+"}}"));
				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
						params);
				postEntity
						.setContentEncoding("application/x-www-form-urlencoded");
				request.setEntity(postEntity);
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				// Lines are joined back with the platform line separator. JSON treats these as
				// whitespace, so the reply parses as it was sent.
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String result = sb.toString();

				html = result;

			} catch (Exception e) {
				// Any failure, from the network or the stream, is only logged. html is assigned
				// last, so it stays null.
				Log.i("getTournamentDetails", "Err: " + e);
			}
			return null;
		}

		protected void onPostExecute(Integer result) {
			JSONObject params;
			int status;
			
			// a request that failed leaves html null: nothing to show but the failure
			if (html == null) {
				staticFunctions.createToast(tournamentDetailsMain.this, getString(R.string.no_internet_connection));
				return;
			}
			try {
				// Runs on the main thread, so it may add views and tabs. Any JSONException from
				// here on is logged, and the steps after the throwing call are skipped.
				JSONObject jsonObject = new JSONObject(html);
				// decoding error codes
				jsonObject.getJSONObject("error");
				// getJSONObject throws when its key is missing or not an object. These calls
				// therefore require error, params and params.dynamicInfo; otherwise the screen
				// gets no panel and no tabs.
				params = jsonObject.getJSONObject("params");
				params.getJSONObject("dynamicInfo");

				// get data and map to values
				 String json = jsonObject.getString("params");				 
				 // Gson maps params by field name into getTournamentInfoParams and skips keys that
				 // class does not declare.
				 getTournamentInfo = gson.fromJson(json, getTournamentInfoParams.class);
				 tournamentType = getTournamentInfo.type;
				 
				 // Only the key's presence counts, not its value. passProtected is never cleared
				 // afterwards, so it stays set for this screen.
				 if (params.has("protected"))  {
					 passProtected = true;
					 Log.i("logCheck","password protected");
				 }

				// dynamicInfo is read twice: as a JSONObject for status, and through Gson for the
				// typed fields passed to the panels.
				json = params.getString("dynamicInfo");
				jsonObject = new JSONObject(json);
				getTournametInfoDynamic = gson.fromJson(json,getTournamentInfoParamsDynamic.class);

				
				// getString returns a number's text too, so parsing works whether the server sends
				// status quoted or as a number.
				status = Integer.parseInt(jsonObject.getString("status"));
				
				// Each status picks one layout. It is inflated with t_detailHolder for layout
				// params but not attached, then added once its fields are filled. A status outside
				// 1 to 6 adds no panel, yet the tabs below are still added.
				if (status == 1) { // tournament in registration phase!
					// load registration data to show on screen
					View view = getLayoutInflater().inflate(
							R.layout.tournament_scenario_registration_grid,
							t_detailHolder, false);
					loadInfoTournamentStatus1(view, getTournamentInfo.start,
							getTournametInfoDynamic.startIn,
							getTournametInfoDynamic.registrationStartIn,
							getTournametInfoDynamic.registeredCount,
							getTournamentInfo.name,
							getTournametInfoDynamic.prizePool,
							getTournamentInfo.startingChips,
							getTournamentInfo.levelChange,
							getTournametInfoDynamic.prizeStructure);
					t_detailHolder.addView(view);

				} else if (status == 2) {  // tournament started
					// The game port is known only while the tournament runs. tournamentPort keeps
					// it for the Tables tab started below.
					tournamentPort=getTournametInfoDynamic.port;
					// load data to show on screen					
					View view = getLayoutInflater().inflate(
							R.layout.tournament_scenario_running_grid,
							t_detailHolder, false);
					loadInfoTournamentStatus2(view, getTournamentInfo.start,
							getTournametInfoDynamic.runningTime,
							getTournametInfoDynamic.levels.nextBreakIn,
							getTournametInfoDynamic.registeredCount,
							getTournametInfoDynamic.stacks.highest,
							getTournametInfoDynamic.stacks.average,
							getTournametInfoDynamic.stacks.lowest,
							getTournametInfoDynamic.levels.currentLevel,
							getTournametInfoDynamic.levels.nextLevelIn,
							getTournametInfoDynamic.levels.currentBlind,
							getTournametInfoDynamic.levels.nextBlind,
							getTournametInfoDynamic.activeCount);
					t_detailHolder.addView(view);

				} else if (status == 3) {  // tournament canceled
					// load data to show on screen
					View view = getLayoutInflater().inflate(
							R.layout.tournament_scenario_finished_grid,
							t_detailHolder, false);
					loadInfoTournamentStatus3(view,
							getTournametInfoDynamic.runningTime,
							getTournamentInfo.name,
							getTournametInfoDynamic.prizePool);
					t_detailHolder.addView(view);

				} else if (status == 4 || status == 5) { // tournament in registration phase!
					regbutton.setVisibility(View.VISIBLE);
					regText.setVisibility(View.VISIBLE);
					View view = getLayoutInflater().inflate(
							R.layout.tournament_scenario_registration_grid,
							t_detailHolder, false);
					loadInfoTournamentStatus45(
							view,
							getTournamentInfo.start,
							getTournametInfoDynamic.startIn,
							getTournametInfoDynamic.registrationEndIn,
							getTournametInfoDynamic.registeredCount,
							getTournamentInfo.name,
							getTournametInfoDynamic.prizePool,
							getTournamentInfo.startingChips,
							getTournamentInfo.levelChange,
							getTournametInfoDynamic.prizeStructure,
							getTournametInfoDynamic.playerStatus);
					t_detailHolder.addView(view);
				} else if (status == 6) { // tournament finished
					// load data to show on screen
					View view = getLayoutInflater().inflate(
							R.layout.tournament_scenario_finished_grid,
							t_detailHolder, false);
					loadInfoTournamentStatus6(
							view,
							getTournametInfoDynamic.runningTime,
							getTournametInfoDynamic.winnerName,
							getTournametInfoDynamic.winnerAmount,
							getTournamentInfo.name,
							getTournametInfoDynamic.prizePool);
					t_detailHolder.addView(view);
				}

				// The Info tab receives every value as a string. start_stack and num_chips both
				// carry startingChips, and limit is always "0".
				Intent intent = new Intent().setClass(
						tournamentDetailsMain.this, tournamentDetailInfo.class);
				intent.putExtra("game", ""+getTournamentInfo.name);
				intent.putExtra("limit", "0");
				intent.putExtra("buy_in", ""+getTournamentInfo.buyinMoney);
				intent.putExtra("start_stack", ""+getTournamentInfo.startingChips);
				intent.putExtra("level", ""+getTournamentInfo.levelChange);
				intent.putExtra("prize_pool", ""+getTournametInfoDynamic.prizePool);
				intent.putExtra("rebuy", ""+getTournamentInfo.rebuyMoney);
				intent.putExtra("addon",""+getTournamentInfo.addonMoney);
				intent.putExtra("rebuy_time", ""+getTournamentInfo.rebuyUntilLevel);
				intent.putExtra("table_seats", ""+getTournamentInfo.tableSeats);
				intent.putExtra("num_chips", ""+getTournamentInfo.startingChips);
				
				// Tabs appear in the order their content is ready: Info and Levels here, then
				// Players and Tables as their tasks post results.
				info_tab.setContent(intent);
				tab_host_tournaments.addTab(info_tab);														

				intent = new Intent().setClass(
						tournamentDetailsMain.this, tournamentDetailLevels.class);
				// levelList goes to the Levels tab as raw JSON text. If it is missing, getString
				// throws: the Info tab stays, but Levels, the two tasks and the poll thread are
				// skipped.
				intent.putExtra("levellist", params.getString("levelList"));
				
				level_tab.setContent(intent);
				tab_host_tournaments.addTab(level_tab);
				new getTournamentPlayerList()
						.execute((long) 0);
				new getTournamentTablesList().execute((long) 0);
				// refreshaj is one Thread object, and a Thread can be started only once. This line
				// runs once per onCreate, after a successful load.
				refreshaj.start();

			} catch (JSONException e) {
				Log.i("getTournamentDetails", "Err:" + e);
			}
		}
	}

	/**
	 * Posts the same getTournamentInfo request as getTournamentDetails but keeps the raw reply in
	 * tblResults, the field the Tables task also writes. Its onPostExecute does nothing.
	 */
	private class getTournamentDetailsInfo extends
			AsyncTask<Long, Integer, Integer> {

		protected Integer doInBackground(Long... arg) {
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						"http.protocol.expect-continue",
						Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.serverAddress)+ "nsbetonlinev2/client/index_tournament.php");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						"request",
						"{\"page\":\"requests_tournament/getTournamentInfo\", \"hash\":\""
								+ gameSelector.userhash
								+ "\", \"params\":{\"id_tournament\":"+tournamentID+"}}"));
				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
						params);
				postEntity
						.setContentEncoding("application/x-www-form-urlencoded");
				request.setEntity(postEntity);
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String result = sb.toString();

				tblResults = result;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Integer result) {

		}

	}

	/**
	 * Fetches the tournament's players and hands the raw reply, unparsed, to the Players tab.
	 */
	private class getTournamentPlayerList extends
			AsyncTask<Long, Integer, Integer> {

		protected Integer doInBackground(Long... arg) {
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						"http.protocol.expect-continue",
						Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.serverAddress)+ "nsbetonlinev2/client/index_tournament.php");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						"request",
						"{\"page\":\"requests_tournament/getTournamentPlayers\", \"hash\":\""
								+ gameSelector.userhash
								+ "\", \"params\":{\"id_tournament\":"
								+ tournamentID + "}}"));
				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
						params);
				postEntity
						.setContentEncoding("application/x-www-form-urlencoded");
				request.setEntity(postEntity);
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String result = sb.toString();

				// plyrListResult is not cleared before the request. On failure the extra carries
				// the previous reply, or null on the first run.
				plyrListResult = result;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The tab is added whether or not the request succeeded; the Players activity gets
		 * whatever plyrListResult holds.
		 */
		protected void onPostExecute(Integer result) {

			try {

				Intent intent = new Intent().setClass(
						tournamentDetailsMain.this,
						tournamentDetailPlayers.class);
				intent.putExtra("players_list", plyrListResult);

				players_tab.setContent(intent);
				tab_host_tournaments.addTab(players_tab);

			} catch (Exception e) {
				Log.i("getTournamentPlayerList", "Err: " + e);
			}

		}

	}

	/**
	 * Fetches the tournament's tables and opens the Tables tab with the raw reply, the id and the
	 * port, so that tab can start a table.
	 */
	private class getTournamentTablesList extends
			AsyncTask<Long, Integer, Integer> {

		protected Integer doInBackground(Long... arg) {
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						"http.protocol.expect-continue",
						Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.serverAddress)+ "nsbetonlinev2/client/index_tournament.php");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						"request",
						"{\"page\":\"requests_tournament/getTournamentTables\", \"hash\":\""
								+ gameSelector.userhash
								+ "\", \"params\":{\"id_tournament\":" + tournamentID + "}}"));
				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
						params);
				postEntity
						.setContentEncoding("application/x-www-form-urlencoded");
				request.setEntity(postEntity);
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String result = sb.toString();

				// Shared with getTournamentDetailsInfo. On failure the value left by an earlier
				// writer stays in place.
				tblResults = result;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Integer result) {

			try {

				 Intent intent = new Intent().setClass(
						 tournamentDetailsMain.this,
						tournamentDetailTables.class);
				intent.putExtra("table_result", tblResults);
				intent.putExtra("id", ""+tournamentID);
				// Is 0 unless a status-2 load on this or an earlier screen set it.
				intent.putExtra("port", ""+tournamentPort);


				 tables_tab.setContent(intent);
				tab_host_tournaments.addTab(tables_tab);	
				

			} catch (Exception e) {
				Log.i("getTournamentTablesList", "Err: " + e);
			}

		}

	}

	/**
	 * Sends tournamentUnregistration for this tournament. On code 0 it restores the register look
	 * of the button and flag.
	 */
	private class unRegisterTournament extends AsyncTask<Long, Integer, Integer> {

		protected Integer doInBackground(Long... arg) {
			// a failed request leaves it null, not with an earlier request's answer
			regResult = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						"http.protocol.expect-continue",
						Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.serverAddress)+ "nsbetonlinev2/client/index_tournament.php");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(
						"request",
						"{\"page\":\"actions_tournament/tournamentUnregistration\", \"hash\":\""
								+ gameSelector.userhash
								+ "\", \"params\":{\"id_tournament\":"
								+ tournamentID + "}}"));
				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
						params);
				postEntity
						.setContentEncoding("application/x-www-form-urlencoded");
				request.setEntity(postEntity);
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String result = sb.toString();

				regResult = result;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Integer result) {

			// null means doInBackground failed. A reply that is not JSON, or lacks error, falls
			// into the catch below and is only logged.
			if (regResult == null) {
				staticFunctions.createToast(tournamentDetailsMain.this, getString(R.string.no_internet_connection));
				return;
			}
			try {
				
				JSONObject error;

				error = new JSONObject(regResult);
				error = error.getJSONObject("error");

				
				// Code "0" means success. The icon inside iconView returns to its register image
				// and registration_status goes false, so the next tap registers again.
				if (error.getString("code").equals("0")) {										
					regIcon = (ImageView) iconView.findViewById(R.id.regIcon);// dugme register
					regIcon.setImageResource(R.drawable.tournament_icon_0);
					regText.setText("Register  >>");	
					registration_status=false;		
					
					Toast msg = Toast.makeText(tournamentDetailsMain.this,
							"You are unregistered from tournament!",
							Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
							msg.getYOffset() / 2);
					msg.show();
					
				} else {
					// Other codes are shown raw, with no ErrorCodes lookup, unlike in
					// registerTournament.
					Toast msg = Toast.makeText(tournamentDetailsMain.this,
							"Error in request:" + error
									.getString("code"),
							Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
							msg.getYOffset() / 2);
					msg.show();

				}
			} catch (Exception e) {
				Log.i("unRegisterTournament", "Err: " + e);
			}

		}

	}
	
	/**
	 * Sends tournamentRegistration, with the password when the tournament is protected. On code 0
	 * it switches the button to unregister.
	 */
	private class registerTournament extends AsyncTask<Long, Integer, Integer> {
		protected Integer doInBackground(Long... arg) {
			// a failed request leaves it null, not with an earlier request's answer
			regResult = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						"http.protocol.expect-continue",
						Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.serverAddress)+ "nsbetonlinev2/client/index_tournament.php");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// JSONObject.quote adds the surrounding quotes and escapes the inside, so a
				// password abc goes into the JSON as "abc".
				if (passProtected) {
					params.add(new BasicNameValuePair("request",
							"{\"page\":\"actions_tournament/tournamentRegistration\", \"hash\":\""
									+ gameSelector.userhash
									+ "\", \"params\":{\"id_tournament\":"
									+ tournamentID+",\"password\":"	+JSONObject.quote(tournamentPass)+ "}}"));
				} else {
					params.add(new BasicNameValuePair("request",
							"{\"page\":\"actions_tournament/tournamentRegistration\", \"hash\":\""
									+ gameSelector.userhash
									+ "\", \"params\":{\"id_tournament\":"
									+ tournamentID+ "}}"));
				}
				
			 UrlEncodedFormEntity postEntity = new
				 UrlEncodedFormEntity(params);
				 postEntity.setContentEncoding("application/x-www-form-urlencoded");
				 request.setEntity(postEntity); 
				 HttpResponse response =client.execute(request); 
				 BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); StringBuffer sb = new StringBuffer("");
				 String line = ""; 
				 String NL =  System.getProperty("line.separator"); 
				 while ((line = in.readLine()) !=null) { sb.append(line + NL); 
				 } 
				 in.close(); 
				 String result = sb.toString();
				 regResult = result;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Integer result) {

			if (regResult == null) {
				staticFunctions.createToast(tournamentDetailsMain.this, getString(R.string.no_internet_connection));
				return;
			}
			try {
				
				JSONObject error;

				error = new JSONObject(regResult);
				error = error.getJSONObject("error");

				
				// Mirrors unregistration: the unregister icon and text, and registration_status
				// true, so the next tap unregisters.
				if (error.getString("code").equals("0")) {										
					regIcon = (ImageView) iconView.findViewById(R.id.regIcon);// dugme register
					regIcon.setImageResource(R.drawable.tournament_icon_1);
					regText.setText("Unregister  >>");	
					registration_status=true;		
					
					Toast msg = Toast.makeText(tournamentDetailsMain.this,
							"You are now registered to this tournament!",
							Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
							msg.getYOffset() / 2);
					msg.show();
					
				} else {
					// The numeric code goes to ErrorCodes.checkform together with this activity,
					// and its mess field supplies the message text. A non-numeric code throws
					// NumberFormatException, which the catch logs.
					ErrorCodes ecode = new ErrorCodes();
					ecode.checkform(Integer.parseInt(error
							.getString("code")),
							tournamentDetailsMain.this);
					
					Toast msg = Toast.makeText(tournamentDetailsMain.this,
							"Error in request:" + ecode.mess,
							Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
							msg.getYOffset() / 2);
					msg.show();

				}
			} catch (Exception e) {
				Log.i("registerTournament", "Err: " + e);
			}

		}

	}



	// polls the active tournaments of the user every 4 seconds
	private Thread refreshaj = new Thread() {
		// Loops while running1 is true; onDestroy clears it, so the poll ends with this screen.
		public void run() {
			while (running1) {
				// Any exception, an interrupt included, is ignored, and the loop goes on while
				// running1 holds.
				try {
					// Sleeping first puts this thread's first poll four seconds after it starts.
					// The second running1 check stops a destroyed screen from sending one more
					// request after its sleep.
					Thread.sleep(4000);
					if (running1) {
						// A new task each round, since an AsyncTask instance can run only once. It
						// is started from this background thread, not from the main thread.
						new sysNotification().execute((long) 0);
					}
				} catch (Exception e) {
					
				}
			}
		}
	};

	// opens the game screen once this tournament is active for the user
	private class sysNotification extends
			AsyncTask<Long, Integer, Integer> {
		/**
		 * Starts empty, so after a failed request new JSONObject("") throws in onPostExecute, and
		 * the error is caught and logged.
		 */
		String reply = "";

		@Override
		protected Integer doInBackground(Long... arg) {
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						"http.protocol.expect-continue",
						Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.serverAddress)
						+ "nsbetonlinev2/client/index_tournament.php");
				// This request has no params object and sends Lobby.userhash, where the other
				// requests send gameSelector.userhash.
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// check if there are some active tournament on user
				params.add(new BasicNameValuePair(
						"request",
						"{\"page\":\"requests_tournament/getActiveTournamentsForUser\", \"hash\":\""
								+ Lobby.userhash + "\"}"));
				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
						params);
				postEntity
						.setContentEncoding("application/x-www-form-urlencoded");
				request.setEntity(postEntity);
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String result = sb.toString();

				reply = result;

			} catch (Exception e) {
				Log.i("notification extends AsyncTask", "Err: " + e);
			}
			// The returned value is not read; onPostExecute works from reply.
			return 0;
		}

		protected void onPostExecute(Integer result) {
			JSONObject params;
			JSONArray turniri;
			try {

				JSONObject jsonObject = new JSONObject(reply);
			 
				Log.i("AOOOOOAAAAA", "Res received   --"+tournamentID);
				
				// Used as presence checks: a missing error or params object, or a missing
				// tournaments array, throws and ends this round with a log line.
				jsonObject.getJSONObject("error");
				params = jsonObject.getJSONObject("params");

				turniri = params.getJSONArray("tournaments");


				int table_lenght = turniri.length();


				// Compares each listed id with this screen's tournamentID. The tournamentStarted
				// flag lets only the first match open the game, so the four-second poll cannot
				// open it again while this screen lives.
				for (int x = 0; x < table_lenght; x++) {
					if (tournamentID == Integer.parseInt(turniri.getJSONObject(x).getString("id")) && !tournamentStarted){
						
						tournamentStarted=true;
						
						Intent intent = new Intent();
						intent.setClass(tournamentDetailsMain.this, tournamentGame.class);
						// All values are passed as strings, the same keys loadTlViews uses, so the
						// game screen reads one format from both paths.
						intent.putExtra("id", ""+turniri.getJSONObject(x).getString("id"));
						intent.putExtra("port", ""+turniri.getJSONObject(x).getString("port"));
						intent.putExtra("playing_hash", ""+turniri.getJSONObject(x).getString("playingHash"));
						intent.putExtra("tableID",	""+turniri.getJSONObject(x).getString("tableID"));
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}

				}




			} catch (JSONException e) {
				Log.i("sysNotification", "Err: " + e);

			}

		}
	}
	
	/**
	 * A non-static inner class, so finish() below acts on the activity that created the handler.
	 */
	public class ExceptionHandler implements
	java.lang.Thread.UncaughtExceptionHandler {

	private final Context myContext;
	/**
	 * Kept so the crash still reaches the handler that was the default before, once this one has
	 * logged and finished.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public ExceptionHandler(Context context) {
		myContext = context;
		// The default before this one; another of this screen's is skipped, so opening the
		// screen again does not lengthen the chain.
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		defaultHandler = h instanceof ExceptionHandler ? ((ExceptionHandler) h).defaultHandler : h;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		// The full trace is written to the log before finishing, so it is kept even when no
		// earlier default handler exists.
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		
		Log.i("STACK ERROR LOBBY", stackTrace.toString());
		
		// Finishes the activity, then passes the exception on, so the default crash handling
		// ends the process instead of leaving it with a dead main thread.
		finish();
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, exception);
		}
	}
	
}




}
