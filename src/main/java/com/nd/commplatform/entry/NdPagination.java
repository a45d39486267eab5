/*
 * Holds a page index counted from 1 and a page size, defaulting to page 1 of 5 items, and moves
 * both through an Android Parcel. The setters keep the index at least 1 and the size a positive
 * multiple of 5, while readFromParcel copies the two ints as written.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdPagination implements Parcelable {
	private int pageIndex = 1;
	private int pageSize = 5;

	public static final Parcelable.Creator<NdPagination> CREATOR = new Parcelable.Creator<NdPagination>() {
		public NdPagination readFromParcel(Parcel src) {
			NdPagination result = new NdPagination();
			result.pageIndex = src.readInt();
			result.pageSize = src.readInt();
			return result;
		}

		public NdPagination[] createArray(int size) {
			NdPagination[] result = null;

			return result;
		}

		@Override
		public NdPagination createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public NdPagination[] newArray(int size) {
			return createArray(size);
		}
	};

	public NdPagination() {
		;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		// Any index below 1, such as 0 or -3, becomes 1.
		if (this.pageIndex < 1) {
			this.pageIndex = 1;
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		// Zero or negative sizes fall back to 5 before rounding, so -4 becomes 5 and stays 5.
		if (this.pageSize <= 0) {
			this.pageSize = 5;
		}
		// round up to the next multiple of 5
		if (this.pageSize % 5 != 0) {
			// For example, 7 gives 7 - 2 + 5 = 10 and 12 gives 15, while 10 is left as it is.
			this.pageSize = this.pageSize - this.pageSize % 5 + 5;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pageIndex);
		dest.writeInt(pageSize);
	}

}
