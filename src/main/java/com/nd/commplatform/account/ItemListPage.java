/*
 * Lists app and system messages page by page. loadPage asks AccountService for one page of system
 * messages, and wrapItems turns each ContentItem into an EntryGroup before the list controller
 * receives the page. Each row is a MessageItemHolder whose data holder reads fields of the
 * EntryGroup and which loads the app icon through queryApp. Items before readBoundary in overall
 * order are disabled, and a click marks the message dirty and routes it to a detail page.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.core.ui.Res.Colors;
import com.nd.commplatform.core.ui.Res.DrawableIds;
import com.nd.commplatform.core.ui.Res.LayoutIds;
import com.nd.commplatform.core.ui.Res.StringIds;
import com.nd.commplatform.entry.ContentItem;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdMessageListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description App message list page
 */
public class ItemListPage extends BaseListPage implements ListAdapterDelegate {
	
	/**
	 * Count of leading messages, across all pages, that wrapItems disables; zero disables none.
	 */
	private int readBoundary = 0;

	public ItemListPage(Context context) {
		super(context);
	}
	
	/**
	 * Returns null for a null result; otherwise a new PagedResult with the same pagination and
	 * position and the wrapped items, or no items if the source list was null.
	 */
	private PagedResult wrapItems(PagedResult result) {
		PagedResult entry = null;
		if (result != null) {
			entry = new PagedResult();
			NdPagination pagination = result.getPagination();
			
			// The server's page index is 1-based, matching loadPage's targetPage + 1; subtracting
			// 1 gives the 0-based page used to compute each item's overall position.
			int pageIndex = pagination.getPageIndex() - 1;
			if (pageIndex < 0) {
				// Clamp to the first page
				pageIndex = 0;
			}
			entry.setPagination(result.getPagination());
			entry.setPosition(result.getPosition());
			List roughs = result.getItems();
			if (roughs != null) {
				List items = new ArrayList();
				
				Context context = getContext();
				ContentItem rough;
				EntryGroup wrap;
				int count = roughs.size();
				for (int i = 0; i < count; i++) {
					rough = (ContentItem) roughs.get(i);
					wrap = new EntryGroup(rough, context);
					
					// Example: page size 20 and server page 2 give pageIndex 1, so item i = 3 sits
					// at 23; with readBoundary 25 it is disabled, while i = 5 sits at 25 and stays
					// enabled.
					if (pageIndex * pageLoader.getPageSize() + i
							< readBoundary) {
						rough.setEnabled(false);
					}
					items.add(wrap);
				}
				entry.setItems(items);
			}
		}
		return entry;
	}
	
	/*
	 * List
	 */
	@Override
	public void showEmptyText(View blankView, int id) {
		((NdListBlankView) blankView).showSecondary(StringIds.app_message_empty);
	}
	
	@Override
	public void updateFooter(View footerView, int total, int current, boolean flag) {
		((NdListViewFooter) footerView).setLoading(flag);
	}

	@Override
	public ListHolder createHolder(View view) {
		// The data holder reads through its item field as an EntryGroup; a row is flagged when the
		// group is not visible.
		return new MessageItemHolder((NdMessageListItem) view, new FlaggedDataHolder() {

			@Override
			public CharSequence getSignature() {
				return getDescription();
			}

			@Override
			public boolean isFlagged() {
				return !((EntryGroup) item).isVisible();
			}

			public String getDescription() {
				return ((EntryGroup) item).getCacheKey();
			}

			@Override
			public String getNickname() {
				return ((EntryGroup) item).getName();
			}

			@Override
			public void setNickname(String checkSum) {
				((EntryGroup) item).setKey(checkSum);
			}

			@Override
			public String getSubtitle() {
				return ((EntryGroup) item).getTitle();
			}

			@Override
			public String getDisplayName() {
				return ((EntryGroup) item).getId();
			}

			@Override
			public String getUserId() {
				return ((EntryGroup) item).getCountText();
			}
		}) {
			
			@Override
			protected void showDefaultIcon() {
				itemView.avatarView.setImageResource(DrawableIds.default_app_icon);
			}

			// Icon loading shows the default icon first, then calls queryApp; a returned icon's
			// name is passed to data.updateNickname before its bitmap is drawn, and a null name
			// keeps the default icon.
			@Override
			protected void loadIcon(String name, String token) {		
				showDefaultIcon();
				if (name != null) {
					if (token == null) {
						token = "";
					}
					AccountService service = AccountService.getInstance();
					
					iconLoader =  new ResultCallback() {
						
						@Override
						public void callback(int state, Object result) {
							NdIcon icon = (NdIcon) result;
							if (icon != null) {
								Bitmap bitmap = icon.getBitmap();
								if (bitmap != null) {
									data.updateNickname(icon.getName());
									itemView.avatarView.setImageBitmap(bitmap);
								}
							}
						}
					};				
					service.queryApp(name, token, 1, 
							itemView.getContext(), iconLoader);
				}
			}
		};
	}

	@Override
	public void clearHolder(ListHolder theHolder) {
		MessageItemHolder holder = (MessageItemHolder) theHolder;
		holder.reset();
	}

	public void bindItem(ListHolder theHolder, EntryGroup message) {
		// Operations for holder
		MessageItemHolder holder = (MessageItemHolder) theHolder;
		holder.bind(message);
	}

	@Override
	public void bindItem(ListHolder theHolder, Object o) {
		bindItem(theHolder, (EntryGroup) o);
	}

	// Click
	public void onItemClick(EntryGroup message, ListHolder theHolder) {
		// The message is marked dirty, then MessageRouter chooses the app or system detail page
		// from whether it has entries.
		message.markDirty();
		MessageRouter.routeMessage(message);
	}

	@Override
	public void onItemClick(Object o, ListHolder theHolder) {
		onItemClick((EntryGroup) o, theHolder);
	}

	@Override
	public View createBlankView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(LayoutIds.list_blank_view, null);
	}
	
	public void setReadBoundary(int readBoundary) {
		this.readBoundary = readBoundary;
	}

	@Override
	public void loadPage(int targetPage) {
		AccountService service = AccountService.getInstance();
		ResultCallback requestListener = new ResultCallback() {
			
			@Override
			public void callback(int state, Object result) {
				// The callback itself is passed to the controller together with the wrapped page
				// and the state, whatever that state is.
				listController.onIconLoaded(this, state, wrapItems((PagedResult) result));
			}
		};
		NdPagination parameter = new NdPagination();
		parameter.setPageIndex(targetPage + 1);
		parameter.setPageSize(pageLoader.getPageSize());
		// Registration with the parent page happens only when one is set; the request is sent
		// either way.
		if (parentPage != null) {
			parentPage.addGlobalRequest(requestListener);
		}
		service.requestSystemMessages(parameter, super.getContext(), requestListener);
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
}
