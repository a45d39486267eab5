/*
 * Acts as a platform with no remote account: login reports a UUID derived from device identifiers
 * straight to the callback, and purchase, logout and destroy do nothing.
 */
package android.paw.platform.p_device;

import android.content.Context;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformServiceBase;
import android.paw.platform.PlatformServiceImplCallback;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class P_deviceServiceImpl extends PlatformServiceBase {
	private PlatformServiceImplCallback mCallbackImpl;
	private Context                     mContext;
	
	public P_deviceServiceImpl(PlatformConfig config,Context context,PlatformServiceImplCallback callback) {
		mCallbackImpl=callback;
		mContext=context;
	}

	@Override
	public void platformDestroy() {

	}

	@Override
	public void platformInAppPurchase(String amount) {
		

	}

	@Override
	public void platformLogin() {
		PlatformDataStruct pds=new PlatformDataStruct();
		pds.mPlatformName=getDeviceID();
		// The callback fires synchronously inside platformLogin, on the caller's thread.
		mCallbackImpl.loginPlatformFinish(pds);
	}

	@Override
	public void platformLogout() {

	}
	
	// Builds a stable id from the IMEI, the SIM serial and the Android id.
	public String getDeviceID() {  
	    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    String tmDevice, tmSerial, androidId;
	    // Prefixing with "" turns a null identifier into the text "null", so every hashCode call
	    // has a string to work on.
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

	    // The Android id hash fills the high 64 bits. For the low 64 bits, the device id hash is
	    // shifted up 32 bits and OR'd with the SIM serial hash.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    return deviceUuid.toString();
	} 

}
