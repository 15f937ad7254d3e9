package ns.bet.online;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Crop option with an icon, a title and the intent of the app that handles it.
 */
public class CropOption {

	/**
	 * Plain holder whose public fields callers set and read directly.
	 */
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
