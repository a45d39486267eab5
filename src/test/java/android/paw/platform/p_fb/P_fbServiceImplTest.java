/*
 * Tests the fb platform on the game Activity, with billing answered by PurchaseActivity and login
 * by the token cache. setUp makes the billing intent resolvable and builds the service with a
 * callback. That callback appends one string per event to results, and each test compares the
 * whole ordered list. answerPurchase takes the intent the service started for a result, runs it
 * through PurchaseActivity and returns that Activity's result to the game. The purchase test
 * therefore must call it after each platformInAppPurchase.
 */
package android.paw.platform.p_fb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformService;
import android.paw.platform.PlatformServiceImplCallback;

import com.android.vending.billing.PurchaseActivity;
import com.cyrenor.lucku.AndroidThreeKingdomsActivity;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class P_fbServiceImplTest {
	private AndroidThreeKingdomsActivity game;
	private PlatformService service;
	/**
	 * Assertions compare results.toString(), so both the order of callbacks and their count
	 * matter.
	 */
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup().get();
		ComponentName billing = new ComponentName(game, PurchaseActivity.class);
		// Without a registered Activity with this action, the billing intent would not resolve and
		// no purchase screen would start.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(billing);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(billing,
				new IntentFilter("com.android.vending.billing.PURCHASE"));
		PFBPlatformConfig config = new PFBPlatformConfig();
		config.platformMainClass = P_fbServiceImpl.class.getName();
		config.base64EncodedPublicKey = "--";
		config.purchaseType = "inapp";
		// No server in this test listens on this address.
		config.checkRecieptURL = "http://localhost:1/verify";
		config.accessKey = "";
		service = new PlatformService(config, game, new PlatformServiceImplCallback() {
			public void purchaseFinish(int code, String id, String price) { results.add("purchase " + code + " " + id); }
			public void loginPlatformFinish(PlatformDataStruct data) { results.add("login " + data.mPlatformName); }
			public void loginPlatformFailed(int code, String error) { results.add("login failed " + code); }
			public void logoutPlatformFinish() { results.add("logout"); }
			public void closeApp() {}
		});
	}

	@After
	public void tearDown() {
		// setPaid is static and survives across tests, so it is reset to leave the next test
		// unpaid.
		PurchaseActivity.setPaid(false);
	}

	/** Runs the started billing screen and hands its answer back to the game Activity. */
	private void answerPurchase() {
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		// The requested intent is made explicit for PurchaseActivity so Robolectric can build and
		// run that screen with it.
		Intent intent = new Intent(request.intent).setClass(game, PurchaseActivity.class);
		ActivityController<PurchaseActivity> screen = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
		// receiveResult matches the request by its intent, then hands the screen's result code and
		// data to the game as onActivityResult would.
		shadowOf(game).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(),
				shadowOf(screen.get()).getResultIntent());
	}

	@Test
	public void purchaseIsNotPaidAndAnUnsignedPurchaseFails() {
		service.platformInAppPurchase("gem");
		answerPurchase();
		PurchaseActivity.setPaid(true);
		service.platformInAppPurchase("gem");
		answerPurchase();
		// The first purchase is unpaid and gives 1; the second is paid, yet still gives 2, the
		// unsigned-purchase case the test name states.
		assertEquals("[purchase 1 gem, purchase 2 gem]", results.toString());
	}

	@Test
	public void cancelledFacebookLoginFailsAsCancelled() {
		service.platformLogin();
		Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
		// A cancelled login with no data; the main looper is idled so the failure callback posted
		// for it runs before logout.
		shadowOf(game).receiveResult(login, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		service.platformLogout();
		assertEquals("[login failed 1, logout]", results.toString());
	}

	@Test
	public void logoutAfterLoginReportsOnlyLogout() {
		// A token that is valid for another hour is saved where
		// SharedPreferencesTokenCachingStrategy reads it. Login then opens that session without
		// starting a login Activity, and the expected output shows the token string as
		// mPlatformName.
		Bundle token = new Bundle();
		TokenCachingStrategy.putToken(token, "token");
		TokenCachingStrategy.putExpirationDate(token, new Date(System.currentTimeMillis() + 3600000));
		TokenCachingStrategy.putLastRefreshDate(token, new Date());
		new SharedPreferencesTokenCachingStrategy(game).save(token);
		service.platformLogin();
		shadowOf(Looper.getMainLooper()).idle();
		service.platformLogout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[login token, logout]", results.toString());
	}
}
