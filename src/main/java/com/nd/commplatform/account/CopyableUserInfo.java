/*
 * User-info value that carries one extra string on top of NdUserInfo and can build a
 * field-by-field copy of itself.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.entry.NdUserInfo;

public class CopyableUserInfo extends NdUserInfo implements Cloneable {
    
	/**
	 * Starts as an empty string rather than null, so getExtra returns null only after
	 * setExtra(null).
	 */
	private String extra = "";

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	protected Object clone() {
		CopyableUserInfo copyUserInfo = new CopyableUserInfo();

		copyUserInfo.setRealName(getRealName());
		copyUserInfo.setPhone(getPhone());
		copyUserInfo.setEmail(getEmail());
		copyUserInfo.setCity(getCity());
		copyUserInfo.setRegionCode(getRegionCode());
		copyUserInfo.setVerifyToken(getVerifyToken());
		copyUserInfo.setNickName(getNickName());
		copyUserInfo.setIdNumber(getIdNumber());
		copyUserInfo.setAvatarId(getAvatarId());
		copyUserInfo.setExtra(getExtra());
		copyUserInfo.setBirthday(getBirthday());
		copyUserInfo.setSignature(getSignature());
		copyUserInfo.setUserName(getUserName());

		return copyUserInfo;
	}
}
