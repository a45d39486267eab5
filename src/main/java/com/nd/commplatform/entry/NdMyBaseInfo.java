/*
 * Parcelable with no state: writeToParcel writes nothing and CREATOR returns a fresh empty
 * instance, so a round trip through a Parcel consumes no bytes.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The base part of the own user's info that NdMyUserInfo wraps; it carries no fields of its own
 * yet.
 */
public class NdMyBaseInfo implements Parcelable {
	public static final Parcelable.Creator<NdMyBaseInfo> CREATOR = new Parcelable.Creator<NdMyBaseInfo>() {
		@Override
		public NdMyBaseInfo createFromParcel(Parcel src) {
			return new NdMyBaseInfo();
		}

		@Override
		public NdMyBaseInfo[] newArray(int size) {
			return new NdMyBaseInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, to match createFromParcel, which reads nothing.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
