/*
 * Shows a tournament's blind levels as a table built from the levellist extra, a JSON array of
 * objects with level, blind and time. onCreate parses it and inflates one row per element into
 * level_holder. setValues fills each row and styles it by its index.
 */
package ns.bet.online.Tournaments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ns.bet.online.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tournamentDetailLevels extends Activity {

	LinearLayout level_holder;
	int count =0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tournament_detail_level_list);
		
		level_holder = (LinearLayout) this.findViewById(R.id.level_holder);
		
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("levellist")) {
			
			// The array is wrapped in an object under the key lista so JSONObject can parse it;
			// org.json accepts the unquoted key. A value like [{...}] becomes {lista:[{...}]}.
			String levels = "{lista:"+ extras.getString("levellist") +"}";
			
			try {
				JSONObject levelList = new JSONObject(levels);
				JSONArray params = levelList.getJSONArray("lista");

				
				LayoutInflater inflater = null;
				View viewTournamentList=null;

				// A missing level, blind or time key throws JSONException, which leaves the loop;
				// rows added before it stay on screen.
				for (int i = 0; i < params.length(); i++) {
						count ++;
						
					
						inflater = getLayoutInflater();
						// The parent is passed for layout params but the row is not attached;
						// addView below attaches it.
						viewTournamentList = inflater.inflate(R.layout.tournament_detail_level_list_grid, level_holder, false);
						setValues(viewTournamentList, params.getJSONObject(i).getString("level"),
								params.getJSONObject(i).getString("blind"), 
								params.getJSONObject(i).getString("time"),
								i);
						
						level_holder.addView(viewTournamentList);

				}
				
				
			} catch (JSONException e) {
				Log.i("logCheck", "Err:: " + e);
			}
		}
		
	}
	
	public void setValues(View view ,String level, String blind, String time, int i) {
			TextView _level = (TextView) view.findViewById(R.id.level_level);
			TextView _blind = (TextView) view.findViewById(R.id.level_bet);
			TextView _time = (TextView) view.findViewById(R.id.level_time);
			
			// Even indexes get rowbackground2 and white text, so rows 0, 2 and 4 are styled and
			// odd rows keep the layout defaults.
			if ((i % 2) == 0) {
				RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.level_grid_container);		
				rl.setBackgroundResource(R.drawable.rowbackground2);
				
				_level.setText(level);
				_level.setTextColor(Color.WHITE);
				_blind.setText(blind);
				_blind.setTextColor(Color.WHITE);
				// A time of "15" is shown as "15 min".
				_time.setText(time + " min");
				_time.setTextColor(Color.WHITE);
			}else{
				
				_level.setText(level);
				_blind.setText(blind);
				_time.setText(time + " min");
			}	
	}
}
