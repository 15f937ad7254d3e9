package ns.bet.online.TexasHoldem;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.widget.SimpleAdapter;

/**
 * The list adapter of the cash-table and tournament lists: each row's map values go, as text, into the row's views.
 */
public class SpecialAdapter extends SimpleAdapter {

	public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
		super(context, items, resource, from, to);
	}
}
