/*
 * Lets the user request a payout in a betshop's currency: it loads the payout betshops, then that
 * company's currency, then sends an amount and the chosen betshop to payOut.php. The three steps
 * run as background tasks that share the serverRequest field. getListOfCity's reply fills the
 * spinner, betshopIds and companyID and only then starts getCurrency, whose rate turns the amount
 * into the euro label. The amount steps by 5 with the up and down buttons, and a confirmation
 * dialog stands between the payout button and the request. The payout button's clickable flag
 * marks a request in flight.
 */
package ns.bet.online.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ns.bet.online.ErrorCodes;
import ns.bet.online.R;
import ns.bet.online.TexasHoldem.Request;
import ns.bet.online.gameSelector;

import org.json.JSONObject;

public class VouchersPayout extends Activity{
	
	/**
	 * Each task assigns a new Request here in doInBackground and reads its result in its own
	 * onPostExecute.
	 */
	Request serverRequest;
	
	/**
	 * Last euro value shown, worked out as amount / rate.
	 */
	protected float euro;
	String hash;
	String balance;
	EditText payoutAmount;
	/**
	 * Set by the touch handlers from the field; payoutRequest sends this stored value without
	 * reading the field again.
	 */
	float amount;
	TextView eurView;
	public float units;
	/**
	 * Stays at its default 0 until getCurrency's reply sets it.
	 */
	public float rate;
    public String nameOfCurrency;
    public String country;
    public String symbol;
    Button payout;
    Dialog error;
    TextView errorMessage;
    /**
     * Number of betshops in the list reply; 0 makes the error dialog close the screen.
     */
    int checkBetshops;
    private int companyID;
    String serialNo;
    Spinner betshop;
    /**
     * Same order as the spinner entries, so a spinner position indexes it directly.
     */
    int[] betshopIds;
    public String betshopID;
    ArrayList<String> cityNameArray ;
    Gson gson = new Gson();
    /**
     * Filled by Gson from the reply's "betshops" array.
     */
    City[] betshops = null; 
	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vouchers_payout);
		
		hash=this.getIntent().getExtras().getString("hash");
		
		balance=this.getIntent().getExtras().getString("balance");
		TextView balanceView=(TextView)findViewById(R.id.userBalance);
		balanceView.setText(gameSelector.roundDecimals(balance)+" \u20ac");
		
		eurView=(TextView)findViewById(R.id.eurView);
		// Stays hidden until getCurrency decides from the currency symbol whether a euro value is
		// needed.
		eurView.setVisibility(View.INVISIBLE);
		payoutAmount=(EditText)findViewById(R.id.payoutAmount);
		betshop = (Spinner) findViewById(R.id.resellerSpinner);
        // Loads the list off the UI thread. Once it is in, it fills the spinner, companyID and
        // checkBetshops, starts getCurrency when betshops exist, and tests checkBetshops.
        getListOfCity();
		
        // The amount starts at 5. rate is still 0 here because getListOfCity only starts a task,
        // so units is 0 until getCurrency's reply sets it.
        payoutAmount.setText("5");
        units = 5 * rate;
		eurView.setText(""+units);
		
		error=new Dialog(VouchersPayout.this);
		error.setContentView(R.layout.error_dialog);
		error.setTitle("Vouchers payout");
		error.setCancelable(false);
		errorMessage=(TextView)error.findViewById(R.id.errorMessage);
		Button ok = (Button) error.findViewById(R.id.errorbtnOk);
    	ok.setOnClickListener(new OnClickListener() {
    		 @Override
    		 public void onClick(View view) {
    			 error.cancel();
    		 }
    	 });
		Button backToPayin;
		backToPayin=(Button)findViewById(R.id.btnPayin);
		backToPayin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				// VouchersPayin reads both hash and balance from its extras, so both are passed
				// on.
				finish();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(VouchersPayout.this, VouchersPayin.class);
				i.putExtra("balance", balance);
				i.putExtra("hash", hash);
				startActivity(i);
			}
		});
		Button back;
		back=(Button)findViewById(R.id.btnBack);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				finish();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(VouchersPayout.this, Blagajna.class);
				i.putExtra("balance", balance);
				i.putExtra("hash", hash);
				startActivity(i);
			}
		});
		Button amountUp;
		amountUp=(Button)findViewById(R.id.amountUp);
		// The up button steps by 5 with 5 as the floor: 3 becomes 5, and 10 becomes 15. The euro
		// value is amount / rate, so 15 at rate 2 shows 7.5 €. While rate is still 0, float
		// division gives Infinity.
		amountUp.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					payoutAmount.requestFocus();
					// An empty field counts as 0, so it snaps to the minimum.
					try { amount=Float.parseFloat(payoutAmount.getText().toString()); } catch(NumberFormatException e) { amount=0; }
					if(amount<5)
					{
						payoutAmount.setText("5");
						// 5 is an int divided by a float, so the division is done in float, giving
						// 2.5 at rate 2.
						euro=5/rate;
						eurView.setText(gameSelector.roundDecimals(Float.toString(euro))+" \u20ac");
					}
					else
					{
						amount=amount+5;
						euro=amount/rate;
						eurView.setText(gameSelector.roundDecimals(Float.toString(euro))+" \u20ac");
						// Float.toString writes 15 as "15.0", and the next press parses that back
						// without trouble.
						payoutAmount.setText(Float.toString(amount));
					}
				}
				// Returning false lets the touch carry on to the button's normal handling.
				return false;
			}	
		});
		Button amountDown;
		amountDown=(Button)findViewById(R.id.amountDown);
		amountDown.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					payoutAmount.requestFocus();
					try { amount=Float.parseFloat(payoutAmount.getText().toString()); } catch(NumberFormatException e) { amount=0; }
					// Amounts of 10 or more drop by 5, so 15 becomes 10. Anything lower resets to
					// 5.
					if(amount>=10)
					{
						amount=amount-5;
						euro=amount/rate;
						eurView.setText(gameSelector.roundDecimals(Float.toString(euro))+" \u20ac");
						payoutAmount.setText(Float.toString(amount));
					}
					else
					{
						euro=5/rate;
						eurView.setText(gameSelector.roundDecimals(Float.toString(euro))+" \u20ac");
						payoutAmount.setText("5");
					}
				}
				return false;
			}
		});

		payout=(Button)findViewById(R.id.voucherPayout);
		payout.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// setClickable(false) alone does not stop this listener, so it is tested here, as is
				// a betshop list that has not come in yet.
				if(event.getAction() == MotionEvent.ACTION_DOWN && payout.isClickable() && betshop.getSelectedItem() != null)
				{
					// A typed value is used as it is; the step of 5 and the floor of 5 apply only
					// to the up and down buttons.
					try { amount=Float.parseFloat(payoutAmount.getText().toString()); }
					catch(NumberFormatException e) { errorMessage.setText(getString(R.string.gift_amount)); error.show(); return false; }
					// The button stays blocked until the dialog is canceled or the request's reply
					// re-enables it.
					payout.setClickable(false);
					
					final Dialog confirmPayout=new Dialog(VouchersPayout.this);
					confirmPayout.setContentView(R.layout.confirmation_dialog);
					confirmPayout.setTitle(getResources().getString(R.string.voucher_title));
					TextView confirmMessage=(TextView)confirmPayout.findViewById(R.id.message);
					// The spinner's items are the betshop names, so toString gives the name shown.
					String betName = betshop.getSelectedItem().toString();
					
					confirmMessage.setText("Amount: " + amount +" " + symbol + "\nReseller: "+betName);
					
					confirmPayout.setCancelable(true);
					// Runs on back press or an outside touch. dismiss() from the buttons does not
					// call it, so the cancel button turns the payout button back on itself.
					confirmPayout.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface d) {
							payout.setClickable(true);
						}
					});
			
					confirmPayout.show();
					Button ok=(Button)confirmPayout.findViewById(R.id.btnOk);
					ok.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) {
							// The payout button stays off here; every branch of payoutRequest's
							// onPostExecute turns it back on.
							confirmPayout.dismiss();
							new payoutRequest().execute((long) 0);
				    	}
					});
					
					Button cancel=(Button)confirmPayout.findViewById(R.id.btnCancel);
					cancel.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) {
							confirmPayout.dismiss();
							payout.setClickable(true);
				    	}
					});
				}
				return false;
			}	
		});
	}

	// handle the back press
	public void onBackPressed(){
		  // Unlike the back button, which goes to Blagajna, a back press returns to VouchersPayin.
		  Intent i = new Intent();
		  setResult(RESULT_OK, i);
		  finish();
		  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  i.setClass(this, VouchersPayin.class);
		  i.putExtra("balance", balance);
		  i.putExtra("hash", hash);
		  startActivity(i);
	}
	
