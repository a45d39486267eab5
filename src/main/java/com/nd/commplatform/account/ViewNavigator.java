/*
 * Keeps one stack of page entries per integer group and shows the top of the current group's stack
 * in a WidgetHost. bindGroup registers a group with its default page id and an empty stack.
 * getStack falls back to a shared default stack for unregistered groups and returns null once
 * close has run. showPage, popPage, popUntil and resetTo change the stack, send notifyState to
 * pages they push down or remove, and pass the new top to showEntry, which hands it to the host
 * after a short delay. refreshEntry rebuilds a page for the present orientation in place, keeping
 * its position and state.
 */
package com.nd.commplatform.account;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.WidgetHost;

import java.util.HashMap;
import java.util.Stack;

public class ViewNavigator {
	protected int currentGroup;
	protected HashMap groupDefaults, groupStacks;
	protected Stack defaultStack;
	
	protected WidgetHost host;
	protected Activity activity;
	
	public ViewNavigator(Activity activity, WidgetHost view){
		currentGroup = -1;
		
		this.activity = activity;
		this.host = view;
		
		groupDefaults = new HashMap();
		groupStacks = new HashMap();
		defaultStack = new Stack();
	}
	
	/**
	 * Two cases produce a replacement page: canGoBack true swaps in getParentPage, and an isActive
	 * flag that differs from the portrait flag rebuilds through setPageId(0). For example, a page
	 * set active in portrait and then rotated gives true ^ false, so it is rebuilt. The
	 * replacement takes the old view id and the orientation. If it is a different object, it goes
	 * into the same stack slot inside a new StackEntry with the old state. If the entry is not in
	 * the stack, the original entry is returned.
	 */
	private StackEntry refreshEntry(StackEntry src){
		boolean portrait = MessageBus.isPortrait();
		if (src.getView().canGoBack()) {
			BasePage view = src.view.getParentPage();
			
			view.onShow();
			view.setId(src.view.getId());
			view.setActive(portrait);
			if (view != src.view) {
				// 用新页面替换栈中原有条目，保留原状态
				Stack stack = getStack(currentGroup);
				int index = stack.indexOf(src);
				if (-1 != index) {
					stack.remove(index);				
					
					StackEntry entry = new StackEntry(src.pageId, view);
					entry.state = src.state;
					stack.add(index, entry);
					src = entry;
				}
			}
		} else if ((src.view.isActive() ^ portrait)) {
			BasePage view = src.view.setPageId(0);
			
			view.onShow();
			view.setId(src.view.getId());
			view.setActive(portrait);
			if (view != src.view) {
				Stack stack = getStack(currentGroup);
				int index = stack.indexOf(src);
				if (-1 != index) {
					stack.remove(index);				
					
					StackEntry entry = new StackEntry(src.pageId, view);
					entry.state = src.state;
					stack.add(index, entry);
					src = entry;
				}
			}
		}
		
		return src;
	}
	
	/**
	 * Runs during close. When ErrorLogger holds result 1 with value 0, it notifies login unless
	 * result 3 is present, then always removes result 3 and starts the background service.
	 */
	private void handleExit(){
		if (ErrorLogger.hasResult(1)) {
			if (ErrorLogger.getResult(1) == 0) {
				if (!ErrorLogger.hasResult(3))
					LoginNotifier.notifyLogin(getActivity());
				
				ErrorLogger.removeResult(3);
				
				PaymentManager.getInstance().startBackgroundService();
			}
		}
	}
	
	/**
	 * Scans from the bottom of the stack, so when an id appears more than once the lowest entry is
	 * returned.
	 */
	public StackEntry findEntry(int pageId) {
		Stack stack = getStack(currentGroup);
		if (stack == null)
			return null;
		
		for (int i = 0, n = stack.size(); i < n; i++) {
			StackEntry entry = (StackEntry) stack.elementAt(i);
			if (entry.getPageId() == pageId)
				return (StackEntry) stack.elementAt(i);
		}
		
		return null;
	}
	
