/*
 * Lists the leaderboards for one app and opens a chosen one in LeaderboardListView, passing its id
 * and the uin. requestRank stores the uin and app id under bundle id 3008. onDataLoaded reads and
 * removes that bundle through restoreState before initialising and resetting the list controller.
 * Earlier, prepare submits any offline leaderboard entries cached on the device when the user is
 * logged in, and clears that cache once the submission succeeds. Each list page is fetched through
 * loadPage and handed to the list controller.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.Res.IdRes;
import com.nd.commplatform.account.Res.LayoutRes;
import com.nd.commplatform.account.Res.StringRes;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdCategoryPlusImageItem;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

import java.util.List;

public class RankListView extends BasePage implements ListAdapterDelegate {
	private RechargeRecordController listController;
	private PagedResultList pagingState;
	/**
	 * Uin passed to each opened leaderboard; defaults to the current user's channel id.
	 */
	private String uin;
	/**
	 * Starts as the service's app id and is overwritten from the bundle when it carries an App
	 * value.
	 */
	private int appId;
	private ListView listView;

	public RankListView(Context context) {
		super(context);
		this.listController = new RechargeRecordController();
		this.pagingState = new PagedResultList(100);
		AccountService localAccountService = AccountService.getInstance();
		this.appId = localAccountService.getAppId();
	}

	public static void requestRank(String uin, int app) {
		DataBundle localDataBundle = new DataBundle(3008);
		localDataBundle.setAttribute("Uin", uin);
		localDataBundle.setAttribute("App", Integer.valueOf(app));
		MessageBus.replacePage(0x6c, localDataBundle);
	}

	/**
	 * Submits the entries read from OfflineLeaderboardCache. Only a code 0 reply clears the cache
	 * and writes it back, so a failed submission keeps the entries on disk.
	 */
	private void loadRanks() {
		final OfflineLeaderboardCache localOfflineLeaderboardCache = new OfflineLeaderboardCache(
				super.getContext());
		List entryList = localOfflineLeaderboardCache.getEntries();
		ResultCallback localResultCallback = new ResultCallback() {
			@Override
			public void callback(int paramAnonymousInt, Object paramAnonymousObject) {
				if (paramAnonymousInt == 0) {
					localOfflineLeaderboardCache.clear();
					localOfflineLeaderboardCache.writeFile(RankListView.this.getContext());
				}
			}
		};
		addGlobalRequest(localResultCallback);
		AccountService localAccountService = AccountService.getInstance();
		localAccountService.submitLeaderboard(entryList, super.getContext(),
				localResultCallback);
	}

	private void restoreState() {
		// 3008 is the id requestRank stores under.
		DataBundle bundle = MessageBus.getPage(3008);
		// Falls back to the current user when no uin was passed in
		if ((bundle == null)
				|| ((this.uin = ((String) bundle.getAttribute("Uin"))) == null)) {
			this.uin = AccountService.getInstance().getChannelId();
		}
		// A missing bundle or a missing App value falls back to the service's app id.
		Integer app = null;
		if (bundle != null) {
			app = (Integer) bundle.getAttribute("App");
			if (app != null) {
				this.appId = app.intValue();
			} else {
				this.appId = AccountService.getInstance().getAppId();
			}
		} else {
			this.appId = AccountService.getInstance().getAppId();
		}

		// Removed so each bundle is used once.
		MessageBus.removePage(3008);
	}

	@Override
	protected View createView(LayoutInflater paramLayoutInflater) {
		return paramLayoutInflater.inflate(LayoutRes.rank_list, null);
	}

	@Override
	protected void prepare() {
		// The offline submission starts only for a logged-in user, before the page flags are set.
		if (AccountService.getInstance().isLoggedIn())
			loadRanks();
		this.cancelable = true;
		this.reloadable = true;
		Context localContext = super.getContext();
		this.label = localContext.getString(StringRes.rank_title);
		this.dirty = false;
		this.subtitle = null;
		this.clickListener = null;
		this.animated = true;
		this.scrollable = false;
	}

	@Override
	protected void onViewCreated(View paramView) {
		this.listView = ((ListView) findViewById(IdRes.rank_list_view));
	}

	@Override
	public void showEmptyText(View paramView, int paramInt) {
		((NdListBlankView) paramView).showSecondary(StringRes.rank_list_empty);
	}

	@Override
	public void updateFooter(View paramView, int paramInt1, int paramInt2,
			boolean paramBoolean) {
		((NdListViewFooter) paramView).setLoading(paramBoolean);
	}

	@Override
	public void clearHolder(ListHolder paramListHolder) {
		((RankItemBinder) paramListHolder).reset();
	}

	public void bindRankItem(ListHolder paramListHolder,
			NdRankInfo paramRank) {
		((RankItemBinder) paramListHolder).bind(paramRank);
	}

	public void openRankDetail(NdRankInfo paramRank,
			ListHolder paramListHolder) {
		// Opens the chosen leaderboard with the rank's id and this view's uin, replacing the
		// current page.
		String str = paramRank.getId();
		LeaderboardListView.openLeaderboard(str, this.uin);
	}

	@Override
	protected void onDataLoaded(boolean paramBoolean, int paramInt) {
		// Setup runs only on a true flag. restoreState runs first so later page requests use the
		// restored app id.
		if (paramBoolean) {
			restoreState();
			this.listController.init(super.getContext(), this.listView,
					this, this.pagingState);
			this.listController.resetView();
		}
	}

	@Override
	public View createBlankView(LayoutInflater paramLayoutInflater) {
		return (NdListBlankView) paramLayoutInflater.inflate(LayoutRes.list_blank,
				null);
	}

	@Override
	public ListHolder createHolder(View paramView) {
		return new RankItemBinder((NdCategoryPlusImageItem) paramView);
	}

	@Override
	public void bindItem(ListHolder paramListHolder,
			Object paramObject) {
		NdRankInfo localRank = (NdRankInfo) paramObject;
		bindRankItem(paramListHolder, localRank);
	}

	@Override
	public void onItemClick(Object paramObject,
			ListHolder paramListHolder) {
		NdRankInfo localRank = (NdRankInfo) paramObject;
		openRankDetail(localRank, paramListHolder);
	}

	@Override
	public void loadPage(int paramInt) {
		AccountService localAccountService = AccountService.getInstance();
		ResultCallback localResultCallback = new ResultCallback() {
			@Override
			public void callback(int paramAnonymousInt,
					Object paramAnonymousObject) {
				onResult(paramAnonymousInt, (PagedResult) paramAnonymousObject);
			}

			public void onResult(int paramAnonymousInt, PagedResult result) {
				// The raw result goes straight to the list controller; unlike LeaderboardListView,
				// entry names are not rewritten here.
				RankListView.this.listController.onIconLoaded(this,
						paramAnonymousInt, result);
			}
		};
		addGlobalRequest(localResultCallback);
		NdPagination localPagination = new NdPagination();
		int pageIndex = paramInt + 1;
		localPagination.setPageIndex(pageIndex);
		int pageSize = this.pagingState.getPageSize();
		localPagination.setPageSize(pageSize);
		// The request is keyed on the app id restored from the bundle.
		localAccountService.queryLeaderBoardList(this.appId, super.getContext(),
				localResultCallback);
	}

	@Override
	public View createFooterView(LayoutInflater paramLayoutInflater) {
		return (NdListViewFooter) paramLayoutInflater.inflate(LayoutRes.list_footer,
				null);
	}

	@Override
	public void styleBlankView(View paramView) {
		((NdListBlankView) paramView).showEmpty(0);
	}

	@Override
	public View createProgressView(LayoutInflater paramLayoutInflater) {
		return (NdCategoryPlusImageItem) paramLayoutInflater.inflate(
				LayoutRes.rank_list_item, null);
	}
}
