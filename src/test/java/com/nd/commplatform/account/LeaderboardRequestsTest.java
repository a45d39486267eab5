/*
 * Checks leaderboard submission and ranking, board lists and achievement paging against the local
 * service from StandInTest. submit sends one PageSummary per score, using its title as the board
 * id, its page number as the score and its description as the display text. board reads a
 * five-item page of a board for user 100, and the assertions show which NdUserRankInfo getter
 * carries the user, rank, score and text.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.entry.PageSummary;
import com.nd.commplatform.entry.PagedPayload;
import com.nd.commplatform.entry.PagedResult;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaderboard and achievement requests (commands 5xx) against the stand-in; the signed-in user is 100. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardRequestsTest extends StandInTest {

	private static NdPagination page(int index) {
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(index);
		pagination.setPageSize(5);
		return pagination;
	}

	/**
	 * Returns only the callback code, where 0 means the score was accepted.
	 */
	private Integer submit(String board, int score) throws Exception {
		PageSummary summary = new PageSummary();
		summary.setTitle(board);
		summary.setPageNo(score);
		summary.setDescription(score + " kills");
		return call(cb -> new SubmitLeaderboardRequest().submitLeaderboard(Arrays.asList(summary), context, cb)).code;
	}

	private PagedPayload board(String board, int index) throws Exception {
		return (PagedPayload) call(cb -> new UserLeaderBoardRequest().requestUserLeaderBoard(page(index), board, "100", 0,
				0, context, cb)).result;
	}

	@Test
	public void submittedScoresAreRankedBestFirst() throws Exception {
		SessionState2.userId = "100";
		social.addUser("200", "Ann", 2);
		social.addScore("b1", "200", 80);
		assertEquals(0, (int) submit("b1", 50));
		// A second, lower score from the same user adds no row, and user 100 keeps the better
		// score, 50.
		assertEquals(0, (int) submit("b1", 30));

		PagedPayload ranks = board("b1", 1);
		// Two entries: user 200 seeded with 80 and user 100 with 50.
		assertEquals(2, ranks.getPosition());
		NdUserRankInfo first = ranks.getItems().get(0);
		assertEquals("200", first.getUserId());
		// Best first: user 200 with 80 is rank 1, read through getTitle.
		assertEquals("1", first.getTitle());
		NdUserRankInfo mine = ranks.getItems().get(1);
		// For user 100, getAvatar holds the kept score and getRegion the description sent with it;
		// the tag gives that user's own place out of the total.
		assertEquals("50", mine.getAvatar());
		assertEquals("50 kills", mine.getRegion());
		assertEquals("rank 2 of 2", ranks.getTag());
	}

	@Test
	public void boardListsAndAchievementsBelongToTheApp() throws Exception {
		social.addLeaderBoard("7", "b1", "Kills");
		social.addLeaderBoard("8", "b2", "Gold");
		PagedResult boards = (PagedResult) call(
				cb -> new LeaderBoardListRequest().requestLeaderBoardList(7, context, cb)).result;
		assertEquals(1, boards.getItems().size());
		NdRankInfo rank = (NdRankInfo) boards.getItems().get(0);
		assertEquals("b1", rank.getId());
		assertEquals("Kills", rank.getTitle());

		// Six achievements, a0 to a5, with only the last unlocked.
		for (int i = 0; i < 6; i++)
			social.addAchievement("7", "a" + i, "first " + i, i == 5);
		PagedResult second = (PagedResult) call(
				cb -> new AchievementListRequest().requestAchievements(page(2), 7, "100", context, cb)).result;
		// Page 2 of size 5 holds only the sixth achievement, and the total stays 6.
		assertEquals(6, second.getPosition());
		NdAppAchieveInfo last = (NdAppAchieveInfo) second.getItems().get(0);
		// getAppId on an achievement entry returns the achievement id.
		assertEquals("a5", last.getAppId());
		assertTrue(last.isUnlocked());
		PagedResult first = (PagedResult) call(
				cb -> new AchievementListRequest().requestAchievements(page(1), 7, "100", context, cb)).result;
		// Page 1 starts with a0, which is still locked.
		assertFalse(((NdAppAchieveInfo) first.getItems().get(0)).isUnlocked());
	}
}
