/*
 * Carries one custom event through an Android Parcel: a long time, name, label and value strings,
 * and an int type. The fields are private with no accessors, so only CREATOR sets them, from a
 * parcel.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdCustomEvent implements Parcelable {
	
	private long eventTime;//事件发生时间
	private String eventName;//事件名称	
	private String eventLabel;//事件描述	
	private String eventValue;//事件参数	
	private int eventType;//事件类型	
		
	public static final Parcelable.Creator<NdCustomEvent> CREATOR = new Parcelable.Creator<NdCustomEvent>() {
		public NdCustomEvent readFromParcel(Parcel src) {
			NdCustomEvent result = new NdCustomEvent();
			// Reads a long, three strings and then an int, the exact sequence of writeToParcel;
			// the time is a raw long, taken as written.
			result.eventTime = src.readLong();
			result.eventName = src.readString();
			result.eventLabel = src.readString();
			result.eventValue = src.readString();
			result.eventType = src.readInt();
			return result;
		}
		
		public NdCustomEvent[] createArray(int size) {
			NdCustomEvent[] result = null;
			
			return result;
		}
		
		@Override
		public NdCustomEvent createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		@Override
		public NdCustomEvent[] newArray(int size) {
			return createArray(size);
		}
	};
	
	public NdCustomEvent() {
		;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(eventTime);
		dest.writeString(eventName);
		dest.writeString(eventLabel);
		dest.writeString(eventValue);
		dest.writeInt(eventType);
	}

}
