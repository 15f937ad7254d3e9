/*
 * Robolectric tests that a boot-completed broadcast starts the login activity only when the
 * adminSettings preference "bootup" is "1". boot() stores the value if one is given, sends the
 * broadcast, then idles the main looper so the receiver runs. It returns the started intent, or
 * null if nothing started.
 */
package ns.bet.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnBootReceiverTest {
	static Intent boot(String bootup) {
		Application app = RuntimeEnvironment.getApplication();
		if (bootup != null) app.getSharedPreferences("adminSettings", 0).edit().putString("bootup", bootup).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bootOpensLoginWhenBootupIsOn() {
		Intent i = boot("1");
		assertEquals(PokerTestActivity.class.getName(), i.getComponent().getClassName());
		// The intent must carry FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
		// activity from outside an activity.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void bootDoesNothingOtherwise() {
		assertNull(boot(null));
		assertNull(boot("0"));
	}
}
