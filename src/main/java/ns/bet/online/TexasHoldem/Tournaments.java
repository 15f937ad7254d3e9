/*
 * Shows the list of tournaments fetched from the server, reloads it every 30 seconds, and expands
 * a tapped row to load that tournament's details. onCreate fills the shared status-text table,
 * then starts one showListOfTournaments load and the refresh thread. Each load posts a list
 * request in the background, then on the UI thread rebuilds fillMaps in three passes and sets a
 * new adapter. Opening a row stores the row and its id in viewTournamentList and tournamentIDs,
 * which a new getTournamentInfo copies before filling that row's panel. onDestroy stops the
 * refresh loop.
 */
package ns.bet.online.TexasHoldem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ns.bet.online.R;
import ns.bet.online.Tournaments.tournamentDetailsMain;
import ns.bet.online.gameSelector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tournaments extends Activity
{

	// List view
	ListView lv;

	// ArrayList for Listview
	List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
	// Array used to find all of the TextViews from the list
	String[] from;
	/**
	 * View ids listed in the same order as the keys in from, and passed with them to
	 * SpecialAdapter.
	 */
	int[] to;
	/**
	 * Loop flag for refreshThread. onDestroy sets it to false.
	 */
	boolean running = true;

	/**
	 * Id of the tournament to load details for. A row tap sets it before starting
	 * getTournamentInfo, and each list load also overwrites it while building rows.
	 */
	public int tournamentIDs = 0;
	ProgressBar loadFinish;
	/**
	 * Row view whose panel getTournamentInfo fills. It stays null until the first row is opened.
	 */
	View viewTournamentList = null;
	public String[] status = new String[7];

	/**
	 * Status text indexed by numeric code. onCreate fills indexes 1 to 6, while 0 and 7 to 9 stay
	 * null. The array is static, so every instance shares it and each onCreate writes it again.
	 */
	public static String[] tournament_status = new String[10];
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tournaments_lobby_list);
		
		// The spinner shows until the first load succeeds, when onPostExecute hides it.
		loadFinish = (ProgressBar)findViewById(R.id.tournament_list_loading);
		loadFinish.setVisibility(View.VISIBLE);

        // The index of each text is the numeric status code the server returns in the list's
        // "status" field.
        tournament_status[1] = getString(R.string.TOURNAMENT_STATUS_ANNOUNCED);
        tournament_status[2] = getString(R.string.TOURNAMENT_STATUS_RUNNING);
        tournament_status[3] = getString(R.string.TOURNAMENT_STATUS_CANCELED);
        tournament_status[4] = getString(R.string.TOURNAMENT_STATUS_REGISTRATION_STARTED);
        tournament_status[5] = getString(R.string.TOURNAMENT_STATUS_LATE_REGISTRATION);
        tournament_status[6] = getString(R.string.TOURNAMENT_STATUS_FINISHED);

		lv = (ListView)findViewById(R.id.tournaments_list);
		// Map keys for each row. They must match the keys written in
		// showListOfTournaments.onPostExecute.
		from = new String[] { "tournament_time", "tournament_name", "tournament_buyin", "tournament_playes", "tournament_staus", "tournament_ids" };
		to = new int[] { R.id.tournament_start_time, R.id.tournament_name, R.id.tournaments_buyin, R.id.tournaments_players, R.id.tournament_status, R.id.tournament_ids };

		// The first load runs now. The refresh thread waits 30 seconds before its own first load.
		new showListOfTournaments().execute(0L);
		refreshThread.start();
	}

	/**
	 * The thread sleeps before each fetch, so the second load comes 30 seconds after start. Any
	 * exception, including interruption, is logged and the loop goes on while running is true;
	 * onDestroy clears it and interrupts the sleep.
	 */
	private Thread refreshThread = new Thread()
	{
		// Each pass sleeps and then starts a new load, so loads follow every 30 seconds while
		// running is true.
		public void run()
		{
			while (running)
			{
				try
				{
					sleep(30000);
					new showListOfTournaments().execute(0L);
				}
				catch (Exception er)
				{
					// An interrupt from onDestroy lands here. The loop then tests running, which
					// is already false, and ends.
					Log.i("refreshaj4, TOURNAMENT", "Err: " + er);
				}
			}
		}
	};

	/**
	 * running is cleared before the interrupt so the woken thread leaves its loop. A load already
	 * started is not cancelled and may still finish.
	 */
	@Override
	protected void onDestroy()
	{
		running = false;
		refreshThread.interrupt();
		super.onDestroy();
	}

    /**
     * Loads details for tournamentIDs into the row held in viewTournamentList. Both must be set
     * before the task is made, as the row click does; the task keeps them as they were then.
     */
    public class getTournamentInfo extends AsyncTask<Long, Integer, Integer> {
        String html = "";
        int tournamentIDs = Tournaments.this.tournamentIDs; // a later tap or refresh sets the activity's again
        View viewTournamentList = Tournaments.this.viewTournamentList;
        @Override
        protected Integer doInBackground(Long... params) {
            try {
                HttpClient client = new DefaultHttpClient();

                // Turns off Expect: 100-continue, so the POST body goes out without waiting for an
                // interim reply.
                client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

                String url = getString(R.string.serverAddress) + "nsbetonlinev2/client/index_tournament.php";
                HttpPost post = new HttpPost(url);

                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                // The form field "request" carries a JSON string with the page, the user hash from
                // gameSelector.userhash, and params holding the numeric tournament id with compact
                // 1.
                formparams.add(new BasicNameValuePair("request", "{\"page\":\"requests_tournament/getTournamentInfo\", \"hash\":\"" + gameSelector.userhash + "\", \"params\":{\"id_tournament\":" + tournamentIDs + ", \"compact\":1}}"));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams);
                entity.setContentEncoding("application/x-www-form-urlencoded");
                post.setEntity(entity);

                // The whole response body is read line by line into html, with a line separator
                // appended after each line.
                HttpResponse response = client.execute(post);
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer stringBuff = new StringBuffer("");
                String sep = System.getProperty("line.separator");
                String line;

                while ((line = in.readLine()) != null) {
                    stringBuff.append(line + sep);
                }
                in.close();
                html = stringBuff.toString();
            } catch (Exception err) {
                Log.i("====EXCEPTION===", "Res: " + err);
            }
            // The return value is unused. On failure html stays "" and onPostExecute still runs;
            // its parse throws a JSONException, which is caught.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The views are looked up inside the row saved when this task was made, not the row
            // currently open.
            TextView tournaments_limit = (TextView)viewTournamentList.findViewById(R.id.tournaments_limit);
            TextView tournaments_maxPlayers = (TextView)viewTournamentList.findViewById(R.id.tournaments_maxPlayers);
            TextView tournaments_startingLevel = (TextView)viewTournamentList.findViewById(R.id.tournaments_startingLevel);
            TextView tournaments_levelChange = (TextView)viewTournamentList.findViewById(R.id.tournaments_levelChange);
            TextView tournaments_maxReBuys = (TextView)viewTournamentList.findViewById(R.id.tournaments_maxReBuys);
            TextView tournaments_rebuyLevel = (TextView)viewTournamentList.findViewById(R.id.tournaments_rebuyLevel);
            TextView tournaments_addonAfterLevel = (TextView)viewTournamentList.findViewById(R.id.tournaments_addonAfterLevel);
            TextView tournaments_noOfWinners = (TextView)viewTournamentList.findViewById(R.id.tournaments_noOfWinner);

            ImageView tournamentDetailsEnter = (ImageView)viewTournamentList.findViewById(R.id.tournament_entertournament_details);

            JSONObject tournamentInfo = null;
            try {
                tournamentInfo = new JSONObject(html);
                // Details sit under "params". A missing key makes getString throw, which stops the
                // remaining fields and the icon listener, while fields already set keep their new
                // text.
                tournamentInfo = tournamentInfo.getJSONObject("params");

                tournaments_maxPlayers.setText(tournamentInfo.getString("maxPlayers"));
                tournaments_startingLevel.setText(tournamentInfo.getString("startingLevel"));
                tournaments_levelChange.setText(tournamentInfo.getString("levelChange"));

                tournaments_maxReBuys.setText(tournamentInfo.getString("maxRebuys"));
                tournaments_rebuyLevel.setText(tournamentInfo.getString("rebuyUntilLevel"));
                tournaments_addonAfterLevel.setText(tournamentInfo.getString("addonAfterLevel"));
                tournaments_noOfWinners.setText(tournamentInfo.getString("maxPlayers"));

                // The icon opens the tournament this task loaded.
                tournamentDetailsEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(Tournaments.this, tournamentDetailsMain.class);
                        i.putExtra("tournamentID",""+tournamentIDs );
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	public class showListOfTournaments extends AsyncTask<Long, Integer, Integer>
	{
		/**
		 * Stays null if the fetch fails. The parse in onPostExecute then throws, and the catch at
		 * its end logs the error.
		 */
		String html;

		@Override
		protected Integer doInBackground(Long... params)
		{
			try
			{
				HttpClient client = new DefaultHttpClient();

                client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

				String url = getString(R.string.serverAddress) + "nsbetonlinev2/client/index_tournament.php";
				HttpPost post = new HttpPost(url);

				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("request", "{\"page\":\"requests_tournament/getTournamentsList\", \"hash\":\"" + gameSelector.userhash + "\"}"));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams);
				entity.setContentEncoding("application/x-www-form-urlencoded");
				post.setEntity(entity);

				HttpResponse response = client.execute(post);
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer stringBuff = new StringBuffer("");
				String line;

				String sep = System.getProperty("line.separator");

				while ((line = in.readLine()) != null)
				{
					stringBuff.append(line + sep);
				}
				in.close();
				html = stringBuff.toString();
			}
			catch (Exception err)
			{
				Log.i("====EXCEPTION===", "Res: " + err);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			JSONArray tournamentList = null;
			try
			{
				// The list sits under the "params" array. fillMaps is cleared only after this
				// parse succeeds, so a bad response leaves the old rows in place.
				tournamentList = new JSONObject(html).getJSONArray("params");
				fillMaps.clear();
				int len = tournamentList.length();
				// The first pass keeps only status 4 rows. The three passes order the list as
				// status 4, then all other statuses except 6, then status 6, each in server order.
				// For example, statuses 6, 2, 4 come out as 4, 2, 6.
				for(int i = 0; i < len; i++)
				{
                    String tournamentID = tournamentList.getJSONObject(i).getString("id");
					String tournamentsName = tournamentList.getJSONObject(i).getString("name");
					String tournamentsBuyIn = tournamentList.getJSONObject(i).getString("buyin");
					String tournamentsPlayes = tournamentList.getJSONObject(i).getString("players");
					String tournamentTime = tournamentList.getJSONObject(i).getString("start");
					String tournamentStatus = tournamentList.getJSONObject(i).getString("status");
                    // The parsed value is discarded. A status that is not an integer still throws
                    // NumberFormatException here, and the outer catch logs it, leaving the adapter
                    // unchanged and the spinner as it was.
                    Integer.parseInt(tournamentStatus);

                    if(tournamentStatus.equals("4")) //Registration started
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        from = new String[]{"tournament_time", "tournament_name", "tournament_buyin", "tournament_playes", "tournament_staus", "tournament_ids"};
                        // Each kept row overwrites tournamentIDs, so after a load it holds the
                        // last kept row's id until the next tap.
                        tournamentIDs = Integer.parseInt(tournamentID);
                        // Replaces the numeric code with its text. Codes 0 and 7 to 9 give null,
                        // and 10 or more throws ArrayIndexOutOfBoundsException, which the outer
                        // catch logs.
                        tournamentStatus = tournament_status[Integer.parseInt(tournamentStatus)];
                        map.put("tournament_time", tournamentTime);
                        map.put("tournament_name", tournamentsName);
                        map.put("tournament_buyin", tournamentsBuyIn);
                        map.put("tournament_playes", tournamentsPlayes);
                        map.put("tournament_staus", tournamentStatus);
                        // The raw id goes into the row's hidden tournament_ids view. Taps read it
                        // back from that view.
                        map.put("tournament_ids", tournamentID);
                        fillMaps.add(map);
                    }
                }

				// The second pass keeps every status except 4 and 6.
				for(int i = 0; i < len; i++)
				{

                    String tournamentID = tournamentList.getJSONObject(i).getString("id");
                    String tournamentsName = tournamentList.getJSONObject(i).getString("name");
					String tournamentsBuyIn = tournamentList.getJSONObject(i).getString("buyin");
					String tournamentsPlayes = tournamentList.getJSONObject(i).getString("players");
					String tournamentTime = tournamentList.getJSONObject(i).getString("start");
					String tournamentStatus = tournamentList.getJSONObject(i).getString("status");
                    Integer.parseInt(tournamentStatus);


                    if(!tournamentStatus.equals("4") && !tournamentStatus.equals("6"))
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        from = new String[]{"tournament_time", "tournament_name", "tournament_buyin", "tournament_playes", "tournament_staus", "tournament_ids"};

                        tournamentIDs = Integer.parseInt(tournamentID);
                        tournamentStatus = tournament_status[Integer.parseInt(tournamentStatus)];
                        map.put("tournament_time", tournamentTime);
                        map.put("tournament_name", tournamentsName);
                        map.put("tournament_buyin", tournamentsBuyIn);
                        map.put("tournament_playes", tournamentsPlayes);
                        map.put("tournament_staus", tournamentStatus);
                        map.put("tournament_ids", tournamentID);
                        fillMaps.add(map);
                    }
                }

                // The third pass puts finished tournaments, status 6, last.
                for(int i = 0; i < len; i++){

                    String tournamentID = tournamentList.getJSONObject(i).getString("id");
                    String tournamentsName = tournamentList.getJSONObject(i).getString("name");
                    String tournamentsBuyIn = tournamentList.getJSONObject(i).getString("buyin");
                    String tournamentsPlayes = tournamentList.getJSONObject(i).getString("players");
                    String tournamentTime = tournamentList.getJSONObject(i).getString("start");
                    String tournamentStatus = tournamentList.getJSONObject(i).getString("status");
                    Integer.parseInt(tournamentStatus);

                    if(tournamentStatus.equals("6")){
                        HashMap<String, String> map = new HashMap<String, String>();
                        from = new String[]{"tournament_time", "tournament_name", "tournament_buyin", "tournament_playes", "tournament_staus", "tournament_ids"};

                        tournamentIDs = Integer.parseInt(tournamentID);
                        tournamentStatus = tournament_status[Integer.parseInt(tournamentStatus)];
                        map.put("tournament_time", tournamentTime);
                        map.put("tournament_name", tournamentsName);
                        map.put("tournament_buyin", tournamentsBuyIn);
                        map.put("tournament_playes", tournamentsPlayes);
                        map.put("tournament_staus", tournamentStatus);
                        map.put("tournament_ids", tournamentID);
                        fillMaps.add(map);
                    }

                }
				//write data into the listview
				SpecialAdapter adapter = new SpecialAdapter(Tournaments.this, fillMaps, R.layout.tournament_grid_lobby, from, to);
				lv.setAdapter(adapter);
				lv.setClickable(true);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View row, int position, long id)
					{
						// This is the row's extra-info panel. Its visibility acts as the open or
						// closed state for the row.
						RelativeLayout rel = (RelativeLayout)row.findViewById(R.id.tournamentAditionalInfo);
						// The listener is set again on every tap. It opens this row's tournament.
						rel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent i = new Intent();
                                i.setClass(Tournaments.this, tournamentDetailsMain.class);
                                // The id is read from the row's view when the panel is clicked,
                                // not when the listener is set.
                                i.putExtra("tournamentID", ((TextView)row.findViewById(R.id.tournament_ids)).getText().toString());
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        });
						TextView tournamentsID = (TextView)row.findViewById(R.id.tournament_ids);
						// Opening a row stores its id and view, then starts a details load.
						// Closing only hides the panel and loads nothing.
						if(rel.getVisibility() == View.GONE)
						{
							rel.setVisibility(View.VISIBLE);
							// The text is the id string placed under "tournament_ids". It must
							// parse as an int, or the tap throws.
							tournamentIDs = Integer.parseInt(tournamentsID.getText().toString());
							viewTournamentList = row;
                            // The task copies tournamentIDs and viewTournamentList when it is
                            // created, so both are assigned on the lines above first.
                            new getTournamentInfo().execute(0L);
						}
						else
						{
							rel.setVisibility(View.GONE);
						}
					}
				});
				// Reached only after a successful parse and rebuild, so a failed first load keeps
				// the spinner visible until a later load succeeds.
				loadFinish.setVisibility(View.GONE);
			}
			catch (Exception er)
			{
				// The catch covers JSON, number-parsing and array-index errors alike. Each is only
				// logged.
				Log.i("====showListOfTournaments===", "Res: " + er);
			}

		}
	}
}
