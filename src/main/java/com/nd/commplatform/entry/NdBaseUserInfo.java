/*
 * Carries the four string fields of a listed user so Android can pass it through a Parcel.
 * writeToParcel writes uin, nickName, checkSum and realName, and CREATOR reads them back in that
 * same order, so both sides must change together. Some accessor pairs share one field.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The short form of a user in lists: uin, nickname, icon checksum and real name, parcelled in
 * that order.
 */
public class NdBaseUserInfo implements Parcelable {
	private String uin;
	private String nickName;
	private String checkSum;
	private String realName;

	/**
	 * Rebuilds an instance field by field from a Parcel; newArray only allocates an array of the
	 * requested size, full of nulls.
	 */
	public static final Parcelable.Creator<NdBaseUserInfo> CREATOR = new Parcelable.Creator<NdBaseUserInfo>() {
		@Override
		public NdBaseUserInfo createFromParcel(Parcel src) {
			NdBaseUserInfo result = new NdBaseUserInfo();
			// Reads must follow writeToParcel's order exactly; swapping two lines would silently
			// put one string into another field.
			result.uin = src.readString();
			result.nickName = src.readString();
			result.checkSum = src.readString();
			result.realName = src.readString();
			return result;
		}

		@Override
		public NdBaseUserInfo[] newArray(int size) {
			return new NdBaseUserInfo[size];
		}
	};

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/** The name a row shows: the nickname. */
	public String getDisplayName() {
		return nickName;
	}

	/**
	 * Writes the same field as setNickName, so whichever of the two runs last wins.
	 */
	public void setDisplayName(String displayName) {
		this.nickName = displayName;
	}

	/** The key the portrait is loaded and cached under: the icon checksum. */
	public String getNickname() {
		return checkSum;
	}

	/**
	 * Stores into checkSum, so it overwrites what setCheckSum set, and the reverse.
	 */
	public void setNickname(String nickname) {
		this.checkSum = nickname;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uin);
		dest.writeString(nickName);
		dest.writeString(checkSum);
		dest.writeString(realName);
	}
}
