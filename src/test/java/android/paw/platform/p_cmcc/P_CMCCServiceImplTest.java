/*
 * Tests the cmcc platform through PlatformService against a local SdkServer, with a Recorder
 * collecting the callbacks. The tests cover the SIM login request, the login id, billing results,
 * the more-games link and exit. Each test starts a fresh server and Activity. Instances are built
 * from a string resource naming the implementation. Results that come back on a worker thread are
 * awaited with SdkServer.waitFor before anything is asserted.
 */
package android.paw.platform.p_cmcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformService;
import android.paw.platform.Recorder;
import android.paw.platform.SdkServer;
import android.telephony.TelephonyManager;

import com.cyrenor.lucku.threekingdoms.uc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class P_CMCCServiceImplTest {
	private SdkServer server;
	private Activity activity;
	/**
	 * Every PlatformService built in a test reports to this one Recorder, so a later call
	 * overwrites the result an earlier one left.
	 */
	private final Recorder recorder = new Recorder();

	@Before
	public void setUp() throws Exception {
		// Started before the Activity and stopped after each test; assertions read the requests it
		// saw through last(path).
		server = SdkServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Built as PawAndroid.initSystem builds it for use_platform "cmcc". */
	private PlatformService platform(int name) {
		PlatformConfig pf = new PlatformConfig();
		// The resource's value picks the implementation class, so one helper builds both the cmcc
		// and the device platform.
		pf.platformMainClass = activity.getString(name);
		return new PlatformService(pf, activity, recorder);
	}

	/** Buys the billing point, answers the SDK's confirmation and returns the result passed on. */
	private String buy(PlatformService cmcc, int button) throws Exception {
		// buy runs several times in one test; without this reset, waitFor would return at once on
		// the previous result.
		recorder.purchase = null;
		cmcc.platformInAppPurchase("001");
		// The purchase call shows a confirmation dialog; the chosen button decides whether the SDK
		// bills or cancels.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The result is delivered from another thread, so it is polled for rather than read at
		// once.
		SdkServer.waitFor(() -> recorder.purchase != null);
		return recorder.purchase;
	}

	@Test
	public void initSignsInTheSimLoginReturnsTheDeviceIdAndMusicIsOn() throws Exception {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadowed subscriber id is what the init sends as "imsi" in the /cmcc/login request.
		shadowOf(tm).setSubscriberId("460001234567890");
		PlatformService cmcc = platform(R.string.use_platform_cmcc);
		SdkServer.waitFor(() -> server.last("/cmcc/login") != null);
		assertEquals("460001234567890", server.last("/cmcc/login").get("imsi"));

		cmcc.platformLogin();
		String deviceId = recorder.login;
		// The device platform's login overwrites recorder.login, so the next assertion shows cmcc
		// login returns the same id the device platform computes.
		platform(R.string.use_platform_device).platformLogin();

		assertEquals(recorder.login, deviceId);
		assertTrue(cmcc.platformMusicEnable());
	}

	@Test
	public void purchaseByBillingIndexPassesPaidUnpaidAndCancelled() throws Exception {
		PlatformService cmcc = platform(R.string.use_platform_cmcc);
		// The expected serial shows the billing serial's build: "42" zero-padded to 14 characters,
		// then "_" and "3", giving "00000000000042_3".
		cmcc.setPlatformParas(new String[] { "42", "3" });

		// The server starts unpaid, so the result is the error code; every result has the form
		// "code, ,billingIndex".
		assertEquals(PlatformConfig.ERRORCODE_ERROR + ", ,001", buy(cmcc, AlertDialog.BUTTON_POSITIVE));
		assertEquals("00000000000042_3", server.last("/cmcc/bill").get("serial"));
		server.paid = true;
		assertEquals("0, ,001", buy(cmcc, AlertDialog.BUTTON_POSITIVE));
		assertEquals(PlatformConfig.ERRORCODE_CANCEL + ", ,001", buy(cmcc, AlertDialog.BUTTON_NEGATIVE));
	}

	@Test
	public void viewMoreGameOpensTheMoreGamesPage() {
		platform(R.string.use_platform_cmcc).viewMoreGame();

		assertEquals(server.url("/cmcc/moregames"), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void askForExitFinishesTheGameWhenConfirmed() {
		platform(R.string.use_platform_cmcc).askForExit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Finishing is posted to the main looper, so it must be idled before isFinishing can turn
		// true.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
	}
}
