package ns.bet.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Check if setting application to start on boot is set and start app
 * 
 */
public class OnBootReceiver extends BroadcastReceiver {
	SharedPreferences preferences;
	String bootValue = "0";

	@Override
	public void onReceive(Context context, Intent intent) {
		Context remotePackageContext;
		try {

			// Opens this package's own context. If the name is not found, bootValue keeps "0" and
			// the app does not start.
			remotePackageContext = context.createPackageContext("ns.bet.online", 0);

			SharedPreferences adminSettings = remotePackageContext.getSharedPreferences("adminSettings",
					Context.MODE_PRIVATE);
			/*
			 * Check if it is set to start on boot. Any value other than "1"
			 * means disabled.
			 */
			bootValue = adminSettings.getString("bootup", "not found");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Only the exact string "1" starts the app. A missing key reads as "not found".
		if (bootValue.equals("1")) { // If it is set to run on start start
										// application
			Log.i("NSBETT APPPPP BOOT", "STARTED");
			Intent startApp = new Intent(context, PokerTestActivity.class);
			// Starting an activity from a receiver context requires FLAG_ACTIVITY_NEW_TASK.
			startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startApp);
		} else {// if it is NOT set to run on start
			Log.i("NSBETT APPPPP BOOT", "NOT STARTED");
		}

	}
}
