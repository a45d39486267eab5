package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nd.commplatform.widget.BasePage;

import java.net.URLDecoder;

/**
 * Handles a pay page's "DownApp" link: the first parameter holding an http address is the app to
 * fetch; after the user agrees, DownloadLauncher downloads it. Returns false when the link holds no
 * address, so the web view goes on with it.
 */
class DownloadHandler {

	boolean showDownloadPrompt(BasePage page, final Context context, String url) {
		String link = null;
		for (String part : url.split("&")) {
			int eq = part.indexOf('=');
			String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1));
			if (value.startsWith("http")) {
				link = value;
				break;
			}
		}
		if (link == null) {
			return false;
		}
		final String address = link;
		new AlertDialog.Builder(context).setMessage(address)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadLauncher.startDownload(address, null, null, 0, context);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
		return true;
	}
}
