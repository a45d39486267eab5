/*
 * Connects the GameInterface billing library to the platform service interface. The constructor
 * initializes the library and registers a login listener, so the context must be an Activity.
 * Login does not wait for the library: it reports a hashed device id at once. Purchases pass the
 * pay code and a serial built from the ids stored by setPlatformParas, and the billing result is
 * mapped onto purchaseFinish.
 */
package android.paw.platform.p_cmcc;

import android.app.Activity;
import android.content.Context;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformServiceBase;
import android.paw.platform.PlatformServiceImplCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import java.util.UUID;

public class P_CMCCServiceImpl extends PlatformServiceBase {
	private Context mContext=null;
	private String mGameUserId;
	private String mServerId;
	private String mUserId;
	private PlatformServiceImplCallback mCallbackImpl;
	
	public P_CMCCServiceImpl(PlatformConfig config,Context context,PlatformServiceImplCallback callback) {
		mCallbackImpl=callback;
		mContext=context;
		init();		
	}
	
	// Builds a stable id from the IMEI, the SIM serial and the Android id.
	private String getDeviceID() {  
	    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    String tmDevice, tmSerial, androidId;
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

	    // The UUID's high 64 bits come from the Android id hash. The low bits combine the device
	    // id hash, shifted up 32 places, with the SIM serial hash.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    return deviceUuid.toString();
	} 

	@Override
	public void platformDestroy() {

	}

	@Override
	public void platformInAppPurchase(final String payCode) {
		
		GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj) {
				// Maps the billing result codes 1, 2, 3 and 0 to purchase states 0 to 3.
				if (1 == resultCode) {
					mCallbackImpl.purchaseFinish(0, " ", billingIndex);
				} else if (2 == resultCode) {
					mCallbackImpl.purchaseFinish(1, " ", billingIndex);
				} else if (3 == resultCode) {
					mCallbackImpl.purchaseFinish(2, " ", billingIndex);
				} else if (0 == resultCode) {
					// Any other result code produces no purchaseFinish call.
					mCallbackImpl.purchaseFinish(3, " ", billingIndex);
				}
			}
		};
		GameInterface.doBilling(mContext, true, true, payCode, getPaySerialNo(), payCallback);
	}

	

	@Override
	public void platformLogin() {
		PlatformDataStruct pds=new PlatformDataStruct();
		pds.mPlatformName=getDeviceID();
		mCallbackImpl.loginPlatformFinish(pds);
	}

	@Override
	public void platformLogout() {
		
	}

	@Override
	public void setPlatformParas(String[] paras) {
		mGameUserId=paras[0];
		mServerId=paras[1];
		
	}
	
	void init()
	{
		mUserId = null;
		GameInterface.initializeApp((Activity) mContext);
		GameInterface.setLoginListener(mContext, new GameInterface.ILoginCallback() {
			@Override
			public void onResult(int resultCode, String account, Object arg2) {
				Log.d("vvvv", "Login.Result="+account);
				// Result codes 1 and 2 both store the account in mUserId; any other code leaves
				// mUserId unchanged.
				if(1 == resultCode)
				{
					mUserId=account;
				}
				if(2 == resultCode)
				{
					mUserId=account;
				}
			}
		});
	}

	private String getPaySerialNo() {
		String t_ret=mGameUserId+"_"+mServerId;
		
		// Left-pads with "0" to at least 16 characters: "42_7" becomes twelve zeros followed by
		// "42_7". Strings that are already long enough are kept as they are.
		while(t_ret.length()<16){
			t_ret="0"+t_ret;
		}
		
		return t_ret;
	}
	
	@Override
	public void viewMoreGame()
	{
		GameInterface.viewMoreGames(mContext);
	}
	
	@Override
	public boolean platformMusicEnable()
	{
		return GameInterface.isMusicEnabled();
	}

	@Override
	public void askForExit()
	{
		 GameInterface.exit(mContext, new GameInterface.GameExitCallback() {
				@Override
				public void onCancelExit() {
					
				}

				// Confirming exit finishes the hosting Activity; cancelling does nothing.
				@Override
				public void onConfirmExit() {
					((Activity) mContext).finish();
				}
			});
	}
}
