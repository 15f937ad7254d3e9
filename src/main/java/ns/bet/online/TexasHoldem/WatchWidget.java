/*
 * Home screen widget that shows the server's player and table counts, fetched over HTTP, with a
 * refresh button and a play button. Both onUpdate and the refresh broadcast post the same JSON
 * status request and parse the JSON reply. They write the counts into a new RemoteViews, wire both
 * buttons to broadcasts back to this class, and push the views to every widget of this provider.
 * The play broadcast opens PokerTestActivity in a new task. The views and component fields are
 * rebuilt on each callback and then read by the background thread.
 */
package ns.bet.online.TexasHoldem;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import ns.bet.online.PokerTestActivity;
import ns.bet.online.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class WatchWidget extends AppWidgetProvider {
	/**
	 * Action of the broadcast the refresh button sends back to this receiver; onReceive matches it
	 * to run the status request again.
	 */
	public static String MY_ACTION_REFRESH="refresh";
	/**
	 * Action of the broadcast the play button sends; onReceive matches it to open the game
	 * activity.
	 */
	public static String MY_ACTION_PLAY="play";
	RemoteViews remoteViews;
	ComponentName watchWidget;
	/**
	 * Count strings from the last reply, kept as text exactly as the server sent them.
	 */
	String NumTables="";
	String Numplayers="";
	int action=0;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
		// The update goes through the provider's component name rather than appWidgetIds, so
		// updateAppWidget replaces the views of every placed instance.
		watchWidget = new ComponentName(context, WatchWidget.class);
		// Receiver callbacks run on the UI thread, so the status request, and the update that
		// follows it, run on their own thread.
		new Thread() {
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter("http.protocol.expect-continue",false);
					HttpPost httppost = new HttpPost(context.getString(R.string.urlRequests)+"serverStatus.php");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					String msg="{\"hash\":\"0\"}";
					nameValuePairs.add(new BasicNameValuePair("message", msg));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
					entity.setContentEncoding("application/x-www-form-urlencoded");
					httppost.setEntity(entity);
					HttpResponse responsePOST = httpclient.execute(httppost);
					BufferedReader bis = new BufferedReader(new InputStreamReader(responsePOST.getEntity().getContent()));
					int current = 0;
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					// The body is read one char at a time, each char is narrowed to a byte, and
					// the buffer is then decoded with the platform charset.
					while ((current = bis.read()) != -1) {
						baf.append((byte)current);
					}
					String reply = new String(baf.toByteArray());
					// The reply must be a JSON object holding numberOfPlayers and numberOfTables;
					// if either key is missing, getString throws and the text updates below are
					// skipped.
					JSONObject datas=new JSONObject(reply);
					Numplayers=datas.getString("numberOfPlayers");
					NumTables=datas.getString("numberOfTables");
					// The tournaments count always shows 0; it is not read from the reply.
					String tornaments="0";
					remoteViews.setTextViewText(R.id.widgetigraci, ""+Numplayers);
					remoteViews.setTextViewText(R.id.widgetstolovi,""+NumTables);
					remoteViews.setTextViewText(R.id.widgetturniri, ""+tornaments);
				} catch (Exception e) {
					Log.i("GAME INFO REQUESTS","Err: "+e);
				}
				Intent active=new Intent(context,WatchWidget.class);
				active.setAction(MY_ACTION_REFRESH);
				// Both PendingIntents use request code 0 and stay distinct only because their
				// actions differ, so each button gets its own broadcast.
				PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
				remoteViews.setOnClickPendingIntent(R.id.widgetButton,refreshPendingIntent);
				Intent play=new Intent(context,WatchWidget.class);
				play.setAction(MY_ACTION_PLAY);
				PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, play, 0);
				remoteViews.setOnClickPendingIntent(R.id.widgetPlayButton,playPendingIntent);
				appWidgetManager.updateAppWidget(watchWidget, remoteViews);
			}
		}.start();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Each custom action is matched by exact string; other broadcasts fall through to
		// super.onReceive.
		if (intent.getAction().equals(MY_ACTION_REFRESH)){
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
			watchWidget = new ComponentName(context, WatchWidget.class);
			// The request runs on its own thread, off the UI thread that onReceive runs on.
			new Thread() {
				public void run() {
					try {
						HttpClient httpclient = new DefaultHttpClient();
						httpclient.getParams().setParameter("http.protocol.expect-continue",false);
						HttpPost httppost = new HttpPost(context.getString(R.string.urlRequests)+"serverStatus.php");
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						String msg="{\"hash\":\"0\"}";
						nameValuePairs.add(new BasicNameValuePair("message", msg));
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
						entity.setContentEncoding("application/x-www-form-urlencoded");
						httppost.setEntity(entity); 
						HttpResponse responsePOST = httpclient.execute(httppost);  
						BufferedReader bis = new BufferedReader(new InputStreamReader(responsePOST.getEntity().getContent()));
						int current = 0;
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
						while ((current = bis.read()) != -1) {
							baf.append((byte)current);
						}
						String reply = new String(baf.toByteArray());
						JSONObject datas=new JSONObject(reply);
						Log.i("UPAAAAAAAAAAAAAAAAAAAAAAa","Res: "+reply);
						Numplayers=datas.getString("numberOfPlayers");
						NumTables=datas.getString("numberOfTables");
						String tornaments="0";
						remoteViews.setTextViewText(R.id.widgetigraci, ""+Numplayers);
						remoteViews.setTextViewText(R.id.widgetstolovi,""+NumTables);
						remoteViews.setTextViewText(R.id.widgetturniri, ""+tornaments);
						// A fresh RemoteViews replaces the widget's views, so the buttons are wired again.
						Intent active=new Intent(context,WatchWidget.class);
						active.setAction(MY_ACTION_REFRESH);
						remoteViews.setOnClickPendingIntent(R.id.widgetButton,PendingIntent.getBroadcast(context, 0, active, 0));
						Intent play=new Intent(context,WatchWidget.class);
						play.setAction(MY_ACTION_PLAY);
						remoteViews.setOnClickPendingIntent(R.id.widgetPlayButton,PendingIntent.getBroadcast(context, 0, play, 0));
						ComponentName thisWidget = new ComponentName(context, WatchWidget.class);
						AppWidgetManager manager = AppWidgetManager.getInstance(context);
						manager.updateAppWidget(thisWidget, remoteViews);
					} catch (Exception e) {
						Log.i("GAME INFO REQUESTS","Err: "+e);
					}	
				}
			}.start();
		}if(intent.getAction().equals(MY_ACTION_PLAY)){
			Log.i("PLAAAAAAAAAAAAAAAAAAY","USAOOOO33");
			Intent i = new Intent();
			i.setClass(context, PokerTestActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because a broadcast receiver's context is not an
			// Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		// The base AppWidgetProvider dispatches the standard widget broadcasts, such as the update
		// broadcast that leads to onUpdate.
		super.onReceive(context, intent);
	}
}
