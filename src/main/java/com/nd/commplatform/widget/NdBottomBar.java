/*
 * Bottom bar with five tabs, built in code by inflating the bottom_bar layout into itself. Each
 * tab container is tagged with its index, 0 to 4. A click reads that tag and calls selectTab,
 * which swaps icons using tabIcons, notifies the TabListener and records selectedTab. Tab 2 shows
 * a count text fed by setCounts, and tab 3 shows a badge text fed by setBadgeCount. While tab 3 is
 * selected and the badge is visible, the handler hides the badge HIDE_DELAY milliseconds later
 * unless cancelHide removes the pending message first.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 底部栏
 * 
 * 
 */
public class NdBottomBar extends LinearLayout implements View.OnClickListener {
	/**
	 * Icon resource for each tab index. Column 0 is the normal icon and column 1 the selected
	 * icon, filled once in the static block.
	 */
	private static int[][] tabIcons = new int[5][2];
	private BadgeListener badgeListener;
	private TabListener tabListener;
	private TextView countView;
	private TextView badgeView;
	private int selectedTab = -1;
	/**
	 * On HIDE_BY_DELAY it hides the badge and reports false to the badge listener. Other message
	 * codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_BY_DELAY:
				badgeView.setVisibility(View.INVISIBLE);
				if (badgeListener != null)
					badgeListener.onBadgeVisibilityChanged(false);
				break;
			default:
				break;
			}
		}
	};
	private static final int HIDE_BY_DELAY = 100;
	private static final int HIDE_DELAY = 3000;
	private int primaryCount = 0;
	private int secondaryCount = 0;
	
	static {
		tabIcons[0][0] = ResourceIds.DrawableIds.bottom_bar_tab0_normal;
		tabIcons[0][1] = ResourceIds.DrawableIds.bottom_bar_tab0_selected;
		tabIcons[1][0] = ResourceIds.DrawableIds.bottom_bar_tab1_normal;
		tabIcons[1][1] = ResourceIds.DrawableIds.bottom_bar_tab1_selected;
		tabIcons[2][0] = ResourceIds.DrawableIds.bottom_bar_tab2_normal;
		tabIcons[2][1] = ResourceIds.DrawableIds.bottom_bar_tab2_selected;
		tabIcons[3][0] = ResourceIds.DrawableIds.bottom_bar_tab3_normal;
		tabIcons[3][1] = ResourceIds.DrawableIds.bottom_bar_tab3_selected;
		tabIcons[4][0] = ResourceIds.DrawableIds.bottom_bar_tab4_normal;
		tabIcons[4][1] = ResourceIds.DrawableIds.bottom_bar_tab4_selected;
	}
	
	public NdBottomBar(Context context) {
		super(context);
		initViews();
	}

	public NdBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	
	private void bindTab(int imageViewId, int tag, int textResId) {
		ImageView imageView = (ImageView) findViewById(imageViewId);
		// The tag and listener go on the image's parent, so the whole tab container is clickable,
		// not only the icon.
		View parent = (View) imageView.getParent();
		parent.setTag(tag);
		parent.setOnClickListener(this);
	}
	
	private void selectTab(int tab, boolean notify) {
		// Selecting the current tab again does nothing: there is no listener call and no new hide
		// timer.
		if (selectedTab == tab) {
			return;
		}
		LinearLayout tabLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.bottom_bar_tabs);
		int count = tabLayout.getChildCount();
		if (selectedTab != -1 && selectedTab < count) {
			ImageView selectedImageView;
			// Tabs 2 and 3 are RelativeLayouts that also hold a text, so their icon is found by
			// ID. The other tabs take the container's first child as the icon.
			if (2 == selectedTab)
				selectedImageView = (ImageView) tabLayout.getChildAt(selectedTab).findViewById(ResourceIds.ViewIds.bottom_bar_count_tab_image);
			else if (3 == selectedTab)
				selectedImageView = (ImageView) tabLayout.getChildAt(selectedTab).findViewById(ResourceIds.ViewIds.bottom_bar_badge_tab_image);
			else
				selectedImageView = (ImageView) ((ViewGroup) tabLayout.getChildAt(selectedTab)).getChildAt(0);
			selectedImageView.setImageResource(iconFor(selectedTab, false));
		}
		
		// An index outside 0 to 4 returns after the old icon has already been reset. selectedTab
		// is left unchanged and no listener is notified.
		if (tab < 0 || tab >= 5)
			return;
		if (tab < count) {
			ImageView imageView;
			if (2 == tab)
				imageView = (ImageView) tabLayout.getChildAt(tab).findViewById(ResourceIds.ViewIds.bottom_bar_count_tab_image);
			else if (3 == tab)
				imageView = (ImageView) tabLayout.getChildAt(tab).findViewById(ResourceIds.ViewIds.bottom_bar_badge_tab_image);
			else
				imageView = (ImageView) ((ViewGroup) tabLayout.getChildAt(tab)).getChildAt(0);
			imageView.setImageResource(iconFor(tab, true));
		}
		if (tabListener != null && notify) {
			// The listener sees the previous tab before selectedTab is updated. For example, the
			// first click on tab 0 calls onTabChanged(-1, 0).
			tabListener.onTabChanged(selectedTab, tab);
		}
		selectedTab = tab;
		scheduleHide();
	}
	
	private int iconFor(int tag, boolean selected) {
		return tabIcons[tag][selected ? 1 : 0];
	}
	
	private void bindCountTab(int viewId, int tag, int textResId) {
		RelativeLayout layout = (RelativeLayout) findViewById(viewId);
		layout.setTag(tag);
		layout.setOnClickListener(this);
		countView = (TextView) layout.findViewById(ResourceIds.ViewIds.bottom_bar_count_text);
	}
	
	private void bindBadgeTab(int viewId, int tag, int textResId) {
		RelativeLayout layout = (RelativeLayout) findViewById(viewId);
		layout.setTag(tag);
		layout.setOnClickListener(this);
		badgeView = (TextView) layout.findViewById(ResourceIds.ViewIds.bottom_bar_badge_text);
	}
	
	private void initViews() {
		setOrientation(HORIZONTAL);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent and added with MATCH_PARENT width and WRAP_CONTENT
		// height. Every later findViewById call searches this inflated tree.
		addView(inflater.inflate(ResourceIds.LayoutIds.bottom_bar, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		bindTab(ResourceIds.ViewIds.bottom_bar_tab0_image, 0, ResourceIds.StringIds.bottom_bar_tab0_label);
		bindTab(ResourceIds.ViewIds.bottom_bar_tab1_image, 1, ResourceIds.StringIds.bottom_bar_tab1_label);
		bindCountTab(ResourceIds.ViewIds.bottom_bar_count_tab, 2, ResourceIds.StringIds.bottom_bar_tab2_label);
		bindBadgeTab(ResourceIds.ViewIds.bottom_bar_badge_tab, 3, ResourceIds.StringIds.bottom_bar_tab3_label);
		bindTab(ResourceIds.ViewIds.bottom_bar_tab4_image, 4, ResourceIds.StringIds.bottom_bar_tab4_label);
	}
	
	private void scheduleHide() {
		// Each qualifying call queues another HIDE_BY_DELAY message. cancelHide removes all of
		// them at once.
		if (selectedTab == 3) {
			if (badgeView.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessageDelayed(HIDE_BY_DELAY, HIDE_DELAY);
			}
		}
	}
	
	public void selectTabQuietly(int tab) {
		selectTab(tab, false);
	}
	
	public void setCounts(int primary, int secondary) {
		if (countView == null) {
			return;
		}
		primaryCount = primary;
		secondaryCount = secondary;
		// The tab shows the sum. For example, setCounts(2, 3) displays 5, while any total of zero
		// or less hides the text instead.
		int count = primaryCount + secondaryCount;
		if (count <= 0) {
			countView.setVisibility(View.INVISIBLE);
		} else {
			countView.setText(String.valueOf(count));
			countView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setBadgeListener(BadgeListener listener) {
		badgeListener = listener;
	}
	
	public void setTabListener(TabListener listener) {
		tabListener = listener;
	}
	
	public int[] getCounts() {
		return new int[]{primaryCount, secondaryCount};
	}
	
	/**
	 * Resets only the primary part, so with counts 2 and 3 the shown total becomes 3.
	 */
	public void clearPrimary() {
		setCounts(0, secondaryCount);
	}
	
	public void setBadgeCount(int count) {
		if (badgeView == null) {
			return;
		}
		if (count <= 0) {
			// Hiding with a zero count does not call the badge listener. Only showing the badge
			// and the delayed hide report a change.
			badgeView.setVisibility(View.INVISIBLE);
		} else {
			badgeView.setText(String.valueOf(count));
			badgeView.setVisibility(View.VISIBLE);
			if (badgeListener != null)
				badgeListener.onBadgeVisibilityChanged(true);
		}
		scheduleHide();
	}
	
	public void clearSecondary() {
		setCounts(primaryCount, 0);
	}
	
	public void cancelHide() {
		handler.removeMessages(HIDE_BY_DELAY);
	}

	@Override
	public void onClick(View v) {
		Integer tag = (Integer) v.getTag();
		if (tag == null) {
			return;
		}
		selectTab(tag, true);
	}
	
	public static interface BadgeListener {
		void onBadgeVisibilityChanged(boolean visible);
	}
	
	public static interface TabListener {
		void onTabChanged(int fromTab, int toTab);
	}
}
