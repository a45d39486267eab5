package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search by name, invite and delete a friend from their pages; the user is 100. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSearchPagesTest extends StandInTest {
	/**
	 * A bare activity that gives the pages their context and resolves the string resources for the
	 * toast checks.
	 */
	private Activity activity;

	/**
	 * Runs after the inherited startServer, so the server and its social commands already exist
	 * when users 200 and 201 are added and 200 becomes a friend of 100.
	 */
	@Before
	public void signIn() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SessionState2.userId = "100";
		FriendCache.getInstance().start(context, "100"); // as a login does
		social.addUser("200", "Ann", 2);
		social.addUser("201", "Anton", 1);
		social.addFriend("100", "200");
	}



	/**
	 * Polls up to 500 times at 10 ms each until the server has handled the given command, then
	 * idles 20 more times so that the reply callback can reach the page. It never fails on a
	 * timeout; the assertion that follows does.
	 */
	private void waitForCommand(int command) throws Exception {
		for (int i = 0; i < 500 && server.lastCommand() != command; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Seeing the command only means the request arrived, and the page updates after the reply
		// is posted to the main looper.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void searchByNameNeedsAKeywordThenShowsTheFoundUsers() throws Exception {
		StrangerSearchPage page = open(new StrangerSearchPage(activity), 3001, "NormalSearchType", 0);
		submit(page);
		// The first submit has an empty input, so the page only toasts and sends nothing.
		assertEquals(activity.getString(ResourceIds.StringIds.searchKeywordEmpty), ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(ResourceIds.ViewIds.searchInput)).setText("Ant");
		submit(page);
		// "Ant" matches Anton but not Ann, so row 0 is expected to be Anton.
		waitForCommand(303);
		ListView list = (ListView) page.findViewById(ResourceIds.ViewIds.searchResultList);
		// Each adapter row is a ViewGroup whose first child is the NdUserListItem that carries the
		// title.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("Anton", ((NdUserListItem) row.getChildAt(0)).titleView.getText().toString());
	}

	@Test
	public void inviteSendsTheTextToTheChosenFriends() throws Exception {
		NdBaseUserInfo ann = new NdBaseUserInfo();
		ann.setUin("200");
		NdFriendUserInfo friend = new NdFriendUserInfo();
		friend.setUser(ann);
		// The bundle must be registered before the page is built, because buildLayout and reload
		// read it.
		DataBundle bundle = new DataBundle(110);
		bundle.setAttribute("ndInviteFriendUserInfo_list", Arrays.asList(new FriendItem(friend)));
		bundle.setAttribute("inviteDesc", "join me");
		MessageBus.registerPage(bundle);
		InviteFriendsPage page = new InviteFriendsPage(activity);
		page.buildLayout();
		page.reload(true, 0);
		submit(page);
		waitForCommand(311);
		assertEquals(activity.getString(ResourceIds.StringIds.inviteSucceeded), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The profile opens for user 200, a friend of 100. Delete asks for confirmation, so the
	 * dialog's positive button is what sends command 307.
	 */
	@Test
	public void deletingAFriendFromTheProfileRemovesThem() throws Exception {
		UserProfileView page = open(new UserProfileView(activity), 105, "", "200");
		page.findViewById(ResourceIds.ViewIds.profile_unbind).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForCommand(307);
		PagedResult friends = (PagedResult) call(
				cb -> new FriendListRequest().requestFriendList("100", 1, 5, context, cb)).result;
		// The friend list is read back from the server rather than the page, and position 0 shows
		// that 200 is gone.
		assertEquals(0, friends.getPosition());
	}
}
