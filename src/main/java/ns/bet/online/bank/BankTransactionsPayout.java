/*
 * Lets the user request a bank payout: either to a local bank picked from a server-supplied list,
 * with the amount in KM, or to a foreign bank given by name, IBAN and SWIFT, with the amount in
 * EUR. onCreate first calls getListOfBanks, which requests the bank list and the KM rate, reads
 * the reply and fills the spinner. It then sets up the location radio buttons, the amount step
 * buttons, the navigation buttons and the payout button. The payout button checks the input
 * through one shared error dialog and, if no dialog is showing, starts a bankPayout task that
 * posts the form and shows the reply and the new balance. hash is set only by getListOfBanks and
 * reused by bankPayout.
 */
package ns.bet.online.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ns.bet.online.ErrorCodes;
import ns.bet.online.R;
import ns.bet.online.TexasHoldem.Request;
import ns.bet.online.gameSelector;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankTransactionsPayout extends Activity 
{
	/**
	 * rate is the divisor from KM to EUR (euro = KM / rate) and stays 0 until the getBanks.php
	 * reply is read. amount holds the last value parsed from the amount field.
	 */
	float rate, amount, units, euro;
	String payoutType, bankName;
	/**
	 * The whole-KM amount used by the step buttons. 60 is the KM minimum and also the field's
	 * default value.
	 */
	int amountKM = 60;
	Dialog error;
	EditText amountField, ibanField, swiftField, bankNameView, accountNumber;
	TextView bank, errorMessage, eurView, payoutTypeView;
	RelativeLayout otherContent, bihContent;
	RadioButton BiH, otherCountry;
	Spinner bankNameSpinner;
	Request serverRequest;
	Gson gson = new Gson();
	G_bank allbanks;
	ArrayList<String> bankNameArray;
	String balance;
	/**
	 * Parallel to bankNameArray: bankID[i] is the server id of the spinner's i-th entry, so the
	 * selected position gives the id that is sent as bankName.
	 */
	int[] bankID;
	String hash;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Fullscreen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Hide status bar and keep screen on
        getWindow().addFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN |
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_transactions_payout);
		
		//get banks details
		getListOfBanks();
		
		//Find views
		BiH = (RadioButton) findViewById(R.id.locationBIH);
		otherCountry = (RadioButton) findViewById(R.id.otherLocation);
		bankNameView = (EditText) findViewById(R.id.bankName);
		amountField = (EditText) findViewById(R.id.amountKMfield);
		bank = (TextView) findViewById(R.id.bank);
		eurView = (TextView) findViewById(R.id.eurView);
		payoutTypeView = (TextView) findViewById(R.id.payoutType);
		accountNumber = (EditText) findViewById(R.id.accountNumberField);
		bihContent = (RelativeLayout) findViewById(R.id.contentBih);
		otherContent = (RelativeLayout) findViewById(R.id.contentOther);
		swiftField = (EditText) findViewById(R.id.swift);
		ibanField = (EditText) findViewById(R.id.iban);
		
		balance = getIntent().getExtras().getString("balance");
		
		TextView balanceView = (TextView) findViewById(R.id.userBalance);
		balanceView.setText(gameSelector.roundDecimals(balance) + " \u20ac");
		
		amountField.setText("60");
		// With rate 2 the default 60 KM shows 30. If rate is still 0, float division gives
		// Infinity instead of throwing, and the null check below hides the field.
		euro = 60 / rate;
		accountNumber.requestFocus();
		
		eurView.setText(gameSelector.roundDecimals(Float.toString(euro)) + " \u20ac");
		
		//Initiate error dialog
		error = new Dialog(BankTransactionsPayout.this);
    	error.setContentView(R.layout.error_dialog);
    	// This one dialog is shared by every check and every reply handler; isShowing() on it also
    	// serves as the "a check failed" flag.
    	error.setTitle("Bank");
    	error.setCancelable(false);
		errorMessage = (TextView) error.findViewById(R.id.errorMessage);
		
		Button ok = (Button) error.findViewById(R.id.errorbtnOk);
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				error.cancel();
			}
		});
		
		// No bank list (request failed or unreadable): rate is 0 and there is no bank to pick
		if(bankNameSpinner == null)
		{
			eurView.setVisibility(View.INVISIBLE);
			errorMessage.setText(getString(R.string.no_internet_connection));
			error.show();
		}
		
		//Radio buttons
		BiH.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent e) 
			{ 
				// The handler acts on ACTION_DOWN and returns false, so the radio button still
				// receives the touch and checks itself. The panel therefore switches before
				// isChecked changes.
				if (e.getAction() == MotionEvent.ACTION_DOWN)
				{
					otherContent.setVisibility(View.GONE);
					bihContent.setVisibility(View.VISIBLE);
					// Switching to a local bank resets the amount to the 60 KM minimum and
					// recomputes the EUR figure.
					amountField.setText("60");
					euro = 60 / rate;
					eurView.setText(gameSelector.roundDecimals(Float.toString(euro)) + " \u20ac");
					payoutTypeView.setText("Amount (KM):");
					eurView.setVisibility(rate > 0 ? View.VISIBLE : View.INVISIBLE);
				}
				return false; 
			} 
		});
		
		//Radio buttons
		otherCountry.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent e) 
			{ 
				if (e.getAction() == MotionEvent.ACTION_DOWN)
				{
					bihContent.setVisibility(View.GONE);
					otherContent.setVisibility(View.VISIBLE);
					bankNameView.requestFocus();
					payoutTypeView.setText("Amount (EUR):");
					// Foreign payouts are entered in EUR with a 30.0 minimum, so no conversion is
					// shown.
					amountField.setText("30.0");
					eurView.setVisibility(View.INVISIBLE);
				}
				return false; 
			} 
		});
		
		//Handle back to payin button
		Button backToPayin = (Button) findViewById(R.id.btnPayin);
		backToPayin.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent();
				// finish() only schedules closing, so the startActivity call below still runs.
				setResult(RESULT_OK, i);
				BankTransactionsPayout.this.finish();
				// If a pay-in screen is already in the task, the screens above it are closed
				// instead of another copy being stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(BankTransactionsPayout.this, BankTransactionsPayin.class).putExtra("balance", balance);
				BankTransactionsPayout.this.startActivity(i);
			}
		});
		
		//Handle back button
		Button back = (Button) findViewById(R.id.btnBack);
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				BankTransactionsPayout.this.finish();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Back goes to Blagajna rather than to the pay-in screen, passing the balance,
				// which may have been updated by a payout.
				i.setClass(BankTransactionsPayout.this, Blagajna.class).putExtra("balance", balance);
				BankTransactionsPayout.this.startActivity(i);
			}
		});
		
		//Bank payout button
		Button payout = (Button) findViewById(R.id.bankPayoutButton);
		payout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Every check runs, and any of them can show the dialog. The request is sent only
				// when no dialog is showing; the amount is checked only for being a number.
				try { amount = Float.parseFloat(amountField.getText().toString()); }
				catch(NumberFormatException e) { errorMessage.setText("Error: No empty values."); error.show(); }
				// Without a bank list there is no bank id to send for a local payout.
				if(BiH.isChecked() && bankNameSpinner == null)
				{
					errorMessage.setText(getString(R.string.no_internet_connection));
					error.show();
				}
				if(BiH.isChecked() && accountNumber.getText().toString().equals(""))
				{
					//Account number is empty
					errorMessage.setText("Error: Enter account number.");
					error.show();
				}
				// Foreign payouts need the bank name, IBAN and SWIFT to be non-empty.
				if(otherCountry.isChecked() && (bankNameView.getText().toString().equals("") || ibanField.getText().toString().equals("") || swiftField.getText().toString().equals("")))
				{
					errorMessage.setText("Error: No empty values.");
					error.show();
				}			
				if(!error.isShowing())
				{
					new bankPayout().execute((long) 0);
				}
			}
		});
		
	
		//Amount Up button
		Button amountUp = (Button) findViewById(R.id.amountUp);
		amountUp.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent e) 
			{ 
				if (e.getAction() == MotionEvent.ACTION_DOWN)
				{
					amountField.requestFocus();
					// An empty or unreadable field counts as 0, so it snaps to the minimum.
					try { amount = Float.parseFloat(amountField.getText().toString()); } catch(NumberFormatException ex) { amount = 0; }
					//BiH
					if(BiH.isChecked())
					{
						// In KM mode the amount steps by whole numbers, so a decimal part is
						// dropped.
						amountKM = (int) amount;
						// Below 60, including an empty field read as 0, snaps to 60; otherwise the
						// amount steps up by one. For example, 60.7 becomes 60 and then 61, and
						// EUR shows 61 / rate.
						if(amountKM < 60)
						{
							amountField.setText("60");
							euro = 60 / rate;
							eurView.setText(gameSelector.roundDecimals(Float.toString(euro)) + " \u20ac");
						}
						else
						{
							amountKM = amountKM + 1;
							euro = amountKM / rate;
							eurView.setText(gameSelector.roundDecimals(Float.toString(euro)) + " \u20ac");
							amountField.setText(Integer.toString(amountKM));
						}
					}
					else
					{
						// EUR mode keeps the decimal part: 30.5 becomes 31.5, and anything under
						// 30 becomes 30.0.
						if(amount < 30)
						{
							amountField.setText("30.0");
						}
						else
						{
							amount = amount + 1;
							amountField.setText(Float.toString(amount));
						}
					}
				}
				return false; 
			} 
		});
		
		//Amount down button
		Button amountDown = (Button) findViewById(R.id.amountDown);
		amountDown.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent e) 
			{ 
				if (e.getAction() == MotionEvent.ACTION_DOWN)
				{
					amountField.requestFocus();
					// An empty or unreadable field counts as 0, so it snaps to the minimum.
					try { amount = Float.parseFloat(amountField.getText().toString()); } catch(NumberFormatException ex) { amount = 0; }
					//BiH
					if(BiH.isChecked())
					{
						amountKM = (int) amount;
						// The threshold of 61 keeps the floor at 60: 61 steps down to 60, and 60
						// or less is set to 60.
						if(amountKM < 61)
						{
							euro = 60 / rate;
							eurView.setText(gameSelector.roundDecimals(Float.toString(euro)) + " \u20ac");
							amountField.setText("60");
						}
						else
						{
							amountKM = amountKM - 1;
							euro = amountKM / rate;
							eurView.setText(gameSelector.roundDecimals(Float.toString(euro)) + " \u20ac");
							amountField.setText(Integer.toString(amountKM));
						}
					}
					// This is a separate check rather than an else, so with neither radio button
					// checked, neither branch runs and the field is left as it is.
					if(otherCountry.isChecked())
					{
						// The amount steps down by one only when it is above 30; 30 or less is
						// reset to 30.0.
						if(amount > 30)
						{
							amount = amount - 1;
							amountField.setText(Float.toString(amount));
						}
						else
						{
							amountField.setText("30.0");
						}
					}
				}
				return false; 
			} 
		});
	}
    /**
     * Works like the pay-in button: system back returns to the pay-in screen with the current
     * balance instead of only finishing.
     */
    public void onBackPressed()
    {
    	Intent i = new Intent();
    	setResult(RESULT_OK, i);
    	BankTransactionsPayout.this.finish();
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	i.setClass(BankTransactionsPayout.this, BankTransactionsPayin.class).putExtra("balance", balance);
    	BankTransactionsPayout.this.startActivity(i);
    }
	
	/*
	 * Bank payout request
	 */
	class bankPayout extends AsyncTask<Long, Integer, Integer>
	{		
		@Override
		protected Integer doInBackground(Long... settings)
		{
			// Re-parses the field; the click handler has already checked that it is a number.
			amount = Float.parseFloat(amountField.getText().toString());
			String SWIFT = "";
			String IBAN = "";
			
			if(otherCountry.isChecked())
			{
				SWIFT = swiftField.getText().toString();
				IBAN = ibanField.getText().toString();
				payoutType = "EUR";
				bankName = bankNameView.getText().toString();
			}
			else
			{
				payoutType = "KM";
				int position = bankNameSpinner.getSelectedItemPosition();
				// The spinner position indexes bankID, so the server receives the bank's numeric
				// id as a string. For example, position 2 with ids [4,7,9] sends "9".
				bankName = Integer.toString(bankID[position]);
			}
			
			String accNo = accountNumber.getText().toString();
			
			//User-entered values are quoted and escaped
			String message = "{\"hash\":\"" + hash + "\",\"amount\":\"" + amount 
					+ "\",\"payout\":\"" + payoutType + "\",\"bankName\":" + JSONObject.quote(bankName) 
					+ ",\"accNo\":" + JSONObject.quote(accNo) + ",\"SWIFT\":" + JSONObject.quote(SWIFT) 
					+ ",\"IBAN\":" + JSONObject.quote(IBAN) + "}";
			
			serverRequest = new Request();
			// Payouts go to urlActions, while the lookups in this file use urlRequests.
			serverRequest.requestServer(getString(R.string.urlActions), "bankPayout.php", message);
			return 0;
		}
		
        protected void onPostExecute(Integer result) 
        {
    		try
    		{
    		JSONObject outer = new JSONObject(serverRequest.result);
    		if(outer.has("error"))
    		{
    			// The error code comes as a string inside the error object and is turned into a
    			// message by ErrorCodes.
    			int ercode = Integer.parseInt(outer.getJSONObject("error").getString("code")); 
    			ErrorCodes ecode = new ErrorCodes();
    			ecode.checkform(ercode,BankTransactionsPayout.this);
    			errorMessage.setText(ecode.mess);
    			error.show();
    		}
    		else
    		{
    			errorMessage.setText(getResources().getString(R.string.payment_request_sent));
    			error.show();
    			// balance is updated so that the back and pay-in buttons pass the new balance on.
    			balance = outer.getString("finalBalance");
    			TextView balanceView = (TextView) findViewById(R.id.userBalance);
    			balanceView.setText(gameSelector.roundDecimals(balance) + " \u20ac");
    		}
    		} catch (Exception e) {
    			// Unreadable reply; a reply only missing finalBalance keeps its message
    			if(!error.isShowing())
    			{
    				errorMessage.setText(getString(R.string.no_internet_connection));
    				error.show();
    			}
    		}
        }
	}
	
	/**
	 * Gson fills this by field name from the "banks" JSON object, e.g.
	 * {"banks":[{"id":4,"name":"..."}]}.
	 */
	public class G_bank
	{
		public class G_aBank
		{
			public int id = 0;
			public String name;
		}
		ArrayList<G_aBank> banks;		
	}
	
	
	//get banks details
	private void getListOfBanks()
	{
		hash = gameSelector.userhash;
		String message = "{\"hash\":\"" + hash + "\"}";
		
		serverRequest = new Request();
		serverRequest.requestServer(getString(R.string.urlRequests), "getBanks.php", message);
		
		try
		{
			// Any failure here lands in the empty catch and leaves rate at 0, bankID and
			// bankNameSpinner null; onCreate then tells the user.
			JSONObject outer = new JSONObject(serverRequest.result);
			// The same "banks" object is read twice: as JSON to get the entry count, and by Gson
			// to get each id and name.
			JSONObject data = outer.getJSONObject("banks");
			JSONObject currency = outer.getJSONObject("bamCurrency");
			units = Float.parseFloat(currency.getString("units"));
			// Both values arrive as strings. units is parsed first, so rate is set only when both
			// parse as numbers.
			rate = Float.parseFloat(currency.getString("rate"));
			
	        JSONArray bankArray = data.getJSONArray("banks");
	        
	        allbanks = gson.fromJson(outer.getString("banks"), G_bank.class);
	        
	        bankID = new int[bankArray.length()];
	        
	        bankNameArray = new ArrayList<String>();
	        // The loop bound comes from the JSON array and the values from Gson's list; both are
	        // read from the same array.
	        for(int i = 0; i < bankArray.length(); i ++)
	        {
	        	 int id = allbanks.banks.get(i).id;
	             String name = allbanks.banks.get(i).name;
	             
	             bankNameArray.add("" + name);
	             bankID[i] = id;
	        }
	        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankNameArray);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The spinner is assigned only after the list is built, so a non-null bankNameSpinner
			// means bankID is filled and rate has been parsed.
			bankNameSpinner = (Spinner) findViewById(R.id.selectBankSpinner);
			bankNameSpinner.setAdapter(arrayAdapter); 
		}
		catch(Exception e) { }
	}
}
