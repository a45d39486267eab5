/*
 * Tests the wdj platform against WandoujiaHost, an in-process service installed or left out on the
 * Robolectric device. start() installs the host before building the platform so init can bind,
 * then waits for that binding. Callbacks append ordered strings to results. Later tests cover
 * login, logout, paid and unpaid orders, and requests made after the connection drops, which must
 * queue until rebinding. They also cover the case where the host app is missing.
 */
package android.paw.platform.p_wdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.paw.PawAndroid;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformService;
import android.paw.platform.PlatformServiceImplCallback;

import com.brarofen.payment.WandoujiaHost;
import com.cyrenor.lucku.AndroidThreeKingdomsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class P_WDJServiceImplTest {

	private WandoujiaHost host;
	/**
	 * Filled by recorder, one entry per callback in call order; index 0 is the login in the pay
	 * tests.
	 */
	private final List<String> results = new ArrayList<String>();

	private final PlatformServiceImplCallback recorder = new PlatformServiceImplCallback() {
		public void purchaseFinish(int code, String type, String id) { results.add("purchase " + code + " " + id); }
		public void loginPlatformFinish(PlatformDataStruct data) { results.add("login " + data.mPlatformName); }
		public void loginPlatformFailed(int code, String error) { results.add("failed " + code + " " + error); }
		public void logoutPlatformFinish() { results.add("logout"); }
		public void closeApp() { results.add("close"); }
	};

	/** The wdj platform as initSystem configures it, on an Activity. */
	private PlatformService platform() {
		WDJPlatformConfig config = new WDJPlatformConfig();
		config.platformMainClass = P_WDJServiceImpl.class.getName();
		// The key the host's sessions are stored under, so tests look sessions up by this same
		// value.
		config.mAppKeyId = "100000000";
		config.mSecretkey = "secret";
		config.mAppName = "Three Kingdoms";
		return new PlatformService(config, Robolectric.buildActivity(Activity.class).setup().get(), recorder);
	}

	/** The platform started with the host app installed, once init has bound its service. */
	private PlatformService start() throws Exception {
		// Installed before the platform is built, because init binds the host's service as it
		// starts.
		host = WandoujiaHost.install();
		PlatformService platform = platform();
		host.awaitBound();
		return platform;
	}

	@After
	public void stopHost() {
		// host stays null if a test failed before creating it.
		if (host != null)
			host.stop();
	}

	@Test
	@Config(qualifiers = "mcc999-mnc88") // values-mcc999-mnc88: use_platform "wdj"
	public void initSystemStartsWdjWhichBindsTheHostAndRegistersTheGame() throws Exception {
		host = WandoujiaHost.install();
		// Setting up the game Activity runs initSystem. With the resource qualifier given, that
		// picks the wdj config and starts its binding.
		Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup();
		host.awaitBound();
		assertTrue(PawAndroid.mPlatformConfig instanceof WDJPlatformConfig);
		assertTrue(host.service.isRegistered(((WDJPlatformConfig) PawAndroid.mPlatformConfig).mAppKeyId));
	}

	@Test
	public void loginGivesUidUnderscoreTokenToTheGame() throws Exception {
		start().platformLogin();
		String uid = host.service.getSession("100000000").getString("uid");
		String token = host.service.getSession("100000000").getString("token");
		// The platform name handed to the game is the session's uid and token joined by "_".
		assertEquals("[login " + uid + "_" + token + "]", results.toString());
	}

	@Test
	public void cancelledLoginFailsWithTheTranslatedText() throws Exception {
		PlatformService platform = start();
		host.service.setUserCancels(true);
		platform.platformLogin();
		// The cancel code is 2, and its message is the one the expected text shows.
		assertEquals("[failed 2 用户放弃登录]", results.toString());
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		PlatformService platform = start();
		platform.platformLogin();
		platform.platformLogout();
		// After logout the host holds no session for the app key.
		assertEquals(null, host.service.getSession("100000000"));
	}

	@Test
	public void paidOrderReachesPurchaseFinishWithUnitsTimes100AndThePaddedSerial() throws Exception {
		PlatformService platform = start();
		platform.platformLogin();
		host.service.setPaid(true);
		platform.setPlatformParas(new String[] { "u1", "s2" });
		// Units 6 become money "600", 6 times 100. The serial "u1_s2" (5 characters) is
		// left-padded with 45 zeros to 50 characters.
		platform.platformInAppPurchase("Gold;6");
		assertEquals("purchase 0 Gold", results.get(1));
		assertEquals("600", host.service.lastOrder.getString("money"));
		assertEquals(50, host.service.lastOrder.getString("out_trade_no").length());
		assertTrue(host.service.lastOrder.getString("out_trade_no").matches("0+u1_s2"));
	}

	@Test
	public void unpaidOrderReachesPurchaseFinishAsFailed() throws Exception {
		PlatformService platform = start();
		platform.platformLogin();
		platform.platformInAppPurchase("Gold;6");
		assertEquals("purchase 1 Gold", results.get(1));
	}

	@Test
	public void afterTheHostDiesTheNextRequestRebindsAndIsAnswered() throws Exception {
		PlatformService platform = start();
		// Calling onServiceDisconnected on the only recorded connection makes the platform treat
		// the host as gone.
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		platform.platformLogin();
		// Nothing is answered while unbound; the login waits for the connection to return.
		assertTrue(results.isEmpty());
		// Waits for the new binding and idles the looper, which delivers the queued login.
		host.awaitBound();
		assertEquals(1, results.size());
		assertTrue(results.get(0).startsWith("login "));
	}

	@Test
	public void twoRequestsWhileUnboundAreBothAnsweredOnceRebound() throws Exception {
		PlatformService platform = start();
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		// both wait for the rebinding; the pay must not replace the login
		platform.platformLogin();
		platform.platformInAppPurchase("Gold;6");
		assertTrue(results.isEmpty());
		host.awaitBound();
		assertEquals(2, results.size());
		assertTrue(results.get(0).startsWith("login "));
		// The pay that was queued second is answered second, and unpaid, so it ends with code 1.
		assertEquals("purchase 1 Gold", results.get(1));
	}

	@Test
	public void withoutTheHostAppLoginAndPayFailAndTheUpdateCheckOffersToInstallIt() throws Exception {
		// Not installed: the update server and its property are still set, but no package or
		// bindable service exists.
		host = new WandoujiaHost(false);
		PlatformService platform = platform();
		platform.platformLogin();
		platform.platformInAppPurchase("Gold;6");
		// Both requests fail at once; the purchase failure is reported with an empty id.
		assertEquals("[failed 2 Wandoujia client had not be updated., purchase 1 ]", results.toString());
		AlertDialog prompt = null;
		// The update check runs off the main thread and posts its dialog, so this polls up to 500
		// times, 10 ms apart, idling the looper each time.
		for (int i = 0; i < 500 && prompt == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != null && "安装提示".equals(String.valueOf(shadowOf(latest).getTitle())))
				prompt = latest;
		}
		assertTrue(prompt != null && prompt.isShowing());
		// With no host package, no service connection was ever bound.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}
}
