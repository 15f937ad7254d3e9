/*
 * Runs one screen of a numbered-ball draw game: a socket.io connection to the draw server delivers
 * round state, ball messages and ticket events, and every callback forwards its payload through
 * handler so views change only on the UI thread. The handler's what codes route the data: 0 plain
 * text to readTheMessage, 1 a state snapshot to continueThisGame, 2 a ball drop, 3 to 7 ticket
 * receipts, history, wins, losses and cancellations, 8 a local balance deduction and 9 the
 * no-connection dialog. A full-screen dialog collects 6 to 10 of the numbers 1 to 48 by tapping,
 * colour groups, random picks or six random Lucky Six tickets, and each bet goes out as an
 * addticket event. A Timer started by startTimer drives the drum animation through tHandler, while
 * the shared sleep, period and adelay fields switch it to a one-second ball drop after
 * showMeTheBalls stores a new ball bitmap. Leaving the screen disconnects the socket and stops the
 * timer before the next activity starts.
 */
package ns.bet.online.bingo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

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

public class SoccMain extends Activity {

	/**
	 * Parses the JSON of the state, ticketreceipt and ticketcanceled events into the inner classes
	 * below.
	 */
	Gson gson = new Gson();

	/**
	 * Plays the scale animation of a newly drawn ball in animateBubanjBall before its bitmap is
	 * copied into its slot in ballImages.
	 */
	ImageView bubanjBall;
	/**
	 * ticketHolder and ballHolder carry the running round, countDownHolder sits inside
	 * resultHolder between rounds, and ballHolderResult shows the drawn balls after a round;
	 * onCreate hides all of them until the first message or state decides which to show.
	 */
	RelativeLayout ticketHolder, ballHolder, countDownHolder, resultHolder, ballHolderResult; 
	/**
	 * Loaded once in onCreate. slideOutLeft is one object used by slideOutCountDown,
	 * slideOutResultTable and slideOutBall; each sets its own listener just before starting it, so
	 * only the latest caller's end action stays attached.
	 */
	Animation slideLeft, slideOutLeft;
	Animation slideRight, slideOutRight;
	
	/**
	 * Slot 0 is never bound; the ball views use slots 1..35. The same applies to resultBallImages.
	 */
	ImageView[] ballImages = new ImageView[36];
	ImageView[] resultBallImages = new ImageView[36];
	ImageView kugla;
	/**
	 * Holds the last ball bitmap loaded by showMeTheBalls or showTicketDown.
	 */
	Bitmap kuglica;
	Bitmap kuglaPreview;
	/**
	 * status shows today's number of the current round; slideInResultTable compares it with each
	 * ticket view's round text to find the tickets of the round just drawn.
	 */
	TextView status, countdownView;
	ImageView bubanj;
	/**
	 * tHandler only receives UPDATE_TIMER and turns it into one drum frame; handler receives every
	 * other what code. Both are created on the UI thread in onCreate, so their handleMessage runs
	 * there.
	 */
	private Handler tHandler;
	Handler handler;
	/**
	 * Raised by one per ball in showMeTheBalls and set back to 0 by cleanAll.
	 */
	int counter = 0;
	/**
	 * Index of the next drum frame image; updateBubanj wraps it to 0 after 74, giving 75 frames.
	 */
	int bubanjFrame = 0;
	
	/**
	 * Set when a state snapshot first starts the timer, so later snapshots do not schedule it
	 * again; the "new" message in readTheMessage calls startTimer without looking at it.
	 */
	boolean started = false;
	private static int timerCount = 0;	
	/**
	 * Both are created lazily by startTimer and set back to null by stopTimer.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	/**
	 * The timer task's do-while repeats inside a single run only while this is true; with false
	 * each run passes through once.
	 */
	private boolean isPause = false;
	private boolean isStop = true;

	/**
	 * Passed to mTimer.schedule when startTimer runs. showMeTheBalls raises them to 500 and 1000
	 * and the task resets them to 0 and 30 after a drop, but a change only affects a schedule made
	 * after it.
	 */
	public int adelay = 0;
	public int period = 30;
	/**
	 * The what code tHandler maps to updateBubanj.
	 */
	private static final int UPDATE_TIMER = 0;
	
	/**
	 * Set by showMeTheBalls once a ball bitmap is stored. The timer task then posts what 2, waits
	 * one second and clears it; while it is set updateBubanj loads no frames, so the drum stands
	 * still during the drop.
	 */
	boolean sleep = false;
	boolean bubanjVisible = false;
	/**
	 * The ballImages slot, 1 to 35, where the latest ball lands; it is the second word of a "ball"
	 * message.
	 */
	int ballPosition = 1;
	/**
	 * Index in bitmapArray of the latest ball's bitmap, read when the drop animation starts and
	 * ends.
	 */
	int bitmapPosition = 0;
	ImageView exit;
	
	/**
	 * Last parsed ticketreceipt payload; showTicketDown reads it on what 3.
	 */
	G_ticket ticketVal;
	/**
	 * ticketLost is the results popup: showTicketWon and showTicketLost add one row each to its
	 * winHolder, and slideInResultTable shows it.
	 */
	Dialog ticketDialog, ticketLost;
	Button ticketReset, ticketBet;
	CheckBox checkRed, checkGreen, checkBlue, checkPurple, checkBrown, checkYellow, checkOrange, checkBlack;
	/**
	 * usrBalance is the shown balance, changed locally on bets, Lucky Six sends and cancellations
	 * and overwritten by getUserInfoBingo; balance is the string the bet check parses and the
	 * history screen receives.
	 */
	TextView usrBalance;
	String userhash, balance;
	Button ticketRandom, ticketLucky6;
	RelativeLayout[] tickets = new RelativeLayout[3]; 
	LinearLayout ticketListHolder;
	/**
	 * Ticket slot flags. onCreate sets indexes 0 to 9 to true, so index 10 starts false and
	 * showTicketDown never takes it; showTicketDown takes the first true slot and continueThisGame
	 * marks slots by ticket order.
	 */
	boolean[] ticketFree = new boolean[11];
	/**
	 * The drum frame on screen; updateBubanj recycles it before loading the next one.
	 */
	Bitmap bubanjImg = null;
	Bitmap bitmap = null;
	/**
	 * Both fields are parsed on every button press, so text that is not a number throws inside the
	 * listener.
	 */
	EditText ticketAmount, ticketRound ;
	
	/**
	 * The per-round stake remembered on the first plus press, so each later press adds the same
	 * step. Example: amount 0.50, first press stores 0.5 and shows 1.0, the next shows 1.5.
	 * ticketBet resets it to 0.
	 */
	double previusAmount = 0;
	/**
	 * Today's number of the running round; showMeTheBalls compares it with a ticket view's round
	 * through isThisRightRoung.
	 */
	int roundNumber = 0;
	
	/**
	 * Loop condition of refreshThread; every exit path except the crash handler sets it to false.
	 */
	boolean running = true;
	
	/**
	 * Each colour group is the six numbers n from 1 to 48 that share the value of (n - 1) mod 8,
	 * e.g. red 1, 9, 17, 25, 33, 41 and black 8 to 48 in steps of 8.
	 */
	int ticketRed[] = {1, 9, 17, 25, 33, 41};
	int ticketGreen[] = {2, 10, 18, 26, 34, 42};
	int ticketBlue[] = {3, 11, 19, 27, 35, 43};
	int ticketPurple[] = {4, 12, 20, 28, 36, 44};
	int ticketBrown[] = {5, 13, 21, 29, 37, 45};
	int ticketYellow[] = {6, 14, 22, 30, 38, 46};
	int ticketOrange[] = {7, 15, 23, 31, 39, 47};
	int ticketBlack[] = {8, 16, 24, 32, 40, 48};
	
	
	/**
	 * These point into the ticket view last passed to loadViews; setTicketID, setRoundID, setBet,
	 * setBall and setTicketClose write into that view, so loadViews must run first for each new
	 * view.
	 */
	public TextView round_ID; // Drawable ID
	public TextView ticket_ID, bet; // Drawable ID
	/**
	 * Indexes 0 to 9 map to ticket_ball_1 to ticket_ball_10 of the current ticket view.
	 */
	public ImageView[] ticket_balls = new ImageView[11]; // Drawable id-ijevi
	public ImageView ticket_close;

	public View [] viju;
	public View tlView;
	
	
	LinearLayout lay;
	
	// Ticket runden
	List<Integer> ticketBetBalls, list;
	/**
	 * Indexes 1 to 48 are bound to the dialog's number images; index 0 and 49 stay empty. A picked
	 * number is shown at alpha 60, a free one at 255.
	 */
	ImageView[] ticketBalls = new ImageView[50];
	/**
	 * The full-screen bet dialog; all its buttons, check boxes and number images are looked up
	 * inside it in onCreate.
	 */
	Dialog addTicketDialog;
	
	JSONArray ticketHistory;
	/**
	 * JSON strings of every win and loss received; slideInResultTable shows the popup when it is
	 * not empty.
	 */
	JSONArray winList = new JSONArray();
	G_ticketHistory ticketHistoryInfo ;
	G_ticketCancel ticketCancel;
	
	LinearLayout ticletListHolder;
	/**
	 * Set when a ticket view is added; slideInResultTable clears it when it shows the results
	 * popup.
	 */
	public boolean ticketPlayed = false;
	LinearLayout winHolder;

	// LuckySix Game
	
	boolean luckySix = false;
	/**
	 * Numbers of the Lucky Six ticket being filled by the sending thread; luckySixSend sends it
	 * and replaces it with an empty array.
	 */
	JSONArray luckySixNumbers = new JSONArray();
	
	TextView tl_roundid, tl_ticketid, tl_payout, tl_ticketstatus;
	
	/**
	 * Set when slideInResultTable shows ticketLost, so slideOutResultTable dismisses the popup
	 * only in that case.
	 */
	boolean lostPopup = false;

	
	public class G_ticketHistory{
		ArrayList<G_ticketHistory2> arga;
	}
	/**
	 * One ticket of a history reply, with the round, ticket id, stake, payout, status, numbers and
	 * time.
	 */
	public class G_ticketHistory2{
		public int roundid;
		public int roundid_today;
		public int ticketid;
		public String amount;
		public String payout;
		public String ticketstatus;
		public int []numbers;
		public int tickettime;
	}
	/**
	 * Gson target of the ticketcanceled event; showTicketCancel adds amount back to the shown
	 * balance and hides the view whose id is ticketid.
	 */
	public class G_ticketCancel{
		public int ticketid;
		public String amount;
		public int roundid;
		public String tickettype;
	}
	/**
	 * One round a ticket covers; roundid goes to cancelTicket and roundid_today is shown on the
	 * ticket view.
	 */
	public class G_rounds{
		public int roundid;
		public int roundid_today;
	}
	/**
	 * Gson target of the ticketreceipt event; showTicketDown adds one view per entry of rounds,
	 * each showing ticketid, amount and numbers.
	 */
	public class G_ticket{
		ArrayList<G_rounds> rounds;
		public int ticketid;
		public float amount;
		public float  amount_eur;
		public int []numbers;
	}
	/**
	 * One ticket listed in a state snapshot; continueThisGame turns each into a ticket view.
	 */
	public class G_tickets{
		public int roundid;
		public int roundid_today;
		public int ticketid;
		public float amount;
		public int []numbers;
	}
	
	public class G_markBalls{
		View view;
		String balls;
		
	}
	double roundMinAmount = 0.5;
	
	ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();//promenljiva u kojoj se cuvaju vucene kuglice
	ArrayList<View> viewArray = new ArrayList<View>();//promenljiva u kojoj se cuvaju vucene kuglice - review
	ArrayList<String> stringArray = new ArrayList<String>();//promenljiva u kojoj se cuvaju vucene kuglice - review
	ArrayList<String> viewBallsArray = new ArrayList<String>();//promenljiva u kojoj se cuvaju vucene kuglice - review
	ArrayList<G_markBalls> markedBalls;
	
