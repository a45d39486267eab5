/*
 * Wraps the a_2 singleton. The constructor configures it from PBridetraPlatformConfig, sets its
 * orientation and forwards its logout event to the callback. Login runs on the main thread and
 * turns result codes into finish or failure callbacks. Each purchase gets a fresh order id and a
 * payload built from the ids passed to setPlatformParas.
 */
package android.paw.platform.p_bridetra;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformServiceBase;
import android.paw.platform.PlatformServiceImplCallback;
import android.util.Log;

import com.bridetra.platform.a_2;
import com.bridetra.platform.b_2;
import com.bridetra.platform.c_2;

import java.util.UUID;

public class P_bridetraServiceImpl extends PlatformServiceBase {
	private PlatformServiceImplCallback mCallbackImpl;
	private Context                     mContext;
	private PBridetraPlatformConfig        mConfig;
	private String mGameUserId;
    private String mServerId;
    private Handler mHandler;
    private c_2.a mOnExitChargeCenterListener;
    
	
	public P_bridetraServiceImpl(PlatformConfig config,Context context,PlatformServiceImplCallback callback) {
		mConfig=(PBridetraPlatformConfig)config;
		mCallbackImpl=callback;
		mContext=context;
		mHandler=new Handler(mContext.getMainLooper());
		

	
		mOnExitChargeCenterListener = new c_2.a() {
			@Override
			public void doOrderCheck(boolean isNeedCheck, String orderID) {
				Log.d("test", "orderid == " + orderID);
			}
		}; 
		
        b_2 config1 = new b_2();
        config1.a(((b_2.a) null).ONLINE_Game);
        config1.a(mConfig.appId);
        config1.b(mConfig.appKey);
		
		a_2.a().a(mContext, config1);
		int orientation;
		// Only an mOrientation of 0 selects b_2.b; 1 or any other value falls through to b_2.a.
		if (mConfig.mOrientation == PBridetraPlatformConfig.orientation_portarit)
		{
			
	        orientation = b_2.b;
		}
		else
		{
	        orientation	= b_2.a;
		}
        a_2.a().a(orientation);
		a_2.a().a(new c_2.c() {
			@Override
			public void onUserLogout() {

				mCallbackImpl.logoutPlatformFinish();

			}
		});
	}
	
	@Override
	public void platformDestroy() {
		a_2.a().b((Activity)(mContext));
	}

	@Override
	public void platformInAppPurchase(String amount) {
		// A random UUID with its hyphens removed gives a 32-character hex order id.
		String strOrderId = UUID.randomUUID().toString().replace("-", "").trim();
		// amount must be decimal integer text; anything else throws NumberFormatException before
		// the order starts.
		int price = Integer.parseInt(amount);
	
		Log.d("test", "cooOrderSerial:"+strOrderId);
		a_2.a().a((Activity)(mContext), 10, "钻石", strOrderId, price, getPaySerialNo(), mOnExitChargeCenterListener);
	}

	@Override
	public void platformLogin() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				a_2.a().a((Activity)(mContext), new c_2.b() {
					@Override
					public void onLoginProcess(int callbackCode) {
		
						switch (callbackCode) {
						case 1021: {

							PlatformDataStruct pds=new PlatformDataStruct();
							// On code 1021 the platform name joins three a_2 values with "|". Code
							// 1106 reports failure 2, and every other code is ignored.
							pds.mPlatformName=a_2.a().e()+"|"+a_2.a().d()+"|"+a_2.a().f();
							mCallbackImpl.loginPlatformFinish(pds);
						}
							break;
						case 1106:
							mCallbackImpl.loginPlatformFailed(2, "网络连接");
							break;
						default:
							break;
						}
					}
				});
			}	
		});
		
	}

	@Override
	public void platformLogout() {

	}
    
    private String getPaySerialNo() {
		// Joins the user id and the server id with "_", for example "42_7". Before
		// setPlatformParas runs, both are null and the result is "null_null".
		String t_ret=mGameUserId+"_"+mServerId;
		
		return t_ret;
	}

	@Override
	public void setPlatformParas(String[] paras) {
		mGameUserId = paras[0];
		mServerId = paras[1];
		
	}


}
