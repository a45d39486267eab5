package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.nd.commplatform.core.ui.Res;
import com.nd.commplatform.entry.ContentItem;
import com.nd.commplatform.entry.ItemDetail;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.PayRequest;
import com.nd.commplatform.widget.BasePage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The friend pages as a user reaches them, against the stand-in; the signed-in user is 100. */
@RunWith(RobolectricTestRunner.class)
public class FriendPagesTest extends StandInTest {
	private Activity activity;

	@Before
	public void signIn() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SessionState2.userId = "100";
		FriendCache.getInstance().start(context, "100"); // as a login does
		social.addUser("200", "Ann", 2);
		social.addFriend("100", "200");
	}



	private String toastAfter(int resId) throws Exception {
		String expected = activity.getString(resId);
		for (int i = 0; i < 500 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void friendNoteIsSavedFromTheNicknamePage() throws Exception {
		NicknameView page = open(new NicknameView(activity), 112, "", "200");
		((EditText) page.findViewById(ResourceIds.ViewIds.text_input)).setText("Annie");
		submit(page);
		assertEquals(activity.getString(ResourceIds.StringIds.nickname_saved),
				toastAfter(ResourceIds.StringIds.nickname_saved));
	}

	@Test
	public void sentMessageShowsInTheChatWithThatFriend() throws Exception {
		SendMessagePage page = open(new SendMessagePage(activity), 3013, "Uin", "200");
		page.reload(false, 114); // the host's reload on coming back from the friend picker
		((EditText) page.findViewById(Res.ViewIds.send_message_content)).setText("hello Ann");
		submit(page);
		toastAfter(Res.StringIds.send_message_success);

		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(1);
		pagination.setPageSize(10);
		PagedResult chat = (PagedResult) call(cb -> AccountService.getInstance()
				.queryFriendChats("200", pagination, context, cb)).result;
		assertEquals("hello Ann", ((PayRequest) chat.getItems().get(0)).getContent().getText());
	}

	@Test
	public void sendingWithoutReceiverIsRefused() throws Exception {
		SendMessagePage page = open(new SendMessagePage(activity), 3013, "Uin", null);
		((EditText) page.findViewById(Res.ViewIds.send_message_content)).setText("hello");
		submit(page);
		assertEquals(activity.getString(Res.StringIds.send_message_no_receiver),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackReachesTheServiceAndEmptyTitleDoesNot() throws Exception {
		FeedbackPage page = open(new FeedbackPage(activity), 0, "", null);
		((EditText) page.findViewById(ResourceIds.ViewIds.contentInput)).setText("it crashed");
		submit(page);
		assertEquals(activity.getString(ResourceIds.StringIds.feedbackTitleEmpty), ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(ResourceIds.ViewIds.titleInput)).setText("crash");
		submit(page);
		for (int i = 0; i < 500 && social.posts().isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, social.posts().size());
	}

	@Test
	public void friendSectionsGoByPinyinInitialWithOthersLast() {
		String[] names = { "张三", "Bob", "李四", "7up" };
		AlphabetIndex index = new AlphabetIndex(names, item -> (String) item);
		index.computeInitials();
		index.sortItems(names, new int[] { 0, 1, 2, 3 });
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < index.size(); i++)
			letters.append(index.getSortLetter(i));
		assertEquals("BLZ#", letters.toString());
		assertEquals("ZHANGSAN", index.getKeys()[0]);
	}

	@Test
	public void aTypedSearchKeepsTheShownRowsUntilItsMatchesArrive() throws Exception {
		ContactListAdapter adapter = new ContactListAdapter(activity);
		adapter.setData(new String[] { "Ann", "Bob" }, item -> (String) item, null);
		for (int i = 0; i < 500 && adapter.getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ContactListAdapter.SearchFilter filter = (ContactListAdapter.SearchFilter) adapter.getFilter();
		// the filter's worker thread runs performFiltering while the list still shows its rows
		filter.performFiltering("Bo");
		assertEquals(2, adapter.getCount());
		filter.publishResults("Bo", filter.performFiltering("Bo"));
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void systemMessagesBecomeEntriesOfTheirApp() throws Exception {
		social.addSystemMessage("Game Center", "110000", "welcome");
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(1);
		pagination.setPageSize(10);
		PagedResult page = (PagedResult) call(cb -> AccountService.getInstance()
				.requestSystemMessages(pagination, context, cb)).result;
		EntryGroup entry = new EntryGroup((ContentItem) page.getItems().get(0), activity);
		assertEquals("Game Center", entry.getId());
		assertEquals("110000", entry.getCountText());
		assertEquals("0", entry.getName());
		entry.setKey("icon-1");
		assertEquals("icon-1", entry.getName());
		assertEquals("Game Center", entry.getId());
	}

	@Test
	public void fangleEntriesFollowTheirLevel() {
		List<ItemDetail> details = new ArrayList<ItemDetail>();
		for (int level : new int[] { 2, 10001, 7 }) {
			ItemDetail d = new ItemDetail();
			d.setLevel(level);
			d.setCategory("title " + level);
			MarkupText text = new MarkupText();
			text.setText("text " + level);
			d.setText(text);
			details.add(d);
		}
		PagedResult in = new PagedResult();
		in.setItems(details);
		List out = ActivityHelper.translateActivityGroup(in, activity).getItems();
		assertEquals(3, out.size());
		assertEquals("text 2", ((ActivityBase) out.get(0)).getSubtitle());
		assertTrue(out.get(1) instanceof MultiTypeActivity);
		assertEquals(0xFFFFFF, ((ActivityBase) out.get(2)).getType());
		assertEquals(0xFFFFFF, details.get(2).getLevel());
	}
}