/**
 * Loads the payout betshops for this user off the UI thread. Error 36 sets checkBetshops to 0, and
 * other error codes leave it as it was. Any exception is swallowed, which leaves the spinner empty.
 */
public void getListOfCity(){
  	
      // Reads the hash from the intent again before building the request body.
      hash=getIntent().getExtras().getString("hash");
      final String message="{\"hash\":\""+hash+"\"}";
      new AsyncTask<Long, Integer, Integer>() {
      	protected Integer doInBackground(Long... params) {
      		serverRequest = new Request();
      		serverRequest.requestServer(getString(R.string.urlRequests), "payoutCityList.php", message);
      		return 0;
      	}
      	// the rest runs on the UI thread once the reply is in
      	protected void onPostExecute(Integer result) {
      try
      {
      	// A reply that does not parse, or any other exception, goes to the catch below with
      	// checkBetshops left as it was.
      	JSONObject outer=new JSONObject(serverRequest.result);
          if(outer.has("error"))
          {
          	if(Integer.parseInt(outer.getJSONObject("error").getString("code"))==36)
          	{
          		checkBetshops =0;
          	}
          }
          else
          {
              betshops = gson.fromJson(outer.getString("betshops"), City[].class);
              
              // Stored for getCurrency, which sends it in its request.
              companyID = Integer.parseInt(outer.getString("companyID"));
              String companyName = outer.getString("companyName");
              TextView company = (TextView) findViewById(R.id.server);
              company.setText(companyName);
              
              // betshopNames and betshopIds share their index with cityNameArray, so a spinner
              // position maps straight to a betshop id in payoutRequest.
              String[] betshopNames = new String[betshops.length];  // Hold all the names.
              betshopIds = new int[betshops.length]; //Holds all the names id.
              
              cityNameArray = new ArrayList<String>();
              // Set before the list is built, so an empty list gives 0 and leads to the closing
              // dialog below.
              checkBetshops = betshops.length;
              
            if(betshops.length == 0){
            	 // With no betshops, the spinner and its layout are hidden and getCurrency is not
            	 // started.
            	 betshop.setVisibility(View.INVISIBLE);
              	((RelativeLayout)findViewById(R.id.linearLayout1)).setVisibility(View.INVISIBLE);
            }else{
              	for(int i=0; i<betshops.length; i++) {
                	betshopNames[i] = betshops[i].name;
                	betshopIds[i] = betshops[i].id;
                	String name = betshops[i].name;
                	// Appending "" turns a null name into the text "null".
                	cityNameArray.add(name + "");
                }
                //creating a adapter
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
      	        	VouchersPayout.this, android.R.layout.simple_spinner_item, cityNameArray);
      	        //setting the dropdown layout style
              	arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
             	 //attaching data adapter to spinner 
              	betshop.setAdapter(arrayAdapter);
              
              	// Started only after companyID is set above, because its request uses it.
              	new getCurrency().execute();
            }	
        }
      }
      catch(Exception e)
      {
      	
      }
		// checkBetshops stays 0 on error 36, on an empty list, and when the list request fails. In
		// that case the OK button closes the screen with RESULT_OK, replacing the listener set
		// in onCreate.
		if(checkBetshops ==0){
	    		errorMessage.setText(getResources().getString(R.string.error_code_84));
	        	Button cancel=(Button)error.findViewById(R.id.errorbtnOk);
	        	cancel.setOnClickListener(new OnClickListener() {
	                public void onClick(View view) {
	                	Intent i = new Intent();
	                	setResult(Activity.RESULT_OK, i);
	                	// The screen closes first, and then the dialog is cancelled.
	                	finish();
	                	error.cancel();
	                } 
	            });
	    		
	    		error.show();
	        }
      	}
      }.execute();
    }

