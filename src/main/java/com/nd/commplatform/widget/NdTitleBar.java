/*
 * Title bar built entirely in code: a background, left and right buttons pinned to the edges, and
 * a single-line title centred in the space between them. initViews creates the buttons before the
 * title, whose holder is placed relative to the buttons' ids. Callers set the text with setTitle
 * and show, hide or rewire each button through setLeftButton and setRightButton, which both use
 * updateButton.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.account.core.ResourceIds;

public class NdTitleBar extends RelativeLayout {
	private TextView titleView;
	private Button leftButton;
	private Button rightButton;
	
	public NdTitleBar(Context context) {
		super(context);
		initViews();
	}
	
	public NdTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public NdTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
		
	private void initViews() {
		setBackgroundResource(ResourceIds.DrawableIds.titleBarBackground);
		// The buttons are created first, and initTitle's holder refers to their ids in its
		// RIGHT_OF and LEFT_OF rules.
		initLeftButton();
		initRightButton();
		initTitle();
	}

	/**
	 * A hidden button is set to INVISIBLE, so it keeps its space and the title stays centred in
	 * the same place. Text and listener change only when the button is shown, so a hidden button
	 * keeps its earlier label and listener.
	 */
	private static void updateButton(Button b, boolean visiable, String label, OnClickListener l) {
		if (!visiable) {
			b.setVisibility(View.INVISIBLE);
		}
		else {
			b.setVisibility(View.VISIBLE);
			b.setText(label);
			b.setOnClickListener(l);
		}
	}

	private void initLeftButton() {
		leftButton = new Button(super.getContext());
		// This fixed id lets the title holder place itself with RIGHT_OF.
		leftButton.setId(ResourceIds.IdRes.titleBarLeftButton);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// A 10-pixel left margin; setMargins takes raw pixels, not density-independent units.
		lp.setMargins(10, 0, 0, 0);
		addView(leftButton, lp);
		
		leftButton.setTextSize(16);
		leftButton.setTextColor(Color.WHITE);
		leftButton.setBackgroundResource(ResourceIds.DrawableIds.titleBarLeftButtonBackground);
		leftButton.setGravity(Gravity.CENTER);
	}

	private void initRightButton() {
		rightButton = new Button(super.getContext());
		rightButton.setId(ResourceIds.IdRes.titleBarRightButton);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins(0, 0, 10, 0);
		addView(rightButton, lp);
		
		rightButton.setTextColor(Color.WHITE);
		rightButton.setTextSize(16);
		rightButton.setBackgroundResource(ResourceIds.DrawableIds.titleBarRightButtonBackground);
	}

	private void initTitle() {
		Context ctx = super.getContext();
		
		// Holder between the two buttons; the title is centred inside it
		RelativeLayout centerLayout = new RelativeLayout(ctx);		
		// Fills the width between the two buttons, so a long title is ellipsized at the holder's
		// edge and is not drawn under a button.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, ResourceIds.IdRes.titleBarLeftButton);
		lp.addRule(RelativeLayout.LEFT_OF, ResourceIds.IdRes.titleBarRightButton);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);		
		addView(centerLayout, lp);
		
		titleView = new TextView(ctx);
		titleView.setId(ResourceIds.IdRes.titleBarTitle);
		titleView.setSingleLine();
		// Newlines show as spaces and, together with setSingleLine, an overlong title ends in an
		// ellipsis.
		titleView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextAppearance(ctx, ResourceIds.StyleRes.titleBarTitleText);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerLayout.addView(titleView, lp1);
	}

	public void setTitle(String s) {
		titleView.setText(s);
	}

	public void setLeftButton(boolean visiable, String label, OnClickListener l) {
		// Pass false to hide the button; the label and listener are then ignored.
		updateButton(leftButton, visiable, label, l);
	}

	public void setRightButton(boolean visiable, String label, OnClickListener l) {
		updateButton(rightButton, visiable, label, l);
	}
}
