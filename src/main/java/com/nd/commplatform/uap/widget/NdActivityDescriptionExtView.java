/*
 * Shows an activity description whose text may hold web addresses, and makes the text clickable
 * when it does. setDescriptionText puts the text in the description view, collects every match of
 * urlPattern into links, and then binds or clears the click listener. A click opens the single URL
 * directly or, with several, shows a dialog listing them, and the chosen one is opened through a
 * VIEW intent. Child views are found only in onFinishInflate, so setDescriptionText must be called
 * after inflation.
 */
package com.nd.commplatform.uap.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;
import com.nd.commplatform.widget.NdTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 活动简介（带超链接）视图
 * 
 * 
 */
public class NdActivityDescriptionExtView extends RelativeLayout {
	private NdTextView descriptionView;
	public TextView subtitleView;
	/**
	 * Holds the URLs from the current text. A later text without URLs clears the array and click
	 * listener.
	 */
	private CharSequence[] links;
	private static final Pattern urlPattern = Pattern.compile("http(s)?://([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&=]*)?");
	
	public NdActivityDescriptionExtView(Context context) {
		super(context);
	}

	public NdActivityDescriptionExtView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdActivityDescriptionExtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void bindLinkClick() {
		descriptionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// links is non-null whenever this listener is set, because setDescriptionText
				// clears the listener together with the array.
				if (links.length == 1)
					openUrl((String) links[0]);
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setItems(links, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openUrl((String) links[which]);
						}
					});
					AlertDialog alertDialog = builder.show();
					alertDialog.setCanceledOnTouchOutside(false);
				}
			}
		});
	}

	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		getContext().startActivity(intent);
	}

	private void initViews() {
		descriptionView = (NdTextView) findViewById(ResourceIds.ViewIds.activity_description);
		descriptionView.setContentColor(0xFF000000);
		descriptionView.setContentSize(15);
		subtitleView = (TextView) findViewById(ResourceIds.ViewIds.activity_subtitle);
	}
	
	public void setDescriptionText(CharSequence text) {
		descriptionView.setContent(text);
		Matcher matcher = urlPattern.matcher(text);
		List<CharSequence> urls = new ArrayList<CharSequence>(2);
		while (matcher.find()) {
			urls.add(matcher.group());
		}
		int count = urls.size();
		if (count > 0) {
			links = new CharSequence[count];
			urls.toArray(links);
			bindLinkClick();
		} else {
			links = null;
			descriptionView.setOnClickListener(null);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
