/*
 * Describes one promotion, made of a numeric id and type plus title, subtitle, image URL, link URL
 * and end time as strings, and moves it through an Android Parcel. The int fields go through
 * writeInt and readInt, the strings through writeValue and readValue, and both sides walk the
 * seven fields in the same order.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdAppPromotion implements Parcelable {
	/**
	 * 编号
	 */
	private int promotionId;
	/**
	 * 标题
	 */
	private String title;	
	/**
	 * 副标题
	 */
	private String subtitle;
	/**
	 * 图片URL
	 */
	private String imageUrl;
	/**
	 * 类型
	 */
	private int type;
	/**
	 * Sent between type and endTime in the parcel.
	 */
	private String linkUrl;
	/**
	 * 过期时间
	 */
	private String endTime;
	
	public static final Parcelable.Creator<NdAppPromotion> CREATOR = new Parcelable.Creator<NdAppPromotion>() {
		public NdAppPromotion readFromParcel(Parcel src) {
			NdAppPromotion result = new NdAppPromotion();
			result.promotionId = src.readInt();
			// readValue reads the type tag that writeValue put in front of each string, so a null
			// title comes back as null; the String class loader is the loader argument that
			// readValue takes.
			result.title = (String)src.readValue(String.class.getClassLoader());
			result.subtitle = (String)src.readValue(String.class.getClassLoader());
			result.imageUrl = (String)src.readValue(String.class.getClassLoader());
			result.type = src.readInt();
			result.linkUrl = (String)src.readValue(String.class.getClassLoader());
			result.endTime = (String)src.readValue(String.class.getClassLoader());
			return result;
		}
		
		// Backs newArray with a real array of the requested size, with every slot starting null.
		public NdAppPromotion[] createArray(int size) {
			return new NdAppPromotion[size];
		}
		
		@Override
		public NdAppPromotion createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		@Override
		public NdAppPromotion[] newArray(int size) {
			return createArray(size);
		}
	};
	
	public NdAppPromotion() {
		;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(promotionId);
		dest.writeValue(title);
		dest.writeValue(subtitle);
		dest.writeValue(imageUrl);
		dest.writeInt(type);
		dest.writeValue(linkUrl);
		dest.writeValue(endTime);
	}

}
