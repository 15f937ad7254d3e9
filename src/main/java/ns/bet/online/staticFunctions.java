/*
 * Shows a short toast with the given text in the given context.
 */
package ns.bet.online;

import android.content.Context;
import android.widget.Toast;

public class staticFunctions {
	public static void createToast(Context context, String text){
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
