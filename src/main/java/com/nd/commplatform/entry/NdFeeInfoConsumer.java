/*
 * Holds a consume-type fee part, made of an int type, an array of item id strings and an int
 * count, and sends it through an Android Parcel. The array travels with its length in front, so
 * readFromParcel can size a new array before filling it.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdFeeInfoConsumer implements Parcelable {
	private int type;
	private String[] itemIds;
	private int count;	
	
	public static final Parcelable.Creator<NdFeeInfoConsumer> CREATOR = new Parcelable.Creator<NdFeeInfoConsumer>() {
		public NdFeeInfoConsumer readFromParcel(Parcel src) {
			NdFeeInfoConsumer result = new NdFeeInfoConsumer();
			result.type = src.readInt();
			// The length written by writeToParcel sizes the array and readStringArray then fills
			// it. For example, a written length of 3 gives a three-slot array filled from the
			// strings that follow.
			result.itemIds = new String[src.readInt()];
			src.readStringArray(result.itemIds);
			result.count = src.readInt();
			return result;
		}
		
		public NdFeeInfoConsumer[] createArray(int size) {
			NdFeeInfoConsumer[] result = null;
			
			return result;
		}
		
		@Override
		public NdFeeInfoConsumer createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		@Override
		public NdFeeInfoConsumer[] newArray(int size) {
			return createArray(size);
		}		
	};
	
	public NdFeeInfoConsumer() {
		;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String[] getItemIds() {
		return itemIds;
	}
	
	public void setItemIds(String[] itemIds) {
		this.itemIds = itemIds;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(itemIds.length);
		dest.writeStringArray(itemIds);
		dest.writeInt(count);
	}

}
