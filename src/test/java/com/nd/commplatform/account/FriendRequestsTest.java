/*
 * Exercises the friend, stranger, search and per-app list requests against the local service that
 * StandInTest exposes as social, with user 100 signed in. Each test seeds users, friendships or
 * apps, runs a request through call, which returns what the callback got, and checks page totals
 * and item contents. page builds five-item pages, and uin reads the user id from either kind of
 * list entry.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;

import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.ShopItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friend and user requests (commands 3xx) against the stand-in; the signed-in user is 100. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest extends StandInTest {

	private static NdPagination page(int index) {
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(index);
		pagination.setPageSize(5);
		return pagination;
	}

	/**
	 * Friend entries keep the id under getUser, stranger entries under getUserInfo; any other type
	 * fails the cast.
	 */
	private static String uin(Object item) {
		return item instanceof NdFriendUserInfo ? ((NdFriendUserInfo) item).getUser().getUin()
				: ((NdStrangerUserInfo) item).getUserInfo().getUin();
	}

	@Test
	public void friendsStrangersAndSearchComeFromTheUsersKnown() throws Exception {
		social.addUser("200", "Ann", 2);
		social.addUser("201", "Bob", 1);
		social.addUser("202", "Cat", 2);
		social.addFriend("100", "200");
		social.addFriend("100", "201");

		// requestFriendList takes the user, a page number and a page size; getPosition holds the
		// total number of friends, 2 here, not an index.
		PagedResult friends = (PagedResult) call(
				cb -> new FriendListRequest().requestFriendList("100", 1, 5, context, cb)).result;
		assertEquals(2, friends.getPosition());
		assertEquals("Ann", ((NdFriendUserInfo) friends.getItems().get(0)).getUser().getNickName());
		// getNickname on a friend entry gives the same nickname as getUser().getNickName().
		assertEquals("Bob", ((NdFriendUserInfo) friends.getItems().get(1)).getNickname());

		// Strangers are known users who are neither user 100 nor a friend: of 200, 201 and 202
		// only 202 qualifies.
		PagedResult strangers = (PagedResult) call(
				cb -> new StrangerListRequest().requestStrangers(page(1), context, cb)).result;
		assertEquals(1, strangers.getItems().size());
		assertEquals("202", uin(strangers.getItems().get(0)));

		// The fragment Bo matches only user 201, and getExtra carries the gender: the 1 given to
		// addUser comes back as Gender.Male.
		PagedResult found = (PagedResult) call(
				cb -> new UserSearchRequest().searchUsers("Bo", null, 1, 5, context, cb)).result;
		NdStrangerUserInfo bob = (NdStrangerUserInfo) found.getItems().get(0);
		assertEquals("201", bob.getUserInfo().getUin());
		assertEquals(Gender.Male, bob.getExtra());

		// GetFriendListRequest yields a plain List with one entry per friend, two here.
		List uins = (List) call(cb -> new GetFriendListRequest().getFriendList(context, cb)).result;
		assertEquals(2, uins.size());
	}

	@Test
	public void appListsGiveTheAppsOfAUserAndThePlayersOfAnApp() throws Exception {
		social.addUser("200", "Ann", 2);
		social.addUser("202", "Cat", 2);
		social.addFriend("100", "200");
		// App 7 has users 100, 200 and 202, while app 8 has only 202.
		social.addApp("7", "Kingdoms", "100", "200", "202");
		social.addApp("8", "Other", "202");

		// User 200 plays only app 7, so the app list total is 1.
		PagedResult apps = (PagedResult) call(cb -> new AppListRequest().requestAppList("200", page(1), context, cb)).result;
		assertEquals(1, apps.getPosition());
		assertEquals(5, ((ShopItem) apps.getItems().get(0)).getCount());
		// Friends of user 100 who play app 7 give 200; StrangerListRequest3 gives the non-friends
		// playing it, 202 alone, with 100 itself left out.
		PagedResult friends = (PagedResult) call(
				cb -> new AppFriendListRequest().requestAppFriends(page(1), "7", context, cb)).result;
		assertEquals("200", uin(friends.getItems().get(0)));
		PagedResult strangers = (PagedResult) call(
				cb -> new StrangerListRequest3().requestStrangers("7", page(1), context, cb)).result;
		assertEquals(1, strangers.getItems().size());
		assertEquals("202", uin(strangers.getItems().get(0)));
	}

	@Test
	public void friendListPagesAndUserSearchFromPageOne() throws Exception {
		// Seven friends, ids 30 to 36, in the order added.
		for (int i = 0; i < 7; i++) {
			social.addUser("3" + i, "user" + i, 1);
			social.addFriend("100", "3" + i);
		}
		PagedResult second = (PagedResult) call(
				cb -> new FriendListRequest().requestFriendList("100", 2, 5, context, cb)).result;
		// Page 2 of size 5 holds the sixth and seventh friends, 35 and 36, while the total stays
		// 7.
		assertEquals(7, second.getPosition());
		assertEquals(2, second.getItems().size());
		assertEquals("35", uin(second.getItems().get(0)));
		// a page number below 1 asks for the first page
		PagedResult first = (PagedResult) call(
				cb -> new UserSearchRequest().searchUsers("user", null, 0, 5, context, cb)).result;
		assertEquals(5, first.getItems().size());
		// All seven users match user, the page is capped at five and it starts with the first
		// added, 30.
		assertEquals("30", uin(first.getItems().get(0)));
	}
}
