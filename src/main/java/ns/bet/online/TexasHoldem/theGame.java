/*
 * Runs one poker table screen. It fetches the table's settings over HTTP, then keeps a TCP socket
 * open to the game server and redraws seats, board cards, pots, turn timers and chat from the JSON
 * messages that arrive. The socket loop in RunSocks hands each received chunk to readSockedData,
 * which cuts it on the "|--|" marker and passes each whole message to readCleanData. That method
 * parses the parts with Gson into the G_ model fields and posts numbered codes to messageHandler,
 * whose methods update the views on the main thread. The user's own moves (taking a seat, buying
 * in, acting, standing up, coming back from away or sit-out) go out as separate HTTP POSTs in
 * AsyncTasks, and nothing reaches the socket before requestTable has stored servPort and
 * playingHash.
 */
package ns.bet.online.TexasHoldem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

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
import java.net.SocketAddress;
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
import ns.bet.online.gameSelector;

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
 * Keeps the whole table state in fields, so the handler methods, the AsyncTasks and the socket
 * loop all read and write the same values. Most fields are touched only on the main thread, but
 * connected, buffer, sendingMessage and the Gson model fields are also written from the socket or
 * timer threads.
 */
public class theGame extends Activity {

	/**
	 * Host for the game socket, read from a string resource in onCreate and combined with servPort
	 * in RunSocks.
	 */
	private String serverIpAddress;

	/**
	 * Loop condition of RunSocks.doInBackground. soccConnect and CheckInternetConnection set it
	 * true before starting a loop; leaving the table or a failed send sets it false, which ends
	 * the loop.
	 */
	private boolean connected = false;

	/**
	 * Background thread that calls CheckInternetConnection every five seconds while isRunningCheck
	 * stays true.
	 */
	Thread checknet;

	boolean isRunningTimer = false;

	/**
	 * Loop flag for checknet; once false the thread finishes its current sleep and check, then
	 * exits.
	 */
	boolean isRunningCheck = false;

	/**
	 * Main-thread handler for the no-internet dialog: code 0 shows it and code 1 hides it, so the
	 * connectivity thread never touches the dialog directly.
	 */
	Handler handler;

	/**
	 * Receives UPDATE_TIMER from the turn TimerTask and runs updateTextView on the main thread.
	 */
	private Handler tHandler;

	/**
	 * The only message code tHandler handles.
	 */
	private static final int UPDATE_TIMER = 0;
	/**
	 * Seconds left in the current turn. startTimer seeds it from actionDuration and the TimerTask
	 * lowers it by one per tick; it is static, so it is shared by every instance of this screen.
	 */
	private static int timerCount = 0;
	/**
	 * Initial delay in ms for scheduling the turn task. It starts at 0 and each tick sets it to
	 * 500, so timers started later begin half a second after scheduling.
	 */
	private static int adelay = 0;
	/**
	 * Repeat period in ms of the turn task.
	 */
	private static int period = 1000;
	/**
	 * Number shown in the current player's bubble once timerCount has run out. startTimer resets
	 * it to 44 and updateTextView lowers it with each further tick.
	 */
	int intPr;

	/**
	 * The action panel built by actionPanel each time it is the user's turn; getUserCards also
	 * draws the user's cards into it.
	 */
	Dialog raiseDialog;

	/**
	 * Default raise that actionPanel picks; times 100 it becomes the slider's start position.
	 */
	float playerRaiseAmount;

	Button check;

	Button fold;

	Button all_in;
	// get server Address from string.xml
	String urlRequests;

	/**
	 * Base URL for the action scripts such as requestTable.php, userAction.php, standUp.php and
	 * buyIn.php.
	 */
	String urlActions;

    /**
     * Last currentPlayer object from the socket, filled on the socket thread by readCleanData and
     * read on the main thread by checkCurrentPlayer.
     */
    G_currentplayer currentPlayer;

    /**
     * Pot data from the socket; showTablePots reads houseRake from it.
     */
    G_gamePot gamePots;

    /**
     * Last gameInfo object, read by displayTableCards for board cards, dealer, blinds and hand
     * number.
     */
    G_cardsAndPots cardsNpots;

    /**
     * Last winners message, read by setWinner.
     */
    G_gameWin gameWinners;

    /**
     * Amount the player to act must call; 0 means the panel offers Check instead of Call. The
     * raise button overwrites it with the raise sent.
     */
    float usercallAmount;

    /**
     * Largest raise the server allows for the player to act; it sets the slider's range.
     */
    float maxRaise;

    /**
     * Seat (1 to 10) of the player to act; updateTextView writes the countdown into this seat's
     * frame.
     */
    int currentPlayerPosition;

	/**
	 * RunSocks made in onCreate. The back buttons cancel it and readCleanData sends through it,
	 * while the loops that actually run are started as separate instances by soccConnect and
	 * CheckInternetConnection.
	 */
	RunSocks task;

	TextView chatText;

	TextView gameIDView;

	TextView gameIDRedText;

	/**
	 * Shows tableTotal, the pot total of the current hand.
	 */
	TextView totalTable;

	String gameNumber;

	/**
	 * Game socket port from the requestTable reply; stays 0 until that reply arrives.
	 */
	int servPort;

	int[] freeSeat = new int[11];

	/**
	 * Session hash of the logged-in user, copied from gameSelector; it is sent in every HTTP
	 * request and socket message.
	 */
	String userHash;

	String nickName;
	
	/**
	 * User's account balance as text; seatClicked, showSeatDialog and sitAtTheTable parse it as a
	 * float.
	 */
	String userBalance;

	/**
	 * Only passed on to Lobby by ExceptionHandler.
	 */
	String balance;

	/**
	 * Seat limit of the table from the requestTable reply; a count of occupied seats equal to it
	 * means the table is full.
	 */
	int maxPlayers;

	/**
	 * Running count used by checkTable, which resets it to 0 after each count so the next call
	 * starts fresh.
	 */
	int plrNumTable = 0;

	/**
	 * Holds the tail of socket data that has no "|--|" end yet, until readSockedData receives the
	 * rest.
	 */
	String buffer = "";

	/**
	 * User's own seat, 1 to 10, or 0 when not seated; set by sitAtTheTable and reset by
	 * standUpFromTable.
	 */
	int userPosition = 0;

	/**
	 * Per-table hash from the requestTable reply; it starts empty and is sent with every action
	 * and socket join.
	 */
	String playingHash = "";

	G_allPlayers allPlayers;

	/**
	 * Becomes 1 once the away state has been shown for the user, so the status-7 branch shows the
	 * back button only once; awayBackAsync sets it to 0 again.
	 */
	int away = 0;

	/**
	 * Tells playerBack which request to send: 1 sends awayBackAsync, 2 sends sitOutBackAsync, and
	 * any other value does nothing.
	 */
	int back = 0;

	/**
	 * Table password from the intent; requestTable turns null into an empty string before sending
	 * it.
	 */
	String password = "";

	/**
	 * Hash copies taken just before an away or sit-out return request; the background task reads
	 * these instead of the live fields.
	 */
	String userHashAway;

	String playingHashAway;

	int lastCurrentplayer = 0;

	/**
	 * Seconds per turn from the requestTable reply; startTimer and stopTimer reset timerCount to
	 * it.
	 */
	int actionDuration;

	Button standUp;

	Button playerBack;

	/**
	 * Works in hundredths: progress 850 means a raise of 8.50.
	 */
	SeekBar raiseSlider;

	TextView raiseNumber;

	String alreadySitting;

	/**
	 * Status of each seat from the player list, indexes 1 to 10; 0 means empty, and any other
	 * number is the server's status code for the player there.
	 */
	int[] ocupatedSeat = new int[11];

	RelativeLayout[] tableCardFrame = new RelativeLayout[6];

	/**
	 * Pot labels at indexes 1 to 9; a pot key from the server is used directly as the index.
	 */
	TextView[] tblPots = new TextView[10];

	/**
	 * User's chip balance at the table from the player list; showBuyInDialog uses 0 here to fall
	 * back to minAmount.
	 */
	float playingAmmount = 0;

	/**
	 * Minimum and maximum buy-in as text, "0" until the table reply arrives.
	 */
	String minAmount = "0";

	String maxAmount = "0";

	/**
	 * Suggested buy-in from the table reply; after a win setWinner replaces it with the user's new
	 * balance, and the buy-in dialogs prefill from it when it is not 0.
	 */
	float restrictedAmount;

	/**
	 * maxRaise times 100, the slider's maximum.
	 */
	float sliderMax;
	String tblName = "NONE";

	/**
	 * Small blind as text; the big blind shown anywhere is twice this value.
	 */
	String blind = "0";

	float raiseAmount;

	SlidingDrawer slidingDrawer;

	/**
	 * Default raise set when the panel opens; the slider cannot show a value below it.
	 */
	float raiseCheck;

	/**
	 * Default raise amount text chosen by actionPanel before the dialog opens.
	 */
	String amount = "0";

	String buyInAmount = "0";

	/**
	 * Asset names of the board cards at indexes 1 to 5; setWinner compares winning and kicker card
	 * names against them.
	 */
	String[] tblImgName = new String[6];

	Dialog loadingDialog;

	Dialog noInternetDialog;

	Dialog buyIn;

	/**
	 * lastAction of the last player handled by displayInUserInfos; setBlinds only draws blind
	 * amounts while it is null.
	 */
	String StatLastAction = "0";

	/**
	 * Set in onCreate to print exactly two decimal places.
	 */
	DecimalFormat numberFormat;

	Gson gson = new Gson();

	/**
	 * The five board card views, indexes 0 to 4.
	 */
	ImageView tableCards[] = new ImageView[6];
	
	/**
	 * userCard1D and userCard2D are the user's card images inside raiseDialog.
	 */
	ImageView conImage,userCard1D,userCard2D;
	TextView conStatus,houseRake;

	/**
	 * Seat views at indexes 1 to 10; index 0 stays null.
	 */
	PlayerInfoControl playersFrame[] = new PlayerInfoControl[11];

	/**
	 * Display labels at indexes 0 to 8, filled in onCreate.
	 */
	String[] userActions = new String[10];

	/**
	 * Seats of the small and big blind from the last new-hand gameInfo; setBlinds draws the blind
	 * bubbles on them.
	 */
	int smallBlindPosition = 0;

	int bigBlindPosition = 0;

	/**
	 * handNumber from the last gameInfo; setBlinds and the small-blind call case in
	 * displayInUserInfos act only when it is 1.
	 */
	int handNumberBlinds = 0;

	/**
	 * User's own status from the player list; checkCurrentPlayer opens the action panel only when
	 * it is 0, 1, 2, 3 or 8.
	 */
	int myStatus;

	/**
	 * Action code that userActionsAsync sends: the panel uses 1 for check or call, 2 for fold and
	 * 3 for raise.
	 */
	int userActionNumber;

	/**
	 * Amount sent with userActionNumber; 0 for check, call and fold.
	 */
	float userActionAamount;

	float rake = 0;

	float tableTotal = 0;

	Boolean tableIsFull = false;

	Boolean playerIsSitting = false;

	/**
	 * True once sitAtTheTable seats the user; it gates chat sending and the card fetch at the
	 * start of a hand.
	 */
	Boolean userIsPlaying = false;

	String myCard1;

	String myCard2;

	/**
	 * Last avatar name per entry, indexed by the entry's place in the player list rather than by
	 * seat.
	 */
	String[] avatarp = new String[11];

	/**
	 * Tracks whether raiseDialog is open, so other turns and the winners screen can dismiss it.
	 */
	boolean raiseIsShowing = false;

    /**
     * Mark which board slots already hold a card, so repeated gameInfo messages do not redraw or
     * re-animate them; a new hand clears them.
     */
    boolean tblcard1 = false;

    boolean tblcard2 = false;

    boolean tblcard3 = false;

    boolean tblcard4 = false;

    boolean tblcard5 = false;

    /**
     * Lets the delayed buy-in dialog be scheduled only once; it is set false when scheduled and
     * true again after a successful buy-in or on cancel.
     */
    boolean buyback = true;

    /**
     * Lets the sit-out dialog open only once for the user.
     */
    boolean sitoutCheck = true;

	/**
	 * Read from the shared settings in onCreate; false only when the stored "Sounds" value is "0".
	 */
	boolean soundOn;

	MediaPlayer mp;

	Dialog error, sitOut;

	/**
	 * Asset names of the user's hole cards, "cardback" while unknown; checkCurrentPlayer fetches
	 * the cards when cd1 is still "cardback". tableID comes from the intent.
	 */
	String cd1 = "cardback", cd2 = "cardback", tableID;

	ImageView load1, load2, load3;

	Button chatButton, all_inMenu, sendChat;

	TextView loadingMessage;

	EditText writeChat;

	/**
	 * Last chat text typed, URL-encoded once the user is playing; the winners branch of
	 * readCleanData resends it.
	 */
	String sendChatmessage;

	/**
	 * Set true when the user leaves the table, so CheckInternetConnection does not start a new
	 * socket loop afterwards.
	 */
	Boolean izasao = false;

	/**
	 * Timer and task for the turn countdown; stopTimer cancels and nulls both so startTimer can
	 * build fresh ones.
	 */
	private Timer mTimer = null;

	private TimerTask mTimerTask = null;

	/**
	 * While true, the turn task keeps sleeping instead of counting down.
	 */
	private boolean isPause = false;

	/**
	 * True when no turn countdown runs; checkCurrentPlayer uses it to decide whether to stop a
	 * running timer first.
	 */
	private boolean isStop = true;

	/**
	 * Plain text of the last chat line received.
	 */
	String chatMessagess = "";

	/**
	 * Chat JSON waiting to be sent; the chat timer in RunSocks takes and clears it one second
	 * after the next chunk of incoming data.
	 */
	String sendingMessage = "";

	/**
	 * "Vibration" setting text; checkCurrentPlayer vibrates on the user's turn only when it is
	 * "1".
	 */
	String vibratorValue;

	private Vibrator vibrator;

	/**
	 * True while the chat drawer is open; onBackPressed then closes the drawer instead of leaving
	 * the table.
	 */
	Boolean chatOpen = false;

	/**
	 * 1 lets the enter key queue a chat line; it becomes 2 after one is queued and returns to 1
	 * once the chat timer sends it, so only one line waits at a time.
	 */
	int chatState = 1;

	ScrollView chat_ScrollView;

