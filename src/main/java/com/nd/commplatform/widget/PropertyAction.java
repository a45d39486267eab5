/*
 * Click handler that also styles an NdAppPropertyItem. updateView sets the item's icon and label
 * from getIconRes and getTitleRes. When disabled, it greys the icon, hides the arrow and removes
 * itself as click listener; when enabled, it shows them in colour and installs itself. A click
 * runs performAction, which subclasses override along with the two resource getters, and they can
 * read the url field.
 */
package com.nd.commplatform.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nd.commplatform.account.GrayscaleUtil;

public class PropertyAction implements View.OnClickListener {
	private NdAppPropertyItem item;
	protected String url;
	
	protected int getIconRes(){
		return 0;
	}
	
	protected int getTitleRes(){
		return 0;
	}
	
	public void setItem(NdAppPropertyItem item) {
		this.item = item;
	}
	
	protected void performAction() {
	}
	
	@Override
	public void onClick(View v) {
		performAction();
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Does nothing until setItem has been called. The base getters return 0, so a subclass
	 * supplies real resource ids before this is used.
	 */
	public void updateView(boolean enabled) {
		if (item == null){
			return;
		}
		
		if (! enabled) {
			Drawable iDrawable = item.getResources().getDrawable(getIconRes());
			item.icon.setImageDrawable(GrayscaleUtil.grayscaleDrawable(iDrawable));
			item.label.setText(getTitleRes());
			item.arrowView.setVisibility(View.INVISIBLE);
			// A disabled item loses its listener, so clicks no longer reach performAction.
			item.setOnClickListener(null);
		}
		else{
			Drawable iDrawable = item.getResources().getDrawable(getIconRes());
			item.icon.setImageDrawable(iDrawable);
			item.label.setText(getTitleRes());
			item.arrowView.setVisibility(View.VISIBLE);
			item.setOnClickListener(this);
		}
	}
}
