/*
 * Checks the stranger search by profile conditions that AccountService starts as command 310. It
 * adds three users, one of whom is already a friend of user 100. It then expects only the matching
 * non-friend back, with the gender in the result's extra.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;

import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search of strangers by conditions (command 310), as SearchConditionPage starts it. */
@RunWith(RobolectricTestRunner.class)
public class StrangerSearchTest extends StandInTest {

	@Test
	public void conditionsPickStrangersByGenderAndName() throws Exception {
		social.addUser("200", "Ann", 2);
		social.addUser("201", "Anton", 1);
		social.addUser("202", "Andy", 1);
		social.addFriend("100", "202");
		UserProfile profile = new UserProfile();
		// Age and level are set to -1, leaving gender and name as the conditions this search is
		// checked on.
		profile.setAge(-1);
		profile.setLevel(-1);
		profile.setGender(Gender.Male);
		profile.setName("An");
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(1);
		pagination.setPageSize(10);

		// Ann is added with gender 2 and is left out by the Male filter. Andy is a friend of 100
		// and is left out as well. That leaves Anton (201, gender 1) as the single stranger
		// matching "An".
		Reply reply = call(cb -> AccountService.getInstance().queryStrangersByProfile(profile, pagination, context, cb));
		assertEquals(0, (int) reply.code);
		PagedResult found = (PagedResult) reply.result;
		assertEquals(1, found.getItems().size());
		NdStrangerUserInfo anton = (NdStrangerUserInfo) found.getItems().get(0);
		assertEquals("201", anton.getUserInfo().getUin());
		// The stranger's extra carries the gender the server returned.
		assertEquals(Gender.Male, anton.getExtra());
	}
}
