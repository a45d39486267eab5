/*
 * Holds a product's id and name, set and read through plain accessors, and sends them through an
 * Android Parcel as two strings, id first and name second.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdBaseProductInfo implements Parcelable {

	private String productId;
	private String productName;		
	
	public static final Parcelable.Creator<NdBaseProductInfo> CREATOR = new Parcelable.Creator<NdBaseProductInfo>() {
		// Reads back the id and then the name, matching writeToParcel; writeString and readString
		// keep a null field null.
		public NdBaseProductInfo readFromParcel(Parcel src) {
			NdBaseProductInfo result = new NdBaseProductInfo();
			result.productId = src.readString();
			result.productName = src.readString();
			return result;
		}
		
		public NdBaseProductInfo[] createArray(int size) {
			NdBaseProductInfo[] result = null;
			
			return result;
		}
		
		@Override
		public NdBaseProductInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		@Override
		public NdBaseProductInfo[] newArray(int size) {
			return createArray(size);
		}		
	};
	
	public NdBaseProductInfo() {
		;
	}
	
	public String getProductId() {
		return productId;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the layout CREATOR expects; swapping these two lines would swap id and
		// name on the receiving side.
		dest.writeString(productId);
		dest.writeString(productName);
	}
}
