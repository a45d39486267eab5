/*
 * Tests the uc platform, configured from string resources as initSystem does, against SdkServer.
 * The SDK init is posted to the main looper. uc() idles the looper so init has run, while built()
 * leaves init pending to test a login asked before init answers. login fills the SDK's dialog and
 * waits for the session id, which the server maps to the user name. The tests then check session
 * handling, the float button, the missing-network case, pay and role-data requests, and the exit
 * dialog.
 */
package android.paw.platform.p_uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformService;
import android.paw.platform.Recorder;
import android.paw.platform.SdkServer;
import android.view.View;
import android.widget.EditText;

import com.cyrenor.lucku.threekingdoms.uc.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class P_UCServiceImplTest {
	private SdkServer server;
	private Activity activity;
	/**
	 * Kept so a test can change the config after the platform is built, as the purchase test does
	 * with mServerId.
	 */
	private PUCPlatformConfig config;
	private final Recorder recorder = new Recorder();

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Built as PawAndroid.initSystem builds it for use_platform "uc"; the SDK init runs on the main looper. */
	private PlatformService uc() {
		PlatformService uc = built();
		// Runs the pending SDK init, so callers get a platform whose init has already answered.
		shadowOf(Looper.getMainLooper()).idle();
		return uc;
	}

	/** Built, with the SDK init still waiting on the main looper. */
	private PlatformService built() {
		Resources r = activity.getResources();
		config = new PUCPlatformConfig();
		config.platformMainClass = r.getString(R.string.use_platform_uc);
		// Each numeric setting is parsed from its string resource; a non-numeric value would throw
		// NumberFormatException here.
		config.mIsDebug = Boolean.parseBoolean(r.getString(R.string.debug_platform));
		config.mCPId = Integer.parseInt(r.getString(R.string.uc_cp_id));
		config.mGameId = Integer.parseInt(r.getString(R.string.uc_game_id));
		config.mServerId = Integer.parseInt(r.getString(R.string.uc_server_id));
		config.mOrientation = Integer.parseInt(r.getString(R.string.uc_orientation));
		config.mFloatx = Integer.parseInt(r.getString(R.string.uc_float_x));
		config.mFloaty = Integer.parseInt(r.getString(R.string.uc_float_y));
		return new PlatformService(config, activity, recorder);
	}

	private String login(PlatformService uc) throws Exception {
		uc.platformLogin();
		// The login dialog is shown from the main looper; this idle also runs a still-pending init
		// when built() was used.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(android.R.id.text1)).setText("liubei");
		((EditText) dialog.findViewById(android.R.id.text2)).setText("shu");
		// The positive button sends the typed user name and password; the server records the
		// session id it hands out against that user.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The login result arrives from a worker thread, so it is polled until the Recorder holds
		// it.
		SdkServer.waitFor(() -> recorder.login != null);
		return recorder.login;
	}

	@Test
	public void loginPassesTheSessionIdAndShowsTheFloatButton() throws Exception {
		String sid = login(uc());

		assertEquals("liubei", server.sessions.get(sid));
		// The float button is found by its tag in the Activity's window; it must exist and be
		// visible after login.
		View floatButton = activity.getWindow().getDecorView().findViewWithTag("uc.gamesdk.float");
		assertEquals(View.VISIBLE, floatButton.getVisibility());
	}

	@Test
	public void loginAskedBeforeTheSdkInitHasAnsweredRunsOnceItHas() throws Exception {
		// login() asks before the main looper runs the init; the dialog comes after init succeeds
		String sid = login(built());

		assertEquals("liubei", server.sessions.get(sid));
	}

	@Test
	public void withoutNetworkLoginFailsAndNeverReachesTheSdk() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the no-network case is produced.
		shadowOf(cm).setActiveNetworkInfo(null);

		uc().platformLogin();
		shadowOf(Looper.getMainLooper()).idle();

		// Failures are recorded as "code,message", and here the code is 2.
		assertEquals("2,网络连接", recorder.failure);
		assertNull(recorder.login);
		// No /uc/login request was recorded, so the network check stops login before any SDK call.
		assertNull(server.last("/uc/login"));
	}

	@Test
	public void logoutEndsTheSessionAndNotifiesTheGame() throws Exception {
		PlatformService uc = uc();
		String sid = login(uc);

		uc.platformLogout();
		// The logout callback comes from a worker thread; the session must be gone from the server
		// afterwards.
		SdkServer.waitFor(() -> recorder.logouts == 1);

		assertFalse(server.sessions.containsKey(sid));
	}

	@Test
	public void purchaseSendsAmountCustomInfoAndTheServerIdTheGameServerClientSet() throws Exception {
		PlatformService uc = uc();
		// LKClientSFS stores the game server's id through the base type
		((PlatformConfig) config).mServerId = 7;

		// The expected "amount" shows that the part before ";" becomes the pay amount.
		uc.platformInAppPurchase("6.5;007");
		SdkServer.waitFor(() -> server.last("/uc/pay") != null);

		Map<String, String> pay = server.last("/uc/pay");
		assertEquals("6.5", pay.get("amount"));
		// Both customInfo and serverId carry the value written through the base type just above.
		assertEquals("7", pay.get("customInfo"));
		assertEquals("7", pay.get("serverId"));
		// unpaid: the SDK reports a failure, which the platform does not pass on
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(recorder.purchase);
	}

	@Test
	public void platformParasSubmitTheRoleData() throws Exception {
		PlatformService uc = uc();

		// Role data is sent as a JSON "loginGameRole" submit; index 0 is roleId, index 1 roleName
		// and index 3 the zone.
		uc.setPlatformParas(new String[] { "r1", "Liu Bei", "10", "3", "Shu" });
		SdkServer.waitFor(() -> server.last("/uc/data") != null);

		assertEquals("loginGameRole", server.last("/uc/data").get("type"));
		JSONObject role = new JSONObject(server.last("/uc/data").get("data"));
		assertEquals("r1", role.getString("roleId"));
		assertEquals("Liu Bei", role.getString("roleName"));
		// Comparing with the int 3 shows zoneId is stored as a JSON number, not the string "3".
		assertEquals(3, role.get("zoneId"));
	}

	@Test
	public void askForExitAsksThroughTheSdkAndContinuingKeepsTheGame() {
		uc().askForExit();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());

		// The negative button is the continue choice: the dialog closes and the game keeps
		// running.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());
	}
}
