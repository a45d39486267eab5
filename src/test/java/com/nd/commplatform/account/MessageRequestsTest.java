/*
 * Checks message sending, chats, new-message counts, system messages and content posts against the
 * local service from StandInTest, with user 100 signed in. Each request goes through call and is
 * checked by its code or result, and errors come back as negated service codes, such as
 * -SocialCommands.NOT_FOUND for an unknown user.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.nd.commplatform.entry.ContentItem;
import com.nd.commplatform.entry.ItemDetail;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.PayRequest;
import com.nd.commplatform.server.SocialCommands;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Message and content requests (commands 4xx) against the stand-in; the signed-in user is 100. */
@RunWith(RobolectricTestRunner.class)
public class MessageRequestsTest extends StandInTest {

	private static NdPagination page(int index) {
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(index);
		pagination.setPageSize(5);
		return pagination;
	}

	@Test
	public void sentMessagesAndNotesMakeTheChat() throws Exception {
		social.addUser("200", "Ann", 2);
		social.addUser("201", "Bob", 1);
		// Sending to known user 200 gives code 0 and a result, while 999 is not a known user.
		Reply sent = call(cb -> new SendMessageRequest().sendMessage("200", "hi", context, cb));
		assertEquals(0, (int) sent.code);
		assertNotNull(sent.result);
		assertEquals(-SocialCommands.NOT_FOUND,
				(int) call(cb -> new SendMessageRequest().sendMessage("999", "hi", context, cb)).code);
		// One note sent to both 200 and 201 also lands in the chat with 200.
		assertEquals(0, (int) call(cb -> new UinNoteRequest().requestSendNote(Arrays.asList("200", "201"), "join",
				context, cb)).code);
		social.addMessage("200", "hello");

		PagedResult chat = (PagedResult) call(
				cb -> new FriendChatListRequest().requestFriendChats("200", page(1), context, cb)).result;
		// The chat with 200 holds three entries, oldest first: 100's hi, the note, then 200's
		// hello; getToken gives the sender.
		assertEquals(3, chat.getPosition());
		PayRequest first = (PayRequest) chat.getItems().get(0);
		assertEquals("100", first.getToken());
		assertEquals("hi", first.getContent().getText());
		assertEquals("200", ((PayRequest) chat.getItems().get(2)).getToken());
	}

	@Test
	public void newCountsDropAsMessagesAreListed() throws Exception {
		social.addUser("200", "Ann", 2);
		social.addMessage("200", "one");
		social.addSystemMessage("sys", "7", "welcome");
		// Two counts, one for friend messages and one for system messages, and each is 1 while
		// unread.
		assertArrayEquals(new int[] { 1, 1 },
				(int[]) call(cb -> new NewMessageCountRequest().requestNewMessageCounts(context, cb)).result);

		PagedResult messages = (PagedResult) call(
				cb -> new FriendMessageListRequest().requestFriendMessages("200", page(1), context, cb)).result;
		assertEquals("one", ((ItemDetail) messages.getItems().get(0)).getText().getText());
		PagedResult system = (PagedResult) call(
				cb -> new SystemMessageListRequest().requestSystemMessages(page(1), context, cb)).result;
		assertEquals("welcome", ((ContentItem) system.getItems().get(0)).getMarkup().getText());
		// Listing the friend messages and the system messages marks them read, so both counts drop
		// to 0.
		assertArrayEquals(new int[] { 0, 0 },
				(int[]) call(cb -> new NewMessageCountRequest().requestNewMessageCounts(context, cb)).result);
	}

	@Test
	public void appInfoAndPostedContentReachTheService() throws Exception {
		social.addApp("7", "Kingdoms");
		assertEquals(0, (int) call(cb -> new AppInfoRequest().requestAppInfo(7, context, cb)).code);
		// App 8 was never added, so the request fails with a negative code instead of 0.
		assertEquals(-406001, (int) call(cb -> new AppInfoRequest().requestAppInfo(8, context, cb)).code);

		assertEquals(0, (int) call(cb -> new FeedbackRequest().requestFeedback(1, "slow", "123", context, cb)).code);
		assertEquals(0, (int) call(cb -> new UploadContentRequest().uploadContent("shot", "1", new byte[] { 1, 2 },
				context, cb)).code);
		assertEquals(0, (int) call(cb -> new PostAccountContentRequest().postAccountContent("a1", 2, "text", context,
				cb)).code);
		// Feedback, upload and account post each add one record to social.posts, in call order.
		assertEquals(3, social.posts().size());
		assertEquals("slow", social.posts().get(0).getString("Content"));
		// The upload bytes {1, 2} are stored Base64-encoded as AQI=, and the account type 2 is
		// stored as a string.
		assertEquals("AQI=", social.posts().get(1).getString("ImageData"));
		assertEquals("2", social.posts().get(2).getString("AccountType"));
	}
}
