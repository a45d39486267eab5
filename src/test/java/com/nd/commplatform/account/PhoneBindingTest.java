/*
 * Tests the phone request classes after alice logs in. service.sendSms supplies the code that the
 * verify and bind requests send. After each request the test reads back the service's stored phone
 * and password, or the parsed reply.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.server.AccountCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone info (7), bind status (55), verify code (59), bind phone (61) and reset password (62). */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindingTest extends StandInSession {

	@Test
	public void verifyBindAndResetPassword() throws Exception {
		service.addAccount("1", "alice", "pw");
		assertEquals(0, login("alice"));
		Result info = new Result();
		new GetPhoneInfoRequest().requestPhoneInfo(context, info);
		assertEquals(0, await(info));
		// The phone info reply carries the account name, and the request sets the login type and a
		// non-empty SMS server number in SessionState2.
		assertEquals("alice", info.arg);
		assertEquals(0, SessionState2.loginType);
		assertTrue(SessionState2.smsServerNumber.length() > 0);

		Result verify = new Result();
		// The code comes from sendSms for the same number that is then verified.
		new VerifyCodeRequest().execute(service.sendSms("13800000001"), "13800000001", context, verify);
		assertEquals(0, await(verify));
		assertTrue(((OperationResult) verify.arg).isSuccess());
		Result status = new Result();
		new BindStatusRequest().execute(context, status);
		assertEquals(0, await(status));
		// Verifying does not bind: the status stays unbound, but its summary holds the verified
		// number.
		assertFalse(((DisplayInfo) status.arg).isBound());
		assertEquals("13800000001", ((DisplayInfo) status.arg).getSummary());

		service.addAccount("1", "bob", "old");
		Result bind = new Result();
		// Bob's phone is bound here, which is what lets the reset of his password below succeed.
		new BindPhoneRequest().execute("bob", service.sendSms("13800000002"), "13800000002", context, bind);
		assertEquals(0, await(bind));
		assertEquals("13800000002", service.phone("bob"));
		Result reset = new Result();
		new ResetPasswordRequest().execute("bob", "new", context, reset);
		assertEquals(0, await(reset));
		assertEquals("new", service.password("bob"));
	}

	@Test
	public void wrongCodeAndNoPhoneAreErrors() throws Exception {
		service.addAccount("1", "alice", "pw");
		assertEquals(0, login("alice"));
		service.sendSms("13800000001");
		// VerifyCodeRequest reports the ResultCode of the reply body
		Result verify = new Result();
		new VerifyCodeRequest().execute("000000x", "13800000001", context, verify);
		assertEquals(-AccountCommands.WRONG_CODE, await(verify));
		// BindPhoneRequest reports the result code of the reply header
		Result bind = new Result();
		new BindPhoneRequest().execute("alice", "000000x", "13800000001", context, bind);
		assertEquals(-AccountCommands.WRONG_CODE, await(bind));
		Result reset = new Result();
		// Alice has no phone bound, so the reset gives NO_PHONE negated and leaves her password as
		// it was.
		new ResetPasswordRequest().execute("alice", "new", context, reset);
		assertEquals(-AccountCommands.NO_PHONE, await(reset));
		assertEquals("pw", service.password("alice"));
	}
}
