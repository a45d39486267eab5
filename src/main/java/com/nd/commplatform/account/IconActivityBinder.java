/*
 * Extends the basic binder to show a portrait beside the description. bindData first sets the
 * header and body, then loadIcon shows a default portrait. It then asks AccountService for the
 * real one by image URL, file key and screen class. When the callback delivers an icon with a
 * bitmap, the image is replaced and the icon's name is written back to the data source as its
 * image id.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.uap.widget.NdActivityDescriptionPlusImageView;

public class IconActivityBinder extends ActivityDescriptionBinder {
	
	public IconActivityBinder(NdActivityDescriptionPlusImageView descriptionView,
			ImageActivityDescription dataSource) {
		super(descriptionView, dataSource);
	}
	
	protected void loadIcon() {
		// The constructor accepts only NdActivityDescriptionPlusImageView and
		// ImageActivityDescription, and these casts rely on that.
		NdActivityDescriptionPlusImageView activityDescriptionView = (NdActivityDescriptionPlusImageView)descriptionView;
		// The placeholder stays if the callback delivers a null icon or a null bitmap.
		activityDescriptionView.plusImage.setImageResource(ResourceIds.DrawableIds.defaultPortrait);
		
		AccountService instance = AccountService.getInstance();
		ResultCallback cachePortraitCallback = new ResultCallback() {	
			public void onIconLoaded(int responseCode, NdIcon iconImage) {
				if (iconImage != null) {
					Bitmap iconBitmap = iconImage.getBitmap();
					if (iconBitmap != null) {
						NdActivityDescriptionPlusImageView activityDescriptionView = 
								(NdActivityDescriptionPlusImageView) descriptionView;
						activityDescriptionView.plusImage.setImageBitmap(iconBitmap);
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
		instance.queryPortrait(realDataSource.getImageUrl(), realDataSource.getImageKey(), 
			DateUtils.getScreenClass(descriptionView.getContext()), descriptionView.getContext(), cachePortraitCallback);
	}
	
	@Override
	public void bindData() {
		super.bindData();
		// Runs after the text binding, so the header and body are shown while the portrait loads.
		loadIcon();
	}
}
