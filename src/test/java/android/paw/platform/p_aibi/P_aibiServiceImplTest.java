package android.paw.platform.p_aibi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformService;
import android.paw.platform.Recorder;
import android.paw.platform.SdkServer;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.apk.tw.widget.CustomDialog;
import com.cyrenor.lucku.threekingdoms.uc.R;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class P_aibiServiceImplTest {
	private SdkServer server;
	private Activity activity;
	private PlatformService apktw;
	private final Recorder recorder = new Recorder();

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// built as PawAndroid.initSystem builds it for use_platform "apktw"
		PlatformConfig pf = new PlatformConfig();
		pf.platformMainClass = activity.getString(R.string.use_platform_apk);
		apktw = new PlatformService(pf, activity, recorder);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private CustomDialog openedDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	private String deviceId() {
		PlatformConfig pf = new PlatformConfig();
		pf.platformMainClass = activity.getString(R.string.use_platform_device);
		new PlatformService(pf, activity, recorder).platformLogin();
		return recorder.login;
	}

	@Test
	public void loginInTheWebDialogPassesUidAndTokenFromTheCallbackPage() throws Exception {
		apktw.platformLogin();
		CustomDialog dialog = openedDialog();
		WebView web = dialog.getWebView();
		String loginPage = shadowOf(web).getLastLoadedUrl();
		assertTrue(loginPage.startsWith(server.url("/apktw/login?serverId=-1&deviceId=")));
		shadowOf(web).getWebViewClient().onPageFinished(web, loginPage);
		assertTrue(dialog.isShowing());

		// the player signs in on the page, which ends at the callback page holding "uid<br>token"
		String callbackPage = server.post("/apktw/sdk/login_callback", "account=liubei&password=shu");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://login.example/sdk/login_callback");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource("));
		assertFalse(dialog.isShowing());
		// the page's script calls it; since SDK 17 a page reaches only methods marked @JavascriptInterface
		Method showSource = shadowOf(web).getJavascriptInterface("local_obj").getClass().getMethod("showSource",
				String.class);
		assertTrue(showSource.isAnnotationPresent(JavascriptInterface.class));
		showSource.invoke(shadowOf(web).getJavascriptInterface("local_obj"), callbackPage);

		assertEquals(callbackPage.replace("<br>", "|"), recorder.login);
	}

	@Test
	public void aPageBeforeTheCallbackPageCannotSignInThroughTheBridge() throws Exception {
		apktw.platformLogin();
		WebView web = openedDialog().getWebView();
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

		Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
		bridge.getClass().getMethod("showSource", String.class).invoke(bridge, "10001<br>forged");

		assertNull(recorder.login);
	}

	@Test
	public void closingTheLoginDialogCancelsTheLogin() {
		apktw.platformLogin();
		CustomDialog dialog = openedDialog();

		dialog.findViewById(android.R.id.closeButton).performClick();

		assertFalse(dialog.isShowing());
		assertNull(recorder.login);
	}

	@Test
	public void platformParasRecordTheLoginAtTheServer() {
		apktw.setPlatformParas(new String[] { "42", "3" });

		Map<String, String> record = server.last("/apktw/loginrecord");
		assertEquals("3", record.get("serverId"));
		assertEquals("42", record.get("userId"));
		assertEquals(deviceId(), record.get("deviceId"));
	}

	@Test
	public void purchaseOpensThePurchasePageForTheRoleAndGoods() {
		apktw.setPlatformParas(new String[] { "42", "3" });

		apktw.platformInAppPurchase("gold_60");
		Uri page = Uri.parse(shadowOf(openedDialog().getWebView()).getLastLoadedUrl());

		assertEquals("/apktw/purchase", page.getPath());
		assertEquals("3", page.getQueryParameter("serverId"));
		assertEquals("42", page.getQueryParameter("userId"));
		assertEquals("gold_60", page.getQueryParameter("goodsId"));
		assertEquals(deviceId(), page.getQueryParameter("deviceId"));
	}
}
