/*
 * Base class for a paged widget view, built as a LinearLayout. It builds its content once through
 * the subclass hooks createView, prepare and onViewCreated, and wraps that content in a ScrollView
 * unless scrolling is turned off. It also keeps a list of pending request callbacks, each tagged
 * with an integer id. Callers register callbacks with addRequest, replaceRequest or
 * addGlobalRequest, and cancelRequests, removeRequests and notifyState(1) destroy them. reload
 * passes the host to onCallback and then calls onDataLoaded, while updateLoading keeps a counter
 * so the load listener reports loading only while at least one load is outstanding.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.RequestTarget;

import java.util.Vector;

public abstract class BasePage extends LinearLayout {
    private LoadListener loadListener;
	private boolean active;

	public interface StateListener {
	    void onState(int state);
	}

	public interface LoadListener {
	    void onStart();

	    void onLoading(boolean loading);
	}
	
	/**
	 * Number of loads in progress; updateLoading raises and lowers it and never lets it fall below
	 * zero.
	 */
	protected int loadCount = 0;
	protected boolean cancelable;
	protected boolean reloadable;
	protected boolean dirty;
	protected boolean animated;
	
	protected WidgetHost callback;
	
	private StateListener stateListener;
	/**
	 * Pending RequestTarget entries, created on the first add; addRequest can leave several
	 * entries with the same id here.
	 */
	private Vector pendingRequests;
	private boolean inflated;
	/**
	 * Stays false until the first reload, which forces that load whatever its argument.
	 */
	private boolean firstLoad;
	protected String subtitle;
	protected String label;

	protected boolean scrollable;
	protected View.OnClickListener clickListener;

	public BasePage(Context context) {
		super(context);
		this.inflated = false;
		this.firstLoad = false;
		this.cancelable = false;
		this.reloadable = false;
		this.dirty = false;
		this.animated = true;
		this.scrollable = true;
	}
	
	protected final void notifyStart() {
		if (loadListener == null) {
			return ;
		}
		
		loadListener.onStart();
	}
	
	private final void notifyLoading(boolean loading) {
		if (loadListener == null) {
			return ;
		}
		loadListener.onLoading(loading);
	}

	protected abstract View createView(LayoutInflater paramLayoutInflater);

	/**
	 * Appends a new entry even when the id is already present, so getRequest then returns the
	 * latest entry for that id and removeRequests destroys all of them. A null listener is ignored
	 * and null is returned.
	 */
	public final ResultCallback addRequest(int requestId, ResultCallback requestListener) {
		if (requestListener == null) {
			return null;
		}
		if (this.pendingRequests == null) {
			this.pendingRequests = new Vector();
		}
		RequestTarget localRequestTarget = new RequestTarget(requestId, requestListener);
		this.pendingRequests.add(localRequestTarget);
		return requestListener;
	}

	// When reusable, an earlier request with the same id is destroyed and replaced
	public final ResultCallback replaceRequest(int requestId, ResultCallback requestListener, boolean reusable) {
		if (!reusable) {
			return addRequest(requestId, requestListener);
		}
		if (requestListener == null) {
			return null;
		}
		if (this.pendingRequests == null) {
			this.pendingRequests = new Vector();
		}
		int i = this.pendingRequests.size();
		// Only the first entry with a matching id is destroyed and removed; the loop stops there,
		// so later entries with that id added through addRequest remain.
		for (int j = 0;; ++j) {
			if (j >= i) {
				break;
			}
			RequestTarget localRequestTarget = (RequestTarget) this.pendingRequests.elementAt(j);
			if (localRequestTarget.requestId != requestId) {
				continue;
			}
			localRequestTarget.listener.destroy();
			this.pendingRequests.remove(j);
			break;
		}
		RequestTarget newLocalRequestTarget = new RequestTarget(requestId, requestListener);
		this.pendingRequests.add(newLocalRequestTarget);
		return requestListener;
	}

	public final ResultCallback addGlobalRequest(ResultCallback requestListener) {
		// Id -1 tags requests with no specific id; cancelRequests or removeRequests(-1) clears
		// them.
		addRequest(-1, requestListener);
		return requestListener;
	}

	/**
	 * Runs at most once: the flag is set before createView, so a null view still marks the page as
	 * built and later calls do nothing.
	 */
	public void buildLayout() {
		if (this.inflated) {
			return;
		}
		this.inflated = true;
		Context localContext = getContext();
		LayoutInflater localLayoutInflater = (LayoutInflater) localContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View localView = createView(localLayoutInflater);
		if (localView == null) {
			return;
		}
		// prepare runs only when a view was created, and before that view is attached.
		prepare();
		LayoutParams localLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
		localView.setLayoutParams(localLayoutParams);
		// A non-scrollable page adds the view directly; otherwise a ScrollView with fillViewport
		// stretches short content to the full height and shows no fading edge.
		if (!this.scrollable) {
			addView(localView);
		} else {
			ScrollView localScrollView = new ScrollView(localContext);
			localScrollView.setFillViewport(true);
			localScrollView.setFadingEdgeLength(0);
			localScrollView.setLayoutParams(localLayoutParams);
			addView(localScrollView);
			localScrollView.addView(localView);
		}
		// onViewCreated receives the view after it is attached, inside the ScrollView when one is
		// used.
		onViewCreated(localView);
	}

	public BasePage setPageId(int paramInt) {
		return this;
	}

	protected abstract void prepare();

	/**
	 * The default load passes forceReload as true with the given state.
	 */
	public void loadData(int paramInt) {
		onDataLoaded(true, paramInt);
	}

	public boolean canGoBack() {
		return false;
	}

	public void onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent) {
	}

	public BasePage getParentPage() {
		return null;
	}


	protected abstract void onViewCreated(View paramView);

	public final void setStateListener(StateListener paramStateListener) {
		this.stateListener = paramStateListener;
	}

	public void setLoadListener(LoadListener loadListener) {
		this.loadListener = loadListener;
	}

	protected void onCallback(WidgetHost widgetHost) {
	}

	public final void cancelRequests() {
		if (this.pendingRequests == null) {
			return;
		}
		// Walks from the end and destroys every listener, then empties the list in one step.
		for (int i = -1 + this.pendingRequests.size(); i >= 0; --i) {
			RequestTarget localRequestTarget = (RequestTarget) this.pendingRequests
					.get(i);
			localRequestTarget.listener.destroy();
		}
		this.pendingRequests.clear();
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	protected abstract void onDataLoaded(boolean forceReload, int state);

	public void setCallback(WidgetHost widgetHost) {
		this.callback = widgetHost;
	}

	/**
	 * Example: two true calls and then one false call leave loadCount at 1, so the listener still
	 * gets true. A further false gives 0 and reports false, and any extra false stays at 0.
	 */
	public final void updateLoading(boolean isLoading) {
		if (isLoading) {
			++loadCount;
		} else {
			--loadCount;
			if (loadCount < 0) {
				loadCount = 0;
			}
		}
		notifyLoading(loadCount > 0);
	}

	public void reload(boolean forceReload, int state) {
		// The first load is always forced
		boolean force = ((forceReload) || (!this.firstLoad));
		this.firstLoad = true;
		// Reports the current loading state without changing the counter, then passes the host to
		// onCallback before the subclass loads.
		notifyLoading(loadCount > 0);
		flushCallback();
		onDataLoaded(force, state);
	}

	public void notifyState(int state) {
		// State 1 drops all pending requests
		if (state == 1) {
			cancelRequests();
		}

		if (stateListener != null) {
			stateListener.onState(state);
		}

	}

	/**
	 * Walks backwards so each removal leaves the lower indices valid. The listener returned is the
	 * matching entry nearest the end, the latest one added, and it has already been destroyed when
	 * returned; null if none matched.
	 */
	public final ResultCallback removeRequests(int requestId) {
		ResultCallback primeResultCallback = null;

		if (pendingRequests != null) {
			for (int i = pendingRequests.size() - 1; i >= 0; --i) {
				if (((RequestTarget) pendingRequests.elementAt(i)).requestId == requestId) {
					if (primeResultCallback == null) {
						primeResultCallback = ((RequestTarget) pendingRequests.get(i)).listener;
					}
					((RequestTarget) pendingRequests.get(i)).listener.destroy();
					pendingRequests.remove(i);
				}
			}
		}

		return primeResultCallback;
	}

	/**
	 * Skipped until setCallback has supplied a host.
	 */
	protected final void flushCallback() {
		if (this.callback == null) {
			return;
		}
		onCallback(this.callback);
	}

	/**
	 * Searches from the end, so the most recently added entry with the id wins; null when nothing
	 * matches or nothing was ever added.
	 */
	public final ResultCallback getRequest(int requestId) {
		if (pendingRequests == null) {
			return null;
		}
		for (int i = pendingRequests.size() - 1; i >= 0; --i) {
			if (((RequestTarget) pendingRequests.elementAt(i)).requestId != requestId) {
				continue;
			}
			return ((RequestTarget) pendingRequests.get(i)).listener;
		}
		return null;
	}

	 public View asView(){
	        return this;
	    }
	 
	 public boolean isActive(){
	        return active;
	    }
	 
	 
	 public void onShow(){
		 
	 }
	
}
