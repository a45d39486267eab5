/*
 * Drives the account request classes against the server that StandInSession provides. Each test
 * calls a request with a Result, and await returns its code. That code is 0 on success and the
 * server's error code negated on failure, and the payload is in Result.arg. Accounts must be added
 * to the service first, because a name the server does not know gives a negated NO_ACCOUNT.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.server.AccountCommands;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login by account (37) and by name and password (21), the device's account lists (38, 92), account name and status (18, 40). */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends StandInSession {

	@Test
	public void loginByAccountListShowsInBothListsAndStatus() throws Exception {
		// The account has to exist on the server before any request; the returned uin is ignored
		// here.
		service.addAccount("1", "alice", "pw");
		Result status = new Result();
		new GetAccountStatusRequest().requestAccountStatus(context, status);
		// Before any login the status request fails with NOT_LOGGED_IN, negated; after login the
		// same request returns 0.
		assertEquals(-AccountCommands.NOT_LOGGED_IN, await(status));

		assertEquals(0, login("alice"));
		status = new Result();
		new GetAccountStatusRequest().requestAccountStatus(context, status);
		assertEquals(0, await(status));

		Result list = new Result();
		new AccountListRequest().start(context, list);
		assertEquals(0, await(list));
		// The list request yields BindingInfo entries; the first one carries code 1 and the
		// account name as its message.
		BindingInfo entry = (BindingInfo) ((List) list.arg).get(0);
		assertEquals(1, entry.getCode());
		assertEquals("alice", entry.getMessage());

		Result names = new Result();
		new AccountListRequest2().requestAccountList(context, names);
		assertEquals(0, await(names));
		assertEquals(Arrays.asList("alice"), names.arg);

		Result name = new Result();
		new UserNameRequest().requestData("alice", context, name);
		assertEquals(0, await(name));
	}

	@Test
	public void passwordLoginSignsInAndAWrongPasswordDoesNot() throws Exception {
		String uin = service.addAccount("1", "alice", "pw");
		Result wrong = new Result();
		// A wrong password returns the negated server code and leaves the service logged out.
		AccountService.getInstance().passwordLogin(1, "alice", "bad", false, context, wrong);
		assertEquals(-AccountCommands.WRONG_PASSWORD, await(wrong));
		assertFalse(AccountService.getInstance().isLoggedIn());

		Result right = new Result();
		AccountService.getInstance().loginWithAccountRequest("alice", "pw", null, false, false, context, right);
		assertEquals(0, await(right));
		// A successful login starts the friend cache; it is stopped so no background load outlives
		// the test.
		FriendCache.getInstance().stop();
		assertTrue(AccountService.getInstance().isLoggedIn());
		// After login the session's userId is the uin that addAccount returned, and the user name
		// is saved in LoginPrefs.
		assertEquals(uin, SessionState2.userId);
		assertEquals("alice", LoginPrefs.getUserName(context));
	}

	@Test
	public void unknownAccountGivesTheServerCodeNegated() throws Exception {
		assertEquals(-AccountCommands.NO_ACCOUNT, login("nobody"));
		Result name = new Result();
		new UserNameRequest().requestData("nobody", context, name);
		assertEquals(-AccountCommands.NO_ACCOUNT, await(name));
	}

	@Test
	public void lostSessionIsMinus2AndDropsTheTicket() throws Exception {
		service.addAccount("1", "alice", "pw");
		// Seeding both tickets before logging in; the login then reports -2 and clears
		// sessionTicket.
		SessionState2.loginTicket = "stale";
		SessionState2.sessionTicket = "user";
		assertEquals(-2, login("alice"));
		assertNull(SessionState2.sessionTicket);
	}
}