	public WidgetHost getHost() {
		return host;
	}
	
	/**
	 * Binding a group again gives it a new empty stack; entries already there are dropped without
	 * notifyState.
	 */
	public void bindGroup(int group, int pageId){
		groupDefaults.put(group, pageId);
		groupStacks.put(group, new Stack());
	}
	
	public void switchGroup(int group, int pageId, boolean animation){
		currentGroup = group;
		showPage(pageId, animation);
	}
	
	/**
	 * There are four cases. An id not in the stack is created and pushed. An entry with state bit
	 * 1 set is rebuilt and pushed on top. An id already on top is rebuilt only when bit 2 is set.
	 * Otherwise the existing entry is moved to the top. With animation true, the old top stays
	 * underneath and gets notifyState(0); with false, it is popped and gets notifyState(1).
	 */
	public void showPage(int pageId, boolean animation) {
		Stack stack = getStack(currentGroup);
		if (stack == null)
			return;

		StackEntry entry = findEntry(pageId);
		if (entry == null) {
			entry = createEntry(pageId);
			if (entry != null) {
				int lastPageId = -1;
				if (!stack.isEmpty()) {
					StackEntry last = animation ? (StackEntry) stack.peek() : (StackEntry) stack.pop();
					lastPageId = last.getPageId();
					last.getView().notifyState(animation ? 0 : 1);
				}

				stack.push(entry);
				showEntry(entry, lastPageId, true, 0);
			}
		} else if ((entry.getState() & 1) != 0) {
			StackEntry last = animation ? (StackEntry) stack.peek() : (StackEntry) stack.pop();
			int lastPageId = last.getPageId();
			last.getView().notifyState(animation ? 0 : 1);

			entry = createEntry(pageId);
			stack.push(entry);
			showEntry(entry, lastPageId, true, 0);
		} else if (pageId == ((StackEntry) stack.peek()).getPageId()){
			if ((entry.getState() & 2) != 0){
				entry = createEntry(pageId);
				StackEntry old = (StackEntry) stack.pop();
				old.getView().notifyState(1);
				stack.push(entry);
				showEntry(entry, -1, true, 0);
			}
		} else {
			// The entry is not on top in this branch, so takeEntry removes it from the middle of
			// the stack before it is pushed back on top.
			entry = takeEntry(pageId);
			if ((entry.getState() & 2) != 0)
				entry = createEntry(pageId);
					
			int lastPageId = -1;		
			if (!stack.isEmpty()) {
				StackEntry last = animation ? (StackEntry) stack.peek() : (StackEntry) stack.pop();
				lastPageId = last.getPageId();
				last.getView().notifyState(animation ? 0 : 1);				
			}
			
			stack.push(entry);
			showEntry(entry, lastPageId, (entry.getState() & 2) != 0, 0);
		}
	}
	
	/**
	 * Only the top entry is refreshed; lower entries keep their old views until popPage, popUntil
	 * or setGroup runs refreshEntry on them. newConfig is never read, so passing null is allowed.
	 */
	public void onConfigChanged(Configuration newConfig){
		Stack stack = getStack(currentGroup);
		if (stack == null || stack.size() <= 0)
			return;
		
		final StackEntry top = (StackEntry) stack.peek(), newTop = refreshEntry(top);
		if (newTop != top)
			showEntry(newTop, -1, false, 0);
	}
	
