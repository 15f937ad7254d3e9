/*
 * Lists the user's payouts and lets the user cancel one. onCreate binds the static
 * listOfPayouts.getItems() list through ListAdapter. A row tap copies that row's serial number,
 * type and status into activity fields and opens a confirmation dialog. Confirming starts
 * payoutCancelRequest, which posts the user hash, serial number and type in the background. Back
 * on the UI thread it reads the reply's error code, passes it to ErrorCodes.checkform and, on code
 * 0, marks the shared list item canceled and redraws the list.
 */
package ns.bet.online.TexasHoldem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ns.bet.online.ErrorCodes;
import ns.bet.online.R;
import ns.bet.online.gameSelector;

import org.json.JSONObject;

public class payOut extends Activity {

	/**
	 * User hash copied from gameSelector.userhash on every onCreate and sent with each cancel
	 * request; being static, it is shared by all instances of this activity.
	 */
	public static String hash;
	static Context payoutContext;
	private ArrayList<listOfPayouts> mListItem;
	private ListView listview;
	String serialNumber;
	String type;
	String payoutDate;
	TextView payoutDateView;
	String status;
	TextView statusView;
	listOfPayouts payoutItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which Android enforces by
		// throwing, so these calls stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.payout);

		hash = gameSelector.userhash;
		payoutContext = this;

		// The new instance is discarded; only its construction runs before getItems is read below.
		new listOfPayouts();

		listview = (ListView) findViewById(R.id.list_view);
		mListItem = listOfPayouts.getItems();

