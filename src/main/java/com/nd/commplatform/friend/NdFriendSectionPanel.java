/*
 * Combines a pinned-header contact list, a section switcher and a blank view into one friend list
 * panel. onFinishInflate looks up the three child views and makes the blank view the list's empty
 * view. initList must run after it: initList builds the ContactListAdapter, installs it on the
 * list as adapter and scroll listener, and routes switcher taps to list rows. setFriends and
 * setFilter use the adapter with no null check, so initList must also run before them. setFriends
 * hands the array to the adapter; once indexing completes, the adapter's sections go to the
 * switcher and the list is refreshed.
 */
package com.nd.commplatform.friend;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.account.ContactListAdapter;
import com.nd.commplatform.account.CopyableUserInfo;
import com.nd.commplatform.account.DataHolder;
import com.nd.commplatform.account.FriendSectionPresenter;
import com.nd.commplatform.core.ui.ResourceIds;
import com.nd.commplatform.account.TextExtractor;
import com.nd.commplatform.widget.NdFriendSectionListItem;
import com.nd.commplatform.widget.NdListBlankView;

public class NdFriendSectionPanel extends RelativeLayout {

	private ContactListAdapter adapter;
	private NdListBlankView blankView;
	private FriendHeaderListView headerList;
	private FriendSectionSwitcher sectionSwitcher;
	private ItemSelectedListener itemListener;
	private LoadStateListener stateListener;

	/**
	 * Per section-header cache built by extractTag: the original text colors and background are
	 * kept, so bindSection can fade them and later restore full opacity.
	 */
	static final class ViewHolder {
		public TextView textView;
		public ColorStateList textColors;
		public Drawable background;

		private ViewHolder() {
		}
	}

	public NdFriendSectionPanel(Context context) {
		super(context);
	}

