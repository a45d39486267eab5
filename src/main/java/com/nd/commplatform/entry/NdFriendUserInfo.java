/*
 * Describes a friend entry, made of a nested NdBaseUserInfo, a remark, a nickname and an int
 * relation, and moves it through an Android Parcel. The fields have package access, so classes in
 * this package can read and set them directly as well as through the accessors.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdFriendUserInfo implements Parcelable {
	NdBaseUserInfo user;
	String remark;
	String nickname;
	int relation;

	public static final Parcelable.Creator<NdFriendUserInfo> CREATOR = new Parcelable.Creator<NdFriendUserInfo>() {
		public NdFriendUserInfo readFromParcel(Parcel src) {
			NdFriendUserInfo result = new NdFriendUserInfo();
			// The nested user is read with this class's loader rather than NdBaseUserInfo's; a
			// user written as null reads back as null.
			result.user = src.readParcelable(NdFriendUserInfo.class
					.getClassLoader());
			result.remark = src.readString();
			result.nickname = src.readString();
			result.relation = src.readInt();
			return result;
		}
		
		public NdFriendUserInfo[] createArray(int size) {
			NdFriendUserInfo[] result = null;
			
			return result;
		}

		@Override
		public NdFriendUserInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public NdFriendUserInfo[] newArray(int size) {
			return createArray(size);
		}
	};
	
	public NdFriendUserInfo() {
		
	}
	
	public NdBaseUserInfo getUser() {
		return user;
	}
	
	public void setRelation(int relation) {
		this.relation = relation;
	}
	
	public void setUser(NdBaseUserInfo user) {
		this.user = user;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The nested user goes first, with no extra write flags, ahead of the three plain fields.
		dest.writeParcelable(user, 0);
		dest.writeString(remark);
		dest.writeString(nickname);
		dest.writeInt(relation);
	}

}