	SharedPreferences preferences;

	/**
	 * Builds the screen, reads the shared sound, vibration and theme settings, wires every button,
	 * starts requestTable (whose reply opens the socket) and starts the thread that checks
	 * connectivity every five seconds. Seats, pots and settings are filled later by the socket
	 * messages.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The volume keys then change the game sound stream rather than the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Every thread's uncaught exceptions go to ExceptionHandler, which logs the trace, reopens
		// Lobby and ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the screen on while the table is open, since onPause leaves the table when the
		// screen goes off.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		preferences = getPreferences(Context.MODE_WORLD_READABLE);

		// call super
		super.onCreate(savedInstanceState);
		// set view
		setContentView(R.layout.thegame);

		// Socket host and the two base URLs come from string resources, so they change without
		// touching this code.
		serverIpAddress = getResources().getString(R.string.serverIpAddress);
		urlActions = getResources().getString(R.string.urlActions);
        urlRequests = getResources().getString(R.string.urlRequests);

		numberFormat = new DecimalFormat();

		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);

		Log.i("AAAAAAAAAAAAAAAAA", "Err: "
				+ getString(R.string.serverIpAddress));
		
		try{
			final int[] backs = {R.drawable.table_backg_1,R.drawable.table_backg_2,R.drawable.table_backg_3,R.drawable.table_backg_4,R.drawable.table_backg_5,R.drawable.table_backg_6};
			RelativeLayout tableBackContainer = (RelativeLayout) findViewById(R.id.mainContainer);
			// The settings live in the shared preferences "nsbetSettings" of the package
			// "ns.bet.online"; if that context cannot be created the exception is swallowed and
			// sound, theme and vibration keep their defaults.
			Context con = createPackageContext("ns.bet.online", 0);
			SharedPreferences pref = con.getSharedPreferences("nsbetSettings",Context.MODE_PRIVATE);
			vibratorValue = pref.getString("Vibration", "not found");
			String sounds = pref.getString("Sounds", "not found");
			String theme = pref.getString("theme", "not found");
			// A missing value ("not found") counts as sound on; only "0" turns it off.
			if(sounds.equals("0")){
				soundOn = false;
			}else{
				soundOn = true;
			}
			// Themes "1" to "6" pick backs[0] to backs[5]; any other value keeps the layout's own
			// background.
			if(theme.equals("1")){
				tableBackContainer.setBackgroundResource(backs[0]);
			}else if(theme.equals("2")){
				tableBackContainer.setBackgroundResource(backs[1]);
			}else if(theme.equals("3")){
				tableBackContainer.setBackgroundResource(backs[2]);
			}else if(theme.equals("4")){
				tableBackContainer.setBackgroundResource(backs[3]);
			}else if(theme.equals("5")){
				tableBackContainer.setBackgroundResource(backs[4]);
			}else if(theme.equals("6")){
				tableBackContainer.setBackgroundResource(backs[5]);
			}
			Log.i("Vibrator","Res: "+sounds);
		}
		catch(PackageManager.NameNotFoundException e){

		}
		// The sound manager is set up in this order before any SoundManager.playSound call in the
		// handlers below.
		SoundManager.getInstance();
	    SoundManager.initSounds(this);
	    SoundManager.loadSounds();

		// Set Loading dialog window
		loadingDialog = new Dialog(this, R.style.loading_full);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.loading);
		// The full-screen size is copied into lp here but applied only after show(), because the
		// dialog window takes its final attributes once shown.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(loadingDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		loadingDialog.setCancelable(true);

		loadingMessage = (TextView) loadingDialog
				.findViewById(R.id.loadingMessage);
		load1 = (ImageView) loadingDialog.findViewById(R.id.load1);
		load2 = (ImageView) loadingDialog.findViewById(R.id.load2);
		load3 = (ImageView) loadingDialog.findViewById(R.id.load3);
		loadingMessage.setText("Preparing table for play...");

		// The loading dialog stays up until the first player list arrives and messageHandler code
		// 1 dismisses it.
		loadingDialog.show();
		loadingDialog.getWindow().setAttributes(lp);

		chatText = (TextView) findViewById(R.id.chatMessages);

		// Table id and password come from the intent that opened this screen.
		tableID = getIntent().getExtras().getString("tableID");

		// User identity and balance are read from static fields that gameSelector filled earlier.
		userHash = gameSelector.userhash;
		userBalance = gameSelector.userBalance;
		nickName = gameSelector.userNickName;

		password = getIntent().getExtras().getString("password");

		userActions[0] = "CHECK";
		userActions[1] = "CALL";
		userActions[2] = "FOLD";
		userActions[3] = "RAISE";
		userActions[4] = "ALL IN";
		userActions[5] = "AWAY";
		userActions[6] = "MUCK CARDS";
		userActions[7] = "BIG BLIND";
		userActions[8] = "SMALL BLIND";

		// Seat arrays are used from index 1, so index 0 is left untouched.
		for (int i = 1; i < 11; i++) {
			ocupatedSeat[i] = 0;
		}

		for (int i = 1; i < 11; i++) {
			avatarp[i] = "";
		}

		for (int i = 1; i < 6; i++) {
			tblImgName[i] = "";
		}

		// Pot labels 1 to 9 match the pot numbers the server sends.
		tblPots[1] = (TextView) findViewById(R.id.pot1);
		tblPots[2] = (TextView) findViewById(R.id.pot2);
		tblPots[3] = (TextView) findViewById(R.id.pot3);
		tblPots[4] = (TextView) findViewById(R.id.pot4);
		tblPots[5] = (TextView) findViewById(R.id.pot5);
		tblPots[6] = (TextView) findViewById(R.id.pot6);
		tblPots[7] = (TextView) findViewById(R.id.pot7);
		tblPots[8] = (TextView) findViewById(R.id.pot8);
		tblPots[9] = (TextView) findViewById(R.id.pot9);

		// find board cards ImageView in XML file
		tableCards[0] = (ImageView) findViewById(R.id.tblcard1);
		tableCards[1] = (ImageView) findViewById(R.id.tblcard2);
		tableCards[2] = (ImageView) findViewById(R.id.tblcard3);
		tableCards[3] = (ImageView) findViewById(R.id.tblcard4);
		tableCards[4] = (ImageView) findViewById(R.id.tblcard5);
		
		conImage = (ImageView) findViewById(R.id.connectionImage);
		
		conStatus = (TextView) findViewById(R.id.connectionStatus);
		
		// Sets the first connection icon at once; checknet refreshes it every five seconds after
		// that.
		ConnectivityManager connManager1 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = connManager1.getActiveNetworkInfo();
	    if (activeNetwork != null && activeNetwork.isConnected()) {
	    	if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
	    		conImage.setImageResource(R.drawable.connection_ok);
	    		conStatus.setText("Wi-Fi");
	        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
	        	conImage.setImageResource(R.drawable.connection_slow);
	        	conStatus.setText("Mobile-Net");
	        } 
	    }
	    

		// find player ans his cards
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
		
		houseRake = (TextView) findViewById(R.id.houseRake);
		
		totalTable = (TextView) findViewById(R.id.tableTotal);

		task = new RunSocks();

		// find for who Click Listener will answer
		TextView btnBack = (TextView) findViewById(R.id.tblName);
		// Tapping the table name leaves the table: it stands up if seated, stops the turn timer,
		// clears connected so the socket loop exits, stops the check thread and returns to Lobby
		// with the stack above it cleared.
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				izasao = true;

				if (playerIsSitting) {

					try {
						standUpFromTable();
					} catch (IOException e) {
						Log.i("TextView btnBack", "Res: " + e);
					} catch (JSONException e) {
						Log.i("TextView btnBack", "Res: " + e);
					}
				}
				// izasao is set first so a connectivity check running at the same time does not
				// open a new socket loop.
				stopTimer();
				connected = false;
				task.cancel(connected);

				isRunningCheck = false;
				Intent i = new Intent();
				i.setClass(theGame.this, Lobby.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		// Same leaving sequence as the table name, for the back area of the layout.
		RelativeLayout btnBack1 = (RelativeLayout) findViewById(R.id.backpodloga);
		btnBack1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				izasao = true;

				if (playerIsSitting) {

					try {
						standUpFromTable();
					} catch (IOException e) {
						Log.i("RelativeLayout btnBack1", "Res: " + e);
					} catch (JSONException e) {
						Log.i("RelativeLayout btnBack1", "Res: " + e);
					}
				}
				stopTimer();
				connected = false;
				task.cancel(connected);

				isRunningCheck = false;
				Intent i = new Intent();
				i.setClass(theGame.this, Lobby.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		// Stand up sends the request and hides itself; standUpFromTable only starts the background
		// task, so the button hides before the server answers.
		standUp = (Button) findViewById(R.id.stand_up);
		standUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				playerBack.setVisibility(View.INVISIBLE);

				try {
					standUpFromTable();
					standUp.setVisibility(View.INVISIBLE);

				} catch (IOException e) {
					Log.i("standUp = (Button)", "Res: " + e);
				} catch (JSONException e) {
					Log.i("standUp = (Button)", "Res: " + e);
				}
			}
		});

		// Sends whichever return request back selects, then hides the button and sets back to 0 so
		// a second tap sends nothing.
		playerBack = (Button) findViewById(R.id.btnPlayerBack);
		playerBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (back == 1) {

					userHashAway = userHash;
					playingHashAway = playingHash;
					new awayBackAsync().execute((long) 0);
					playerBack.setVisibility(View.INVISIBLE);
					back = 0;

				} else if (back == 2) {
					userHashAway = userHash;
					playingHashAway = playingHash;
					new sitOutBackAsync().execute((long) 0);
					playerBack.setVisibility(View.INVISIBLE);
					back = 0;
				}

			}
		});

		// Confirmation Dialog when app starts and no Internet connections
		noInternetDialog = new Dialog(this);
		noInternetDialog.setContentView(R.layout.confirmation_dialog);
		noInternetDialog.setTitle(getResources().getString(
				R.string.connection_lost_title));
		TextView cancelMessage = (TextView) noInternetDialog
				.findViewById(R.id.message);
		cancelMessage.setText(getResources().getString(
				R.string.connection_lost_no_title));
		noInternetDialog.setCancelable(false);

		Button ok = (Button) noInternetDialog.findViewById(R.id.btnOk);
		ok.setText(getResources().getString(R.string.connect_to_internet));
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open the Wi-Fi network picker
				theGame.this.startActivity(new Intent(
						"android.net.wifi.PICK_WIFI_NETWORK"));
			}
		});
		Button cancel = (Button) noInternetDialog.findViewById(R.id.btnCancel);
		cancel.setText(getResources().getString(R.string.quit_game));
		// Quitting from the no-internet dialog goes to PokerTestActivity rather than Lobby.
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stopTimer();
				connected = false;
				isRunningCheck = false;
				Intent i = new Intent();
				i.setClass(theGame.this, PokerTestActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			}
		});

		// n is a final copy of i, because the click listener needs a value that does not change
		// after the loop.
		for (int i = 1; i < 11; i++) {
			final int n = i;
			playersFrame[i].setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					seatClicked(Integer.toString(n));
				}
			});
		}

		writeChat = (EditText) findViewById(R.id.ChatWrite);
		sendChat = (Button) findViewById(R.id.sendMessage);
		// Sending only queues the JSON in sendingMessage; RunSocks sends it one second after the
		// next incoming data chunk, and nothing is queued unless the user is seated.
		sendChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playingHash != "") {
					sendChatmessage = writeChat.getText().toString();

					try {
						if (userIsPlaying) {

							// The text is URL-encoded so quotes and other characters cannot break
							// the JSON it is put into; displayTableChat decodes it on receipt.
							sendChatmessage = URLEncoder.encode(sendChatmessage,
									"UTF-8");

							sendingMessage = "{\"hash\":\"" + userHash
									+ "\", \"chat\":{\"msg\":\"" + sendChatmessage
									+ "\",\"playingHash\":\"" + playingHash + "\"}}";

							writeChat.setText("");

						}
					} catch (UnsupportedEncodingException e) {
						Log.i("SEND CHAT URL ENCODE", "Err: " + e);
					}
				}

			}

		});

		// Enter on the chat field queues a line the same way as the send button, but only while
		// chatState is 1; the key event is consumed even when nothing is queued.
		EditText writeNesto = (EditText) findViewById(R.id.ChatWrite);
		writeNesto.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (chatState == 1) {

						writeChat = (EditText) findViewById(R.id.ChatWrite);
						sendChatmessage = writeChat.getText().toString();

						Log.i("SENDDDDDDDDDDDDDDDDDDDDDD", "Msg: "
								+ sendChatmessage);
						try {
							if (userIsPlaying) {

								sendChatmessage = URLEncoder.encode(
										sendChatmessage, "UTF-8");

								sendingMessage = "{\"hash\":\"" + userHash
										+ "\", \"chat\":{\"msg\":\""
										+ sendChatmessage

										+ "\",\"playingHash\":\"" + playingHash
										+ "\"}}";
								writeChat.setText("");
								chatState = 2;
							}
						} catch (UnsupportedEncodingException e) {
							Log.i("SEND CHAT URL ENCODE", "Err: " + e);
						}
					}

					handled = true;
				}
				return handled;
			}
		});

		slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
		slidingDrawer.bringToFront();
		chatButton = (Button) findViewById(R.id.slideHandleButton);

		chat_ScrollView = (ScrollView) findViewById(R.id.chat_ScrollView);

		// The chat button shows the plain chat image on open and close, clearing the active image
		// that displayTableChat sets for new messages.
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			public void onDrawerOpened() {
				chatButton.setBackgroundResource(R.drawable.chat);
				chatOpen = true;
			}
		});

		slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			public void onDrawerClosed() {
				chatButton.setBackgroundResource(R.drawable.chat);
				chatOpen = false;
			}
		});

		intPr = 44;

		// First network step; its reply stores the port and playingHash and only then starts the
		// socket through soccConnect.
		new requestTable().execute((long) 0);

		// Created on the main thread, so handleMessage runs there and may touch views even though
		// the TimerTask sends from a timer thread.
		tHandler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case UPDATE_TIMER:
					updateTextView();
					break;
				}
			}

		};

		handler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				if (what == 0) {
					noInternetDialog.show();
				} else if (what == 1) {
					noInternetDialog.dismiss();
				}
			}
		};

		isRunningCheck = true;

		// Sleeps before each check, so the first check runs five seconds after the screen opens;
		// any exception is logged and the loop continues.
		checknet = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRunningCheck) {
					try {
						Thread.sleep(5000);
						CheckInternetConnection();
					} catch (Exception e) {
						Log.i("CHECJ NET THREAD ", "Err: " + e);
					}
				}
			}
		});

		checknet.start();

	}

	/**
	 * Adds six items with ids 1 to 6, each showing a thumbnail of one table background;
	 * onOptionsItemSelected maps the same ids to the full backgrounds.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(Menu.FIRST, 1, 0, "Back... 1").setIcon(
	              R.drawable.table_backg_1a);
		menu.add(Menu.FIRST, 2, 1, "Back... 2").setIcon(
	              R.drawable.table_backg_2a);
		menu.add(Menu.FIRST, 3, 2, "Back... 3").setIcon(
	              R.drawable.table_backg_3a);
		menu.add(Menu.FIRST, 4, 3, "Back... 4").setIcon(
	              R.drawable.table_backg_4a);
		menu.add(Menu.FIRST, 5, 4, "Back... 5").setIcon(
	              R.drawable.table_backg_5a);
		menu.add(Menu.FIRST, 6, 5, "Back... 6").setIcon(
	              R.drawable.table_backg_6a);

		return true;
	}

	/**
	 * Switches the table background for the chosen id; nothing here writes the choice back to the
	 * theme setting, so it lasts only for this screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		RelativeLayout mainc = (RelativeLayout) findViewById(R.id.mainContainer);	
		switch (item.getItemId()) {

		case 1:
			mainc.setBackgroundResource(
	                  R.drawable.table_backg_1);
			return true;
		case 2:
			mainc.setBackgroundResource(
	                  R.drawable.table_backg_2);
			return false;
		case 3:
			mainc.setBackgroundResource(
	                  R.drawable.table_backg_3);
			return true;
		case 4:
			mainc.setBackgroundResource(
	                  R.drawable.table_backg_4);
			return true;
		case 5:
			mainc.setBackgroundResource(
	                  R.drawable.table_backg_5);
			return true;
		case 6:
			mainc.setBackgroundResource(
	                  R.drawable.table_backg_6);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on the main thread once per turn tick. While time is left, the current player's bubble
	 * shows the seconds. Afterwards it shows the no-internet text as the name and intPr in the
	 * bubble, then sets intPr to timerCount + 44. Example: on the tick where timerCount is 0 it
	 * shows 44; at -1 it shows 44 again and stores 43; at -2 it shows 43.
	 */
	private void updateTextView() {
		if (timerCount > 0) {
			playersFrame[currentPlayerPosition].setPlayerAction(""
					+ String.valueOf(timerCount));
			playersFrame[currentPlayerPosition]
					.setPlayerActionBackground(R.drawable.blindcrveni);
			playersFrame[currentPlayerPosition]
					.setPlayerActionVisibility(View.VISIBLE);

		} else {
			playersFrame[currentPlayerPosition].setPlayerName(getResources()
					.getString(R.string.no_internet));
			playersFrame[currentPlayerPosition].setPlayerAction(""+intPr);
			playersFrame[currentPlayerPosition]
					.setPlayerActionBackground(R.drawable.blindcrveni);
			playersFrame[currentPlayerPosition]
					.setPlayerActionVisibility(View.VISIBLE);
			intPr = timerCount +44;

		}
	}

