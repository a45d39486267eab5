/*
 * Checks the two failure paths that pay and social requests share: a rejected ticket and a stopped
 * server. Both are expected to give code -2 through the callback.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error paths the pay and social requests share: session lost, service unreachable. */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorsTest extends StandInTest {

	/**
	 * A stale login ticket makes the server refuse the call. The request then clears
	 * sessionTicket, so the ticket is set again before the balance request to show that the pay
	 * request clears it too.
	 */
	@Test
	public void staleTicketIsMinus2AndDropsTheSession() throws Exception {
		SessionState2.loginTicket = "stale";
		SessionState2.sessionTicket = "user";
		Reply friends = call(cb -> new FriendListRequest().requestFriendList("100", 1, 5, context, cb));
		assertEquals(-2, (int) friends.code);
		assertNull(SessionState2.sessionTicket);
		SessionState2.sessionTicket = "user";
		assertEquals(-2, (int) call(cb -> new GetBalanceRequest().requestBalance(context, cb)).code);
		assertNull(SessionState2.sessionTicket);
	}

	@Test
	public void unreachableServiceIsMinus2WithAnEmptyPage() throws Exception {
		// With the server stopped, the request fails to connect. It is still expected to hand back
		// a PagedResult at position 0 rather than no result.
		server.stop();
		Reply records = call(cb -> new RechargeRecordRequest().queryRechargeRecords(1, 5, "202601", context, cb));
		assertEquals(-2, (int) records.code);
		assertEquals(0, ((PagedResult) records.result).getPosition());
		assertEquals(-2, (int) call(cb -> new SystemMessageListRequest().requestSystemMessages(new NdPagination(),
				context, cb)).code);
	}
}
