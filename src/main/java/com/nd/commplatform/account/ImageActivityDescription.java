/*
 * Adds an image to ActivityDescription: subclasses supply the image URL and file key used to
 * download it, and they receive the loaded image's id back.
 */
package com.nd.commplatform.account;

public abstract class ImageActivityDescription extends ActivityDescription {

	public ImageActivityDescription(Object data) {
		super(data);
	}
	
	/**
	 *  获得图片的URL
	 * @return 图片URL
	 */	
	protected abstract String getImageUrl();
	
	/**
	 *  设置图片ID（指文件名等唯一标识，而非file_key）
	 * @param imageId（指文件名等唯一标识，而非file_key）
	 */
	protected abstract void setImageId(String imageId);
	
	/**
	 *  获得图片的file_key，用以下载图片
	 * @return file_key
	 */	
	protected abstract String getImageKey();
}
