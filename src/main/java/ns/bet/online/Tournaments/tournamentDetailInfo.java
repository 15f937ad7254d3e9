/*
 * Fills a tournament info screen from the launching intent's extras. Each field is set only when
 * its key is present; otherwise the layout's own text stays. Some keys only switch in fixed text,
 * while others are shown with a unit or a converted value.
 */
package ns.bet.online.Tournaments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ns.bet.online.R;

public class tournamentDetailInfo extends Activity{
	
	int tournamentID=0;
	boolean running1;
	String info_list;
	View viewTournamentList=null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		// Turns the screen on and keeps it on while this screen is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tournament_detail_info_list);
		
		TextView game = (TextView) this.findViewById(R.id.info_name);
		TextView limit = (TextView) this.findViewById(R.id.info_limit);
		TextView buy_in = (TextView) this.findViewById(R.id.info_buyin);
		TextView start_stack = (TextView) this.findViewById(R.id.info_start_stack);
		TextView level = (TextView) this.findViewById(R.id.info_level);
		TextView prize_pool = (TextView) this.findViewById(R.id.info_prize_pool);
		TextView rebuy = (TextView) this.findViewById(R.id.info_rebuy);
		TextView addon = (TextView) this.findViewById(R.id.info_addon);
		TextView rebuy_time = (TextView) this.findViewById(R.id.info_rebuy_time);
		TextView table_seats = (TextView) this.findViewById(R.id.info_table_seats);
		TextView num_chips = (TextView) this.findViewById(R.id.info_num_chips);
		
		// The intent must carry extras; getExtras returns null otherwise and the first containsKey
		// call throws.
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("game")) {
			// Only the key's presence counts; its value is not read.
			game.setText("Texas Holde'm");
		}
		
		if (extras.containsKey("limit")) {
			limit.setText("No limit");
		}
		
		if (extras.containsKey("buy_in")) {
			buy_in.setText(extras.getString("buy_in") + " €");
		}
	
		if (extras.containsKey("start_stack")) {
			start_stack.setText(extras.getString("start_stack") + " Chips");
		}
		
		if (extras.containsKey("level")) {
			// The value is divided by 60 as a float and shown in minutes, so "600" reads "Every
			// 10.0 minutes" and "90" reads "Every 1.5 minutes"; a non-numeric value throws and
			// stops onCreate.
			level.setText("Every " + (Float.parseFloat(extras.getString("level")) / 60) + " minutes");
		}
		
		if (extras.containsKey("prize_pool")) {
			prize_pool.setText(extras.getString("prize_pool"));
		}
		
		if (extras.containsKey("rebuy")) {
			// Only the exact text "0.00" changes the view; "0" or "5.00" leaves the layout text as
			// is.
			if (extras.getString("rebuy").equals("0.00")){
				rebuy.setText("No rebuy");
			}
		}
			
		if (extras.containsKey("addon")){
			if (extras.getString("addon").equals("0.00")){
				addon.setText("No addon");
			}
		}	
		if (extras.containsKey("rebuy_time")) {
			// rebuy_time uses the same "0.00" test and the same text as rebuy.
			if (extras.getString("rebuy_time").equals("0.00")){
				rebuy_time.setText("No rebuy");
			}
		}
		
		if (extras.containsKey("table_seats")) {
			table_seats.setText(extras.getString("table_seats"));
		}
		
		if (extras.containsKey("num_chips")) {
			num_chips.setText(extras.getString("num_chips"));
		}

	}
}
