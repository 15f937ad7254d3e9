/*
 * Shows one notification, with an optional warning, and lets the user accept or reject it; the
 * choice is sent to the server and the screen closes. onCreate reads the id, message, optional
 * warning and timestamp from the launching Intent's string extras and fills the views. Both
 * buttons call action with 1 or 0 and then finish with RESULT_OK. action builds a JSON body from
 * Lobby.userhash and the two numbers and posts it through Request on a new thread, so the screen
 * closes without waiting for the reply.
 */
package ns.bet.online.TexasHoldem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import ns.bet.online.R;

import org.json.JSONException;

public class Note extends Activity {

    /**
     * Notification id, parsed from the "id" string extra and sent back as notificationID.
     */
    int id;
    String messageText;
    /**
     * Null when the Intent has no "warning" extra. A non-null value is shown in warningContainer.
     */
    String warning;
    String timestamp;
    TextView warningText;
    RelativeLayout warningContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);

        messageText = "";
        warningText = (TextView) findViewById(R.id.warning);
        warningContainer = (RelativeLayout) findViewById(R.id.warningContainer);

        // "id" must be a numeric string: "42" gives 42, while a missing or non-numeric value makes
        // parseInt throw and onCreate fails.
        id = Integer.parseInt(getIntent().getExtras().getString("id"));
        messageText = getIntent().getExtras().getString("message");
        // Only presence is tested, so an empty "warning" extra still counts as a warning and shows
        // an empty box.
        if (getIntent().hasExtra("warning"))
            warning = getIntent().getExtras().getString("warning");
        else
            warning = null;
        timestamp = getIntent().getExtras().getString("timestamp");

        // Without a warning, the container keeps the visibility set in the layout.
        if (warning != null) {
            warningText.setText(warning);
            warningContainer.setVisibility(View.VISIBLE);
        }
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(messageText);

        Button accept = (Button) findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a warning exists but its box is hidden, the tap only reveals it and a second
                // tap is needed to send. Otherwise acceptance is sent at once.
                if (warning != null && warningContainer.getVisibility() == View.GONE) {
                    warningText.setText(warning);
                    warningContainer.setVisibility(View.VISIBLE);
                } else {
                    // Errors are only printed, and the screen still closes.
                    try {
                        action(id, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent();
                    // Both buttons return the same RESULT_OK, so the caller cannot tell from the
                    // result which button was pressed. The choice reaches only the server.
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

        Button reject = (Button) findViewById(R.id.reject);
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reject does not look at the warning and sends 0 at once.
                    action(id, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
            }
        });

    }

    /**
     * responce is 1 for accept and 0 for reject. All three values go into the JSON body as
     * strings. The call is made from the click handlers on the UI thread, so the request goes
     * out on its own thread.
     */
    public void action(int id, int responce) throws IOException, JSONException {
        // The hash is read when a button is pressed, not when the screen opens.
        String hash = Lobby.userhash;

        // For example, hash "abc", responce 1 and id 42 give
        // {"hash":"abc","response":"1","notificationID":"42"}.
        final String message = "{\"hash\":\"" + hash + "\",\"response\":\"" + responce + "\",\"notificationID\":\"" + id + "\"}";
        Log.i("ALOOOOOOOOOOOOOOO", "Res: response=" + responce + ", notificationID=" + id);

        // The thread keeps running after finish() closes the activity. getString below still uses
        // that activity's resources.
        new Thread() {
            public void run() {
                Request requestData = new Request();

                // Called with the urlActions string resource, the script name and the JSON body.
                // result is read only after the call returns.
                requestData.requestServer(getString(R.string.urlActions), "notificationAction.php", message);

                Log.i("BRING BACK RESULT", "Res: " + requestData.result);
            }
        }.start();

    }

}