	public NdFriendSectionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdFriendSectionPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化列表
	 */
	public void initList() {
		adapter = new ContactListAdapter(super.getContext());

		adapter.setItemBinder(new ContactListAdapter.ItemBinder() {

			@Override
			public View createView(LayoutInflater li) {
				return (NdFriendSectionListItem) li.inflate(
						ResourceIds.LayoutRes.friendSectionListItem, null);
			}

			@Override
			public FriendSectionPresenter createHolder(View view) {
				// Maps CopyableUserInfo fields onto the presenter: the nickname reads and writes
				// the city, the user id is the user name, and the signature is the verify token.
				FriendSectionPresenter presenter = new FriendSectionPresenter(
						(NdFriendSectionListItem) view,
						new DataHolder() {
							@Override
							public String getNickname() {
								return ((CopyableUserInfo) item).getCity();
							}

							@Override
							public void setNickname(String name) {
								((CopyableUserInfo) item).setCity(name);
							}

							public String getVerifyToken() {
								return ((CopyableUserInfo) item)
										.getVerifyToken();
							}

							@Override
							public String getDisplayName() {
								// The display name prefers the extra field and falls back to the
								// nickname when extra is null or empty; unlike extractText in
								// setFriends, it keeps an extra that holds only whitespace.
								String s = ((CopyableUserInfo) item).getExtra();
								if (s == null || s.equals("")) {
									s = ((CopyableUserInfo) item)
											.getNickName();
								}
								return s;
							}

							@Override
							public String getUserId() {
								return ((CopyableUserInfo) item).getUserName();
							}

							@Override
							public CharSequence getSignature() {
								return getVerifyToken();
							}
						});
				return presenter;
			}

			@Override
			public void onItemClick(FriendSectionPresenter holder) {
				if (itemListener != null) {
					// The holder's position indexes the adapter; a null item at that position is
					// skipped rather than reported.
					int pos = holder.getPosition();
					CopyableUserInfo info = (CopyableUserInfo) adapter
							.getItem(pos);
					if (info != null) {
						itemListener.onItemSelected(info);
					}
				}
			}

			public void bind(Object holder, CopyableUserInfo data, String query,
					boolean highlight) {
				((FriendSectionPresenter) holder).bind(data, highlight, query);
			}

			@Override
			public void bindItem(Object holder, Object data, String query,
					boolean highlight) {
				bind(holder, (CopyableUserInfo) data, query, highlight);
			}

			@Override
			public void bindSection(Object _holder, String section, int alpha) {
				ViewHolder holder = (ViewHolder) _holder;
				holder.textView.setText(section);
				holder.background.mutate().setAlpha(alpha);
				// At full alpha the whole ColorStateList is restored, so the other view states
				// keep their colors; otherwise only the default color is used, with its alpha
				// replaced, e.g. alpha 128 shows an opaque color at about half opacity.
				if (alpha == 255) {
					holder.textView.setTextColor(holder.textColors);
				} else {
					int color = holder.textColors.getDefaultColor();
					holder.textView.setTextColor(Color.argb(alpha,
							Color.red(color), Color.green(color),
							Color.blue(color)));
				}
			}

			@Override
			public void onDataChanged(boolean empty) {
				if (empty) {
					// The hint is switched only when a view is installed as the list's empty view,
					// which onFinishInflate sets to blankView.
					if (headerList.getEmptyView() != null) {
						blankView.showSecondary(ResourceIds.StringRes.emptyListHint);
					}
					// INVISIBLE rather than GONE keeps the switcher's space in the layout while
					// the list is empty.
					sectionSwitcher.setVisibility(View.INVISIBLE);
				} else {
					if (headerList.getEmptyView() != null) {
						blankView.showSecondary(ResourceIds.StringRes.blankListHint);
					}
					sectionSwitcher.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public Object extractTag(View view) {
				ViewHolder holder = new ViewHolder();
				holder.textView = (TextView) view
						.findViewById(ResourceIds.IdRes.sectionHeaderText);
				holder.textColors = holder.textView.getTextColors();
				holder.background = view.getBackground();
				return holder;
			}

		});
		// FriendHeaderListView casts its adapter to PinnedHeaderAdapter, so ContactListAdapter has
		// to implement it. The adapter is set before the header view because the layout pass that
		// setHeaderView requests calls updateHeader, and updateHeader uses the adapter.
		headerList.setAdapter(adapter);

		LayoutInflater li = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is passed as parent only to supply layout params, and the header is not
		// attached, because FriendHeaderListView measures, lays out and draws the header itself.
		View header = li.inflate(ResourceIds.LayoutRes.friendSectionHeader, headerList, false);
		headerList.setHeaderView(header);
		headerList.setOnScrollListener(adapter);
		sectionSwitcher
				.setOnSectionSelectedListener(new FriendSectionSwitcher.SectionSelectedListener() {
					@Override
					public void onSectionSelected(int section) {
						if ((adapter != null) && (headerList != null)) {
							// getPositionForSection turns the switcher's section index into a list
							// row; a negative row is ignored, and any other row is scrolled to the
							// top edge of the list.
							int position = adapter
									.getPositionForSection(section);
							if (position >= 0) {
								headerList.setSelectionFromTop(position, 0);
							}
						}
					}
				});

	}

	public void setItemListener(ItemSelectedListener listener) {
		this.itemListener = listener;
	}
	
	public void setStateListener(LoadStateListener listener) {
		this.stateListener = listener;
	}

	/**
	 * 设置过滤条件
	 */
	public void setFilter(String f) {
		adapter.setQuery(f);
	}

	/**
	 * 设置好友列表
	 */
	@SuppressWarnings("unchecked")
	public void setFriends(CopyableUserInfo[] friends) {
		if (stateListener != null) {
			// Listeners hear that loading started before the data is handed over; loading finishes
			// only in onIndexed, after the sections and the filter are applied.
			stateListener.onLoadingStarted();
		}
		blankView.showEmpty(0);
		adapter.setData(friends, new TextExtractor() {

			public String extractText(CopyableUserInfo data) {
				String s = data.getExtra();
				// Text used for indexing: the extra field if it holds non-blank text, otherwise
				// the nickname.
				if (s == null || s.trim().equals("")) {
					s = data.getNickName();
				}
				return s;
			}

			@Override
			public String extractText(Object data) {
				return extractText((CopyableUserInfo) data);
			}
		}, new ContactListAdapter.IndexListener() {

			@Override
			public void onIndexed() {
				// Sections exist only after indexing, so the switcher is updated here rather than
				// in setFriends.
				sectionSwitcher.setSections((String[]) adapter.getSections());
				// If reapplying the current filter reports nothing done, the list is refreshed
				// directly so the new data still appears.
				boolean done = adapter.reapplyFilter();
				if (!done) {
					adapter.notifyDataSetChanged();
				}
				if (headerList.getEmptyView() != null) {
					blankView.showSecondary(ResourceIds.StringRes.blankListHint);
				}
				
				if (stateListener != null) {
					stateListener.onLoadingFinished();
				}
				
			}
		});
	}

	public void refresh() {
		// Stops any indexing still in progress; before initList the adapter is null and nothing
		// happens.
		if (adapter != null)
			adapter.cancelIndexing();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headerList = (FriendHeaderListView) findViewById(ResourceIds.IdRes.friendHeaderList);
		sectionSwitcher = (FriendSectionSwitcher) findViewById(ResourceIds.IdRes.friendSectionSwitcher);
		blankView = (NdListBlankView) findViewById(ResourceIds.IdRes.friendListBlank);
		blankView.showEmpty(0);
		// Because blankView is set as the list's empty view, the getEmptyView checks in the
		// adapter callbacks find it and update its hint.
		headerList.setEmptyView(blankView);
	}

	public interface ItemSelectedListener {
		public void onItemSelected(CopyableUserInfo item);
	}

	/**
	 * 加载状态的回调接口
	 */
	public interface LoadStateListener {
		public void onLoadingStarted();
		public void onLoadingFinished();
	}
}
