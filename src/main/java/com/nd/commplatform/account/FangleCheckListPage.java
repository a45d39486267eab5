/*
 * Shows a paged list of entries for one account that another page passes in. sendCheckRequest
 * stores uin, name and check in a DataBundle with id 3015 and asks MessageBus to replace the page
 * with 121. On the first data load, readParams takes those values back out and removes the bundle,
 * then the RechargeRecordController is bound to the list view, this delegate and the pager. The
 * controller calls loadPage for each page; its callback stamps every returned item with the three
 * values, converts the items through ActivityHelper and hands them back to the controller.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.ItemDetail;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserFangleExtItem;

import java.util.List;

public class FangleCheckListPage extends BasePage implements ListAdapterDelegate {
	/**
	 * Set only by readParams. uin also decides whether the first refresh runs, and it is passed to
	 * every fetch.
	 */
	private String uin;
	private String name;
	private String check;
	
	private ListView listView;
	protected RechargeRecordController loader = new RechargeRecordController();
	private PagedResultList pager = new PagedResultList();

	/**
	 * Overwrites three fields of every ItemDetail in place, so each row carries this page's
	 * values: check goes to packageName, name to description and uin to iconUrl. A null result or
	 * a null item list is left untouched, and an item that is not an ItemDetail throws
	 * ClassCastException.
	 */
	private void applyUserInfo(PagedResult pagedResult) {
		if (pagedResult != null) {
			List items = pagedResult.getItems();
			if (items != null) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					ItemDetail itemDetail = (ItemDetail) items.get(i);
					itemDetail.setPackageName(check);
					itemDetail.setDescription(name);
					itemDetail.setIconUrl(uin);
				}
			}
		}
	}

	public static void sendCheckRequest(String uin, String name, String check) {
		DataBundle dataBundle = new DataBundle(3015);
		dataBundle.setAttribute("Uin", uin);
		dataBundle.setAttribute("Name", name);
		dataBundle.setAttribute("check", check);
		MessageBus.replacePage(121,
						dataBundle);
	}

	/**
	 * With no bundle 3015 present, the three fields keep their previous values (null on a fresh
	 * page). The bundle is removed either way, so a later call finds nothing.
	 */
	private void readParams() {
		DataBundle dataBundle = MessageBus.getPage(3015);
		if (dataBundle != null) {
			this.uin = (String) dataBundle.getAttribute("Uin");
			this.name = (String) dataBundle.getAttribute("Name");
			this.check = (String) dataBundle.getAttribute("check");
		}
		MessageBus.removePage(3015);
	}

	public FangleCheckListPage(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(ResourceIds.LayoutIds.fangleList, null, false);
		return listView;
	}

	@Override
	protected void prepare() {
		Context context = super.getContext();
		// These are page flags for the base page; no subtitle or click listener is set.
		cancelable = true;
		reloadable = true;
		label = context.getString(ResourceIds.StringIds.fangleListTitle);
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = true;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {}

	@Override
	public void showEmptyText(View view, int blankType) {
		NdListBlankView noRecordView = (NdListBlankView)view;
		noRecordView.showSecondary(ResourceIds.StringIds.fangleListEmpty);
	}

	@Override
	public void updateFooter(View view, int requestedPage, int expectedPage, boolean hasMore) {
		((NdListViewFooter)view).setLoading(hasMore);
	}

	@Override
	public void clearHolder(ListHolder holder) {
		GalleryItemPresenter presenter = (GalleryItemPresenter)holder;
		presenter.clear();
	}

	public void bindItem(ListHolder holder, ActivityBase item) {
		GalleryItemPresenter presenter = (GalleryItemPresenter)holder;
		presenter.bind(item);

	}

	@Override
	public void bindItem(ListHolder holder, Object item) {
		bindItem(holder, (ActivityBase)item);
	}

	/**
	 * Click path, reached from onItemClick. It hands the row's item to
	 * ActivityHelper.dispatchRender, while the overload taking the holder first binds through the
	 * presenter.
	 */
	public void bindItem(ActivityBase item, ListHolder holder) {
		ActivityHelper.dispatchRender(item);
	}

	@Override
	public void onItemClick(Object item, ListHolder holder) {
		bindItem((ActivityBase)item, holder);
	}

	protected void fetchPage(String uin, NdPagination pagination, Context context, ResultCallback callback) {
		AccountService.getInstance().queryFriendMessages(uin, pagination, context, callback); 
	}
	
	@Override
	protected void onDataLoaded(boolean initialized, int position) {
		if (initialized) {
			// readParams must run before loader.init and refresh because loadPage reads uin. With
			// no uin the controller is still set up, but no request is made.
			readParams();
			loader.init(super.getContext(), listView, this, pager);
			if (uin != null) {
				loader.refresh();
			}
		}
	}

	@Override
	public View createBlankView(LayoutInflater inflater) {
		return (NdListBlankView)inflater.inflate(ResourceIds.LayoutIds.listBlank, null);
	}

	@Override
	public ListHolder createHolder(View view) {
		 return new GalleryItemPresenter((NdUserFangleExtItem)view, ActivityHelper.createDataSource());
	}
	
	@Override
	public void loadPage(int requestedPage) {
		ResultCallback resultCallback = new ResultCallback() {
			// Stamping runs before translateActivityGroup, so the converted rows see the account
			// values.
			public void onResult(int outCallbackId, PagedResult pagedResult) {
				applyUserInfo(pagedResult);
				loader.onIconLoaded(this, outCallbackId, 
						ActivityHelper.translateActivityGroup(
								pagedResult, listView.getContext()));
			}
			@Override
			public void callback(int outCallbackId, Object holder) {
				onResult(outCallbackId, (PagedResult)holder);
			}
		};
		addGlobalRequest(resultCallback);
		NdPagination requestPagination = new NdPagination();
		// The controller's page numbers start at 0 while the request index starts at 1: requested
		// page 0 is sent as index 1, and page 2 as index 3.
		requestPagination.setPageIndex(requestedPage + 1);
		requestPagination.setPageSize(pager.getPageSize());
		fetchPage(uin, requestPagination, super.getContext(), resultCallback);
	}

	@Override
	public View createFooterView(LayoutInflater inflator) {
		return (NdListViewFooter)inflator.inflate(ResourceIds.LayoutIds.listFooter, null);
	}

	@Override
	public void styleBlankView(View view) {
		((NdListBlankView)view).showEmpty(ResourceIds.Colors.listBlank);
	}

	@Override
	public View createProgressView(LayoutInflater inflator) {
		NdUserFangleExtItem loadingview = (NdUserFangleExtItem)inflator.inflate(ResourceIds.LayoutIds.userFangleExtItem, null);
		return loadingview;
	}

}
