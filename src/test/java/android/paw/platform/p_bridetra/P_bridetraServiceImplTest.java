/*
 * Tests the Bridetra platform through PlatformService: SMS registration on the login screen, login
 * by name and password, a remembered login, backing out of the login screen, switching account and
 * purchase. The server, register, click, type and waitFor used here come from BridetraTestBase.
 * startPlatform builds the service with app id 7 in landscape, and a callback appends each login,
 * failure and logout to results as a string. Tests wait on the size of results, because logins
 * finish off the main thread.
 */
package android.paw.platform.p_bridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformService;
import android.paw.platform.PlatformServiceImplCallback;
import android.telephony.SmsManager;

import com.bridetra.platform.BridetraTestBase;
import com.bridetra.platform.a_2;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.account2.AccountManagerActivity;
import com.bridetra.platform.account2.LoginActivity;
import com.bridetra.platform.login.LoginManager;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.session.SessionManager;
import com.bridetra.platform.view.FloatingViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class P_bridetraServiceImplTest extends BridetraTestBase {
	private final List<String> results = new ArrayList<String>();
	private Activity game;
	private PlatformService platform;

	@Before
	public void startPlatform() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		PBridetraPlatformConfig config = new PBridetraPlatformConfig();
		// The implementation class is named directly, not read from a string resource.
		config.platformMainClass = P_bridetraServiceImpl.class.getName();
		config.appId = "7";
		config.appKey = "key7";
		// The landscape setting is what the login screen's requested orientation is checked
		// against.
		config.mOrientation = PBridetraPlatformConfig.orientation_landscape;
		platform = new PlatformService(config, game, new PlatformServiceImplCallback() {
			public void purchaseFinish(int resultCode, String itemType, String itemId) {}
			public void loginPlatformFinish(PlatformDataStruct data) { results.add("login " + data.mPlatformName); }
			public void loginPlatformFailed(int code, String desc) { results.add("failed " + code + " " + desc); }
			public void logoutPlatformFinish() { results.add("logout"); }
			public void closeApp() {}
		});
	}

	private LoginActivity openLogin() {
		platform.platformLogin();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started activity, so the test builds LoginActivity itself
		// from the same intent.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void smsRegisterOnTheLandscapeLoginScreenLogsInANewUser() throws Exception {
		waitFor(() -> PreferenceStore.getInstance(game).getString("format").length() > 0); // the start-up reply
		LoginActivity login = openLogin();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
		click(login, "dk_btn_register_phone");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The test delivers the SMS the screen sent to the server and then fires its sent intent
		// with RESULT_OK.
		server.receiveSms(sms.getDestinationAddress(), sms.getText());
		sms.getSentIntent().send(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
		// Moving the clock forward 3 seconds runs the steps the screen posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> results.size() == 1);
		// The login name has three fields joined by "|", and the third is "sms" followed by the
		// first field.
		assertEquals("login " + a_2.a().e() + "|" + a_2.a().d() + "|sms" + a_2.a().e(), results.get(0));
	}

	@Test
	public void loginByNameAndPasswordReachesTheCallback() throws Exception {
		register("player1", "secret1");
		// Logging out first makes the login screen necessary.
		SessionManager.getSession().logout();
		LoginActivity login = openLogin();
		type(login, "dk_account_input_edit", "player1");
		type(login, "dk_pwd_input_edit", "secret1");
		click(login, "dk_btn_login");
		waitFor(() -> results.size() == 1);
		AccountInfo a = SessionManager.getSession().getCurrentAccount();
		assertEquals("login " + a.getUserId() + "|" + a.getSessionId() + "|player1", results.get(0));
	}

	@Test
	public void rememberedLoginStateLogsInWithoutTheScreen() throws Exception {
		register("player1", "secret1");
		// With the remember flag set, login uses the registered account and opens no screen.
		PreferenceStore.getInstance(game).putBoolean("dk_remember_login_state", true);
		platform.platformLogin();
		waitFor(() -> results.size() == 1);
		assertEquals("login " + a_2.a().e() + "|" + a_2.a().d() + "|player1", results.get(0));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void backFromLoginFails() {
		openLogin().onBackPressed();
		// Backing out reports failure code 2 with its text, and nothing else is recorded.
		assertEquals("[failed 2 网络连接]", results.toString());
	}

	@Test
	public void switchAccountInTheAccountManagerLogsOut() throws Exception {
		register("player2", "secret2");
		Robolectric.buildActivity(AccountManagerActivity.class, FloatingViewManager.accountManagerIntent(game))
				.setup().get().findViewById(game.getResources().getIdentifier("dk_tr_change_account", "id",
						game.getPackageName())).performClick();
		assertEquals("[logout]", results.toString());
	}

	@Test
	public void purchaseOpensThePayCentreWithTheOrder() {
		// The values are "u9" and "s1", which the payment description joins as "u9_s1".
		platform.setPlatformParas(new String[] { "u9", "s1" });
		platform.platformInAppPurchase("6");
		Intent pay = shadowOf(game).getNextStartedActivity();
		assertEquals("com.bridetra.platform.account2.PaymentActivity", pay.getComponent().getClassName());
		assertEquals("6", pay.getStringExtra("cpAmount"));
		// The amount is passed through as given, together with an exchange ratio of 10.
		assertEquals("10", pay.getStringExtra("cpExchageRatio"));
		assertEquals("u9_s1", pay.getStringExtra("cpPayDesc"));
		// The extra stored under an empty key is the same as the login manager's order id.
		assertEquals(pay.getStringExtra(""), LoginManager.getInstance().getOrderId());
	}
}
