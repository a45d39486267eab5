/*
 * Records one purchase and sends it through an Android Parcel: product id and name, order id,
 * price and amount as doubles, an int count and a remark. Unlike most classes here, both sides go
 * through the accessors. readFromParcel fills the object with setters and writeToParcel reads it
 * back with getters, so any logic added to an accessor also runs during parcelling.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdBuyInfo implements Parcelable {
	private String productId;
	private String productName;
	private String orderId;
	private double price;
	private double amount;
	private int count;
	private String remark;
	

	public static final Parcelable.Creator<NdBuyInfo> CREATOR = new Parcelable.Creator<NdBuyInfo>() {
		// Calls the setters in the field order writeToParcel uses: three strings, two doubles, an
		// int, then a string. Reading a double where a string was written would misplace every
		// later field.
		public NdBuyInfo readFromParcel(Parcel src) {
			NdBuyInfo result = new NdBuyInfo();
			result.setProductId(src.readString());
			result.setProductName(src.readString());
			result.setOrderId(src.readString());
			result.setPrice(src.readDouble());
			result.setAmount(src.readDouble());
			result.setCount(src.readInt());
			result.setRemark(src.readString());
			return result;
		}
		
		public NdBuyInfo[] createArray(int size) {
			NdBuyInfo[] result = null;
			return result;
		}

		@Override
		public NdBuyInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public NdBuyInfo[] newArray(int size) {
			return createArray(size);
		}
	};
	
	public NdBuyInfo() {
		
	}
	
	public String getProductId() {
		return productId;
	}
	
	public void setPrice(double price) {
		this.price = price;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getOrderId() {
		return orderId;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public double getPrice() {
		return price;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public double getAmount() {
		return amount;
	}

	public int getCount() {
		return count;
	}

	public String getRemark() {
		return remark;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each getter here must stay paired with the setter at the same position in
		// readFromParcel.
		dest.writeString(getProductId());
		dest.writeString(getProductName());
		dest.writeString(getOrderId());
		dest.writeDouble(getPrice());
		dest.writeDouble(getAmount());
		dest.writeInt(getCount());
		dest.writeString(getRemark());
	}

}
