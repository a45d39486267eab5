/*
 * Thumbnail variant of IconActivityBinder. It shows a default app icon and loads the image through
 * queryApp instead of queryPortrait. It passes the constant 1 where the portrait version passes
 * the screen class. A delivered icon with a bitmap replaces the placeholder, and its name is
 * stored back as the data source's image id. Otherwise the default icon stays.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.uap.widget.NdActivityDescriptionPlusImageView;

public class ThumbnailActivityBinder extends IconActivityBinder {
	
	public ThumbnailActivityBinder(NdActivityDescriptionPlusImageView descriptionView,
			ImageActivityDescription dataSource) {
		super(descriptionView, dataSource);
	}
	
	@Override
	protected void loadIcon() {
		NdActivityDescriptionPlusImageView activityDescriptionView = (NdActivityDescriptionPlusImageView)descriptionView;
		// The inherited bindData calls this override after setting the header and body, so the
		// text is already shown while the icon loads.
		activityDescriptionView.plusImage.setImageResource(ResourceIds.DrawableIds.defaultAppIcon);
		
		AccountService instance = AccountService.getInstance();
		ResultCallback cachePortraitCallback = new ResultCallback() {
			public void onIconLoaded(int responseCode, NdIcon iconImage) {
				if (iconImage != null) {
					Bitmap iconBitmap = iconImage.getBitmap();
					if (iconBitmap != null) {
						((NdActivityDescriptionPlusImageView)descriptionView).plusImage.setImageBitmap(iconBitmap);
						ImageActivityDescription realDataSource = (ImageActivityDescription)dataSource;
						realDataSource.setImageId(iconImage.getName());
					}
				}
			}
			@Override
			public void callback(int returnCode, Object object) {
			
				onIconLoaded(returnCode, (NdIcon)object);
			}
		};
		
		ImageActivityDescription realDataSource = (ImageActivityDescription)dataSource;
		instance.queryApp(realDataSource.getImageUrl(), realDataSource.getImageKey(), 
			1, descriptionView.getContext(), cachePortraitCallback);
	}
}
