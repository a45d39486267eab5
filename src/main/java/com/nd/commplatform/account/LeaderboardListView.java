/*
 * Shows one leaderboard as a paged list under a header card; openLeaderboard stores the board id
 * and uin, and restoreState reads them back from the message bus. Once data is ready, onDataLoaded
 * wires a RankCardController for the header and tab strip and a RechargeRecordController for the
 * list, passing this view as both list delegate and header provider. Each page request goes
 * through loadPage. Its callback rewrites entry names through decorateRankList, hands the payload
 * to the list controller and header, and stores the returned tag as the owner nick. Level or sort
 * changes in the card call back into resetList, which clears the card and refetches the list.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.Res.IdRes;
import com.nd.commplatform.account.Res.LayoutRes;
import com.nd.commplatform.account.Res.StringRes;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.entry.PagedPayload;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdLeaderBoardListItem;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

import java.util.List;

public class LeaderboardListView extends BasePage implements HeaderProvider, ListAdapterDelegate {
	private View headerView;
	private ViewGroup container;
	private View filterPanel;
	private View loadingView;
	private View emptyHeaderView;
	/**
	 * Leaderboard to show, restored from the page bundle; while it is null, both header builders
	 * do nothing.
	 */
	private String leaderboardId;
	private RankCardController cardController;
	private RechargeRecordController listController;
	private PagedResultList pagingState;
	/**
	 * User whose ranking is queried; onDataLoaded also compares it with the channel id to decide
	 * whether the share buttons show.
	 */
	private String uin;
	private ListView listView;

	public LeaderboardListView(Context paramContext) {
		super(paramContext);
		this.cardController = new RankCardController();
		this.listController = new RechargeRecordController();
		this.pagingState = new PagedResultList();
	}

	/**
	 * Rewrites each NdUserRankInfo user name in place through DateUtils.resolveName and returns
	 * the same payload object, so anyone holding the original reference sees the change; a null
	 * payload or a null item list is returned untouched.
	 */
	private PagedPayload decorateRankList(PagedPayload payload) {
		if (payload != null) {
			List infoList = payload.getItems();
			if (infoList != null) {
				int count = infoList.size();
				for (int i = 0; i < count; ++i) {
					NdUserRankInfo info = (NdUserRankInfo) infoList.get(i);
					
					String uin = info.getUserId();
					String userName = info.getUserName();
					String name2 = DateUtils.resolveName(uin, userName);
					info.setUserName(name2);
				}
			}
		}
		return payload;
	}

	public static void openLeaderboard(String paramString1, String paramString2) {
		// Bundle id 3002 is the one restoreState reads (0xbba is 3002), so the id and uin survive
		// the page switch.
		DataBundle localDataBundle = new DataBundle(3002);
		localDataBundle.setAttribute("NdLeaderBoardSwitcherView_LeaderboardId", paramString1);
		localDataBundle.setAttribute("NdLeaderBoardSwitcherView_Uin", paramString2);
		MessageBus.replacePage(0x6d, localDataBundle);
	}

	/**
	 * Returns MessageBus.isPortrait(); callers use it to choose between the primary and secondary
	 * tab layouts.
	 */
	private boolean isUserLoggedIn() {
		return MessageBus.isPortrait();
	}

	/**
	 * Inflates the primary tab strip once and binds it into the card controller, then asks the
	 * controller to swap it into the container; later calls reuse the inflated view.
	 */
	private void showLoadingHeader() {
		if (this.leaderboardId != null) {
			if (this.loadingView == null) {
				LayoutInflater localLayoutInflater = (LayoutInflater) super.getContext()
						.getSystemService("layout_inflater");
				this.loadingView = localLayoutInflater.inflate(LayoutRes.leaderboard_primary_tabs, null);
				this.cardController.bindPrimaryTabs(this.loadingView);
			}
			this.cardController.showPrimaryTabs();
		}
	}

	/**
	 * Same lazy inflate-and-bind as showLoadingHeader, but for the secondary tab strip.
	 */
	private void showEmptyHeader() {
		if (this.leaderboardId != null) {
			if (this.emptyHeaderView == null) {
				LayoutInflater localLayoutInflater = (LayoutInflater) super.getContext().getSystemService("layout_inflater");
				this.emptyHeaderView = localLayoutInflater.inflate(LayoutRes.leaderboard_secondary_tabs, null);
				this.cardController.bindSecondaryTabs(this.emptyHeaderView);
			}
			this.cardController.showSecondaryTabs();
		}
	}

	private void restoreState() {
		DataBundle localDataBundle = MessageBus.getPage(0xbba);
		if (localDataBundle != null) {
			this.leaderboardId = ((String) localDataBundle.getAttribute("NdLeaderBoardSwitcherView_LeaderboardId"));
			this.uin = ((String) localDataBundle.getAttribute("NdLeaderBoardSwitcherView_Uin"));
		}
		// The bundle is removed even when it was absent, so each opening is read once only.
		MessageBus.removePage(0xbba);
	}

	@Override
	protected View createView(LayoutInflater paramLayoutInflater) {
		// The header is inflated here but is only handed out later by createHeaderView and bound
		// by the card controller in onDataLoaded.
		this.headerView = paramLayoutInflater.inflate(LayoutRes.leaderboard_header, null);
		return paramLayoutInflater.inflate(LayoutRes.leaderboard_list, null);
	}

	@Override
	public BasePage setPageId(int paramInt) {
		// Reapplies the tab layout each time the page id is set, chosen by
		// MessageBus.isPortrait().
		if (isUserLoggedIn())
			showLoadingHeader();
		else
			showEmptyHeader();
		return super.setPageId(paramInt);
	}

	@Override
	protected void prepare() {
		this.cancelable = false;
		this.reloadable = false;
		this.dirty = false;
		this.subtitle = null;
		this.clickListener = null;
		this.animated = true;
		this.scrollable = false;
	}

	@Override
	protected void onViewCreated(View paramView) {
		this.container = ((ViewGroup) paramView.findViewById(IdRes.leaderboard_header_container));
		this.listView = ((ListView) paramView.findViewById(IdRes.leaderboard_list_view));
		this.filterPanel = paramView.findViewById(IdRes.leaderboard_status_view);
	}

	@Override
	public void showEmptyText(View paramView, int paramInt) {
		((NdListBlankView) paramView).showSecondary(StringRes.leaderboard_list_empty);
	}

	@Override
	public void updateFooter(View paramView, int paramInt1, int paramInt2, boolean paramBoolean) {
		((NdListViewFooter) paramView).setLoading(paramBoolean);
	}

	@Override
	public void onHeaderBound(View paramView, int paramInt, Object paramObject) {
		// A null payload clears the card through updateCard with position 0; otherwise the
		// payload's data and position drive the rank text.
		PagedPayload localPaged = (PagedPayload) paramObject;
		if (localPaged == null) {
			this.cardController.updateCard(paramInt, null, 0);
		} else {
			NdUserRankInfo localRank = (NdUserRankInfo) localPaged.getData();
			int k = localPaged.getPosition();
			this.cardController.updateCard(paramInt, localRank, k);
		}
	}

	@Override
	public void clearHolder(ListHolder paramListHolder) {
		((LeaderboardItemHolder) paramListHolder).reset();
	}

	public void bindUserItem(ListHolder listHolder, NdUserRankInfo info) {
		((LeaderboardItemHolder) listHolder).bind(info);
	}

	@Override
	public void bindItem(ListHolder paramListHolder, Object paramObject) {
		bindUserItem(paramListHolder, (NdUserRankInfo) paramObject);
	}

	public void showUserProfile(NdUserRankInfo info, ListHolder listHolder) {
		if (AccountService.getInstance().isLoggedIn()) {
			String str = info.getUserId();
			FriendNavigator.handleUinClick(str);
		}
	}

	@Override
	public void onItemClick(Object paramObject, ListHolder paramListHolder) {
		showUserProfile((NdUserRankInfo) paramObject, paramListHolder);
	}

	@Override
	protected void onDataLoaded(boolean paramBoolean, int paramInt) {
		String str1;
		// Setup runs only when the flag is true. The card must get its container, empty view and
		// header views before showLoadingHeader or showEmptyHeader runs, because those swap views
		// into the container and read the header-bound radio groups.
		if (paramBoolean) {
			restoreState();
			this.cardController.setOwner(this);
			AccountService localAccountService = AccountService.getInstance();
			boolean localBoolean = localAccountService.isLoggedIn();
			String str2 = localAccountService.getChannelId();
			// Sharing is only offered for the logged-in user's own board
			if ((!localBoolean) || ((this.uin != null) && (!this.uin.equals(str2)))) {
				this.cardController.setShowButtons(false);
			}
			this.cardController.setContainer(this.container);
			this.cardController.setEmptyView(this.filterPanel);
			this.cardController.bindHeaderViews(this.headerView);
			this.listController.setHeaderProvider(this);
			this.listController.init(super.getContext(), this.listView, this, this.pagingState);
			RankCardController localRankCardController = this.cardController;
			str1 = this.leaderboardId;
			// The card's owner uin is filled from the leaderboard id, and the share button later
			// passes it on.
			localRankCardController.setOwnerUin(str1);
			boolean loggedIn = isUserLoggedIn();
			if(loggedIn){
				showLoadingHeader();
			}else{
				showEmptyHeader();
			}
			// resetView starts list loading only after both controllers are wired.
			this.listController.resetView();
		}
	}

	@Override
	public View createBlankView(LayoutInflater paramLayoutInflater) {
		return (NdListBlankView) paramLayoutInflater.inflate(LayoutRes.list_blank, null);
	}

	@Override
	public ListHolder createHolder(View paramView) {
		return new LeaderboardItemHolder((NdLeaderBoardListItem) paramView);
	}

	/**
	 * Called from the card when a level or sort radio changes. The owner nick is cleared so a
	 * stale one is not shared, the blank view shows its empty state if no adapter exists yet, and
	 * the card shows its loading text before the list refetches.
	 */
	public void resetList() {
		this.cardController.setOwnerNick(null);
		if (!this.listController.hasAdapter()) {
			NdListBlankView localNdListBlankView = (NdListBlankView) ((ViewGroup) this.listView
					.getEmptyView()).getChildAt(0);
			localNdListBlankView.showEmpty(0);
		}
		this.cardController.showEmptyState();
		this.listController.refresh();
	}

	@Override
	public void loadPage(int paramInt) {
		AccountService localAccountService = AccountService.getInstance();
		ResultCallback localResultCallback = new ResultCallback() {
			@Override
			public void callback(int paramAnonymousInt, Object paramAnonymousObject) {
				onResult(paramAnonymousInt, (PagedPayload) paramAnonymousObject);
			}

			public void onResult(int paramAnonymousInt, PagedPayload resultobj) {
				
				// decorateRankList returns the same object, so both the list controller and
				// notifyHeader receive the renamed entries.
				PagedPayload localPaged = LeaderboardListView.this
						.decorateRankList(resultobj);
				LeaderboardListView.this.listController.onIconLoaded(this,
						paramAnonymousInt, localPaged);
				LeaderboardListView.this.listController.notifyHeader(
						paramAnonymousInt, resultobj);
				// On a failed request with no adapter yet, the list's blank view switches to the
				// empty-leaderboard message.
				if ((!LeaderboardListView.this.listController.hasAdapter()) && (paramAnonymousInt != 0)) {
					ViewGroup localViewGroup = (ViewGroup) LeaderboardListView.this.listView
							.getEmptyView();
					NdListBlankView localNdListBlankView = (NdListBlankView) localViewGroup
							.getChildAt(0);
					localNdListBlankView.showSecondary(StringRes.leaderboard_list_empty);
				}
				// Only a successful response updates the owner nick; a null tag keeps the previous
				// one.
				if ((resultobj != null) && (paramAnonymousInt == 0)) {
					String str = resultobj.getTag();
					if (str != null) {
						LeaderboardListView.this.cardController.setOwnerNick(str);
					}
				}
			}
		};
		addGlobalRequest(localResultCallback);
		NdPagination localPagination = new NdPagination();
		// List pages are zero-based while the request is one-based, so page 0 asks for page index
		// 1.
		int pageIdx = paramInt + 1;
		localPagination.setPageIndex(pageIdx);
		int pageSize = this.pagingState.getPageSize();
		localPagination.setPageSize(pageSize);
		
		// Level and sort mode are read from whichever tab strip the card currently shows.
		localAccountService.queryUserLeaderBoard(localPagination,
				this.leaderboardId, this.uin, this.cardController.getLevel(),
				this.cardController.getSortMode(), super.getContext(),
				localResultCallback);
	}

	@Override
	public View createFooterView(LayoutInflater paramLayoutInflater) {
		return (NdListViewFooter) paramLayoutInflater.inflate(LayoutRes.list_footer, null);
	}

	@Override
	public void styleBlankView(View paramView) {
		((NdListBlankView) paramView).showEmpty(0);
	}

	@Override
	public View createProgressView(LayoutInflater paramLayoutInflater) {
		return (NdLeaderBoardListItem) paramLayoutInflater.inflate(LayoutRes.leaderboard_list_item, null);
	}

	@Override
	public View createHeaderView(LayoutInflater paramLayoutInflater) {
		// Returns the header inflated in createView, so it is null if called before that.
		return this.headerView;
	}
}
