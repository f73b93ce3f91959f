/*
 * Drives the real app from its launcher intent through the intro to the main screen under
 * Robolectric, then prints the visible text and saves a screenshot. The intro is polled until it
 * starts MainActivity, and that intent is built into a fresh MainActivity. The looper is then
 * pumped until the collected text stops changing, and the decor view is measured, laid out and
 * drawn into a 1080x1920 bitmap. settle is the only way time moves forward, and texts walks the
 * view tree depth-first.
 */
package kr.co.telrira.redss.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kr.co.telrira.redss.app.scene.IntroActivity;
import kr.co.telrira.redss.app.scene.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * The start: runs the app under Robolectric against the replacement server, prints what the main
 * screen shows and saves it as start.png in the build directory. Not part of the test run; run it
 * with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		// The property is set before the intro is built and is cleared in the finally block, so it
		// lasts only for this run.
		System.setProperty("kbo.server", server.baseUrl());
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), IntroActivity.class);
			IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();

			// the intro's start-up calls, then its move to the main screen
			Intent main = null;
			// Polls for at most 20 seconds of wall time, pumping 100 ms of looper time each pass.
			// getNextStartedActivity removes each intent it returns, so any started activity other
			// than MainActivity is dropped.
			for (long end = System.currentTimeMillis() + 20000; main == null && System.currentTimeMillis() < end; ) {
				settle(100);
				Intent next = shadowOf(intro).getNextStartedActivity();
				if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()))
					main = next;
			}
			if (main == null)
				throw new AssertionError("the intro did not open the main screen");
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();

			// the home page's calls and images
			View screen = activity.getWindow().getDecorView();
			String shown = "";
			// The loop stops once the text has stayed the same for 20 turns in a row and at least
			// 60 turns have run, or after 400 turns. At 50 ms each, that is between 3 and 20
			// seconds of looper time.
			for (int stable = 0, turns = 0; (stable < 20 || turns < 60) && turns < 400; turns++) {
				settle(50);
				String now = texts(screen, new StringBuilder()).toString();
				// Any change resets the run of unchanged turns to zero.
				stable = now.equals(shown) ? stable + 1 : 0;
				shown = now;
			}
			System.out.println(shown);

			// 1080x1920 pixels matches the configured 360x640 dp at the xxhdpi scale of 3.
			screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 1080, 1920);
			Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// Resolves the file two levels above the classpath's robolectric.properties, for
			// example target/test-classes/robolectric.properties gives target/start.png.
			File png = new File(new File(Start.class.getResource("/robolectric.properties").toURI())
					.getParentFile().getParentFile(), "start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved to " + png);
		} finally {
			server.stop();
			System.clearProperty("kbo.server");
		}
	}

	/** Runs the main looper and gives the network threads time to answer. */
	private static void settle(long millis) throws InterruptedException {
		// idleFor advances the paused main looper's clock and runs every task due within it, and
		// the real sleep lets background threads deliver their answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(20);
	}

	private static StringBuilder texts(View view, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree, so nothing under a GONE or INVISIBLE
		// parent is collected.
		if (view.getVisibility() != View.VISIBLE)
			return sb;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), sb);
		return sb;
	}
}
