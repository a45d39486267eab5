/*
 * Lets the user pick the friend a purchase is for. On a successful load it sets up listController
 * with this page as both adapter delegate and selection listener, in selection mode. loadPage
 * hands the controller the whole list from AccountService.getBuyInfoList as a single page. When a
 * selection comes back, the first item's user name is stored as "uin" on the page bundle 5002 and
 * the page is replaced with page 1207. The remaining delegate methods supply the blank, footer and
 * item views and bind each item through PayFriendItemPresenter.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdPayFriendListItem;

import java.util.List;

public class FriendListPage extends BasePage implements
		SelectionListener, ListAdapterDelegate {

	private RechargeRecordController listController = new RechargeRecordController();
	private ListView listView;
	private PagedResultList dataSource = new PagedResultList(100000);

	class InviteClickListener implements View.OnClickListener {
		private InviteClickListener() {
		}

		/**
		 * The title-bar action only calls submitSelection; its result ends the method either way.
		 */
		@Override
		public void onClick(View v) {
			if (!listController.submitSelection()) {
				return;
			}
		}
	}

	public FriendListPage(Context context) {
		super(context);
	}
	
	private void sendInviteUin(String uin) {
		// Bundle 5002 must already be registered; if it is absent, nothing is stored and no
		// navigation happens.
		DataBundle page = MessageBus.getPage(5002);
		if (page != null) {
			page.setAttribute("uin", uin);
			MessageBus.replacePage(1207, null);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View container = inflater.inflate(R.layout.nd_page_friendlist, null, false);
		listView = (ListView) container.findViewById(R.id.nd_list_view);
		return container;
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = getContext().getString(R.string.nd_title_add_pay_friend);
		dirty = true;
		subtitle = getContext().getString(R.string.nd_title_next_step);
		clickListener = new InviteClickListener();
		animated = false;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View contentView) {
	}

	@Override
	protected void onDataLoaded(boolean success, int requestId) {
		// Only a successful load sets up the controller; on failure the list is left
		// uninitialised.
		do {
			if (success) {
				listController.init(super.getContext(), listView, this, dataSource);
				listController.setSelectionMode(true, this);
				listController.resetView();
				
			} else {
				break;
			}
		} while (false);

		return;
	}

	@Override
	public void onSelectionChanged(SelectedItem[] selected) {
		// Only the first selected entry is used, and its data must be a CopyableUserInfo.
		if (selected != null && selected.length >= 1) {
			((CopyableUserInfo) selected[0].data).getUserName();
			sendInviteUin( ((CopyableUserInfo) selected[0].data).getUserName() );
		}
	}

	@Override
	public View createBlankView(LayoutInflater inflater) {
		NdListBlankView blankView = (NdListBlankView) inflater.inflate(R.layout.nd_list_blankview, null);
		return blankView;
	}

	@Override
	public void showEmptyText(View blankView, int resIdPrimary) {
		((NdListBlankView) blankView).showSecondary(R.string.nd_friend_list_in_buy_blank);
		dirty = false;
		notifyStart();
	}

	@Override
	public View createFooterView(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(R.layout.nd_listview_footer, null);
	}

	@Override
	public void updateFooter(View footerView, int currentPageNumber,
			int pageSize, boolean hasNext) {
		((NdListViewFooter) footerView).setLoading(hasNext);
	}

	@Override
	public void styleBlankView(View blankView) {
		((NdListBlankView) blankView).showEmpty(0);
	}

	@Override
	public View createProgressView(LayoutInflater inflater) {
		// The progress view reuses the friend list item layout.
		NdPayFriendListItem progress = (NdPayFriendListItem) inflater.inflate(R.layout.nd_pay_friend_list_item, null);
		return progress;
	}

	@Override
	public void setItemChecked(View convertView, boolean checkStatus) {
	}

	public void onFriendClick( CopyableUserInfo item, ListHolder holder ) {
	}

	@Override
	public ListHolder createHolder(View convertView) {
		return new PayFriendItemPresenter(
			(NdPayFriendListItem)convertView, new PayFriendData());
	}

	@Override
	public void clearHolder(ListHolder holder) {
		((PayFriendItemPresenter)holder).clear();
	}

	public void bindFriend(ListHolder holder, CopyableUserInfo info ) {
		((PayFriendItemPresenter)holder).bind(info);
	}
	
	@Override
	public void bindItem(ListHolder holder, Object data) {
		bindFriend(holder, (CopyableUserInfo)data );
	}

	@Override
	public void onItemClick(Object data, ListHolder holder) {
		onFriendClick( (CopyableUserInfo)data, holder );
	}

	@Override
	public void loadPage(int pageIndex) {
		// pageIndex is ignored: every call builds page 1 with page size and position both equal to
		// the list size. For example, 7 friends give one page of size 7 at position 7.
		List<CopyableUserInfo> list = AccountService.getInstance().getBuyInfoList();
		
		PagedResult response = new PagedResult();
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(1);
		pagination.setPageSize( list.size() );
		response.setPagination(pagination);
		response.setPosition(list.size());
		response.setItems(list);
		
		// The built result is passed to the controller through onIconLoaded with a null first
		// argument and 0.
		listController.onIconLoaded(null, 0, response);
	}
}
