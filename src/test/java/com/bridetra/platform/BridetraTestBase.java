/*
 * Shared setup for the bridetra SDK tests. It clears the SDK's static singletons and starts
 * AccountServer on a free port. It points the SDK at that port through a system property and inits
 * the SDK with listeners that record login codes and logouts. Subclasses drive the UI with view,
 * type and click by resource name. waitFor idles the main looper while polling for replies that
 * come from a worker thread.
 */
package com.bridetra.platform;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bridetra.platform.api.AccountApi;
import com.bridetra.platform.api.LoginCallback;
import com.bridetra.platform.login.LoginManager;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.stub.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the account server stand-in on a free port, points the SDK at it, clears the SDK's
 * singletons and inits the SDK as a game would; records the login codes and logouts.
 */
public abstract class BridetraTestBase {
	protected AccountServer server;
	protected final List<Integer> loginCodes = new ArrayList<Integer>();
	protected int logouts;

	@Before
	public void startSdk() throws Exception {
		// Each class's static "instance" is set to null so every test builds fresh singletons; a
		// renamed class or field makes setUp throw.
		for (String c : new String[] { "AppContext", "login.LoginManager", "session.SessionManager", "p.PreferenceStore",
				"net.HttpClient", "api.AccountApi", "account2.ActivityStack", "view.LoadingManager" }) {
			java.lang.reflect.Field f = Class.forName("com.bridetra.platform." + c).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The cached toast is also static and is cleared the same way.
		java.lang.reflect.Field toast = com.bridetra.platform.p.ToastUtil.class.getDeclaredField("toast");
		toast.setAccessible(true);
		toast.set(null, null);
		// Port 0 takes a free port; the SDK reads the chosen port through the property set next.
		server = new AccountServer().start(0);
		System.setProperty("bridetra.server", "http://127.0.0.1:" + server.getPort());
		b_2 config = new b_2();
		config.a("7");
		config.b("key7");
		a_2.a().a(RuntimeEnvironment.getApplication(), config);
		// Counts logout notifications for assertions such as the expired-session test.
		a_2.a().a(new c_2.c() {
			public void onUserLogout() {
				logouts++;
			}
		});
		// Appends every login process code in order, so tests can assert the exact sequence.
		LoginManager.getInstance().setLoginListener(new c_2.b() {
			public void onLoginProcess(int code) {
				loginCodes.add(code);
			}
		});
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("bridetra.server");
	}

	/** Runs the main looper until cond holds (replies come from a worker thread). */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Idles before each check so posted callbacks run. It gives up after 500 rounds of 10 ms
		// and fails with "timed out".
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Registers name through AccountApi; the user is then logged in. */
	protected void register(String name, String password) throws InterruptedException {
		// A one-element array, so the anonymous callback can set the flag.
		final boolean[] done = new boolean[1];
		AccountApi.getInstance().register(new LoginCallback() {
			public void onSuccess(int requestId, Object result) {
				done[0] = true;
			}

			public void onFailure(int requestId, int error, String errorMsg) {
				fail("register " + error);
			}
		}, name, password, "", "");
		waitFor(() -> done[0]);
	}

	protected static View view(Activity a, String name) {
		// Ids are looked up by name through ResourceUtil; a missing name gives a null view, and
		// type or click then throws.
		return a.findViewById(ResourceUtil.getViewId(a, name));
	}

	protected static void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	protected static void click(Activity a, String name) {
		view(a, name).performClick();
	}
}