	/**
	 * Returns early without a current activity, host, root view or page. postDelayed queues the
	 * host update 10 ms later on the root view's thread. The activity is checked again at that
	 * point because it may be gone by then.
	 */
	protected void showEntry(final StackEntry entry, final int lastPageId, final boolean left, int reserved){
		if (MessageBus.getCurrentActivity() == null || host == null || host.getRootView() == null) {
			return;
		}
		
		if (entry == null || entry.getView() == null) {
			return;
		}
	
		host.getRootView().postDelayed(new Runnable() {			
			@Override
			public void run() {
				if (MessageBus.getCurrentActivity() != null) {
					host.showWidget(entry.getView(), left, lastPageId);
					
					Stack stack = getStack(currentGroup);
					// With a negative group, a stack deeper than one entry and a bottom bar
					// present, the bar is hidden instead of a tab being selected.
					if (stack != null) {
						//若当前页面无法返回或无底栏，显示当前组对应的标签
						if ((stack.size() <= 1 && currentGroup >= 0) || host.getBottomBar() == null)
							host.setBottomTab(currentGroup);
						else
							host.getBottomBar().setVisibility(View.GONE);
					}
				}
			}
		}, 10L);	
	}
	
	/**
	 * Shows a page again only when refreshEntry returns a different entry for the top; otherwise
	 * nothing visible changes.
	 */
	public void refresh(boolean force){
		//直接使用configure重用的逻辑，重新生成相应的视图
		onConfigChanged(null);
	}

	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Returns null when the id is absent. A lower entry is removed without notifyState. When the
	 * entry is the top, popPage(false) pops it and shows the page beneath it.
	 */
	public StackEntry takeEntry(int pageId) {
		Stack stack = getStack(currentGroup);
		if (stack == null)
			return null;
		
		if (stack.isEmpty() || ((StackEntry) stack.peek()).getPageId() != pageId) {
			int index = -1;
			for (int i = 0, n = stack.size(); i < n; i++)
				if (((StackEntry) stack.elementAt(i)).getPageId() == pageId) {
					index = i;
					break;
				}

			return index == -1 ? null : (StackEntry) stack.remove(index);
		} else {
			StackEntry entry = (StackEntry) stack.peek();
			popPage(false);

			return entry;
		}
	}
	
	public void resetGroup(int group, int pageId){
		currentGroup = group;
		
		resetTo(pageId);
	}

	/**
	 * With at most one entry nothing is popped: back() then closes the activity and popPage(false)
	 * does nothing. Otherwise the top is notified and dropped, and the new top is rebuilt if its
	 * state has bit 2 set. The new top is then refreshed for orientation and shown with the popped
	 * id as the animation reference.
	 */
	public void popPage(boolean hasParent) {
		Stack stack = getStack(currentGroup);
		if (stack == null)
			return;
		
		if (stack.size() <= 1) {
			if (hasParent)
				close();
		} else {
			StackEntry old = (StackEntry) stack.pop();
			int pageId = old.getPageId();
			old.getView().notifyState(1);

			StackEntry now = (StackEntry) stack.peek();
			boolean animation = (now.getState() & 2) != 0;

			//若页面不可重用，则需要重新创建一个页面
			if (animation) {
				stack.pop();
				now = createEntry(now.getPageId());
				stack.push(now);
				now = (StackEntry) stack.peek();
			}

			now = refreshEntry(now);
			showEntry(now, pageId, animation, 0);
		}
	}

	public BasePage getCurrentView() {
		Stack stack = getStack(currentGroup);
		return stack == null || stack.isEmpty() ? null : ((StackEntry) stack.peek()).getView();
	}

	/**
	 * Selecting the current group again does nothing. An empty or unregistered group is reset to
	 * its default page, so the group must have been registered with bindGroup before its default
	 * id can be unboxed.
	 */
	public void setGroup(int group){
		int last = currentGroup;
		currentGroup = group;
		if (last != group) {
			Stack stack = getStack(currentGroup);
			if (stack == null || stack.isEmpty()) {
				resetTo((Integer) groupDefaults.get(group));
			} else {
				StackEntry entry = (StackEntry) stack.peek();
				entry = refreshEntry(entry);
				
				showEntry(entry, -1, false, 0);
			}
		}
	}
	
	public int getGroup(){
		return currentGroup;
	}
	
