/*
 * Fills RegisterActivity's name, password and agreement checkbox, then presses register. A valid
 * form registers the account, makes it current and opens BindPhoneActivity for its user id.
 * Invalid input is refused by toasts before any request, and a name already taken is refused only
 * after the request.
 */
package com.bridetra.platform.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.bridetra.platform.BridetraTestBase;
import com.bridetra.platform.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends BridetraTestBase {

	private RegisterActivity fill(String name, String password, boolean agree) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, "dk_account_input_edit_register", name);
		type(reg, "dk_pwd_input_edit_register", password);
		((CheckBox) view(reg, "dk_user_checkbox_register")).setChecked(agree);
		click(reg, "dk_btn_register_comm");
		return reg;
	}

	@Test
	public void registerOpensPhoneBinding() throws Exception {
		RegisterActivity reg = fill("newbie1", "secret1", true);
		// Registration is asynchronous, and the current account appears only once it has
		// succeeded.
		waitFor(() -> SessionManager.getSession().getCurrentAccount() != null);
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(SessionManager.getSession().getCurrentAccount().getUserId(), next.getStringExtra("userid"));
		assertEquals("newbie1", SessionManager.getSession().getCurrentAccount().getUserName());
	}

	@Test
	public void inputRules() {
		// Each case below is refused synchronously, so its toast is asserted at once. An 11-digit
		// number is refused as a name before the general name rule applies.
		fill("13800138000", "secret1", true);
		assertEquals("11位手机号不能作为用户名", ShadowToast.getTextOfLatestToast());
		// The underscore breaks the letters-or-digits rule.
		fill("newbie_1", "secret1", true);
		assertEquals("用户名须为4-14位字母或数字", ShadowToast.getTextOfLatestToast());
		// Five characters is one short of the 6-to-16 password range.
		fill("newbie1", "12345", true);
		assertEquals("密码须为6-16位字母或数字", ShadowToast.getTextOfLatestToast());
		fill("newbie1", "", true);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		fill("newbie1", "secret1", false);
		assertEquals("注册前请先同意《注册协议》！", ShadowToast.getTextOfLatestToast());
		// No refused form may leave a current account behind.
		assertNull(SessionManager.getSession().getCurrentAccount());
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		register("newbie1", "secret1");
		fill("newbie1", "other12", true);
		waitFor(() -> "用户名已被注册！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
