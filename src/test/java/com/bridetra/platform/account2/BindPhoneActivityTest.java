/*
 * Checks phone binding after registration. A verification code is requested, read back from
 * PreferenceStore where the activity keeps it, and submitted with the phone number. Every scenario
 * starts from open(), which registers player1 and passes its user id in the "userid" extra.
 * Outcomes are read from loginCodes, the session's current account and the latest toast; a
 * successful binding and the later button both end the login with code 1021.
 */
package com.bridetra.platform.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridetra.platform.BridetraTestBase;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest extends BridetraTestBase {

	private BindPhoneActivity open() throws Exception {
		register("player1", "secret1");
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, new Intent().putExtra("userid",
				SessionManager.getSession().getCurrentAccount().getUserId())).setup().get();
		// open() presses dk_btn_bind_phone before any field is used, and every test relies on the
		// screen being in that state.
		click(bind, "dk_btn_bind_phone");
		return bind;
	}

	private String requestCode(BindPhoneActivity bind, String phone) throws Exception {
		type(bind, "dk_phone_edit", phone);
		click(bind, "dk_bind_phone_get_verify_code");
		// The code arrives asynchronously. Polling until the stored value is non-empty makes the
		// returned code the one just issued for this phone.
		waitFor(() -> PreferenceStore.getInstance(bind).getString("dk_bind_phone_verifycode").length() > 0);
		return PreferenceStore.getInstance(bind).getString("dk_bind_phone_verifycode");
	}

	@Test
	public void verifyCodeBindsThePhone() throws Exception {
		BindPhoneActivity bind = open();
		type(bind, "dk_ver_code_bind_phone_edit", requestCode(bind, "13800138000"));
		click(bind, "dk_btn_bind_commit");
		waitFor(() -> loginCodes.size() == 1);
		assertEquals(Arrays.asList(1021), loginCodes);
		assertEquals("13800138000", SessionManager.getSession().getCurrentAccount().getPhone());
	}

	@Test
	public void wrongCodeOrPhoneIsRefused() throws Exception {
		BindPhoneActivity bind = open();
		String code = requestCode(bind, "13800138000");
		// Types a code that always differs from the real one: if the issued code happens to be
		// "000000", "111111" is typed instead.
		type(bind, "dk_ver_code_bind_phone_edit", "000000".equals(code) ? "111111" : "000000");
		click(bind, "dk_btn_bind_commit");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(bind, "dk_ver_code_bind_phone_edit", code);
		// The right code with a different phone is refused with the mismatch toast, because the
		// code is tied to the number it was requested for, 13800138000.
		type(bind, "dk_phone_edit", "13800138001");
		click(bind, "dk_btn_bind_commit");
		assertEquals("手机号与验证码不匹配，请重新输入!", ShadowToast.getTextOfLatestToast());
		// A 10-digit number fails the phone check on the request button, before any code is sent.
		type(bind, "dk_phone_edit", "2380013800");
		click(bind, "dk_bind_phone_get_verify_code");
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		// None of the refusals above may end the login.
		assertTrue(loginCodes.isEmpty());
	}

	@Test
	public void phoneOfAnotherUserIsRefused() throws Exception {
		BindPhoneActivity first = open();
		type(first, "dk_ver_code_bind_phone_edit", requestCode(first, "13800138000"));
		click(first, "dk_btn_bind_commit");
		waitFor(() -> loginCodes.size() == 1);
		// player2 becomes the current account, so the second screen is built for that user.
		register("player2", "secret2");
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, new Intent().putExtra("userid",
				SessionManager.getSession().getCurrentAccount().getUserId())).setup().get();
		type(bind, "dk_phone_edit", "13800138000");
		click(bind, "dk_bind_phone_get_verify_code");
		waitFor(() -> "该手机号已绑定其他账号！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void laterOrNoUserEndTheLogin() throws Exception {
		click(open(), "dk_btn_bind_phone_later");
		// Building the screen with no "userid" extra ends the login too. This appends 2002 after
		// the 1021 from the later button, and the order is part of the assertion.
		Robolectric.buildActivity(BindPhoneActivity.class).setup();
		assertEquals(Arrays.asList(1021, 2002), loginCodes);
	}
}
