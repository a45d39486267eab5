/*
 * Wraps a single NdMyBaseInfo and sends it through an Android Parcel as one nested Parcelable.
 * With no accessors, the field is set only when CREATOR reads a parcel.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdMyUserInfo implements Parcelable {
	private NdMyBaseInfo baseInfo;

	public static final Parcelable.Creator<NdMyUserInfo> CREATOR = new Parcelable.Creator<NdMyUserInfo>() {
		public NdMyUserInfo readFromParcel(Parcel src) {
			NdMyUserInfo result = new NdMyUserInfo();
			// NdMyBaseInfo's own loader is used so that its CREATOR can be found; a null written
			// by writeToParcel reads back as null.
			result.baseInfo = src.readParcelable(NdMyBaseInfo.class
					.getClassLoader());
			return result;
		}
		
		public NdMyUserInfo[] createArray(int size) {
			NdMyUserInfo[] result = null;
			
			return result;
		}

		@Override
		public NdMyUserInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public NdMyUserInfo[] newArray(int size) {
			return createArray(size);
		}
	};
	
	public NdMyUserInfo() {
		;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(baseInfo, 0);
	}
}
