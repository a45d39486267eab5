/*
 * Describes an icon by URL, name and an optional Bitmap, with a type defaulting to 1 and a visible
 * flag defaulting to true, and sends all five through an Android Parcel. setType filters the
 * values it accepts, while readFromParcel assigns type straight from the parcel.
 */
package com.nd.commplatform.entry;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class NdIcon implements Parcelable  {
	private String url;
	private String name;
	private Bitmap bitmap;
	private int type = 1;
	private boolean visible = true;

	public static final Parcelable.Creator<NdIcon> CREATOR = new Parcelable.Creator<NdIcon>() {
		public NdIcon readFromParcel(Parcel src) {
			NdIcon result = new NdIcon();
			result.type = src.readInt();
			result.url = src.readString();
			result.name = src.readString();
			// The Bitmap is nested as a Parcelable; a null bitmap written by writeToParcel reads
			// back as null.
			result.bitmap = (Bitmap)src.readParcelable(Bitmap.class.getClassLoader());
			result.visible = src.readInt() != 0;
			return result;
		}
		
		public NdIcon[] createArray(int size) {
			NdIcon[] result = null;
			return result;
		}

		@Override
		public NdIcon createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public NdIcon[] newArray(int size) {
			return createArray(size);
		}
	};
	
	public NdIcon() {
		;
	}

	public String getUrl() {
		return url;
	}
	
	/**
	 * For example, setType(2) stores 2, while setType(7) or setType(-1) leaves the previous type,
	 * which is 1 on a new icon.
	 */
	public void setType(int type) {
		// only the types 0 to 3 are accepted, others are ignored
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
			this.type = type;
			break;
		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(url);
		dest.writeString(name);
		dest.writeParcelable(bitmap, 0);
		dest.writeInt(visible ? 1 : 0);
	}
}
