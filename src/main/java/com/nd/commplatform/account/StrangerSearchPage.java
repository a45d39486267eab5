/*
 * Searches users by a typed keyword and shows the results as a paged list. saveSearchType stores a
 * type of 0 or 1 in a DataBundle with id 3001 and asks MessageBus to replace the page with 3003.
 * On the first data load, readSearchType reads the bundle with id 3001, maps the type, sets the
 * title and removes the bundle; the RechargeRecordController is then bound but not refreshed.
 * Results are requested only when the search click listener sees a new non-blank keyword. loadPage
 * then calls AccountService.searchUsers with the field's text and the mapped type, resolves
 * display names and passes the page to the controller.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

public class StrangerSearchPage extends BasePage implements ListAdapterDelegate {

	private RechargeRecordController loader = new RechargeRecordController();
	private PagedResultList pager = new PagedResultList();
	private EditText searchInput;
	private ListView listView;
	/**
	 * Last keyword searched for; a click with the same trimmed text does not reload. It is seeded
	 * from the input field in onViewCreated.
	 */
	private String keyword = "";
	/**
	 * Mapped type sent to searchUsers, always 1 or 2 once readSearchType has run.
	 */
	private int searchType;

	/**
	 * Each user's display name becomes DateUtils.resolveName of the uin and the current display
	 * name, changed in place.
	 */
	private PagedResult resolveDisplayNames(PagedResult pagedResult) {
		if (pagedResult != null) {
			List items = pagedResult.getItems();
			if (items != null) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					NdStrangerUserInfo strangerUserInfo = (NdStrangerUserInfo) items
							.get(i);
					strangerUserInfo.getUserInfo().setDisplayName(
							DateUtils.resolveName(
									strangerUserInfo.getUserInfo().getUin(),
									strangerUserInfo.getUserInfo().getDisplayName()));
				}
			}
		}

		return pagedResult;
	}

	private void readSearchType() {
		DataBundle data = MessageBus.getPage(3001);
		// Default used when there is no bundle or no NormalSearchType attribute; it maps to 2
		// below.
		int tempSearchType = 1;
		if (data != null) {
			Integer searchtype = (Integer) data
					.getAttribute("NormalSearchType");
			if (searchtype != null) {
				tempSearchType = searchtype.intValue();
			}

			MessageBus.removePage(3001);
		}

		// A stored 0 becomes 1, a stored 1 becomes 2, and any other value, including the default,
		// becomes 2.
		if (0 == tempSearchType) {
			this.searchType = 1;
		} else if (1 == tempSearchType) {
			this.searchType = 2;
		} else {
			this.searchType = 2;
		}

		// The title follows the mapped type, and notifyStart runs only after the label is set.
		if (2 == this.searchType) {
			this.label = super.getContext().getString(ResourceIds.StringIds.strangerSearchTitle);
		} else if (1 == this.searchType) {
			this.label = super.getContext().getString(ResourceIds.StringIds.strangerSearchAltTitle);
		}

		notifyStart();
	}

	public static void saveSearchType(int searchType) {
		// Any value other than 0 or 1 is dropped without storing anything.
		if (searchType == 0 || searchType == 1) {
			DataBundle data = new DataBundle(3001);
			data.setAttribute("NormalSearchType", searchType);
			MessageBus.replacePage(3003, data);
		}
	}

	public StrangerSearchPage(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.strangerSearch, null, false);
	}

	@Override
	protected void prepare() {
		Context context = super.getContext();
		cancelable = true;
		reloadable = true;
		dirty = true;
		// The subtitle text comes from the search-button string, and clickListener below starts
		// the search.
		subtitle = context.getString(ResourceIds.StringIds.searchButton);
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String keywordStr = searchInput.getText().toString();
				// A blank entry shows the searchKeywordEmpty toast and does nothing else.
				if (keywordStr == null || "".equals(keywordStr.trim())) {
					ToastUtil.showMessage(getContext(), ResourceIds.StringIds.searchKeywordEmpty);
					return;
				}

				keywordStr = keywordStr.trim();

				if ("".equals(keywordStr))
					return;

				// With keyword "ann", typing " ann " trims to "ann" and does nothing, while "bob"
				// triggers a reload. refresh runs before keyword is updated, and loadPage reads
				// the field's text directly rather than keyword.
				if (!keyword.equals(keywordStr)) {
					loader.refresh();
					keyword = keywordStr;
				}
			}
		};

		animated = true;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
		searchInput = (EditText) view.findViewById(ResourceIds.ViewIds.searchInput);
		// Seeding keyword from the field means a click with the field's initial text does not
		// start a search.
		keyword = searchInput.getText().toString();
		listView = (ListView) view.findViewById(ResourceIds.ViewIds.searchResultList);
		view.setBackgroundResource(ResourceIds.Colors.pageBackground);
	}

	@Override
	public void showEmptyText(View view, int requestedPage) {
		((NdListBlankView) view).showSecondary(ResourceIds.StringIds.searchNoResult);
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

	public void bindStranger(NdStrangerUserInfo strangerUserInfo,
			ListHolder holder) {
		String uin = strangerUserInfo.getUserInfo().getUin();
		FriendNavigator.handleUinClick(uin);
	}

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
			// readSearchType runs before loader.init, so the type and title are set before any
			// search. Nothing is refreshed here, so the list stays empty until the first search
			// click.
			readSearchType();
			loader.init(super.getContext(), listView, this, pager);
		}

		// Runs on every call, not only the first: focus leaves the input and the keyboard is
		// hidden.
		searchInput.clearFocus();
		MessageBus.hideKeyboard();
	}

	@Override
	public View createBlankView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(ResourceIds.LayoutIds.listBlank, null);
	}

	@Override
	public ListHolder createHolder(View itemView) {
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

					public String describeStranger() {
						return DateUtils.getStrangerDescription(
								StrangerSearchPage.this.getContext(),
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
		// Zero-based page to one-based index: page 0 is requested as 1.
		pagination.setPageIndex(requestedPage + 1);
		pagination.setPageSize(pager.getPageSize());

		// Sends the field's text as typed, untrimmed, together with the mapped searchType.
		accountService.searchUsers(searchInput.getText().toString(),
				this.searchType, pagination, super.getContext(), callback);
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
		NdUserListItem view = (NdUserListItem) inflater.inflate(ResourceIds.LayoutIds.userListItem, null);
		view.setBackgroundResource(ResourceIds.DrawableIds.userListItemBackground);
		return view;
	}

}
