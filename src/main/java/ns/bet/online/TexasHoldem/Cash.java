/*
 * Shows the list of poker tables fetched from the server and lets the player open one. onCreate
 * sets up the column mapping, runs showListOfTables once and starts a thread that runs it again
 * every 30 seconds. Each run posts a form field to tablelistJson.php in the background, then on
 * the UI thread parses the reply's "tables" array into fillMaps and sets a new adapter on the
 * list. A row click opens theGame with the table id, and first asks for a password when the row
 * carries the private-table marker. running1 is shared by the thread, the click handlers and
 * onDestroy, and clearing it ends the refresh loop.
 */
package ns.bet.online.TexasHoldem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ns.bet.online.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Cash extends Activity{
	ListView lv;
	String[] from;
	int[] to;
	/**
	 * Loop flag for refreshaj3. It is cleared when a table is opened and when the screen is
	 * destroyed.
	 */
	Boolean running1=true;
	/**
	 * Row data shared by every refresh. onPostExecute clears and refills it, then hands it to a
	 * fresh SpecialAdapter.
	 */
	List<HashMap<String,String>> fillMaps = new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which is why the window setup comes
		// before super.onCreate and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
				setContentView(R.layout.cash);
				
		lv= (ListView)findViewById(R.id.list_view);
		// from and to pair up by index: "rowid" fills item1 and "col_1" fills item2, so "col_5"
		// (the private-table marker) lands in item6, which the click handler reads.
		from = new String[] {"rowid","col_1","col_2","col_3","col_4","col_5","col_6","col_7"};
	    to = new int[] {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8};
	    // The first load runs at once; the thread only repeats it after each 30-second wait.
	    new showListOfTables().execute((long)0);
	    refreshaj3.start();
	}
	
	/**
	 * Runs one fetch-and-display cycle: doInBackground does the network call off the UI thread and
	 * stores the body in html, and onPostExecute parses it and rebuilds the list. The Long
	 * argument and the Integer result carry nothing.
	 */
	public class showListOfTables extends AsyncTask<Long, Integer, Integer>{
		String html;
		@Override
		protected Integer doInBackground(Long... arg0) {
			try {
		           HttpClient client = new DefaultHttpClient();
		           // Turns off the Expect: 100-continue handshake, so the form body goes out
		           // together with the request headers.
		           client.getParams().setParameter("http.protocol.expect-continue", false); 
		           HttpPost request = new HttpPost(getResources().getString(R.string.urlRequests) + "tablelistJson.php");
		   	       List <NameValuePair> nameValuePairs 				= new ArrayList <NameValuePair>();
				   // The server receives a single form field named message, holding a JSON object
				   // with one null member.
				   nameValuePairs.add(new BasicNameValuePair("message", "{\"null\":null}"));  
				   UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
				   formEntity.setContentEncoding("application/x-www-form-urlencoded");
		   	       request.setEntity(formEntity);
		   	       HttpResponse response 		= client.execute(request);
		   	       BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		   	       StringBuffer sb = new StringBuffer(""); 
		   	       String NL = System.getProperty("line.separator");
				   // Joins the reply line by line and adds the platform line separator after each
				   // line, the last one included.
				   for (String line = null; (line = in.readLine()) != null;) sb.append(line + NL);
				   in.close();
				   html 		= sb.toString();
				   
			}//end try
			catch (Exception e) { 
				  // On any failure html stays null, so parsing in onPostExecute ends in its catch
				  // block and the list keeps what it showed before.
				  Log.i("====EXCEPTION===", "Res: "+e);
			}
				return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try{
			JSONObject json =new JSONObject(html);
   		     JSONArray subArray = json.getJSONArray("tables");
			   // Clearing first keeps rows from piling up across refreshes.
			   fillMaps.clear();
			 	 for(int i=0; i<subArray.length(); i++){
			 		 
			 		 String id = subArray.getJSONObject(i).getString("id");
			 		 String name=subArray.getJSONObject(i).getString("name");
			 		 String min_max=subArray.getJSONObject(i).getString("min_max");
			 		 String count=subArray.getJSONObject(i).getString("count");
			 		 String actionDuration = subArray.getJSONObject(i).getString("actionDuration");
			 		 String isPublic = subArray.getJSONObject(i).getString("public");
			 		 String blind = subArray.getJSONObject(i).getString("blind");
			 		 String big_blind = subArray.getJSONObject(i).getString("big_blind");
			 		 // The formatted big blind is read back from NumbersFormat.formattedText right
			 		 // after this call, so the two lines must stay in this order.
			 		 NumbersFormat.setDecimalFormat(big_blind);
			 	     big_blind=NumbersFormat.formattedText;
			 		 String tblPass="";
			 		 // A table whose "public" value is "0" gets "*" in col_5, and the click
			 		 // handler uses that marker to ask for a password. Any other value, such as
			 		 // "1", leaves col_5 empty.
			 		 if(isPublic.equals("0"))tblPass="*"; else tblPass="";
			 		 HashMap<String,String> map = new HashMap<String,String>();
				     map.put("rowid",id);
					 map.put("col_1",name);
					 map.put("col_2",min_max);
					 map.put("col_3",count);
					 map.put("col_4", actionDuration);
					 map.put("col_5", tblPass);
					 map.put("col_6", blind);
					 map.put("col_7", big_blind);
					 					
					fillMaps.add(map);
			 		 					
			 	} //end for 	 
			
			 	
			 	SpecialAdapter adapter = new SpecialAdapter(Cash.this, fillMaps, R.layout.grid_item, 
						from, to);
			 	
						lv.setAdapter(adapter);
						lv.setClickable(true);
						lv.setOnItemClickListener(new OnItemClickListener() {
						   

							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
							
								// Both values are read back from the clicked row's views rather
								// than from fillMaps: item1 holds rowid and item6 holds col_5.
								final String rowId=((TextView)view.findViewById(R.id.item1)).getText().toString();
								final String hasPass=((TextView)view.findViewById(R.id.item6)).getText().toString();
							 	   
							 	   if(hasPass.equals("*")){
							 		 final Dialog tablePassword = new Dialog(Cash.this);
								 	   tablePassword.setContentView(R.layout.pay_blind);
								 	   tablePassword.setTitle("Table");
								 	   TextView errorMessage=(TextView)tablePassword.findViewById(R.id.errorMessage);
								 	   errorMessage.setText("Enter table password: ");
								 	 // The dialog is not cancelable, so it closes only through OK
								 	 // or Cancel.
								 	 tablePassword.setCancelable(false);
								 	  final EditText enterPassword=(EditText)tablePassword.findViewById(R.id.enterAmountField);
										enterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								 	 tablePassword.show();
								 	Button ok = (Button)tablePassword.findViewById(R.id.btnOk);
								 	ok.setOnClickListener(new OnClickListener() {
								 		public void onClick(View v) {
								 			String value=enterPassword.getText().toString();
								 			// Clears this screen's loop flag and Lobby's running1
								 			// before the game starts.
								 			running1=false;
											Lobby.running1=false;
									        Intent i=new Intent();
											i.setClass(Cash.this, theGame.class);
											i.putExtra("tableID", rowId);
											// The typed password goes to theGame as an extra next
											// to the table id. The public-table path sends no
											// password extra.
											i.putExtra("password", value);
											// With CLEAR_TOP, if theGame is already in this task,
											// the activities above it are finished before it comes
											// to the front.
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
											startActivity(i);
								 			tablePassword.dismiss();
								 		}
								 	});
								 	
								 	Button cancel = (Button)tablePassword.findViewById(R.id.btnCancel);
								 	cancel.setOnClickListener(new OnClickListener() {
								 		public void onClick(View v) {
								 			tablePassword.dismiss();
								 		}
								 	});
							 	   }
							 	   else{
							 		  running1=false;
										Lobby.running1=false;
									    Intent i=new Intent();
										i.setClass(Cash.this, theGame.class);
										i.putExtra("tableID", rowId);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
										startActivity(i);
									
									}
							 	  
								
								
							}// onItemClick		    
							});//setOnItemClickListener
			 	
			}
				catch (Exception e) { 
					   Log.i("====showListOfTables===", "Res: "+e);
		}}
	}
	/**
	 * A Thread can be started only once, so this runs from the single start in onCreate. running1
	 * is checked before each 30-second sleep, so one more fetch can still start after it is
	 * cleared, unless onDestroy's interrupt cuts the sleep short.
	 */
	private Thread refreshaj3 = new Thread() { 
			public void run() {
		   while(running1){try { sleep(30000);
		   // Each pass needs a new task object, because an AsyncTask instance can be executed only
		   // once.
		   new showListOfTables().execute((long)0);
		   } catch (Exception e) { 
			   Log.i("refreshaj3 Cash.java", "Err: "+e);
		   }}}};

	/** Leaving the screen by Back, or any other way, stops the refresh. */
	@Override
	protected void onDestroy() {
		// The flag is cleared before the interrupt, so the loop ends in either case. If the
		// interrupt cuts the sleep, the exception is caught and the while check then fails; if it
		// lands between passes, the check fails at once.
		running1=false;
		refreshaj3.interrupt();
		super.onDestroy();
	}

}
