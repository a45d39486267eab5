/*
 * Reads the error code through BaseResult, then status and phone; a reply without status reads as
 * 0, which is neither 1 nor 2.
 */
package com.bridetra.platform.model;

import com.bridetra.platform.result.BaseResult;

import org.json.JSONObject;

/**
 * Reply to find password: status 1 an SMS went to the bound phone, 2 no phone bound (hotline).
 */
public class PhoneVerifyResult extends BaseResult {
	private int status;
	private String phone;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		status = json.optInt("status");
		phone = json.optString("phone");
	}

	public int getStatus() { return status; }
	public String getPhone() { return phone; }
}
