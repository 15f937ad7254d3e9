package ns.bet.online;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Check if is connected to Internet and check connection speed
 */
public class Connectivity {

	// constants for EVDO B, LTE, eHRPD, HSPA+, iDEN
	public static final int NETWORK_TYPE_EVDO_B = 12;
	/**
	 * These copy the TelephonyManager subtype numbers. The switch in isConnectionFast uses them as
	 * case labels, so they must stay compile-time constants. Changing a value changes which
	 * subtype counts as fast.
	 */
	public static final int NETWORK_TYPE_LTE = 13;
	public static final int NETWORK_TYPE_EHRPD = 14;
	public static final int NETWORK_TYPE_HSPAP = 15;
	public static final int NETWORK_TYPE_IDEN = 11;

	/**
	 * Check if is connected to internet
	 * @param context Context
	 * @return True if connected
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	/**
	 * Check if is connected to network and if is fast enough
	 * @param context Context
	 * @return True if is connected and fast
	 */
	public static boolean isConnectedFast(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// The speed check runs only after a null check and a connected check, so a disconnected
		// network is never classed by type.
		return (info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype()));
	}

	/**
	 * Check connection speed
	 * @param type Connection type
	 * @param subType Connection subtype
	 * @return True if connection is fast
	 */
	public static boolean isConnectionFast(int type, int subType) {
		// Starts false, so any type other than WiFi or mobile, and any mobile subtype with no
		// case, returns false.
		boolean isFast = false;
		Log.i("CONNECTED   ===", "USAO U FUNKCIJU" + subType);
		if (type == ConnectivityManager.TYPE_WIFI) {
			isFast = true;
			Log.i("CONNECTED   00", "CONNECTED VIA WIFI");
		} else if (type == ConnectivityManager.TYPE_MOBILE) {

			// The subtype is looked at only for mobile networks. WiFi is fast whatever its
			// subtype.
			switch (subType) {

			// fast connections
			case TelephonyManager.NETWORK_TYPE_UMTS:
				isFast = true;
				Log.i("CONNECTED   0000", "Speed: 400-7000 kbps UMTS");
				break;
			case NETWORK_TYPE_EVDO_B:
				isFast = true;
				Log.i("CONNECTED   0000", "Speed: 5 Mbps EVDO_B");
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				isFast = true;
				Log.i("CONNECTED   0000", "Speed: 400-1000 kbps EVDO-0");
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				isFast = true;
				Log.i("CONNECTED   0000", "Speed: 600-1400 kbps EVDO-A");
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				isFast = true;
				Log.i("CONNECTED   0000", "Speed: 2-14 Mbps HSDPA");
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				isFast = true;
				Log.i("CONNECTED   0000", "Speed: 1-23 Mbps HSUPA");
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				isFast = true;
				Log.i("CONNECTED   0000", "Speed: 700-1700 kbps HSPA");
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				isFast = true;
				Log.i("CONNECTED   0000", "Speed: 10+ Mbps");
				break;
			case NETWORK_TYPE_EHRPD:
				isFast = true;
				Log.i("CONNECTED   0000", "Speed: 1-2 Mbps EHRPD");
				break;
			case NETWORK_TYPE_HSPAP:
				isFast = true;
				Log.i("CONNECTED   0000", "Speed: 10-20 Mbps HSPAP");
				break;

			// slow connections
			case TelephonyManager.NETWORK_TYPE_CDMA:
				isFast = false;
				Log.i("CONNECTED   0000", "Speed: 14-64 kbps CDMA");
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				isFast = false;
				Log.i("CONNECTED   0000", "Speed: 100 kbps GPRS");
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				isFast = false;
				Log.i("CONNECTED   0000", "Speed: 50-100 kbs EDGE");
				break;
			case NETWORK_TYPE_IDEN:
				isFast = false;
				Log.i("CONNECTED   0000", "Speed: 25 kbps IDEN");
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				isFast = false;
				Log.i("CONNECTED   0000", "Speed: 50-100 kbs 1xRRT");
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				isFast = false;
				Log.i("CONNECTED   0000", "TelephonyManager");
				break;
			// Subtypes not listed, including newer ones, fall through here and stay slow.
			default:
				break;
			}
		}
		return isFast;
	}

}
