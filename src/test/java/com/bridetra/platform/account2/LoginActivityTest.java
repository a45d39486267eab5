/*
 * Covers LoginActivity: logging in with the remembered account, a rejected session or password, an
 * unreachable server, local name checks and the third-party buttons. Where the screen needs a
 * remembered user, a test registers one first. It then presses dk_btn_login and waits for either a
 * code in loginCodes or a toast. Local validation errors appear at once and record nothing in
 * loginCodes.
 */
package com.bridetra.platform.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bridetra.platform.BridetraTestBase;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BridetraTestBase {

	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void rememberedAccountLogsInWithItsSession() throws Exception {
		register("player1", "secret1");
		String session = SessionManager.getSession().getCurrentAccount().getSessionId();
		LoginActivity login = open();
		// Nothing is typed: the login uses the account remembered by register.
		click(login, "dk_btn_login");
		waitFor(() -> loginCodes.size() == 1);
		assertEquals(Arrays.asList(1021), loginCodes);
		// A successful session login must issue a new session id, so it has to differ from the one
		// captured before.
		assertTrue(!session.equals(SessionManager.getSession().getCurrentAccount().getSessionId()));
	}

	@Test
	public void expiredRememberedSessionIsForgotten() throws Exception {
		register("player1", "secret1");
		// Overwrites the stored session of the same user id with "expired", so the remembered
		// login is rejected.
		AccountInfo stale = new AccountInfo();
		stale.setUserId(SessionManager.getSession().getCurrentAccount().getUserId());
		stale.setSessionId("expired");
		SessionManager.getSession().updateAccountInfo(stale);
		LoginActivity login = open();
		click(login, "dk_btn_login");
		// On rejection the remembered account is dropped from the stored list, and the toast text
		// comes from the dk_need_relogin string resource.
		waitFor(() -> SessionManager.getSession().listAccounts().isEmpty());
		assertEquals(login.getString(login.getResources().getIdentifier("dk_need_relogin", "string",
				login.getPackageName())), ShadowToast.getTextOfLatestToast());
		assertTrue(loginCodes.isEmpty());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		register("player1", "secret1");
		LoginActivity login = open();
		type(login, "dk_pwd_input_edit", "wrong12");
		// Set just before the click, so the test can see a failed login clear it.
		PreferenceStore.getInstance(login).putBoolean("dk_remember_login_state", true);
		click(login, "dk_btn_login");
		waitFor(() -> "用户名或密码错误，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(loginCodes.isEmpty());
		assertTrue(!PreferenceStore.getInstance(login).getBoolean("dk_remember_login_state"));
	}

	@Test
	public void serverDownIsANetworkError() throws Exception {
		register("player1", "secret1");
		// Stopping the server before the activity opens makes the request fail as a network error
		// rather than as a refused password.
		server.stop();
		LoginActivity login = open();
		type(login, "dk_pwd_input_edit", "secret1");
		click(login, "dk_btn_login");
		waitFor(() -> "网络异常，请稍候重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(loginCodes.isEmpty());
	}

	@Test
	public void usernameRulesAreCheckedBeforeAnyRequest() {
		LoginActivity login = open();
		// "ab" has two characters, below the 4-to-14 range, so it is refused before any request
		// and the toast is checked without waiting.
		type(login, "dk_account_input_edit", "ab");
		type(login, "dk_pwd_input_edit", "secret1");
		click(login, "dk_btn_login");
		assertEquals("用户名须为4-14位字母或数字", ShadowToast.getTextOfLatestToast());
		// An empty name gets its own message, not the length rule.
		type(login, "dk_account_input_edit", "");
		click(login, "dk_btn_login");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinaButtonLogsInThroughTheThirdParty() throws Exception {
		LoginActivity login = open();
		click(login, "dk_login_thirdparty_xinlang");
		waitFor(() -> loginCodes.size() == 1);
		assertEquals(Arrays.asList(1021), loginCodes);
		// The dk_login_thirdparty_xinlang button logs in without typed credentials and records
		// login type 3.
		assertEquals(3, SessionManager.getSession().getCurrentAccount().getLoginType());
	}

	@Test
	public void baiduButtonOpensTheBaiduLogin() {
		LoginActivity login = open();
		click(login, "dk_login_thirdparty_baidu");
		assertEquals(BaiduLoginActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backIsLogged() {
		open().onBackPressed();
		// Leaving the screen with back records only 1106.
		assertEquals(Arrays.asList(1106), loginCodes);
	}
}
