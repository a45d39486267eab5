/*
 * Shows a paged list fetched by AccountService.queryNotifications, with no caller-supplied
 * parameters. postFangleEvent asks MessageBus to replace the page with 120 and passes no bundle.
 * On the first data load, the RechargeRecordController is bound to the list view, this delegate
 * and the pager, and refreshed at once. The controller then calls loadPage, whose callback
 * enriches each item from buy info held by AccountService before ActivityHelper converts the list
 * for the controller. The other methods supply the row, footer, blank and progress views the
 * controller asks for.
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

public class FangleListPage extends BasePage implements ListAdapterDelegate {

	private ListView listView;
	protected RechargeRecordController loader = new RechargeRecordController();
	private PagedResultList pager = new PagedResultList();

	public static void postFangleEvent() {
		MessageBus.replacePage(120,
													null);
	}
	
	/**
	 * Looks up each ItemDetail's iconUrl with AccountService.getBuyInfo. A hit copies the city
	 * into packageName, and copies extra into description only when extra is non-blank, so an
	 * extra of "  " leaves the received description in place. Items with no match are left as
	 * received.
	 */
	private static void resolveFangleInfo(PagedResult pagedResult) {
		if (pagedResult != null) {
			List items = pagedResult.getItems();
			if (items != null) {
				int size = items.size();
				AccountService accountService = AccountService.getInstance();
				for (int i = 0; i < size; i++) {
					ItemDetail itemDetail = (ItemDetail) items.get(i);
					String packagename = itemDetail.getIconUrl();
					CopyableUserInfo copyableUserInfo = accountService
							.getBuyInfo(packagename);
					if (copyableUserInfo != null) {
						itemDetail.setPackageName(copyableUserInfo.getCity());
						String extra = copyableUserInfo.getExtra();
						// trim() before the comparison makes a whitespace-only extra count as
						// empty.
						if (extra != null && !extra.trim().equals("")) {
							itemDetail.setDescription(extra);
						}
					}
				}
			}
		}
	}

	public FangleListPage(Context context) {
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
	protected void onViewCreated(View view){}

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
	
	public void bindItem(ListHolder holder, ActivityBase activityBase) {
		GalleryItemPresenter presenter = (GalleryItemPresenter)holder;
		presenter.bind(activityBase);
	}
	
	@Override
	public void bindItem(ListHolder holder, Object item) {
		bindItem(holder, (ActivityBase)item);
	}
	
	/**
	 * Click path reached from onItemClick. Rows are bound through the presenter overloads above,
	 * which differ from this one only in argument order.
	 */
	public void bindItem(ActivityBase activityBase, ListHolder holder) {
		ActivityHelper.dispatchRender(activityBase);
	}
	
	protected void fetchPage(NdPagination pagination, Context context, ResultCallback callback) {
		AccountService.getInstance().queryNotifications(pagination, context, callback); 
	}

	@Override
	public void onItemClick(Object item, ListHolder holder) {
		bindItem((ActivityBase)item, holder);
	}
	
	@Override
	protected void onDataLoaded(boolean initialized, int position) {
		if (initialized) {
			// There is no parameter to wait for, so the first refresh always runs.
			loader.init(super.getContext(), listView, this, pager);
			loader.refresh();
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
			// Enrichment runs in the callback before conversion, so the converted rows carry the
			// looked-up values.
			public void onResult(int outCallbackId, PagedResult pagedResult) {
				resolveFangleInfo(pagedResult);
				loader.onIconLoaded(this, outCallbackId, ActivityHelper.translateActivityGroup(
												pagedResult, listView.getContext()));
			}
			@Override
			public void callback(int outCallbackId, Object holder) {
				onResult(outCallbackId, (PagedResult)holder);
			}
		};
		addGlobalRequest(resultCallback);
		NdPagination requestPagination = new NdPagination();
		// Converts the controller's zero-based page to the one-based request index, so page 0 is
		// sent as 1.
		requestPagination.setPageIndex(requestedPage + 1);
		requestPagination.setPageSize(pager.getPageSize());
		fetchPage(requestPagination, super.getContext(), resultCallback);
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
		// The progress view is inflated as an NdUserFangleExtItem, the same type createHolder
		// casts its views to.
		NdUserFangleExtItem loadingview = (NdUserFangleExtItem)inflator.inflate(ResourceIds.LayoutIds.userFangleExtItem, null);
		return loadingview;
	}

}
