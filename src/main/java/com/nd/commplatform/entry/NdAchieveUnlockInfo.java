/*
 * Holds one achievement unlock record, made of an id, a name and a long time value, and moves it
 * across an Android Parcel. CREATOR rebuilds it by reading the fields in exactly the order
 * writeToParcel writes them.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdAchieveUnlockInfo implements Parcelable {
	private String achieveId;
	private long unlockTime;
	private String achieveName;
	
	public static final Parcelable.Creator<NdAchieveUnlockInfo> CREATOR = new Parcelable.Creator<NdAchieveUnlockInfo>() {
		// Reads id, then time, then name; changing the order in writeToParcel without changing it
		// here would shift every later field.
		public NdAchieveUnlockInfo readFromParcel(Parcel src) {
			NdAchieveUnlockInfo result = new NdAchieveUnlockInfo();
			result.achieveId = src.readString();
			result.unlockTime = src.readLong();
			result.achieveName = src.readString();
			return result;
		}
		
		public NdAchieveUnlockInfo[] createArray(int size) {
			NdAchieveUnlockInfo[] result = null;
			
			return result;
		}
		
		@Override
		public NdAchieveUnlockInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		@Override
		public NdAchieveUnlockInfo[] newArray(int size) {
			return createArray(size);
		}		
	};
	
	public NdAchieveUnlockInfo() {
		;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(achieveId);
		dest.writeLong(unlockTime);
		dest.writeString(achieveName);
	}

}
