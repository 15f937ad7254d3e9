/*
 * Launches the scan intent and, when no activity handles it, shows a dialog offering to install
 * the scanner. The caller later passes its onActivityResult arguments to parseActivityResult,
 * which turns them into an IntentResult. REQUEST_CODE is the only link between the launch and its
 * result.
 */
package ns.bet.online.TexasHoldem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the barcode scanner app for a result and reads what it hands back.
 * The caller's onActivityResult receives it under REQUEST_CODE.
 */
public final class IntentIntegrator {
	public static final int REQUEST_CODE = 0x0ba7c0de;

	public static AlertDialog initiateScan(final Activity activity) {
		Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
		intentScan.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			activity.startActivityForResult(intentScan, REQUEST_CODE);
			// A null return means the scan was started; a non-null dialog means it was not.
			return null;
		} catch (ActivityNotFoundException e) {
			// no scanner installed: offer to install one
			AlertDialog.Builder download = new AlertDialog.Builder(activity);
			download.setTitle("Install Barcode Scanner?");
			download.setMessage("This application requires Barcode Scanner. Would you like to install it?");
			download.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					try {
						// If no store app can open the market link, the error is swallowed and
						// "Yes" simply does nothing.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android")));
					} catch (ActivityNotFoundException anfe) {
					}
				}
			});
			download.setNegativeButton("No", null);
			return download.show();
		}
	}

	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		// Other request codes give null, so a caller can pass every result through and ignore the
		// nulls.
		if (requestCode != REQUEST_CODE)
			return null;
		if (resultCode == Activity.RESULT_OK)
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
		// A cancelled or failed scan gives an IntentResult with null contents and format, which
		// differs from the plain null returned for other request codes.
		return new IntentResult(null, null);
	}
}
