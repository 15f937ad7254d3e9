/*
 * Shows a list of past bingo tickets from a JSON array string passed in the launching intent, with
 * one inflated row per ticket. For each ticket, onCreate inflates a row and calls loadViewsHistory
 * to point the shared TextView fields at it. It then fills those fields with setHistoryValues and
 * adds the row to the holder. Back press reopens SoccMain, passing on the user hash and balance.
 */
package ns.bet.online.bingo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.Date;

import ns.bet.online.R;

import org.json.JSONArray;
import org.json.JSONException;

public class playingHistory extends Activity {
	String userhash, userHistory, balance;
	public TextView hisNumber, hisRound, hisTime, hisTicketno, hisSelectedballs, hisStatus, hisPayin, hisPayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features are requested before setContentView, which Android requires for
		// requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_history);
		userhash = getIntent().getExtras().getString("userhash");
		userHistory = getIntent().getExtras().getString("history");
		balance = getIntent().getExtras().getString("balance");
		LinearLayout historyHolder = (LinearLayout)findViewById(R.id.historyHolder);
		//Creating History List From Ticket History
		try {
			JSONArray ticketHistory = new JSONArray(userHistory);
			for (int i=0; i<ticketHistory.length(); i++){
				View view = getLayoutInflater().inflate(R.layout.ticket_history_frame, historyHolder, false);
				// Row ids run from 1 to the array length, matching the displayed ticket number.
				view.setId(i+1);
				this.loadViewsHistory(view);
				//Parsing to Human Readable Value
				int number = i+1;
				long ticketTime = Long.parseLong(ticketHistory.getJSONObject(i).getString("tickettime"));
				// The ticket time is in seconds, so it is scaled to milliseconds; java.sql.Date's
				// toString shows only the yyyy-mm-dd part.
				Date resultdate = new Date(ticketTime * 1000);
				setHistoryValues(""+number,ticketHistory.getJSONObject(i).getString("roundid_today"), resultdate.toString(), ticketHistory.getJSONObject(i).getString("ticketid"), ticketHistory.getJSONObject(i).getString("numbers"), ticketHistory.getJSONObject(i).getString("ticketstatus"), ticketHistory.getJSONObject(i).getString("amount"), ticketHistory.getJSONObject(i).getString("payout"));
				historyHolder.addView(view);
			}
		} catch (JSONException e) {
			// A bad entry ends the loop, so rows added before it stay and later tickets are
			// skipped, with the error only logged.
			Log.i("showTicketHistory", "Err: "+e);
		}
	}	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getBaseContext(), SoccMain.class);
		intent.putExtra("userhash", userhash);
		intent.putExtra("balance", balance);
		// CLEAR_TOP removes activities stacked above an existing SoccMain so it returns to the
		// top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(intent);
	}

	//Loading Views For History List
	private void loadViewsHistory(View view) {
		// The fields are rebound for every row, so this must run before setHistoryValues or the
		// previous row would be overwritten.
		hisNumber = (TextView)view.findViewById(R.id.hisNumber);
		hisRound = (TextView)view.findViewById(R.id.round);
		hisTime = (TextView)view.findViewById(R.id.time);
		hisTicketno = (TextView)view.findViewById(R.id.ticketno);
		hisSelectedballs = (TextView)view.findViewById(R.id.hisballs);
		hisStatus = (TextView)view.findViewById(R.id.status);
		hisPayin = (TextView)view.findViewById(R.id.hisPayin);
		hisPayout = (TextView)view.findViewById(R.id.hisPayout);
	}
	//Adding Values to Views
	public void setHistoryValues(String number, String round, String time, String ticketno, String balls, String status, String payin, String payout) {
		hisNumber.setText(number);
		hisRound.setText(round);
		hisTime.setText(time);
		hisTicketno.setText(ticketno);
		hisSelectedballs.setText(balls);
		hisStatus.setText(status);
		hisPayin.setText(payin);
		hisPayout.setText(payout);
	}

}
