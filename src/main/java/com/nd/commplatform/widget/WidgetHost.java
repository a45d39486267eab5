/*
 * Builds a vertical screen in attach, then swaps pages into its content frame through showWidget.
 * While a page is current, the host is its load listener. A start redraws the title bar from the
 * page's fields, and loading toggles a centred progress bar over the page. Tab clicks and the back
 * button are passed to MessageBus.switchPage and MessageBus.popPage. attach must run before any
 * other call, since the other methods use the views it creates.
 */
package com.nd.commplatform.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nd.commplatform.account.MessageBus;
import com.nd.commplatform.account.core.ResourceIds;

/**
 * Frame of the SDK's screens: top bar, title bar, the current page and the bottom bar with its five
 * tabs. The title bar shows the page's label, a back button while the page is cancelable and an
 * action button (subtitle, clickListener) while it is dirty. A tab click switches to that tab's
 * page group.
 */
public class WidgetHost implements BasePage.LoadListener, NdBottomBar.TabListener {
	private LinearLayout rootView;
	private NdTitleBar titleBar;
	private FrameLayout contentView;
	private ProgressBar progressBar;
	private NdBottomBar bottomBar;
	private BasePage current;

	public void attach(Activity activity) {
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.addView(new NdTopBar(activity), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		titleBar = new NdTitleBar(activity);
		rootView.addView(titleBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView = new FrameLayout(activity);
		// Height 0 with weight 1 lets the content frame take all the height left after the top,
		// title and bottom bars.
		rootView.addView(contentView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		progressBar = new ProgressBar(activity);
		// The progress bar is not placed here; showWidget adds it over each page.
		progressBar.setVisibility(View.GONE);
		bottomBar = new NdBottomBar(activity);
		bottomBar.setTabListener(this);
		bottomBar.setVisibility(View.GONE);
		rootView.addView(bottomBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public View getRootView() {
		return rootView;
	}

	public View getContentView() {
		return contentView;
	}

	public NdBottomBar getBottomBar() {
		return bottomBar;
	}

	/**
	 * The two unread counts the bottom bar shows.
	 */
	public int[] getBottomBarPosition() {
		return bottomBar.getCounts();
	}

	/**
	 * Shows the bar with the tab selected; a tab outside 0 to 4 (no group, -1) hides it.
	 */
	public void setBottomTab(int tab) {
		// For example, tab 2 shows the bar with tab 2 selected, while -1 or 5 hides it; the
		// selection call is made either way.
		bottomBar.setVisibility(tab >= 0 && tab < 5 ? View.VISIBLE : View.GONE);
		bottomBar.selectTabQuietly(tab);
	}

	/**
	 * Puts the page in the content area and loads it. left slides it in from the right (a page
	 * opened), otherwise from the left (back to an earlier page); lastPageId is the page it
	 * replaces, handed to the page's load.
	 */
	public void showWidget(BasePage page, boolean left, int lastPageId) {
		if (current != null && current != page) {
			// Detaching the old page's listener stops its late load events from redrawing the
			// title bar over the new page.
			current.setLoadListener(null);
		}
		current = page;
		page.setCallback(this);
		page.buildLayout();
		page.setLoadListener(this);
		// Draws the title bar from the new page before its view is shown.
		onStart();
		contentView.removeAllViews();
		// A view can have only one parent, so a page reused from elsewhere is first taken off its
		// old parent.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		contentView.addView(page, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the page so it is drawn above it, centred in the frame.
		contentView.addView(progressBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.Gravity.CENTER));
		if (page.animated) {
			// The slide starts one parent width to the right when left is true, or one width to
			// the left otherwise, and ends in place.
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, left ? 1f : -1f,
					Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f);
			slide.setDuration(300);
			page.startAnimation(slide);
		}
		page.reload(false, lastPageId);
	}

	public void dispose() {
		if (current != null) {
			current.setLoadListener(null);
			current = null;
		}
		bottomBar.cancelHide();
		if (contentView != null) {
			contentView.removeAllViews();
		}
	}

	/**
	 * The current page changed its title state: the title bar shows it again.
	 */
	@Override
	public void onStart() {
		if (current == null) {
			return;
		}
		titleBar.setTitle(current.label);
		titleBar.setLeftButton(current.cancelable,
				rootView.getContext().getString(ResourceIds.StringRes.backButton),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageBus.popPage(null);
					}
				});
		titleBar.setRightButton(current.dirty, current.subtitle, current.clickListener);
	}

	@Override
	public void onLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onTabChanged(int fromTab, int toTab) {
		MessageBus.switchPage(toTab, null);
	}
}
