/*
 * Gates entry to the game on a license check: onCreate builds a checker keyed to this package and
 * the device's ANDROID_ID, each onResume starts a check, and the checker answers through allow or
 * dontAllow. allow opens the game and finishes this screen, while dontAllow hands the user to the
 * helper to acquire a license.
 */
package com.cyrenor.fet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;

import net.peltarel.android.licensing.AESObfuscator;
import net.peltarel.android.licensing.AcquireLicenseHelper;
import net.peltarel.android.licensing.LicenseChecker;
import net.peltarel.android.licensing.LicenseCheckerCallback;

public class LicenseCheckActivity extends Activity implements
		LicenseCheckerCallback {
	
	private static LicenseChecker licenseChecker;
	private static final byte[] salt = new byte[] {};
	//声明一个静态变量，用来指向你自己定义的这个license类activity对象
	public static LicenseCheckActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//声明并将自己的这个license类activity放入instance中
		instance=this;
		String deviceId = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String packageName = this.getPackageName();
		AESObfuscator aesObfuscator = new AESObfuscator(salt, packageName,
				deviceId);
		licenseChecker = new LicenseChecker(this, aesObfuscator);
	}

	@Override
	public void allow() {

		Intent intent = new Intent(this, AndroidThreeKingdomsActivity.class);
		this.startActivity(intent);
		this.finish();

	}

	@Override
	public void dontAllow(final DontAllowReason reason,
			final AcquireLicenseHelper helper) {
		// Posts the helper call to the UI thread, whatever thread dontAllow is called on.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Any other reason matches no case and does nothing.
				switch (reason) {
				case MISSING_MARKET_CLIENT:
					helper.helpAcquire(LicenseCheckActivity.this,
							"com.cyrenor.fet.NO_LICENSE");
					break;
				case NO_LICENSE:
					helper.helpAcquire(LicenseCheckActivity.this,
							"com.cyrenor.fet.MISSING_MARKET_CLIENT");
					break;
				}

			}
		});
	}

	@Override
	public void onDestroy() {
		Log.d("fet autho", "fet destroy");
		super.onDestroy();
		// The checker is static, so the next onCreate replaces it.
		licenseChecker.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen checks again.
		licenseChecker.checkAccess(this);
	}

}
