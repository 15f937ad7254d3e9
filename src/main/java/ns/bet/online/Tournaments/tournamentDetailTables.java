/*
 * Lists a tournament's tables from the table_result extra and lets the user open one. onCreate
 * reads the tournament id and port extras, parses table_result, and inflates one clickable row per
 * element of its params array. setValues fills and styles each row. Tapping a row starts
 * tournamentGame with the id, the port and that row's table_id.
 */
package ns.bet.online.Tournaments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ns.bet.online.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tournamentDetailTables extends Activity {

	LinearLayout tables_holder;
	int count =0;
	/**
	 * Both default to empty, so a missing id or port extra is passed on to tournamentGame as "".
	 */
	String tournamentIDa = "",
		   port = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tournament_detail_tables_list);
		
		tables_holder = (LinearLayout) this.findViewById(R.id.tablesa_holder);
		
		// The intent must carry extras; otherwise getExtras returns null and containsKey throws.
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("id")) {
			tournamentIDa = extras.getString("id");
		}
		
		if (extras.containsKey("port")) {
			port = extras.getString("port"); 
		}
		
		Log.i("logCheck", "ID: " + tournamentIDa + " port: " + port);
		
		if (extras.containsKey("table_result")) {
			
			Log.i("logCheck", "Table list: " + extras.getString("table_result"));
			
			try {
				JSONObject tableResult = new JSONObject(extras.getString("table_result"));
				
				// A JSON null params reads as the text "null" and leaves the list empty; a missing
				// params key throws and ends in the catch below.
				if (tableResult.getString("params").equals("null")) {
					Log.i("logCheck", "null");
				}else {
					JSONArray params = tableResult.getJSONArray("params");
					
					int lenght = params.length();
					
					LayoutInflater inflater = null;
					View viewTournamentList=null;
					
					for (int i = 0; i < lenght; i++)  {
						count++;
						
	
						inflater = getLayoutInflater();
						viewTournamentList = inflater.inflate(R.layout.tournament_tables_grid, tables_holder, false);
						
						// Each table object needs table_id, players, table_name, min and max; a
						// missing key throws and stops the loop, keeping rows already added.
						setValues(viewTournamentList, 
								params.getJSONObject(i).getString("table_id"), 
								params.getJSONObject(i).getString("players"), 
								params.getJSONObject(i).getString("table_name"), 
								params.getJSONObject(i).getString("min"), 
								params.getJSONObject(i).getString("max"), i);
						
						// The listener captures this copy of the index and the params array, and
						// reads table_id again when tapped.
						final int index = i;
						viewTournamentList.setOnClickListener(new OnClickListener() {			
							@Override
							public void onClick(View view) {
						try{
								
								Intent intent = new Intent();
								intent.setClass(tournamentDetailTables.this, tournamentGame.class);
								intent.putExtra("id", tournamentIDa);
								intent.putExtra("port", "" + port);
								// table_id is sent both as playing_hash and as tableID.
								intent.putExtra("playing_hash", params.getJSONObject(index).getString("table_id"));
								intent.putExtra("tableID", "" + params.getJSONObject(index).getString("table_id"));
								// If tournamentGame is already in the task, the activities above
								// it are cleared rather than stacking another screen on top.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							
								
								}catch(JSONException e){
									// A failed lookup is only logged and no screen opens.
									Log.i("logCheck" , "Error");
								}		
			}
		});
						
						tables_holder.addView(viewTournamentList);
					}
					
				}
			} catch (JSONException e) {
				Log.i("logCheck", "Error: " + e);
			}
			
		}
		
	}
	
	public void setValues(View view, String id, String players, String name, String min, String max, int i) {
			TextView _id = (TextView) view.findViewById(R.id.tables_id);	
			TextView _players = (TextView) view.findViewById(R.id.tables_players);
			TextView _tableName = (TextView) view.findViewById(R.id.tables_number);
			TextView _min = (TextView) view.findViewById(R.id.tables_min);
			TextView _max = (TextView) view.findViewById(R.id.tables_max);
			
			// Even indexes, starting with the first row, get rowbackground2 and white text; the id
			// text keeps its layout color in both cases.
			if ((i % 2) == 0) {
				RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.tables_grid_container);
				_id.setText(id);
				rl.setBackgroundResource(R.drawable.rowbackground2);
				_players.setText(players);
				_players.setTextColor(Color.WHITE);
				_tableName.setText(name);
				_tableName.setTextColor(Color.WHITE);
				_min.setText(min);
				_min.setTextColor(Color.WHITE);
				_max.setText(max);
				_max.setTextColor(Color.WHITE);
			}else{
				_id.setText(id);
				_players.setText(players);
				_tableName.setText(name);
				_min.setText(min);
				_max.setText(max);
			}	
	}
}
