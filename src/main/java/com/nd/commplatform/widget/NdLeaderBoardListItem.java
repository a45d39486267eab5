/*
 * Leaderboard row exposing name, avatar, score and rank views, found by resource ID once inflation
 * has finished.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 排行榜列表项视图
 * 
 * 
 */
public class NdLeaderBoardListItem extends RelativeLayout {
	public TextView name;
	public ImageView avatar;
	public TextView score;
	public TextView rank;
	
	public NdLeaderBoardListItem(Context context) {
		super(context);
	}

	public NdLeaderBoardListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdLeaderBoardListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		name = (TextView) findViewById(ResourceIds.ViewIds.list_item_name);
		avatar = (ImageView) findViewById(ResourceIds.ViewIds.list_item_avatar);
		// The score sits under the shared list_item_info ID. Only the rank uses an ID specific to
		// the leaderboard.
		score = (TextView) findViewById(ResourceIds.ViewIds.list_item_info);
		rank =  (TextView) findViewById(ResourceIds.ViewIds.leaderboard_rank);
	}
	
	/**
	 * Every field stays null until this callback runs.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
