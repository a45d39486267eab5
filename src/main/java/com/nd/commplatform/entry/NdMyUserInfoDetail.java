/*
 * Wraps one NdUserInfo and moves it through an Android Parcel as a nested Parcelable; the field
 * has no accessors and is filled only by CREATOR.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdMyUserInfoDetail implements Parcelable {
	private NdUserInfo userInfo;

	public static final Parcelable.Creator<NdMyUserInfoDetail> CREATOR = new Parcelable.Creator<NdMyUserInfoDetail>() {
		public NdMyUserInfoDetail readFromParcel(Parcel src) {
			NdMyUserInfoDetail result = new NdMyUserInfoDetail();
			result.userInfo = src.readParcelable(NdUserInfo.class.getClassLoader());
			return result;
		}

		public NdMyUserInfoDetail[] createArray(int size) {
			NdMyUserInfoDetail[] result = null;

			return result;
		}

		@Override
		public NdMyUserInfoDetail createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public NdMyUserInfoDetail[] newArray(int size) {
			return createArray(size);
		}
	};

	public NdMyUserInfoDetail() {
		;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written with no extra flags, as the single entry that readFromParcel reads back with
		// NdUserInfo's class loader.
		dest.writeParcelable(userInfo, 0);
	}

}
