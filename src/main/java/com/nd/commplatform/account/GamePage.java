package com.nd.commplatform.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.widget.BasePage;

/**
 * Page 4, which the bottom bar's game tab (tab 3) opens: the game the SDK runs in, with its icon
 * and name. No page of the source opens under id 4, so this one is written from that tab.
 */
public class GamePage extends BasePage {

	public GamePage(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.gamePage, null);
	}

	@Override
	protected void prepare() {
		cancelable = false;
		reloadable = false;
		label = getContext().getString(ResourceIds.StringIds.gamePageTitle);
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = false;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
		PackageManager packages = getContext().getPackageManager();
		ApplicationInfo game = getContext().getApplicationInfo();
		((ImageView) findViewById(ResourceIds.ViewIds.gameImage)).setImageDrawable(game.loadIcon(packages));
		((TextView) findViewById(ResourceIds.ViewIds.gameLabel)).setText(game.loadLabel(packages));
	}

	@Override
	protected void onDataLoaded(boolean forceReload, int state) {
	}
}
