/*
 * Full-screen activity listing the current user's payins. onCreate publishes itself and the user
 * hash through static fields, then calls listOfPayins.getItems, which reads those fields. It binds
 * the returned rows to a ListView through the inner adapter.
 */
package ns.bet.online.TexasHoldem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ns.bet.online.R;
import ns.bet.online.gameSelector;

public class payIn extends Activity {
	/**
	 * Static so the loader in listOfPayins can read it; onCreate copies it from
	 * gameSelector.userhash.
	 */
	public static String hash;
	private ArrayList<listOfPayins> mListItem;
	private ListView listview;
	/**
	 * Static so the loader can resolve the request URL resource; it holds the most recently
	 * created payIn.
	 */
	static Context payinContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payin);
		payinContext = this;
		hash = gameSelector.userhash;
		new listOfPayins();
		listview = (ListView) findViewById(R.id.list_view);
		// The request runs synchronously here, so onCreate returns only after the reply is parsed
		// or the request fails; the result is never null.
		mListItem = listOfPayins.getItems();
		listview.setAdapter(new ListAdapter(payIn.this, R.id.list_view, mListItem));
	}
	/**
	 * Adapter that fills one payin_list_item row per payin, copying each field into its TextView.
	 */
	class ListAdapter extends ArrayAdapter<listOfPayins>{
		private ArrayList<listOfPayins> mList;

		public ListAdapter(Context context, int textViewResourceId,ArrayList<listOfPayins> list) {
			super(context, textViewResourceId, list);
			mList=list;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			try {
				// A recycled row is reused when offered; only when none is offered is a new row
				// inflated.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.payin_list_item, null);
				}

				listOfPayins o = mList.get(position);

				if (o != null){
					TextView number = (TextView)v.findViewById(R.id.number);
					number.setText(o.getNo());
					TextView code = (TextView)v.findViewById(R.id.code);
					code.setText(o.getCode());
					TextView createdTime = (TextView) v.findViewById(R.id.createdate);
					createdTime.setText(o.getCrTime());
					TextView redeemedTime = (TextView) v.findViewById(R.id.payindate);
					redeemedTime.setText(o.getReTime());
					TextView amount = (TextView) v.findViewById(R.id.amount);
					amount.setText(o.getAmount());
					TextView company = (TextView) v.findViewById(R.id.company);
					company.setText(o.getCompany());
					TextView city = (TextView) v.findViewById(R.id.city);
					city.setText(o.getCity());
					TextView betshop = (TextView) v.findViewById(R.id.betshop);
					betshop.setText(o.getBetshop());
					TextView type = (TextView) v.findViewById(R.id.type);
					type.setText(o.getType());
				}
			}catch(Exception ex){
			}
			return v;

		}
	}
}
