/*
 * Lists messages from users page by page. loadPage queries AccountService for one page,
 * fillUserNames rewrites each sender's nickname through DateUtils.resolveName, and the list
 * controller receives the result. Rows are MessageItemHolders whose data holder reads a LoginState
 * item: content text as signature, the user's checksum in the nickname slot, uin as user id. A row
 * is flagged while its LoginState is not logged in; clicking sets it logged in and opens the
 * sender's profile.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.core.ui.Res.Colors;
import com.nd.commplatform.core.ui.Res.LayoutIds;
import com.nd.commplatform.core.ui.Res.StringIds;
import com.nd.commplatform.entry.LoginState;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdMessageListItem;

import java.util.List;

/**
 * @Description User message list
 */
public class UserListPage extends BaseListPage implements ListAdapterDelegate {
	
	public UserListPage(Context context) {
		super(context);
	}
	
	/**
	 * Resolve the display name of each message's sender
	 */
	private PagedResult fillUserNames(PagedResult result) {
		// A null result or item list is returned unchanged; otherwise the items are updated in
		// place and the same object is returned.
		if (result != null) {
			List items = result.getItems();
			if (items != null) {
				int count = items.size();
				for (int i = 0; i < count; i++) {
					LoginState message = (LoginState)items.get(i);
					NdBaseUserInfo user = message.getUser();
					// Each item must carry a user; the resolved name replaces the stored nickname,
					// so rows display what resolveName returns for that uin.
					user.setNickName(DateUtils.resolveName(user.getUin(), user.getNickName()));
				}
				
				
			}
		}
		return result;
	}
	
	/*
	 * ListAdapterDelegate
	 */
	@Override
	public void showEmptyText(View blankView, int id) {
		((NdListBlankView) blankView).showSecondary(StringIds.user_message_empty);
	}

	/**
	 * The footer's loading indicator follows the hasMore flag.
	 */
	@Override
	public void updateFooter(View footerView, int count, int pageIndex, boolean hasMore) {
		((NdListViewFooter) footerView).setLoading(hasMore);							
	}

	@Override
	public ListHolder createHolder(View view) {
		return new MessageItemHolder((NdMessageListItem) view, new FlaggedDataHolder() {
			
			@Override
			public CharSequence getSignature() {
				return getContentText();
			}

			@Override
			public boolean isFlagged() {
				// Flagged while not logged in; onItemClick sets logged in, which clears the flag
				// on the next bind.
				return !((LoginState) item).isLoggedIn();
			}

			public String getContentText() {
				return ((LoginState) item).getContent().getText();
			}

			@Override
			public String getNickname() {
				// The holder's nickname slot maps to the user's checksum, and setNickname writes
				// it back there.
				return ((LoginState) item).getUser().getCheckSum();
			}

			@Override
			public void setNickname(String checkSum) {
				((LoginState) item).getUser().setCheckSum(checkSum);
			}

			@Override
			public String getSubtitle() {
				return ((LoginState) item).getUrl();
			}

			@Override
			public String getDisplayName() {
				return ((LoginState) item).getUser().getNickName();
			}

			@Override
			public String getUserId() {
				return ((LoginState) item).getUser().getUin();
			}
		});
	}

	@Override
	public void clearHolder(ListHolder theHolder) {
		MessageItemHolder holder = (MessageItemHolder) theHolder;
		holder.reset();
	}

	public void bindItem(ListHolder theHolder, LoginState message) {
		// Operations for holder
		MessageItemHolder holder = (MessageItemHolder) theHolder;
		holder.bind(message);
	}

	@Override
	public void bindItem(ListHolder theHolder, Object message) {
		bindItem(theHolder, (LoginState) message);
	}

	public void onItemClick(LoginState w, ListHolder theHolder) {
		// The item is updated before the profile opens, so the row shows unflagged when the list
		// is drawn again.
		w.setLoggedIn(true);
		MessageListPage.openProfile(w.getUser());
	}

	@Override
	public void onItemClick(Object message, ListHolder theHolder) {
		onItemClick((LoginState) message, theHolder);
	}

	@Override
	public View createBlankView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(LayoutIds.list_blank_view, null);
	}
	
	@Override
	public View createFooterView(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(LayoutIds.list_footer, null);
	}

	@Override
	public void styleBlankView(View blankView) {
		((NdListBlankView) blankView).showEmpty(Colors.list_blank_color);
	}

	@Override
	public View createProgressView(LayoutInflater inflater) {
		return (NdMessageListItem) inflater.inflate(LayoutIds.message_list_item, null);
	}

	@Override
	public void loadPage(int targetPage) {
		AccountService service = AccountService.getInstance();
		ResultCallback requestListener = new ResultCallback() {
			
			@Override
			public void callback(int state, Object result) {
				// Names are resolved before the controller sees the page, whatever the state;
				// fillUserNames passes a null result through.
				listController.onIconLoaded(this, state, fillUserNames((PagedResult) result));
			}
		};
		NdPagination parameter = new NdPagination();
		// The controller's page numbers start at 0 while the query expects 1-based pages; target 0
		// requests page 1.
		parameter.setPageIndex(targetPage + 1);
		parameter.setPageSize(pageLoader.getPageSize());
		if (parentPage != null) {
			parentPage.addGlobalRequest(requestListener);
		}
		service.queryMessages(parameter, super.getContext(), requestListener);
	}

}
