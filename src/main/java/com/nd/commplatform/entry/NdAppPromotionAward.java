/*
 * Describes one promotion award, made of an int id and amount plus title, description and icon URL
 * strings, and sends it through an Android Parcel. The ints go through writeInt and the strings
 * through writeValue, so each read call in readFromParcel mirrors one write in writeToParcel.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdAppPromotionAward implements Parcelable {	
	/**
	 * 编号
	 */
	private int awardId;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 说明
	 */
	private String description;
	/**
	 * 抵扣数量
	 */
	private int amount;
	/**
	 * 图标URL
	 */
	private String iconUrl;	
	
	public static final Parcelable.Creator<NdAppPromotionAward> CREATOR = new Parcelable.Creator<NdAppPromotionAward>() {
		// Reads id, title, description, amount and icon URL in the order they were written;
		// readValue restores a null string as null.
		public NdAppPromotionAward readFromParcel(Parcel src) {
			NdAppPromotionAward result = new NdAppPromotionAward();
			result.awardId = src.readInt();
			result.title = (String)src.readValue(String.class.getClassLoader());
			result.description = (String)src.readValue(String.class.getClassLoader());
			result.amount = src.readInt();
			result.iconUrl = (String)src.readValue(String.class.getClassLoader());
			return result;
		}
		
		// Returns a sized array with every slot null, as newArray requires.
		public NdAppPromotionAward[] createArray(int size) {
			return new NdAppPromotionAward[size];
		}
		
		@Override
		public NdAppPromotionAward createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		@Override
		public NdAppPromotionAward[] newArray(int size) {
			return createArray(size);
		}
	};
	
	public NdAppPromotionAward() {
		;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(awardId);
		dest.writeValue(title);
		dest.writeValue(description);
		dest.writeInt(amount);
		dest.writeValue(iconUrl);
	}

}
