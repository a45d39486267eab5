package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.server.AccountCommands;
import com.nd.commplatform.widget.BasePage;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login (1004), register (1006), bind (1108, 1115, 1116) pages and the words of the pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest extends PageHarness {

	@Test
	public void nameAndPasswordLogIn() throws Exception {
		service.addAccount("1", "alice", "secret1");
		logIn("alice", "secret1");
		waitFor(() -> ErrorLogger.hasResult(1));
		assertEquals(0, ErrorLogger.getResult(1));
		assertTrue(AccountService.getInstance().isLoggedIn());
	}

	@Test
	public void wrongPasswordKeepsThePageAndEmptyFieldsSendNothing() throws Exception {
		service.addAccount("1", "alice", "secret1");
		BasePage page = logIn("alice", "wrong12");
		waitFor(() -> page.findViewById(ResourceIds.ViewIds.login).isEnabled());
		assertEquals(activity.getString(R.string.nd_request_failed, -AccountCommands.WRONG_PASSWORD),
				ShadowToast.getTextOfLatestToast());
		assertFalse(ErrorLogger.hasResult(1));
		assertFalse(AccountService.getInstance().isLoggedIn());

		logIn("", "secret1");
		assertEquals(activity.getString(ResourceIds.StringIds.accountEmpty), ShadowToast.getTextOfLatestToast());
		BasePage noPassword = logIn("alice", "");
		assertEquals(activity.getString(ResourceIds.StringIds.passwordEmpty), ShadowToast.getTextOfLatestToast());
		assertTrue(noPassword.findViewById(ResourceIds.ViewIds.login).isEnabled());
	}

	@Test
	public void aMistypedNameIsRefusedAndNotRegistered() throws Exception {
		service.addAccount("1", "guan.yu88", "secret1");
		BasePage page = logIn("guan.yu8", "secret1");
		waitFor(() -> page.findViewById(ResourceIds.ViewIds.login).isEnabled());
		assertNull(service.uin("guan.yu8"));
		assertFalse(AccountService.getInstance().isLoggedIn());
	}

	@Test
	public void rememberedAccountFillsTheNextLoginPage() throws Exception {
		service.addAccount("1", "alice", "secret1");
		logIn("alice", "secret1");
		waitFor(() -> ErrorLogger.hasResult(1));
		BasePage next = open(1004);
		waitFor(() -> "alice".equals(((TextView) next.findViewById(ResourceIds.ViewIds.account)).getText().toString()));
	}

	@Test
	public void untickedRememberBoxSavesTheLoginNotRemembered() throws Exception {
		service.addAccount("1", "alice", "secret1");
		BasePage page = open(1004);
		CheckBox remember = (CheckBox) page.findViewById(ResourceIds.ViewIds.rememberMe);
		waitFor(remember::isChecked); // ticked once the page has the device's account list
		click(page, ResourceIds.ViewIds.rememberMe); // the user unticks "remember me"
		assertFalse(remember.isChecked());
		type(page, ResourceIds.ViewIds.account, "alice");
		type(page, ResourceIds.ViewIds.password, "secret1");
		click(page, ResourceIds.ViewIds.login);
		waitFor(() -> ErrorLogger.hasResult(1));
		assertEquals("alice", AccountService.getInstance().getAccountInfo(context).getUsername());
		assertFalse(AccountService.getInstance().getAccountInfo(context).isRememberMe());
	}

	@Test
	public void registerChecksNameThenPasswordThenSignsTheNewAccountIn() throws Exception {
		assertEquals(0, AccountNameVerifier.validate("alice01"));
		assertEquals(-1, AccountNameVerifier.validate("  "));
		assertEquals(-2, AccountNameVerifier.validate("abc"));
		assertEquals(-3, AccountNameVerifier.validate("Alice01"));
		assertEquals(0, AccountNameVerifier.validate("Al.ice@mail.com"));
		assertEquals(-4, AccountNameVerifier.validate("a@b@mail.com"));
		assertEquals(-5, AccountNameVerifier.validate("_al@mail.com"));
		assertEquals(-6, AccountNameVerifier.validate("al@mail.com."));

		BasePage page = open(1006);
		type(page, ResourceIds.IdRes.accountInput, "ab");
		type(page, ResourceIds.IdRes.passwordInput, "secret1");
		click(page, ResourceIds.IdRes.submitButton);
		assertEquals(activity.getString(ResourceIds.StringRes.invalidAccount), ShadowToast.getTextOfLatestToast());
		type(page, ResourceIds.IdRes.accountInput, "newuser1");
		type(page, ResourceIds.IdRes.passwordInput, "short");
		click(page, ResourceIds.IdRes.submitButton);
		assertEquals(activity.getString(ResourceIds.StringRes.invalidPassword), ShadowToast.getTextOfLatestToast());
		assertTrue(page.findViewById(ResourceIds.IdRes.submitButton).isEnabled());

		type(page, ResourceIds.IdRes.passwordInput, "secret12");
		click(page, ResourceIds.IdRes.submitButton);
		waitFor(() -> "secret12".equals(service.password("newuser1")) && AccountService.getInstance().isLoggedIn());
	}

	@Test
	public void thirdPartyBindChecksThePasswordAndNamesTheSignedInAccount() throws Exception {
		service.addAccount("1", "alice", "secret1");
		service.addAccount("2", "bob", "secret2");
		logIn("alice", "secret1");
		waitFor(() -> ErrorLogger.hasResult(1));
		DataBundle bundle = new DataBundle(114);
		bundle.setAttribute("ndThirdPartyPlatform", new PlatformInfo("2", "Other", null, 0));
		MessageBus.registerPage(bundle);
		BasePage page = open(1009);
		type(page, ResourceIds.ViewIds.accountInput, "bob");
		type(page, ResourceIds.ViewIds.passwordInput, "wrong12");
		submit(page);
		String refused = activity.getString(R.string.nd_request_failed, -AccountCommands.WRONG_PASSWORD);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		type(page, ResourceIds.ViewIds.passwordInput, "secret2");
		submit(page);
		String bound = activity.getString(ResourceIds.StringIds.bindSuccess, "Other", "bob", "alice");
		waitFor(() -> bound.equals(ShadowToast.getTextOfLatestToast()));
		Result signedIn = new Result();
		AccountService.getInstance().loadContactInfo(context, signedIn);
		assertEquals(0, await(signedIn));
		assertEquals("alice", ((KeyValuePair) signedIn.arg).getKey());
	}

	@Test
	public void loginPageMenuAndAccountPageNameEachButtonInputAndRow() {
		assertEquals(0, wordless(open(1004)));
		assertEquals(0, wordless(open(5)));
		assertEquals(0, wordless(open(1)));
	}

	@Test
	public void boundAccountsRowOfTheMenuListsThePlatforms() throws Exception {
		service.addAccount("1", "alice", "secret1");
		signIn("alice", "secret1");
		center(4, 5);
		click(shown(), ResourceIds.ViewIds.accountButton);
		BasePage binding = shown();
		String listed = activity.getString(ResourceIds.StringRes.bindAccountListHintText);
		waitFor(() -> words(binding).contains(listed));
		click(binding, ResourceIds.IdRes.bindAccountListRow);
		assertTrue(words(shown()).contains("qq|"));
	}

	@Test
	public void invitePageListsThePlatformsSignedInThroughTheirOwnClient() throws Exception {
		BasePage invite = open(104);
		waitFor(() -> words(invite).contains("renren|"));
		assertTrue(words(invite).contains("sina|qq|"));
	}

	@Test
	public void thirdPartyAccountIsBoundByNameAndSecret() throws Exception {
		service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		service.addAccount("2", "bob", "secret2");
		DataBundle bundle = new DataBundle(4004);
		bundle.setAttribute("platform", new PlatformInfo("2", "Other", null, 0));
		ArrayList bound = new ArrayList();
		bundle.setAttribute("binded", bound);
		MessageBus.registerPage(bundle);
		BasePage page = open(1116);
		submit(page);
		assertEquals(activity.getString(com.nd.commplatform.core.account.ResourceIds.StringRes.name_required), ShadowToast.getTextOfLatestToast());
		type(page, ResourceIds.IdRes.name_input, "bob");
		type(page, ResourceIds.IdRes.secret_input, "secret2");
		submit(page);
		waitFor(() -> bound.size() == 1);
		assertNotEquals(null, bound.get(0));
	}
}
