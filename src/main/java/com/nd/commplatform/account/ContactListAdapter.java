/*
 * Feeds a list view from an AlphabetIndex that is built off the UI thread. setData starts an
 * IndexBuilder whose worker thread computes initials and sorts; a Handler then installs the result
 * as the shared index on the UI thread and calls the IndexListener. Search text from setQuery runs
 * through SearchFilter, and publishResults narrows the index's sorted view to the matches. Section
 * lookups drive the pinned header and the split flag on each row, while the caller's ItemBinder
 * creates, binds and handles clicks on row views. getCount, getItem and the section methods read
 * the current index and return 0, null or -1 until one is installed.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import com.nd.commplatform.friend.FriendHeaderListView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：好友列表的Adapter，包括排序、搜索过滤与字母分组索引
 */
public class ContactListAdapter extends BaseAdapter implements View.OnClickListener,
		AbsListView.OnScrollListener, Filterable, SectionIndexer,
		FriendHeaderListView.PinnedHeaderAdapter 
{
	private ItemBinder itemBinder;
	private Context context;
	private AlphabetIndex index;
	private SearchFilter filter;
	private IndexBuilder indexBuilder;
	/**
	 * True for any non-null value other than the empty String; setQuery trims before storing, so
	 * blank input arrives here as empty.
	 */
	public static boolean isNonEmpty(CharSequence cs) {
		return (cs != null) && !"".equals(cs);
	}
	
	public ContactListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getHeaderState(int position) {
		final int groupCount = getCount();
		if (groupCount == 0 || hasQuery())
			return 0;

		final int section = getSectionForPosition(position);
		final int nextSectionPosition = getPositionForSection(section+1);

		if (nextSectionPosition != -1 && position == nextSectionPosition - 1)
			return 2;

		return 1;
	}

	@Override
	public void configureHeader(View headerView, int position, int alpha) {
		// The tag is cached on the header view, so extractTag runs only the first time a header
		// view is configured.
		Object tag = headerView.getTag();
		if (tag == null && itemBinder != null) {
			tag = itemBinder.extractTag(headerView);
			if (tag != null) {
				headerView.setTag(tag);
			}
		}
		int section = getSectionForPosition(position);
		String title = (String) getSections()[section].toString();
		if (tag != null) {
			itemBinder.bindSection(tag, title, alpha);
		}
	}

	/**
	 * Trimmed current search text; it starts empty, so hasQuery is false until setQuery receives
	 * non-blank text.
	 */
	private String query = "";
	public void setQuery(String queryText) {
		if (queryText == null) {
			queryText = "";
		} else {
			queryText = queryText.trim();
		}
		// Filtering runs only when the text actually changed; reapplyFilter is the way to rerun
		// the same query.
		if (!query.equals(queryText)) {
			query = queryText;
			getFilter().filter(query);
		}
	}
	
	public void setItemBinder(ItemBinder itemBinder) {
		this.itemBinder = itemBinder;
	}

	String getSectionLabel(int position) {
		return index.getSortLetter(position);
	}

	/**
	 * Caller-supplied view logic. createView and createHolder run once per new row view, bindItem
	 * on every getView, extractTag and bindSection for the pinned header, and onDataChanged after
	 * each filter publish.
	 */
	public interface ItemBinder {
		Object extractTag(View view);

		View createView(LayoutInflater inflater);

		FriendSectionPresenter createHolder(View view);
		void bindItem(Object tag, Object item, String sectionLabel, boolean needSplit);

		void bindSection(Object tag, String sectionLabel, int alpha);

		void onItemClick(FriendSectionPresenter holder);

		void onDataChanged(boolean searchMode);
	}

	public interface IndexListener {
		void onIndexed();
	}

	/**
	 * The Handler field is created with no Looper argument, so it posts to the thread that
	 * constructs the IndexBuilder; setData must therefore run on the UI thread.
	 */
	final class IndexBuilder {
		private TextExtractor extractor;
		private IndexListener listener;
		private Object[] items;
		private Thread worker;
		
		public IndexBuilder(IndexListener a_listener) {
			listener = a_listener;
		}
		
		/**
		 * Only interrupts the worker; if setData later replaces this builder, any result it still
		 * posts is dropped by the identity check in the handler.
		 */
		public void cancel() {
			if (worker != null) {
				if (worker.isAlive()) {
					worker.interrupt();
				}
				worker = null;
			}
			items = null;
			extractor = null;
		}

		public void build(final Object[] outData, final TextExtractor compare) {
			cancel();

			items = outData;
			extractor = compare;

			worker = new Thread(new Runnable() {
				public void run() {
					AlphabetIndex result = new AlphabetIndex(items, extractor);

					result.computeInitials();
					result.sortAll();

					// The finished index crosses back to the UI thread as the message object, so
					// the index field is only assigned on that thread.
					handler.sendMessage(handler.obtainMessage(
							235, result));
				}
			});
			worker.start();
		}

		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 235:
					// Ignores results from a builder that is no longer the current one.
					if (indexBuilder != null && indexBuilder != IndexBuilder.this) {
						break;
					}
					index = (AlphabetIndex) msg.obj;
					if (listener != null) {
						listener.onIndexed();
					}
					break;
				}
			}
		};
	}

	public void setData(Object[] data, TextExtractor compare,
			IndexListener listener) {
		// Any earlier build is cancelled first; the old index stays in use until the new result
		// arrives, and the current query is not reapplied automatically.
		cancelIndexing();
		indexBuilder = new IndexBuilder(listener);
		indexBuilder.build(data, compare);
	}
	
	/**
	 * Returns whether a filter pass was started.
	 */
	public boolean reapplyFilter() {
		if (hasQuery()) {
			getFilter().filter(query);
			return true;
		} else {
			return false;
		}
	}

	public boolean hasQuery() {
		return isNonEmpty(query);
	}

	public void cancelIndexing() {
		if (indexBuilder != null) {
			indexBuilder.cancel();
			indexBuilder = null;
		}
	}

	/**
	 * performFiltering runs on the Filter's worker thread and publishResults on the UI thread. The
	 * single FilterResults object is reused for every run, and the lock guards it against
	 * overlapping runs.
	 */
	final class SearchFilter extends Filter {
		Filter.FilterResults r = new Filter.FilterResults();

		protected FilterResults performFiltering(CharSequence query) {
			// With no index yet, an empty result is returned; publishResults then touches nothing
			// but the binder and the adapter.
			if (index == null) {
				r.values = null;
				r.count = 0;
				return r;
			}
			if (query == null) {
				query = "";
			}
			synchronized (r) {
				Object[] entries = (Object[]) index.getItems();
				// keys is read by the same position as entries, so keys[i] belongs to entries[i].
				String[] keys = index.getKeys();
				Object[] matched = null;
				int[] sorted = null;
				int count = 0;
				String qs = query.toString();
				if (entries != null && !"".equals(qs)) {
					ArrayList list = new ArrayList();
					ArrayList match = new ArrayList();
					String q2 = PinyinUtil.toPinyin(context, qs);
					// When the uppercased query equals its PinyinUtil form, entries also match on
					// their index key; otherwise only a case-sensitive substring match on the
					// extracted text is used.
					boolean allUpper = qs.toUpperCase().equals(q2);
					TextExtractor extractor = index.getKeyExtractor();
					for (int i = 0; i < entries.length; i++) {
						// Entities whose extracted text is null are never matched.
						String key = extractor.extractText(entries[i]);
						if (key != null) {
							String passKey = keys[i];
							if (allUpper && (passKey != null) && (passKey.indexOf(q2) >= 0)) {
								list.add(entries[i]);
								// The original position of each match is kept, so the index can
								// rebuild its sorted view from those positions.
								match.add(i);
							} else if (key.indexOf(qs) >= 0) {
								list.add(entries[i]);
								match.add(i);
							}
						}
					}
					count = list.size();
					if (count > 0) {
						// The array takes the runtime component type of entries, so callers can
						// cast it back to the specific array type.
						Class clazz = entries.getClass().getComponentType();
						matched = (Object[]) Array.newInstance(clazz, count);
						list.toArray(matched);
						sorted = new int[count];
						for (int i = 0; i < count; i++) {
							sorted[i] = (Integer) match.get(i);
						}
					}
				} else if (entries != null) {
					// An empty query returns every entry with identity positions 0..n-1.
					matched = entries;
					count = entries.length;
					sorted = new int[count];
					for (int i = 0; i < count; i++) {
						sorted[i] = i;
					}
				}
				// Slot 0 holds the matched items and slot 1 their positions; publishResults
				// unpacks them in this order.
				r.values = new Object[] { matched, sorted };
				r.count = count;
			}
			return r;
		}

		protected void publishResults(CharSequence query, FilterResults results) {
			boolean hasQuery = isNonEmpty(query);
			if (index != null) {
				// The sorted view changes here, on the UI thread, never while the filter runs. No
				// matches clears it, so getCount follows whatever size the index reports.
				if (results.count > 0) {
					Object[] values = (Object[]) results.values;
					index.clearSorted();
					index.sortItems(
							(Object[]) values[0], (int[]) values[1]);
				} else {
					index.clearSorted();
				}
			}
			if (itemBinder != null) {
				itemBinder.onDataChanged(hasQuery);
			}
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return (index == null) ? 0 : index.size();
	}

	public Filter getFilter() {
		if (filter == null) {
			filter = new SearchFilter();
		}
		return filter;
	}

	public Object getItem(int position) {
		return (index == null) ? null : index.getItem(position);
	}

	public long getItemId(int position) {
		// Ids are list positions, so they change whenever the filtered view changes.
		return position;
	}

	public int getPositionForSection(int section) {
		if (index != null) {
			AlphabetIndex.Section[] result = index.getSections();
			// A section beyond the end, or no index, gives -1.
			if ((result != null) && (result.length > section)) {
				return result[section].start;
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		// Linear scan that returns -1 when no section covers the position. Example: sections
		// {start 0, count 3} and {start 3, count 2}; position 4 satisfies 3 <= 4 < 5, so 1.
		int found = -1;
		if (index != null) {
			AlphabetIndex.Section[] result = index.getSections();
			if (result != null) {
				for (int i = 0; i < result.length; ++i) {
					AlphabetIndex.Section section = result[i];
					if ((position >= section.start)
							&& (position < section.start + section.count)) {
						found = i;
					}
				}
			}
		}
		return found;
	}

	public Object[] getSections() {
		if (index != null) {
			AlphabetIndex.Section[] result = index.getSections();
			if (result != null) {
				List letters = new ArrayList();
				// One label per section in section order, so array indices match the section
				// numbers used by the other methods.
				for (int i = 0; i < result.length; ++i) {
					letters.add(String.valueOf(result[i].letter));
				}
				Object[] array = new String[letters.size()];
				letters.toArray(array);
				return array;
			}
		}
		return null;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null && itemBinder != null) {
			// A new row view gets its presenter from createHolder; recycled views keep the
			// presenter already stored in their tag.
			view = itemBinder.createView(LayoutInflater.from(context));
			FriendSectionPresenter presenter = itemBinder.createHolder(view);
			view.setTag(presenter);
		}

		if (view != null) {
			FriendSectionPresenter presenter = (FriendSectionPresenter) view.getTag();
			presenter.setPosition(position);
			Object item = getItem(position);
			// True only for the first row of a section while no search is active.
			boolean splitHeader = !hasQuery()
					&& (getPositionForSection(getSectionForPosition(position)) == position);
			if (itemBinder != null && item != null) {
				String label = getSectionLabel(position);
				itemBinder.bindItem(presenter, item, label, splitHeader);
				view.setOnClickListener(this);
			} else {
				// Rows with no item or binder lose their listener, so a recycled view does not
				// keep an old click handler.
				view.setOnClickListener(null);
			}
		}
		return view;
	}

	public void onClick(View v) {
		// Uses the presenter stored by getView, whose position was last set there.
		FriendSectionPresenter presenter = (FriendSectionPresenter) v.getTag();
		if (presenter != null) {
			itemBinder.onItemClick(presenter);
		}
	}

	/**
	 * The cast requires this adapter to be a scroll listener only on a FriendHeaderListView.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		((FriendHeaderListView) view).updateHeader(firstVisibleItem);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
