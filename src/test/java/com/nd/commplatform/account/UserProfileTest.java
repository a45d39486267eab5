/*
 * Runs account requests against the local server and service that the inherited session supplies.
 * Accounts are added to that service, and a login makes the following calls act as that user. Each
 * request reports through a Result: awaiting it gives 0 on success or a negated AccountCommands
 * code on refusal. Returned data sits in the Result's arg, either as one NdUserInfo or as a list
 * of them.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.server.AccountCommands;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Profile update (8), mood (9), user info (11), batch user info (20), password (5), lottery (63). */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest extends StandInSession {

	@Test
	public void updatedProfileAndMoodComeBackSingleAndInBatch() throws Exception {
		// addAccount returns the uin that the single lookup below is made by. Bob's account only
		// exists so that the batch has a second entry.
		String uin = service.addAccount("1", "alice", "pw");
		String other = service.addAccount("1", "bob", "pw");
		assertEquals(0, login("alice"));
		NdUserInfo update = new NdUserInfo();
		update.setNickName("Al");
		update.setBirthday(Gender.Female);
		update.setRegionCode("Xiamen");
		Result updated = new Result();
		new UpdateUserInfoRequest().updateUserInfo(update, context, updated);
		assertEquals(0, await(updated));
		Result mood = new Result();
		// The mood text is read back through getVerifyToken on the single request, while the batch
		// read below leaves that field null.
		new EmotionDataRequest().requestEmotionData("happy", context, mood);
		assertEquals(0, await(mood));

		Result single = new Result();
		new GetUserInfoRequest().getUserInfo(uin, null, null, null, context, single);
		assertEquals(0, await(single));
		NdUserInfo info = (NdUserInfo) single.arg;
		assertEquals(uin, info.getUserName());
		assertEquals("Al", info.getNickName());
		assertEquals(Gender.Female, info.getBirthday());
		assertEquals("Xiamen", info.getRegionCode());
		assertEquals("happy", info.getVerifyToken());

		// the batch list fills the bean under the same names as the single request
		Result batch = new Result();
		// The flags are true, false, false, and with them the list carries the profile fields but
		// not the mood. Entries come back in the order of the uin list, so alice is first and bob
		// second.
		new BatchGetUserInfoListRequest().requestUserInfoList(Arrays.asList(uin, other), true, false, false,
				context, batch);
		assertEquals(0, await(batch));
		List list = (List) batch.arg;
		assertEquals(2, list.size());
		NdUserInfo first = (NdUserInfo) list.get(0);
		assertEquals(uin, first.getUserName());
		assertEquals(Gender.Female, first.getBirthday());
		assertEquals("Xiamen", first.getRegionCode());
		assertNull(first.getVerifyToken());
		// Bob never set a nick name, yet his reads back as "bob", so a fresh account's nick name
		// is its login name.
		assertEquals("bob", ((NdUserInfo) list.get(1)).getNickName());
	}

	@Test
	public void passwordChangeChecksTheOldPassword() throws Exception {
		service.addAccount("1", "alice", "pw");
		assertEquals(0, login("alice"));
		Result wrong = new Result();
		new PasswordChanger().changePassword("bad", "new", context, wrong);
		// A wrong old password is refused with the negated WRONG_PASSWORD code. The stored
		// password is then read straight from the service to show that the second, correct call
		// changed it.
		assertEquals(-AccountCommands.WRONG_PASSWORD, await(wrong));
		Result right = new Result();
		new PasswordChanger().changePassword("pw", "new", context, right);
		assertEquals(0, await(right));
		assertEquals("new", service.password("alice"));
	}

	@Test
	public void lotteryDrawsOnceForALoggedInUser() throws Exception {
		Result none = new Result();
		new LotteryRequest().execute(context, none);
		// No account exists yet, so the draw is refused with NOT_LOGGED_IN before anything is
		// drawn.
		assertEquals(-AccountCommands.NOT_LOGGED_IN, await(none));
		service.addAccount("1", "alice", "pw");
		assertEquals(0, login("alice"));
		Result draw = new Result();
		new LotteryRequest().execute(context, draw);
		assertEquals(0, await(draw));
		// The prize comes back as a KeyValuePair whose key parses to a positive integer. A second
		// draw by the same user is refused with DONE_BEFORE.
		assertTrue(Integer.parseInt(((KeyValuePair) draw.arg).getKey()) > 0);
		Result again = new Result();
		new LotteryRequest().execute(context, again);
		assertEquals(-AccountCommands.DONE_BEFORE, await(again));
	}
}