	/**
	 * Last state snapshot, written on the socket thread before what 1 is posted and read on the UI
	 * thread by continueThisGame.
	 */
	BingoJsonValues bingoVal;
	/**
	 * Static so the static cancelTicket can emit on it; each onCreate replaces it with a new
	 * connection.
	 */
	static SocketIO socket;
	
	/**
	 * Gson target of the state event. The first word of lastmessage selects the phase
	 * continueThisGame restores: "countdown", "next" or any other word for a running draw.
	 */
	public class BingoJsonValues{
		public int roundid;
		public String lastmessage = "";
		public String roundid_today = "";
		public String[] balls = new String[40];
		ArrayList<G_tickets> tickets;
	}
	
	
	 /**
	  * Set once the no-connection dialog is shown, so refreshThread does not post what 9 again.
	  */
	 boolean isDialogShow = false;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		    // Window features must be requested before setContentView, so the title bar and
		    // full-screen flags are set first.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    super.onCreate(savedInstanceState);

		    setContentView(R.layout.activity_socc_main);
			
			// getExtras() is dereferenced directly, so this activity expects to be started with an
			// extras bundle; userhash goes out as the socket session header and to userInfo.php.
			userhash = getIntent().getExtras().getString("userhash");
			balance = getIntent().getExtras().getString("balance");
			
			usrBalance = (TextView)findViewById(R.id.userBalance);
			usrBalance.setText(balance);
			
			ticletListHolder = (LinearLayout)findViewById(R.id.ticketListHolder);
			
			// The bet dialog is built once and reused; its views keep their state between shows.
			addTicketDialog = new Dialog(this , R.style.loading_full);
			addTicketDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			addTicketDialog.setContentView(R.layout.add_ticket);

			addTicketDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// lp copies the dialog window's attributes with width and height set to fill the
			// parent; igraj's click applies it after show().
			final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(addTicketDialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.FILL_PARENT;					
								
			ticketListHolder = (LinearLayout)findViewById(R.id.ticketListHolder);

			// Marks slots 0 to 9 free; see ticketFree.
			for (int i = 0; i < 10; i++) {
				ticketFree[i] = true;
			}
			
			Button igraj = (Button)findViewById(R.id.igraj);
			igraj.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addTicketDialog.setCancelable(true);
					addTicketDialog.show();
					addTicketDialog.getWindow().setAttributes(lp);
				}
			});
			
			// The thread sleeps 5 seconds before it can post to handler, which is assigned further
			// down in this method.
			refreshThread.start();	
			
			ticketBetBalls = new ArrayList<Integer>();
			
			bubanjBall = (ImageView)findViewById(R.id.bubanjBall);
			status = (TextView)findViewById(R.id.status);
			bubanj = (ImageView)findViewById(R.id.bubanj);
			bubanj.setVisibility(View.INVISIBLE);
			countdownView = (TextView)findViewById(R.id.countdown);
			
			ticketHolder = (RelativeLayout)findViewById(R.id.ticketHolder);
			ballHolder = (RelativeLayout)findViewById(R.id.ballHolder);
			resultHolder = (RelativeLayout)findViewById(R.id.resultHolder);
			countDownHolder = (RelativeLayout)findViewById(R.id.countDownHolder);

			ballHolder.setVisibility(View.INVISIBLE);
			
			ticketHolder.setVisibility(View.INVISIBLE);		
			resultHolder.setVisibility(View.GONE);
			countDownHolder.setVisibility(View.GONE);
			
			ballHolderResult = (RelativeLayout)findViewById(R.id.ballholderResult);
			
			ballHolderResult.setVisibility(View.GONE);
			
			slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
			slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_right);
		    slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		    slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

			Button amountPlus = (Button) addTicketDialog.findViewById(R.id.ammountPlus);
			Button amountMinus = (Button) addTicketDialog.findViewById(R.id.ammountMinus);			                                                                                        				
			
			Button roundPlus = (Button) addTicketDialog.findViewById(R.id.roundPlus);
			Button roundMinus = (Button) addTicketDialog.findViewById(R.id.roundMinus);
			
			checkRed = (CheckBox) addTicketDialog.findViewById(R.id.checkRed);
			checkGreen = (CheckBox) addTicketDialog.findViewById(R.id.checkGreen);
			checkBlue = (CheckBox) addTicketDialog.findViewById(R.id.checkBlue);
			checkPurple = (CheckBox) addTicketDialog.findViewById(R.id.checkPurple);
			checkBrown = (CheckBox) addTicketDialog.findViewById(R.id.checkBrown);
			checkYellow = (CheckBox) addTicketDialog.findViewById(R.id.checkYellow);
			checkOrange = (CheckBox) addTicketDialog.findViewById(R.id.checkOrange);
			checkBlack = (CheckBox) addTicketDialog.findViewById(R.id.checkBlack); 
			
			
			
			ticketAmount = (EditText) addTicketDialog.findViewById(R.id.ticketAmount);
			ticketRound = (EditText) addTicketDialog.findViewById(R.id.ticketRounds);
			
			ticketReset = (Button) addTicketDialog.findViewById(R.id.ticketReset);
			ticketBet = (Button) addTicketDialog.findViewById(R.id.ticketBet);
			
			ticketRandom = (Button) addTicketDialog.findViewById(R.id.ticketRandom);
			ticketLucky6 = (Button) addTicketDialog.findViewById(R.id.ticketLucky6);
				
			//===================================================================================
				//GENERISANJE RANDOM NUMBER
			list = new LinkedList<Integer>();
			int i = 1;
			while(i<49){
				list.add(Integer.valueOf(i));
				i++;
			}
				 Collections.shuffle(list);
				//===================================================================================

			
					ticketRandom.setOnClickListener(new OnClickListener() {
						
						// Drops any colour group or Lucky Six state, restores all 48 images and
						// picks six new numbers from the pool.
						@Override
						public void onClick(View v) {

							setCheckBoxFalse();
							luckySix = false;
							for (int i = 1; i < 49; i++) {
								ticketBalls[i].setAlpha(255);	
							}
							
							ticketBetBalls.clear();
							
							setRandomNumbersForTicket();
						}
					});
					
					ticketLucky6.setOnClickListener(new OnClickListener() {
						
						// Lucky Six needs 36 numbers, six calls of six each. They stay distinct
						// unless the pool runs out partway and is refilled, after which later
						// numbers can repeat earlier ones.
						@Override
						public void onClick(View v) {										
							luckySix = true;							
							setCheckBoxFalse();
							// Locks the rounds field; ticketReset makes it editable again.
							ticketRound.setFocusable(false);
							// Three units for six tickets: ticketBet divides it by 6, giving 0.50
							// per ticket.
							ticketAmount.setText("3");
							
							for (int i = 1; i < 49; i++) {
								ticketBalls[i].setAlpha(255);	
							}
							
							ticketBetBalls.clear();
							
							for (int i = 0; i < 6; i++) {
								setRandomNumbersForTicket();
							}
						}
					});
					
					roundPlus.setOnClickListener(new OnClickListener() {
						
						// Adds one round, up to 10, and adds the remembered stake to the amount,
						// so the amount follows rounds times stake. Example: 0.5 at 1 round
						// becomes 1.0 at 2, then 1.5 at 3. Does nothing in Lucky Six.
						@Override
						public void onClick(View v) {		
							
							
						int rounds=	Integer.parseInt(ticketRound.getText().toString());
							if(!luckySix){
								if(rounds<10){									
									rounds++;
									double amount= Double.parseDouble(ticketAmount.getText().toString());
									if(previusAmount == 0){
										previusAmount = amount;
										amount = amount+amount;
									}else{
										amount = amount+previusAmount;
									}									
									ticketAmount.setText(""+amount);					
									ticketRound.setText(""+rounds);									
								}else{
									Toast msg=Toast.makeText(SoccMain.this,
									"10 rounds is maximum !", Toast.LENGTH_LONG);msg.setGravity(Gravity.CENTER,msg.getXOffset()/2,msg.getYOffset()/2);
									msg.show();
								}
							}
						
						}
					});
					
					roundMinus.setOnClickListener(new OnClickListener() {
						// Removes one round down to a minimum of 1; only the rounds field changes.
						// Does nothing in Lucky Six.
						@Override
						public void onClick(View v) {
						int rounds=	Integer.parseInt(ticketRound.getText().toString());
							if(!luckySix){
								if(rounds-1 >  0){								
									rounds--;
									double amount= Double.parseDouble(ticketAmount.getText().toString())-0.5;
									ticketRound.setText(""+rounds);
								}else{
									Toast msg=Toast.makeText(SoccMain.this,
									"1 round is minimum !", Toast.LENGTH_LONG);msg.setGravity(Gravity.CENTER,msg.getXOffset()/2,msg.getYOffset()/2);msg.show();
								}
							}
						}
					});
					
					
					amountPlus.setOnClickListener(new OnClickListener() {
						
						// Same step rule as roundPlus; a result of 100 or more leaves the text
						// unchanged. Example: 0.50 becomes 1.0, then 1.5.
						@Override
						public void onClick(View v) {
							double amount = Double.parseDouble(ticketAmount.getText().toString());													
							
							if(previusAmount == 0){
								previusAmount = amount;
								amount = amount+amount;
							}else{
								amount = amount+previusAmount;
							}
							
							if(amount < 100){
								ticketAmount.setText(""+roundDecimals(""+amount));	
							}
						}
					});
					
					amountMinus.setOnClickListener(new OnClickListener() {
						
						// Lowers the amount by 0.5. With more than six numbers the result must
						// reach nCr of the count, else 0.5. Example with 8 numbers: 2.0 becomes
						// 1.5, since 1.5 is at least 1.4, but 1.5 does not become 1.0.
						@Override
						public void onClick(View v) {
							double amount = Double.parseDouble(ticketAmount.getText().toString());													
							amount = amount - 0.5;
							if(amount > 0){
								if(ticketBetBalls.size() > 6){
									int siza = ticketBetBalls.size();
									
									if(amount >= nCr(siza)){
										// Dividing by 1 with scale 2 and HALF_UP rounds to two
										// decimals; new BigDecimal(double) starts from the exact
										// binary value of amount.
										BigDecimal rounded = new BigDecimal(amount);
										rounded = rounded.divide((new BigDecimal("1")), 2, BigDecimal.ROUND_HALF_UP);

										ticketAmount.setText(""+rounded );			
									}
								}else{
									if(amount >= 0.5){
										BigDecimal rounded = new BigDecimal(amount);
										rounded = rounded.divide((new BigDecimal("1")), 2, BigDecimal.ROUND_HALF_UP);										
										ticketAmount.setText(""+roundDecimals(""+rounded ));	
									}								
								}
								
							}

						}
					});

					
					
					exit = (ImageView)findViewById(R.id.exit);
					exit.setOnClickListener(new OnClickListener() {
						
						// Stops the polling loop, the socket and the timer before going back to
						// gameSelector with the session hash.
						@Override
						public void onClick(View v) {
							running = false;
							socket.disconnect();
							stopTimer();									
							Intent intent = new Intent(getBaseContext(), gameSelector.class);
							intent.putExtra("username", "");
							intent.putExtra("password", "");
							intent.putExtra("userhash", userhash);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SoccMain.this.finish();
							startActivity(intent);				
						}
					});
					
					// The results popup that showTicketWon and showTicketLost fill; its close
					// image only dismisses it.
					ticketLost = new Dialog(this, R.style.bingo_transculent);
					ticketLost.requestWindowFeature(Window.FEATURE_NO_TITLE);

					ticketLost.setContentView(R.layout.win_status);
					
					winHolder = (LinearLayout)ticketLost.findViewById(R.id.winHolder);
					
					ImageView resultExit = (ImageView)ticketLost.findViewById(R.id.resultClose);
					resultExit.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ticketLost.dismiss();
						}
					});
					
					Button arhiva = (Button)findViewById(R.id.arhiva);
					arhiva.setOnClickListener(new OnClickListener() {
						
						// Asks the server for the ticket history; the reply comes back as the
						// tickethistory event, which leaves this screen through showTicketHistory.
						@Override
						public void onClick(View v) {
							socket.emit("tickethistory");
						}
					});
					
					
					ticketBet.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reset so the next plus press starts its step from the new amount.
							previusAmount = 0;
		
						float userBalanceAmount;
						float ticketBalanceAmount;
						// balance comes from the starting intent or the last getUserInfoBingo
						// reply.
						userBalanceAmount = Float.parseFloat(balance);
						// An empty amount counts as 0. Amounts outside 0.5 to 100 rewrite the
						// text, but ticketBalanceAmount keeps the typed value for the balance
						// check below.
						if(!ticketAmount.getText().toString().equals("") && !ticketAmount.getText().toString().equals(null)){
							ticketBalanceAmount = Float.parseFloat(ticketAmount.getText().toString());
						}else ticketBalanceAmount = 0;
						
						if(ticketBalanceAmount > 100) ticketAmount.setText("100");
						if(ticketBalanceAmount < 0.5) ticketAmount.setText("0.5");

						if (userBalanceAmount >= ticketBalanceAmount) {
							
							// picks is copied before ticketBetBalls is cleared, because the
							// sending thread runs after this click returns.
							if(luckySix){
								final Object[] picks =ticketBetBalls.toArray();
									
								for (int i = 1; i < 49; i++) {
									ticketBalls[i].setAlpha(255);	
								}
								
								ticketBetBalls.clear();
								setCheckBoxFalse();
								addTicketDialog.dismiss();
								
								// Per-ticket stake, total divided by six and rounded to two
								// decimals; e.g. 3 gives 0.50.
								float amountPerTicket = Float.parseFloat(ticketAmount.getText().toString())/6;
								BigDecimal a = new BigDecimal(amountPerTicket);
								final String roundedAmount = a.divide((new BigDecimal("1")), 2, BigDecimal.ROUND_HALF_UP).toString(); 
								// sends one ticket per group of six numbers
								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {

										// Each pick is added to luckySixNumbers and at j = 5, 11,
										// 17, 23, 29 and 35 the six collected numbers go out as
										// one ticket. The 80 ms pause spaces out the emits, and an
										// exception only skips the current number.
										for (int j = 0; j < picks.length; j++) {

										try {
											luckySixNumbers.put(picks[j]);									

											if( j == 5){															
												luckySixSend(Float.parseFloat(roundedAmount));
											}
											if( j == 11){
												luckySixSend(Float.parseFloat(roundedAmount));
											}
											if( j == 17){
												luckySixSend(Float.parseFloat(roundedAmount));
											}
											if( j == 23){
												luckySixSend(Float.parseFloat(roundedAmount));
											}
											if( j == 29){
												luckySixSend(Float.parseFloat(roundedAmount));
											}
											if( j == 35){
												luckySixSend(Float.parseFloat(roundedAmount));
											}

											Thread.sleep(80);
										} catch (Exception e) {
											Log.i("REFRESHAJ22 THREAD", "Error: "+e);
										}}

									}
								});

								thread.start();

								// The thread holds its own copy of the picks, so leaving Lucky Six
								// here does not affect it.
								luckySix = false;								
							}else{					
									   
									// The instance initializer of this anonymous JSONObject builds
									// the payload at construction, from the amount, numbers and
									// rounds as they are now, before the checks below decide
									// whether it is sent.
									JSONObject ticketJson = new JSONObject() {
										{      
											try{			
												 JSONArray arr = new JSONArray();
												 Object[] picks =ticketBetBalls.toArray();
												 for (int i = 0; i < picks.length; i++) {
												     arr.put(picks[i]);
												}

												 put("amount",  Float.parseFloat(ticketAmount.getText().toString()));
												 put("numbers", arr);
												 put("rounds",  Integer.parseInt(ticketRound.getText().toString()));
											}catch(Exception e){
												Log.i("JSONObject ticketa", "Err: "+e);
											}
									    }
									};
									int siza = ticketBetBalls.size();	
												
									ticketRound.setFocusable(false);
									ticketAmount.setFocusable(false);

									int size = ticketBetBalls.size();
									// Counts of 6 to 10 are accepted; the minimum amount then
									// comes from nCr: 0 for 6, 0.5 for 7, 1.4 for 8, 4.2 for 9 and
									// 10.5 for 10.
									if(size > 10 && !luckySix){
										Toast msg=Toast.makeText(SoccMain.this,
												 "Can't select more than 10 balls", Toast.LENGTH_LONG);
												msg.setGravity(Gravity.CENTER,msg.getXOffset()/2,msg.getYOffset()/2);
												msg.show();		
									}else 	if(size < 6 ){
										Toast msg=Toast.makeText(SoccMain.this,
												 "6 balls is a minimum to bet", Toast.LENGTH_LONG);
												msg.setGravity(Gravity.CENTER,msg.getXOffset()/2,msg.getYOffset()/2);
												msg.show();		
									}
									else  if(Double.parseDouble(ticketAmount.getText().toString()) >= nCr(siza)){
									//skidamo lovu
									double shownBalance= Double.parseDouble(usrBalance.getText().toString());
									shownBalance = shownBalance-Double.parseDouble(ticketAmount.getText().toString());
									usrBalance.setText(""+roundDecimals(""+shownBalance));
									
									// The server answers with ticketreceipt, handled as what 3 by
									// showTicketDown.
									socket.emit("addticket", ticketJson);
									
									for (int i = 1; i < 49; i++) {
										ticketBalls[i].setAlpha(255);	
									}
									
									ticketBetBalls.clear();
									setCheckBoxFalse();
									addTicketDialog.dismiss();
									

											}else{
												Toast msg=Toast.makeText(SoccMain.this,
														 getResources().getString(R.string.bingo_message_minimum_amount)+nCr(ticketBetBalls.toArray().length), Toast.LENGTH_LONG);
														msg.setGravity(Gravity.CENTER,msg.getXOffset()/2,msg.getYOffset()/2);
														msg.show();
												
											}
								}
						}else{
							Toast msg=Toast.makeText(SoccMain.this,
									 "Not enough money !!", Toast.LENGTH_LONG);
									msg.setGravity(Gravity.CENTER,msg.getXOffset()/2,msg.getYOffset()/2);
									msg.show();
						}
                        	// Runs after every outcome of this click, including rejections.
                        	new getUserInfoBingo().execute((long) 0);
                        }
						});
				
					// Restores 0.50 and 1 round, leaves Lucky Six and makes the rounds field
					// editable again.
					ticketReset.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							luckySix = false;
							// Restores full alpha on all 48 images; the green backgrounds of a
							// colour group are cleared by the unchecking in setCheckBoxFalse.
							removeRandomNumbers();
							ticketAmount.setText("0.50");
							ticketRound.setText("1");
							ticketRound.setFocusableInTouchMode(true);
							setCheckBoxFalse();
							ticketBetBalls.clear();

						}
					});
						
						// Checking a colour first unchecks the other colour boxes (their listeners
						// run if they were checked) and leaves Lucky Six, then replaces the whole
						// selection with its six numbers and marks them green. Unchecking any
						// colour clears the whole selection, not only its six.
						checkRed.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

								// Unchecking, by the user or by setCheckBoxFalse, clears the whole
								// selection and the group's green backgrounds.
								if (!isChecked) {
					                ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {   
								    	int num = ticketRed[i];
								    	ticketBalls[num].setBackgroundColor(Color.TRANSPARENT);
									}
									    
								}else{     
									// While red's own listener is running, the setChecked calls on
									// red inside the loop only change its state, so red ends
									// checked with its six numbers in ticketBetBalls.
									setCheckBoxFalse();
									luckySix = false;
									ticketBetBalls.clear();					
									for (int i = 0; i < 6; i++) {    
								    	int num = ticketRed[i];
								    	ticketBalls[num].setBackgroundColor(Color.GREEN);
								    	ticketBetBalls.add((Integer)num);  
								    	setCheckBoxFalse();
								    	removeRandomNumbers();
								    	checkRed.setChecked(true);
									}

								}
							}
						});
						
						checkGreen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
								// Same rules as checkRed, for the green group.
								if (!isChecked) {
					                ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {   
								    	int num = ticketGreen[i];
								    	ticketBalls[num].setBackgroundColor(Color.TRANSPARENT);
									}
									    
								}else{     
									setCheckBoxFalse();
									luckySix = false;
									ticketBetBalls.clear();					
									for (int i = 0; i < 6; i++) {    
								    	int num = ticketGreen[i];
								    	ticketBalls[num].setBackgroundColor(Color.GREEN);
								    	ticketBetBalls.add((Integer)num);  
								    	setCheckBoxFalse();
								    	removeRandomNumbers();
								    	checkGreen.setChecked(true);
									}

								}
							}
						});				
						
						checkBlue.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
								// Same rules as checkRed, for the blue group.
								if (!isChecked) {
					                ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {   
								    	int num = ticketBlue[i];
								    	ticketBalls[num].setBackgroundColor(Color.TRANSPARENT);
									}
									    
								}else{    
									setCheckBoxFalse();
									luckySix = false;
									ticketBetBalls.clear();					
									for (int i = 0; i < 6; i++) {    
								    	int num = ticketBlue[i];
								    	ticketBalls[num].setBackgroundColor(Color.GREEN);
								    	ticketBetBalls.add((Integer)num);  
								    	setCheckBoxFalse();
								    	removeRandomNumbers();
								    	checkBlue.setChecked(true);
									}

								}
							}
						});		
			
						checkPurple.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
								// Same rules as checkRed, for the purple group.
								if (!isChecked) {
					                ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {   
								    	int num = ticketPurple[i];
								    	ticketBalls[num].setBackgroundColor(Color.TRANSPARENT);
									}
									    
								}else{         
									setCheckBoxFalse();
									luckySix = false;
									ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {    
								    	int num = ticketPurple[i];
								    	ticketBalls[num].setBackgroundColor(Color.GREEN);
								    	ticketBetBalls.add((Integer)num);  
								    	setCheckBoxFalse();
								    	removeRandomNumbers();
								    	checkPurple.setChecked(true);
									}

								}
							}
						});		
						
						checkBrown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
								// Same rules as checkRed, for the brown group.
								if (!isChecked) {
					                ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {   
								    	int num = ticketBrown[i];
								    	ticketBalls[num].setBackgroundColor(Color.TRANSPARENT);
									}
									    
								}else{     
									setCheckBoxFalse();
									luckySix = false;
									ticketBetBalls.clear();																		
									for (int i = 0; i < 6; i++) {    
								    	int num = ticketBrown[i];
								    	ticketBalls[num].setBackgroundColor(Color.GREEN);
								    	ticketBetBalls.add((Integer)num);  
								    	setCheckBoxFalse();
								    	removeRandomNumbers();
								    	checkBrown.setChecked(true);
									}

								}
							}
						});		
						
						checkYellow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
								// Same rules as checkRed, for the yellow group.
								if (!isChecked) {
					                ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {   
								    	int num = ticketYellow[i];
								    	ticketBalls[num].setBackgroundColor(Color.TRANSPARENT);
									}
									    
								}else{     
									setCheckBoxFalse();
									luckySix = false;
									ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {    
								    	int num = ticketYellow[i];
								    	ticketBalls[num].setBackgroundColor(Color.GREEN);
								    	ticketBetBalls.add((Integer)num);  
								    	setCheckBoxFalse();
								    	removeRandomNumbers();
								    	checkYellow.setChecked(true);
									}

								}
							}
						});				
						
						checkOrange.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
								// Same rules as checkRed, for the orange group.
								if (!isChecked) {
					                ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {   
								    	int num = ticketOrange[i];
								    	ticketBalls[num].setBackgroundColor(Color.TRANSPARENT);
									}
									    
								}else{     
									setCheckBoxFalse();
									luckySix = false;
									ticketBetBalls.clear();					
									for (int i = 0; i < 6; i++) {    
								    	int num = ticketOrange[i];
								    	ticketBalls[num].setBackgroundColor(Color.GREEN);
								    	ticketBetBalls.add((Integer)num);  
								    	setCheckBoxFalse();
								    	removeRandomNumbers();
								    	checkOrange.setChecked(true);
									}

								}
							}
						});
						
						checkBlack.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
								// Same rules as checkRed, for the black group.
								if (!isChecked) {
					                ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {   
								    	int num = ticketBlack[i];
								    	ticketBalls[num].setBackgroundColor(Color.TRANSPARENT);
									}
									    
								}else{     
									setCheckBoxFalse();
									luckySix = false;
									ticketBetBalls.clear();
									for (int i = 0; i < 6; i++) {    
								    	int num = ticketBlack[i];
								    	ticketBalls[num].setBackgroundColor(Color.GREEN);
								    	ticketBetBalls.add((Integer)num);  
								    	setCheckBoxFalse();
								    	removeRandomNumbers();
								    	checkBlack.setChecked(true);
									}

								}
							}
						});								
						
		

			// Index i holds the image for number i, so a number can be used directly as the index.
			ticketBalls[1] = (ImageView)addTicketDialog.findViewById(R.id.ball1);
			ticketBalls[2] = (ImageView)addTicketDialog.findViewById(R.id.ball2);
			ticketBalls[3] = (ImageView)addTicketDialog.findViewById(R.id.ball3);
			ticketBalls[4] = (ImageView)addTicketDialog.findViewById(R.id.ball4);
			ticketBalls[5] = (ImageView)addTicketDialog.findViewById(R.id.ball5);
			ticketBalls[6] = (ImageView)addTicketDialog.findViewById(R.id.ball6);
			ticketBalls[7] = (ImageView)addTicketDialog.findViewById(R.id.ball7);
			ticketBalls[8] = (ImageView)addTicketDialog.findViewById(R.id.ball8);
			ticketBalls[9] = (ImageView)addTicketDialog.findViewById(R.id.ball9);
			ticketBalls[10] = (ImageView)addTicketDialog.findViewById(R.id.ball10);

			ticketBalls[11] = (ImageView)addTicketDialog.findViewById(R.id.ball11);
			ticketBalls[12] = (ImageView)addTicketDialog.findViewById(R.id.ball12);
			ticketBalls[13] = (ImageView)addTicketDialog.findViewById(R.id.ball13);
			ticketBalls[14] = (ImageView)addTicketDialog.findViewById(R.id.ball14);
			ticketBalls[15] = (ImageView)addTicketDialog.findViewById(R.id.ball15);
			ticketBalls[16] = (ImageView)addTicketDialog.findViewById(R.id.ball16);
			ticketBalls[17] = (ImageView)addTicketDialog.findViewById(R.id.ball17);
			ticketBalls[18] = (ImageView)addTicketDialog.findViewById(R.id.ball18);
			ticketBalls[19] = (ImageView)addTicketDialog.findViewById(R.id.ball19);
			ticketBalls[20] = (ImageView)addTicketDialog.findViewById(R.id.ball20);

			ticketBalls[21] = (ImageView)addTicketDialog.findViewById(R.id.ball21);
			ticketBalls[22] = (ImageView)addTicketDialog.findViewById(R.id.ball22);
			ticketBalls[23] = (ImageView)addTicketDialog.findViewById(R.id.ball23);
			ticketBalls[24] = (ImageView)addTicketDialog.findViewById(R.id.ball24);
			ticketBalls[25] = (ImageView)addTicketDialog.findViewById(R.id.ball25);
			ticketBalls[26] = (ImageView)addTicketDialog.findViewById(R.id.ball26);
			ticketBalls[27] = (ImageView)addTicketDialog.findViewById(R.id.ball27);
			ticketBalls[28] = (ImageView)addTicketDialog.findViewById(R.id.ball28);
			ticketBalls[29] = (ImageView)addTicketDialog.findViewById(R.id.ball29);
			ticketBalls[30] = (ImageView)addTicketDialog.findViewById(R.id.ball30);

			ticketBalls[31] = (ImageView)addTicketDialog.findViewById(R.id.ball31);
			ticketBalls[32] = (ImageView)addTicketDialog.findViewById(R.id.ball32);
			ticketBalls[33] = (ImageView)addTicketDialog.findViewById(R.id.ball33);
			ticketBalls[34] = (ImageView)addTicketDialog.findViewById(R.id.ball34);
			ticketBalls[35] = (ImageView)addTicketDialog.findViewById(R.id.ball35);
			ticketBalls[36] = (ImageView)addTicketDialog.findViewById(R.id.ball36);
			ticketBalls[37] = (ImageView)addTicketDialog.findViewById(R.id.ball37);
			ticketBalls[38] = (ImageView)addTicketDialog.findViewById(R.id.ball38);
			ticketBalls[39] = (ImageView)addTicketDialog.findViewById(R.id.ball39);
			ticketBalls[40] = (ImageView)addTicketDialog.findViewById(R.id.ball40);

			ticketBalls[41] = (ImageView)addTicketDialog.findViewById(R.id.ball41);
			ticketBalls[42] = (ImageView)addTicketDialog.findViewById(R.id.ball42);
			ticketBalls[43] = (ImageView)addTicketDialog.findViewById(R.id.ball43);
			ticketBalls[44] = (ImageView)addTicketDialog.findViewById(R.id.ball44);
			ticketBalls[45] = (ImageView)addTicketDialog.findViewById(R.id.ball45);
			ticketBalls[46] = (ImageView)addTicketDialog.findViewById(R.id.ball46);
			ticketBalls[47] = (ImageView)addTicketDialog.findViewById(R.id.ball47);
			ticketBalls[48] = (ImageView)addTicketDialog.findViewById(R.id.ball48);

			for (i = 1; i < 49; i++) {
				// ballNumber is captured per image, so each listener toggles its own number.
				final int ballNumber = i;
				ticketBalls[i].setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								
							int size = ticketBetBalls.size();
							// With ten numbers picked every tap is ignored, removals included.
							// Adding the 7th or later number writes nCr of the new count into the
							// amount, e.g. the 8th sets "1.4"; removing a number leaves the amount
							// as it is.
							if(size < 10){
							if (ticketBetBalls.contains(ballNumber)) {
								ticketBalls[ballNumber].setAlpha(255);
								int index = ticketBetBalls.indexOf(ballNumber);
								ticketBetBalls.remove(index);
								
							}else{
										
								ticketBalls[ballNumber].setAlpha(60);
								ticketBetBalls.add((Integer)ballNumber);  

								if(size+1 > 6){
									
										ticketAmount.setText(""+nCr(size+1));
									
								}										
							   }
							}
							}
						});
				 }
			
			for (i = 1; i < 49; i++) {
				try{
					// Each dialog number image is loaded from its own asset and scaled to 40 by
					// 40; a missing asset is logged and that image stays empty.
					Bitmap ticketKuglice = getBitmapFromAsset("balls/" + i + ".png");
					ticketBalls[i].setImageBitmap(ticketKuglice);
				}
				catch(IOException e){Log.i("loadTicketBalls", "Err: "+e);}			
			}
			
			// Slots 1 to 35 of the running draw; slot i shows the i-th drawn ball.
			ballImages[1] = (ImageView)findViewById(R.id.img1);
			ballImages[2] = (ImageView)findViewById(R.id.img2);
			ballImages[3] = (ImageView)findViewById(R.id.img3);
			ballImages[4] = (ImageView)findViewById(R.id.img4);
			ballImages[5] = (ImageView)findViewById(R.id.img5);
			ballImages[6] = (ImageView)findViewById(R.id.img6);
			ballImages[7] = (ImageView)findViewById(R.id.img7);
			ballImages[8] = (ImageView)findViewById(R.id.img8);
			ballImages[9] = (ImageView)findViewById(R.id.img9);
			ballImages[10] = (ImageView)findViewById(R.id.img10);
			
			ballImages[11] = (ImageView)findViewById(R.id.img11);
			ballImages[12] = (ImageView)findViewById(R.id.img12);
			ballImages[13] = (ImageView)findViewById(R.id.img13);
			ballImages[14] = (ImageView)findViewById(R.id.img14);
			ballImages[15] = (ImageView)findViewById(R.id.img15);
			ballImages[16] = (ImageView)findViewById(R.id.img16);
			ballImages[17] = (ImageView)findViewById(R.id.img17);
			ballImages[18] = (ImageView)findViewById(R.id.img18);
			ballImages[19] = (ImageView)findViewById(R.id.img19);
			ballImages[20] = (ImageView)findViewById(R.id.img20);
			
			ballImages[21] = (ImageView)findViewById(R.id.img21);
			ballImages[22] = (ImageView)findViewById(R.id.img22);
			ballImages[23] = (ImageView)findViewById(R.id.img23);
			ballImages[24] = (ImageView)findViewById(R.id.img24);
			ballImages[25] = (ImageView)findViewById(R.id.img25);
			ballImages[26] = (ImageView)findViewById(R.id.img26);
			ballImages[27] = (ImageView)findViewById(R.id.img27);
			ballImages[28] = (ImageView)findViewById(R.id.img28);
			ballImages[29] = (ImageView)findViewById(R.id.img29);
			ballImages[30] = (ImageView)findViewById(R.id.img30);
			
			ballImages[31] = (ImageView)findViewById(R.id.img31);
			ballImages[32] = (ImageView)findViewById(R.id.img32);
			ballImages[33] = (ImageView)findViewById(R.id.img33);
			ballImages[34] = (ImageView)findViewById(R.id.img34);
			ballImages[35] = (ImageView)findViewById(R.id.img35);

			// Slots 1 to 35 of the result table, filled from bitmapArray or from a state snapshot.
			resultBallImages[1] = (ImageView)findViewById(R.id.img1a);
			resultBallImages[2] = (ImageView)findViewById(R.id.img2a);
			resultBallImages[3] = (ImageView)findViewById(R.id.img3a);
			resultBallImages[4] = (ImageView)findViewById(R.id.img4a);
			resultBallImages[5] = (ImageView)findViewById(R.id.img5a);
			resultBallImages[6] = (ImageView)findViewById(R.id.img6a);
			resultBallImages[7] = (ImageView)findViewById(R.id.img7a);
			resultBallImages[8] = (ImageView)findViewById(R.id.img8a);
			resultBallImages[9] = (ImageView)findViewById(R.id.img9a);
			resultBallImages[10] = (ImageView)findViewById(R.id.img10a);
			
			resultBallImages[11] = (ImageView)findViewById(R.id.img11a);
			resultBallImages[12] = (ImageView)findViewById(R.id.img12a);
			resultBallImages[13] = (ImageView)findViewById(R.id.img13a);
			resultBallImages[14] = (ImageView)findViewById(R.id.img14a);
			resultBallImages[15] = (ImageView)findViewById(R.id.img15a);
			resultBallImages[16] = (ImageView)findViewById(R.id.img16a);
			resultBallImages[17] = (ImageView)findViewById(R.id.img17a);
			resultBallImages[18] = (ImageView)findViewById(R.id.img18a);
			resultBallImages[19] = (ImageView)findViewById(R.id.img19a);
			resultBallImages[20] = (ImageView)findViewById(R.id.img20a);
			
			resultBallImages[21] = (ImageView)findViewById(R.id.img21a);
			resultBallImages[22] = (ImageView)findViewById(R.id.img22a);
			resultBallImages[23] = (ImageView)findViewById(R.id.img23a);
			resultBallImages[24] = (ImageView)findViewById(R.id.img24a);
			resultBallImages[25] = (ImageView)findViewById(R.id.img25a);
			resultBallImages[26] = (ImageView)findViewById(R.id.img26a);
			resultBallImages[27] = (ImageView)findViewById(R.id.img27a);
			resultBallImages[28] = (ImageView)findViewById(R.id.img28a);
			resultBallImages[29] = (ImageView)findViewById(R.id.img29a);
			resultBallImages[30] = (ImageView)findViewById(R.id.img30a);
			
			resultBallImages[31] = (ImageView)findViewById(R.id.img31a);
			resultBallImages[32] = (ImageView)findViewById(R.id.img32a);
			resultBallImages[33] = (ImageView)findViewById(R.id.img33a);
			resultBallImages[34] = (ImageView)findViewById(R.id.img34a);
			resultBallImages[35] = (ImageView)findViewById(R.id.img35a);
			
            try {
			    
			    // The address comes from a string resource and userhash goes in a request header
			    // for every request of this connection.
			    socket = new SocketIO(getResources().getString(R.string.bingoAddress));
                socket.addHeader("x-nsbet-session", userhash);
			    socket.connect(new IOCallback() {
			        
			    	@Override
			        public void onMessage(JSONObject json, IOAcknowledge ack) {
			            try {
			                Log.i("SERVER MESSAGEEE JSOn", " " + json.toString(2));

			            } catch (JSONException e) {
			        		Log.i("SERVER MESSAGEEE Catch: ", " " + e);
			            }
			        }

			        @Override
			        public void onMessage(String data, IOAcknowledge ack) {			        	    	
			        	 	Message msg = handler.obtainMessage();
					        msg.obj = data;
					        msg.what = 0;
					        handler.sendMessage(msg);

			        	 	Log.i("SERVER MESSAGEEE onMessage", " " + data);

			        }

			        @Override
			        public void onError(SocketIOException socketIOException) {
			            Log.i("SERVER MESSAGEEE onError: ", " " + socketIOException);
			        }

			        @Override
			        public void onDisconnect() {
			            System.out.println("Connection terminated.");
			            Log.i("SERVER MESSAGEEE onDisconnect: ", " " );
			        }

			        @Override
			        public void onConnect() {
			            System.out.println("Connection established");
			            Log.i("SERVER MESSAGEEE onConnect: ", " " );
			        }

			        @Override
			        public void on(String event, IOAcknowledge ack, Object... args) {
			            // This is where you receive events!
			        	if(event.equals("state")){
			        		bingoVal = gson.fromJson(args[0].toString(), BingoJsonValues.class);				            
				            Message msg = handler.obtainMessage();
					        msg.what = 1;
					        handler.sendMessage(msg);
			        	}
			        	
			        	if(event.equals("ticketcanceled")){
			        		ticketCancel = gson.fromJson(args[0].toString(), G_ticketCancel.class);
				            Message msg = handler.obtainMessage();
					        msg.what = 7;
					        handler.sendMessage(msg);
			        	}
			        	
			        	if(event.equals("ticketreceipt")){
			        		ticketVal = gson.fromJson(args[0].toString(), G_ticket.class);
				            Message msg = handler.obtainMessage();
					        msg.what = 3;
					        handler.sendMessage(msg);
			        	}
			        	
			        	if(event.equals("tickethistory")){
				            Message msg = handler.obtainMessage();
				            msg.obj = args[0].toString();
					        msg.what = 4;
					        handler.sendMessage(msg);
							
			        	}
			        	if(event.equals("ticketlost")){
				            Message msg = handler.obtainMessage();
				            msg.obj = args[0].toString();
					        msg.what = 6;
					        handler.sendMessage(msg);
							
			        	}
			        	if(event.equals("ticketwon")){
				            Message msg = handler.obtainMessage();
				            msg.obj = args[0].toString();
					        msg.what = 5;
					        handler.sendMessage(msg);
							
			        	}
			            
			            
			        }
			    });
	
			    // A plain text message sent to the server once the connection is set up.
			    socket.send("Hello Server!");
			 
			tHandler = new Handler () {
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what) {
					case UPDATE_TIMER:
						updateBubanj();		
					break;
					}
				}
			};
			
			// Runs on the UI thread and dispatches by what code; codes outside 0 to 9 are ignored.
			handler = new Handler () {
				@Override
				public void handleMessage(Message msg) {
					int c = msg.what;
					
					if(c == 0) readTheMessage((String)msg.obj);//socketio message
					if(c == 1) continueThisGame();
					if(c == 2) animateBubanjBall();  
					if(c == 3) {
						try {
							showTicketDown();
							new getUserInfoBingo().execute((long) 0); // booked now: the re-read after the bet may have come first
						} catch (IOException e) {
							Log.i("showTicketDown", "Err: "+e);
						}
					}
					
					if(c == 4) showTicketHistory((String)msg.obj);  
					if(c == 5) {
						try {
							showTicketWon((String)msg.obj);
							new getUserInfoBingo().execute((long) 0); // the win is paid in
						} catch (JSONException e) {
							Log.i("showTicketWon", "Err: "+e);
						}
					}  
					
					if(c == 6) { 
						try {
							showTicketLost((String)msg.obj); 
						} catch (JSONException e) {
							Log.i("showTicketLost", "Err: "+e);
						}
					}
					if(c == 7) { 
						try {
							showTicketCancel();

							} catch (IOException e) {
							Log.i("showTicketCancel", "Err: "+e);
						}
					}
					if(c == 8) { 
					      // Subtracts a Lucky Six ticket's stake sent by luckySixSend, only while
					      // the shown balance is positive and larger than the stake; e.g. 5.00
					      // shown and 0.50 sent gives 4.5.
					      double shownBalance = Double.parseDouble(usrBalance.getText().toString());
					      if(shownBalance > 0.000000 && shownBalance > Double.parseDouble(msg.obj.toString())){
					    	  shownBalance = shownBalance-Double.parseDouble(msg.obj.toString());
					    	  usrBalance.setText(""+roundDecimals(""+shownBalance));
					      }
		
					}
					
					if(c == 9) { 

							
							// Cannot be cancelled; its only button stops the polling loop, the
							// socket and the timer and opens PokerTestActivity.
							AlertDialog alertDialog = new AlertDialog.Builder(SoccMain.this).create();    
				            alertDialog.setTitle("NSBetOnline...");
				        	alertDialog.setMessage("There is no internet connection !");


				        	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				        	    @Override
				        	    public void onClick(DialogInterface dialog, int which) {
				        	    	running = false;
									socket.disconnect();
									stopTimer();
									
									Intent intent = new Intent(SoccMain.this.getBaseContext(), PokerTestActivity.class);
		
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									SoccMain.this.finish();
									startActivity(intent);
				        	    }
				        	});

				        	alertDialog.setIcon(R.drawable.icon);
				        	alertDialog.setCancelable(false);
				        	alertDialog.show();
				        	
				        	isDialogShow = true;
					      	
					}
				}
			};
			
			} catch (Exception e) {
				 Log.i("SoccErr", "Err: " +e);
			}
			
			// Draw slots stay hidden until a ball lands in them.
			for (i = 1; i < 36; i++){
				ballImages[i].setVisibility(View.INVISIBLE);
			}
			}

		 
		 /**
		  * Only restores the images' full alpha; ticketBetBalls and the green backgrounds are left
		  * to the callers.
		  */
		 protected void removeRandomNumbers() {
			 for (int i = 1; i < 49; i++) {
					ticketBalls[i].setAlpha(255);	
				}			
			}
			
			@Override
			public void onDestroy() {
			    super.onDestroy();
			}
			
			/**
			 * Adds a row to the results popup with the ticket id as the row's view id, fills it
			 * through loadTlViews and setTlValues, and keeps the raw JSON in winList.
			 */
			public void showTicketWon(String data) throws JSONException{
			
				JSONObject winInfo = new JSONObject(data);
				View view = getLayoutInflater().inflate(R.layout.win_status_frame, winHolder, false);
		        view.setId(Integer.parseInt(winInfo.get("ticketid").toString()));
		        loadTlViews(view);
		        setTlValues(winInfo.get("roundid").toString(), winInfo.get("ticketid").toString(), winInfo.get("payout").toString(), winInfo.get("ticketstatus").toString());
				winHolder.addView(view);
				winList.put(data);
			}
			
			/**
			 * Adds a result row and also records the data in winList, which controls the popup in
			 * slideInResultTable. showTicketWon records wins there too.
			 */
			public void showTicketLost(String data) throws JSONException{
	
				JSONObject winInfo = new JSONObject(data);
				
				View view = getLayoutInflater().inflate(R.layout.win_status_frame, winHolder, false);

		        view.setId(Integer.parseInt(winInfo.get("ticketid").toString()));
		        loadTlViews(view);
		        setTlValues(winInfo.get("roundid").toString(), winInfo.get("ticketid").toString(), winInfo.get("payout").toString(), winInfo.get("ticketstatus").toString());
		        
		        
		        winHolder.addView(view);
				
				winList.put(data);
			}
			
		 /**
		  * True only when an active network exists and reports itself connected.
		  */
		 private boolean checkInternetConnection()
		 {
		  
		  ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		     if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected()){
		             return true;
		     }
		            
		  else
		  {
		   return false;
		  }
		 }
		 
			
			/**
			 * Every 5 seconds checks the connection and posts what 9 once it is lost and no dialog
			 * is shown; an exception only ends one pass, and the loop ends when running becomes
			 * false.
			 */
			private Thread refreshThread = new Thread(){
				@Override
					public void run() {
						while(running) {
							try {
								Thread.sleep(5000);

								if(checkInternetConnection()){
									Log.i("AAAAAAAAAAAAAAAAAAAAAA", "JEST");
								}else if(!isDialogShow){
									Message msg = handler.obtainMessage();
									msg.what = 9;
									handler.sendMessage(msg);
								}
					
							} catch (Exception e) {
								Log.i("REFRESHAJ THREAD", "Error: "+e);
							}
						}
					}
				};
		 
			/**
			 * Unchecking a box that is checked runs its listener, which clears ticketBetBalls and
			 * that group's green backgrounds.
			 */
			protected void setCheckBoxFalse() {
				checkRed.setChecked(false);
				checkGreen.setChecked(false);
				checkBlue.setChecked(false);
				checkPurple.setChecked(false);
				checkBrown.setChecked(false);
				checkYellow.setChecked(false);
				checkOrange.setChecked(false);
				checkBlack.setChecked(false);
			}

			 /**
			  * Leaves this screen for playingHistory with the raw history JSON, the session hash
			  * and the last known balance string.
			  */
			 public void showTicketHistory(String data){
			    	running = false;
			    	socket.disconnect();
			    	stopTimer();

			    	Intent intent = new Intent(getBaseContext(), playingHistory.class);
					intent.putExtra("userhash", userhash);
					intent.putExtra("history", data);
					intent.putExtra("balance", balance);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SoccMain.this.finish();
					startActivity(intent);				
			 }


			/**
			 * Sends the ticket id and round id; the server's ticketcanceled reply reaches
			 * showTicketCancel as what 7.
			 */
			public static void cancelTicket(final int ticketID, final int roundID, final int position){

					JSONObject ticketJson = new JSONObject() {
						{      
						    try{					    
						    	put("ticketid",  ticketID);
								put("roundid",  roundID);
						    }catch(Exception e){
						    	Log.i("JSONObject ticketa", "Err: "+e);
						    }
					    }
					};
					
					socket.emit("cancelticket", ticketJson);
			}  
	  
			public void showTicketDown() throws IOException{
				
					// Takes the first free slot and marks it used; c stops later free slots from
					// being taken, and with no free slot position stays 0.
					int size = ticketVal.rounds.size();                                                                      	
					int c = 1;
					int position = 0;
					for (int i = 0; i < 11; i++) {
						 
						if(ticketFree[i] && c == 1){
							ticketFree[i] = false;
							position = i;
							c = 2;
						}
					} 
					
					
					
					
					if(size > 0){
						ticketPlayed = true;
						
						// One view per round the ticket covers, all with the ticket id as view id,
						// and one viewBallsArray entry per view. Example: ticket 1234 with numbers
						// 3, 17 and 22 adds "1234_3,17,22", which showMeTheBalls splits again.
						for (int i = 0; i < size; i++) {
							
							 View view = getLayoutInflater().inflate(R.layout.bingo_ticket_frame, ticketListHolder, false);
					        view.setId(ticketVal.ticketid);
					        
				                         loadViews(view);
				                         setTicketClose(ticketVal.ticketid, ticketVal.rounds.get(i).roundid, position, view);
				                         viewArray.add(view);
				                         setTicketID("" + ticketVal.ticketid);
				                         setRoundID("" + ticketVal.rounds.get(i).roundid_today);
				                         setBet("" + ticketVal.amount);
				                         
				                         String a = "";
				                         for(int j = 0; j < ticketVal.numbers.length; j++){
											kuglica = getBitmapFromAsset("balls/" + ticketVal.numbers[j] + ".png");
											setBall(kuglica, j);
				                                 if(j == 0)a = "" + ticketVal.numbers[j];
				                                 else a += "," + ticketVal.numbers[j];
				                         }
				                         
				                         viewBallsArray.add(ticketVal.ticketid + "_" + a);
				                         
				                         viewArray.lastIndexOf(view);
				                         
				                         ticletListHolder.addView(view);
									}
												
										}
				
					
			}

			public void showTicketCancel() throws IOException{

				// Adds the cancelled stake back to the shown balance, hides the view found by the
				// ticket id and then re-reads the balance from the server.
				Float bl = Float.parseFloat(usrBalance.getText().toString()) + Float.parseFloat(ticketCancel.amount);
				
				usrBalance.setText(""+bl);
				   									
				findViewById(ticketCancel.ticketid).setVisibility(View.GONE);
				
				new getUserInfoBingo().execute((long)0);
	
			}

			/**
			 * Recycles the bitmap and asks for a garbage collection.
			 */
			public static void clearBitmap(Bitmap bm) {
			    bm.recycle();
			    System.gc();
			}

			/**
			 * Shows the countdown panel on a transparent background, sliding in from the left.
			 */
			public void slideInCountDown(){
				ballHolder.setVisibility(View.INVISIBLE);
				resultHolder.setVisibility(View.VISIBLE);
				resultHolder.setBackgroundColor(Color.TRANSPARENT);
				countDownHolder.setVisibility(View.VISIBLE);
				resultHolder.startAnimation(slideLeft);	
			}
			
			/**
			 * The panels are hidden only when the slide ends, so they stay visible while they
			 * move.
			 */
			public void slideOutCountDown(){

				slideOutLeft.setAnimationListener(new AnimationListener()
			    {
			        public void onAnimationStart(Animation animation) {}
			        public void onAnimationRepeat(Animation animation) {}
			        public void onAnimationEnd(Animation arg0) {
		               	countDownHolder.setVisibility(View.GONE);
						resultHolder.setVisibility(View.GONE);	 
			        }
			    });
				
				resultHolder.startAnimation(slideOutLeft);			
			}


			/**
			 * Called when the draw view's slide-out ends. It shows the loss popup if a loss is
			 * recorded and removes ticket views of the round just drawn, with one viewBallsArray
			 * entry each. The result table is shown only when all 35 balls are in bitmapArray;
			 * with fewer, the bitmaps are recycled and the table stays hidden.
			 */
			public void slideInResultTable(){

			
				 ActivityManager activityManager =                     
	                     (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			     ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			     activityManager.getMemoryInfo(mi);

				// ballImages are cleared first, because the bitmaps they showed are recycled below
				// or in slideOutResultTable, and drawing a recycled bitmap throws.
				for (int i = 1; i <= 35; i++) {
					ballImages[i].setImageBitmap(null);
				}
				
				if(ticketPlayed){
					// winList is only appended to, in showTicketWon and showTicketLost, and is never
					// cleared. After the first result the popup therefore shows on every later round
					// in which a ticket was played.
					if(winList.length() > 0){
						ticketLost.show();
						ticketLost.setCancelable(true);
						lostPopup = true;
						ticketPlayed = false;
					}
				 }
				
				for (int i = 0; i < viewArray.size(); i++) {
					TextView tk = (TextView) viewArray.get(i).findViewById(R.id.round_ID);
	 			
					// Tickets of the round just drawn, whose round text equals status, lose their
					// view here.
					if(tk.getText().equals(status.getText())){
						for (int j = 0; j < viewBallsArray.size(); j++) {
							String a[] = viewBallsArray.get(j).split("_");
							int id = viewArray.get(i).getId();
							int idz = Integer.parseInt(a[0]);
							if(id == idz){ viewBallsArray.remove(j); break; } // showMeTheBalls no longer looks for it
						}
						ticketListHolder.removeView(viewArray.get(i));
					}
				}

				ticketHolder.setVisibility(View.INVISIBLE);
				ballHolder.setVisibility(View.INVISIBLE);
				ballHolderResult.setVisibility(View.VISIBLE);
				
				if(bitmapArray.size() == 35){
				
				for (int i = 0; i < bitmapArray.size(); i++) {
					if(i < 35){
						resultBallImages[i+1].setImageBitmap(bitmapArray.get(i));
					}				
				}
				
				    resultHolder.setVisibility(View.VISIBLE);
					resultHolder.setBackgroundResource(R.drawable.results);
					resultHolder.startAnimation(slideLeft);

				}else {
					for (int i = 0; i < bitmapArray.size(); i++) {
						bitmapArray.get(i).recycle();				
					}
					bitmapArray.clear();
				}			
			}
			
			/**
			 * Dismisses the results popup only if slideInResultTable opened it, then slides the
			 * result table out.
			 */
			public void slideOutResultTable(){
				if(lostPopup){
					ticketLost.dismiss();
					lostPopup = false;
				}
				resultHolder.setVisibility(View.GONE);
				ballHolderResult.setVisibility(View.GONE);

				// Bitmaps are recycled only after the slide ends, because resultBallImages still shows
				// them while it moves.
				slideOutLeft.setAnimationListener(new AnimationListener(){
			        @Override
			        public void onAnimationStart(Animation animation) {}
			        @Override
			        public void onAnimationRepeat(Animation animation) {}
			        @Override
			        public void onAnimationEnd(Animation animation) {
			        	for (int i = 0; i < bitmapArray.size(); i++) {
			        		bitmapArray.get(i).recycle();				
						}
			        	bitmapArray.clear();
			        }
			    });
				
				resultHolder.startAnimation(slideOutLeft);
			}
			
			/**
			 * Bitmaps of the last round are recycled here since the result table no longer shows
			 * them.
			 */
			public void slideInBall(){
				bubanj.setVisibility(View.VISIBLE);
				ballHolder.setVisibility(View.VISIBLE);
				ballHolder.startAnimation(slideLeft);	   
				
				for (int i = 0; i < bitmapArray.size(); i++) {
					bitmapArray.get(i).recycle();				
				}
				bitmapArray.clear();
						
			}
			
			/**
			 * Shows the ticket list, sliding in from the right.
			 */
			public void slideInTicket(){
				ticketHolder.setVisibility(View.VISIBLE);
				ticketHolder.startAnimation(slideRight);				
			}
			
			/**
			 * slideInResultTable runs only when the slide ends, so the result table appears after
			 * the draw view has left.
			 */
			public void slideOutBall(){
				bubanj.setVisibility(View.INVISIBLE);
				
				slideOutLeft.setAnimationListener(new AnimationListener(){
			        @Override
			        public void onAnimationStart(Animation animation) {}
			        @Override
			        public void onAnimationRepeat(Animation animation) {}
			        @Override
			        public void onAnimationEnd(Animation animation) {
			        	ballHolder.clearAnimation();
			        	ballHolder.setVisibility(View.INVISIBLE);			        	
			        	slideInResultTable();
			        }
			    });
				
				ballHolder.startAnimation(slideOutLeft);
			}
			
			/**
			 * The ticket list is hidden when its slide ends.
			 */
			public void slideOutTicket(){								

				slideOutRight.setAnimationListener(new AnimationListener(){
			        @Override
			        public void onAnimationStart(Animation animation) {}
			        @Override
			        public void onAnimationRepeat(Animation animation) {}
			        @Override
			        public void onAnimationEnd(Animation animation) {
			        	ticketHolder.clearAnimation();
			        	ticketHolder.setVisibility(View.INVISIBLE);			        	
			         }
			    });
				
				ticketHolder.startAnimation(slideOutRight);
				
			}
			
			public void continueThisGame(){
				// Restores the screen from a state snapshot in three phases; any exception ends
				// the restore and is logged. Example: lastmessage "countdown 45" starts a 45 000
				// ms countdown with 1 s ticks and shows the countdown and ticket list.
				try {
					String[] statMsg = bingoVal.lastmessage.split(" ");
					status.setText(bingoVal.roundid_today);
					roundNumber = Integer.parseInt(bingoVal.roundid_today);
					if(statMsg[0].equals("countdown")) {
						int countdown = Integer.parseInt(statMsg[1]);	
        				MyCount counter = new MyCount(countdown*1000,1000);
                        counter.start();

                        slideInCountDown();
						slideInTicket();
						
						}
					else if(statMsg[0].equals("next")) {					
						// balls.length is the length of the array in the snapshot.
						if (bingoVal.balls.length > 0) {
							if(!started){
								startTimer();
								started = true;
							}
							for (int i = 0; i < bingoVal.balls.length; i++) {
								try{
								Bitmap ball = getBitmapFromAsset("balls/" + bingoVal.balls[i].toString() + ".png");
								
								// i + 1 is used because slot 0 of resultBallImages is never bound. The
								// same offset applies to ballImages below.
								resultBallImages[i + 1].setImageBitmap(ball);

							} catch (IOException e) {
								Log.i("continueThisGame FOR ", "Err: "+e);
							}
							}
							slideInResultTable();
						}

					} else{//ako je runda u toku / prikazi kuglice, ticket
						if (bingoVal.balls.length > 0) {	

							slideInBall();
							slideInTicket();
							
							if(!started){
								startTimer();
								started = true;
							}
						
						// Bitmaps of an earlier round are recycled before this round's balls are
						// loaded into bitmapArray and slots 1 onward.
						for (int i = 0; i < bitmapArray.size(); i++) {
							bitmapArray.get(i).recycle();				
						}
						bitmapArray.clear();
						
						for (int i = 0; i < bingoVal.balls.length; i++) {
							try{
							Bitmap ball = getBitmapFromAsset("balls/" + bingoVal.balls[i].toString() + ".png");
							bitmapArray.add(ball);
							ballImages[i + 1].setImageBitmap(bitmapArray.get(i));
							ballImages[i + 1].setVisibility(View.VISIBLE);
						} catch (IOException e) {
							Log.i("continueThisGame FOR ", "Err: "+e);
						}
					}
					
															}
					}
					
					// Each listed ticket gets a view; ticketFree is marked by the ticket's order
					// in the list and the close button gets order + 1 as position.
					int size = bingoVal.tickets.size();
					
					if(size > 0){
						ticketPlayed = true;
						for (int i = 0; i < size; i++) {
							
							View view = getLayoutInflater().inflate(R.layout.bingo_ticket_frame, ticletListHolder, false);
						        view.setId(bingoVal.tickets.get(i).ticketid);
						        
					                         loadViews(view);
					                         ticketFree[i] = false;


					                         setTicketClose(bingoVal.tickets.get(i).ticketid, bingoVal.tickets.get(i).roundid, i+1, view);
					                         
					                         viewArray.add(view);
					                         setTicketID("" + bingoVal.tickets.get(i).ticketid);
					                         setRoundID("" + bingoVal.tickets.get(i).roundid_today);
					                         setBet("" + bingoVal.tickets.get(i).amount);
					                         
					                         String a = "";
					                         for(int j = 0; j < bingoVal.tickets.get(i).numbers.length; j++){
					                                 Bitmap ball = getBitmapFromAsset("balls/" + bingoVal.tickets.get(i).numbers[j] + ".png");
					                                 setBall(ball, j);
					                                 if(j == 0)a = "" + bingoVal.tickets.get(i).numbers[j];
					                                 else a += "," + bingoVal.tickets.get(i).numbers[j];
					                         }
					                         
					                         viewBallsArray.add(bingoVal.tickets.get(i).ticketid + "_" + a);
					                         
					                         ticletListHolder.addView(view);
										}
						
						// Tickets of the running round lose their close button, so they cannot be
						// cancelled while it is drawn.
						for (int i = 0; i < viewArray.size(); i++) {
							TextView c = (TextView) viewArray.get(i).findViewById(R.id.round_ID);
							
							int a = Integer.parseInt(c.getText().toString());
							int b = Integer.parseInt(bingoVal.roundid_today);
							
							if(b == a){
								viewArray.get(i).findViewById(R.id.ticket_close).setVisibility(View.GONE);
							}
						}
								
								
						}
					
				} catch (Exception e) {
					Log.i("continueThisGame", "Err: "+e);
				}
				
				
			}
			
			/**
			 * True when the round number shown in the view equals roundNum; a non-numeric round
			 * text throws.
			 */
			public boolean isThisRightRoung(View view, int roundNum){				
				TextView roundida = (TextView) view.findViewById(R.id.round_ID);
				if(roundNum == Integer.parseInt(roundida.getText().toString())) return true;
				else return false;
			}
			
			/**
			 * Minimum stake for a count of numbers, by table: 0.5 for 7, 1.4 for 8, 4.2 for 9,
			 * 10.5 for 10 and 0 for any other count.
			 */
			public  double nCr(int n){
				double res = 0;
				if(n == 7){
				res = 0.5;
				}
				if(n == 8){ 
				res = 1.4;
				}
				if(n == 9){
				res = 4.2;
				}
				if(n == 10){
					res = 10.5;
				}
				return res;
			}
			
			/**
			 * Same exit as the exit image: stop the loop, socket and timer, then return to
			 * gameSelector.
			 */
			@Override
			public void onBackPressed(){
				running = false;
				socket.disconnect();
				stopTimer();
				Intent intent = new Intent(getBaseContext(), gameSelector.class);
				intent.putExtra("username", "");
				intent.putExtra("password", "");
				intent.putExtra("userhash", userhash);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SoccMain.this.finish();
				startActivity(intent);				
			}
			
			/**
			 * Decodes an asset and returns a 40 by 40 copy; an unreadable asset throws IOException
			 * to the caller.
			 */
			private Bitmap getBitmapFromAsset(String strName) throws IOException {	
				AssetManager assetManager = getAssets(); 
				InputStream istr = assetManager.open(strName);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;				
				Bitmap decoded = BitmapFactory.decodeStream(istr, null, options);
				 
				return Bitmap.createScaledBitmap(decoded, 40, 40, true);
			}
			
			/**
			 * Same as getBitmapFromAsset but returns a 120 by 120 copy.
			 */
			private Bitmap getBitmapFromAsset2(String strName) throws IOException {	
				AssetManager assetManager = getAssets(); 
				InputStream istr = assetManager.open(strName);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;				
				Bitmap decoded = BitmapFactory.decodeStream(istr, null, options);
				 
				return Bitmap.createScaledBitmap(decoded, 120, 120, true);
			}

	public void readTheMessage(String message){	
				try {
					// The first word selects the action. Examples: "ball 7 23" lands number 23 in
					// slot 7; "countdown 45" starts a 45 s countdown; for "new" the third word is
					// today's round number; "next" ends the draw.
					String[] words = message.split(" ");

					if(words[0].equals("ball")){
						showMeTheBalls(message);
					}
					if(words[0].equals("next")){
						
						// slideOutBall's end runs slideInResultTable; the draw slots are hidden
						// and the drum timer stopped right away.
						slideOutBall();
						slideOutTicket();
					
						cleanAll();
						stopTimer();
					}
					if(words[0].equals("countdown")){   
						// Closes the previous result table before the countdown and ticket list
						// slide in.
						slideOutResultTable();
						slideInCountDown();
						slideInTicket();
						  countdown(message);
					}
				
					if(words[0].equals("new")){
						status.setText(""+words[2]);
						roundNumber = Integer.parseInt(words[2]);
						
						slideOutCountDown();
						slideInBall();
						slideInTicket();

						// Restarts the drum after "next" stopped it; a started TimerTask cannot be
						// scheduled twice, so this relies on stopTimer having run.
						startTimer();
						
						
						 // Tickets of the round just started lose their close button.
						 for (int i = 0; i < viewArray.size(); i++) {
			 					if(!words[2].equalsIgnoreCase("")){
			 					  TextView c = (TextView) viewArray.get(i).findViewById(R.id.round_ID);
			 					  int a = Integer.parseInt(c.getText().toString());
			 					  int b = Integer.parseInt(words[2]);
			 		              if(b == a){
			 		            	viewArray.get(i).findViewById(R.id.ticket_close).setVisibility(View.GONE);
			 					  }				
			 				}
			 		  		}
					}
					
				} catch (Exception e) {
					Log.i("readTheMessage", "Err: "+e);
				}	
	}
	
	
		/**
		 * The second word is the number of seconds; e.g. "countdown 30" starts a 30 000 ms
		 * countdown with 1 s ticks.
		 */
		private void countdown (String message){
				int countdown = Integer.parseInt(message.split(" ")[1]);	
				MyCount counter = new MyCount(countdown*1000,1000);
                counter.start();
		}
		
		
		/**
		 * Shows the time left as mm:ss on every tick and clears the text when it ends.
		 */
		public class MyCount extends CountDownTimer {
			   public MyCount(long millisInFuture, long countDownInterval) {
			       super(millisInFuture, countDownInterval);
			   }

			   @Override
			   public void onFinish() {
				   countdownView.setText("");
			   }

			   @Override
			   public void onTick(long millisUntilFinished) {
				   countdownView.setText("" + formatTime(millisUntilFinished));
			   }
			}
		
		//briesni kuglice
		public void cleanAll(){
		for (int i = 1; i < 36; i++){			
			ballImages[i].setVisibility(View.INVISIBLE);
			counter = 0;
		}
		}
		
		public void showMeTheBalls(String balls){
			final String[] sepBalls = balls.split(" ");

			try {	  
				// Example: "ball 7 23" sets slot 7 and loads the asset "balls/23.png" at its
				// stored size.
				ballPosition  = Integer.parseInt(sepBalls[1]);
					kuglica = getBitmapFromAssets(this, "balls/"+ sepBalls[2], 120, 120);                   
					bitmapArray.add(kuglica);
					// Bitmaps compare by reference, so the new bitmap's index is its position at
					// the end of bitmapArray.
					bitmapPosition = bitmapArray.indexOf(kuglica);
					
					// Makes the running timer post the drop animation; period and adelay only
					// affect a later startTimer.
					sleep = true;
					period = 1000;
					adelay = 500;	
					
					counter++;
			} catch (Exception e) {
				Log.i("showMeTheBalls", "Err: "+e);
			}

		    try {
                         	final int size = viewBallsArray.size();

                                // Each entry "ticketid_numbers" is split, and every hit on a view
                                // of the current round raises that ticket image, j = 0 to 9, to
                                // full alpha from the 120 setBall gave it.
                                if(size > 0){                                        
                                        for(int i = 0; i < size; i++){
                                                String[] splited = viewBallsArray.get(i).split("_");
                                                        int id = Integer.parseInt(splited[0]);
                                                String[] splitedBalls = splited[1].replace("[", "").replace("]", "").split(",");
                                                              
                                                final int size2= splitedBalls.length;
                                                        for(int j = 0; j < size2; j++){

                                                                if(splitedBalls[j].equals(sepBalls[2])){
                                                                	
                                                                        View a = findViewById(id);
                                                                        if(isThisRightRoung(a, roundNumber)){
                                                                        	if(j == 0)((ImageView) a.findViewById(R.id.ticket_ball_1)).setAlpha(255);
                                                                                if(j == 1)((ImageView) a.findViewById(R.id.ticket_ball_2)).setAlpha(255);
                                                                                if(j == 2)((ImageView) a.findViewById(R.id.ticket_ball_3)).setAlpha(255);
                                                                                if(j == 3)((ImageView) a.findViewById(R.id.ticket_ball_4)).setAlpha(255);
                                                                                if(j == 4)((ImageView) a.findViewById(R.id.ticket_ball_5)).setAlpha(255);
                                                                                if(j == 5)((ImageView) a.findViewById(R.id.ticket_ball_6)).setAlpha(255);
                                                                                if(j == 6)((ImageView) a.findViewById(R.id.ticket_ball_7)).setAlpha(255);
                                                                                if(j == 7)((ImageView) a.findViewById(R.id.ticket_ball_8)).setAlpha(255);
                                                                                if(j == 8)((ImageView) a.findViewById(R.id.ticket_ball_9)).setAlpha(255);
                                                                                if(j == 9)((ImageView) a.findViewById(R.id.ticket_ball_10)).setAlpha(255);
                                                                        }
                                                                }
                                                        }
                                        }

                                        }
		   } catch (Exception e) {
		   	 Log.i("showMeTheBalls ColorBalls", "Err: "+e);
		   }
		}
		
		/**
		 * Two bitmaps are equal here when their raw pixel bytes match; each buffer is sized height
		 * times row bytes.
		 */
		public boolean equals(Bitmap bitmap1, Bitmap bitmap2) {
		    ByteBuffer buffer1 = ByteBuffer.allocate(bitmap1.getHeight() * bitmap1.getRowBytes());
		    bitmap1.copyPixelsToBuffer(buffer1);

		    ByteBuffer buffer2 = ByteBuffer.allocate(bitmap2.getHeight() * bitmap2.getRowBytes());
		    bitmap2.copyPixelsToBuffer(buffer2);

		    return Arrays.equals(buffer1.array(), buffer2.array());
		}
		
			/**
			 * Cuts to two decimals without rounding: "1.456" gives 1.45, "2.5" gives 2.5 and "3"
			 * gives 3. Text that fails to parse, e.g. "5.", is logged and gives 0.
			 */
			public float roundDecimals(String number)
			{
				float numb = 0;
				if(number.contains(".")){
					try {
						StringTokenizer tokens = new StringTokenizer(number, ".");
						String first = tokens.nextToken();
						String second = tokens.nextToken();  

						if(second.length()>1){
							String ab = second.substring(0, 2);
							numb =  Float.parseFloat(first+"."+ab);
						}else{
							numb =  Float.parseFloat(first+"."+second);
						}	
					} catch (Exception e) {
						Log.i("roundDecimals", "Error: " +e);
					}
				}else{
					numb =  Float.parseFloat(number);
				}

				return  numb;
			}
			
			/**
			 * Example: 75 000 ms gives "01:15"; whole hours are dropped by the modulo 60.
			 */
			public String formatTime(long millis) {
			    long seconds = millis / 1000;
				long minutes = seconds / 60;
			    seconds = seconds % 60;
			    minutes = minutes % 60;

			    String sec = String.valueOf(seconds);
			    String min = String.valueOf(minutes);

			    if (seconds < 10){
			        sec = "0" + seconds;
			    }
			    if (minutes < 10){
			        min = "0" + minutes;
			    }	        
			    return min + ":" + sec;
			}
			
				/**
				 * Each run either posts what 2 and blocks one second when sleep is set, or waits
				 * 30 ms and posts one drum frame. Timer runs its tasks on one thread, so runs do
				 * not overlap.
				 */
				private void startTimer(){
					isStop = false;
					if (mTimer == null) mTimer = new Timer();
					if (mTimerTask == null) {
						mTimerTask = new TimerTask() {
							@Override
							public void run() {
								do {
									try {
										if(sleep){ 
											Message msg = handler.obtainMessage();
											msg.what = 2;
											handler.sendMessage(msg);
											Thread.sleep(1000);
											sleep = false;
											period = 30;
											adelay = 0;
										} else{
											bubanjVisible = false;
											Thread.sleep(30);
											sendMessage(UPDATE_TIMER);  
										}
									} catch (InterruptedException e) {}						
								} while(isPause);
								adelay = 0;
							}
						};
					}	
					
					// A TimerTask can be scheduled only once, so calling this twice without
					// stopTimer in between throws IllegalStateException.
					if(mTimer != null && mTimerTask != null)
						mTimer.schedule(mTimerTask, adelay, period);		
				}
				
				/**
				 * A cancelled Timer cannot be reused, so both references are nulled and startTimer
				 * can build new ones. bubanjFrame restarts the frame cycle at 0. A drop not yet played
				 * goes with the timer: bitmapArray is emptied before the next start.
				 */
				private void stopTimer(){
					isStop = true;
					bubanjFrame = 0;
					sleep = false;
					period = 30;
					adelay = 0;
					if(mTimer != null){
						mTimer.cancel();
						mTimer = null;
					}
					
					if(mTimerTask != null){
						mTimerTask.cancel();
						mTimerTask = null;
					}
				}
				
				/**
				 * Posts the id to tHandler once tHandler exists; earlier calls are dropped.
				 */
				public void sendMessage(int id){
					if(tHandler != null){
						Message message = Message.obtain(tHandler, id);
						tHandler.sendMessage(message);
					}
				}
					
				/**
				 * Loads frame "bingoBalls/<n>.png" and advances n. Recycling the old frame before
				 * the new one is set is fine because both happen in the same UI-thread step,
				 * before the next draw.
				 */
				private void updateBubanj(){
					
					if(!sleep){
						if(bubanjFrame > 74) bubanjFrame = 0;
						try{				
							if(bubanjImg != null){
								bubanjImg.recycle();
								bubanjImg = null;
							}
				
							bubanjImg = getBitmapFromAssets(this, "bingoBalls/"+bubanjFrame, 120, 120);			
							bubanj.setImageBitmap(bubanjImg);
							bubanjFrame++;
						} catch(Exception e){
							Log.i("updateBubanj", "Err: "+e);
						}
					}
				}
				
				
				/**
				 * Sample factor from the smaller side's ratio to the requested size. Example: a
				 * 480 by 240 image with a request of 120 by 120 gives round(240 / 120) = 2.
				 */
				public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
				    // Raw height and width of image
				    final int height = options.outHeight;
				    final int width = options.outWidth;
				    int inSampleSize = 1;

				    if (height > reqHeight || width > reqWidth) {

				        // Calculate ratios of height and width to requested height and width
				        if(width > height)
				        	inSampleSize = Math.round((float)height / (float)reqHeight);
				        else
				        	inSampleSize = Math.round((float)width / (float)reqWidth);
				    }
				    
				    return inSampleSize;
				}
				
				/**
				 * Decodes strName plus ".png" at its stored size; a missing asset gives null.
				 */
				public static Bitmap getBitmapFromAssets(Context context, String strName, int reqWidth, int reqHeight) {	
					AssetManager assetManager = context.getAssets();	
					Bitmap bitmap = null; 
					
					try {
						InputStream istr = assetManager.open(strName + ".png");
						bitmap =  BitmapFactory.decodeStream(istr);
					} catch (IOException e) {}
			        
					return bitmap;
				}
				
				
				/**
				 * Shows the newest ball in bubanjBall with the scale animation and, when it ends,
				 * moves the bitmap into slot ballPosition of ballImages.
				 */
				public void animateBubanjBall(){
					
					bubanjBall.setImageBitmap(bitmapArray.get(bitmapPosition));
		            Animation logoMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim);

					logoMoveAnimation.setAnimationListener(new AnimationListener()
				    {
				        public void onAnimationStart(Animation animation) {bubanjBall.setVisibility(View.VISIBLE);}
				        public void onAnimationRepeat(Animation animation) {}
				        public void onAnimationEnd(Animation animation) {
				        	bubanjBall.clearAnimation();
				        	bubanjBall.setVisibility(View.INVISIBLE);
							ballImages[ballPosition].setImageBitmap(bitmapArray.get(bitmapPosition));
							ballImages[ballPosition].setVisibility(View.VISIBLE);
				        }
				    });
					                    
					bubanjBall.startAnimation(logoMoveAnimation);
				}
		
			/**
			 * Posts the session hash to userInfo.php, keeps the "balance" field of the reply in
			 * balance and shows it. On any network or JSON failure both are left unchanged.
			 */
			private class getUserInfoBingo extends AsyncTask<Long, Integer, Integer> {
		
				/**
				 * Stays empty when the request fails, so new JSONObject throws in onPostExecute
				 * and the balance is left as it is.
				 */
				String response = "";
		
				@Override
				protected Integer doInBackground(Long... params) {
					try {		
						HttpClient client = new DefaultHttpClient();
						client.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);

						HttpPost request = new HttpPost(getResources().getString(R.string.urlRequests) + "userInfo.php" );
						List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
						// The form field message carries a small JSON object with the session
						// hash.
						postParameters.add(new BasicNameValuePair("message", "{\"hash\":\""+userhash+"\"}"));
			
						UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
						formEntity.setContentEncoding("application/x-www-form-urlencoded");
						request.setEntity(formEntity);
						HttpResponse hr = client.execute(request);
						BufferedReader bis = new BufferedReader(new InputStreamReader(hr.getEntity().getContent()));
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
						int current = 0;
						while ((current = bis.read()) != -1) baf.append((byte) current);

			  		  	response = new String(baf.toByteArray());
					 } catch(Exception e) {
			             e.printStackTrace();
			         }  
				
					return 0;
				}
		
				@Override
				protected void onPostExecute(Integer result) {
					JSONObject json;
					try {	
						 json =new JSONObject(response);
						 String uuserBalance = json.getString("balance");
			    		 balance = uuserBalance; // the bet check and History read it
			    		 
				    	  usrBalance.setText(""+roundDecimals(uuserBalance));
						 
						
		 			  	}catch (Exception e) {
		 			    	Log.i("===GetUserInfo====", "GRESKA: " + e);
		 			    }
				}
			}
		
		/**
		 * Takes six numbers from the head of the shuffled pool, refilling and reshuffling 1 to 48
		 * when it is empty, and marks each at alpha 60; numbers already in ticketBetBalls are not
		 * checked.
		 */
		private void setRandomNumbersForTicket(){

		    for(int i=0; i < 6; i++){
		         
		    	if(list.isEmpty()){
		    		 for(int j=1;j<=48;j++){
		     		    list.add(Integer.valueOf(j));
		     		}
					 Collections.shuffle(list);
				}	    
		    	int random = list.remove(0);
		    	
		    		ticketBalls[random].setAlpha(60);
		    		ticketBetBalls.add((Integer)random);		    		
		    }
		}
		
		/**
		 * Runs on the Lucky Six sending thread. The payload holds the stake rounded to two
		 * decimals, the six collected numbers and one round; luckySixNumbers is then replaced so
		 * the next group starts empty, and what 8 lowers the shown balance on the UI thread.
		 */
		private void luckySixSend(final float amount){

			JSONObject ticketJson = new JSONObject() {
				{      
				    try{					    
						BigDecimal a = new BigDecimal(amount);
						a = a.divide((new BigDecimal("1")), 2, BigDecimal.ROUND_HALF_UP);

					    put("amount", a);
						put("numbers", luckySixNumbers);
						put("rounds", 1);
				    }catch(Exception e){
				    	Log.i("JSONObject ticketa", "Err: "+e);
				    }
			    }
			};
			luckySixNumbers = new JSONArray();
			socket.emit("addticket", ticketJson);   
			
			Message msg = handler.obtainMessage();
	        msg.obj = amount;
	        msg.what = 8;
	        handler.sendMessage(msg);
			
		}
		
		/**
		 * Binds the row fields of a results popup row; setTlValues writes into the row bound last.
		 */
		private void loadTlViews(View view){
			tl_roundid = (TextView) view.findViewById(R.id.tl_roundid);
			tl_ticketid = (TextView) view.findViewById(R.id.tl_ticketid);
			tl_payout = (TextView) view.findViewById(R.id.tl_payout);
			tl_ticketstatus = (TextView) view.findViewById(R.id.tl_ticketstatus);
		}
		
		/**
		 * LOST is shown in red and every other status in green.
		 */
		public void setTlValues(String roundid, String ticketid, String payout, String ticketstatus){
			 tl_roundid.setText(roundid);
			 tl_ticketid.setText(ticketid);
			 tl_payout.setText(payout);
			 
			if(ticketstatus.equals("LOST")) tl_ticketstatus.setTextColor(Color.RED);
			else tl_ticketstatus.setTextColor(Color.GREEN);
			
			 tl_ticketstatus.setText(ticketstatus);
		}
		

		/**
		 * Binds the fields of a new ticket view; call it before the setters that write into that
		 * view.
		 */
		private void loadViews(View view){
			round_ID = (TextView) view.findViewById(R.id.round_ID);
			ticket_ID = (TextView) view.findViewById(R.id.ticket_ID);
			bet = (TextView) view.findViewById(R.id.bet);

			ticket_balls[0] = (ImageView) view.findViewById(R.id.ticket_ball_1);
			ticket_balls[1] = (ImageView) view.findViewById(R.id.ticket_ball_2);
			ticket_balls[2] = (ImageView) view.findViewById(R.id.ticket_ball_3);
			ticket_balls[3] = (ImageView) view.findViewById(R.id.ticket_ball_4);
			ticket_balls[4] = (ImageView) view.findViewById(R.id.ticket_ball_5);
			ticket_balls[5] = (ImageView) view.findViewById(R.id.ticket_ball_6);
			ticket_balls[6] = (ImageView) view.findViewById(R.id.ticket_ball_7);
			ticket_balls[7] = (ImageView) view.findViewById(R.id.ticket_ball_8);
			ticket_balls[8] = (ImageView) view.findViewById(R.id.ticket_ball_9);
			ticket_balls[9] = (ImageView) view.findViewById(R.id.ticket_ball_10);
			
			ticket_close = (ImageView) view.findViewById(R.id.ticket_close);
		}
		
		/**
		 * Binds the close image of the view last passed to loadViews to a cancel request for this
		 * ticket and round.
		 */
		public  void setTicketClose(final int ticketID, final int roundID, final int position, View view){
			ticket_close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					cancelTicket(ticketID, roundID, position);
				}
			});
		}


		public void setTicketID(String ticketId){
			ticket_ID.setText(ticketId);
		}
		public void setRoundID(String roundId){
			round_ID.setText(roundId);
		}
		public void setBet(String betAmount){			
			bet.setText(betAmount);
		}		
		/**
		 * A ticket number starts at alpha 120; showMeTheBalls raises it to 255 when that number is
		 * drawn.
		 */
		public void setBall(Bitmap ball, int pos){						
			ticket_balls[pos].setVisibility(View.VISIBLE);
			ticket_balls[pos].setAlpha(120);
			ticket_balls[pos].setImageBitmap(ball);
		}
		
		/**
		 * Empties the ticket view last passed to loadViews.
		 */
		public void clearTicketView () {
			ticket_ID.setText("");
			bet.setText("");
			ticket_close.setImageBitmap(null);
			for(int i = 0; i < 10; i++){
				ticket_balls[i].setImageBitmap(null);
			}
			round_ID.setText("");
		}

		
		/**
		 * Logs the stack trace of an uncaught exception, disconnects the socket, stops the timer
		 * and returns to gameSelector with the session hash.
		 */
		public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

			 private final Context myContext;
			 
			 public ExceptionHandler(Context context) {
			  myContext = context;
			 }

			 @Override
			 public void uncaughtException(Thread thread, Throwable exception) {
			  StringWriter stackTrace = new StringWriter();
			  exception.printStackTrace(new PrintWriter(stackTrace));
			  
			  Log.i("STACK ERROR", stackTrace.toString());

				socket.disconnect();
				stopTimer();
			
				Intent intent = new Intent(getBaseContext(), gameSelector.class);
	
				intent.putExtra("username", "");
				intent.putExtra("password", "");
				intent.putExtra("userhash", userhash);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SoccMain.this.finish();
				startActivity(intent);
			 }

}

}
