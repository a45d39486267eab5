/*
 * Checks that the leaderboard and achievement pages list only the entries of the app in use, and
 * that a board opened from the account page shows every player's rank and the signed-in user's own
 * line. The pages are reached by their numbers through the harness, and each check waits for the
 * list items that load asynchronously.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.widget.BasePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The leaderboard (108, 109) and achievement (106) lists of the running app. */
@RunWith(RobolectricTestRunner.class)
public class RankPagesTest extends PageHarness {

	@Test
	public void leaderboardsAndAchievementsOfTheAppAreListed() throws Exception {
		service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		// App id 7 decides what is listed: the "Gold" board belongs to app 8, so exactly one board
		// is expected.
		AccountService.getInstance().setAppId(7);
		social.addLeaderBoard("7", "b1", "Kills");
		social.addLeaderBoard("8", "b2", "Gold");
		social.addAchievement("7", "a1", "first blood", true);
		// The unlocked "first blood" is added first and is expected as item 0.
		social.addAchievement("7", "a2", "tenth blood", false);

		BasePage boards = open(108);
		waitFor(() -> items(boards).size() == 1);
		assertEquals("Kills", ((NdRankInfo) items(boards).get(0)).getTitle());

		BasePage achievements = open(106);
		waitFor(() -> items(achievements).size() == 2);
		assertTrue(((NdAppAchieveInfo) items(achievements).get(0)).isUnlocked());
	}

	@Test
	public void boardsOpenFromTheAccountPageOfASignedInUserWithTheirRanks() throws Exception {
		service.addAccount("1", "alice", "secret1");
		signIn("alice", "secret1");
		// The board is registered under 100010; the page is expected to list it for the app of the
		// user signed in just above.
		social.addLeaderBoard("100010", "b1", "Kills");
		social.addUser("200", "Ann", 2);
		social.addScore("b1", "200", 9);
		social.addUser(SessionState2.userId, "alice", 2);
		// Ann scores 9 and alice 5, so Ann is row 0 and alice's line reads rank 2 of 2.
		social.addScore("b1", SessionState2.userId, 5);
		center(0, 1);
		BasePage account = shown();
		// The account page needs the user info loaded before the leaderboards row is tapped.
		waitFor(() -> UserInfoManager.getInstance().getUserInfo() != null);
		click(account, ResourceIds.ViewIds.emailBindItem); // the leaderboards row; sends the offline scores first
		BasePage boards = shown();
		waitFor(() -> items(boards).size() == 1);
		tapFirstRow(boards);
		BasePage ranks = shown();
		waitFor(() -> items(ranks).size() == 2);
		assertEquals("200", ((NdUserRankInfo) items(ranks).get(0)).getUserId());
		waitFor(() -> words(ranks).contains("Me: rank 2 of 2|"));
	}
}
