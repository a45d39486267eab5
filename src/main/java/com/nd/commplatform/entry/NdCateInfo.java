/*
 * Holds a category id and name and moves them through an Android Parcel as two strings, id first;
 * CREATOR reads them back in that order.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdCateInfo implements Parcelable {
	private String cateId; //分类ID	
	private String cateName; //分类名称	
		
	public static final Parcelable.Creator<NdCateInfo> CREATOR = new Parcelable.Creator<NdCateInfo>() {
		public NdCateInfo readFromParcel(Parcel src) {
			NdCateInfo result = new NdCateInfo();
			result.cateId = src.readString();
			result.cateName = src.readString();
			return result;
		}
		
		public NdCateInfo[] createArray(int size) {
			NdCateInfo[] result = null;
			
			return result;
		}
		
		@Override
		public NdCateInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		@Override
		public NdCateInfo[] newArray(int size) {
			return createArray(size);
		}
	};
	
	public NdCateInfo() {
		;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with readFromParcel, which takes the first string as the id and the
		// second as the name.
		dest.writeString(cateId);
		dest.writeString(cateName);
	}

}
