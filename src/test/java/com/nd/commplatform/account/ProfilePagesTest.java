/*
 * Page tests signed in as lubu. The @Before step stores lubu's id in SessionState2.userId, logs
 * in, registers the social handlers for that id and resets UserInfoManager. Each test feeds users,
 * friends, messages or apps to the social handlers, opens a page through open() or through
 * center() and shown(), and then waits for a list, a text, a label or a toast. Some tests also
 * call the harness's signIn(name, password) to go through the login page again.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.entry.LoginState;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.PayRequest;
import com.nd.commplatform.server.ServiceCommands;
import com.nd.commplatform.server.SocialCommands;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdAppListItem;
import com.nd.commplatform.widget.NdFriendSectionListItem;
import com.nd.commplatform.widget.NdUserListItem;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The profile, app, hub and menu pages as ViewFactory opens them, signed in as lubu. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest extends PageHarness {

	@Before
	public void signIn() throws Exception {
		SessionState2.userId = service.addAccount("1", "lubu", "secret1");
		assertEquals(0, login("lubu"));
		// Replaces the harness's social handlers, which were registered for user "100", with ones
		// for lubu's id.
		social = SocialCommands.register(server, SessionState2.userId);
		UserInfoManager.getInstance().reset();
	}

	/** The own profile as the server holds it now. */
	private NdUserInfo profile() throws Exception {
		// The manager is reset so that loadUser asks the server again instead of returning the
		// profile read before.
		UserInfoManager.getInstance().reset();
		Result result = new Result();
		UserInfoManager.getInstance().loadUser(result, context);
		assertEquals(0, await(result));
		return (NdUserInfo) result.arg;
	}

	@Test
	public void nicknameEditorSavesTheTextTheProfileShows() throws Exception {
		profile();
		BasePage page = open(102);
		type(page, ResourceIds.IdRes.nickname_input, "Lu Bu");
		submit(page);
		String saved = activity.getString(ResourceIds.StringRes.nickname_saved);
		waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// The saved nickname is read back through getVerifyToken.
		assertEquals("Lu Bu", profile().getVerifyToken());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void friendsTabListsEachFriendUnderTheirInitial() throws Exception {
		social.addUser("200", "Ann", 2);
		social.addFriend(SessionState2.userId, "200");
		initSdk();
		FriendCache.getInstance().start(context, SessionState2.userId); // as a login does
		center(1, 2);
		ListView friends = list(shown());
		waitFor(() -> friends.getChildCount() > 0);
		NdFriendSectionListItem row = (NdFriendSectionListItem) friends.getChildAt(0);
		// Ann sorts under the section header "A".
		assertEquals("A", row.header.title.getText().toString());
		assertEquals("Ann", row.item.titleView.getText().toString());

		Result deleted = new Result();
		AccountService.getInstance().deleteFriend("200", context, deleted); // as Ann's profile page does
		assertEquals(0, await(deleted));
		// Once the friend is deleted, the open friends list empties without being reopened.
		waitFor(() -> friends.getAdapter().getCount() == 0);
	}

	@Test
	public void userFoundBySearchShowsTheirProfileAndIsAddedAsFriend() throws Exception {
		social.addUser("200", "Ann", 2);
		signIn("lubu", "secret1");
		FriendCache.getInstance().start(context, SessionState2.userId); // as a login does
		center(1, 2);
		FriendNavigator.handleUinClick("200"); // a tap on a search result
		BasePage info = shown();
		waitFor(() -> "Ann".equals(ReflectionHelpers.getField(info, "label")));
		submit(info);
		BasePage request = shown();
		// Submitting Ann's info page opens the add-friend page, and submitting that sends the
		// request.
		assertEquals("Add friend", ReflectionHelpers.getField(request, "label"));
		submit(request);
		String added = activity.getString(ResourceIds.StringIds.feedback_success);
		waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newPlayersKeepTheirNamesWhenTheirPortraitsLoad() throws Exception {
		social.addUser("200", "Gan Ning", 1);
		BasePage page = open(3002);
		ListView players = list(page);
		waitFor(() -> items(page).size() == 1);
		players.getAdapter().getView(0, null, players); // the row asks for the portrait (13)
		waitFor(() -> server.lastCommand() == 13);
		// The sleep lets the portrait reply arrive; the idle then runs its posted update before
		// the row is built again.
		Thread.sleep(200);
		idle();
		ViewGroup row = (ViewGroup) players.getAdapter().getView(0, null, players);
		assertEquals("Gan Ning", ((NdUserListItem) row.getChildAt(0)).titleView.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void infoPageOfAFriendShowsTheirBirthDate() throws Exception {
		social.addUser("200", "Ann", 2, LocalDate.of(1990, 5, 7));
		social.addFriend(SessionState2.userId, "200");
		signIn("lubu", "secret1");
		FriendCache.getInstance().start(context, SessionState2.userId); // as a login does
		center(1, 2);
		ListView friends = list(shown());
		waitFor(() -> friends.getChildCount() > 0);
		friends.getChildAt(0).performClick(); // Ann's row opens her profile
		idle();
		click(shown(), ResourceIds.ViewIds.profile_info_row);
		TextView born = (TextView) shown().findViewById(ResourceIds.ViewIds.info_level);
		// The birth date is shown as year-month-day.
		waitFor(() -> "1990-05-07".equals(born.getText().toString()));
	}

	@Test
	public void friendPickerShowsAFriendTheCacheLoadsAfterItOpened() throws Exception {
		social.addUser("200", "Ann", 2);
		// Started with no friend yet, and waited for until loaded, so the friend appears only
		// through the reload that setFriendNote triggers after the picker is open.
		FriendCache.getInstance().start(context, SessionState2.userId); // as a login does, with no friend yet
		waitFor(() -> FriendInfoCache.getInstance().isLoaded());
		BasePage picker = open(114);
		social.addFriend(SessionState2.userId, "200");
		Result note = new Result();
		AccountService.getInstance().setFriendNote("200", "Annie", context, note); // the note reloads the friend list
		assertEquals(0, await(note));
		ListView friends = list(picker);
		waitFor(() -> friends.getAdapter().getCount() == 1);
	}

	@Test
	public void blankReplyInAChatIsRefused() throws InterruptedException {
		social.addUser("200", "Ann", 2); // the chat's user, so that its own load finds her and shows no error
		signIn("lubu", "secret1"); // so that the chat's own load is answered
		NdBaseUserInfo ann = new NdBaseUserInfo();
		ann.setUin("200");
		DataBundle user = new DataBundle(3011);
		user.setAttribute("ndBaseUserInfo", ann);
		MessageBus.registerPage(user); // as a message row opens the chat
		BasePage chat = open(113);
		type(chat, Res.IdRes.messageInput, " ");
		click(chat, Res.IdRes.messageSend);
		assertEquals("Please write a message", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountPageAvatarOpensTheUserCenterOfTheSignedInUser() throws Exception {
		signIn("lubu", "secret1");
		center(0, 1);
		BasePage account = shown();
		waitFor(() -> UserInfoManager.getInstance().getUserInfo() != null);
		click(account, ResourceIds.ViewIds.avatarBackground);
		// The avatar opens a dialog whose webView loaded the user center, served with the
		// signed-in user's name.
		assertTrue(webPage(ShadowDialog.getLatestDialog()).contains("<h1>lubu</h1>"));
	}

	@Test
	public void messagesTabListsTheUsersMessagesThenTheSystemOnes() throws Exception {
		social.addUser("200", "Ann", 2);
		social.addMessage("200", "hi there");
		social.addSystemMessage("Game Center", "110000", "welcome");
		BasePage page = open(3);
		waitFor(() -> !items(page).isEmpty());
		LoginState message = (LoginState) items(page).get(0);
		assertEquals("hi there", message.getContent().getText());
		assertEquals("Ann", message.getUser().getNickName());
		// Reloading without a full refresh keeps the very same message object at the top.
		page.reload(false, 0); // shown again, as the host shows it: the panel keeps its list
		assertSame(message, items(page).get(0));

		click(page, Res.IdRes.modeOnline);
		// modeOnline switches the list to system messages, grouped as EntryGroup entries by
		// sender.
		waitFor(() -> !items(page).isEmpty() && items(page).get(0) instanceof EntryGroup);
		assertEquals("Game Center", ((EntryGroup) items(page).get(0)).getId());
	}

	@Test
	public void fanglePageListsTheEntriesOfAllFriends() throws Exception {
		social.addUser("200", "Ann", 2);
		social.addUser("300", "Bo", 1);
		social.addFriend(SessionState2.userId, "200");
		social.addMessage("200", "hello all");
		social.addMessage("300", "not a friend");
		BasePage page = open(120);
		waitFor(() -> !items(page).isEmpty());
		assertEquals(1, items(page).size());
		// Bo is not a friend, so only Ann's entry is listed.
		assertEquals("hello all", ((ActivityBase) items(page).get(0)).getSubtitle());
	}

	@Test
	public void messagePageOfAProfileSendsTheTextToThatUser() throws Exception {
		social.addUser("200", "Ann", 2);
		DataBundle user = new DataBundle(106);
		user.setAttribute("uin", "200");
		// The bundle registered under 106 with uin "200" makes page 302 send to Ann.
		MessageBus.registerPage(user);
		BasePage page = open(302);
		type(page, ResourceIds.IdRes.signatureInput, "see you");
		submit(page);
		String sent = activity.getString(ResourceIds.StringRes.signatureEditSucceeded);
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		NdPagination first = new NdPagination();
		first.setPageIndex(1);
		first.setPageSize(10);
		Result chat = new Result();
		AccountService.getInstance().queryFriendChats("200", first, context, chat);
		assertEquals(0, await(chat));
		// The sent text is the first chat item on page 1 of size 10.
		assertEquals("see you", ((PayRequest) ((PagedResult) chat.arg).getItems().get(0)).getContent().getText());
	}

	@Test
	public void appsOfAUserAreListedUnderTheirName() throws Exception {
		social.addApp("110000", "Three Kingdoms", "200");
		social.addApp("110001", "Other Game", "201");
		DataBundle search = new DataBundle(3005);
		search.setAttribute("Uin", "200");
		search.setAttribute("Name", "Ann");
		// The bundle registered under 3005 gives page 111 the user whose apps it lists and the
		// name put into its title.
		MessageBus.registerPage(search);
		BasePage page = open(111);
		assertEquals(String.format(activity.getString(ResourceIds.StringRes.userAppsTitleFormat), "Ann"),
				ReflectionHelpers.getField(page, "label"));
		ListView list = list(page);
		// Footers are left out of the count, so the one row is the app of user 200.
		waitFor(() -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		waitFor(() -> "Three Kingdoms".equals(((NdAppListItem) ((ViewGroup) row).getChildAt(0)).name.getText().toString()));
	}

	@Test
	public void accountHubShowsTheProfileTextOfTheSignedInUser() throws Exception {
		Result saved = new Result();
		// The text saved with requestEmotionData is what the hub page then shows in its nickname
		// view.
		AccountService.getInstance().requestEmotionData("Lu Bu", context, saved);
		assertEquals(0, await(saved));
		BasePage page = open(1);
		TextView nickname = (TextView) page.findViewById(ResourceIds.ViewIds.nickname);
		waitFor(() -> "Lu Bu".equals(nickname.getText().toString()));
	}

	@Test
	public void mainMenuShowsTheSdkVersionAndAsksBeforeLogout() {
		BasePage page = open(5);
		assertEquals(AccountService.getInstance().getSdkVersion(),
				((TextView) page.findViewById(ResourceIds.ViewIds.versionText)).getText().toString());
		// Logging out first asks in a dialog showing the logout message.
		click(page, ResourceIds.ViewIds.logoutButton);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(ResourceIds.StringIds.logoutMessage),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void appUpdatePageOffersAPublishedVersion() throws Exception {
		// Publishes version 9.0, not forced, with a three-byte package. The page reports the
		// update as available with that version, and submitting it opens the upgrade dialog.
		ServiceCommands.register(server, service).publishUpdate("9.0", false, new byte[] { 1, 2, 3 });
		BasePage page = open(1120);
		TextView status = (TextView) page.findViewById(ResourceIds.ViewIds.update_status);
		String available = activity.getString(ResourceIds.StringIds.update_available);
		waitFor(() -> available.equals(status.getText().toString()));
		assertEquals(activity.getString(ResourceIds.StringIds.version_format, "9.0"),
				((TextView) page.findViewById(ResourceIds.ViewIds.app_version)).getText().toString());
		submit(page);
		assertEquals(activity.getString(ResourceIds.StringIds.upgrade_dialog_message),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}
}
