/*
 * Keeps recycled views in last-in, first-out order. pop returns the most recently pushed view, or
 * null when the pool is empty.
 */
package com.bridetra.platform.p;

import android.view.View;

import java.util.LinkedList;

public class ViewPool {

	private LinkedList views = new LinkedList();
	
	public View pop() {
		if(views.isEmpty()) return null;
		return (View)views.removeFirst();
	}
	
	public void push(View view) {
		views.addFirst(view);
	}
	
	public boolean isEmpty() {
		return views.isEmpty();
	}
}
