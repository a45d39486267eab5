/*
 * List row for choosing a friend. It implements Checkable by passing isChecked, setChecked and
 * toggle to a radio button found by id after inflation, so a ListView in choice mode can drive the
 * radio state. It also exposes icon, name and description views for the adapter.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.commplatform.account.core.ResourceIds;

public class NdPayFriendListItem extends LinearLayout implements Checkable {
	
	private RadioButton radioButton;
	public ImageView iconView;
	public TextView nameView;
	public TextView descView;
	
	public NdPayFriendListItem(Context context) {
		super(context);
	}
	
	public NdPayFriendListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean isChecked() {
		return radioButton.isChecked();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		radioButton = (RadioButton)findViewById(ResourceIds.IdRes.payFriendRadio);
		// Every row starts unchecked, whatever the XML sets.
		radioButton.setChecked(false);
		iconView = (ImageView)findViewById(ResourceIds.IdRes.payFriendIcon);
		nameView = (TextView)findViewById(ResourceIds.IdRes.payFriendName);
		descView = (TextView)findViewById(ResourceIds.IdRes.payFriendDesc);
		// The description is shown on a single line, with newlines shown as spaces.
		descView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		
	}

	@Override
	public void setChecked(boolean checked) {
		radioButton.setChecked(checked);
	}

	@Override
	public void toggle() {
		radioButton.toggle();		
	}
}
