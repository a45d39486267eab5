package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.nd.commplatform.entry.ModeResult;
import com.nd.commplatform.entry.ResultCode;
import com.nd.commplatform.internal.account.ResourceIds.ViewIds;
import com.nd.commplatform.widget.BasePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pay password (1117), security settings (1109), password (4005, 4006), phone (4001, 4002), contact (602) and about (1119) pages against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPagesTest extends PageHarness {

	@Test
	public void payPasswordNeedsTwoEqualValidEntries() throws Exception {
		service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		BasePage page = open(1117);
		// The two entries differ, so the page only toasts a mismatch and sends nothing.
		type(page, Res.id.password_input, "newpass1");
		type(page, Res.id.confirm_input, "newpass2");
		submit(page);
		assertEquals(activity.getString(Res.string.password_mismatch), ShadowToast.getTextOfLatestToast());
		type(page, Res.id.confirm_input, "newpass1");
		submit(page);
		// The pay password is stored by the pay service, and the login password "secret1" must
		// stay untouched.
		waitFor(() -> "newpass1".equals(pay.payPassword()));
		assertEquals("secret1", service.password("alice"));
	}

	@Test
	public void privacySwitchTappedOffIsSavedOff() throws Exception {
		service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		// Setting the privacy code to 1 first makes the page open with the switch checked, so the
		// tap below really turns it off.
		Result on = new Result();
		AccountService.getInstance().applyResultCode(new ResultCode(1), context, on);
		assertEquals(0, await(on));
		BasePage page = open(1109);
		CompoundButton privacy = page.findViewById(Res.ViewIds.privacy_switch);
		waitFor(privacy::isChecked);
		// The user turns the switch off: it stays off and 0 is saved.
		click(page, Res.ViewIds.privacy_switch);
		// The saved toast marks the end of the save request, and only then is the stored value
		// read back.
		waitFor(() -> activity.getString(Res.StringIds.settings_saved).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(privacy.isChecked());
		Result read = new Result();
		AccountService.getInstance().resetUserSettings(context, read);
		assertEquals(0, await(read));
		// resetUserSettings fetches the settings, and a code of 0 means the switch state was
		// stored off.
		assertEquals(0, ((ModeResult) read.arg).getCode().getCode());
	}

	@Test
	public void passwordChangesAfterThePhoneCheckAndIsResetByASmsCode() throws Exception {
		service.addAccount("1", "bob", "old1234");
		signIn("bob", "old1234"); // the reset page opens from the account settings of a signed-in user
		BasePage bind = open(4005);
		type(bind, ViewIds.user_name, "bob");
		type(bind, ViewIds.phone_number, "13800000002");
		// "000000x" is never a valid code, so the confirm button re-enables with no phone bound.
		type(bind, ViewIds.validate_code, "000000x");
		click(bind, ViewIds.confirm_button);
		waitFor(() -> bind.findViewById(ViewIds.confirm_button).isEnabled());
		assertNull(service.phone("bob"));
		// sendSms issues a real code for the number, and only that code binds the phone.
		type(bind, ViewIds.validate_code, service.sendSms("13800000002"));
		click(bind, ViewIds.confirm_button);
		waitFor(() -> "13800000002".equals(service.phone("bob")));

		// The change page 4006 reads the account name from bundle 10004, so the bundle is
		// registered before the page opens.
		DataBundle account = new DataBundle(10004);
		account.setAttribute("account", "bob");
		MessageBus.registerPage(account);
		BasePage change = open(4006);
		type(change, ViewIds.new_password, "new12345");
		type(change, ViewIds.new_password_confirm, "new12345");
		click(change, ViewIds.commit_btn);
		waitFor(() -> "new12345".equals(service.password("bob")));

		BasePage reset = open(4003);
		type(reset, ViewIds.reset_phone_number, "13800000002");
		click(reset, ViewIds.reset_send_code_button);
		waitFor(() -> service.smsCode("13800000002") != null);
		// A wrong code leaves the password as it was, which the assertion after the button
		// re-enables confirms.
		type(reset, ViewIds.reset_validate_code, "000000x");
		click(reset, ViewIds.reset_confirm_button);
		waitFor(() -> reset.findViewById(ViewIds.reset_confirm_button).isEnabled());
		assertEquals("new12345", service.password("bob"));
		type(reset, ViewIds.reset_validate_code, service.smsCode("13800000002"));
		click(reset, ViewIds.reset_confirm_button);
		waitFor(() -> !"new12345".equals(service.password("bob")));
		// After a right code the password becomes the SMS code itself, as this assertion expects.
		assertEquals(service.smsCode("13800000002"), service.password("bob"));
	}

	@Test
	public void phoneIsBoundWithItsVerifyCode() throws Exception {
		// userId is set to the new account's uin so the bind page acts for alice.
		SessionState2.userId = service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		BasePage page = open(4001);
		type(page, Res.IdRes.phone_input, "13800000001");
		click(page, Res.IdRes.submit_button);
		// The phone is typed but the code is empty, so the page refuses locally with a toast.
		assertEquals(activity.getString(Res.StringRes.code_empty), ShadowToast.getTextOfLatestToast());
		type(page, Res.IdRes.code_input, "000000x");
		click(page, Res.IdRes.submit_button);
		// The confirm button is enabled again once the wrong code's request has returned, and only
		// then is the unchanged phone checked.
		waitFor(() -> page.findViewById(Res.IdRes.submit_button).isEnabled());
		assertNull(service.phone("alice"));
		click(page, Res.IdRes.get_code_button);
		waitFor(() -> service.smsCode("13800000001") != null);
		type(page, Res.IdRes.code_input, service.smsCode("13800000001"));
		click(page, Res.IdRes.submit_button);
		waitFor(() -> "13800000001".equals(service.phone("alice")));
		click(open(4002), Res.IdRes.send_bind_code_button);
		waitFor(() -> service.smsCode("13800000001") != null);
	}

	@Test
	public void contactAndAboutPagesShowTheAccountAndTheContactIsSent() throws Exception {
		String uin = service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		BasePage contact = open(602);
		// The contact page shows a fixed service number and contact text that ends with the
		// account name in brackets.
		waitFor(() -> "1065800091".equals(text(contact, ResourceIds.ViewIds.phoneText)));
		assertTrue(text(contact, ResourceIds.ViewIds.contactInfoText).endsWith("(alice)"));
		type(contact, ResourceIds.ViewIds.nameEdit, "alice@mail.com");
		type(contact, ResourceIds.ViewIds.contentEdit, "the game stops");
		submit(contact);
		waitFor(() -> social.posts().size() == 1);
		assertEquals("the game stops", social.posts().get(0).getString("Content"));
		BasePage about = open(1119);
		// The about page shows the uin that addAccount returned.
		waitFor(() -> uin.equals(text(about, ResourceIds.IdRes.aboutId)));
	}

	private static String text(BasePage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
