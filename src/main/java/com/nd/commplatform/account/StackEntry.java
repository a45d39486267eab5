/*
 * Pairs a page id with its page inside a navigation stack; state starts at 1, and ViewNavigator
 * tests bits 1 and 2 to decide rebuilding.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.widget.BasePage;

class StackEntry {
	protected int pageId;
	protected BasePage view;
	
	protected int state;
	
	public StackEntry(int pageId, BasePage page){
		this.pageId = pageId;
		this.view = page;
		this.state = 1;
	}
	
	public int getPageId(){
		return pageId;
	}
	
	public BasePage getView(){
		return view;
	}
	
	public int getState(){
		return state;
	}
}
