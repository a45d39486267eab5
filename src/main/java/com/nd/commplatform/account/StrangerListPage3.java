/*
 * Shows a paged list of strangers for one app id. saveAppId stores the id in bundle 118 and
 * switches to page 105, and prepare reads and discards it. On refresh, the
 * RechargeRecordController is initialised with the list view, this page as ListAdapterDelegate and
 * the paginator, then reset. The delegate methods supply blank, footer, progress and row views,
 * bind rows and handle clicks. loadPage queries one page of strangers, rewrites display names and
 * hands the result back to the loader.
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

public class StrangerListPage3 extends BasePage implements ListAdapterDelegate {
	/**
	 * The loader drives the list through the delegate methods. The paginator supplies the page
	 * size loadPage requests.
	 */
	private RechargeRecordController	loader	= new RechargeRecordController();
	private ListView					listView;
	private PagedResultList					paginator	= new PagedResultList();
	/**
	 * Stays 0 until a bundle provides an id, and loadPage sends no query while it is 0.
	 */
	private int							appId;

	public StrangerListPage3(Context context) {
		super(context);
	}

	/**
	 * Rewrites each item's display name through DateUtils.resolveName before the loader sees
	 * the result. A null result or a null item list passes through unchanged. Every item must be
	 * an NdStrangerUserInfo or the cast throws.
	 */
	private PagedResult decorateUserList(PagedResult appList) {
		if (null != appList) {
			List users = appList.getItems();

			if (null != users) {
				int size = users.size();
				for (int i = 0; i < size; i++) {
					NdStrangerUserInfo userInfo = (NdStrangerUserInfo) users.get(i);
					userInfo.getUserInfo().setDisplayName(
							DateUtils.resolveName(userInfo.getUserInfo().getUin(),
								userInfo.getUserInfo().getDisplayName()));
				}
			}
		}

		return appList;
	}

	private void loadAppId() {
		DataBundle bundle = MessageBus.getPage(118);
		if (null != bundle) {
			// When the bundle exists it must hold an Integer under "appId", because unboxing a
			// missing value throws.
			appId = (Integer) bundle.getAttribute("appId");
		}
		// The bundle is discarded even if absent, leaving appId at its previous value.
		MessageBus.removePage(118);
	}

	public static void saveAppId(int id) {
		DataBundle bundle = new DataBundle(118);
		bundle.setAttribute("appId", id);
		MessageBus.replacePage(105, bundle);
	}

	@Override
	protected View createView(LayoutInflater minflater) {
		listView = (ListView) minflater.inflate(ResourceIds.LayoutIds.strangerList, null, false);
		return listView;
	}

	@Override
	protected void prepare() {
		Context context = super.getContext();
		cancelable = true;
		reloadable = true;
		label = context.getString(ResourceIds.StringIds.strangerListTitle);
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = true;
		scrollable = false;

		// appId is read in prepare, so it is set before onDataLoaded starts the loader.
		loadAppId();
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onDataLoaded(boolean refresh, int transactionId) {
		if (refresh) {
			// Each refresh re-initialises the loader and resets the list view, so rows load again
			// from the start.
			loader.init(super.getContext(), listView, this, paginator);
			loader.resetView();
		}
	}

	@Override
	public View createBlankView(LayoutInflater minflater) {
		return (NdListBlankView) minflater.inflate(ResourceIds.LayoutIds.listBlank, null);
	}

	@Override
	public ListHolder createHolder(View view) {
		// Every accessor casts the holder's item to NdStrangerUserInfo. getSignature shows the
		// stranger description rather than a stored signature.
		final DataHolder dataHolder = new DataHolder() {
			@Override
			public CharSequence getSignature() {
				return getDescription();
			}

			public String getDescription() {
				return DateUtils.getStrangerDescription(getContext(), (NdStrangerUserInfo) item);
			}

			@Override
			public String getDisplayName() {
				return ((NdStrangerUserInfo) item).getUserInfo().getDisplayName();
			}

			@Override
			public String getNickname() {
				return ((NdStrangerUserInfo) item).getUserInfo().getNickname();
			}

			@Override
			public String getUserId() {
				return ((NdStrangerUserInfo) item).getUserInfo().getUin();
			}

			@Override
			public void setNickname(String signature) {
				((NdStrangerUserInfo) item).getUserInfo().setNickname(signature);
			}

		};
		return new UserItemPresenter((NdUserListItem) view, dataHolder);
	}

	@Override
	public View createFooterView(LayoutInflater minflater) {
		return (NdListViewFooter) minflater.inflate(ResourceIds.LayoutIds.listFooter, null);
	}

	@Override
	public View createProgressView(LayoutInflater minflater) {
		return (NdUserListItem) minflater.inflate(ResourceIds.LayoutIds.userListItem, null);
	}

	@Override
	public void clearHolder(ListHolder holder) {
		final UserItemPresenter info = (UserItemPresenter) holder;
		// Clearing and binding both apply the row background first, so reused rows keep the same
		// styling.
		info.applyRowBackground();
		info.clear();
	}

	@Override
	public void bindItem(ListHolder holder, Object item) {
		// Casts and forwards to the typed overload. Items must be NdStrangerUserInfo.
		bindItem(holder, (NdStrangerUserInfo) item);
	}

	public void bindItem(ListHolder holder, NdStrangerUserInfo item) {
		final UserItemPresenter info = (UserItemPresenter) holder;
		info.applyRowBackground();
		info.bind(item);
	}

	@Override
	public void showEmptyText(View view, int resId) {
		final NdListBlankView blank = (NdListBlankView) view;
		blank.showSecondary(ResourceIds.StringIds.strangerListEmpty);
	}

	@Override
	public void styleBlankView(View view) {
		final NdListBlankView blank = (NdListBlankView) view;
		blank.showEmpty(ResourceIds.Colors.listBlankBackground);
	}

	@Override
	public void updateFooter(View view, int count, int size, boolean legacy) {
		final NdListViewFooter footer = (NdListViewFooter) view;

		// Only the legacy flag reaches the footer. count and size are not used.
		footer.setLoading(legacy);
	}

	@Override
	public void onItemClick(Object item, ListHolder holder) {
		openUserProfile((NdStrangerUserInfo) item, holder);
	}

	public void openUserProfile(NdStrangerUserInfo item, ListHolder holder) {
		final AccountService account = AccountService.getInstance();
		// Clicks are ignored unless an account is logged in.
		if (account.isLoggedIn()) {
			FriendNavigator.handleUinClick(item.getUserInfo().getUin());
		}
	}

	@Override
	public void loadPage(int index) {

		if (0 != appId) {

			final AccountService service = AccountService.getInstance();
			final ResultCallback callback = new ResultCallback() {

				public void onResult(int error, PagedResult result) {
					result = decorateUserList(result);
					// The page is decorated before the loader sees it, and the callback itself is
					// passed along with the error and result.
					loader.onIconLoaded(this, error, result);
					return;
				}

				public void callback(int param1, Object param2) {
					final int error = param1;
					onResult(error, (PagedResult) param2);
				}

			};

			NdPagination pInfo = new NdPagination();
			// The service index is one higher than the loader's, so index 0 requests page 1.
			pInfo.setPageIndex(index + 1);
			pInfo.setPageSize(paginator.getPageSize());
			// The callback is registered before the query that will invoke it.
			this.addGlobalRequest(callback);
			service.queryStrangers(appId, pInfo, super.getContext(), callback);
		}
	}
}
