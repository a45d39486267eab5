package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.entry.AuthInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.server.AccountCommands;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Third platforms: list (39), OAuth addresses (32), login by OAuth (43) and their users (24). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformTest extends StandInSession {

	@Test
	public void platformLoginThenPagedUserList() throws Exception {
		Result platforms = new Result();
		new ThirdPlatformListRequest().start(context, platforms);
		assertEquals(0, await(platforms));
		PlatformInfo sina = (PlatformInfo) ((List) platforms.arg).get(0);
		assertEquals("3", sina.getId());
		assertEquals("sina", sina.getName());

		Result oauth = new Result();
		new ThirdPlatformOAuthRequest().start(sina.getId(), context, oauth);
		assertEquals(0, await(oauth));
		assertTrue(oauth.arg instanceof AuthInfo);

		for (int i = 0; i < 5; i++)
			service.addAccount("3", "sina:u" + i, null);
		Result login = new Result();
		new ThirdPlatformRequest().requestOAuth("3", "t1", context, login);
		assertEquals(0, await(login));
		NdPagination page = new NdPagination();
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
	public void unknownPlatformIsAnError() throws Exception {
		Result login = new Result();
		new ThirdPlatformRequest().requestOAuth("9", "t1", context, login);
		assertEquals(-AccountCommands.NO_ACCOUNT, await(login));
	}
}
