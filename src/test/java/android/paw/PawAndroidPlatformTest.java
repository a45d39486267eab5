/*
 * Drives the device platform's login, logout, purchase, share and push-tag calls, and reads the
 * results that ShadowEngine records on the GL thread. await returns the full recorded call whose
 * text starts with the given text.
 */
package android.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.paw.appuser.TwitterShareDialog;
import android.paw.platform.p_device.P_deviceServiceImpl;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The engine's platform, share and push calls, with the game running on the device platform. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class PawAndroidPlatformTest {
	private AndroidThreeKingdomsActivity activity;

	@Before
	public void startGame() {
		ShadowEngine.clear();
		activity = Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup().get();
	}

	@Test
	public void loginReportsTheDeviceIdOnTheGLThread() throws Exception {
		// The expected id comes from a device service built around the Activity with null for its
		// other arguments; the login must report this same id.
		String id = new P_deviceServiceImpl(null, activity, null).getDeviceID();
		PawAndroid.platformLogin(9);
		assertEquals("loginFinish 9 " + id, ShadowEngine.await("loginFinish 9"));
		// Results are recorded on the GL thread, not the test thread.
		assertTrue(ShadowEngine.threadOf("loginFinish 9").startsWith("GLThread"));
		PawAndroid.platformLoginDevice(11);
		assertEquals("loginFinish 11 " + id, ShadowEngine.await("loginFinish 11"));
	}

	@Test
	public void anEmptyLoginErrorReachesTheEngineAsASpace() throws Exception {
		PawAndroid.platformLogin(9);
		ShadowEngine.await("loginFinish");
		PawAndroid.platformLoginFailed(2, "");
		// The 9 is the value saved by the earlier login; an empty message is recorded as a single
		// space.
		assertEquals("loginFailed 9 2 [ ]", ShadowEngine.await("loginFailed"));
	}

	@Test
	public void logoutAndPurchaseResultsReachTheEngineWithTheLoginPointer() throws Exception {
		PawAndroid.platformLogin(9);
		ShadowEngine.await("loginFinish");
		PawAndroid.platformLogoutFinish();
		// Both results carry the 9 from the earlier login, and logout is awaited before purchase.
		PawAndroid.platfromPurchaseFinish(0, "gems_100", "0.99");
		assertEquals("logoutFinish 9", ShadowEngine.await("logoutFinish"));
		assertEquals("purchaseFinish 9 0 gems_100 0.99", ShadowEngine.await("purchaseFinish"));
		assertTrue(ShadowEngine.threadOf("purchaseFinish").startsWith("GLThread"));
	}

	@Test
	public void theDevicePlatformAnswersNoOtherCall() throws Exception {
		PawAndroid.platformLogout();
		PawAndroid.platformInAppPurchase("gems_100");
		PawAndroid.platformShare(new String[] { "text" });
		PawAndroid.setPlatformParas(new String[] { "1" });
		PawAndroid.viewMoreGame();
		// Waiting for queued GL work first means an empty record shows that no call was made, not
		// one still pending.
		PawAndroidTest.waitForGL();
		assertTrue(ShadowEngine.calls.isEmpty());
	}

	@Test
	public void twitterShareOpensTheTweetPageWithTheConvertedText() {
		PawAndroid.pushMessegeToTwitter("Won<br/>the&nbspbattle");
		TwitterShareDialog dialog = (TwitterShareDialog) ShadowDialog.getLatestDialog();
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The text conversion is visible in the URL: <br/> becomes %0A and &nbsp becomes a tab.
		assertEquals(TwitterShareDialog.TWEET_URL + "Won%0Athe\tbattle", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pushTagsAreSetAndDeleted() {
		PawAndroid.setTags(new String[] { "vip", "server1" });
		PawAndroid.deleteTags(new String[] { "vip" });
		// Deleting vip after setting both tags leaves only server1 in the tags set of the
		// baidu_push preferences.
		assertEquals(new HashSet<String>(Arrays.asList("server1")), activity
				.getSharedPreferences("baidu_push", Context.MODE_PRIVATE).getStringSet("tags", null));
	}
}
