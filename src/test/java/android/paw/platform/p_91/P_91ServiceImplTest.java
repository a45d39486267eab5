package android.paw.platform.p_91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformService;
import android.paw.platform.PlatformServiceImplCallback;
import android.provider.Settings;

import com.cyrenor.lucku.threekingdoms.uc.R;
import com.nd.commplatform.CommListeners;
import com.nd.commplatform.CommPlatformManager;
import com.nd.commplatform.account.AccountService;
import com.nd.commplatform.account.CommandRegistry;
import com.nd.commplatform.account.ServerConfig;
import com.nd.commplatform.account.ServiceType;
import com.nd.commplatform.account.SessionState2;
import com.nd.commplatform.activity.ModuleActivity;
import com.nd.commplatform.server.AccountCommands;
import com.nd.commplatform.server.CommPlatformServer;
import com.nd.commplatform.server.ServiceCommands;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The 91 platform from the game's side: SDK init, the update check before the login, the login
 * page, logout and release. Pending: comes into the build with the pages (the login opens them).
 */
@RunWith(RobolectricTestRunner.class)
public class P_91ServiceImplTest {
	private CommPlatformServer server;
	private ServiceCommands updates;
	private Activity activity;
	private P91PlatformConfig config;
	private final List<String> results = new ArrayList<String>();

	private final PlatformServiceImplCallback recorder = new PlatformServiceImplCallback() {
		public void purchaseFinish(int code, String type, String id) { results.add("purchase " + code); }
		public void loginPlatformFinish(PlatformDataStruct data) { results.add("login " + data.mPlatformName); }
		public void loginPlatformFailed(int code, String error) { results.add("failed " + code); }
		public void logoutPlatformFinish() { results.add("logout"); }
		public void closeApp() { results.add("close"); }
	};

	@Before
	public void startService() throws Exception {
		server = new CommPlatformServer();
		updates = ServiceCommands.register(server, AccountCommands.register(server));
		server.start();
		String url = server.url() + "/account";
		ServiceType.serviceTokenA = ServiceType.serviceTokenB = ServiceType.serviceTokenD = url;
		ServiceType.serviceTokenE = url;
		ServerConfig.defaultServer = ServerConfig.accountServer = url;
		CommandRegistry.setDisabled(true);
		SessionState2.loginTicket = null; // no handshake yet, as at the game's start
		SessionState2.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void stopService() {
		CommandRegistry.setDisabled(false);
		server.stop();
	}

	/** Built as PawAndroid.initSystem builds it for use_platform "91"; setup runs on the main looper. */
	private PlatformService p91() {
		Resources r = activity.getResources();
		config = new P91PlatformConfig();
		config.platformMainClass = r.getString(R.string.use_platform_91);
		config.mIsDebug = false;
		config.mAppId = r.getString(R.string.p91_app_id);
		config.mAppKey = r.getString(R.string.p91_app_key);
		config.mTextLogining = r.getString(R.string.p91_text_logining);
		config.mTextLoginSuccess = r.getString(R.string.p91_text_login_success);
		config.mTextLoginFialedInfo = r.getString(R.string.p91_text_login_failed);
		config.mTextCancelLogin = r.getString(R.string.p91_text_cancel_login);
		config.mTextNetException = r.getString(R.string.p91_text_net_exception);
		PlatformService platform = new PlatformService(config, activity, recorder);
		shadowOf(Looper.getMainLooper()).idle();
		return platform;
	}

	/** Runs the main looper until the login page is asked for, or fails after five seconds. */
	private Intent awaitLoginPage() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(10);
		}
		throw new AssertionError("no login page");
	}

	@Test
	public void setupInitialisesTheSdkWithTheAppId() {
		p91();
		assertEquals(Integer.parseInt(config.mAppId), CommPlatformManager.getInstance().getState());
	}

	@Test
	public void loginAfterTheUpdateCheckOpensTheLoginPageInModuleActivity() throws Exception {
		p91().platformLogin();
		Intent page = awaitLoginPage();
		assertEquals(ModuleActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1004, page.getIntExtra("intent_view", -1));

		// The login page's result reaches the game: -12 (closed) closes the app.
		CommListeners.fireLogin(-12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(config.mTextCancelLogin, ShadowToast.getTextOfLatestToast());
		assertTrue(results.contains("close"));
	}

	@Test
	public void aFailedLoginTellsTheGame() throws Exception {
		p91().platformLogin();
		awaitLoginPage();
		CommListeners.fireLogin(-2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(config.mTextLoginFialedInfo + -2, ShadowToast.getTextOfLatestToast());
		assertTrue(results.contains("failed 2"));
	}

	@Test
	public void aForcedUpdateClosesTheAppButTheLoginStillStarts() throws Exception {
		updates.publishUpdate("9.0", true, new byte[] { 1, 2, 3 });
		p91().platformLogin();
		AlertDialog dialog = null;
		for (int i = 0; i < 500 && dialog == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.contains("close"));
		assertEquals(1004, awaitLoginPage().getIntExtra("intent_view", -1));
	}

	@Test
	public void aFailedUpdateCheckShowsTheNetworkTextAndNoLogin() throws Exception {
		PlatformService platform = p91();
		server.stop();
		platform.platformLogin();
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(config.mTextNetException, ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	@Test
	public void logoutEndsTheSessionAndReleaseDropsTheContext() {
		PlatformService platform = p91();
		SessionState2.sessionActive = true;
		platform.platformLogout();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.contains("logout"));
		assertFalse(AccountService.getInstance().isLoggedIn());

		platform.platformDestroy();
		// Released: the background service is no longer started after a login.
		com.nd.commplatform.account.PaymentManager.getInstance().startBackgroundService();
		assertEquals(null, shadowOf(activity.getApplication()).getNextStartedService());
	}
}