	/**
	 * When the page cannot be created, the stack is left alone. Otherwise every entry is notified
	 * from top to bottom, and the last id popped, the old root, becomes the animation reference.
	 */
	public void resetTo(int pageId) {
		Stack stack = getStack(currentGroup);
		if (stack == null)
			return;
		
		StackEntry entry = createEntry(pageId);
		if (entry != null) {
			int lastPageId = -1;
			while (!stack.isEmpty()) {
				StackEntry root = (StackEntry) stack.pop();
				lastPageId = root.getPageId();
				root.getView().notifyState(1);
			}

			stack.clear();
			stack.push(entry);
			showEntry(entry, lastPageId, true, 0);
		}		
	}

	public void back() {
		popPage(true);
	}

	public void peekPage(int pageId) {
		showPage(pageId, true);
	}

	/**
	 * Notifies only the top page, clears all group data, runs handleExit, clears the pending
	 * purchase and finishes the activity. From then on getStack returns null and navigation calls
	 * return early.
	 */
	public void close() {
		Stack stack = getStack(currentGroup);
		if (stack != null && !stack.isEmpty())
			((StackEntry) stack.peek()).getView().notifyState(1);
		
		if (groupDefaults != null)
			groupDefaults.clear();
		groupDefaults = null;
		
		if (groupStacks != null)
			groupStacks.clear();
		groupStacks = null;
		
		if (defaultStack != null)
			defaultStack.clear();
		defaultStack = null;
		handleExit();
		SdkChecker.clearPending();
		activity.finish();
	}

	/**
	 * Pops until pageId is on top, notifying each removed page and keeping the first top as the
	 * animation reference. For example, popUntil(5) on [5, 101, 102] pops 102 and 101, then shows
	 * 5 with lastPageId 102. An absent id empties the stack, and resetTo then builds the page
	 * fresh.
	 */
	public void popUntil(int pageId) {
		Stack stack = getStack(currentGroup);
		if (stack == null)
			return;
		
		int lastPageId = -1;
		while (!stack.isEmpty()) {
			StackEntry entry = (StackEntry) stack.peek();
			if (lastPageId == -1)
				//作为返回时的动画参数
				lastPageId = entry.getPageId();

			if (entry.getPageId() == pageId)
				break;
			else {
				StackEntry old = (StackEntry) stack.pop();
				old.getView().notifyState(1);
			}
		}

		if (stack.isEmpty()) {
			resetTo(pageId);
		} else {
			StackEntry now = (StackEntry) stack.peek();
			boolean animation = (now.getState() & 2) != 0;

			//若页面不可重用，则需要重新创建一个页面
			if (animation) {
				stack.pop();
				now = createEntry(now.getPageId());
				stack.push(now);
				now = (StackEntry) stack.peek();
			}

			now = refreshEntry(now);
			showEntry(now, lastPageId, animation, 0);
		}
	}
	
	/**
	 * The argument is compared with currentGroup: a match runs back(), otherwise the top entry is
	 * popped with no notifyState and nothing new is shown.
	 */
	public void removePage(int pageId){
		if (pageId == currentGroup)
			back();
		else {
			Stack stack = getStack(currentGroup);
			if (stack == null || stack.size() == 0)
				return;
			
			stack.pop();
		}
	}
	
	/**
	 * Unregistered groups, including the initial -1, share defaultStack; after close both maps and
	 * defaultStack are null, so this returns null.
	 */
	protected Stack getStack(int group){
		Stack stack;
		if (groupStacks == null)
			stack = defaultStack;
		else 
		{
			stack = (Stack) groupStacks.get(group);
			if (stack == null)
				stack = defaultStack;
		}
		return stack;
	}
	
	/**
	 * Each entry wraps the SwitchWidget from createSwitchablePage rather than a page built
	 * directly, and starts with state 1.
	 */
	protected StackEntry createEntry(int pageId){
		BasePage view = ViewFactory.createSwitchablePage(activity, pageId);
		return view == null ? null : new StackEntry(pageId, view);
	}
}
