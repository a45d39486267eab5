/*
 * Shows a paged list of strangers. On the first data load, the RechargeRecordController is bound
 * to the list view, this delegate and the pager, and refreshed. The controller calls loadPage,
 * which asks AccountService.requestStrangers for the page; its callback rewrites each user's
 * display name before handing the result to the controller. Rows are UserItemPresenter holders fed
 * by the anonymous DataHolder in createHolder, and tapping a row passes the user's uin to
 * FriendNavigator. postRefreshEvent asks MessageBus to replace the page with 3002 and passes no
 * bundle.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.List;

public class StrangerListPage2 extends BasePage implements ListAdapterDelegate{
	private RechargeRecordController loader = new RechargeRecordController();
	private PagedResultList pager = new PagedResultList();
	private ListView listView;
	
	/**
	 * Replaces each user's display name with DateUtils.resolveName of the uin and the current
	 * display name. The items are changed in place and the same object is returned; a null result
	 * or null item list passes through unchanged.
	 */
	private PagedResult resolveDisplayNames(PagedResult pagedResult)
	{
		if (pagedResult != null)
		{
			List items = pagedResult.getItems();
			if (items != null)
			{
				int size = items.size();
				for (int i = 0; i < size; i++)
				{
					NdStrangerUserInfo strangerUserInfo = (NdStrangerUserInfo) items.get(i);
					strangerUserInfo.getUserInfo().setDisplayName(DateUtils.resolveName(
							strangerUserInfo.getUserInfo().getUin(),
							strangerUserInfo.getUserInfo().getDisplayName()));
				}
			}
		}

		return pagedResult;
	}
	
	public static void postRefreshEvent() {
		MessageBus.replacePage(3002, null);
	}
	
	public StrangerListPage2(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(ResourceIds.LayoutIds.strangerList, null, false);
		return listView;
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = super.getContext().getString(ResourceIds.StringIds.strangerListTitle);
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = true;
		scrollable = false;

	}

	@Override
	protected void onViewCreated(View view) {
		setBackgroundResource(ResourceIds.Colors.pageBackground);

	}

	@Override
	public void showEmptyText(final View view, int requestedPage) {
		((NdListBlankView) view).showSecondary(ResourceIds.StringIds.strangerListEmpty);
	}

	@Override
	public void updateFooter(View view, int requestedPage, int expectedPage,
			boolean hasMore) {
		((NdListViewFooter) view).setLoading(hasMore);

	}

	@Override
	public void clearHolder(ListHolder holder) {
		UserItemPresenter presenter = (UserItemPresenter) holder;
		presenter.clear();

	}

	/**
	 * Click path from onItemClick. Only the uin is used, and the holder argument is not read.
	 */
	public void bindStranger(NdStrangerUserInfo strangerUserInfo,
			ListHolder holder) {
		String uin = strangerUserInfo.getUserInfo().getUin();
		FriendNavigator.handleUinClick(uin);

	}

	/**
	 * Binding path, told apart from bindStranger by its argument types and order.
	 */
	public void bindItem(ListHolder holder, NdStrangerUserInfo item) {
		UserItemPresenter presenter = (UserItemPresenter) holder;
		presenter.bind(item);

	}

	@Override
	public void bindItem(ListHolder holder, Object object) {
		bindItem(holder, (NdStrangerUserInfo) object);
	}

	@Override
	public void onItemClick(Object item, ListHolder holder) {
		bindStranger((NdStrangerUserInfo) item, holder);
	}

	@Override
	protected void onDataLoaded(boolean initialized, int requestedPage) {
		if (initialized) {
			loader.init(super.getContext(), listView, this, pager);
			loader.refresh();
		}

	}

	@Override
	public View createBlankView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(ResourceIds.LayoutIds.listBlank, null);
	}

	@Override
	public ListHolder createHolder(View itemView) {
		// The DataHolder reads and writes through its item field, cast to NdStrangerUserInfo, so
		// the presenter sees the bound user's nickname, display name and uin.
		return new UserItemPresenter((NdUserListItem) itemView,
				new DataHolder() {

					@Override
					public String getNickname() {
						return ((NdStrangerUserInfo) item).getUserInfo().getNickname();
					}

					@Override
					public void setNickname(String nickname) {
						((NdStrangerUserInfo) item).getUserInfo()
								.setNickname(nickname);
					}

					// Supplies the signature line: the presenter gets the text built by
					// DateUtils.getStrangerDescription for this user.
					public String describeStranger() {
						return DateUtils.getStrangerDescription(
								StrangerListPage2.this.getContext(),
								(NdStrangerUserInfo) item);
					}

					@Override
					public String getDisplayName() {
						return ((NdStrangerUserInfo) item).getUserInfo().getDisplayName();
					}

					@Override
					public String getUserId() {
						return ((NdStrangerUserInfo) item).getUserInfo().getUin();
					}

					@Override
					public CharSequence getSignature() {
						return describeStranger();
					}
				});
	}

	@Override
	public void loadPage(int requestedPage) {
		AccountService accountService = AccountService.getInstance();
		ResultCallback callback = new ResultCallback() {

			public void onResult(int outCallbackId, PagedResult pagedResult) {
				// Display names are resolved before the controller receives the page, so rows bind
				// to the rewritten names.
				loader.onIconLoaded(this, outCallbackId,
						resolveDisplayNames(pagedResult));
			}

			@Override
			public void callback(int outCallbackId, Object holder) {
				onResult(outCallbackId, (PagedResult) holder);
			}
		};

		addGlobalRequest(callback);

		NdPagination pagination = new NdPagination();
		// The zero-based controller page becomes the one-based request index: page 0 goes out as
		// 1.
		pagination.setPageIndex(requestedPage + 1);
		pagination.setPageSize(pager.getPageSize());

		accountService.requestStrangers(pagination, super.getContext(), callback);
	}

	@Override
	public View createFooterView(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(ResourceIds.LayoutIds.listFooter, null);
	}

	@Override
	public void styleBlankView(View view) {
		((NdListBlankView) view).showEmpty(0);
	}

	@Override
	public View createProgressView(LayoutInflater inflater) {
		// The progress view is an NdUserListItem with the list row background, the same type
		// createHolder casts its views to.
		NdUserListItem view = (NdUserListItem) inflater.inflate(
				ResourceIds.LayoutIds.userListItem, null);
		view.setBackgroundResource(ResourceIds.DrawableIds.userListItemBackground);
		return view;
	}

}
