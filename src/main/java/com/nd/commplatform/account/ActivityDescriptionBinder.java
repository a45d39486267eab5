/*
 * Puts an ActivityDescription's header into the description view's main text and its body into the
 * view's subtitle. Subclasses extend bindData to load an image as well.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.uap.widget.NdActivityDescriptionExtView;

public class ActivityDescriptionBinder {

	protected NdActivityDescriptionExtView descriptionView;
	protected ActivityDescription dataSource;
	
	public ActivityDescriptionBinder(NdActivityDescriptionExtView descriptionView
		, ActivityDescription dataSource) {
		this.descriptionView = descriptionView;
		this.dataSource = dataSource;
	}
	
	/**
	 * 将ActivityDescription的头部和描述绑定到描述视图
	 */
	public void bindData() {
		descriptionView.setDescriptionText(dataSource.getHeader());
		descriptionView.subtitleView.setText(dataSource.getBody());
	}
}
