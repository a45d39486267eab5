package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.entry.AuthInfo;
import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.entry.ModeConfig;
import com.nd.commplatform.entry.ModeResult;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.entry.ResultCode;
import com.nd.commplatform.server.AccountCommands;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Third platforms: list (39), OAuth addresses (32), login by OAuth (43), their users (24), a
 * default 91 account bound (34) and user settings (10). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformTest extends StandInSession {

	@Test
	public void platformLoginThenPagedUserList() throws Exception {
		Result platforms = new Result();
		new ThirdPlatformListRequest().start(context, platforms);
		assertEquals(0, await(platforms));
		// Platform "3" named "sina" is expected first in the list, and its id is used by the later
		// requests.
		PlatformInfo sina = (PlatformInfo) ((List) platforms.arg).get(0);
		assertEquals("3", sina.getId());
		assertEquals("sina", sina.getName());

		Result oauth = new Result();
		new ThirdPlatformOAuthRequest().start(sina.getId(), context, oauth);
		assertEquals(0, await(oauth));
		assertTrue(oauth.arg instanceof AuthInfo);

		// Five accounts are added before the login, and the login then adds "sina:t1" as the
		// sixth.
		for (int i = 0; i < 5; i++)
			service.addAccount("3", "sina:u" + i, null);
		Result login = new Result();
		new ThirdPlatformRequest().requestOAuth("3", "t1", context, login);
		assertEquals(0, await(login));
		NdPagination page = new NdPagination();
		// With 6 users and pages of 5, page 2 holds only the sixth one. That is why the result is
		// expected at position 6 with one item, sina:t1.
		page.setPageIndex(2);
		page.setPageSize(5);
		Result users = new Result();
		new ThirdPlatformUserListRequest().fetchThirdPlatformUsers(page, 3, context, users);
		assertEquals(0, await(users));
		PagedResult result = (PagedResult) users.arg;
		assertEquals(6, result.getPosition());
		assertEquals(1, result.getItems().size());
		assertEquals("sina:t1", ((DisplayInfo) result.getItems().get(0)).getUrl());
	}

	@Test
	public void platformUserBindsADefault91AccountAndKeepsItsSettings() throws Exception {
		Result login = new Result();
		new ThirdPlatformRequest().requestOAuth("3", "t1", context, login);
		assertEquals(0, await(login));
		Result bind = new Result();
		AccountService.getInstance().bindDefault91Account(context, bind);
		assertEquals(0, await(bind));
		FriendCache.getInstance().stop();
		// The bound account takes the platform user's uin, and its name and saved login name are
		// "91_" followed by that uin.
		String uin = service.uin("sina:t1");
		assertEquals(uin, SessionState2.userId);
		assertEquals("91_" + uin, ((BindingInfo) bind.arg).getMessage());
		assertEquals("91_" + uin, LoginPrefs.getUserName(context));
		assertTrue(AccountService.getInstance().isLoggedIn());

		// Mode 2 and code 1 are applied and then read back with resetUserSettings, showing that
		// the bound account keeps its settings.
		ModeConfig mode = new ModeConfig();
		mode.setMode(2);
		ModeResult wanted = new ModeResult();
		wanted.setMode(mode);
		wanted.setCode(new ResultCode(1));
		Result set = new Result();
		AccountService.getInstance().applyModeResult(wanted, context, set);
		assertEquals(0, await(set));
		Result read = new Result();
		AccountService.getInstance().resetUserSettings(context, read);
		assertEquals(0, await(read));
		ModeResult settings = (ModeResult) read.arg;
		assertEquals(2, settings.getMode().getMode());
		assertEquals(1, settings.getCode().getCode());
		assertFalse(AccountService.getInstance().isPaymentEnabled()); // the bound account has no password
	}

	@Test
	public void unknownPlatformIsAnError() throws Exception {
		Result login = new Result();
		new ThirdPlatformRequest().requestOAuth("9", "t1", context, login);
		// Platform "9" is unknown, so the login fails with the negative of
		// AccountCommands.NO_ACCOUNT.
		assertEquals(-AccountCommands.NO_ACCOUNT, await(login));
	}
}
