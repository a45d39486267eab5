/*
 * Wraps one inner page, picked in createView, and presents it to the host as itself. A listener on
 * the inner page copies its title fields here before reporting a start, so a host that reads this
 * page's fields sees the inner page's state. Loading progress goes straight to the host's
 * listener. Reloads, keys, activity results and other page calls are forwarded while an inner page
 * exists.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Page slot filled from two sources: the page of the primary source while it is available and
 * gives one, otherwise the page of the secondary source (the built-in pages). The chosen page's
 * title state, loading and page calls pass through.
 */
public class SwitchWidget extends BasePage {

	public interface WidgetSource {
		boolean isAvailable();

		BasePage getWidget();
	}

	private WidgetSource primary;
	private WidgetSource secondary;
	private BasePage widget;
	private LoadListener hostListener;

	public SwitchWidget(Context context) {
		super(context);
		scrollable = false;
	}

	/**
	 * Sets the source that createView tries first.
	 */
	public void setStateListener(WidgetSource source) {
		primary = source;
	}

	public void setSecondarySource(WidgetSource source) {
		secondary = source;
	}

	/**
	 * Copies the inner page's title state fields onto this page. It runs in prepare and on each
	 * inner start, so later inner changes show only after the next start.
	 */
	private void takeState() {
		cancelable = widget.cancelable;
		reloadable = widget.reloadable;
		label = widget.label;
		dirty = widget.dirty;
		subtitle = widget.subtitle;
		clickListener = widget.clickListener;
		animated = widget.animated;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		if (primary != null && primary.isAvailable()) {
			widget = primary.getWidget();
		}
		// The secondary source is asked only when the primary is missing or unavailable, or
		// returns null.
		if (widget == null && secondary != null && secondary.isAvailable()) {
			widget = secondary.getWidget();
		}
		if (widget == null) {
			return null;
		}
		widget.setCallback(callback);
		widget.buildLayout();
		widget.setLoadListener(new LoadListener() {
			@Override
			public void onStart() {
				takeState();
				notifyStart();
			}

			@Override
			public void onLoading(boolean loading) {
				if (hostListener != null) {
					hostListener.onLoading(loading);
				}
			}
		});
		return widget;
	}

	@Override
	protected void prepare() {
		takeState();
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onDataLoaded(boolean forceReload, int state) {
		if (widget != null) {
			widget.reload(forceReload, state);
		}
	}

	@Override
	public void setLoadListener(LoadListener loadListener) {
		super.setLoadListener(loadListener);
		// Kept separately because inner loading events bypass the base listener and go straight to
		// this one.
		hostListener = loadListener;
	}

	@Override
	public void setCallback(WidgetHost widgetHost) {
		super.setCallback(widgetHost);
		if (widget != null) {
			widget.setCallback(widgetHost);
		}
	}

	@Override
	public void notifyState(int state) {
		if (widget != null) {
			widget.notifyState(state);
		}
		super.notifyState(state);
	}

	@Override
	public boolean canGoBack() {
		return widget != null && widget.canGoBack();
	}

	@Override
	public BasePage getParentPage() {
		return widget == null ? null : widget.getParentPage();
	}

	@Override
	public BasePage setPageId(int pageId) {
		if (widget == null) {
			return this;
		}
		BasePage page = widget.setPageId(pageId);
		// When the inner page returns itself, this wrapper is returned so callers keep holding the
		// wrapper; a different page is passed through.
		return page == widget ? this : page;
	}

	@Override
	public void onShow() {
		if (widget != null) {
			widget.onShow();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (widget != null) {
			widget.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return widget != null && widget.onKeyDown(keyCode, event);
	}
}
