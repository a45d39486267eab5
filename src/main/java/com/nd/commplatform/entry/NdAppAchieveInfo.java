/*
 * Carries one game's achievement entry through an Android Parcel: app id and name, icon and locked
 * icon, an unlock flag, summary, detail, unlock time as text and package name, filled through
 * setters. writeToParcel and CREATOR's readFromParcel handle the nine fields in one fixed order,
 * so any added field must go into both at the same position.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdAppAchieveInfo implements Parcelable {
	private String appId;            //游戏应用ID	
	private String appName;			//游戏名字	
	private String iconUrl;			//游戏图标	
	private boolean unlocked;		//是否已解锁	
	private String summary;		//成就摘要信息
	private String detail;			//成就详细介绍	
	private String unlockTime;		//解锁时间
	private String lockedIcon;		//锁住状态Icon
	private String packageName;		//游戏包名

	public static final Parcelable.Creator<NdAppAchieveInfo> CREATOR = new Parcelable.Creator<NdAppAchieveInfo>() {
		// Rebuilds an entry field by field in the same sequence writeToParcel uses; a mismatch
		// misreads every field after it rather than failing.
		public NdAppAchieveInfo readFromParcel(Parcel src) {
			NdAppAchieveInfo result = new NdAppAchieveInfo();
			result.appId = src.readString();
			result.appName = src.readString();
			result.iconUrl = src.readString();
			// The flag travels as an int; any nonzero value reads back as true, and writeToParcel
			// only ever sends 1 or 0.
			result.unlocked = src.readInt() != 0;
			result.summary = src.readString();
			result.detail = src.readString();
			result.unlockTime = src.readString();
			result.lockedIcon = src.readString();
			result.packageName = src.readString();
			return result;
		}
		
		public NdAppAchieveInfo[] createArray(int size) {
			NdAppAchieveInfo[] result = null;
			
			return result;
		}

		@Override
		public NdAppAchieveInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public NdAppAchieveInfo[] newArray(int size) {
			return createArray(size);
		}
	};
	
	public NdAppAchieveInfo() {
		;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		dest.writeString(appName);
		dest.writeString(iconUrl);
		// Packs the flag as 1 or 0 so the != 0 check in readFromParcel can turn it back into a
		// boolean.
		dest.writeInt(unlocked ? 1 : 0);
		dest.writeString(summary);
		dest.writeString(detail);
		dest.writeString(unlockTime);
		dest.writeString(lockedIcon);
		dest.writeString(packageName);
	}

	public boolean isUnlocked() {
		return unlocked;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Unlock time is kept as text, not a number, and is returned exactly as set or as read from
	 * the parcel.
	 */
	public String getUnlockTime() {
		return unlockTime;
	}

	public void setUnlockTime(String unlockTime) {
		this.unlockTime = unlockTime;
	}

	public void setLockedIcon(String lockedIcon) {
		this.lockedIcon = lockedIcon;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
