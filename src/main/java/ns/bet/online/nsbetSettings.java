/*
 * Settings screen for the table background, vibration, sound and screen brightness. The background
 * choice and the two toggles are stored as strings in this activity's preferences and saved as
 * soon as they are tapped. Brightness is read from the system setting and shown on a 0..100
 * slider. It is applied to this window while the slider moves and written back to the system
 * setting only when Save is pressed. onCreate does all the wiring, and the seek bar listener and
 * the Save handler share BackLightValue.
 */
package ns.bet.online;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class nsbetSettings extends Activity{
	
	
	int brightness;
	/**
	 * Holds the system brightness on its 0..255 scale, then its slider-scale form.
	 */
	int curBrightnessValue;
	/**
	 * Window brightness as a fraction from 0 to 1. It starts at the system brightness, the slider
	 * changes it, and Save writes it to the system setting on the 0..255 scale.
	 */
	float BackLightValue=0.5f;
	TextView prikazProgress;
	ToggleButton vibrate, sound;
	Button savee;
	/**
	 * backs and tableBacks pair by index: tapping tableBacks[i] shows backs[i] and saves theme
	 * i+1.
	 */
	int[] backs=new int[6];
	RelativeLayout[] tableBacks=new RelativeLayout[6];
	@Override
	
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// KEEP_SCREEN_ON keeps the display on while this window is visible.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// getPreferences returns the preferences file tied to this activity's class name, so these
		// keys are read back only through this screen's preferences.
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		super.onCreate(savedInstanceState);
        setContentView(R.layout.game_settings);
        backs[0]=R.drawable.table_backg_1;
        backs[1]=R.drawable.table_backg_2;
        backs[2]=R.drawable.table_backg_3;
        backs[3]=R.drawable.table_backg_4;
        backs[4]=R.drawable.table_backg_5;
        backs[5]=R.drawable.table_backg_6;
        tableBacks[0]=(RelativeLayout)findViewById(R.id.tableBackGround1);
        tableBacks[1]=(RelativeLayout)findViewById(R.id.tableBackGround2);
        tableBacks[2]=(RelativeLayout)findViewById(R.id.tableBackGround3);
        tableBacks[3]=(RelativeLayout)findViewById(R.id.tableBackGround4);
        tableBacks[4]=(RelativeLayout)findViewById(R.id.tableBackGround5);
        tableBacks[5]=(RelativeLayout)findViewById(R.id.tableBackGround6);
        final RelativeLayout backContainer = (RelativeLayout)findViewById(R.id.settingsBackgroundContainer);
        // A theme of "1" to "6" selects a background. "" (never set), "0" or any other value
        // leaves the layout's default.
        if(preferences.getString("theme", "").equals(null)|| preferences.getString("theme", "").equals("0")){

        	// no theme chosen yet: keep the layout's default background
    	}
        
        else if(preferences.getString("theme", "").equals("1")){
        	
        	backContainer.setBackgroundResource(backs[0]);
    	}
        else if(preferences.getString("theme", "").equals("2")){
        	
        	backContainer.setBackgroundResource(backs[1]);
    	}
        else if(preferences.getString("theme", "").equals("3")){
        	
        	backContainer.setBackgroundResource(backs[2]);
    	}
        else if(preferences.getString("theme", "").equals("4")){
        	
        	backContainer.setBackgroundResource(backs[3]);
    	}
        else if(preferences.getString("theme", "").equals("5")){
        	
        	backContainer.setBackgroundResource(backs[4]);
    	}
        else if(preferences.getString("theme", "").equals("6")){
        	
        	backContainer.setBackgroundResource(backs[5]);
    	}
        	
        for(int i=0;i<6;i++){
        	final int ii=i;
        	tableBacks[i].setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					backContainer.setBackgroundResource(backs[ii]);
					Editor editor = preferences.edit();
					// Tile 0 saves "1", which matches the restore branch that maps "1" to
					// backs[0].
					editor.putString("theme", ""+(ii+1));
					editor.commit();
					
				}
			});
        }
       
        		vibrate = (ToggleButton) findViewById(R.id.vibrateOnOff);
          sound = (ToggleButton) findViewById(R.id.soundOnOff);
        		Log.i("VIBRATE ","Res: "+preferences.getString("Vibration",""));
        		Log.i("SOUNDS ","Res: "+preferences.getString("Sounds",""));

        	// A missing key reads as "", which is not "0", so the toggle starts checked. Only a
        	// stored "0" starts it unchecked.
        	if(preferences.getString("Vibration", "").equals(null)|| preferences.getString("Vibration", "").equals("0")){

        	vibrate.setChecked(false);
        	}
        	else vibrate.setChecked(true);
        	// Same rule as for vibration: only a stored "0" leaves sound unchecked.
        	if(preferences.getString("Sounds", "").equals(null)|| preferences.getString("Sounds", "").equals("0")){

        	
        	sound.setChecked(false);
        	}
        	else sound.setChecked(true);
              
           	Log.i("Vibrator","Res: "+preferences.getString("Vibration",""));
        	vibrate.setOnClickListener(new OnClickListener() {
  				
  				public void onClick(View v) {
  					// The toggle has already flipped when onClick runs, so isChecked gives the new
  					// state, which is saved as "1" or "0".
  					if(!vibrate.isChecked()){
  						Editor editor = preferences.edit();
  						editor.putString("Vibration", "0");
  						editor.commit();
  						
  					}
  					else{Editor editor = preferences.edit();
					editor.putString("Vibration", "1");
					editor.commit();}
  					Log.i("Vibrator","Res: "+preferences.getString("Vibration",""));
  					
  				}
  			});
        	sound.setOnClickListener(new OnClickListener() {
 				
 				public void onClick(View v) {
 					if(!sound.isChecked()){
 						Editor editor = preferences.edit();
 						editor.putString("Sounds", "0");
 						editor.commit();
 						
 					}
 					else{Editor editor = preferences.edit();
					editor.putString("Sounds", "1");
					editor.commit();}
 					
 				}
 			});
        	
      try {
        	
    		 // If the setting is not found, both values keep their defaults, 0 and 0.5.
    		 curBrightnessValue
    			= android.provider.Settings.System.getInt(
    		getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
    		                                   // Example: a system value of 128 gives
    		                                   // BackLightValue 0.502 and a slider value of 50.
    		                                   BackLightValue = (float) curBrightnessValue / 255;
    		                                   // The system brightness (0..255) is shown on the
    		                                   // slider's 0..100 scale: 255 shows as 100.
    		                                   curBrightnessValue=curBrightnessValue*100/255;
    			}
    		catch (Settings.SettingNotFoundException e) {
    		e.printStackTrace();
    		}
		 savee = (Button)findViewById(R.id.save);
		 savee.setOnClickListener(new OnClickListener() {
		  public void onClick(View v) {
		    
		  // Converts the fraction to the system scale: 0.5 becomes 127. If the slider was never
		  // moved, this writes the system brightness back unchanged (127 when it was not set).
		  int SysBackLightValue = (int) (BackLightValue * 255);
		  
		  // Writes the system-wide setting. The slider, by contrast, changes only this window's
		  // brightness.
		  android.provider.Settings.System.putInt(getContentResolver(),
		  android.provider.Settings.System.SCREEN_BRIGHTNESS,
		  SysBackLightValue);
          Toast msg = Toast.makeText(  nsbetSettings.this, getResources().getString(R.string.save_changes_settings), Toast.LENGTH_LONG);
	      // Centers the toast and halves its default offsets.
	      msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
	      msg.show();
	     


		  
		 
		 }});
		 final ImageView exit=(ImageView)findViewById(R.id.exit);
		 exit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				nsbetSettings.this.finish();
			}
		});
		 prikazProgress = (TextView)this.findViewById(R.id.statusBarChange);

		  // SeekBar
		  SeekBar sk = (SeekBar)findViewById(R.id.displaySeekBar);
		  Log.i("Halloo", "res: "+curBrightnessValue);
		  // Capped at 100, the top of the slider's scale, before it is shown and applied.
		  if(curBrightnessValue>100) curBrightnessValue=100;
		  prikazProgress.setText(""+curBrightnessValue);
		  // The listener is attached only after this line, so setting the starting position does
		  // not change the window's brightness.
		  sk.incrementProgressBy(curBrightnessValue);
		  sk.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		  
}
		
	
	/**
	 * Maps slider progress to brightness: progress 50 sets BackLightValue and the window's
	 * screenBrightness to 0.5.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		  public void onProgressChanged(SeekBar seekBar, int progress,
		    boolean fromUser) {
		    
		    // change the back- light

		    // Progress of 10 or less (a fraction of 0.1 or less) is ignored. The label, the
		    // window and the value Save writes then keep their last values.
		    if ((float) progress / 100 > 0.1) {
		      BackLightValue = ((float) progress / 100);
		     
		      // change the value in textview
		      prikazProgress.setText("" + progress);
		      
		     WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		    
		     // screenBrightness applies only while this window is shown. The system setting
		     // changes only on Save.
		     layoutParams.screenBrightness = BackLightValue;
		     getWindow().setAttributes(layoutParams);

		    }
		  }

		  /**
		   * Starting and ending a drag need no action, since changes are applied as the progress
		   * moves.
		   */
		  public void onStartTrackingTouch(SeekBar seekBar) {}

		   

		   public void onStopTrackingTouch(SeekBar seekBar) {}

		  }

}
