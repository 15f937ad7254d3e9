/*
 * Robolectric tests of the settings activity. A table tile changes the screen background and is
 * stored as "theme". The vibration and sound toggles store "0" or "1" strings. The brightness
 * slider sets the window brightness, and Save writes it to the system setting. Reopening the
 * activity shows the stored values are read back. background() identifies the drawable by the
 * resource id it was created from.
 */
package ns.bet.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static nsbetSettings open() {
		return Robolectric.buildActivity(nsbetSettings.class).setup().get();
	}

	static int background(nsbetSettings s) {
		return shadowOf(s.findViewById(R.id.settingsBackgroundContainer).getBackground()).getCreatedFromResId();
	}

	@Test
	public void themeTileShowsItsTableAndIsKept() {
		nsbetSettings s = open();
		s.findViewById(R.id.tableBackGround3).performClick();
		assertEquals(R.drawable.table_backg_3, background(s));
		// The tile number is stored as a string in the nsbetSettings preferences.
		assertEquals("3", s.getSharedPreferences("nsbetSettings", 0).getString("theme", ""));
		assertEquals(R.drawable.table_backg_3, background(open()));
	}

	@Test
	public void togglesWriteVibrationAndSounds() {
		nsbetSettings s = open();
		ToggleButton vibrate = s.findViewById(R.id.vibrateOnOff), sound = s.findViewById(R.id.soundOnOff);
		vibrate.performClick();
		sound.performClick();
		// Sound is clicked twice, so it ends where it began, on; vibration is clicked once, ending
		// off.
		sound.performClick();
		SharedPreferences p = s.getSharedPreferences("nsbetSettings", 0);
		assertEquals("0", p.getString("Vibration", ""));
		assertEquals("1", p.getString("Sounds", ""));
		nsbetSettings again = open();
		assertFalse(((ToggleButton) again.findViewById(R.id.vibrateOnOff)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.soundOnOff)).isChecked());
	}

	@Test
	public void sliderSetsWindowBrightnessAndSaveWritesIt() throws Exception {
		nsbetSettings s = open();
		((SeekBar) s.findViewById(R.id.displaySeekBar)).setProgress(60);
		assertEquals("60", ((TextView) s.findViewById(R.id.statusBarChange)).getText().toString());
		// Progress maps to window brightness as progress / 100, so 60 gives 0.6.
		assertEquals(0.6f, s.getWindow().getAttributes().screenBrightness, 0.001f);
		((SeekBar) s.findViewById(R.id.displaySeekBar)).setProgress(5); // too dark: ignored
		assertEquals("60", ((TextView) s.findViewById(R.id.statusBarChange)).getText().toString());
		s.findViewById(R.id.save).performClick();
		// Save converts to the system's 0 to 255 scale: 0.6 × 255 = 153.
		assertEquals(153, Settings.System.getInt(s.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(s.getString(R.string.save_changes_settings), ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.exit).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void saveWithoutSliderKeepsTheSystemBrightness() throws Exception {
		// The system brightness is set to 200 first. Saving without ever moving the slider must
		// leave it at 200.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
		nsbetSettings s = open();
		s.findViewById(R.id.vibrateOnOff).performClick();
		s.findViewById(R.id.save).performClick();
		assertEquals(200, Settings.System.getInt(s.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}
}
