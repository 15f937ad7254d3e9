package ns.bet.online;

import static org.robolectric.Shadows.shadowOf;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** The stand-in server (stubs/server), started once per test JVM, and helpers to wait on the app. */
public class StandIn {
	static Process server;

	public static synchronized void start() throws Exception {
		if (System.getProperty("standin.running") != null) return;
		String java = System.getProperty("java.home") + "/bin/java";
		ProcessBuilder pb = new ProcessBuilder(java, "-Dstandin.fast=true", "-Dstandin.watchStdin=true",
				"-cp", System.getProperty("java.class.path"), "standin.Server");
		pb.redirectErrorStream(true);
		BufferedReader out = null;
		String line = null;
		for (int attempt = 0; attempt < 20 && line == null; attempt++) { // a previous run's server may still hold the ports
			if (attempt > 0) Thread.sleep(1000);
			server = pb.start();
			out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			while ((line = out.readLine()) != null && !line.startsWith("READY")) System.out.println("[stand-in] " + line);
		}
		if (line == null) throw new IllegalStateException("stand-in did not start");
		final BufferedReader log = out;
		Thread logger = new Thread(() -> {
			try {
				for (String l; (l = log.readLine()) != null;) System.out.println("[stand-in] " + l);
			} catch (IOException e) {
			}
		});
		logger.setDaemon(true);
		logger.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		System.setProperty("standin.running", "1");
	}

	/** POSTs message=json to the stand-in at path (e.g. "requests/login.php" or "standin/notice"). */
	public static String post(String path, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("message=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Taps the button and returns the text of the error_dialog it shows, closing it with OK. */
	public static String errorDialogAfter(Activity a, int button) {
		a.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String text = ((TextView) d.findViewById(R.id.errorMessage)).getText().toString();
		d.findViewById(R.id.errorbtnOk).performClick();
		return text;
	}

	/** Runs the main looper until cond holds, at most 10 s. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
