/*
 * Copies the helper's last found code into the field and enables commit. It never calls refresh,
 * so the helper must be refreshed before fillVerifyCode.
 */
package com.bridetra.platform.verify;

import android.widget.Button;
import android.widget.EditText;

/**
 * Puts the code a PhoneVerifyHelper found into the code field.
 */
public class VerifyCodeBinder {
	private final PhoneVerifyHelper helper;

	public VerifyCodeBinder(PhoneVerifyHelper helper) {
		this.helper = helper;
	}

	/** Fills the field and enables commit; false when no code was found. */
	public boolean fillVerifyCode(EditText codeEdit, Button commit) {
		String code = helper.getVerifyCode();
		// With no code, both the field and the button are left as they were.
		if (code == null) {
			return false;
		}
		codeEdit.setText(code);
		commit.setEnabled(true);
		return true;
	}
}