/**
 * Gson fills name and id by field name from each entry of the betshops array.
 */
public class City
{	   
  	public String name = "";
  	public int id = 0;
} 
	 
	 //get the rates
	 class getCurrency extends AsyncTask<Long, Integer, Integer> {
	     
	     /**
	      * Requests the currency of the company's betshop
	      */
	     protected Integer doInBackground(Long... params) {
	         
	    	// companyID is sent as a quoted string rather than a JSON number.
	    	String message="{\"companyID\":\""+companyID+"\",\"betshopID\":\""+betshopID+"\"}";
	        serverRequest = new Request();
	       	serverRequest.requestServer(getString(R.string.urlRequests), "getCurrency.php", message);
	         return 0;
	     }


	     /**
	      * Stores the name, rate and units of the currency and shows its symbol and the euro value
	      */
	     protected void onPostExecute(Integer result) { 
	         
	     	try
	         {
	         	JSONObject outer=new JSONObject(serverRequest.result);
	         	if(outer.has("error"))
	             {
	                 // The error is shown and the payout button turned on; rate keeps its earlier
	                 // value.
	                 int ercode=Integer.parseInt(outer.getJSONObject("error").getString("code"));
	                 ErrorCodes ecode = new ErrorCodes();
	                 ecode.checkform(ercode, VouchersPayout.this);
	                 errorMessage.setText(ecode.mess);
	                 error.show();
	                 payout.setClickable(true);
	                  
	             }
	             else
	             {
		          	JSONObject dat=outer.getJSONObject("currency");
		          	units=Float.parseFloat(dat.getString("units"));
		          	// rate sets every euro label: euro = amount / rate.
		          	rate=Float.parseFloat(dat.getString("rate"));
		          	nameOfCurrency=dat.getString("name");
		          	country=dat.getString("country");
		          	symbol=dat.getString("symbol");
		          	TextView simbolView=(TextView)findViewById(R.id.symbol);
		          	simbolView.setText(symbol);
		          	// The amount is already in euros when the symbol is €, so the extra euro label
		          	// is hidden.
		          	if(symbol.equals("\u20ac"))eurView.setVisibility(View.INVISIBLE);
		          	else eurView.setVisibility(View.VISIBLE);
		          	
		          	// Worked out for the default amount 5, whatever the field holds now; at rate 2
		          	// it shows 2.5 €.
		          	euro=5/rate;
		          	eurView.setText(gameSelector.roundDecimals(Float.toString(euro))+" \u20ac");
		          	
		          }  		          
	         }
	         catch(Exception e)
	         {
	          	
	         }
	 	}
	 }
	 	
