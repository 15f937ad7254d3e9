/*
 * Shows a tournament's players from the players_list extra, a JSON object whose params array holds
 * player records. onCreate maps the text onto G_PlayersList with Gson, sorts the records with
 * PositionComparator and inflates one row per record into players_holder. A second, org.json parse
 * only checks that params is not null. setValues fills each row and styles it by its row number.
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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ns.bet.online.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tournamentDetailPlayers extends Activity {

	Gson gson;
	G_PlayersList gSonPlayersList;
	LinearLayout players_holder;
	int count =0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tournament_detail_players_list);
		
		gson = new Gson();
		gSonPlayersList = new G_PlayersList();
		
		players_holder = (LinearLayout) this.findViewById(R.id.players_holder);
		
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("players_list")) {
			
			Log.i("logCheck", "Players list: " + extras.getString("players_list"));
			
			try {
				
				// Throws JSONException, caught below, when the text is not a JSON object.
				JSONObject playerList = new JSONObject(extras.getString("players_list"));
				
				String current = extras.getString("players_list");
				
				// Gson fills the public fields by name; params stays null when the text has no
				// params value.
				gSonPlayersList = gson.fromJson(current, G_PlayersList.class);
				
				
				if (gSonPlayersList.params != null && gSonPlayersList.params.size() > 1) {
					Log.i("OOOOOOOOO", "This Shit Works: " + gSonPlayersList.params.get(1).chips + " - :" + gSonPlayersList.params.get(1).name);
				}
				
				if (gSonPlayersList.params != null) {
					// Sorts highest position first; positions 1, 3, 2 become 3, 2, 1.
					Collections.sort(gSonPlayersList.params, new PositionComparator());
				}
				
				// getString turns a JSON null into the text "null", so a null params skips
				// drawing; a missing params key throws and is caught below.
				if (!playerList.getString("params").equals("null")){
					JSONArray params = playerList.getJSONArray("params");

					
					LayoutInflater inflater = null;
					View viewTournamentList=null;

					for (int i = 0; i < gSonPlayersList.params.size(); i++) {
						count ++;
						inflater = getLayoutInflater();
						viewTournamentList = inflater.inflate(R.layout.tournamnet_players_grid, players_holder, false);
						// Rows are numbered from 1 by passing i + 1; chips is a float, so 1500
						// chips reaches the row as "1500.0".
						setValues(viewTournamentList, gSonPlayersList.params.get(i).name, 
								"" + gSonPlayersList.params.get(i).chips, 
								"" + gSonPlayersList.params.get(i).position, i + 1);					
						players_holder.addView(viewTournamentList);
					}
				}
			} catch (JSONException e) {
				Log.i("logCheck", "Error " + e);
			}
		}
		
	}
	
	public void setValues(View view, String name, String chips, String position, int i) {
			TextView _name = (TextView) view.findViewById(R.id.players_name);
			TextView _chips = (TextView) view.findViewById(R.id.players_chips);
			TextView _position = (TextView) view.findViewById(R.id.players_position);
			
			// Even row numbers get rowbackground2 and white text; since numbering starts at 1, the
			// second, fourth and later even rows are styled.
			if ((i % 2) == 0) {
				RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.players_grid_container);		
				rl.setBackgroundResource(R.drawable.rowbackground2);
				
				_name.setText(name);
				_name.setTextColor(Color.WHITE);
				_chips.setText("" + i);
				_chips.setTextColor(Color.WHITE);
				_position.setText(chips);
				_position.setTextColor(Color.WHITE);
			}else{
				
				_name.setText(name);
				_chips.setText("" + i);
				_position.setText(chips);
			}	
	}
	
	public class PositionComparator implements Comparator<G_PlayersList.G_aPlayersData> {
		 
	    @Override
	    public int compare(G_PlayersList.G_aPlayersData lhs, G_PlayersList.G_aPlayersData rhs) {
	        // Returns -1 when lhs has the higher position, so larger positions sort first; equal
	        // positions keep their order because Collections.sort is stable.
	        return lhs.position > rhs.position ? -1 : (lhs.position == rhs.position ) ? 0 : 1;
	    }
	}
	
	/**
	 * Gson target for the players_list text: an errorL string and a params list of player records
	 * with id, name, position, chips and table id.
	 */
	public class G_PlayersList {

		public String errorL;
		public ArrayList<G_aPlayersData> params;
		
		public class G_aPlayersData {
			public int id;
			public String name;
			public int position;
			public float chips;
			public int tableID;
		}
	}
}
