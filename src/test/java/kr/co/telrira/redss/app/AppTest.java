package kr.co.telrira.redss.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import kr.co.telrira.redss.app.core.ActivityValidateCheck;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.scene.IntroActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.util.JKSynchronizer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Runs the app under Robolectric against a fresh replacement server per test: the app's requests go to it
 * through the kbo.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = StubServer.start();
		System.setProperty("kbo.server", mServer.baseUrl());
		UserInformation.clear();
		ActivityValidateCheck.resetValidate();
		// The unread-message sync is app-wide: a request cut off by the last test's end leaves it held.
		JKSynchronizer.getInstance().release(4096);
	}

	@After
	public void stopServer() throws InterruptedException {
		// Lets the replies of requests still under way reach their handlers before the server goes
		// (until no request has come for 300 ms, 3 s at most).
		int seen = -1;
		long since = 0, end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			int count = mServer.requests().size();
			if (count != seen) {
				seen = count;
				since = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - since > 300) {
				break;
			}
			Thread.sleep(20);
		}
		mServer.stop();
		System.clearProperty("kbo.server");
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (its clock 50 ms a turn, for delayed replies) and waits for the network threads until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next activity the given one starts, and returns its intent. */
	protected static Intent nextStarted(Activity activity, Class<? extends Activity> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(activity).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** Starts the app from the launcher intent, past the tutorial, into MainActivity. */
	protected MainActivity startApp() {
		context().getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE).edit()
				.putBoolean("tutorial_show", false).commit();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context(), IntroActivity.class);
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
		Intent main = nextStarted(intro, MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** Starts the activity of the given intent the way the app's own startActivity would. */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs kbofan01 in through the login screen the app started. */
	protected static void logIn(Intent loginIntent) {
		LoginActivity login = launch(LoginActivity.class, loginIntent);
		((EditText) login.findViewById(R.id.id_et)).setText("kbofan01");
		((EditText) login.findViewById(R.id.password_et)).setText("pass1234");
		login.findViewById(R.id.login_tv).performClick();
		waitFor(() -> login.isFinishing() && UserInformation.getInstance().isLogin());
	}

	/** The first view of the given class in a view tree, or null. */
	protected static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view))
			return cls.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** All the texts a view tree shows, joined with newlines. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	/**
	 * A server on this machine that takes each connection and closes it 2 s later without a reply;
	 * the app goes to it once kbo.server names it.
	 */
	protected static final class SilentServer implements AutoCloseable {
		private final ServerSocket mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		/** Whether it has closed a connection yet. */
		final AtomicBoolean mClosedOne = new AtomicBoolean();

		SilentServer() throws IOException {
			new Thread(() -> {
				try {
					while (true) {
						Socket held = mSocket.accept();
						new Thread(() -> {
							try {
								Thread.sleep(2000);
								held.close();
							} catch (Exception e) {
							}
							mClosedOne.set(true);
						}).start();
					}
				} catch (IOException e) {
				}
			}).start();
			System.setProperty("kbo.server", "http://127.0.0.1:" + mSocket.getLocalPort());
		}

		@Override
		public void close() throws IOException {
			mSocket.close();
		}
	}
}
