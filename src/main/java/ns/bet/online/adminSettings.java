/*
 * Runs a screen with two toggles stored as "0" or "1" strings under the keys "bootup" and
 * "disableall" in this activity's own private preferences. Each toggle is loaded from storage when
 * the screen starts and written back on every click. Both the exit image and the back key open
 * PokerTestActivity with FLAG_ACTIVITY_CLEAR_TOP instead of simply finishing.
 */
package ns.bet.online;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ToggleButton;

public class adminSettings extends Activity {
	
	ToggleButton boot;
	ToggleButton disable;
	
@Override
	  public void onCreate(Bundle savedInstanceState) {
	  	requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
 	 	         		 WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getPreferences uses a preferences file tied to this activity class, so the two keys are
        // not shared with other activities' default preferences.
        final SharedPreferences preferences=getPreferences(MODE_PRIVATE);
	  	super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_settings);
		
		boot = (ToggleButton)findViewById(R.id.soundOnOff);
		 disable = (ToggleButton)findViewById(R.id.vibrateOnOff);
		 // A toggle shows checked unless the stored value is exactly "0". A missing key returns
		 // the default, which is not "0", so both toggles start checked on a fresh install.
		 if(!preferences.getString("bootup", "").equals(null) && !preferences.getString("bootup", "").equals("0"))
		 	{ boot.setChecked(true); }
		 else boot.setChecked(false);

		 if(!preferences.getString("disableall", "").equals(null) && !preferences.getString("disableall", "").equals("0"))
		 	{ disable.setChecked(true); }
		 else disable.setChecked(false);

		 // By the time onClick runs, the ToggleButton has already flipped, so isChecked holds the
		 // new state to save.
		 boot.setOnClickListener(new View.OnClickListener() {
			 public void onClick (View v) {
				 if(!boot.isChecked()){
					 SharedPreferences.Editor editor = preferences.edit();
					 editor.putString("bootup", "0");
					 // commit writes synchronously and returns only after the value is stored.
					 editor.commit();
				 }
				 else{
					 SharedPreferences.Editor editor = preferences.edit();
					 editor.putString("bootup", "1");
					 editor.commit();
				 }
			 }
		 		});		
		 disable.setOnClickListener(new View.OnClickListener() {
			 public void onClick (View v) {
				 if(!disable.isChecked()){
					 SharedPreferences.Editor editor = preferences.edit();
					 editor.putString("disableall", "0");
					 editor.commit();
				 }
				 else{
					 SharedPreferences.Editor editor = preferences.edit();
					 editor.putString("disableall", "1");
					 editor.commit();
				 }
			 } });		
		 
		 ImageView exit = (ImageView)findViewById(R.id.exit);
		 exit.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 Intent i = new Intent();
				 i.setClass(adminSettings.this,PokerTestActivity.class);
			 	 // CLEAR_TOP finishes the activities stacked above an existing PokerTestActivity,
			 	 // this one included, and brings that instance forward.
			 	 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	 startActivity(i); 		
			 } 		
			 });		
	  }
	/**
	 * super is not called, so back does not finish the activity directly. It performs the same
	 * CLEAR_TOP navigation as the exit image.
	 */
	public void onBackPressed() {
		 Intent i = new Intent();
		 i.setClass(adminSettings.this,PokerTestActivity.class);
	 	 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	 startActivity(i); 		
	}
}