class payoutRequest extends AsyncTask<Long, Integer, Integer>
{

	@Override
	protected Integer doInBackground(Long... params) {
		
		// The spinner's position is read from the background thread when the request starts.
		int position = betshop.getSelectedItemPosition();
		// The position indexes betshopIds, because the adapter was built in the same order.
		String betshopID = Integer.toString(betshopIds[position]);
       
		
		// amount goes out as float text, so 15 is sent as "15.0".
		String message="{\"hash\":\""+hash+"\",\"betshop\":\""+betshopID+"\",\"amount\":\""+amount+"\"}";
        serverRequest = new Request();
       	serverRequest.requestServer(getString(R.string.urlActions), "payOut.php", message);
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {

		try
        {
        	JSONObject outer=new JSONObject(serverRequest.result);
        	if(outer.has("error"))
            {
                int ercode=Integer.parseInt(outer.getJSONObject("error").getString("code"));
                ErrorCodes ecode = new ErrorCodes();
                ecode.checkform(ercode, VouchersPayout.this);
                errorMessage.setText(ecode.mess);
                error.show();
                payout.setClickable(true);
                 
            }
            else
            {
             	JSONObject dat=outer.getJSONObject("payOut");
             	// Stored so that the back handlers pass the new balance on.
             	balance=dat.getString("finalBalance");
             	String serialNo=dat.getString("serialNo");
             	String betshopName = dat.getString("betshopName");
             	String code = dat.getString("code");
             	TextView userBalance=(TextView)findViewById(R.id.userBalance);
             	// Shown as received, without the roundDecimals call that onCreate uses.
             	userBalance.setText(balance+" \u20ac");
             	error.setTitle("Payout confirmation");
             	
             	errorMessage.setText("Serial number: "+serialNo+"\nReseller: "+betshopName+"\nPayout code: "+code);
             	Button ok=(Button)error.findViewById(R.id.errorbtnOk);
             	// The shared dialog keeps the "Close" label for any later message on this screen.
             	ok.setText("Close");
             	error.show();
             	payout.setClickable(true);
             }
        }
		catch(Exception e)
		{
			// Any exception, including a reply that does not parse, is shown as the no-internet
			// message.
			errorMessage.setText(getString(R.string.no_internet_connection));
			error.show();
			payout.setClickable(true);
		}

	}
}
}
