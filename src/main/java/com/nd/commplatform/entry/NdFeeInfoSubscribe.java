/*
 * Holds a subscription fee part as two ints, period and duration, with plain accessors, and moves
 * them through an Android Parcel with period first; NdFeeInfo nests it as its subscribe part.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdFeeInfoSubscribe implements Parcelable {
	private int period;
	private int duration;
	
	public static final Parcelable.Creator<NdFeeInfoSubscribe> CREATOR = new Parcelable.Creator<NdFeeInfoSubscribe>() {
		// Reads period and then duration. Both are ints, so swapping the order on one side would
		// not fail but would silently exchange the two values.
		public NdFeeInfoSubscribe readFromParcel(Parcel src) {
			NdFeeInfoSubscribe result = new NdFeeInfoSubscribe();
			result.period = src.readInt();
			result.duration = src.readInt();
			return result;
		}
		
		public NdFeeInfoSubscribe[] createArray(int size) {
			NdFeeInfoSubscribe[] result = null;
			
			return result;
		}
		
		@Override
		public NdFeeInfoSubscribe createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		@Override
		public NdFeeInfoSubscribe[] newArray(int size) {
			return createArray(size);
		}		
	};
	
	public NdFeeInfoSubscribe() {
		;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(period);
		dest.writeInt(duration);
	}
}