	/**
	 * Called every five seconds from checknet. With a network it refreshes the icon. If the socket
	 * loop has stopped and the user has not left (izasao false), it also hides the no-internet
	 * dialog and starts a new RunSocks. Without a network it shows the dialog through handler.
	 * This runs off the main thread, so the icon and text are set through runOnUiThread.
	 */
	public void CheckInternetConnection() {
		// Runs on the checknet thread, so every view change below goes through runOnUiThread or
		// handler.
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(theGame.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.isConnected()) {
			if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
				runOnUiThread(new Runnable() {
					public void run() {
						conImage.setImageResource(R.drawable.connection_ok);
					}
				});
			}else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
				runOnUiThread(new Runnable() {
					public void run() {
						conImage.setImageResource(R.drawable.connection_slow);
					}
				});
			}
			// Reconnects only when the socket loop has stopped and the user has not left the
			// table.
			if (connected == false && izasao == false) {

				Message msg2 = handler.obtainMessage();
				msg2.what = 1;

				handler.sendMessage(msg2);

				// This also sets isRunningCheck false, so checknet exits after this check and no
				// further checks run once a reconnect has started.
				stopTimer();
				connected = false;
				isRunningCheck = false;

				// A new local RunSocks is started; the task field keeps the instance created in
				// onCreate.
				RunSocks task = new RunSocks();
				Lobby.running1 = true;
				connected = true;
				// Runs on the thread pool, because the socket loop does not return until connected
				// is false and would otherwise block every AsyncTask queued behind it.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					conImage.setImageResource(R.drawable.connection_no);
					conStatus.setText("No Internet");
				}
			});
			// Without a network the turn timer stops and the blocking dialog is shown; the socket
			// loop is not stopped here.
			Lobby.running1 = false;
			stopTimer();

			Message msg2 = handler.obtainMessage();
			msg2.what = 0;
			handler.sendMessage(msg2);
		}
	}

	/**
	 * Starts the socket loop unless connected says one is already running; connected is set before
	 * execution so a second call right after does nothing.
	 */
	public void soccConnect() {
		RunSocks task = new RunSocks();

		if (connected == false) {
			connected = true;

			// Uses the thread pool for the same reason as in CheckInternetConnection: the loop
			// runs until connected is false.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Back closes the chat drawer if open; otherwise it leaves the table the same way as the
	 * table-name button, except that it does not cancel the task field.
	 */
	@Override
	public void onBackPressed() {
		if (chatOpen) {
			slidingDrawer.close();
		} else {
			izasao = true;

			if (playerIsSitting) {

				try {
					standUpFromTable();
				} catch (IOException e) {
					Log.i("standUpFromTable", "Res: " + e);
				} catch (JSONException e) {
					Log.i("standUpFromTable", "Res: " + e);
				}
			}
			stopTimer();
			connected = false;
			isRunningCheck = false;
			Intent i = new Intent();
			i.setClass(theGame.this, Lobby.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	/**
	 * Starts the countdown for a turn. timerCount is seeded from actionDuration, and the task
	 * posts UPDATE_TIMER before it sleeps one second and subtracts one. Example: with
	 * actionDuration 20 the bubble first shows 20, then 19 a second later, and so on.
	 */
	private void startTimer() {
		timerCount = actionDuration;
		isStop = false;
		intPr = 44;
		// Timer and task are only created when null, which stopTimer guarantees by nulling both
		// after cancelling them.
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {

					sendMessage(UPDATE_TIMER);

					while (true) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						// Leaves the wait after one second unless isPause is true, in which case
						// it keeps sleeping and the count stays where it is.
						if (!isPause) {
							break;
						}
					}
					timerCount--;
					adelay = 500;
				}
			};
		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, adelay, period);

	}

	/**
	 * Leaves the table only when the screen has turned off, doing the same steps as the back
	 * button; with the screen on (for example another window on top) nothing happens.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		boolean isScreenOn = powerManager.isScreenOn();
		if (!isScreenOn) {

			izasao = true;

			if (playerIsSitting) {

				try {
					standUpFromTable();
				} catch (IOException e) {
					Log.i("RelativeLayout btnBack1", "Res: " + e);
				} catch (JSONException e) {
					Log.i("RelativeLayout btnBack1", "Res: " + e);
				}
			}

			stopTimer();
			connected = false;

			isRunningCheck = false;

			Intent i = new Intent();
			i.setClass(theGame.this, Lobby.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	/**
	 * Cancels the timer and task and nulls them, because a cancelled Timer cannot schedule again
	 * and a TimerTask cannot be scheduled twice; startTimer therefore gets fresh objects.
	 */
	private void stopTimer() {
		isStop = true;

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		// Resets the count so the next turn starts from the full duration.
		timerCount = actionDuration;

	}

	/**
	 * Called from the TimerTask's thread; it sends the code to tHandler so the view work runs on
	 * the main thread.
	 */
	public void sendMessage(int id) {
		if (tHandler != null) {
			Message message = Message.obtain(tHandler, id);
			tHandler.sendMessage(message);

		}
	}

	/**
	 * Cuts a number string to at most two decimals without rounding, then parses it. Example:
	 * "12.345" becomes 12.34, "7.5" stays 7.5 and "30" parses as 30. A parse failure in the dotted
	 * case is logged and returns 0, while a failure without a dot throws to the caller.
	 */
	public float roundDecimals(String number) {

		float numb = 0;

		if (number.contains(".")) {
			try
			{
				StringTokenizer tokens = new StringTokenizer(number, ".");
	            String first = tokens.nextToken();
	            String second = tokens.nextToken();
				// Takes the first two digits after the point, so "3.999" gives 3.99, not 4.00.
				if (second.length() > 1) {
					String ab = second.substring(0, 2);
					numb = Float.parseFloat(first + "." + ab);
				} else {
					numb = Float.parseFloat(first + "." + second);
				}
			}
			catch (Exception e){
				Log.i("roundDecimals", "Error: "+e);
				Log.i("roundDecimals", "Error: "+number);

			}
							
		} else {
			numb = Float.parseFloat(number);
		}

		return numb;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(theGame.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

    /**
     * Shows one incoming chat line. data is a JSON object with client and msg fields; msg arrives
     * URL-encoded and is decoded here. Both parts are HTML-escaped before Html.fromHtml, so markup
     * in a name or message shows as text. The chat button switches to its active image until the
     * drawer is opened or closed.
     */
    @SuppressWarnings("deprecation")
	public void displayTableChat(String data){
    	try {
            JSONObject outer = new JSONObject(data);

        String client = outer.getString("client");
        String msg = URLDecoder.decode(outer.getString("msg"), "UTF-8");

        chatButton.setBackgroundResource(R.drawable.chatactive);

        chatMessagess = client+": "+msg+"\n";

        Spanned chatLine = Html.fromHtml("<font color=red>"+TextUtils.htmlEncode(client)+": </font><font color=white>"+TextUtils.htmlEncode(msg)+"</font><br>");

        chatText.append(chatLine);

        // Scrolling is posted so it runs after the appended line has been laid out; scrolling at
        // once would stop one line short.
        chat_ScrollView.post(new Runnable() {
   	        public void run() {
   	        	chat_ScrollView.fullScroll(View.FOCUS_DOWN);
   	        }
       });
    	} catch (JSONException e) {
    		Log.i("displayTableChat", "Err: " + e);
    	}  catch (UnsupportedEncodingException e) {
    		Log.i("displayTableChat URL EN", "Err: " + e);
    	}

    }

	/**
	 * Handles a tap on seat positiona, a number string from 1 to 10. It counts occupied seats and
	 * shows a toast if the count equals maxPlayers. If the balance is below the minimum buy-in it
	 * re-enables the empty seats and shows the error dialog; otherwise it locks every seat and
	 * asks the server for the seat. Example: maxPlayers 6 with six non-zero entries in
	 * ocupatedSeat gives the table-full toast.
	 */
	public void seatClicked(final String positiona) {
		try {
			int i;
			float userbalance = Float.parseFloat(userBalance);
			float min = Float.parseFloat(minAmount);
			int numb = 0;
			for (i = 1; i < 11; i++) {
				if (ocupatedSeat[i] != 0) {
					numb = numb + 1;
				}
			}

			if (maxPlayers == numb) {
				tableIsFull = true;
			} else {
				tableIsFull = false;
			}

			if (tableIsFull.equals(true)) {

				Toast msg = Toast.makeText(theGame.this, getResources()
						.getString(R.string.table_full_err), Toast.LENGTH_SHORT);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
						msg.getYOffset() / 2);
				msg.show();
				return;
			}

			// A balance below the minimum leads to showSeatDialog, which then shows the
			// not-enough-money message.
			if (userbalance < min) {
				for (i = 1; i < 11; i++) {
					if (ocupatedSeat[i] != 0) {

						playersFrame[i].setClickable(false);

					} else {

						playersFrame[i].setClickable(true);

					}
				}
				showSeatDialog(positiona);
			} else {
				for (i = 1; i < 11; i++) {

					playersFrame[i].setClickable(false);

				}
				try {
					tableSeatRequest(userHash, playingHash, positiona);
				} catch (Exception e) {
					Log.i("seatClicked, tableSeatRequest", "Log: " + e);
				}
			}
		} catch (Exception e) {
			Log.i("seatClicked", "Err: " + e);
		}
	}

	/**
	 * Chooses one of three dialogs: the error for a full table or too little balance, or the
	 * buy-in dialog. The buy-in dialog prefills minAmount when restrictedAmount is 0 and
	 * restrictedAmount otherwise, both cut to two decimals. Example: minAmount "10.555" prefills
	 * 10.55.
	 */
	public void showSeatDialog(final String position) {
		error = new Dialog(this);

		float userbalance = Float.parseFloat(userBalance);
		float min = Float.parseFloat(minAmount);

		if (userbalance < min) {

			if (tableIsFull) {
				error.setContentView(R.layout.error_dialog);
				error.setTitle(getResources().getString(R.string.table_title)
						+ tblName);
				TextView errorMessage = (TextView) error
						.findViewById(R.id.errorMessage);
				errorMessage.setText("Error: Table if FULL !");
				error.setCancelable(true);
				error.show();

			} else {
				error.setContentView(R.layout.error_dialog);
				error.setTitle(getResources().getString(R.string.table_title)
						+ tblName);
				TextView errorMessage = (TextView) error
						.findViewById(R.id.errorMessage);
				errorMessage.setText(getResources().getString(
						R.string.not_enough_money_err));
				error.setCancelable(true);
				error.show();

				Button ok = (Button) error.findViewById(R.id.errorbtnOk);

				ok.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
					// Closing the money error re-enables exactly the empty seats again.
					for (int i = 1; i < 11; i++) {
						if (ocupatedSeat[i] != 0) {

							playersFrame[i].setClickable(false);

						} else {

							playersFrame[i].setClickable(true);

						}
					}
					error.cancel();
				}
				});
			}
			return;
		} else if (tableIsFull) {
			error.setContentView(R.layout.error_dialog);
			error.setTitle("Table: " + tblName);
			TextView errorMessage = (TextView) error
					.findViewById(R.id.errorMessage);
			errorMessage.setText(getResources().getString(
					R.string.table_full_err));
			error.setCancelable(true);
			error.show();

		} else {

			error.setContentView(R.layout.pay_blind);
			error.setTitle("Table: " + tblName);
			TextView errorMessage = (TextView) error
					.findViewById(R.id.errorMessage);
			// Limits are shown cut to two decimals; the blind is shown as the raw text.
			errorMessage.setText("Min: " + roundDecimals(minAmount) + "\n"+"Max: "
					+ roundDecimals(maxAmount) + "\n" +"Blinds: "+ blind);
			error.setCancelable(true);
			EditText enterAmount = (EditText) error
					.findViewById(R.id.enterAmountField);

			if (restrictedAmount == 0) {
				enterAmount.setText(Float.toString(roundDecimals(minAmount)));
			} else {
				enterAmount.setText(Float.toString(roundDecimals(Float
						.toString(restrictedAmount))));
			}

			error.show();

			Button ok = (Button) error.findViewById(R.id.btnOk);
			ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The typed text is passed unchanged; sitAtTheTable puts it into the request
					// and also checks it against the balance.
					String value = enterAmount.getText().toString();

					new sitAtTheTable().execute(position, value);

					error.cancel();
				}
			});

			Button cancel = (Button) error.findViewById(R.id.btnCancel);
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					for (int i = 1; i < 11; i++) {
						try {
							standUpFromTable();
							Log.i("sitAtTheTable", "Ustao: ");
						} catch (IOException e) {
							Log.i("sitAtTheTable", "Err1: " + e);
						} catch (JSONException e) {
							Log.i("sitAtTheTable", "Err2: " + e);
						}

						if (ocupatedSeat[i] != 0) {

							playersFrame[i].setClickable(false);

						} else {

							playersFrame[i].setClickable(true);

						}
					}
					error.cancel();
				}
			});
		}

	}

	public void sitOutListener() {

		sitOut = new Dialog(this);
		sitOut.setContentView(R.layout.confirmation_dialog);
		sitOut.setTitle("SIT OUT");
		TextView message = (TextView) sitOut.findViewById(R.id.message);
		message.setText(getResources().getString(R.string.away_back_title));
		sitOut.setCancelable(true);
		sitOut.show();

		Button ok = (Button) sitOut.findViewById(R.id.btnOk);
		ok.setText("I am back");
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				userHashAway = userHash;
				playingHashAway = playingHash;
				new sitOutBackAsync().execute((long) 0);
				playerBack.setVisibility(View.INVISIBLE);
				back = 0;
			}
		});

		Button cancel = (Button) sitOut.findViewById(R.id.btnCancel);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sitOut.dismiss();
				playerBack.setVisibility(View.VISIBLE);
				back = 2;
			}
		});
	}

	/**
	 * Opens the away dialog. The positive button sends the away return request; the negative one
	 * shows the back button with back set to 1 so the request can be sent later.
	 */
	public void awayListener() {

		AlertDialog.Builder alert = new AlertDialog.Builder(theGame.this);

		alert.setTitle(getResources().getString(R.string.away_position_title));
		alert.setMessage(getResources().getString(R.string.away_back_title));

		alert.setPositiveButton("Vraćam se",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						userHashAway = userHash;
						playingHashAway = playingHash;
						new awayBackAsync().execute((long) 0);
					}
				});
		// Button Cancel
		alert.setNegativeButton("Zatvori",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						playerBack.setVisibility(View.VISIBLE);
						back = 1;
					}
				});

		alert.show();

		return;
	}
	
	// CLASSES AND CLASS METHODS
	// ----------------------------------------------------------------------

	public class G_cardsAndPots {
		/**
		 * Gson target for the gameInfo object; field names must match the JSON keys, since Gson
		 * maps them by name. dealer, bigBlind and smallBlind are seat numbers, with 0 meaning
		 * none.
		 */
		public int dealer = 0;
		public int gameID = 0;
		public int gameStatus = 0;
		public int bigBlind = 0;
		public int handNumber = 0;
		public int smallBlind = 0;
		/**
		 * Board cards in deal order; displayTableCards fills board slots 1 to 5 from positions 0
		 * to 4.
		 */
		ArrayList<G_tableCards> cards;
		public float pot = 0;
	}

	/**
	 * One board card; the suit is lowercased and joined with the rank to build an asset name such
	 * as card_10h.
	 */
	public class G_tableCards {
		public String suit = null;
		public int rank = 0;
	}

	/**
	 * Gson target for the pots and houseRake parts; only houseRake is read.
	 */
	public class G_gamePot {
		public float houseRake = 0;
	}

	/**
	 * Gson target for currentPlayer. playingCode is compared with playingHash to see whether it is
	 * the user's turn; position is a seat from 1 to 10.
	 */
	public class G_currentplayer {
		public String playingCode;
		public int position;
		public float callAmount;
		public float maxRaise;
		public float pot;
	}

	/**
	 * Gson target for a winners message, parsed from the whole msg object.
	 */
	public class G_gameWin {
		ArrayList<G_gameWinners> winners;
		public int index;
	}

	/**
	 * One winner: the seat, the new balance, and the hole, kicker and winning cards that setWinner
	 * highlights. Any card list may be null.
	 */
	public class G_gameWinners {
		ArrayList<G_gameWinnersKickerCards> kickerCards;
		ArrayList<G_gameWinnersPlayerCards> playerCards;
		public int winType;
		public float playerBalance;
		public Boolean moneyReturned;
		public int playerPosition;
		ArrayList<G_gameWinnersWinCards> winCards;
	}

	/**
	 * Card entries in the same rank and suit shape as G_tableCards, one class per list of
	 * G_gameWinners.
	 */
	public class G_gameWinnersPlayerCards {
		public String suit;
		public int rank;
	}

	public class G_gameWinnersKickerCards {
		public String suit;
		public int rank;
	}

	public class G_gameWinnersWinCards {
		public String suit;
		public int rank;
	}

	/**
	 * Fetches the user's two hole cards over HTTP and draws them on the user's seat and, when
	 * possible, in the action panel. On any failure reply stays null, and onPostExecute then fails
	 * inside its try and only logs.
	 */
	private class getUserCards extends AsyncTask<Long, Integer, Integer> {

		String reply;

		@Override
		protected Integer doInBackground(Long... Params) {

			try {
				HttpClient httpClient = new DefaultHttpClient();

				httpClient.getParams().setParameter(
						"http.protocol.expect-continue", false);

				HttpPost httppost = new HttpPost(urlRequests + "userCards.php");

				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("message","{\"hash\":\""
																			+ userHash
																			+ "\", \"playingHash\":\"" + playingHash + "\"}"));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);

				formEntity.setContentEncoding("application/x-www-form-urlencoded");

				httppost.setEntity(formEntity);

				HttpResponse response = httpClient.execute(httppost);

				InputStream in = response.getEntity().getContent(); // Get the
																	// data in
																	// the
																	// entity

				BufferedReader bis = new BufferedReader(new InputStreamReader(in)); 
				// The reply is read one char at a time and each char is stored as one byte, so it
				// is meant for plain ASCII replies.
				ByteArrayBuffer baf = new ByteArrayBuffer(50); 
				int current = 0;

				while ((current = bis.read()) != -1){
					baf.append((byte) current);
				}
				reply = new String(baf.toByteArray());

			} catch (Exception e) {
				Log.i("getUserCards", "Err: " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The reply is handled as text: brackets and quotes are stripped, the rest is split on
			// commas, and each part is split on "_" into rank and suit. Example: a part 10_H gives
			// the asset cards/card_10h.png.
			try {
				String noSpaces = reply.replace("[", "");
				noSpaces = noSpaces.replace("]", "");
				noSpaces = noSpaces.replace("\"", "");

				String delimeter = "\\,";
				String[] arr = noSpaces.split(delimeter);

				String karta1 = arr[0];
				String karta2 = arr[1];

				String separatetekst1 = "\\_";

				String[] separatec1 = karta1.split(separatetekst1);
				String[] separatec2 = karta2.split(separatetekst1);

				String numbermC1 = separatec1[0];
				String symbolC1 = separatec1[1].toLowerCase();
				String numbermC2 = separatec2[0];
				String symbolC2 = separatec2[1].toLowerCase();

				String myCard1a = numbermC1 + symbolC1;
				String myCard2a = numbermC2 + symbolC2;

				// cd1 and cd2 keep the names, so checkCurrentPlayer stops fetching and actionPanel
				// can redraw the cards.
				cd1 = "card_" + myCard1a;
				cd2 = "card_" + myCard2a;
				Bitmap karta;

				karta = getBitmapFromAsset("cards/" + cd1 + ".png");
				playersFrame[userPosition].setFirstCard(karta);

				karta = getBitmapFromAsset("cards/" + cd2 + ".png");
				playersFrame[userPosition].setSecondCard(karta);

				if(cd1.equals("cardback") && cd1.equals("cardback")){
					
				}else{
					userCard1D = (ImageView) raiseDialog.findViewById(R.id.userCard1);
					userCard2D = (ImageView) raiseDialog.findViewById(R.id.userCard2);

					Bitmap cd1D = getBitmapFromAsset("cards/" + cd1 + ".png");
					userCard1D.setImageBitmap(cd1D);

					cd1D = getBitmapFromAsset("cards/" + cd2 + ".png");
					userCard2D.setImageBitmap(cd1D);					
				}

			} catch (Exception e) {
				Log.i("getUserCards ", "Err: " + e);
			}
		}
	}

	/**
	 * Posts sitAtTable.php with the seat and amount (passed as two strings), always with payBB 1.
	 * The amount is put into the JSON without quotes, so it is sent as a number.
	 */
	class sitAtTheTable extends AsyncTask<String, Integer, Integer> {

		String sitPosition;

		String playingAmount;

		@Override
		protected Integer doInBackground(String... position) {

			sitPosition = position[0];

			playingAmount = position[1];

			String message = "{\"hash\":\"" + userHash
					+ "\",\"playingHash\":\"" + playingHash
					+ "\", \"position\":" + sitPosition 
					+ ", \"amount\":" + playingAmount
					+ ", \"payBB\":1" + "}";

			Request serverRequest = new Request();
			serverRequest.requestServer(getString(R.string.urlActions),
					"sitAtTable.php", message);

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// An amount that is no number (empty, or "10,5") made the request invalid JSON, so the
			// user is not seated: it counts as more than the balance and the seat is given back.
			float amount = Float.MAX_VALUE;
			try {
				amount = Float.parseFloat(playingAmount);
			} catch (NumberFormatException e) {
			}
			// Example: balance "50" with amount "20" seats the user at sitPosition; amount "80"
			// instead runs standUpFromTable.
			if (Float.parseFloat(userBalance) >= amount) {

				playerIsSitting = true;

				int sitPositions2 = Integer.parseInt(sitPosition);

				standUp.setVisibility(View.VISIBLE);

				userPosition = sitPositions2;
				userIsPlaying = true;
				// Runs after userPosition is set, so it clears the cards of the new seat.
				cleanUserCards();
			} else {
				try {
					standUpFromTable();
					Log.i("sitAtTheTable", "Ustao: ");
				} catch (IOException e) {
					Log.i("sitAtTheTable", "Err1: " + e);
				} catch (JSONException e) {
					Log.i("sitAtTheTable", "Err2: " + e);
				}
			}
		}
	}

	/**
	 * Asks the server for this table's settings with the user hash, table id and password;
	 * JSONObject.quote escapes the password so any character stays valid JSON. The reply decides
	 * between leaving and joining.
	 */
	private class requestTable extends AsyncTask<Long, Integer, Integer> {

		String reply = "";

		@Override
		protected Integer doInBackground(Long... Params) {

			try {
				if(password == null){
					password = "";
				}

				HttpClient httpClient = new DefaultHttpClient();

				httpClient.getParams().setParameter(
						"http.protocol.expect-continue", false);

				HttpPost httppost = new HttpPost(urlActions + "requestTable.php");

				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("message","{\"hash\":\""
																			+ userHash
																			+ "\", \"tableID\":\""
																			+ tableID + "\""
																			+ ", \"password\":"
																			+ JSONObject.quote(password) + "}"));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);

				formEntity.setContentEncoding("application/x-www-form-urlencoded");

				httppost.setEntity(formEntity);

				HttpResponse response = httpClient.execute(httppost);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");

				String line = "";

				String NL = System.getProperty("line.separator");

				// Lines are joined with the platform line separator, which JSONObject accepts as
				// whitespace.
				while ((line = in.readLine()) != null) {

					sb.append(line + NL);

				}

				in.close();

				reply = sb.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				JSONObject outer = new JSONObject(reply);

				// Any "error" key is treated as a wrong password: the user gets a toast, leaves
				// the table and the screen finishes.
				if (outer.has("error")) {
					Toast msg = Toast.makeText(
		    				theGame.this,
		    				getResources().getString(R.string.wrong_password),
		    				Toast.LENGTH_SHORT);
		    		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset()/2);
		    		msg.show();
					if (chatOpen) {
						slidingDrawer.close();
					}
					izasao = true;
					if (playerIsSitting) {
						try {
							standUpFromTable();
						} catch (IOException e) {
							Log.i("requestTable", "Res: " + e);
						} catch (JSONException e) {
							Log.i("requestTable", "Res: " + e);
						}
					}
					stopTimer();
					connected = false;
					isRunningCheck = false;
					theGame.this.finish();
				} else {
					JSONObject data = outer.getJSONObject("table");
				
						// These values must be set before soccConnect below, since the socket loop
						// reads servPort and playingHash.
						servPort = data.getInt("port");
						playingHash = data.getString("playingHash");
						restrictedAmount = Float.parseFloat(data
								.getString("restrictedAmount"));
						actionDuration = Integer.parseInt(data
								.getString("actionDuration"));
						minAmount = data.getString("minAmount");
						maxAmount = data.getString("maxAmount");
						tblName = data.getString("name");
						blind = data.getString("blind");
						maxPlayers = Integer
								.parseInt(data.getString("maxPlayers"));
						alreadySitting = data.getString("alreadySitting");

						TextView tblNAme = (TextView) findViewById(R.id.tblName);
						tblNAme.setText(tblName);
						
						TextView payins = (TextView) findViewById(R.id.payins);
						payins.setText(Float.toString(roundDecimals(minAmount)) + "/" + Float.toString(roundDecimals(maxAmount)));

						// The big blind is twice the blind. Example: blind "0.5" shows "0.5/1.0".
						String bblind = Float.toString(Float.parseFloat(blind)*2);
						
						TextView blinds = (TextView) findViewById(R.id.blinds);
						blinds.setText(Float.toString(roundDecimals(blind)) + "/" + Float.toString(roundDecimals(bblind)));

						soccConnect();
					

				}

			} catch (Exception e) {
				Log.i("requestTable", "Err: " + e);
			}
		}
	}

	/**
	 * Posts the user's move to userAction.php, reading userActionNumber and userActionAamount when
	 * the task runs, so a button sets both before execute. Action and amount are sent as quoted
	 * strings, and the reply is read but not used.
	 */
	class userActionsAsync extends AsyncTask<Long, Integer, Integer> {
		String reply = "";

		@Override
		protected Integer doInBackground(Long... Params) {

			try {
				HttpClient httpClient = new DefaultHttpClient();

				httpClient.getParams().setParameter(
						"http.protocol.expect-continue", false);

				HttpPost httppost = new HttpPost(urlActions + "userAction.php");

				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("message","{\"hash\":\""
																			+ userHash
																			+ "\",\"playingHash\":\""
																			+ playingHash
																			+ "\",\"action\":\""
																			+ userActionNumber
																			+ "\",\"amount\":\""
																			+ userActionAamount
																			+ "\"}"));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);

				formEntity.setContentEncoding("application/x-www-form-urlencoded");

				httppost.setEntity(formEntity);

				HttpResponse response = httpClient.execute(httppost);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");

				String line = "";

				String NL = System.getProperty("line.separator");

				while ((line = in.readLine()) != null) {

					sb.append(line + NL);

				}

				in.close();

			} catch (Exception e) {
				Log.i("userActionsAsync", "Err: " + e);
			}

			return 0;
		}
	}

	/**
	 * Tells the server the user is back from away by sending action 5 with amount 0 for the saved
	 * hashes. away returns to 0 so a later away status shows the back button again.
	 */
	private class awayBackAsync extends AsyncTask<Long, Integer, Integer> {

		@Override
		protected Integer doInBackground(Long... Params) {

			try {
				away = 0;
				HttpClient httpClient = new DefaultHttpClient();

				httpClient.getParams().setParameter(
						"http.protocol.expect-continue", false);

				HttpPost httppost = new HttpPost(urlActions + "userAction.php");

				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("message","{\"hash\":\""
																			+ userHashAway
																			+ "\",\"playingHash\":\""
																			+ playingHashAway
																			+ "\",\"action\":\"5\",\"amount\":\"0\"}"));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);

				formEntity.setContentEncoding("application/x-www-form-urlencoded");

				httppost.setEntity(formEntity);

				HttpResponse response = httpClient.execute(httppost);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");

				String line = "";

				String NL = System.getProperty("line.separator");

				while ((line = in.readLine()) != null) {

					sb.append(line + NL);

				}

				in.close();

			} catch (Exception e) {
				Log.i("awayBackAsync", "Err: " + e);
			}
			return 0;
		}
	}

	/**
	 * Posts changeSitout.php with payBB "1" for the saved hashes, then closes the sit-out dialog.
	 * A failure is only logged.
	 */
	private class sitOutBackAsync extends AsyncTask<Long, Integer, Integer> {

		@Override
		protected Integer doInBackground(Long... Params) {
			String paybb = "1";

			try {
				HttpClient httpClient = new DefaultHttpClient();

				httpClient.getParams().setParameter(
						"http.protocol.expect-continue", false);

				HttpPost httppost = new HttpPost(urlActions + "changeSitout.php");

				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("message","{\"hash\":\""
																			+ userHashAway
																			+ "\", \"playingHash\":\""
																			+ playingHashAway
																			+ "\", \"payBB\":\""
																			+ paybb + "\"}"));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);

				formEntity.setContentEncoding("application/x-www-form-urlencoded");

				httppost.setEntity(formEntity);

				httpClient.execute(httppost);
				sitOut.dismiss();

			} catch (Exception e) {
				Log.i("sitOutBackAsync", "Err: " + e);
			}
			return 0;
		}

	}

	/**
	 * Waits 800 ms on a new thread, then posts an empty message with code 0 to messageHandler.
	 */
	protected void fetchData() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					Log.i("fetchData", "Err: " + e);
				}
				messageHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Created as the activity is built on the main thread, so all socket updates run here on the
	 * main thread. Codes: 1 players, 2 current player, 3 board, 4 winners, 5 pots, 6 won pot
	 * amounts, 7 chat. Codes 5 to 7 read their JSON from msg.obj, the others from the model fields
	 * that readCleanData set.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String text = (String) msg.obj;

			int what = msg.what;

			try {
				if (what == 1) {
					loadingDialog.dismiss();
					// displayInUserInfos fills ocupatedSeat first, so checkTable counts the new
					// state and setBlinds sees the new StatLastAction.
					displayInUserInfos();
					checkTable();
					setBlinds();
				} else if (what == 2) {

					checkCurrentPlayer();

				} else if (what == 3) {
					displayTableCards();
				} else if (what == 4) {
					setWinner();
				} else if (what == 5) {
					showTablePots(text);
				} else if (what == 6) {
					showThisPots(text);
				} else if (what == 7) {
					displayTableChat(text);
				}
			} catch (IOException e) {
				Log.i("messageHandler", "Err:" + e);
			} catch (JSONException e) {
				Log.i("messageHandler", "Err:" + e);
			}
		}
	};

	/**
	 * Shows each winner's won amount in the seat's bubble. pots is the winners message; each entry
	 * carries the seat and a pot field holding a JSON object keyed by pot number. Example: a pot
	 * of {"2":"15.5"} gives key "2" and shows 15.5 on that seat.
	 */
	public void showThisPots(String pots) {
		try {
			JSONArray array = new JSONObject(pots).getJSONArray("winners");

			for (int i = 0; i < array.length(); i++) {
				int plyrPosition = Integer.parseInt(array.getJSONObject(i).getString("playerPosition"));
				JSONObject pot = new JSONObject(array.getJSONObject(i).getString("pot"));

				// the first key of the pot object is the number of the won pot
				StringTokenizer tokens = new StringTokenizer(pot.toString(), ":");
				int potNumber = Integer.parseInt(tokens.nextToken().replace("{", "").replace("\"", ""));

				playersFrame[plyrPosition].setPlayerAction(Float
						.toString(roundDecimals(pot.getString(Integer.toString(potNumber)))));
				playersFrame[plyrPosition]
						.setPlayerActionBackground(R.drawable.pot);
				playersFrame[plyrPosition]
						.setPlayerActionVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			Log.i("showThisPots", "Err: " + e);
		}
	}

	/**
	 * Ends a hand on screen. It clears the rake and total, closes the action panel, stops the
	 * timer and hides every bubble, then for each winner who sits in an occupied seat shows the
	 * new balance, the winner background, the hole cards and highlights. Any failure, such as
	 * gameWinners being null, is only logged.
	 */
	public void setWinner() throws JSONException {
		String winnerCard1 = "";
		String winnerCard2 = "";

		rake = 0;
		houseRake.setText(Float.toString(roundDecimals(Float.toString(rake))));
		tableTotal = 0;
		totalTable.setText(Float.toString(roundDecimals(Float.toString(tableTotal))));

		try {
			if (raiseIsShowing) {
				raiseDialog.dismiss();
				raiseIsShowing = false;
			}

			stopTimer();

			for (int i = 1; i < 11; i++) {
				playersFrame[i].setPlayerActionVisibility(View.INVISIBLE);
			}

			int gameWinnerSize = gameWinners.winners.size();

			for (int i = 0; i < gameWinnerSize; i++) {
				G_gameWinners winner = gameWinners.winners.get(i);

				if (soundOn) {
					SoundManager.playSound(5, 1);
				}

				int playerpos = winner.playerPosition;

				if (ocupatedSeat[playerpos] != 0) {
					playersFrame[playerpos].setPlayerAmount(""
							+ Float.toString(roundDecimals(Float.toString(winner.playerBalance))));

					if (userPosition == playerpos) {
						// The user's new balance becomes the default for the next buy-in dialog.
						restrictedAmount = winner.playerBalance;
					}

					Animation fadeIn = AnimationUtils.loadAnimation(this,
							android.R.anim.fade_in);
					playersFrame[playerpos]
							.setPlayerLayoutBackground(R.drawable.winner);
					playersFrame[playerpos].startAnimation(fadeIn);

					// show the winner's hole cards
					if (winner.playerCards != null) {
						int playerCardsSize = winner.playerCards.size();
						for (int j = 0; j < playerCardsSize; j++) {
							String suit = winner.playerCards.get(j).suit.toLowerCase();
							int rank = winner.playerCards.get(j).rank;
							Bitmap karta = getBitmapFromAsset("cards/card_" + rank + suit + ".png");
							if (j == 0) {
								playersFrame[playerpos].setFirstCard(karta);
							} else {
								playersFrame[playerpos].setSecondCard(karta);
							}
						}

						// Names use the same card_<rank><suit> form as tblImgName, so the loops
						// below can match them by string.
						winnerCard1 = "card_" + winner.playerCards.get(0).rank
								+ winner.playerCards.get(0).suit.toLowerCase();
						winnerCard2 = "card_" + winner.playerCards.get(1).rank
								+ winner.playerCards.get(1).suit.toLowerCase();
					}

					// highlight the kicker cards
					if (winner.kickerCards != null) {
						int kickerCardsSize = winner.kickerCards.size();
						for (int j = 0; j < kickerCardsSize; j++) {
							String carda = "card_" + winner.kickerCards.get(j).rank
									+ winner.kickerCards.get(j).suit.toLowerCase();
							if (carda.equals(winnerCard1)) {
								playersFrame[playerpos].setFirstCardBackground(Color.YELLOW);
								playersFrame[playerpos].setFirstCardPadding(2, 2, 2, 2, true);
							}
							if (carda.equals(winnerCard2)) {
								playersFrame[playerpos].setSecondCardBackground(Color.YELLOW);
								playersFrame[playerpos].setSecondCardPadding(2, 2, 2, 2, true);
							} else {
								// Board slot h shows tblImgName[h + 1], so a matching name
								// highlights tableCards[h].
								for (int h = 0; h < 5; h++) {
									if (carda.equals(tblImgName[h + 1])) {
										tableCards[h].setBackgroundResource(R.drawable.kartepodloga);
										tableCards[h].setPadding(2, 2, 2, 2);
									}
								}
							}
						}
					}

					// highlight the winning cards
					if (winner.winCards != null) {
						int winCardsSize = winner.winCards.size();
						for (int j = 0; j < winCardsSize; j++) {
							String card2 = "card_" + winner.winCards.get(j).rank
									+ winner.winCards.get(j).suit.toLowerCase();
							if (card2.equals(winnerCard1)) {
								playersFrame[playerpos].setFirstCardBackground(Color.YELLOW);
								playersFrame[playerpos].setFirstCardPadding(2, 2, 2, 2, true);
							} else if (card2.equals(winnerCard2)) {
								playersFrame[playerpos].setSecondCardBackground(Color.YELLOW);
								playersFrame[playerpos].setSecondCardPadding(2, 2, 2, 2, true);
							} else {
								for (int h = 0; h < 5; h++) {
									if (card2.equals(tblImgName[h + 1])) {
										tableCards[h].setBackgroundResource(R.drawable.kartepodloga);
										tableCards[h].setPadding(3, 3, 3, 3);
									}
								}
							}
						}
					}
				}
			}

			// Reset so the next turn fetches the new hand's cards again.
			cd1 = "cardback";
			cd2 = "cardback";

			for (int i = 1; i < 10; i++) {
				tblPots[i].setText("");
				tblPots[i].setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Log.i("setWinner", "Err: " + e);
		}
	}
	
	/**
	 * Builds and shows the action panel. The default raise depends on the call: when the call
	 * equals the blind it is blind + 2 x blind; a call up to maxRaise gives twice the call; a
	 * larger call gives maxRaise; with nothing to call it is twice the blind, capped at maxRaise.
	 * Example: blind "1", call 4, maxRaise 20 gives 8; call 30 gives 20.
	 */
	private void actionPanel(){

		// The slider counts hundredths: maxRaise 20 gives a maximum of 2000.
		sliderMax = maxRaise * 100;

		raiseDialog = new Dialog(this);
		raiseDialog.setCancelable(true);

		if(usercallAmount != 0){
			if(usercallAmount<=maxRaise){
				if(usercallAmount==Float.parseFloat(blind)){
					amount = Float.toString(Float.parseFloat(blind)+Float.parseFloat(blind)*2);
				}else{
					playerRaiseAmount = usercallAmount * 2;
					amount = Float.toString(playerRaiseAmount);
				}
			}else{
				playerRaiseAmount = maxRaise;
				amount = Float.toString(playerRaiseAmount);
			}
		}else{
			playerRaiseAmount = Float.parseFloat(blind)*2;
			if(playerRaiseAmount<=maxRaise){
				amount = Float.toString(playerRaiseAmount);
			}else{
				amount = Float.toString(maxRaise);
			}
		}

		raiseDialog.setContentView(R.layout.raise);
		Drawable d = new ColorDrawable(Color.TRANSPARENT);
		raiseDialog.getWindow().setBackgroundDrawable(d);

		check = (Button) raiseDialog.findViewById(R.id.check);

		if(usercallAmount == 0){
			check.setText("Check");			
		}else{
			// With a call to make, the button shows the amount cut to two decimals, e.g. "Call
			// (4.0)".
			check.setText("Call ("+roundDecimals(Float.toString(usercallAmount))+")");
		}

		raiseDialog.show();

		raiseIsShowing = true;

		raiseNumber = (TextView) raiseDialog.findViewById(R.id.raiseNumber);
		raiseNumber.setFocusable(false);

		raiseSlider = (SeekBar) raiseDialog.findViewById(R.id.raiseSlide);
		raiseSlider.setMax((int) sliderMax);
		float sliderRaise = playerRaiseAmount * 100;
		raiseSlider.setProgress((int) sliderRaise);
		raiseNumber.setText(Float.toString(roundDecimals(amount)));
		// raiseCheck takes the default raise as shown, which becomes the slider's lower bound for
		// the text below.
		raiseCheck = Float.parseFloat(raiseNumber.getText().toString());

		try{
			userCard1D = (ImageView) raiseDialog.findViewById(R.id.userCard1);
			userCard2D = (ImageView) raiseDialog.findViewById(R.id.userCard2);

			Bitmap cd1D = getBitmapFromAsset("cards/" + cd1 + ".png");
			userCard1D.setImageBitmap(cd1D);

			cd1D = getBitmapFromAsset("cards/" + cd2 + ".png");
			userCard2D.setImageBitmap(cd1D);
			
		}catch (Exception e) {
			Log.i("Setting Cards On dialog", "Err: " + e);

		}
		

		// Raise sends action 3 with the number shown in raiseNumber as the amount.
		Button raiseAction = (Button) raiseDialog.findViewById(R.id.raise);
		raiseAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				usercallAmount = Float.parseFloat(raiseNumber.getText().toString());
				raiseDialog.dismiss();

				raiseIsShowing = false;
				
				userActionNumber = 3;
				userActionAamount = usercallAmount;

				new userActionsAsync().execute((long) 0);

				isRunningTimer = false;
			}
		});

		// All in only moves the slider to maxRaise; the user still presses Raise to send it.
		all_in = (Button) raiseDialog.findViewById(R.id.btnAll_in);
		all_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				raiseIsShowing = false;

				raiseSlider.setProgress( (int) sliderMax);

				isRunningTimer = false;
			}
		});

		// Check and Call both send action 1 with amount 0.
		check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				raiseDialog.dismiss();

				raiseIsShowing = false;
				
				userActionNumber = 1;
				userActionAamount = 0;

				new userActionsAsync().execute((long) 0);

				isRunningTimer = false;
			}
		});

		fold = (Button) raiseDialog.findViewById(R.id.fold);
		fold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				raiseDialog.dismiss();

				raiseIsShowing = false;
				
				userActionNumber = 2;
				userActionAamount = 0;

				new userActionsAsync().execute((long) 0);

				isRunningTimer = false;

			}
		});


		raiseSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {
				// Progress is turned back into money: 850 shows 8.5. Values under raiseCheck show
				// raiseCheck, so the text never goes below the default raise.
				float decimalProgress = (float) progress / 100;

				if (decimalProgress < raiseCheck) {
					raiseNumber.setText(Float.toString(roundDecimals(Float
							.toString(raiseCheck))));
				} else
					raiseNumber.setText(String.valueOf(decimalProgress)
							.toCharArray(),
							0,
							String.valueOf(decimalProgress).length());
			}
		});
	}
	
	/**
	 * Runs on each currentPlayer message. It copies the call, max raise, seat and pot into fields
	 * and restarts the turn countdown. On the user's turn it highlights the seat, may vibrate,
	 * fetches the hole cards if still unknown and opens the action panel; on anyone else's turn it
	 * closes an open panel and highlights that seat.
	 */
	public void checkCurrentPlayer() {
		try {
			usercallAmount = currentPlayer.callAmount;
			maxRaise = currentPlayer.maxRaise;
			currentPlayerPosition = currentPlayer.position;
			tableTotal = currentPlayer.pot;
			totalTable.setText(Float.toString(roundDecimals(Float.toString(tableTotal))));

			// A running timer is stopped first, because its task is already scheduled and cannot
			// be scheduled again.
			if(isStop){
				startTimer();
			}else{
				stopTimer();
				startTimer();
			}
			
			// It is the user's turn when the server's playingCode equals this table's playingHash.
			if (currentPlayer.playingCode.equals(playingHash)) {
				playersFrame[currentPlayer.position]
						.setPlayerLayoutBackground(R.drawable.currentplayer);

				if (vibratorValue.equals("0")) {

				} else if (vibratorValue.equals("1")) {
					vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(300);
				}

				if (myStatus == 1 || myStatus == 2 || myStatus == 3
						|| myStatus == 8 || myStatus == 0) {

					if(cd1.equals("cardback")){
						new getUserCards().execute((long) 0);
					}

					actionPanel();

				}

			} else {
				
				if(raiseIsShowing){
					raiseDialog.dismiss();
					raiseIsShowing=false;
				}
				
				Animation fadeIn = AnimationUtils.loadAnimation(this,
						android.R.anim.fade_in);

				playersFrame[currentPlayer.position].startAnimation(fadeIn);

				playersFrame[currentPlayer.position]
						.setPlayerLayoutBackground(R.drawable.currentplayer);
			}
		}

		catch (Exception e) {
			Log.i("checkCurrentPlayer", "Err: " + e);
		}

	}

	/**
	 * Draws the board for each gameInfo message. Status 0 clears pots, board and seats; status 1
	 * with hand number 1 marks a new hand with dealer and blinds. Dealt cards are then drawn slot
	 * by slot, skipping slots already flagged as drawn, and no cards at all clears the board.
	 */
	public void displayTableCards() throws IOException,JSONException {
		gameIDRedText = (TextView) findViewById(R.id.gameIDRedText);
		gameIDRedText.setVisibility(View.VISIBLE);
		gameNumber = Integer.toString(cardsNpots.gameID);

		gameIDView = (TextView) findViewById(R.id.gameId);
		gameIDView.setText(gameNumber);
		gameIDView.setVisibility(View.VISIBLE);

		Bitmap karta;
		handNumberBlinds = cardsNpots.handNumber;

		if (cardsNpots.gameStatus == 0) {

			int allPlayersPlayersSize = allPlayers.players.size();

			for (int i = 1; i < 10; i++) {
				tblPots[i].setText("");
				tblPots[i].setVisibility(View.INVISIBLE);
			}

            cleanUserCards();

			tableCards[0].setImageBitmap(null);
			tableCards[1].setImageBitmap(null);
			tableCards[2].setImageBitmap(null);
			tableCards[3].setImageBitmap(null);
			tableCards[4].setImageBitmap(null);

			for (int i = 1; i < 11; i++) {
				if (allPlayersPlayersSize > 0) {
					if (ocupatedSeat[i] != 0) {

						// Statuses below 4 get the normal look, 5 the not-playing look and 7 the
						// away look; other non-zero statuses keep their current look, and empty
						// seats are cleared.
						if (ocupatedSeat[i] < 4) {
							playersFrame[i]
									.setPlayerLayoutBackground(R.drawable.playerbackground);
							playersFrame[i].clearDealer();
							playersFrame[i]
									.setPlayerActionVisibility(View.INVISIBLE);
							playersFrame[i].cleanUserCards();
							playersFrame[i].setClickable(true);

						} else {
							if (ocupatedSeat[i] == 5) {
								playersFrame[i]
										.setPlayerLayoutBackground(R.drawable.playernotplaying);
								playersFrame[i]
										.setPlayerActionVisibility(View.INVISIBLE);
								playersFrame[i].clearDealer();
								playersFrame[i].cleanUserCards();

							}
							if (ocupatedSeat[i] == 7) {
								playersFrame[i]
										.setPlayerLayoutBackground(R.drawable.playeraway);
								playersFrame[i]
										.setPlayerActionVisibility(View.INVISIBLE);
								playersFrame[i].clearDealer();
								playersFrame[i].cleanUserCards();
							}
						}
					} else {

						playersFrame[i].clearPlayerView();

					}
				}
			}
		}

		if (cardsNpots.gameStatus == 1 && cardsNpots.handNumber == 1) {

			if (userIsPlaying) {
				new getUserCards().execute((long) 0);
			}

			if (cardsNpots.dealer != 0) {
				for (int i = 1; i < 11; i++) {
					if (i == cardsNpots.dealer) {
					} else {
						playersFrame[i].clearDealer();
					}
				}

				playersFrame[cardsNpots.dealer].setDealer(R.drawable.dealer);
			}

			if (cardsNpots.bigBlind != 0) {
				playersFrame[cardsNpots.bigBlind]
						.setDealer(R.drawable.bigblind);
				bigBlindPosition = cardsNpots.bigBlind;
			}

			// The small blind marker is skipped when it falls on the dealer's seat, so the dealer
			// marker is not replaced.
			if (cardsNpots.smallBlind != 0
					&& cardsNpots.smallBlind != cardsNpots.dealer) {
				playersFrame[cardsNpots.smallBlind]
						.setDealer(R.drawable.smallblind);

				smallBlindPosition = cardsNpots.smallBlind;
			}

			// The user's own seat is reset after the blind markers are placed.
			if (userPosition != 0) {
				playersFrame[userPosition].cleanLeavemyCards();
			}

			if(soundOn==true){
				SoundManager.playSound(6, 1);	
			}
			
			// A new hand clears the drawn flags, so the next cards are drawn and animated again.
			tblcard1 = false;
			tblcard2 = false;
			tblcard3 = false;
			tblcard4 = false;
			tblcard5 = false;

			for (int i = 0; i < 5; i++) {
				tableCards[i].setPadding(0, 0, 0, 0);
				tableCards[i].setBackgroundColor(Color.TRANSPARENT);
			}

			for (int i = 1; i < 11; i++) {
				playersFrame[i].setFirstCardPadding(0, 0, 0, 0, false);
				playersFrame[i].setSecondCardPadding(0, 0, 0, 0, false);
				playersFrame[i].setFirstCardBackground(Color.TRANSPARENT);
				playersFrame[i].setSecondCardBackground(Color.TRANSPARENT);
			}

		} else {
			for (int i = 0; i < 5; i++) {
				tableCards[i].setPadding(0, 0, 0, 0);
				tableCards[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}

		if(cardsNpots.cards != null){
			int cardsNpotsCardsSize = cardsNpots.cards.size();
	
			for (int i = 0; i < cardsNpotsCardsSize; i++) {
				String suit = cardsNpots.cards.get(i).suit;
				suit = suit.toLowerCase();
				int rank = cardsNpots.cards.get(i).rank;
	
				karta = getBitmapFromAsset("cards/" + "card_" + rank + suit + ".png");
	
				if (i == 0 && tblcard1 == false) {
					if(soundOn){
						SoundManager.playSound(7, 1);
					}
					
					// tblImgName is 1-based (1–5) while tableCards is 0-based (0–4); setWinner
					// matches card names against tblImgName[h + 1].
					tblImgName[1] = "card_" + rank + suit;
					tableCards[0].setImageBitmap(karta);
					Animation shrink = AnimationUtils.loadAnimation(this,
							R.anim.shrink_in);
					Animation shrinkout = AnimationUtils.loadAnimation(this,
							R.anim.shrink_out);
					tableCards[0].startAnimation(shrink);
					tableCards[0].startAnimation(shrinkout);
					tblcard1 = true;
				}
				// Slots two and three need the earlier slots drawn first; slots four and five only
				// check their own flag.
				if (i == 1 && tblcard2 == false && tblcard1 == true) {
					tblImgName[2] = "card_" + rank + suit;
	
					tableCards[1].setImageBitmap(karta);
					Animation shrink = AnimationUtils.loadAnimation(this,
							R.anim.shrink_in);
					Animation shrinkout = AnimationUtils.loadAnimation(this,
							R.anim.shrink_out);
					tableCards[1].startAnimation(shrink);
					tableCards[1].startAnimation(shrinkout);
					tblcard2 = true;
				}
				if (i == 2 && tblcard3 == false && tblcard2 == true && tblcard1 == true) {
					tblImgName[3] = "card_" + rank + suit;
					tableCards[2].setImageBitmap(karta);
					Animation shrink = AnimationUtils.loadAnimation(this,
							R.anim.shrink_in);
					Animation shrinkout = AnimationUtils.loadAnimation(this,
							R.anim.shrink_out);
					tableCards[2].startAnimation(shrink);
					tableCards[2].startAnimation(shrinkout);
					tblcard3 = true;
				}
				if (i == 3 && tblcard4 == false) {
					tblImgName[4] = "card_" + rank + suit;

					if(soundOn==true){
						SoundManager.playSound(8, 1);	
					}
					
					tableCards[3].setImageBitmap(karta);

					Animation shrink = AnimationUtils.loadAnimation(this,
							R.anim.shrink_in);
					Animation shrinkout = AnimationUtils.loadAnimation(this,
							R.anim.shrink_out);
					tableCards[3].startAnimation(shrink);
					tableCards[3].startAnimation(shrinkout);
					tblcard4 = true;
				}
				if (i == 4 && tblcard5 == false) {
					tblImgName[5] = "card_" + rank + suit;

					if(soundOn==true){
						SoundManager.playSound(8, 1);	
					}
					
					tableCards[4].setImageBitmap(karta);
					Animation shrink = AnimationUtils.loadAnimation(this,
							R.anim.shrink_in);
					Animation shrinkout = AnimationUtils.loadAnimation(this,
							R.anim.shrink_out);
					tableCards[4].startAnimation(shrink);
					tableCards[4].startAnimation(shrinkout);
					tblcard5 = true;
				}
			}
		}else{
			for (int i = 1; i < 10; i++) {
				tblPots[i].setText("");
				tblPots[i].setVisibility(View.INVISIBLE);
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
	 * Shows each pot from the "pots" object, using its key (1 to 9) as the label index, then shows
	 * the rake from gamePots, which readCleanData parsed from the same data before posting code 5.
	 * Example: {"1":"12.345"} shows 12.34 on label 1.
	 */
	public void showTablePots(String pots) throws JSONException {
		JSONObject data2 = new JSONObject(pots);
		JSONObject potAmounts = data2.getJSONObject("pots");

		Map<String, String> map = new HashMap<String, String>();
		String value;
		String key;

		Iterator<?> iter = potAmounts.keys();

		while (iter.hasNext()) {
			key = (String) iter.next();
			value = potAmounts.getString(key);
			map.put(key, value);
			tblPots[Integer.parseInt(key)].setVisibility(View.VISIBLE);
			tblPots[Integer.parseInt(key)].setText(Float
					.toString(roundDecimals(value)));
		}

		if (gamePots.houseRake != 0) {
			rake = gamePots.houseRake;
			houseRake.setText(Float.toString(roundDecimals(Float.toString(rake))));
		} else {
			rake = 0;
			houseRake.setText(Float.toString(roundDecimals(Float.toString(rake))));
		}

	}

	/**
	 * Loads an image from the app's assets; a missing file throws IOException to the caller.
	 */
	private Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = getAssets();

		InputStream istr = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);

		return bitmap;
	}

	/**
	 * Downloads a custom avatar in the background. params[0] is the file name under the server's
	 * avatars folder and params[1] the seat number as text.
	 */
	private class readBitmaps extends AsyncTask<String, Integer, String> {

		Bitmap bitmap2;
		String url;
		String br;
		BitmapDrawable avatarDrawable;

		@Override
		protected String doInBackground(String... params) {

			try {
				url = params[0];
				br = params[1];

				InputStream in = (InputStream) new URL(getResources()
						.getString(R.string.serverAddress)
						+ "nsbetonlinev2/client/avatars/" + url).getContent();

				bitmap2 = BitmapFactory.decodeStream(in);

				int width = bitmap2.getWidth();
				int height = bitmap2.getHeight();

				/* compute scale fraction */
				float scaleWidth = 50F / width;
				float scaleHeight = 50F / height;

				/* create matrix for manipulation */ 
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				Bitmap bitmap3 = Bitmap.createBitmap(bitmap2, 0,0, width, height,matrix, true);


				avatarDrawable = new BitmapDrawable(bitmap3);

			} catch (Exception e) {
				Log.i("readBitmaps,doInBackground", "Err: " + e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The seat's view is set on the main thread; a failed download keeps the loading picture.
			if (avatarDrawable != null) {
				int a = Integer.parseInt(br);
				playersFrame[a].setplayerAvatar(avatarDrawable);
			}
		}

	}

	/**
	 * Applies one player list to the seats. For each player it sets the name, background, balance,
	 * status, avatar and action bubble, then acts on the status. Status 1 shows the last action
	 * with its sound, 2 with no chips may offer a buy-in, 5 opens the sit-out dialog, 7 shows
	 * away, and an unknown status empties the seat. Everything runs inside one try, so a failure
	 * stops the rest of the list.
	 */
	public void displayInUserInfos() {

		try {

			final int allPlayerSize = allPlayers.players.size();

			for (int i = 0; i < allPlayerSize; i++) {
				if (allPlayerSize > 0) {

					int playerPosition = allPlayers.players.get(i).position;
					int playerStatus = allPlayers.players.get(i).status;
					StatLastAction = allPlayers.players.get(i).lastAction;
					float lastAmount = allPlayers.players.get(i).lastAmount;
					playersFrame[playerPosition].setPlayerName(allPlayers.players.get(i).displayName);

					// The player to act keeps the highlight that checkCurrentPlayer set.
					if (currentPlayerPosition != playerPosition) {
						playersFrame[playerPosition]
								.setPlayerLayoutBackground(R.drawable.playerbackground);
					}
					// A balance of 0 leaves the old amount text in place.
					if (allPlayers.players.get(i).balance != 0) {
						playersFrame[playerPosition].setPlayerAmount(Float
								.toString(roundDecimals(Float.toString(allPlayers.players.get(i).balance))));

					}

					if (playerPosition == userPosition) {
						myStatus = playerStatus;

						playingAmmount = allPlayers.players.get(i).balance;
					}

					// Every listed player's seat is marked with its status and made unclickable;
					// the final else below frees it again.
					ocupatedSeat[playerPosition] = playerStatus;

					playersFrame[playerPosition].setClickable(false);

					if (lastAmount == 0) {

						playersFrame[playerPosition]
								.setPlayerActionVisibility(View.INVISIBLE);

					} else {

						playersFrame[playerPosition]
								.setPlayerActionBackground(R.drawable.blind);
						playersFrame[playerPosition]
								.setPlayerActionVisibility(View.VISIBLE);

					}

					if(allPlayers.players.get(i).avatar != null){
						String avatar = allPlayers.players.get(i).avatar;
						// Built-in avatars are asset files. Example: avatar "3" loads
						// avatars/a3.png.
						String ime = "a" + avatar + ".png";
						Bitmap bitmap = getBitmapFromAsset("avatars/" + ime);
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						float scaleWidth = 50F / width;
						float scaleHeight = 50F / height;
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleHeight);
						Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0,0, width, height,matrix, true);
						BitmapDrawable avatarDrawable = new BitmapDrawable(bitmap2);
						playersFrame[playerPosition].setplayerAvatar(avatarDrawable);

						avatarp[i] = avatar;
					}

                    // A custom avatar is downloaded only when its name differs from the one stored
                    // for this list entry; until the download finishes the seat shows the loading
                    // image.
                    if(allPlayers.players.get(i).customAvatar != null && !allPlayers.players.get(i).customAvatar.equals(avatarp[i])){
                        avatarp[i] = allPlayers.players.get(i).customAvatar;
                        String ime = allPlayers.players.get(i).customAvatar + ".png";

						// show a placeholder until the custom avatar is downloaded
						Bitmap bitmap = getBitmapFromAsset( "avatars/"+ "profil_loading.png" );
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleWidth = 50F / width;
                        float scaleHeight = 50F / height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0,0, width, height,matrix, true);
                        BitmapDrawable avatarDrawable = new BitmapDrawable(bitmap2);
                        playersFrame[playerPosition].setplayerAvatar(avatarDrawable);

                        String seat = Integer.toString(playerPosition);
						new readBitmaps().execute(ime,seat);

                    }

					if (playerStatus == 1) {
						if (playerPosition != userPosition) {
							playersFrame[playerPosition]
									.setFirstCard(R.drawable.cardback);
							playersFrame[playerPosition]
									.setSecondCard(R.drawable.cardback);
						}

						if (StatLastAction != null) {

							int action = Integer.parseInt(StatLastAction);

							switch (action) {
							case 0:
								if(soundOn){
									SoundManager.playSound(1, 1);
								}
								break;
							case 1:
								// With nothing to call, action 1 shows as Check, except that the
								// small blind on hand 1 shows as a call of the blind.
								if (usercallAmount == 0) {
									if(soundOn){
										SoundManager.playSound(1, 1);
									}
									if (smallBlindPosition == playerPosition && handNumberBlinds == 1) {
										if(soundOn){
											SoundManager.playSound(2, 1);
										}
										
										playersFrame[playerPosition]
												.setPlayerAction("Call: "
														+ Float.toString(roundDecimals(blind)));
									} else {
										playersFrame[playerPosition]
												.setPlayerAction("Check");
										playersFrame[playerPosition]
												.setPlayerActionBackground(R.drawable.blind);
										playersFrame[playerPosition]
												.setPlayerActionVisibility(View.VISIBLE);
									}
								} else {
									if(soundOn){
										SoundManager.playSound(2, 1);
									}
									
									playersFrame[playerPosition]
											.setPlayerAction("Call: "
													+ roundDecimals(Float.toString(lastAmount)));
								}
								break;
							case 2:
								if(soundOn){
									SoundManager.playSound(3, 1);
								}
								if (userPosition == playerPosition) {
									playersFrame[playerPosition].leavemyCards(R.drawable.playerfold);
								} else {
									playersFrame[playerPosition].removeCardsAndSetBackground(R.drawable.playerfold);
								}

								playersFrame[playerPosition]
										.setPlayerActionVisibility(View.INVISIBLE);
								break;
							case 3:
								if(soundOn){
									SoundManager.playSound(4, 1);
								}
								playersFrame[playerPosition]
										.setPlayerAction("Raise: "
												+ roundDecimals(Float.toString(lastAmount)));
								break;
							case 4:

								playersFrame[playerPosition]
										.setPlayerAction("All in: "
												+ lastAmount);
								playersFrame[playerPosition]
										.setPlayerAmount("0.00");
								break;
							default:
								break;
							}
						}
					}

					else if (playerStatus == 2) {
						if (playerPosition == userPosition) {
							// A seated user at status 2 with zero balance gets the buy-in dialog
							// four seconds later, once per buyback cycle.
							if (allPlayers.players.get(i).balance == 0.0) {
								if (buyback == true) {

									buyback = false;

									new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(
												Void... params) {
											try {
												Thread.sleep(4000);
												Log.i("BUYYBACKKKKKKKKKKKKKKK",
														"TRUE : " + buyback);
											} catch (InterruptedException e) {
												Log.i("buyBackWait THREAD",
														"Error: " + e);
											}
											return null;
										}

										@Override
										protected void onPostExecute(
												Void result) {
											showBuyInDialog();
										}
									}.execute();
								}
							}
						}
					}

					else if (playerStatus == 3 || playerStatus == 4) {
						// nothing to update for these statuses
					} else if (playerStatus == 5) {

						if (playerPosition == userPosition) {

							// The sit-out dialog opens once; sitoutCheck is never set back to true
							// in this class.
							if(sitoutCheck == true){
                                playersFrame[playerPosition].removeCardsAndSetBackground(R.drawable.playernotplaying);
								sitOutListener();
	
								sitoutCheck = false;
							}

						}

					}

					else if (playerStatus == 6) {
						// nothing to update for this status
					}

					else if (playerStatus == 7) {
						playersFrame[playerPosition].removeCardsAndSetBackground(R.drawable.playeraway);
						
						// The back button appears once per away period, with back set to 1 so it
						// sends the away return request.
						if (away == 0 && playerPosition==userPosition) {

							playerBack.setVisibility(View.VISIBLE);
							back = 1;
							away = 1;
						}

					} else if (playerStatus == 8) {
						playersFrame[playerPosition].removeCardsAndSetBackground(R.drawable.playerbackground);

					} else {
						// An unknown status, 0 included, clears the seat and makes it free and
						// clickable.
						playersFrame[playerPosition].clearPlayerView();
						ocupatedSeat[playerPosition] = 0;
						playersFrame[playerPosition].setClickable(true);
					}
				}
			}
		} catch (Exception e) {
			Log.i("DisplayInUserInfos", "Err: " + e);
		}
	}

	/**
	 * Draws the blind bubbles at the start of a hand: the blind on the small blind seat and twice
	 * it on the big blind seat. It only acts when StatLastAction is null, the seat is known and
	 * handNumberBlinds is 1. Example: blind "0.25" shows 0.25 and 0.5.
	 */
	protected void setBlinds() {
		try {
			if (StatLastAction == null && smallBlindPosition != 0
					&& handNumberBlinds == 1) {
				playersFrame[smallBlindPosition].setPlayerAction(Float
						.toString(roundDecimals(blind)));
				playersFrame[smallBlindPosition]
						.setPlayerActionBackground(R.drawable.blind);
				playersFrame[smallBlindPosition]
						.setPlayerActionVisibility(View.VISIBLE);
			}

			if (StatLastAction == null && bigBlindPosition != 0
					&& handNumberBlinds == 1) {
				float bBlind = Float.parseFloat(blind) * 2;
				playersFrame[bigBlindPosition].setPlayerAction(Float
						.toString(roundDecimals(Float.toString(bBlind))));
				playersFrame[bigBlindPosition]
						.setPlayerActionBackground(R.drawable.blind);
				playersFrame[bigBlindPosition]
						.setPlayerActionVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.i("serBlinds", "Error: " + e);
		}
	}

	/**
	 * Offers a new buy-in after the user runs out of chips. It prefills minAmount when
	 * restrictedAmount or the table balance is 0, else restrictedAmount. OK sends buyIn; Cancel
	 * closes it, re-arms buyback and stands the user up.
	 */
	private void showBuyInDialog() {
		buyIn = new Dialog(this);
		buyIn.setContentView(R.layout.pay_blind);
		buyIn.setTitle("Table: " + tblName);
		TextView buyInMessage = (TextView) buyIn
				.findViewById(R.id.errorMessage);
		buyInMessage.setText("Min pay in: " + roundDecimals(minAmount) + "\n"
				+ "Max pay in: " + roundDecimals(maxAmount) + "\n"
				+ "Small blind: " + blind);
		buyIn.setCancelable(true);
		final EditText enterAmount = (EditText) buyIn
				.findViewById(R.id.enterAmountField);

		if (restrictedAmount == 0) {
			enterAmount.setText(Float.toString(roundDecimals(minAmount)));
		} else if (playingAmmount == 0) {
			enterAmount.setText(Float.toString(roundDecimals(minAmount)));
		} else {
			enterAmount.setText(Float.toString(restrictedAmount));
		}

		buyIn.show();

		Button ok = (Button) buyIn.findViewById(R.id.btnOk);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String value = enterAmount.getText().toString();
				try {
					buyIn(value);
				} catch (IOException e) {
					Log.i("===NISAM SJEO===", "Err: " + e);
				} catch (JSONException e) {
					Log.i("===NISAM SJEO2===", "Err: " + e);
				}
			}
		});

		Button cancel = (Button) buyIn.findViewById(R.id.btnCancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					buyIn.dismiss();
					buyback = true;
					standUpFromTable();
				} catch (IOException e) {
					Log.i("showBuyInDialog ", "Err: " + e);
				} catch (JSONException e) {
					Log.i("showBuyInDialog 2 ", "Err: " + e);
				}
			}
		});
	}

	/**
	 * Posts the typed amount unquoted as money, with buyBack 1, in the background. buyback is set
	 * true only after the reply is read, so a failed request leaves it false.
	 */
	private void buyIn(final String buyInAmount) throws IOException, JSONException {
		// The reply is read only to finish the exchange; its content is not checked.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							"http.protocol.expect-continue", false);
					HttpPost httppost = new HttpPost(urlActions + "buyIn.php");

					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("message","{\"hash\":\"" + userHash
							+ "\",\"playingHash\":\"" + playingHash
							+ "\", \"money\":" + buyInAmount + ", \"buyBack\":1}"));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
							postParameters);
					formEntity.setContentEncoding("application/x-www-form-urlencoded");
					httppost.setEntity(formEntity);

					HttpResponse response = httpClient.execute(httppost);

					BufferedReader in = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}
					return true;
				} catch (Exception e) {
					Log.i("buyIn", "Err: " + e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				// Closing only on success leaves the dialog open so the user can try again.
				if (done) {
					buyback = true;
					buyIn.dismiss();
				}
			}
		}.execute();

	}

	/**
	 * Clears the card views of the user's seat. When userPosition is 0 nothing matches and nothing
	 * is cleared.
	 */
	public void cleanUserCards() {
		for (int i = 1; i <= 11; i++) {
			if (userPosition == i) {
				playersFrame[userPosition].cleanUserCards();
			}
		}
	}

	/**
	 * The request runs in the background. After the reply, every seat becomes clickable, the
	 * user's seat is cleared and checkTable recounts. A failure is only logged and leaves
	 * playerIsSitting as it was.
	 */
	public void standUpFromTable() throws IOException, JSONException {
		// Posts standUp.php with the user hash and playingHash.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							"http.protocol.expect-continue", false);
					HttpPost httppost = new HttpPost(urlActions + "standUp.php");

					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

					postParameters.add(new BasicNameValuePair("message","{\"hash\":\"" + userHash
							+ "\",\"playingHash\":\"" + playingHash + "\"}"));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
							postParameters);
					formEntity.setContentEncoding("application/x-www-form-urlencoded");
					httppost.setEntity(formEntity);

					HttpResponse response = httpClient.execute(httppost);

					BufferedReader in = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}

					in.close();
					return true;
				} catch (Exception e) {
					Log.i("standUpFromTable", "Err: " + e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				if (!done) {
					return;
				}
				try {
					for (int i = 1; i < 11; i++) {
						playersFrame[i].setClickable(true);
					}

					// The seat is cleared before userPosition is reset, since the old value picks
					// the frame.
					playersFrame[userPosition].clearPlayerView();
					// The seat is no longer the user's, whoever takes it next.
					userPosition = 0;
					standUp.setVisibility(View.INVISIBLE);

					playerIsSitting = false;
					checkTable();
				} catch (Exception e) {
					Log.i("standUpFromTable", "Err: " + e);
				}
			}
		}.execute();
	}

	/**
	 * Counts the seats with a non-zero status, shows "count/maxPlayers" and marks the empty seats.
	 * A full table shows them as full; otherwise a seated user sees one look and a standing user
	 * the look for a free seat. Example: four occupied of six shows "4/6".
	 */
	protected void checkTable() {
		for (int i = 1; i < 11; i++) {
			if (ocupatedSeat[i] == 0) {
			} else {
				// plrNumTable is a field that adds up here, so both branches below reset it to 0
				// for the next call.
				plrNumTable = plrNumTable + 1;
			}
		}

		TextView capacity = (TextView) findViewById(R.id.capacity);
		capacity.setText(plrNumTable + "/" + maxPlayers);

		if (maxPlayers == plrNumTable) {
			tableIsFull = true;
			plrNumTable = 0;
			for (int i = 1; i < 11; i++) {
				if (ocupatedSeat[i] == 0) {
					playersFrame[i]
							.setPlayerLayoutBackground(R.drawable.tableisfullseat);

				}
			}
		} else {
			tableIsFull = false;
			plrNumTable = 0;
			for (int i = 1; i < 11; i++) {
				if (playerIsSitting) {
					if (ocupatedSeat[i] == 0) {
						playersFrame[i]
								.setPlayerLayoutBackground(R.drawable.sit_bez_sita);
					}
				} else {
					if (ocupatedSeat[i] == 0) {
						playersFrame[i].setPlayerLayoutBackground(R.drawable.sit);
					}
				}
			}
		}
	}
	
	public void tableSeatRequest(String hash, String playinghash, String position) {
		try {

			// Both branches lock the seat, so every seat is locked until a dialog or stand-up
			// re-enables them.
			for (int i = 1; i < 11; i++) {
				if (ocupatedSeat[i] != 0) {
					playersFrame[i].setClickable(false);
				} else {
					playersFrame[i].setClickable(false);
				}
			}

			// Parsing checks that the position is a number before it is put into the JSON
			// unquoted.
			int position2 = Integer.parseInt(position);

			final String message = "{\"hash\":\"" + hash + "\",\"playingHash\":\""
					+ playinghash + "\", \"position\":" + position2 + "}";

			// The request runs in the background; its reply is not read.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					Request serverRequest = new Request();
					serverRequest.requestServer(getString(R.string.urlActions),
							"requestSeat.php", message);
					return null;
				}
			}.execute();

			// The dialog opens at once without waiting for the seat request to finish.
			showSeatDialog(Integer.toString(position2));
		} catch (Exception e) {
			Log.i("tableSeatRequest", "Err: " + e);
		}
	}

	/**
	 * The game socket. One loop connects, sends an identity message, then polls for incoming data
	 * until connected becomes false. Each chunk of data received is parsed, schedules a pending
	 * chat send after one second and a ping after three seconds, and after the first chunk the
	 * loop also sends the table join message.
	 */
	public class RunSocks extends AsyncTask<Integer, Integer, Long> {

		/**
		 * A fresh Socket is created with each task, so a RunSocks cannot be reused after its loop
		 * ends.
		 */
		Socket sock = new Socket();

		InputStream nis = null;
		OutputStream nos = null;
		/**
		 * Reads take at most 4096 bytes; longer messages arrive over several reads and are joined
		 * in readSockedData.
		 */
		byte[] inBuffer = new byte[4096];

		@Override
		protected Long doInBackground(Integer... params) {

			SocketAddress address = new InetSocketAddress(serverIpAddress,servPort);
			boolean socketOk = false;
			boolean userSigned = false;
	
			while (connected) {
				if (!socketOk) {
					try {
						sock.connect(address, servPort);
						nos = sock.getOutputStream();
						nis = sock.getInputStream();
						Log.i("STATUS", "Connected: " + connected);
						// The identity message goes first; the join waits for the server's first
						// reply and is sent below once userSigned is set.
						SendData("{\"hash\":\""+ userHash +"\", \"ident\":\"1\"}");
						socketOk = true;
						userSigned = true;
					} catch (IOException e) {
						Log.i("RunSocks IF", "Err: " + e);
						// A failed connect closes the socket, so the next try needs a new one.
						sock = new Socket();
					}
				} else {
					try {
						// The loop checks available() without waiting, so it polls again at once
						// when no data has arrived.
						if (nis.available() > 0) {
							DataInputStream dis = new DataInputStream(sock.getInputStream());
							int len = dis.read(inBuffer, 0, inBuffer.length);
							String response = new String(inBuffer, 0, len);
	
							readSockedData(response);
	
							int delay2 = 1000; // delay for 1 sec.
							
							// Each received chunk starts a new Timer. One second later it sends
							// any chat text queued in sendingMessage and resets chatState to 1, so
							// a chat line goes out only after the next incoming data. The line is taken
							// and cleared in one step, so timers firing together send it once.
							Timer timerChat = new Timer();
							timerChat.schedule(new TimerTask() {
								public void run() {
									try {
										String line;
										synchronized (theGame.this) { line = sendingMessage; sendingMessage = ""; }
										if (line != "") {
											SendData(line);
											chatState = 1;
										}
									} catch (IOException e) {
										Log.i("RunSocks,TimerChat ELSE","Err: " + e);
									}
								}
							}, delay2);
							
							int delay = 3000;
							
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								public void run() {
									try {
										SendData("{\"ping\":1}");
									} catch (IOException e) {
										Log.i("RunSocks,SendData ELSE","Err: " + e);
									}
								}
							}, delay);
							
							// userSigned is true only for the first chunk after connecting, so the
							// join for tableID and playingHash is sent once per connection.
							if (userSigned == true) {
								
								SendData("{\"hash\":\"" + userHash+ "\", \"join\":{\"tableID\":" + tableID +
										",\"playingHash\":\"" + playingHash + "\"}}");
								userSigned = false;
							}
	
						}
	
					} catch (IOException e) {
						Log.i("RunSocks, readFromBuffer", "Err: " + e);
					} 
					catch (JSONException e){
						Log.i("RunSocks, readFromBuffer2", "Err: " + e);
					}
				}
	
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
		}

		/**
		 * Writes one message followed by the "|--|" marker that the server side and readSockedData
		 * use to split messages. A failed write sets connected false and cancels this task, so its
		 * loop ends and CheckInternetConnection may start a new one.
		 */
		public void SendData(String cmd) throws IOException {

			try {
				if (sock != null) {
					if (sock.isConnected()) {
						String s = cmd + "|--|";
						nos.write(s.getBytes());
					} else {
						Log.i("SocketConnection", "Socket is closed");
						Log.i("SocketConnection","SendDataToNetwork: Cannot send message. Socket is closed");
					}
				} else {
					Log.i("SocketConnection", "SendDataToNetwork: Cannot send message. Socket is not created");
				}

			} catch (Exception e) {
				Log.i("SocketConnection","SendDataToNetwork: Message send failed. Caught an exception:  "+ e);
				SocketAddress address = new InetSocketAddress(serverIpAddress, servPort);
				connected = false;
				cancel(connected);
				sock.connect(address);
				
			}
		}
	}

	/**
	 * Parses one whole socket message. Only objects with a "msg" part are used; each known key
	 * inside it is checked on its own, so one message can produce several handler codes. Models
	 * are stored in fields on this thread before each code is posted, and the handler reads those
	 * fields when it runs.
	 */
	public void readCleanData(String datas) throws IOException,JSONException {
		try {
			JSONObject outer = new JSONObject(datas);

			if (!outer.has("msg"))
				return;

            JSONObject data = outer.getJSONObject("msg");

            if(data.has("chat")){
                String chat = data.getString("chat");

                Message msg = messageHandler.obtainMessage();
                msg.obj = chat;
                msg.what = 7;
                messageHandler.sendMessage(msg);
            }

			if (data.has("currentPlayer")) {
				String current = data.getString("currentPlayer");
				currentPlayer = gson.fromJson(current, G_currentplayer.class);

				Message msg = messageHandler.obtainMessage();
				msg.obj = current;
				msg.what = 2;
				messageHandler.sendMessage(msg);
			}

			if (data.has("gameInfo")) 
			{

				Message msg = messageHandler.obtainMessage();

                // With gameInfo and players together, code 1 is posted before code 3, so seat
                // statuses are set before the board code resets seats by status.
                if (data.has("players")){
                    allPlayers = gson.fromJson(outer.getString("msg"),
                            G_allPlayers.class);

                    //Code for show user infos
                    msg.obj = "";
                    msg.what = 1;
                    messageHandler.sendMessage(msg);
                }

				// cardsNpots is read by displayTableCards when code 3 is handled.
				cardsNpots = gson.fromJson(data.getString("gameInfo"),G_cardsAndPots.class);

				//Code for show Cards AND Pots
				msg = messageHandler.obtainMessage();
				msg.obj = "";
				msg.what = 3;
				messageHandler.sendMessage(msg);

				if (data.has("pots")) {
					Message msg2 = messageHandler.obtainMessage();
					// gamePots is parsed before code 5 is posted, so showTablePots reads the rake
					// of the same message.
					gamePots = gson.fromJson(data.getString("pots"),G_gamePot.class);

					//Show Pots
					msg2.obj = data.getString("pots");
					msg2.what = 5;
					messageHandler.sendMessage(msg2);
				}

			}
			
			// With gameInfo the players were already posted above, before code 3.
			if (data.has("players") && !data.has("gameInfo"))
			{
				allPlayers = gson.fromJson(outer.getString("msg"), G_allPlayers.class);
	
				//Code for show user infos
				Message msg = messageHandler.obtainMessage();
				msg.obj = "";
				msg.what = 1;
				messageHandler.sendMessage(msg);
			}

			if (data.has("winners")) {

				// The model is parsed from the whole msg object, since winners is one of its keys.
				gameWinners = gson.fromJson(outer.getString("msg"),G_gameWin.class);

				Message msg = messageHandler.obtainMessage();
				msg.obj = "";
				msg.what = 4;
				messageHandler.sendMessage(msg);

				task.SendData ("{\"hash\":\"" + userHash + "\",\"chat\":{\"msg\":\""
                        + sendChatmessage + "\", \"playingHash\":\"" + playingHash + "\"}}");

				Message msg2 = messageHandler.obtainMessage();
				// Code 6 gets the full msg text, which showThisPots reads for each winner's won
				// pot.
				msg2.obj = outer.getString("msg");
				msg2.what = 6;
				messageHandler.sendMessage(msg2);

			}

			if (data.has("houseRake")) {
				gamePots = gson.fromJson(data.getString("houseRake"), G_gamePot.class);
				// houseRake is parsed into the model and also read directly as a number into rake.
				rake = Float.parseFloat(data.getString("houseRake"));
			}

		} catch (Exception e) {
			Log.i("readCleanData", "Err: " + e);
		}
	}

	/**
	 * Joins saved leftover data with the new chunk, cuts the result on "|--|" and passes each
	 * whole message to readCleanData. A trailing part without the marker is saved in buffer for
	 * the next call. Example: "A|--|B" handles A and saves B; a next chunk "C|--|" gives "BC|--|"
	 * and handles "BC".
	 */
	public void readSockedData(String json) throws IOException,JSONException {
		String socketString = "";
		if (buffer != null && buffer != "") {
			socketString = buffer;
			buffer = "";
		}
		socketString = socketString + json;
		boolean hasEnd = false;
		// When the text ends with the marker, split drops the empty last part, so every part is
		// whole.
		if (socketString.endsWith("|--|")) {
			hasEnd = true;
		}

		String delimeter = "\\|\\-\\-\\|";
		String[] msgs = socketString.split(delimeter);
		int count = msgs.length;
		for (int i = 0; i < count; i++) {
			// Without the end marker the last part is incomplete and goes to the else branch.
			if (hasEnd || i < count - 1) {
				if (msgs[i] != null && msgs[i] != "") {
					try {
						 readCleanData(msgs[i]);
					} catch (Exception e) {
						Log.i("readSockedData", "Err: " + e);
					}
				}
			} else {
				// this part contain incomplete message, save it for next call
				if (msgs[i] != null && msgs[i] != "") {
					this.buffer = this.buffer + msgs[i];
				}
			}
		}
	}

	/**
	 * Installed in onCreate as the handler for every thread. It logs the stack trace, opens Lobby
	 * with the user hash, nickname and balance as extras, then ends the process with exit code 10.
	 */
	public class ExceptionHandler implements
			Thread.UncaughtExceptionHandler {

		private final Context myContext;

		public ExceptionHandler(Context context) {
			myContext = context;
		}

		public void uncaughtException(Thread thread, Throwable exception) {
			StringWriter stackTrace = new StringWriter();
			exception.printStackTrace(new PrintWriter(stackTrace));
			Log.i("STACK ERROR", stackTrace.toString());
			Intent intent = new Intent();
			intent.setClass(theGame.this, Lobby.class);
			intent.putExtra("userhash", userHash);
			intent.putExtra("nickName", nickName);
			intent.putExtra("balance", balance);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			theGame.this.startActivity(intent);

			// Ending the process stops the socket loop, timers and check thread, which would
			// otherwise keep running.
			System.exit(10);
		}
	}
	
}