		// The adapter wraps the same ArrayList as mListItem, so item changes made after a cancel
		// appear once notifyDataSetChanged runs.
		listview.setAdapter(new ListAdapter(payOut.this, R.id.list_view, mListItem));
		listview.setClickable(true);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {

				// The tapped row's values go into activity fields that the dialog reads. Tapping
				// another row overwrites them, so a cancel task takes its own copy when it starts.
				serialNumber = ((TextView)view.findViewById(R.id.serialNo)).getText().toString();
				type =  ((TextView)view.findViewById(R.id.type)).getText().toString();
				statusView = (TextView)view.findViewById(R.id.status);
				status = statusView.getText().toString();
				payoutDateView =((TextView)view.findViewById(R.id.completeTime));
				// The tapped payout, which onPostExecute marks after a successful cancel.
				payoutItem = mListItem.get(position);

				// custom dialog
				final Dialog cancelPayout = new Dialog(payOut.this);
				cancelPayout.setContentView(R.layout.confirmation_dialog);

				cancelPayout.setTitle("Cancel payout ");

				TextView cancelMessage =(TextView) cancelPayout.findViewById(R.id.message);
				cancelMessage.setText("You want to cancel payout with serial number " + serialNumber + "?");
				cancelPayout.setCancelable(true);

				// show dialog on screen
				cancelPayout.show();

				Button ok = (Button) cancelPayout.findViewById(R.id.btnOk);
				// if button is clicked, send the cancel request unless the payout is already canceled
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// status is the row text captured at tap time, so once a successful cancel
						// has redrawn a row as canceled, tapping it again lands here and the
						// dialog stays open.
						if (status.equals("canceled")){
							Toast resultMessage = Toast.makeText(payOut.this, "Payout is already canceled.",
									Toast.LENGTH_LONG);
							resultMessage.setGravity(Gravity.CENTER,
									resultMessage.getXOffset() / 2,
									resultMessage.getYOffset() / 2);
							resultMessage.show();
						}else{
							// The 0 argument is not read by doInBackground, and the dialog closes
							// only on this branch.
							new payoutCancelRequest().execute((long) 0);
							cancelPayout.dismiss();
						}
					}
				});

				Button cancel = (Button) cancelPayout.findViewById(R.id.btnCancel);
				// if button is clicked, close the custom dialog
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelPayout.dismiss();
					}
				});

			}

		});

	}


	/**
	 * Sends one cancel request off the UI thread and shows its outcome; each confirmation runs a
	 * new instance.
	 */
	class payoutCancelRequest extends AsyncTask<Long, Integer, Integer> {

		/**
		 * Set in doInBackground and read in onPostExecute; if creating it throws, it stays null
		 * and the reply lookup fails into the catch that shows the failure toast.
		 */
		Request serverRequest;
		Toast resultMessage;
		// The tapped row's payout, as it was when the cancel was confirmed
		String serialNumber = payOut.this.serialNumber, type = payOut.this.type;
		listOfPayouts item = payoutItem;
		@Override
		protected Integer doInBackground(Long... arg0) {
			String inputServerJsonLog;
			inputServerJsonLog = "";
			try {
				// With serial number 12 and type A the body reads
				// {"hash":"<hash>","serialNo":"12","type":"A"}; the values go in as plain text
				// between the quotes.
				inputServerJsonLog = "{\"hash\":\"" + hash + "\",\"serialNo\":\""
						+ serialNumber + "\",\"type\":\"" + type + "\"}";

				serverRequest = new Request();
				serverRequest.requestServer(getString(R.string.urlActions),
						"cancelPayout.php", inputServerJsonLog);
			} catch (Exception e) {
				// Failures are only logged; onPostExecute still runs and decides the outcome from
				// whatever reply is present.
				Log.i("====EXCEPTION===", "Res: " + e);
			}
			return 0;
		}

		protected void onPostExecute(Integer result)
		{
			try
			{
				// Expects a body like {"error":{"code":"0"}}, where 0 means canceled. Any other
				// reply says the cancel did not go through.
				JSONObject jsonResponse = new JSONObject(serverRequest.result);
				JSONObject errorJSON = jsonResponse.getJSONObject("error");
				// A code that is not a whole number throws here and ends in the failure toast.
				int ercode = Integer.parseInt(errorJSON.getString("code"));

				ErrorCodes ecode = new ErrorCodes();
				// checkform sees every code, 0 included, before the branch below picks the toast.
				ecode.checkform(ercode, payOut.this);

				if (ercode == 0){
					// The payout's completeTime shows the word CANCELED, and its status is set to
					// match the check in the OK handler; the list then redraws its rows.
					item.setCoTime("CANCELED");
					item.setStatus("canceled");
					((ListAdapter) listview.getAdapter()).notifyDataSetChanged();
					resultMessage = Toast.makeText(payOut.this, "Payout canceled succesfully.",
							Toast.LENGTH_LONG);
					resultMessage.setGravity(Gravity.CENTER,
							resultMessage.getXOffset() / 2,
							resultMessage.getYOffset() / 2);
					resultMessage.show();
				}else{
					resultMessage = Toast.makeText(payOut.this, "It is not possible to cancel the payout.",
							Toast.LENGTH_LONG);
					resultMessage.setGravity(Gravity.CENTER,
							resultMessage.getXOffset() / 2,
							resultMessage.getYOffset() / 2);
					resultMessage.show();
				}

			}catch (Exception e) {
				// Reached when serverRequest was never created, or the reply is missing, is not
				// JSON, lacks error.code, or has a non-numeric code.
				Toast.makeText(payOut.this, "It is not possible to cancel the payout.", Toast.LENGTH_LONG).show();
			}
		}
	}


	class ListAdapter extends ArrayAdapter<listOfPayouts> {

		private ArrayList<listOfPayouts> mList = null;

		public ListAdapter(Context context, int textViewResourceId,
				ArrayList<listOfPayouts> list) {
			// The id passed as a resource is not used for drawing, because getView is overridden
			// and inflates payout_list_item itself.
			super(context, textViewResourceId, list);
			mList = list;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			try {
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflated with no parent, so layout params from the item's root are not
					// applied.
					view = inflater.inflate(R.layout.payout_list_item, null);
				}else{
					// Recycled rows get cancelPayoutText made visible again; fresh rows keep the
					// layout's own setting.
					view.findViewById(R.id.cancelPayoutText).setVisibility(View.VISIBLE);

				}

				listOfPayouts listItem = mList.get(position);

				// A null item leaves a recycled row showing its previous payout's text.
				if (listItem != null) {
					((TextView) view.findViewById(R.id.number)).setText(listItem.getNo());
					((TextView) view.findViewById(R.id.code)).setText(listItem.getCode());
					((TextView) view.findViewById(R.id.serialNo)).setText(listItem.getSerialNo());
					((TextView) view.findViewById(R.id.requestTime)).setText(listItem.getReTime());
					((TextView) view.findViewById(R.id.completeTime)).setText(listItem.getCoTime());
					((TextView) view.findViewById(R.id.amount)).setText(listItem.getAmount());
					((TextView) view.findViewById(R.id.company)).setText(listItem.getCompany());
					((TextView) view.findViewById(R.id.city)).setText(listItem.getCity());
					((TextView) view.findViewById(R.id.betshop)).setText(listItem.getBetshop());
					((TextView) view.findViewById(R.id.type)).setText(listItem.getType());
					((TextView) view.findViewById(R.id.status)).setText(listItem.getStatus());
				}

			} catch (Exception e) {}

			// Any error while binding is swallowed and the row is returned as far as it was
			// filled.
			return view;
		}

	}
}
