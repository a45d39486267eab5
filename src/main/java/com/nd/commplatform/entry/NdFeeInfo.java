/*
 * Describes how an item is charged: a currency type defaulting to BEAN91, a free flag, optional
 * consumer and subscribe parts, and a small bit set of flags. writeToParcel nests the two parts as
 * Parcelables and readFromParcel restores them with their own class loaders.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdVirtualCurrency.CurrencyType;

public class NdFeeInfo implements Parcelable {
	private NdVirtualCurrency.CurrencyType currency = CurrencyType.BEAN91;
	private boolean free = false;
	private NdFeeInfoConsumer consumer;
	private NdFeeInfoSubscribe subscribe;
	private int flags = 0;

	public static final Parcelable.Creator<NdFeeInfo> CREATOR = new Parcelable.Creator<NdFeeInfo>() {
		public NdFeeInfo readFromParcel(Parcel src) {
			NdFeeInfo result = new NdFeeInfo();
			// Currency is sent as a Serializable, so readSerializable returns the enum constant,
			// which is cast back.
			result.currency = (CurrencyType) src.readSerializable();
			result.free = src.readInt() != 0;
			// Each nested part is read with its own class's loader; a null part written with
			// writeParcelable reads back as null.
			result.consumer = src.readParcelable(NdFeeInfoConsumer.class
					.getClassLoader());
			result.subscribe = src.readParcelable(NdFeeInfoSubscribe.class
					.getClassLoader());
			result.flags = src.readInt();
			return result;
		}

		public NdFeeInfo[] createArray(int size) {
			NdFeeInfo[] result = null;
			return result;
		}

		@Override
		public NdFeeInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public NdFeeInfo[] newArray(int size) {
			return createArray(size);
		}
	};

	public NdFeeInfo() {
		;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Builds the value bit by bit from zero, so any other bits are dropped. For example,
	 * setFlags(13), binary 1101, keeps 1 and 4 and stores 5.
	 */
	public void setFlags(int flags) {
		// only the bits 1, 2 and 4 are kept
		int newFlags = 0;
		if ((flags & 1) != 0) {
			newFlags = newFlags | 1;
		}
		if ((flags & 2) != 0) {
			newFlags = newFlags | 2;
		}
		if ((flags & 4) != 0) {
			newFlags = newFlags | 4;
		}
		
		this.flags =newFlags;
		
	}

	public void setConsumer(NdFeeInfoConsumer consumer) {
		this.consumer = consumer;
	}

	public void setSubscribe(NdFeeInfoSubscribe subscribe) {
		this.subscribe = subscribe;
	}

	public void setCurrency(NdVirtualCurrency.CurrencyType currency) {
		this.currency = currency;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public NdFeeInfoConsumer getConsumer() {
		return consumer;
	}

	public NdFeeInfoSubscribe getSubscribe() {
		return subscribe;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(currency);
		dest.writeInt(free ? 1 : 0);
		dest.writeParcelable(consumer, 0);
		dest.writeParcelable(subscribe, 0);
		// this.flags is needed because the parameter named flags here holds the Parcel write
		// flags, not the fee flags.
		dest.writeInt(this.flags);
	}

}
