/*
 * Runs one table of a poker tournament: it draws the seats, board, pots, timers and chat, and
 * sends the user's moves. A RunSocks task keeps a socket open to the table port. Its reads pass
 * through readSockedData, which splits them into "|--|"-framed JSON messages, and then to
 * readCleanData, which parses each message into the G_ fields with Gson and posts numbered codes
 * to messageHandler so the display methods run on the main thread. The user's actions, hole cards,
 * tournament info and avatars use separate HTTP AsyncTasks, and some of these retry through the
 * handler when they fail. A checknet thread polls connectivity every 5 seconds, and a Timer counts
 * down the active player's turn. The flags sockRun, izasao and isRunningCheck are shared across
 * threads to stop or restart these loops.
 */
package ns.bet.online.Tournaments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import ns.bet.online.G_allPlayers;
import ns.bet.online.PlayerInfoControl;
import ns.bet.online.PokerTestActivity;
import ns.bet.online.R;
import ns.bet.online.TexasHoldem.Lobby;
import ns.bet.online.TexasHoldem.SoundManager;
import ns.bet.online.gameSelector;
import ns.bet.online.staticFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tournamentGame extends Activity
{
	/**
	 * The what code the turn TimerTask posts through sendMessage; tHandler answers it by calling
	 * updateTextView on the main thread.
	 */
	private static final int UPDATE_TIMER = 0;
	InetSocketAddress address;
	String userHash, nickName, tableID, myCard1, myCard2, t_id, alreadySitting,
			t_playing_hash, playingHashAway, userHashAway;
	String balance, sendChatmessage, vibratorValue;
	/**
	 * Seat positions such as userPosition, currentPlayerPosition and the blind positions index
	 * playersFrame from 1 to 10. displayTableCards skips the user's seat work while userPosition
	 * is 0.
	 */
	int plrNumTable = 0, tournamentIDs = 0, servPort, userPosition = 0,
			myStatus, lastCurrentplayer, tmpPlayerPosition, currentPlayerPosition,
			handNumberBlinds, smallBlindPosition, bigBlindPosition, playerPotPosition,
			userActionNumber;
	/**
	 * The away flag: displayInUserInfos sets it to 1 for the user's away status, and awayBackAsync
	 * resets it and then reads it to choose which of the two buttons to show.
	 */
	int away = 0;
	int back = 0;
	int numOfPlayers = 0;
	int actionDuration;
	int maxPlayers;
	float playingAmmount, playerRaiseAmount, rake, restrictedAmount, raiseAmount,
			raiseCheck, tableTotal, minRaise, maxRaise, usercallAmount,
			userActionAamount;
	float l;
	/**
	 * Both arrays are indexed by seat from 1 to 10, and index 0 is not used. ocupatedSeat holds
	 * the last status reported for each seat, where 0 means empty.
	 */
	int[] freeSeat = new int[11];
	int[] ocupatedSeat = new int[11];
	float sliderMax;
	String playingHash = "";
	String password = "";
	String sendingMessage = "";
	String chatMessagess = "";
	String minAmount = "0";
	String maxAmount = "0";
	/**
	 * Set to 2 when Enter queues a chat message, and set back to 1 by the socket's chat timer once
	 * the message is sent. While it is 2, Enter is consumed without queuing another message.
	 */
	int chatGate = 1;
	/**
	 * tblPots uses indices 1 to 9, which are the pot numbers keyed in showTablePots; index 0 stays
	 * null.
	 */
	RelativeLayout[] tableCardFrame = new RelativeLayout[6];
	TextView[] tblPots = new TextView[10];
	BitmapDrawable userAvatarBitmap;
	Dialog buyIn, raiseDialog, sitOut, error, noInternetDialog;
	EditText writeChat;
	SharedPreferences preferences;
	String userBalance;
	ProgressBar tableProgress;
	int intPr;
	ImageView load1, load2, load3;
	TextView loadingMessage;
	Handler handler, chatHandler;

	Button raise, check, fold, playerBack, all_inMenu, chatButton,
			all_in, sendChat, goAway;
	/**
	 * userIsPlaying is false for a spectator, and chat is only queued when it is true.
	 */
	Boolean tableIsFull = false, playerIsSitting = false,
			userIsPlaying = false;
	TextView TableName;
	SlidingDrawer slidingDrawer;
	Thread checknet;

	String tblName = "NONE";
	String blind = "0";
	String buyInAmount = "0";
	String gameNumber;
	String tournamentDetailInfo;
	G_allPlayers allPlayers;
	G_gameWin gameWinners;
	G_gamePot gamePots;
	G_currentplayer currentPlayer;
	G_cardsAndPots cardsNpots;
	getTournamentInfoParamsDynamic dynamicInfo;
	private Handler tHandler;
	/**
	 * Seconds left in the current turn. It is static, so all instances share it. startTimer sets
	 * it, the TimerTask decrements it, and updateTextView shows it while it is above 0.
	 */
	private static int timerCount = 0;

	/**
	 * adelay is the first-run delay for the next schedule. It is 0 until the TimerTask has run
	 * once and 500 ms after that, and because it is static the value carries over to later
	 * instances.
	 */
	private static int adelay = 0;
	private static int period = 1000;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	boolean isRunningTimer = false;
	boolean isRunningCheck = false;
	/**
	 * When isPause is true the TimerTask waits in one-second steps without counting down. isStop
	 * is true whenever no turn timer is scheduled, and checkCurrentPlayer uses it to decide
	 * whether the timer must be stopped before it is started again.
	 */
	private boolean isPause = false;
	private boolean isStop = true;
	getUserCards getCards;
	private Vibrator vibrator;

	/**
	 * Gson target for the "currentPlayer" object; the field names must match the JSON keys for
	 * Gson to fill them.
	 */
	public class G_currentplayer
	{
		public String playingCode;
		public int position;
		public float callAmount;
		public float maxRaise;
		public float pot;
	}

	/**
	 * Gson target for a whole "msg" object that carries "winners"; setWinner walks the winners
	 * list.
	 */
	public class G_gameWin
	{
		ArrayList<G_gameWinners> winners;
		public int index;
	}

	/**
	 * One winner entry. setWinner uses playerCards for the face-up hole cards, and matches
	 * kickerCards and winCards against those cards and the board to choose what to highlight.
	 */
	public class G_gameWinners
	{
		ArrayList<G_gameWinnersPlayerCards> playerCards;
		ArrayList<G_gameWinnersKickerCards> kickerCards;
		ArrayList<G_gameWinnersWinCards> winCards;
		public Boolean moneyReturned;
		public int playerPosition;

		public int winType;
		public float playerBalance;
	}

	public class G_gameWinnersPlayerCards
	{
		public String suit;
		public int rank;
	}

	public class G_gameWinnersKickerCards
	{
		public String suit;
		public int rank;
	}

	public class G_gameWinnersWinCards
	{
		public String suit;
		public int rank;
	}

	/**
	 * Gson target for the pots JSON; showTablePots copies houseRake into rake.
	 */
	public class G_gamePot
	{
		public float houseRake = 0;
	}

	/**
	 * Gson target for "gameInfo". displayTableCards reads gameStatus 0 as "no hand running" and
	 * gameStatus 1 with handNumber 1 as a new hand, and cards holds the board cards dealt so far.
	 */
	public class G_cardsAndPots
	{
		public int dealer = 0;
		public int gameID = 0;
		public int gameStatus = 0;
		public int bigBlind = 0;
		public int handNumber = 0;
		public int smallBlind = 0;
		public float pot = 0;
		ArrayList<G_tableCards> cards;
	}

	public class G_tableCards
	{
		public String suit = null;
		public int rank = 0;
	}

	/**
	 * Builds the UI and then starts the connection work in a set order: the socket task and the
	 * tournament info request start first, and the connectivity thread starts last, after
	 * isRunningCheck has been set to true.
	 */
	public @Override
	void onCreate(Bundle savedInstanceState)
	{
		// The hardware volume keys control the media stream, which is where the SoundManager
		// effects play.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Replaces the default handler for every thread in the process, so an uncaught exception
		// anywhere is logged, finishes this activity and goes on to the handler it replaced.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				tournamentGame.this));
		// requestWindowFeature has to come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// fullscreen and keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		preferences = getPreferences(Activity.MODE_WORLD_READABLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tournamentgame);
		tableProgress = (ProgressBar) findViewById(R.id.tableProgress);
		d_total_time = (TextView) findViewById(R.id.t_game_value_totaltime);
		d_next_break = (TextView) findViewById(R.id.t_game_value_nextbreak);
		d_average_stack = (TextView) findViewById(R.id.t_game_value_averagestack);
		d_players = (TextView) findViewById(R.id.t_game_value_players);
		d_level = (TextView) findViewById(R.id.t_game_value_level);
		d_next_level = (TextView) findViewById(R.id.t_game_value_nextlevel);
		RelativeLayout table = (RelativeLayout) findViewById(R.id.tournament_table);
		table.setBackgroundResource(R.drawable.turnir_stol);

		numberFormat = new DecimalFormat();
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);

		TableName = (TextView) findViewById(R.id.tblName);
		// If the package context cannot be created, the fields keep their defaults: soundOn stays
		// false, vibratorValue stays null and the layout's background stays in place.
		try
		{
			// theme "1" to "6" picks backs[0] to backs[5]; any other value, "not found" included,
			// leaves the background from the layout.
			int[] backs = new int[] { R.drawable.table_backg_1,R.drawable.table_backg_2,
					R.drawable.table_backg_3,R.drawable.table_backg_4,
					R.drawable.table_backg_5,R.drawable.table_backg_6 };

			RelativeLayout tableBackContainer = (RelativeLayout) findViewById(R.id.mainContainer);

			// Vibration, sound and theme settings come from the app's own nsbetSettings preferences,
			// as in theGame.
			Context con = createPackageContext("ns.bet.online", 0);
			SharedPreferences pref = con.getSharedPreferences("nsbetSettings", MODE_PRIVATE);

			// checkCurrentPlayer compares vibratorValue with "0" and "1", and any other value
			// means no vibration.
			vibratorValue = pref.getString("Vibration", "not found");
			String sounds = pref.getString("Sounds", "not found");
			String theme = pref.getString("theme", "not found");

			// Sound is off only for "0". A missing key reads as "not found", so sound is on.
			if (sounds.equals("0"))
			{
				soundOn = false;
			}
			else
			{
				soundOn = true;
			}

			if (theme.equals("1"))
			{
				tableBackContainer.setBackgroundResource(backs[0]);
			}
			else if (theme.equals("2"))
			{
				tableBackContainer.setBackgroundResource(backs[1]);
			}
			else if (theme.equals("3"))
			{
				tableBackContainer.setBackgroundResource(backs[2]);
			}
			else if (theme.equals("4"))
			{
				tableBackContainer.setBackgroundResource(backs[3]);
			}
			else if (theme.equals("5"))
			{
				tableBackContainer.setBackgroundResource(backs[4]);
			}
			else if (theme.equals("6"))
			{
				tableBackContainer.setBackgroundResource(backs[5]);
			}
			Log.i("Vibrator", "Res: " + sounds);
		}
		catch (PackageManager.NameNotFoundException e1)
		{
		}

		// The sounds are loaded here, before any playSound call in the display methods.
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadSounds();
		goAway = (Button) findViewById(R.id.stand_up);
		chatText = (TextView) findViewById(R.id.chatMessages);

		// The extras must exist. "id" and "port" must hold integers, because parseInt throws
		// NumberFormatException otherwise and onCreate stops there.
		tableID = this.getIntent().getExtras().getString("tableID");
		t_port = this.getIntent().getExtras().getString("port");
		t_playing_hash = this.getIntent().getExtras().getString("playing_hash");
		t_id = this.getIntent().getExtras().getString("id");
		tournamentIDs = Integer.parseInt(t_id);
		userHash = Lobby.userhash;
		playingHash = t_playing_hash;
		// A playing_hash equal to tableID means the user is only watching. For a seated player
		// goAway starts hidden, and displayInUserInfos shows it for status 1 or 2.
		if (t_playing_hash.equals(tableID))
		{
			userIsPlaying = false;
		}
		else
		{
			userIsPlaying = true;
			goAway.setVisibility(View.INVISIBLE);
		}
		servPort = Integer.parseInt(t_port);

		// The socket task runs on the thread pool, and getTournamentInfo runs alongside it, so
		// socket frames can arrive before actionDuration, minRaise or tournamentName are filled
		// in.
		soccConnect();
		new getTournamentInfo().execute(0L);
		// The labels are indexed by action number: 1, 2, 3 and 5 match the codes that
		// userActionsAsync and awayBackAsync send, and 0 to 4 match the lastAction cases in
		// displayInUserInfos.
		userActions[0] = "CHECK";
		userActions[1] = "CALL";
		userActions[2] = "FOLD";
		userActions[3] = "RAISE";
		userActions[4] = "ALL IN";
		userActions[5] = "AWAY";
		userActions[6] = "MUCK CARDS";
		userActions[7] = "BIG BLIND";
		userActions[8] = "SMALL BLIND";

		// Seats run from 1 to 10, so index 0 is left untouched.
		for (int i = 1; i < 11; i++)
		{
			ocupatedSeat[i] = 0;
		}
		for (int i = 1; i < 11; i++)
		{
			avatarp[i] = "";
		}
		// Slots 1 to 5 hold the asset names of the board cards as they are shown; setWinner
		// compares winning cards against them.
		for (int i = 1; i < 6; i++)
		{
			tblImgName[i] = "";
		}

		tblPots[1] = (TextView) findViewById(R.id.pot1);
		tblPots[2] = (TextView) findViewById(R.id.pot2);
		tblPots[3] = (TextView) findViewById(R.id.pot3);
		tblPots[4] = (TextView) findViewById(R.id.pot4);
		tblPots[5] = (TextView) findViewById(R.id.pot5);
		tblPots[6] = (TextView) findViewById(R.id.pot6);
		tblPots[7] = (TextView) findViewById(R.id.pot7);
		tblPots[8] = (TextView) findViewById(R.id.pot8);
		tblPots[9] = (TextView) findViewById(R.id.pot9);

		// Board slots 0 to 2 are the flop, 3 is the turn and 4 is the river, as displayTableCards
		// fills them.
		tableCards[0] = (ImageView) findViewById(R.id.tblcard1);
		tableCards[1] = (ImageView) findViewById(R.id.tblcard2);
		tableCards[2] = (ImageView) findViewById(R.id.tblcard3);
		tableCards[3] = (ImageView) findViewById(R.id.tblcard4);
		tableCards[4] = (ImageView) findViewById(R.id.tblcard5);

		conImage = (ImageView) findViewById(R.id.connectionImage);
		conStatus = (TextView) findViewById(R.id.connectionStatus);

		// Sets the first connection badge. With no active network nothing is set here, and the
		// checknet thread updates the badge on its first pass.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
		{

			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				conImage.setImageResource(R.drawable.connection_ok);
				conStatus.setText("Wi-Fi");

			}
			else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				conImage.setImageResource(R.drawable.connection_slow);
				conStatus.setText("Mobile-Net");
			}
		}

		// The indices 1 to 10 match the seat positions the server sends.
		playersFrame[1] = (PlayerInfoControl) findViewById(R.id.player1);
		playersFrame[2] = (PlayerInfoControl) findViewById(R.id.player2);
		playersFrame[3] = (PlayerInfoControl) findViewById(R.id.player3);
		playersFrame[4] = (PlayerInfoControl) findViewById(R.id.player4);
		playersFrame[5] = (PlayerInfoControl) findViewById(R.id.player5);
		playersFrame[6] = (PlayerInfoControl) findViewById(R.id.player6);
		playersFrame[7] = (PlayerInfoControl) findViewById(R.id.player7);
		playersFrame[8] = (PlayerInfoControl) findViewById(R.id.player8);
		playersFrame[9] = (PlayerInfoControl) findViewById(R.id.player9);
		playersFrame[10] = (PlayerInfoControl) findViewById(R.id.player10);

		TextView btnBack = (TextView) findViewById(R.id.tblName);
		// izasao set to true keeps CheckInternetConnection from starting a new socket. Because
		// sockRun has just been set to false, task.cancel(sockRun) is cancel(false), so the loop
		// stops at its next isCancelled check without an interrupt.
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				izasao = true;
				stopTimer();
				sockRun = false;
				task.cancel(sockRun);
				isRunningCheck = false;
				finish();
			}
		});

		RelativeLayout btnBack1 = (RelativeLayout) findViewById(R.id.backpodloga);
		// Goes to Lobby with CLEAR_TOP and stops the timer and the loops, but does not call
		// finish() itself.
		btnBack1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				izasao = true;
				stopTimer();
				sockRun = false;
				task.cancel(sockRun);
				isRunningCheck = false;

				Intent i = new Intent();
				i.setClass(tournamentGame.this, Lobby.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		goAway = (Button) findViewById(R.id.stand_up);
		// Copies the hashes first so that the request uses the values from the moment of the tap,
		// even if a relocation changes playingHash during the request.
		goAway.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				userHashAway = userHash;
				playingHashAway = playingHash;
				away = 1;
				new awayBackAsync().execute(0L);
				goAway.setVisibility(View.INVISIBLE);
			}
		});

		playerBack = (Button) findViewById(R.id.btnPlayerBack);
		// Sends the same action 5 request as goAway does; only the local away value and which
		// button gets hidden differ.
		playerBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				userHashAway = userHash;
				playingHashAway = playingHash;
				away = 0;
				new awayBackAsync().execute(0L);
				playerBack.setVisibility(View.INVISIBLE);
			}
		});

		// The dialog is built once here. handler codes 0 and 1 show and dismiss it, since the
		// checknet thread cannot touch views directly.
		noInternetDialog = new Dialog(tournamentGame.this);
		noInternetDialog.setContentView(R.layout.confirmation_dialog);
		noInternetDialog.setTitle("Internet connection is lost !");
		TextView cancelMessage = (TextView) noInternetDialog
				.findViewById(R.id.message);
		cancelMessage.setText("NO Internet connection !!");
		noInternetDialog.setCancelable(false);
		Button ok = (Button) noInternetDialog.findViewById(R.id.btnOk);
		ok.setText("Connect to internet! ");
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The action string opens the system Wi-Fi picker.
				startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
			}
		});
		Button cancel = (Button) noInternetDialog.findViewById(R.id.btnCancel);
		cancel.setText("Quit game");
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Quit stops the timer and both loops and goes to PokerTestActivity with
				// CLEAR_TOP.
				stopTimer();
				sockRun = false;
				isRunningCheck = false;

				Intent i = new Intent();
				i.setClass(tournamentGame.this, PokerTestActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		writeChat = (EditText) findViewById(R.id.ChatWrite);
		sendChat = (Button) findViewById(R.id.sendMessage);
		// The message is not sent from here. It is stored in sendingMessage, and the socket task's
		// chat timer picks it up after the next read. URL-encoding keeps quotes in the text from
		// breaking the hand-built JSON, and displayTableChat decodes it on the way back.
		sendChat.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			if (playingHash != ""){
				sendChatmessage = writeChat.getText().toString();
				try
				{
					if (userIsPlaying == true)
					{
						sendChatmessage = URLEncoder.encode(sendChatmessage,"UTF-8");

						sendingMessage = "{\"hash\":\"" + userHash
								+ "\", \"chat\":{\"msg\":\"" + sendChatmessage
								+ "\",\"tableID\":\"" + tableID + "\"}}";
						writeChat.setText("");
					}
				}
				catch (UnsupportedEncodingException e)
				{
					Log.i("SEND CHAT URL ENCODE", "Err: " + e);
				}
			}
			}
		});

		EditText writeNesto = (EditText) findViewById(R.id.ChatWrite);
		// Same queuing as the send button, plus the chatGate check. Returning true for Enter stops
		// the key from reaching the EditText.
		writeNesto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only an Enter key event is handled. While chatGate is 2 a message is still pending, so
				// Enter is consumed without queuing a second one.
				if (event !=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (chatGate ==1){
						writeChat = (EditText) findViewById(R.id.ChatWrite);

						sendChatmessage = writeChat.getText().toString();
						try
						{
							if (userIsPlaying == true)
							{
								sendChatmessage = URLEncoder.encode(sendChatmessage,"UTF-8");

								sendingMessage = "{\"hash\":\"" + userHash
										+ "\", \"chat\":{\"msg\":\"" + sendChatmessage
										+ "\",\"tableID\":\"" + tableID + "\"}}";
								writeChat.setText("");
								chatGate = 2;
							}
						}
						catch (UnsupportedEncodingException e)
						{
							Log.i("SEND CHAT URL ENCODE", "Err: " + e);
						}
					}
					handled = true;
				}
				return handled;
			}
		});

		// Brought to the front so the drawer is drawn above the table views that come later in the
		// layout.
		slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
		slidingDrawer.bringToFront();
		chatButton = (Button) findViewById(R.id.slideHandleButton);
		chat_ScrollView = (ScrollView) findViewById(R.id.chat_ScrollView);
		// chatOpen lets onBackPressed close the drawer before it leaves the screen. Both listeners
		// set the plain chat icon, which clears the active icon that displayTableChat sets.
		slidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
				{
					@Override
					public void onDrawerOpened()
					{
						chatButton.setBackgroundResource(R.drawable.chat);
						chatOpen = true;
					}
				});

		slidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
				{
					@Override
					public void onDrawerClosed()
					{
						chatButton.setBackgroundResource(R.drawable.chat);
						chatOpen = false;
					}
				});


		intPr = 44;
		// Created on the main thread in onCreate, so handleMessage runs there even though the
		// TimerTask posts from the Timer thread.
		tHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{

				switch (msg.what)
				{

				case UPDATE_TIMER:
					updateTextView();

				}
			}
		};

		// Codes 0 and 1 come from the checknet thread. Codes 2 and 3 come from failed card and
		// action requests, and each failure posts again, so these requests are repeated until one
		// succeeds.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				int c = msg.what;
				if (c == 0)
				{
					noInternetDialog.show();
				}
				else if (c == 1)
				{
					noInternetDialog.dismiss();
				}
				else if (c == 2)
				{
					getUserCards();
				}
				else if (c == 3)
				{
					getUserActions();
				}
			}
		};

		// The flag must be true before start(), otherwise the while loop ends at once.
		isRunningCheck = true;
		checknet = new Thread(new Runnable()
		{
			public void run()
			{
				while (isRunningCheck == true)
				{
					try
					{
						// The sleep comes first, so the first check runs about 5 seconds after
						// onCreate.
						Thread.sleep(5000);
						CheckInternetConnection();
					}
					catch (Exception e)
					{
						Log.i("CHECJ NET THREAD ", "Err: " + e);
					}
				}
			}
		});
		checknet.start();
	}

	/**
	 * Items 1 to 6 set the matching table background in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.FIRST, 1, 0, "Back... 1").setIcon(R.drawable.table_backg_1a);
		menu.add(Menu.FIRST, 2, 1, "Back... 2").setIcon(R.drawable.table_backg_2a);
		menu.add(Menu.FIRST, 3, 2, "Back... 3").setIcon(R.drawable.table_backg_3a);
		menu.add(Menu.FIRST, 4, 3, "Back... 4").setIcon(R.drawable.table_backg_4a);
		menu.add(Menu.FIRST, 5, 4, "Back... 5").setIcon(R.drawable.table_backg_5a);
		menu.add(Menu.FIRST, 6, 5, "Back... 6").setIcon(R.drawable.table_backg_6a);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retVal = true;
		RelativeLayout mainc = (RelativeLayout) findViewById(R.id.mainContainer);
		switch (item.getItemId())
		{

		// Every case sets the background. Item 2 returns false and the other items return true.
		case 1:
			mainc.setBackgroundResource(R.drawable.table_backg_1);
			break;
		case 2:
			mainc.setBackgroundResource(R.drawable.table_backg_2);
			retVal = false;
			break;
		case 3:
			mainc.setBackgroundResource(R.drawable.table_backg_3);
			break;
		case 4:
			mainc.setBackgroundResource(R.drawable.table_backg_4);
			break;
		case 5:
			mainc.setBackgroundResource(R.drawable.table_backg_5);
			break;
		case 6:
			mainc.setBackgroundResource(R.drawable.table_backg_6);
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	/**
	 * Shows the remaining seconds on the active seat's action label. Once timerCount reaches 0 the
	 * label keeps its last value until the next turn resets it.
	 */
	private void updateTextView()
	{
			if (timerCount > 0)
			{
				playersFrame[currentPlayerPosition].setPlayerAction(""
						+ String.valueOf(timerCount));
				playersFrame[currentPlayerPosition].setPlayerActionBackground(R.drawable.blindcrveni);
				playersFrame[currentPlayerPosition]
						.setPlayerActionVisibility(View.VISIBLE);
			}
	}

	/**
	 * Runs on the checknet thread. When online it updates the badge and, if the socket was stopped
	 * while the user is still on the table, it restarts the socket. Setting isRunningCheck to
	 * false there ends the checknet loop after this pass. When offline it shows "No Internet",
	 * stops the turn timer and raises the dialog through handler code 0.
	 */
	public void CheckInternetConnection()
	{
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		Log.i("CHECK INTERNET", "LINK SPEED: " + (activeNetwork != null ? activeNetwork.getState() : null));

		if (activeNetwork != null && activeNetwork.isConnected())
		{
			// called on the checknet thread, so the views are set on the UI thread
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
					{
						conImage.setImageResource(R.drawable.connection_ok);

					}
					else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
					{
						conImage.setImageResource(R.drawable.connection_slow);
					}
				}
			});

			// sockRun false with izasao false means the socket task was stopped without the user
			// leaving, for example from onPause or a relocation.
			if (sockRun == false && izasao == false)
			{
				Message msg2 = handler.obtainMessage();
				msg2.what = 1;
				handler.sendMessage(msg2);
				stopTimer();
				sockRun = false;
				isRunningCheck = false;
				// A new RunSocks is needed because an AsyncTask can be executed only once. sockRun
				// is set to true just before execute, so the new loop starts running.
				task = new RunSocks();
				Lobby.running1 = true;
				sockRun = true;
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					conImage.setImageResource(R.drawable.connection_no);
					conStatus.setText("No Internet");
				}
			});
			Lobby.running1 = false;
			stopTimer();
			Message msg2 = handler.obtainMessage();
			msg2.what = 0;
			handler.sendMessage(msg2);

		}
	}
	/**
	 * Starts a socket task only when none is flagged as running. sockRun is set before execute, so
	 * a second call cannot start another task. The task is kept in the task field, so the
	 * task.cancel calls end its loop.
	 */
	public void soccConnect()
	{
		task = new RunSocks();
		if (sockRun == false)
		{
			sockRun = true;
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Back closes an open chat drawer first. Only a second Back tears down the timer and socket
	 * and finishes the activity.
	 */
	public void onBackPressed()
	{
		if (chatOpen == true)
		{
			slidingDrawer.close();
		}
		else
		{
			izasao = true;
			stopTimer();
			sockRun = false;
			isRunningCheck = false;
			task.cancel(sockRun);
			finish();
		}
	}

	/**
	 * Restarts the turn countdown at actionDuration. Each run posts an update, sleeps a second and
	 * decrements. With actionDuration 20 the label shows 20, then 19 and so on down to 1, about a
	 * second apart. The count keeps running below 0 until stopTimer cancels it.
	 */
	private void startTimer()
	{
		timerCount = actionDuration;
		isStop = false;
		intPr = 44;
		// A cancelled Timer cannot schedule again; stopTimer nulls both objects so fresh ones are
		// made here.
		if (mTimer == null)
		{
			mTimer = new Timer();
		}

		if (mTimerTask == null)
		{
			mTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					sendMessage(UPDATE_TIMER);
					while (true)
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
						}
						// While isPause is true the task stays in this loop, so timerCount does
						// not change.
						if (!isPause)
							break;
					}
					timerCount = timerCount - 1;
					adelay = 500;
				}
			};
		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, adelay, period);
	}

	/**
	 * An inner class, so finish() in uncaughtException closes the enclosing activity.
	 */
	public class ExceptionHandler implements Thread.UncaughtExceptionHandler
	{
		private final Context myContext;
		private final Thread.UncaughtExceptionHandler defaultHandler;

		public ExceptionHandler(Context context)
		{
			myContext = context;
			// The default before this one; another of this screen's is skipped, so opening the
			// table again does not lengthen the chain.
			Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
			defaultHandler = h instanceof ExceptionHandler ? ((ExceptionHandler) h).defaultHandler : h;
		}

		/**
		 * Logs the stack trace, finishes the activity and passes the exception on to the previous
		 * default handler, so the default crash handling ends the process instead of leaving it
		 * with a dead main thread.
		 */
		public void uncaughtException(Thread thread, Throwable exception)
		{
			StringWriter stackTrace = new StringWriter();
			exception.printStackTrace(new PrintWriter(stackTrace));
			Log.i("STACK ERROR", stackTrace.toString());
			finish();
			if (defaultHandler != null)
			{
				defaultHandler.uncaughtException(thread, exception);
			}
		}
	}

	/**
	 * Only a screen turned off triggers the teardown. task.cancel is not called here; sockRun set
	 * to false ends the socket loop at its next check, and Lobby is started with CLEAR_TOP.
	 */
	protected void onPause()
	{
		super.onPause();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if (isScreenOn == false)
		{
			izasao = true;
			stopTimer();
			sockRun = false;
			isRunningCheck = false;

			Intent i = new Intent();
			i.setClass(tournamentGame.this, Lobby.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	/**
	 * Stops and drops the turn timer and resets timerCount to actionDuration, so a later
	 * startTimer begins from a clean state.
	 */
	private void stopTimer()
	{
		isStop = true;
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}

		timerCount = actionDuration;

	}

	/**
	 * tHandler is null until onCreate assigns it, and the check keeps an early post from throwing.
	 */
	public void sendMessage(int id)
	{
		if (tHandler != null)
		{
			Message message = Message.obtain(tHandler, id);
			tHandler.sendMessage(message);
		}
	}

	/**
	 * Cuts, and does not round, to at most two decimals by splitting the text on ".". "12.3456"
	 * becomes 12.34, "1.999" becomes 1.99, "5.5" becomes 5.5 and "7" becomes 7.0. A string like
	 * ".5" gives one token, so the second nextToken throws, the exception is caught and 0 is
	 * returned. A text without a dot that is not a number throws to the caller.
	 */
	public float roundDecimals(String number)
	{
		float numb = 0;
		if (number.contains("."))
		{
			try
			{
				StringTokenizer tokens = new StringTokenizer(number, ".");
				String first = tokens.nextToken();
				String second = tokens.nextToken();
				if (second.length() > 1)
				{
					String ab = second.substring(0, 2);
					numb = Float.parseFloat(first + "." + ab);
				}
				else
				{
					numb = Float.parseFloat(first + "." + second);
				}
			}
			catch (Exception e)
			{
				Log.i("roundDecimals", "Error: " + e);
				Log.i("roundDecimals", "Error: " + number);
			}
		}
		else
		{
			numb = Float.parseFloat(number);
		}
		return numb;
	}

	/**
	 * True when the active network reports that it is connected.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected())
		{
			return true;
		}
		return false;
	}

	/**
	 * Created with the activity on the main thread, so every branch runs there. readCleanData
	 * posts its codes from the socket thread in the order it parses a frame, so one frame is
	 * handled in this order: chat (7), current player (2), players (1), board (3), pots (5),
	 * winners (4 and 6), game info (14), table info (13) and dynamic info (12).
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String a = (String) msg.obj;
			int c = msg.what;
			try
			{
				if (c == 1)
				{
					displayInUserInfos();
					setBlinds();
				}
				else if (c == 2)
				{
					checkCurrentPlayer();
				}
				else if (c == 3)
				{
					displayTableCards();
				}

				else if (c == 4)
				{
					// setWinner runs one second later, in the CountDownTimer's onFinish on the
					// main thread.
					new CountDownTimer(1000, 1000) {
					     public void onTick(long millisUntilFinished) {
					     }
					     public void onFinish() {
					        try
							{
								setWinner();
					        } catch (JSONException e)
								{
									e.printStackTrace();
					        }
					     }
					  }.start();
				}
				else if (c == 5)
				{
					showTablePots(a);
				}
				else if (c == 6)
				{
					showThisPots(a);
				}
				else if (c == 7)
				{
					displayTableChat(a);
				}
				else if (c == 11)
				{
					// Code 11 fetches cards without calling showCardDialog, while code 16 goes
					// through getUserCards(), which calls it.
					getCards = new getUserCards();
					getCards.execute(0L);
				}
				else if (c == 12)
				{
					displayDynamicData(a);
				}
				else if (c == 13)
				{
					readTableInfo(a);
				}
				else if (c == 14)
				{
					readGameInfo(a);
				}
				else if (c == 15)
				{
					torunamentTableRelocation(a);
				}
				else if (c == 16)
				{
					getUserCards();
				}
				else if (c == 17)
				{
					getUserActions();
				}
				else if (c == 18)
				{
					setAvatarBitmap(a);
				}
			}
			catch (IOException e)
			{
				Log.i("messageHandler", "Err:" + e);
			}
			catch (JSONException e)
			{
				Log.i("messageHandler", "Err:" + e);
			}
		}
	};


	/**
	 * data is a JSON object with "client" and "msg". msg is URL-decoded, and both parts are
	 * HTML-escaped before Html.fromHtml, so chat text is shown literally and not read as markup.
	 * chatMessagess holds only the latest line.
	 */
	public void displayTableChat(String data)
	{
		try
		{
		JSONObject outer = new JSONObject(data);
		String client = outer.getString("client");
		String msg = outer.getString("msg");
		msg= URLDecoder.decode(msg,"UTF-8");
		chatButton.setBackgroundResource(R.drawable.chatactive);
		chatMessagess = client+": "+msg+"\n";
		Spanned chatLine = Html.fromHtml("<font color=red>"+TextUtils.htmlEncode(client)+": </font><font color=white>"+TextUtils.htmlEncode(msg)+"</font><br>");
		chatText.append(chatLine);
	 	// Posting the scroll defers it until the appended line has been laid out, so the view
	 	// reaches the new bottom.
	 	chat_ScrollView.post(new Runnable() {
	        public void run() {
	        	chat_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
	        }
	    });
		 }
		catch (JSONException e)
		{
			Log.i("displayTableChat", "Err: " + e);
		}
		catch (UnsupportedEncodingException e)
		{
			Log.i("displayTableChat URL EN", "Err: " + e);
		}
	}

	/**
	 * Posts an empty message with what set to 0 to messageHandler after 800 ms, from a new thread.
	 */
	protected void fetchData()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(800);
				}
				catch (InterruptedException e)
				{
					Log.i("fetchData", "Err: " + e);
				}
				messageHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Holds the incomplete tail of the last socket read until the rest of that frame arrives.
	 */
	String buffer = "";
	/**
	 * The RunSocks loop condition, and the guard in soccConnect and CheckInternetConnection
	 * against starting a second task.
	 */
	private boolean sockRun = false;
	/**
	 * Set to true when a players list has been parsed, and cleared inside displayInUserInfos.
	 * While it is true, readCleanData ignores further "players" payloads, so one snapshot is drawn
	 * at a time.
	 */
	boolean readUserInfo = false;
	ImageView[] tableCards = new ImageView[6];
	PlayerInfoControl[] playersFrame = new PlayerInfoControl[11];
	RunSocks task;
	String t_maxPlayers = "";
	boolean soundOn;
	TextView d_total_time, d_next_break, d_average_stack, d_players, d_level,
			d_next_level;

	ScrollView chat_ScrollView;
	TextView chatText;
	ImageView conImage;
	TextView conStatus;

	boolean raiseIsShowing = false;
	/**
	 * Each flag marks a board slot as already drawn. They are reset at the start of a hand, so
	 * each card animates once even though gameInfo repeats the whole board.
	 */
	boolean tblcard1 = false;
	boolean tblcard2 = false;
	boolean tblcard3 = false;
	boolean tblcard4 = false;
	boolean tblcard5 = false;
	boolean buyback = true;
	boolean sitoutCheck = true;
	ImageView userCard1D, userCard2D;
	/**
	 * Asset names of the user's two hole cards for the raise dialog. They are "cardback" until
	 * getUserCards fills them and go back to that after setWinner.
	 */
	String cd1 ="cardback";
	String cd2 ="cardback";
	Boolean chatOpen = false;

	MediaPlayer mp;
	Boolean izasao = false;

	DecimalFormat numberFormat;
	/**
	 * The lastAction of the most recent player handled in displayInUserInfos; setBlinds draws
	 * blinds only while it is null.
	 */
	String StatLastAction = "0";
	String t_port;
	Gson gson = new Gson();
	String[] userActions = new String[10];

	String[] avatarp = new String[11];
	String[] tblImgName = new String[6];

	/**
	 * On hand 1, while the last player handled has no action, shows minRaise at the small blind
	 * and twice that at the big blind. With minRaise 0.5 the labels read "0.5" and "1.0".
	 */
	protected void setBlinds()
	{
		try
		{
			if (StatLastAction == null && smallBlindPosition != 0
					&& handNumberBlinds == 1)
			{
				playersFrame[smallBlindPosition]
						.setPlayerAction(Float.toString(minRaise));
				playersFrame[smallBlindPosition]
						.setPlayerActionBackground(R.drawable.blind);
				playersFrame[smallBlindPosition]
						.setPlayerActionVisibility(View.VISIBLE);
			}
			if (StatLastAction == null && bigBlindPosition != 0
					&& handNumberBlinds == 1)
			{
				float bBlind = minRaise * 2;
				playersFrame[bigBlindPosition].setPlayerAction(Float
						.toString(roundDecimals(Float.toString(bBlind))));
				playersFrame[bigBlindPosition]
						.setPlayerActionBackground(R.drawable.blind);
				playersFrame[bigBlindPosition]
						.setPlayerActionVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			Log.i("serBlinds", "Error: " + e);
		}
	}

	/**
	 * Copies the turn data from currentPlayer and restarts the countdown for every turn. When
	 * playingCode matches the user's playingHash it highlights the seat, vibrates for setting "1"
	 * and opens the action panel for status 0, 1, 2, 3 or 8. On another player's turn it closes a
	 * raise dialog the user left open.
	 */
	public void checkCurrentPlayer()
	{
		try
		{
			usercallAmount = currentPlayer.callAmount;
			maxRaise = currentPlayer.maxRaise;
			currentPlayerPosition = currentPlayer.position;
			tableTotal = currentPlayer.pot;

			// Stopping first keeps two TimerTasks from counting down the shared timerCount at
			// once.
			if (isStop)
			{
				startTimer();
			}
			else
			{
				stopTimer();
				startTimer();
			}
			if (currentPlayer.playingCode.equals(playingHash))
			{
				playersFrame[currentPlayer.position]
						.setPlayerLayoutBackground(R.drawable.currentplayer);

				if (vibratorValue.equals("0"))
				{
					;
				}
				else if (vibratorValue.equals("1"))
				{
					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(300);
				}

				if (myStatus == 1 || myStatus == 2 || myStatus == 3
						|| myStatus == 8 || myStatus == 0)
				{
					if (raiseIsShowing == false)
					{
						actionPanel();
					}
				}
			}
			else
			{
				if (raiseIsShowing == true)
				{
					raiseDialog.dismiss();
					raiseIsShowing = false;
				}
				AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
				playersFrame[currentPlayer.position]
						.setPlayerLayoutBackground(R.drawable.currentplayer);
			}
		}
		catch (Exception e)
		{
			Log.i("checkCurrentPlayer", "Err: " + e);
		}
	}

	SeekBar raiseSlider;
	TextView raiseNumber;

	/**
	 * Builds the raise dialog with a default amount. With minRaise 1 and maxRaise 50, a call of 1
	 * gives 3.0, a call of 4 gives 8.0, a call of 60 gives 50.0, and no call gives 2.0. The slider
	 * works in hundredths of a unit.
	 */
	private void actionPanel()
	{

		// With maxRaise 12.34 the slider max is 1234, and progress 850 reads back as 8.5.
		sliderMax = maxRaise * 100;

		raiseDialog = new Dialog(tournamentGame.this);
		raiseDialog.setCancelable(true);

		if (usercallAmount != 0)
		{
			if (usercallAmount <= maxRaise)
			{
				// Matching the small blind amount gives three times minRaise, which is the blind
				// plus a full big blind.
				if (usercallAmount == minRaise)
				{
					amount = Float.toString(minRaise + (minRaise * 2));
				}
				else
				{
					playerRaiseAmount = usercallAmount * 2;
					amount = Float.toString(playerRaiseAmount);
				}
			}
			else
			{
				playerRaiseAmount = maxRaise;
				amount = Float.toString(playerRaiseAmount);
			}
		}
		else
		{
			playerRaiseAmount = (minRaise * 2);
			if (playerRaiseAmount <= maxRaise)
			{
				amount = Float.toString(playerRaiseAmount);
			}
			else
			{
				amount = Float.toString(maxRaise);
			}
		}

		raiseDialog.setContentView(R.layout.raise);
		raiseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		check = (Button) raiseDialog.findViewById(R.id.check);
		if (usercallAmount == 0)
			check.setText("Check");
		else
			check.setText("Call (" + roundDecimals(Float.toString(usercallAmount)) + ")");

		raiseDialog.show();
		raiseIsShowing = true;

		raiseNumber = (TextView) raiseDialog.findViewById(R.id.raiseNumber);
		raiseNumber.setFocusable(false);
		raiseSlider = (SeekBar) raiseDialog.findViewById(R.id.raiseSlide);
		raiseSlider.setMax((int) sliderMax);
		float sliderRaise = playerRaiseAmount * 100;
		raiseSlider.setProgress((int) sliderRaise);
		raiseNumber.setText(Float.toString(roundDecimals(amount)));

		// The default shown becomes the lowest value the slider can display; moving below it puts
		// this value back in the text.
		raiseCheck = Float.parseFloat(raiseNumber.getText().toString());

		try
		{
			userCard1D = (ImageView) raiseDialog.findViewById(R.id.userCard1);
			userCard2D = (ImageView) raiseDialog.findViewById(R.id.userCard2);
			Bitmap a = getBitmapFromAsset("cards/" + cd1 +".png");
			userCard1D.setImageBitmap(a);
			a = getBitmapFromAsset("cards/" + cd2 +".png");
			userCard2D.setImageBitmap(a);
		}
		catch (Exception e)
		{
			Log.i("Setting Cards On dialog", "Err: " + e);
		}

		Button raiseAction = (Button) raiseDialog.findViewById(R.id.raise);
		// Sends action 3 with the value currently in raiseNumber, whether it came from the default
		// or from the slider.
		raiseAction.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				usercallAmount = Float
						.parseFloat(raiseNumber.getText().toString());
				raiseDialog.dismiss();

				raiseIsShowing = false;
				userActionNumber = 3;
				userActionAamount = usercallAmount;
				new userActionsAsync().execute(0L);
				isRunningTimer = false;
			}
		});

		all_in = (Button) raiseDialog.findViewById(R.id.btnAll_in);
		// Only moves the slider to its maximum, so raiseNumber shows maxRaise; the raise button
		// still has to send it.
		all_in.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{

				raiseIsShowing = false;
				raiseSlider.setProgress((int) sliderMax);
				isRunningTimer = false;
			}
		});

		// Check and call both send action 1 with amount 0.
		check.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				raiseDialog.dismiss();

				raiseIsShowing = false;
				userActionNumber = 1;
				userActionAamount = 0;
				new userActionsAsync().execute(0L);
				isRunningTimer = false;
			}
		});

		fold = (Button) raiseDialog.findViewById(R.id.fold);
		// Fold sends action 2 with amount 0.
		fold.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				raiseDialog.dismiss();

				raiseIsShowing = false;
				userActionNumber = 2;
				userActionAamount = 0;
				new userActionsAsync().execute(0L);
				isRunningTimer = false;
			}
		});

		raiseSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0)
			{
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
			{
				float decimalProgress = ((float) progress / 100);
				// the raise cannot go below the starting raise amount
				if (decimalProgress < raiseCheck)
				{
					raiseNumber.setText(Float.toString(roundDecimals(Float
							.toString(raiseCheck))));
				}
				else
				{
					raiseNumber.setText(String.valueOf(decimalProgress)
							.toCharArray(), 0,String.valueOf(decimalProgress).length());
				}
			}
		});

	}

	/**
	 * The Bool flags make sure only one CountDownTimer of each kind runs at a time. Each flag is
	 * set when its timer starts and cleared in onFinish.
	 */
	boolean nextLevelBool = false;
	boolean nextBreakBool = false;
	boolean countDownBool = false;
	boolean totalTimeBool = false;
	int countBreakTime = 0;
	int countTotalTime = 0;
	int runningTime = 0;
	int nextBreakin = 0;
	int nextlevelIna=0;


	/**
	 * Draws the board from cardsNpots. gameStatus 0 clears pots, cards and seat states. gameStatus
	 * 1 with handNumber 1 starts a new hand: it sets the final-table background, fetches the
	 * user's cards, moves the dealer and blind markers and clears old highlights. After that the
	 * board cards are drawn in order.
	 */
	public void displayTableCards() throws IOException, JSONException
	{
		handNumberBlinds = cardsNpots.handNumber;

		if (cardsNpots.gameStatus == 0)
		{
			int allPlayersPlayersSize = allPlayers.players.size();

			for (int x =1;x<10;x++){
			tblPots[x].setText("");
			tblPots[x].setVisibility(View.INVISIBLE);
			}

			cleanUserCards();
			tableCards[0].setImageBitmap(null);
			tableCards[1].setImageBitmap(null);
			tableCards[2].setImageBitmap(null);
			tableCards[3].setImageBitmap(null);
			tableCards[4].setImageBitmap(null);


			// Seat statuses below 4 get the normal background, 5 gets the "not playing" look and 7
			// gets the away look. Status 4 keeps its view, and empty seats are cleared.
			for (int i = 1; i < 11; i++)
			{
				if (allPlayersPlayersSize > 0)
				{
					if (ocupatedSeat[i] != 0)
					{
						if (ocupatedSeat[i] < 4)
						{
							playersFrame[i]
									.setPlayerLayoutBackground(R.drawable.playerbackground);
							playersFrame[i].clearDealer();
							playersFrame[i].setPlayerActionVisibility(View.INVISIBLE);
							playersFrame[i].cleanUserCards();
							playersFrame[i].setClickable(true);
						}
						else
						{
							if (ocupatedSeat[i] == 5)
							{
								playersFrame[i]
										.setPlayerLayoutBackground(R.drawable.playernotplaying);
								playersFrame[i]
										.setPlayerActionVisibility(View.INVISIBLE);
								playersFrame[i].clearDealer();
								playersFrame[i].cleanUserCards();
							}
							if (ocupatedSeat[i] == 7)
							{
								playersFrame[i].setPlayerLayoutBackground(R.drawable.playeraway);
								playersFrame[i].setPlayerAction("Away");
							}
						}
					}
					else
					{
						playersFrame[i].clearPlayerViewTournament();
						for (int h = 0; h < 5; h++)
						{
							// Runs for each empty seat and clears board highlights left over from
							// a shown winning hand.
							tableCards[h].setBackgroundResource(0);
							tableCards[h].setPadding(0, 0, 0, 0);
						}
					}
				}
			}
		}


		if (cardsNpots.gameStatus == 1 && cardsNpots.handNumber == 1)
		{
			// Between 1 and 10 active players switches the table to the final-table art.
			if (numOfPlayers!=0 && numOfPlayers<= 10){
				RelativeLayout table = (RelativeLayout) findViewById(R.id.tournament_table);
				table.setBackgroundResource(R.drawable.final_table);
			}
			if (userPosition != 0)
			{
				new getUserCards().execute(0L);
			}
			if (cardsNpots.dealer != 0)
			{
				for (int i = 1; i < 11; i++)
				{
					// Clears the dealer marker from every other seat before setting it on the new
					// dealer, so only one seat shows it.
					if (i != cardsNpots.dealer)
					{
						playersFrame[i].clearDealer();
					}
				}
				playersFrame[cardsNpots.dealer].setDealer(R.drawable.dealer);
			}
			if (cardsNpots.bigBlind != 0)
			{
				playersFrame[cardsNpots.bigBlind].setDealer(R.drawable.bigblind);
				bigBlindPosition = cardsNpots.bigBlind;
				playersFrame[cardsNpots.bigBlind].setPlayerAction("Call: "
						+ Float.toString(minRaise * 2));
			}
			if (cardsNpots.smallBlind != 0)
			{
				// When the small blind is the dealer, as when two players are left, the marker is
				// not drawn over the dealer button, and smallBlindPosition keeps its previous
				// value.
				if (cardsNpots.smallBlind != cardsNpots.dealer)
				{
					playersFrame[cardsNpots.smallBlind]
							.setDealer(R.drawable.smallblind);
					smallBlindPosition = cardsNpots.smallBlind;
					playersFrame[smallBlindPosition].setPlayerAction("Call: "
							+ Float.toString(minRaise));
				}
			}

			if (userPosition != 0)
			{
				playersFrame[userPosition].cleanLeavemyCards();
			}

			if (soundOn == true)
			{
				SoundManager.playSound(6, 1);
			}
			tblcard1 = false;
			tblcard2 = false;
			tblcard3 = false;
			tblcard4 = false;
			tblcard5 = false;
			for (int i = 0; i < 5; i++)
			{
				tableCards[i].setPadding(0, 0, 0, 0);
				tableCards[i].setBackgroundColor(Color.TRANSPARENT);
			}
			for (int i = 1; i < 11; i++)
			{
				playersFrame[i].setFirstCardPadding(0, 0, 0, 0, false);
				playersFrame[i].setSecondCardPadding(0, 0, 0, 0, false);
				playersFrame[i].setFirstCardBackground(Color.TRANSPARENT);
				playersFrame[i].setSecondCardBackground(Color.TRANSPARENT);
			}
		}
		else
		{
			for (int i = 0; i < 5; i++)
			{
				tableCards[i].setPadding(0, 0, 0, 0);
				tableCards[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}

		// Asset names are built from rank and the lowercased suit: rank 10 with suit "H" loads
		// cards/card_10h.png. Slots 2 and 3 also need the earlier flop flags, while the turn and
		// river need only their own flag.
		if (cardsNpots.cards != null)
		{
			int cardsNpotsCardsSize = cardsNpots.cards.size();

			for (int i = 0; i < cardsNpotsCardsSize; i++)
			{
				String suit = (cardsNpots.cards.get(i).suit).toLowerCase();
				int rank = cardsNpots.cards.get(i).rank;
				Bitmap karte = getBitmapFromAsset("cards/card_" + rank + suit+ ".png");
				if (i == 0 && tblcard1 == false)
				{
					// The first flop card plays sound 7, and the turn and the river play sound 8.
					if (soundOn == true)
					{
						SoundManager.playSound(7, 1);
					}
					tblImgName[1] = ("card_" + rank + suit);
					tableCards[0].setImageBitmap(karte);
					Animation shrink = AnimationUtils.loadAnimation(tournamentGame.this,R.anim.shrink_in);
					Animation shrinkout = AnimationUtils.loadAnimation(tournamentGame.this,R.anim.shrink_out);
					tableCards[0].startAnimation(shrink);
					tableCards[0].startAnimation(shrinkout);
					tblcard1 = true;
				}
				if (i == 1 && tblcard2 == false && tblcard1 == true)
				{
					tblImgName[2] = ("card_" + rank + suit);
					tableCards[1].setImageBitmap(karte);
					Animation shrink = AnimationUtils.loadAnimation(tournamentGame.this,R.anim.shrink_in);
					Animation shrinkout = AnimationUtils.loadAnimation(tournamentGame.this,R.anim.shrink_out);
					tableCards[1].startAnimation(shrink);
					tableCards[1].startAnimation(shrinkout);
					tblcard2 = true;
				}
				if (i == 2 && tblcard3 == false && tblcard2 == true
						&& tblcard1 == true)
				{
					tblImgName[3] = ("card_" + rank + suit);
					tableCards[2].setImageBitmap(karte);
					Animation shrink = AnimationUtils.loadAnimation(tournamentGame.this,R.anim.shrink_in);
					Animation shrinkout = AnimationUtils.loadAnimation(tournamentGame.this,R.anim.shrink_out);
					tableCards[2].startAnimation(shrink);
					tableCards[2].startAnimation(shrinkout);
					tblcard3 = true;
				}
				if (i == 3 && tblcard4 == false)
				{
					tblImgName[4] = ("card_" + rank + suit);
					if (soundOn == true)
					{
						SoundManager.playSound(8, 1);
					}
					tableCards[3].setImageBitmap(karte);
					Animation shrink = AnimationUtils.loadAnimation(tournamentGame.this,R.anim.shrink_in);
					Animation shrinkout = AnimationUtils.loadAnimation(tournamentGame.this,R.anim.shrink_out);
					tableCards[3].startAnimation(shrink);
					tableCards[3].startAnimation(shrinkout);
					tblcard4 = true;
				}
				if (i == 4 && tblcard5 == false)
				{
					tblImgName[5] = ("card_" + rank + suit);
					if (soundOn == true)
					{
						SoundManager.playSound(8, 1);
					}
					tableCards[4].setImageBitmap(karte);
					Animation shrink = AnimationUtils.loadAnimation(tournamentGame.this,R.anim.shrink_in);
					Animation shrinkout = AnimationUtils.loadAnimation(tournamentGame.this,R.anim.shrink_out);
					tableCards[4].startAnimation(shrink);
					tableCards[4].startAnimation(shrinkout);
					tblcard5 = true;
				}
			}

		}
		else{

			// A gameInfo without a cards list clears the pots and the board as at the end of a
			// hand.
			for (int x =1;x<10;x++){
				tblPots[x].setText("");
				tblPots[x].setVisibility(View.INVISIBLE);
				}

			cleanUserCards();
			tableCards[0].setImageBitmap(null);
			tableCards[1].setImageBitmap(null);
			tableCards[2].setImageBitmap(null);
			tableCards[3].setImageBitmap(null);
			tableCards[4].setImageBitmap(null);

		}
	}

	/**
	 * A gameStatus of "0" resets the board flags and all card highlights so the next hand starts
	 * clean. getString also returns "0" when the JSON value is the number 0.
	 */
	public void readGameInfo(String msgs) throws JSONException
	{
		JSONObject obj = new JSONObject(msgs);
		if (obj.has("gameStatus"))
		{
			if (obj.getString("gameStatus").equals("0"))
			{
				tblcard1 = false;
				tblcard2 = false;
				tblcard3 = false;
				tblcard4 = false;
				tblcard5 = false;
				for (int i = 0; i < 5; i++)
				{
					tableCards[i].setPadding(0, 0, 0, 0);
					tableCards[i].setBackgroundColor(Color.TRANSPARENT);
				}
				for (int i = 1; i < 11; i++)
				{
					playersFrame[i].setFirstCardPadding(0, 0, 0, 0, false);
					playersFrame[i].setSecondCardPadding(0, 0, 0, 0, false);
					playersFrame[i].setFirstCardBackground(Color.TRANSPARENT);
					playersFrame[i].setSecondCardBackground(Color.TRANSPARENT);
				}
			}
		}
	}

	/**
	 * Expects "name" and a nested "player" object with "position". userPosition set here picks the
	 * seat used for cards and actions. tournamentName may still be empty if getTournamentInfo has
	 * not finished.
	 */
	public void readTableInfo(String msgs) throws JSONException
	{

		JSONObject ob = new JSONObject(msgs);
		JSONObject pla = new JSONObject(ob.getString("player"));

		TableName.setText("Tournament: " + tournamentName + " | Table:  "
				+ ob.getString("name"));
		userPosition = Integer.parseInt(pla.getString("position"));
	}

	/**
	 * Runs on the socket thread. Gson results are stored in fields here and the drawing is left to
	 * messageHandler. Because the handler reads the fields and not msg.obj for codes 1 to 4, a
	 * later frame can replace the data before it is drawn. Any exception is logged and drops only
	 * this frame.
	 */
	public void readCleanData(String datas) throws IOException, JSONException
	{
		try
		{
		JSONObject outer = new JSONObject(datas);
		if (outer.has("msg"))
		{
			JSONObject data = outer.getJSONObject("msg");
			if (data.has("chat"))
			{
			 	String chat = data.getString("chat");
				Message msg = messageHandler.obtainMessage();
				msg.obj = chat;
				msg.what = 7;
				messageHandler.sendMessage(msg);
			}

			if (data.has("currentPlayer"))
			{
				String current = data.getString("currentPlayer");
				// currentPlayer is replaced before code 2 is posted, and checkCurrentPlayer reads
				// the field.
				currentPlayer = gson.fromJson(current,
						G_currentplayer.class);
 				Message msg = messageHandler.obtainMessage();
				msg.obj = current;
				msg.what = 2;
				messageHandler.sendMessage(msg);
			}

			if (data.has("gameInfo"))
			{
				// Players inside a gameInfo frame are parsed here, so code 1 is queued ahead of
				// the board's code 3.
				if (data.has("players") && readUserInfo == false)
				{
                    readUserInfo = true;
					// G_allPlayers is parsed from the whole msg object and not just its players
					// array.
					allPlayers = gson.fromJson(outer.getString("msg"), G_allPlayers.class);
				 	Message msg = messageHandler.obtainMessage();
					msg.obj = "";
					msg.what = 1;
					messageHandler.sendMessage(msg);
				}

				cardsNpots = gson.fromJson(
						data.getString("gameInfo"), G_cardsAndPots.class);
				Message msg = messageHandler.obtainMessage();
				msg.obj = "";
				msg.what = 3;
				messageHandler.sendMessage(msg);

				if (data.has("pots"))
				{
					Message msg2 = messageHandler.obtainMessage();
					gamePots = gson.fromJson(
							data.getString("pots"), G_gamePot.class);
					msg2.obj = data.getString("pots");
					msg2.what = 5;
					messageHandler.sendMessage(msg2);
				}
			}
			if (data.has("players") && readUserInfo == false)
			{
                readUserInfo = true;
				allPlayers = gson.fromJson(outer.getString("msg"), G_allPlayers.class);
			 	Message msg = messageHandler.obtainMessage();
				msg.obj = "";
				msg.what = 1;
				messageHandler.sendMessage(msg);
			}

			if (data.has("winners"))
			{
				// Code 4 highlights the winning cards and code 6 shows each winner's pot; both act
				// after one second.
				gameWinners = gson.fromJson(outer.getString("msg"), G_gameWin.class);
				Message msg = messageHandler.obtainMessage();
				msg.obj = "";
				msg.what = 4;
				messageHandler.sendMessage(msg);

				Message msg2 = messageHandler.obtainMessage();
				msg2.obj = outer.getString("msg");
				msg2.what = 6;
				messageHandler.sendMessage(msg2);
			}
			if (data.has("gameInfo"))
			{
				Message msg2 = messageHandler.obtainMessage();
				msg2.obj = data.getString("gameInfo");
				msg2.what = 14;
				messageHandler.sendMessage(msg2);
			}

			if (data.has("houseRake"))
			{
				gamePots = gson.fromJson(
						data.getString("houseRake"), G_gamePot.class);
				// houseRake arrives as a plain number and is stored in rake.
				rake = Float.parseFloat(data.getString("houseRake"));
			}
			if (data.has("tableInfo"))
			{
				Message msg2 = messageHandler.obtainMessage();
				msg2.obj = data.getString("tableInfo");
				msg2.what = 13;
				messageHandler.sendMessage(msg2);
			}
			if (data.has("dynamicInfo"))
			{
				try{
				dynamicInfo = gson.fromJson(
						data.getString("dynamicInfo"), getTournamentInfoParamsDynamic.class);
				Message msg2 = messageHandler.obtainMessage();
				msg2.obj = data.getString("dynamicInfo");
				msg2.what = 12;
				messageHandler.sendMessage(msg2);
			}catch (Exception e)
				{
					Log.i("mensoS", "Error: " + e);
			 	}
			}

			if (data.has("tableWaiting"))
			{
			}
			if (data.has("tableClosed"))
			{
				// "1" ends the activity and the socket loop; izasao keeps the connection check from
				// reconnecting to the closed table.
				if (data.getString("tableClosed").equals("1"))
				{
					// Same teardown as the Back button.
					izasao = true;
					stopTimer();
					sockRun = false;
					isRunningCheck = false;
					task.cancel(sockRun);
					finish();
				}
			}
		}

		// tableRelocation sits at the top level of the frame, outside "msg".
		if (outer.has("tableRelocation"))
		{
			Message msg2 = messageHandler.obtainMessage();
			msg2.obj = outer.getString("tableRelocation");
			msg2.what = 15;
			messageHandler.sendMessage(msg2);
		}
		}catch (Exception e)
		{
			Log.i("readCleanData", "Err: " + e);
	 	}
	}

	/**
	 * Joins reads into frames that end in "|--|". If one read is "A|--|B", A is parsed and B is
	 * buffered. If the next read is "C|--|", then "BC" is parsed. String.split drops trailing
	 * empty strings, so a closing delimiter leaves no empty piece.
	 */
	public void readSockedData(String json) throws IOException, JSONException
	{
			String socketString = "";
			if (buffer != null && buffer != "")
			{
				socketString = buffer;
				buffer = "";
			}
			socketString = socketString + json;
			boolean hasEnd = true;
			if (!socketString.endsWith("|--|")) {
				hasEnd = false;

			}
			// The pipes and dashes are escaped because split takes a regular expression.
			String delimeter = "\\|\\-\\-\\|";
			String[] msgs = socketString.split(delimeter);
			for (int i = 0, count = msgs.length; i < count; i++)
			{
				if (!hasEnd && i == (count - 1)) {
					// an incomplete last message waits in the buffer for the rest
					if (msgs[i] != null && msgs[i] != "") {
						buffer = buffer + msgs[i];
					}
				} else {

					if (msgs[i] != null && msgs[i] != "")  {
						try {
 							readCleanData(msgs[i]);
						} catch (Exception e) {
							Log.i("678 readSockedData", "Err: " + e);
						}
					}
				}
			}
 	}

	/**
	 * Closes any open raise dialog and stops the countdown. For each winner in an occupied seat it
	 * sets the new balance and the winner background and shows the hole cards. Winning and kicker
	 * cards that match a hole card get a yellow frame, and board cards get the kartepodloga
	 * background. The pots and the cached hole cards are cleared afterwards.
	 */
	public void setWinner() throws JSONException
	{
		try
		{

			String winnerCard1 = "";
			String winnerCard2 = "";

			if (raiseIsShowing == true)
			{
				raiseDialog.dismiss();
				raiseIsShowing = false;
			}
			stopTimer();
			for (int i = 1; i < 11; i++)
			{
				playersFrame[currentPlayerPosition]
						.setPlayerActionVisibility(View.INVISIBLE);
			}

			int gameWinnerSize = gameWinners.winners.size();
			for (int i = 0; i < gameWinnerSize; i++)
			{
				if(soundOn == true)
				{
					SoundManager.playSound(5, 1);
				}

				int playerpos = gameWinners.winners.get(i).playerPosition;

				if (ocupatedSeat[playerpos] != 0)
				{
					 playersFrame[playerpos].setPlayerAmount(""+ Float.toString(roundDecimals(Float.toString(gameWinners.winners.get(i).playerBalance))));

					 if (userPosition == playerpos)
					 {
						// Keeps the user's balance after the hand in restrictedAmount.
						restrictedAmount = gameWinners.winners.get(i).playerBalance;
					 }
 					 Animation mainAnimation = AnimationUtils.loadAnimation(tournamentGame.this,android.R.anim.fade_in);
					 playersFrame[playerpos].setPlayerLayoutBackground(R.drawable.winner);
					 if (gameWinners.winners.get(i).playerCards != null)
					 {
						int gameWinnerPlayerCardsSize = gameWinners.winners.get(i).playerCards.size();
						for (int j = 0; j < gameWinnerPlayerCardsSize; j++)
						{
							String suit = (gameWinners.winners.get(i).playerCards.get(j).suit).toLowerCase();
							int rank = gameWinners.winners.get(i).playerCards.get(j).rank;
							Bitmap karte2 = getBitmapFromAsset("cards/card_" + rank + suit + ".png");

							if (j == 0)
							{
								playersFrame[playerpos].setFirstCard(karte2);
							}
							else
							{
								playersFrame[playerpos].setSecondCard(karte2);

							}
						}
					 }

					 if (gameWinners.winners.get(i).playerCards != null)
					 {
						// Needs two playerCards entries; fewer throws IndexOutOfBoundsException,
						// which the outer catch logs, and that skips the remaining winners.
						winnerCard1 = "card_"+ gameWinners.winners.get(i).playerCards.get(0).rank+ gameWinners.winners.get(i).playerCards.get(0).suit.toLowerCase();
						winnerCard2 = "card_"+ gameWinners.winners.get(i).playerCards.get(1).rank+ gameWinners.winners.get(i).playerCards.get(1).suit.toLowerCase();
					 }

					int plrPosition = gameWinners.winners.get(i).playerPosition;
					if (gameWinners.winners.get(i).kickerCards != null)
					{
						int gameWinnersKickerCardsSize = gameWinners.winners.get(i).kickerCards.size();
						for (int j = 0; j < gameWinnersKickerCardsSize; j++)
						{

							String carda = "card_" + gameWinners.winners.get(i).kickerCards.get(j).rank
									+ gameWinners.winners.get(i).kickerCards.get(j).suit.toLowerCase();
							// Kicker cards on the board get padding 2, and winCards matches
							// further down get padding 3.
							if (carda.equals(winnerCard1))
							{
								playersFrame[plrPosition]
										.setFirstCardBackground(Color.YELLOW);
								playersFrame[plrPosition].setFirstCardPadding(
										2, 2, 2, 2, true);
							}
							if (carda.equals(winnerCard2))
							{
								playersFrame[plrPosition]
										.setSecondCardBackground(Color.YELLOW);
								playersFrame[plrPosition].setSecondCardPadding(
										2, 2, 2, 2, true);
							}
							else
							{
								for (int h = 0; h < 5; h++)
								{
									if (carda.equals(tblImgName[h + 1]))
									{
										tableCards[h].setBackgroundResource(R.drawable.kartepodloga);
										tableCards[h].setPadding(2, 2, 2, 2);
									}
								}
							}
						}
					}

					if (gameWinners.winners.get(i).winCards != null)
					{
						int gameWinnersWinCardSize = gameWinners.winners.get(i).winCards.size();

						for (int j = 0; j < gameWinnersWinCardSize; j++)
						{
							String card2 = "card_" + gameWinners.winners.get(i).winCards.get(j).rank
									+ gameWinners.winners.get(i).winCards.get(j).suit.toLowerCase();
							if (card2.equals(winnerCard1))
							{
								playersFrame[plrPosition]
										.setFirstCardBackground(Color.YELLOW);
								playersFrame[plrPosition].setFirstCardPadding(
										2, 2, 2, 2, true);
							}
							else if (card2.equals(winnerCard2))
							{
								playersFrame[plrPosition]
										.setSecondCardBackground(Color.YELLOW);
								playersFrame[plrPosition].setSecondCardPadding(
										2, 2, 2, 2, true);
							}
							else
							{
								for (int h = 0; h < 5; h++)
								{
									if (card2.equals(tblImgName[h + 1]))
									{
										tableCards[h].setBackgroundResource(R.drawable.kartepodloga);
										tableCards[h].setPadding(3, 3, 3, 3);
									}
								}
							}
						}
					}
				}
			}
			// Sets the raise dialog back to card backs for the next hand.
			cd1 = "cardback";
			cd2 = "cardback";

			for (int x =1;x<10;x++){
				tblPots[x].setText("");
				tblPots[x].setVisibility(View.INVISIBLE);
				}
			}
		catch (Exception e)
		{
			Log.i("setWinner", "Err: " + e);
		}
	}

	/**
	 * Sets the user's seat to showCardDialog(1) and then fetches the cards; onPostExecute sets it
	 * back to 0 on success. handler code 2 and messageHandler code 16 call this to retry.
	 */
	public void getUserCards()
	{
		playersFrame[userPosition].showCardDialog(1);
		new getUserCards().execute(0L);
	}

	/**
	 * Posts the user hash and playingHash to userCards.php, with a 3 s connect timeout and a 10 s
	 * read timeout. Any failure posts handler code 2, which runs getUserCards() again.
	 */
	private class getUserCards extends AsyncTask<Long, Integer, Integer>
	{
		String reply;

		protected Integer doInBackground(Long... n1)
		{
			try
			{
				HttpParams paramsa = new BasicHttpParams();
		        HttpConnectionParams.setConnectionTimeout(paramsa, 3000);
		        HttpConnectionParams.setSoTimeout (paramsa, 10000);
				HttpClient client = new DefaultHttpClient(paramsa);

				// Turning off Expect: 100-continue sends the body with the headers without waiting
				// for an interim reply.
				client.getParams().setParameter("http.protocol.expect-continue",Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.urlRequests)+ "userCards.php");
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				postParameters.add(new BasicNameValuePair("message",
						"{\"hash\":\"" + userHash + "\", \"playingHash\":\""
								+ playingHash + "\", \"tableType\":\"tournament\"}"));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
				formEntity.setContentEncoding("application/x-www-form-urlencoded");
				request.setEntity(formEntity);

				HttpResponse response = client.execute(request);
				BufferedReader bis = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;

				while ((current = bis.read()) != -1)
				{
					baf.append((byte) current);
				}
				// Each char read is stored as one byte, and the bytes are turned back into text
				// with the default charset.
				reply = new String(baf.toByteArray());
			}
			catch (IllegalStateException e)
	        {
	                Log.i("TIMEOUT 1C", "Socket err: " + e);
	                Message msg2 = handler.obtainMessage();
        			msg2.obj = "";
        			msg2.what = 2;
        			handler.sendMessage(msg2);
	        }
	        catch (SocketTimeoutException e)
	        {
	                Log.i("TIMEOUT 2C", "err: " + e);

	                Message msg2 = handler.obtainMessage();
        			msg2.obj = "";
        			msg2.what = 2;
        			handler.sendMessage(msg2);
	        }
	        catch (Exception e)
	        {
	                Log.i("TIMEOUT 3C getUserCards", "Err: " + e);
	                Message msg2 = handler.obtainMessage();
        			msg2.obj = "";
        			msg2.what = 2;
        			handler.sendMessage(msg2);
	        }
			return null;
		}

		/**
		 * Reads the reply saved by doInBackground. A parse failure or an asset that is missing is
		 * only logged, and the seat keeps its cards and dialog state.
		 */
		protected void onPostExecute(Integer result)
		{
			try
			{
				// Expects a JSON array of two "rank_suit" strings: ["10_H","A_S"] gives card_10h
				// and card_as. If the request failed, reply is null, the exception is logged and
				// the seat keeps its current cards.
				String noSpaces = reply.replace("[", "");
				noSpaces = noSpaces.replace("]", "");
				noSpaces = noSpaces.replace("\"", "");
				String delimeter = "\\,";
				String[] arr = noSpaces.split(delimeter);

				String[] separatec1 = arr[0].split("\\_");
				String[] separatec2 = arr[1].split("\\_");
				String numbermC1 = separatec1[0];
				String symbolC1 = separatec1[1].toLowerCase();
				String numbermC2 = separatec2[0];
				String symbolC2 = separatec2[1].toLowerCase();

				String myCard1a = numbermC1 + symbolC1;
				String myCard2a = numbermC2 + symbolC2;
				cd1 = "card_"+myCard1a;
				cd2 = "card_"+myCard2a;
				Bitmap a;
				Bitmap karta2 = getBitmapFromAsset("cards/" + cd1 +".png");
				playersFrame[userPosition].setFirstCard(karta2);

				Bitmap karta3 = getBitmapFromAsset("cards/" + cd2 +".png");
				playersFrame[userPosition].setSecondCard(karta3);

				// Refreshes the card images in a raise dialog once one has been built.
				if (raiseDialog != null && (!cd1.equals("cardback") || !cd1.equals("cardback"))){
					userCard1D = (ImageView) raiseDialog.findViewById(R.id.userCard1);
					userCard2D = (ImageView) raiseDialog.findViewById(R.id.userCard2);
					a = getBitmapFromAsset("cards/" + cd1 +".png");
					userCard1D.setImageBitmap(a);
					a = getBitmapFromAsset("cards/" + cd2 +".png");
					userCard2D.setImageBitmap(a);
				}
				playersFrame[userPosition].showCardDialog(0);
			}
			catch (Exception e)
			{
				Log.i("getUserCards3 ", "Err: " + e);
			}
		}
	}

	/**
	 * AssetManager.open throws IOException for an asset that does not exist, and decodeStream
	 * returns null for data it cannot decode.
	 */
	private Bitmap getBitmapFromAsset(String strName) throws IOException
	{
		AssetManager assetManager = getAssets();

		InputStream istr = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		return bitmap;
	}

	/**
	 * Applies the players list to the seats: names, balances, backgrounds, avatars and per-status
	 * looks. It records each status in ocupatedSeat, and the user's own status and balance in
	 * myStatus and playingAmmount. Each player is in its own try, so one bad entry does not stop
	 * the rest.
	 */
	public void displayInUserInfos()
	{

		try
		{
			int allPlayerSize = allPlayers.players.size();
			for (int i = 0; i < allPlayerSize; i++)
			{
				if (allPlayerSize > 0)
				{
					try
					{
						int playerPosition = allPlayers.players.get(i).position;
						int playerStatus = allPlayers.players.get(i).status;
						StatLastAction = allPlayers.players.get(i).lastAction;
						float lastAmount = allPlayers.players.get(i).lastAmount;
						playersFrame[playerPosition].setPlayerName(allPlayers.players.get(i).displayName);
						if (currentPlayerPosition != playerPosition)
						{
							playersFrame[playerPosition]
									.setPlayerLayoutBackground(R.drawable.playerbackground);
						}
						// A balance of 0 leaves the amount shown before.
						if (allPlayers.players.get(i).balance != 0)
						{
							playersFrame[playerPosition].setPlayerAmount(Float.toString(roundDecimals(Float.toString(allPlayers.players.get(i).balance))));
						}
						if (playerPosition == userPosition)
						{
							myStatus = playerStatus;
							playingAmmount = allPlayers.players.get(i).balance;
						}

						ocupatedSeat[playerPosition] = playerStatus;
						playersFrame[playerPosition].setClickable(false);

							// lastAmount 0 hides the action label, and any other value shows it
							// with the blind background.
							if (lastAmount == 0){
							playersFrame[playerPosition].setPlayerActionVisibility(View.INVISIBLE);
							}else{
							playersFrame[playerPosition].setPlayerActionBackground(R.drawable.blind);
							playersFrame[playerPosition].setPlayerActionVisibility(View.VISIBLE);
							}


						// Preset avatars are "a" plus the id plus ".png" in assets, scaled to 50
						// by 50. A 100-pixel-wide image gets scaleWidth 0.5.
						if (allPlayers.players.get(i).avatar != null)
						{

							String avatar = allPlayers.players.get(i).avatar;
							String ime = "a" + avatar + ".png";
							Bitmap bitmap = getBitmapFromAsset("avatars/" + ime);
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							float scaleWidth = ((float) 50) / width;
							float scaleHeight = ((float) 50) / height;
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
									width, height, matrix, true);
							BitmapDrawable avatarDrawable = new BitmapDrawable(bitmap2);
							playersFrame[playerPosition].setplayerAvatar(avatarDrawable);

							// avatarp is indexed by list position i and not by seat.
							avatarp[i] = avatar;
						}
						// A new custom avatar first shows the loading placeholder. readBitmaps
						// downloads the image, and code 18 carries the seat number back to
						// setAvatarBitmap. The same name is not fetched again while avatarp[i]
						// matches.
						if (allPlayers.players.get(i).customAvatar != null)
						{

							if (allPlayers.players.get(i).customAvatar
									.equals(avatarp[i]))
							{
								;// doNothing
							}
							else
							{
								avatarp[i] = allPlayers.players.get(i).customAvatar;
								String ime = allPlayers.players.get(i).customAvatar + ".png";
								Bitmap bitmap =  getBitmapFromAsset("avatars/profil_loading.png");

								int width = bitmap.getWidth();
								int height = bitmap.getHeight();
								float scaleWidth = ((float) 50) / width;
								float scaleHeight = ((float) 50) / height;
								Matrix matrix = new Matrix();
								matrix.postScale(scaleWidth, scaleHeight);
								Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0,
										0, width, height, matrix, true);
								BitmapDrawable avatarDrawable = new BitmapDrawable(bitmap2);
								playersFrame[playerPosition].setplayerAvatar(avatarDrawable);

								String a = Integer.toString(playerPosition);
								new readBitmaps().execute(ime, a);
							}
						}
						// Status 1 is an active player: other seats show card backs and the user
						// gets the goAway button. lastAction 0 to 4 then picks the sound and the
						// label.
						if (playerStatus == 1)
						{

							if (playerPosition != userPosition)
							{

								playersFrame[playerPosition].setFirstCard(R.drawable.cardback);
								playersFrame[playerPosition].setSecondCard(R.drawable.cardback);
								goAway.setVisibility(View.VISIBLE);
								if (playerBack.getVisibility() == View.VISIBLE)
								{
									playerBack.setVisibility(View.INVISIBLE);
								}
							}
							if (StatLastAction != null)
							{
								// A lastAction that is not numeric throws, and this player's catch
								// logs it.
								int action = Integer.parseInt(StatLastAction);
								switch (action)
								{
								case 0:
									if(soundOn == true)
									{
										SoundManager.playSound(1, 1);
									}
									break;
								case 1:
									// usercallAmount belongs to the current turn set in
									// checkCurrentPlayer and not to this player, so 0 reads as a
									// check unless this seat is the small blind on hand 1.
									if (usercallAmount == 0)
									{
										if(soundOn == true)
										{
											SoundManager.playSound(1, 1);
										}
										if (smallBlindPosition == playerPosition && handNumberBlinds == 1){
											if(soundOn == true)
											{
												SoundManager.playSound(2, 1);
											}
										playersFrame[playerPosition].setPlayerAction("Call: " + Float.toString(minRaise));
										}else{

										playersFrame[playerPosition].setPlayerAction("Check");
										playersFrame[playerPosition].setPlayerActionBackground(R.drawable.blind);
										playersFrame[playerPosition].setPlayerActionVisibility(View.VISIBLE);
										}

									}
									else
									{
										if(soundOn == true)
										{
											SoundManager.playSound(2, 1);
										}
										playersFrame[playerPosition].setPlayerAction("Call: " + roundDecimals(Float.toString(lastAmount)));
									}
									break;
								case 2:
									if(soundOn == true)
									{
										SoundManager.playSound(3, 1);
									}

									if (userPosition == playerPosition)
									{
										playersFrame[playerPosition].leavemyCards(R.drawable.playerfold);
									}
									else
									{
										playersFrame[playerPosition].removeCardsAndSetBackground(R.drawable.playerfold);
									}
									playersFrame[playerPosition].setPlayerActionVisibility(View.INVISIBLE);
									break;
								case 3:
									if(soundOn == true)
									{
										SoundManager.playSound(4, 1);
									}
									playersFrame[playerPosition].setPlayerAction("Raise: " + roundDecimals(Float.toString(lastAmount)));
									break;
								// All in shows the raw lastAmount without roundDecimals and sets
								// the balance text to "0.00".
								case 4:
									playersFrame[playerPosition].setPlayerAction("All in: "+ lastAmount);
									playersFrame[playerPosition].setPlayerAmount("0.00");
									break;
								default: break;
								}
							}
						}
						else if (playerStatus == 2)
						{
							playersFrame[playerPosition].removeCardsAndSetBackground(R.drawable.playerbackground);
							goAway.setVisibility(View.VISIBLE);
							if (playerBack.getVisibility() == View.VISIBLE)
							{
								playerBack.setVisibility(View.INVISIBLE);
							}
						}
						else if (playerStatus == 3 || playerStatus == 4)
						{

						}
						else if (playerStatus == 5)
						{
 							if (playerPosition == userPosition && sitoutCheck)
							{
								playersFrame[playerPosition].removeCardsAndSetBackground(R.drawable.playernotplaying);
							}
						}
						else if (playerStatus == 6)
						{
						}
						else if (playerStatus == 7)
						{
							playersFrame[playerPosition].removeCardsAndSetBackground(R.drawable.playeraway);

							if (playerPosition != userPosition){
								playersFrame[playerPosition].setFirstCard(R.drawable.cardback);
								playersFrame[playerPosition].setSecondCard(R.drawable.cardback);
								}

							playersFrame[playerPosition].setPlayerActionVisibility(View.VISIBLE);
							playersFrame[playerPosition].setPlayerActionBackground(R.drawable.blind);
							playersFrame[playerPosition].setPlayerAction("Away");
							// For the user this shows playerBack, sets away to 1 and hides goAway.
							if (playerPosition == userPosition)
							{
								playerBack.setVisibility(View.VISIBLE);
								away = 1;
								if (playerBack.getVisibility() == View.VISIBLE){
									goAway.setVisibility(View.INVISIBLE);
								}
							}
						}
						else if (playerStatus == 8)
						{
							playersFrame[playerPosition]
									.removeCardsAndSetBackground(R.drawable.playerbackground);
						}
						else
						{
							// Any other status, including 0, clears the seat and marks it empty so
							// displayTableCards resets it.
							playersFrame[playerPosition].clearPlayerViewTournament();
							ocupatedSeat[playerPosition] = 0;
							playersFrame[playerPosition].setClickable(true);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				readUserInfo = false;
			}
		}
		catch (Exception e)
		{
			Log.i("OOOOOOOOO DisplayInUserInfos", "Err: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Uses the shared userAvatarBitmap, which readBitmaps sets just before it posts code 18 with
	 * this seat.
	 */
	public void setAvatarBitmap(String pl_position)
	{
		int pl_po = Integer.parseInt(pl_position);
		playersFrame[pl_po].setplayerAvatar(userAvatarBitmap);
	}

	String amount = "0";

	/**
	 * Clears the hole cards of the user's own seat; with userPosition 0 nothing happens.
	 */
	public void cleanUserCards()
	{

		for (int i = 1; i <= 11; i++)
		{
			if (userPosition == i)
			{
				playersFrame[userPosition].cleanUserCards();
			}
		}
	}

	/**
	 * params[0] is the file name and params[1] the seat as text. A failed download is only logged,
	 * so the loading placeholder stays.
	 */
	private class readBitmaps extends AsyncTask<String, Integer, String>
	{
		String br;
		Bitmap bitmap2;
		String url;

		protected String doInBackground(String... params)
		{

			try
			{
				url = params[0];
				br = params[1];
				bitmap2 = BitmapFactory
						.decodeStream((InputStream) new URL(getString(R.string.serverAddress)+"nsbetonlinev2/client/avatars/"+ url).getContent());

				int width = bitmap2.getWidth();
				int height = bitmap2.getHeight();
				float scaleWidth = (((float) 50) / width);
				float scaleHeight = (((float) 50) / height);

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				Bitmap bitmap3 = Bitmap.createBitmap(bitmap2, 0, 0, width,
						height, matrix, true);

				userAvatarBitmap = new BitmapDrawable(bitmap3);

				int a = Integer.parseInt(br);
				Message msg2 = messageHandler.obtainMessage();
				msg2.obj = "" + a;
				msg2.what = 18;
				messageHandler.sendMessage(msg2);

			}
			catch (Exception e)
			{
			 	Log.i("readBitmaps,doInBackground", "Err: " + e);
			}
			return null;
		}
	}

	String tournamentName = "";

	/**
	 * Posts a getTournamentInfo request for tournamentIDs. onPostExecute reads actionDuration, the
	 * name and dynamicInfo, and starts the running-time, break, next-break and next-level
	 * counters.
	 */
	public  class getTournamentInfo extends AsyncTask<Long, Integer, Integer>
	{
		String reply;

		@Override
		protected Integer doInBackground(Long... n1)
		{
			try
			{
				HttpClient client = new DefaultHttpClient();

				client.getParams().setParameter(
						"http.protocol.expect-continue", Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.serverAddress)+"nsbetonlinev2/client/index_tournament.php");
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				postParameters.add(new BasicNameValuePair("request",
						"{\"page\":\"requests_tournament/getTournamentInfo\", \"hash\":\""
								+ gameSelector.userhash
								+ "\", \"params\":{\"id_tournament\":"
								+ tournamentIDs + "}}"));
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);
				formEntity.setContentEncoding("application/x-www-form-urlencoded");
				request.setEntity(formEntity);

				HttpResponse response = client.execute(request);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// The lines are joined again with the line separator, which the JSON parser treats
				// as whitespace.
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null)
				{
					sb.append(line + NL);
				}
				in.close();

				String result = sb.toString();
				tournamentDetailInfo = result;
			}
			catch (Exception e)
			{
				Log.i("====EXCEPTION===", "Res: " + e);
			}
			return null;
		}

		protected void onPostExecute(Integer result)
		{
			// A request that failed leaves tournamentDetailInfo unset: the strip keeps its
			// placeholders.
			if (tournamentDetailInfo == null)
			{
				return;
			}
			try
			{
				JSONObject params = new JSONObject(tournamentDetailInfo);
				JSONObject results = new JSONObject(params.getString("params"));

				if (results.has("actionDuration"))
				{
					actionDuration = Integer.parseInt(results
							.getString("actionDuration"));

				}
				if (results.has("name"))
				{
					tournamentName =results.getString("name");
				}
				if (results.has("dynamicInfo"))
				{

					dynamicInfo = gson.fromJson(results.getString("dynamicInfo"), getTournamentInfoParamsDynamic.class);
					if (totalTimeBool == false){
					totalTimeBool = true;
					// Counts up while looking like a countdown. With runningTime 3600 the
					// CountDownTimer lasts 3600 s, and each tick adds one second to the shown
					// time, so the first tick reads 01:00:01.
					d_total_time.setText(""+convertRightTime(dynamicInfo.runningTime));
					countTotalTime = dynamicInfo.runningTime*1000;
					new CountDownTimer(countTotalTime ,1000) {
					    public void onTick(long millisUntilFinished) {
					    	countTotalTime  = countTotalTime += 1000;
					    	d_total_time.setText(""+convertRightTime(countTotalTime/1000));
					    }
					    public void onFinish() {
					    	totalTimeBool = false;
					    }
					}.start();
					}


					JSONObject dynamic = new JSONObject(results.getString("dynamicInfo"));
					if (dynamic.has("activeCount"))
					{
						// Shown as active players over maxPlayers, for example "45 / 90".
						t_maxPlayers = results.getString("maxPlayers");
						 numOfPlayers =  Integer.parseInt(dynamic.getString("activeCount"));
						 if (numOfPlayers!=0 &&  numOfPlayers <= 10)
						 {
							RelativeLayout table = (RelativeLayout) findViewById(R.id.tournament_table);
							table.setBackgroundResource(R.drawable.final_table);
						 }
						 d_players.setText(""+dynamic.getString("activeCount")+" / "+ results.getString("maxPlayers"));
					}

					JSONObject levels = new JSONObject(dynamic.getString("levels"));

					if (levels.has("currentBlind"))
					{
						// currentBlind becomes minRaise, which setBlinds and actionPanel use as
						// the small blind.
						minRaise = Float.parseFloat(levels.getString("currentBlind"));
					}

					// isBreak is compared as the text "true" on the Gson-parsed dynamicInfo.
					if (levels.has("isBreak") && dynamicInfo.levels.isBreak.equals("true"))
					{


						if (levels.has("breakStopIn"))
						{
							if (countDownBool == false){
								countDownBool = true;

							 	TextView breakCount = (TextView)findViewById(R.id.breakCountdown);
							 	breakCount.setVisibility(View.VISIBLE);
							 	// Adds 5000 ms to breakStopIn. For 60 s the timer lasts 65 s, and
							 	// the first tick shows " 00:01:04".
							 	countBreakTime = Integer.parseInt(dynamicInfo.levels.breakStopIn)*1000+ 5000;
								new CountDownTimer(countBreakTime ,1000) {
								    public void onTick(long millisUntilFinished) {
								    	countBreakTime  -= 1000;
								    	breakCount.setText("Break " +convertRightTime(countBreakTime/1000));
								    }
								    public void onFinish() {
								    breakCount.setVisibility(View.INVISIBLE);
								    countDownBool = false;
								    // reconnect if this table's socket never connected
								    if (task.sock.isConnected() == false){

										sockRun = false;
										task.cancel(sockRun);
										soccConnect();
								    }

								    }
								}.start();
							}
						}else{
							TextView breakCount = (TextView)findViewById(R.id.breakCountdown);
						breakCount.setText("Break: --:-- --:--");
						breakCount.setVisibility(View.VISIBLE);
						}

					}
					Log.i("OOOOOOOOOOOOO", "Levels: " + levels);


					// Both timers start whenever nextBreakIn is present, without checking the Bool
					// flags first, and nextLevelIn comes from the Gson-parsed object.
					if (levels.has("nextBreakIn"))
					{
						nextBreakBool = true;
						nextBreakin = (dynamicInfo.levels.nextBreakIn*1000);
						 new CountDownTimer(nextBreakin ,1000) {
							    public void onTick(long millisUntilFinished) {
							   	 nextBreakin -= 1000;
							   	 d_next_break.setText(""+convertRightTime(nextBreakin/1000));
							    }
							    public void onFinish() {
							    	 d_next_break.setText("--:--:--");
							    	 nextBreakBool = false;
							    }
							}.start();


						 nextLevelBool = true;
						 nextlevelIna = (dynamicInfo.levels.nextLevelIn*1000);
							 new CountDownTimer(nextlevelIna ,1000) {
								    public void onTick(long millisUntilFinished) {
								   	 nextlevelIna -= 1000;
								   	 d_next_level.setText(""+convertRightTime(nextlevelIna/1000));
								    }
								    public void onFinish() {
								    	 d_next_level.setText("--:--:--");
								    	 nextLevelBool = false;
								    }
								}.start();


					}
				}
			}
			catch (JSONException e)
			{
				Log.i("mensoA", "tournamentDetailInfo Error: " + e);
			}
		}
	}

	/**
	 * Splits seconds into days, hours, minutes and seconds. 90061 gives "1 DAY  01:01:01", and
	 * 3725 gives " 01:02:05", because a space is always put between the day part and the time.
	 */
	public static String convertRightTime(int sec)
	{
		String daysT = "";
	    long days = Math.round(sec) / 86400;
	    long hours = Math.round(sec) / 3600 - 24 * (days);
	    long minutes = Math.round(sec) / 60 - 60 * (hours + 24 * (days));
	    long seconds = (Math.round(sec)% (long) 60);

	    if (days == 1){

	    	daysT = String.format("%d DAY ", (days));
	    }
	    if (days > 1){

	    	daysT = String.format("%d DAYS ", (days));
	    }

	    String restT = String.format("%02d:%02d:%02d", hours, minutes,seconds);

	    return daysT+" "+restT;
	   }


	/**
	 * Handles dynamicInfo pushed over the socket. Status "6" shows a toast, opens
	 * tournamentDetailsMain for this tournament and finishes, though the rest of the method still
	 * runs. Other keys update the player count, blinds, break and level timers, the level and the
	 * average stack.
	 */
	public void displayDynamicData(String msgs){

		try
		{
			JSONObject obj = new JSONObject(msgs);
			if (obj.has("status")&& obj.getString("status").equals("6")){
				staticFunctions.createToast(this,"The tournament is Finished"  );
				izasao = true;
				stopTimer();
				sockRun = false;
				isRunningCheck = false;
				Intent i = new Intent();
				i.setClass(tournamentGame.this, tournamentDetailsMain.class);
				i.putExtra("tournamentID", ""+tournamentIDs);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
			if (obj.has("activeCount")){
				 numOfPlayers =  Integer.parseInt(obj.getString("activeCount"));
				 d_players.setText(""+obj.getString("activeCount")+" / "+t_maxPlayers);
				 if (numOfPlayers!=0 && numOfPlayers<= 10){
						RelativeLayout table = (RelativeLayout) findViewById(R.id.tournament_table);
						table.setBackgroundResource(R.drawable.final_table);
					}
			}
			if (obj.has("levels")){
			JSONObject levels = new JSONObject(obj.getString("levels"));
			if (levels.has("currentBlind"))
			{
				minRaise = Float.parseFloat(levels.getString("currentBlind"));
			}
			if (levels.has("nextBreakIn"))
			{
				if (nextBreakBool == false)
				{
					nextBreakBool = true;
					// Shows the raw seconds until the first tick replaces them with the formatted
					// time.
					d_next_break.setText(""+levels.getString("nextBreakIn"));
					nextBreakin = (Integer.parseInt(levels.getString("nextBreakIn"))*1000);
					 new CountDownTimer(nextBreakin ,1000) {
						    public void onTick(long millisUntilFinished) {
						   	 nextBreakin -= 1000;
						   	 d_next_break.setText(""+convertRightTime(nextBreakin/1000));
						    }
						    public void onFinish() {
						   	 d_next_break.setText("--:--:--");
						   	 nextBreakBool = false;
						    }
						}.start();
				}



				 if (nextLevelBool == false)
				 {
					  nextLevelBool = true;
					 nextlevelIna = (Integer.parseInt(levels.getString("nextLevelIn"))*1000);
						 new CountDownTimer(nextlevelIna ,1000) {
							    public void onTick(long millisUntilFinished) {
							   	 nextlevelIna -= 1000;
							   	 d_next_level.setText(""+convertRightTime(nextlevelIna/1000));
							    }
							    public void onFinish() {
							   	 d_next_level.setText("--:--:--");
							   	 nextLevelBool = false;
							    }
							}.start();
							 }
			}

			if (levels.has("isBreak") && levels.getString("isBreak").equals("true"))
			{


				if (levels.has("breakStopIn"))
				{
					if (countDownBool == false){
						countDownBool = true;

					 	TextView breakCount = (TextView)findViewById(R.id.breakCountdown);
					 	breakCount.setVisibility(View.VISIBLE);
					 	// Unlike the HTTP path, no 5 s is added to breakStopIn here.
					 	countBreakTime = Integer.parseInt(levels.getString("breakStopIn"))*1000;
						new CountDownTimer(countBreakTime ,1000) {
						    public void onTick(long millisUntilFinished) {
						    	countBreakTime  -= 1000;
						    	breakCount.setText("Break " +convertRightTime(countBreakTime/1000));
						    }
						    public void onFinish() {
						    breakCount.setVisibility(View.INVISIBLE);
						    countDownBool = false;


						    if (task.sock.isConnected() == false){

								sockRun = false;
								task.cancel(sockRun);
								soccConnect();
						    }


						    }
						}.start();
					}
				}else{
					TextView breakCount = (TextView)findViewById(R.id.breakCountdown);
				breakCount.setText("Break: --:-- --:--");
				breakCount.setVisibility(View.VISIBLE);
				}

			}
			// currentLevel is read without a has() check; if it is missing, the JSONException
			// skips the stacks update.
			d_level.setText("Level: " + levels.getString("currentLevel"));
			}
			if (obj.has("stacks")){
				JSONObject stacks = new JSONObject(obj.getString("stacks"));
				d_average_stack.setText(""+stacks.getString("average"));
			}
			if (obj.has("activeCount")){
				// Replaces the "active / max" text set above with the count from dynamicInfo,
				// which readCleanData parsed from this same message.
				d_players.setText(""+dynamicInfo.activeCount);
			}

		}
		catch (JSONException e)
		{
			Log.i("displayDynamicData", "Error: " + e);
		}
	}



	/**
	 * Moves the user to another table: it clears all seats and the board, takes the new table ID,
	 * playingHash and port from the "table" object, shows a notice for 4 s and reconnects. tableID
	 * changes only when oldID matches the current table.
	 */
	public void torunamentTableRelocation(String msgs) throws JSONException
	{

for (int i = 1; i < 11; i++)
{
 	playersFrame[i].clearPlayerViewTournament();
	playersFrame[i].clearDealer();
}
cleanUserCards();
tableCards[0].setImageBitmap(null);
tableCards[1].setImageBitmap(null);
tableCards[2].setImageBitmap(null);
tableCards[3].setImageBitmap(null);
tableCards[4].setImageBitmap(null);
		JSONObject _obj = new JSONObject(msgs);
 		JSONObject _table = new JSONObject(_obj.getString("table"));
		if (_table.has("oldID")&& tableID.equals(_table.getString("oldID") ))
		{
			tableID = _table.getString("newID");
			// t_id follows the new table, but tournamentIDs keeps the value parsed in onCreate.
			t_id = _table.getString("newID");
		}
		if (_table.has("newPlayingHash"))
		{
			playingHash = _table.getString("newPlayingHash");
			t_playing_hash = _table.getString("newPlayingHash");
		}
		if (_table.has("newPort")){
			t_port = _table.getString("newPort");
 			servPort = Integer.parseInt(t_port);
		}
		for (int i = 1; i < 11; i++)
		{
 			playersFrame[i].clearPlayerViewTournament();
		}
		for (int h = 0; h < 5; h++)
		{
			tableCards[h].setBackgroundResource(0);
			tableCards[h].setPadding(0, 0, 0, 0);
		}

		final TextView relMsg = (TextView)findViewById(R.id.tableRelocationMsg);
		relMsg.setText("You have been relocated to new Table !");
		relMsg.setVisibility(View.VISIBLE);
		new CountDownTimer(4000, 1000) {
		    public void onTick(long millisUntilFinished) {
		    	;
		    }

		    public void onFinish() {
		    	relMsg.setVisibility(View.GONE);
		    }
		}.start();
		// reconnect to the new table's port
		sockRun = false;
		// The old task stops through isCancelled, because soccConnect sets sockRun back to true at
		// once and starts a new RunSocks on the new servPort.
		task.cancel(sockRun);
		soccConnect();


	}

	/**
	 * p is the pots JSON, or "[]" when there are none. {"pots":{"1":"12.345","2":"3"}} shows
	 * "12.34" on pot 1 and "3.0" on pot 2. Keys must be from 1 to 9, because tblPots has no other
	 * slots.
	 */
	public void showTablePots(String p) throws JSONException
	{
		if (!p.equals("[]"))
		{
			JSONObject potAmounts = new JSONObject(p).getJSONObject("pots");
			Map<String, String> map = new HashMap<String, String>();
			Iterator<?> iter = potAmounts.keys();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				String value = potAmounts.getString(key);
				map.put(key, value);

				tblPots[Integer.parseInt(key)].setVisibility(View.VISIBLE);
				tblPots[Integer.parseInt(key)].setText(Float.toString(roundDecimals(value)));

			}
			if (gamePots.houseRake == 0)
			{
				rake = 0;
			}
			else
			{
				rake = gamePots.houseRake;
			}
		}
	}

	/**
	 * For each winner, takes the first pot key by splitting the pot object's text at ":". For
	 * {"2":"15.5"} that gives 2, and after one second the seat shows 15.5 with the pot background.
	 */
	public void showThisPots(final String winnersMsg)
	{
		try
		{
			if (!winnersMsg.equals("[]"))
			{
				JSONArray array = new JSONObject(winnersMsg).getJSONArray("winners");
				for (int i = 0; i < array.length(); i++)
				{
					int plyrPosition = Integer.parseInt(array
							.getJSONObject(i).getString("playerPosition"));
					JSONObject obb = new JSONObject(array.getJSONObject(i).getString("pot"));

					// the pot object's first key is the pot number
					StringTokenizer tokens = new StringTokenizer(obb.toString(),":");
					final int br = Integer.parseInt(tokens.nextToken().replace("{","").replace("\"",""));


					playerPotPosition = plyrPosition;
					final JSONObject obb1 = obb;
					// each timer keeps its own winner's seat
					new CountDownTimer(1000, 1000) {
					     public void onTick(long millisUntilFinished) {
					     }
					     public void onFinish() {
					        try
							{

							playersFrame[plyrPosition].setPlayerAction(""
										+ Float.toString(roundDecimals(obb1.getString(Integer.toString(br)))));
								playersFrame[plyrPosition].setPlayerActionBackground(R.drawable.pot);
								playersFrame[plyrPosition].setPlayerActionVisibility(View.VISIBLE);
					        } catch (JSONException e)
								{
									e.printStackTrace();
					        }
					     }
					  }.start();
				}
			}
		}
		catch (JSONException e)
		{
			Log.i("showThisPots", "Err: " + e);
		}
	}

	/**
	 * Resends with the current userActionNumber and userActionAamount. handler code 3 calls this
	 * after a failed request, so a retry sends whatever values those fields hold at that moment.
	 */
	public void getUserActions()
	{
		tableProgress.setVisibility(View.VISIBLE);
		new userActionsAsync().execute(0L);
	}

	/**
	 * Posts the hash, playingHash, action code and amount, all as strings, to userAction.php, with
	 * 3 s timeouts. The reply is read but not parsed, and onPostExecute only hides the progress
	 * bar.
	 */
	class userActionsAsync extends AsyncTask<Long, Integer, Integer>
	{
		String reply = "";
		protected Integer doInBackground(Long... n1)
		{
			try
			{
				HttpParams paramsa = new BasicHttpParams();
		        HttpConnectionParams.setConnectionTimeout(paramsa, 3000);
		        HttpConnectionParams.setSoTimeout (paramsa, 3000);
				HttpClient client = new DefaultHttpClient(paramsa);

				client.getParams().setParameter("http.protocol.expect-continue",Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.urlActions)+"userAction.php");
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				postParameters.add(new BasicNameValuePair("message",
						"{\"hash\":\"" + userHash + "\",\"playingHash\":\""
								+ playingHash + "\",\"action\":\""
								+ userActionNumber + "\",\"amount\":\""
								+ userActionAamount + "\",\"tableType\":\"tournament\"}"));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
				formEntity.setContentEncoding("application/x-www-form-urlencoded");
				request.setEntity(formEntity);

				HttpResponse response = client.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null)
					{
						sb.append(line + NL);
					}
					in.close();

				}
				else
				{
					Log.i("AAAAAAAAAAAAAAAAAAAAAA","NIJE OK");
				}

			}
			catch (IllegalStateException e)
	        {
	                Log.i("TIMEOUT1", "Socket err: " + e);

	                Message msg2 = handler.obtainMessage();
        			msg2.obj = "";
        			msg2.what = 3;
        			handler.sendMessage(msg2);
	        }
	        catch (SocketTimeoutException e)
	        {
	                Log.i("TIMEOUT2", "err: " + e);

	                Message msg2 = handler.obtainMessage();
        			msg2.obj = "";
        			msg2.what = 3;
        			handler.sendMessage(msg2);
	        }
	        catch (Exception e)
	        {
	                Log.i("TIMEOUT3", "exception: " +e);

	                Message msg2 = handler.obtainMessage();
        			msg2.obj = "";
        			msg2.what = 3;
        			handler.sendMessage(msg2);
	        }

			return 0;
		}

		protected void onPostExecute(Integer result)
		{
			tableProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts action 5 with amount 0 using the hashes copied when the button was pressed.
	 */
	private class awayBackAsync extends AsyncTask<Long, Integer, Integer>
	{
		protected Integer doInBackground(Long... n1)
		{
			try
			{
				away = 0;
				HttpClient client = new DefaultHttpClient();

				client.getParams().setParameter("http.protocol.expect-continue",Boolean.FALSE);
				HttpPost request = new HttpPost(getString(R.string.urlActions)+"userAction.php");
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				postParameters.add(new BasicNameValuePair("message",
						"{\"hash\":\"" + userHashAway + "\",\"playingHash\":\""
								+ playingHashAway + "\",\"tableType\":\"tournament\",\"action\":\"5"
								+ "\",\"amount\":\"" + 0 + "\"}"));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);
				formEntity.setContentEncoding("application/x-www-form-urlencoded");
				request.setEntity(formEntity);

				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null)
				{
					sb.append(line + NL);
				}
				in.close();
			}
			catch (Exception e)
			{
				Log.i("awayBackAsync", "Err: " + e);
			}
			return 0;
		}

		/**
		 * doInBackground sets away to 0 first, so playerBack comes back only if displayInUserInfos
		 * set away to 1 in the meantime; otherwise goAway is shown.
		 */
		protected void onPostExecute(Integer result)
		{
			if (away == 1)
			{
				playerBack.setVisibility(View.VISIBLE);
			}
			if (away == 0)
			{
				goAway.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Socket loop that runs while sockRun is true and the task is not cancelled. It connects once
	 * and sends the ident message, then reads up to 4096 bytes whenever data is available and
	 * hands them to readSockedData for reassembly.
	 */
	public class RunSocks extends AsyncTask<Integer, Integer, Long>
	{
		/**
		 * True once the streams are open. SendData sets it to false when it finds the socket
		 * disconnected, and the loop then goes to the connect branch.
		 */
		boolean socketOk;
		/**
		 * One Socket per task: a java.net.Socket cannot connect a second time, which is why
		 * reconnecting creates a new RunSocks.
		 */
		Socket sock = new Socket();
		InputStream nis = null;
		OutputStream nos = null;
		byte[] inBuffer = new byte[4096];
		int connectedOnce = 0;

		@Override
		protected Long doInBackground(Integer... params)
		{
			// servPort is read when the task starts, so a relocation must set it before
			// soccConnect creates the task.
			InetSocketAddress address = new InetSocketAddress(getString(R.string.serverIpAddress), servPort);
			socketOk = false;
			boolean userSigned = false;
			while (sockRun && !isCancelled())
			{
				if (!socketOk)
				{
					// the socket was already connected once and cannot connect again
					if (connectedOnce == 1)
					{
						cancel(false);
					}
					try
					{
						// The second argument of Socket.connect is the timeout in milliseconds;
						// here it is servPort.
						sock.connect(address, servPort);
						nos = sock.getOutputStream();
						nis = sock.getInputStream();
						// The ident message goes first; the join message waits until the first
						// read has been handled.
						SendData("{\"hash\":\"" + userHash + "\", \"ident\":\"1\"}");
						socketOk = true;
						userSigned = true;
						connectedOnce = 1;
					}
					catch (IOException e)
					{
						Log.i("RunSocks IF", "Err: " + e);
						// cancel(true) ends the loop but leaves sockRun true, so
						// CheckInternetConnection does not restart it; the break-end timers
						// reconnect when the socket is not connected.
						cancel(true);
					}
					continue;
				}
				try
				{
					// Reads only when bytes are waiting; otherwise the loop goes round again at
					// once.
					if (nis.available() > 0)
					{
						DataInputStream dis = new DataInputStream(sock.getInputStream());
						// Up to 4096 bytes per read. A frame split across reads is joined again by
						// the buffer in readSockedData.
						int len = dis.read(inBuffer, 0, 4096);
						String response = new String(inBuffer, 0, len);
						readSockedData(response);

						// send a pending chat message, taken and cleared in one step so timers firing together send it once
						int delay2 = 1000;
						Timer timerChat = new Timer();
						timerChat.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								try
								{
									String line;
									synchronized (tournamentGame.this) { line = sendingMessage; sendingMessage = ""; }
									if (line != "")
									{
										SendData(line);
										// Lets Enter queue the next chat message.
										chatGate = 1;
									}
								}
								catch (IOException e)
								{
									Log.i("RunSocks,TimerChat ELSE", "Err: " + e);
								}
							}
						}, delay2);

						int delay = 3000;
						Timer timer = new Timer();
						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								try
								{
									SendData("{\"ping\":1}");
								}
								catch (IOException e)
								{
									Log.i("RunSocks,SendData ELSE", "Err: " + e);
								}
							}
						}, delay);

						// Join is sent once, after the first read that follows ident. tableID goes
						// in without quotes, as a JSON number.
						if (userSigned)
						{
							SendData("{\"hash\":\"" + userHash + "\", \"join\":{\"tableID\":"
									+ tableID + ",\"playingHash\":\""
									+ playingHash + "\"}}");
							userSigned = false;
						}
					}
				}
				catch (IOException e)
				{
					Log.i("RunSocks, readFromBuffer", "Err: " + e);
				}
				catch (JSONException e)
				{
					Log.i("RunSocks, readFromBuffer2", "Err: " + e);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}

		@Override
		protected void onPostExecute(Long result)
		{
		}

		/**
		 * Appends the "|--|" frame end and writes the bytes in the default charset. A socket that
		 * is not connected is closed, and socketOk goes to false. Every exception is caught here,
		 * so the IOException handlers of callers are not reached through this method.
		 */
		public void SendData(String cmd) throws IOException
		{
			try
			{
				if (sock != null)
				{
					if (sock.isConnected())
					{
						String s = cmd + "|--|";
						nos.write(s.getBytes());
					}
					else
					{
						Log.i("OPAAAAAAAAAAAAA", "Konektovan: " + sock.isConnected() + " zatvoren: " + sock.isClosed());
						if (!sock.isClosed())
						{
							sock.close();
						}
						socketOk = false;
					}
				}
				else
				{
					Log.i("SocketConnection88", "SendDataToNetwork: Cannot send message. Socket is not created");
				}
			}
			catch (Exception e)
			{
				Log.i("SocketConnection99", "SendDataToNetwork: Message send failed. Caught an exception:  " + e);
			}
		}
	}

}
