/*
 * A full-screen activity that shows an avatar and closes when its back button is tapped. The image
 * is decoded from bytes in the starting intent under "byteArray"; without them, it comes from
 * gameSelector.getBitmap().
 */
package ns.bet.online;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

/**
 * The user's profile: shows the avatar handed over as PNG bytes ("byteArray"), else the player's avatar.
 */
public class Profile extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are set before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);

		byte[] avatar = getIntent().getByteArrayExtra("byteArray");
		if (avatar != null)
			((ImageView) findViewById(R.id.avatarid)).setImageBitmap(BitmapFactory.decodeByteArray(avatar, 0, avatar.length));
		else
			((ImageView) findViewById(R.id.avatarid)).setImageBitmap(gameSelector.getBitmap());

		Button back = (Button) findViewById(R.id.btnBack);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
