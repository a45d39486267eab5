/*
 * Fills an NdSysMessageAppView from an EntryGroup: the title is set, the arrow and click handling
 * are switched by the group's count text, and an icon is queried from AccountService and drawn
 * when it arrives. A click launches ProfileLauncher with that same count text.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.message.widget.NdSysMessageAppView;

/**
 * @Description Message app view binder
 */
public class AppMessageBinder implements View.OnClickListener {
	
	private NdSysMessageAppView appView;
	private EntryGroup message;
	
	public AppMessageBinder(NdSysMessageAppView appView, EntryGroup message) {
		this.appView = appView;
		this.message = message;
	}
	
	private void openApp() {
		ProfileLauncher.launch(message.getCountText());
	}
	
	private void bindView() {
		appView.titleView.setText(
				message.getId()
				);
		// Only a count text other than the literal "110000" makes the view clickable with a
		// visible arrow; for that value the arrow is hidden and no listener is set.
		if (!"110000".equals(
				message.getCountText())) {
			appView.arrowView.setVisibility(View.VISIBLE);
			appView.setOnClickListener(this);
		} else {
			appView.arrowView.setVisibility(View.GONE);
		}
		
		AccountService service = AccountService.getInstance();
		
		ResultCallback listener = new ResultCallback() {
			
			@Override
			public void callback(int status, Object icon) {
				NdIcon ndIcon = (NdIcon) icon;
				if (ndIcon != null) {
					Bitmap bitmap = ndIcon.getBitmap();
					if (bitmap != null) {
						// The icon's name is written back into the group through setKey before the
						// bitmap is shown.
						message.setKey(ndIcon.getName());
						appView.icon.setImageBitmap(bitmap);
					}
				}
			}
		};		
		service.queryApp(message.getCountText(),
				message.getName(), 1, 
				appView.getContext(), listener);
	}
	
	/**
	 * Rebinds the whole view, issuing a new icon query on each call.
	 */
	public void refresh() {
		bindView();
	}

	@Override
	public void onClick(View v) {
		openApp();
	}
}
