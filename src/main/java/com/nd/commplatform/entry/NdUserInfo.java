/*
 * Holds a user's profile in twelve fields and lets Android pass it between components through a
 * Parcel. writeToParcel and CREATOR.createFromParcel walk the fields in one fixed order, so adding
 * or reordering a field means editing both together. All fields are strings except the
 * Gender-typed birthday, which travels as a Serializable. Two methods turn stored codes into
 * readable place names through CityTable, which needs a Context.
 */
package com.nd.commplatform.entry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.widget.CityTable;

/**
 * A user's profile, as GetUserInfoRequest fills it and UpdateUserInfoRequest sends it; the
 * fields are parcelled in declaration order.
 */
public class NdUserInfo implements Parcelable {
	private String userName;
	private String nickName;
	private String email;
	private String phone;
	private String realName;
	/**
	 * Typed Gender although named birthday. It is the one field parcelled with writeSerializable
	 * rather than writeString, so Gender has to implement Serializable for the round trip to
	 * compile and work.
	 */
	private Gender birthday;
	/**
	 * Holds the code that getAvatarUrl looks up; what a null or unknown code yields is decided by
	 * CityTable.getNameByCode.
	 */
	private String avatarId;
	/**
	 * Holds the code that getAvatarUrlForRegion looks up in the same table.
	 */
	private String regionCode;
	private String signature;
	private String idNumber;
	private String verifyToken;
	private String city;

	public static final Parcelable.Creator<NdUserInfo> CREATOR = new Parcelable.Creator<NdUserInfo>() {
		@Override
		public NdUserInfo createFromParcel(Parcel src) {
			NdUserInfo result = new NdUserInfo();
			result.userName = src.readString();
			result.nickName = src.readString();
			result.email = src.readString();
			result.phone = src.readString();
			result.realName = src.readString();
			// readSerializable returns Object, so the cast is needed; a null birthday written by
			// writeSerializable reads back as null.
			result.birthday = (Gender) src.readSerializable();
			result.avatarId = src.readString();
			result.regionCode = src.readString();
			result.signature = src.readString();
			result.idNumber = src.readString();
			result.verifyToken = src.readString();
			result.city = src.readString();
			return result;
		}

		@Override
		public NdUserInfo[] newArray(int size) {
			return new NdUserInfo[size];
		}
	};

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public Gender getBirthday() {
		return birthday;
	}

	public void setBirthday(Gender birthday) {
		this.birthday = birthday;
	}

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	/** Name of the province (held as avatarId, the Province field). */
	public String getAvatarUrl(Context context) {
		// Looks the code up again on every call; nothing is cached in this object.
		return CityTable.getInstance(context).getNameByCode(avatarId);
	}

	/** Name of the city (held as regionCode, the City field). */
	public String getAvatarUrlForRegion(Context context) {
		return CityTable.getInstance(context).getNameByCode(regionCode);
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getVerifyToken() {
		return verifyToken;
	}

	public void setVerifyToken(String verifyToken) {
		this.verifyToken = verifyToken;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the layout createFromParcel expects; writeString takes null, and the field
		// reads back as null.
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(realName);
		dest.writeSerializable(birthday);
		dest.writeString(avatarId);
		dest.writeString(regionCode);
		dest.writeString(signature);
		dest.writeString(idNumber);
		dest.writeString(verifyToken);
		dest.writeString(city);
	}
}
