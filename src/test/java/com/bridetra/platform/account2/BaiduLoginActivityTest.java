/*
 * Drives BaiduLoginActivity through its form under Robolectric, using accounts the base class
 * registers, and checks the login codes and session it leaves behind. Successful logins wait for
 * the asynchronous result in loginCodes. The empty-name case is checked at once, since it is
 * refused before any request is made.
 */
package com.bridetra.platform.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridetra.platform.BridetraTestBase;
import com.bridetra.platform.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaiduLoginActivityTest extends BridetraTestBase {

	/**
	 * Builds a fresh, fully set-up activity for each attempt, so every call starts from an empty
	 * form instead of reusing the previous screen.
	 */
	private BaiduLoginActivity login(String name, String password) {
		BaiduLoginActivity login = Robolectric.buildActivity(BaiduLoginActivity.class).setup().get();
		type(login, "dk_account_input_edit_login_baidu", name);
		type(login, "dk_pwd_input_edit_login_baidu", password);
		click(login, "dk_btn_login");
		return login;
	}

	@Test
	public void baiduAccountLogsIn() throws Exception {
		register("bduser1", "secret1");
		// Logging out first makes the current account asserted below come from this login, not
		// from register.
		SessionManager.getSession().logout();
		login("bduser1", "secret1");
		waitFor(() -> loginCodes.size() == 1);
		assertEquals(Arrays.asList(1021), loginCodes);
		// Logins made on this screen are recorded with login type 2.
		assertEquals(2, SessionManager.getSession().getCurrentAccount().getLoginType());
	}

	@Test
	public void errorsAreShown() throws Exception {
		register("bduser1", "secret1");
		login("bduser1", "wrong");
		waitFor(() -> "百度账号密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login("nobody", "wrong");
		waitFor(() -> "百度账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		login("", "wrong");
		// No waitFor here: an empty name is refused synchronously, so its toast is already the
		// latest one.
		assertEquals("请输入百度账号", ShadowToast.getTextOfLatestToast());
		assertTrue(loginCodes.isEmpty());
	}
}
