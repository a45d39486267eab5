/*
 * Connects the Wandoujia account and pay plugin to PlatformServiceBase. The constructor
 * initialises PayConfig with the app key and secret. Login reports "uid_token" through the
 * callback. Purchases carry a serial built from the user and server ids stored by
 * setPlatformParas, so that call must come first or the serial holds "null" parts.
 */
package android.paw.platform.p_wdj;

import android.content.Context;
import android.os.Handler;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformServiceBase;
import android.paw.platform.PlatformServiceImplCallback;
import android.util.Log;

import com.brarofen.sdk.plugin.paydef.LoginCallBack;
import com.brarofen.sdk.plugin.paydef.PayCallBack;
import com.brarofen.sdk.plugin.paydef.User;
import com.brarofen.sdk.plugin.paydef.WandouAccount;
import com.brarofen.sdk.plugin.paydef.WandouOrder;
import com.brarofen.sdk.plugin.paydef.WandouPay;
import com.brarofen.sdk.plugin.paysdkimpl.PayConfig;
import com.brarofen.sdk.plugin.paysdkimpl.WandouAccountImpl;
import com.brarofen.sdk.plugin.paysdkimpl.WandouPayImpl;
import com.brarofen.wandoujiapaymentplugin.utils.MSG;

public class P_WDJServiceImpl extends PlatformServiceBase
{
	private Context mContext;
	private Handler mHandler;
	private PlatformServiceImplCallback mCallbackImpl;
	private WDJPlatformConfig mConfig;
	
	private WandouAccount account = new WandouAccountImpl();
	private WandouPay wandoupay = new WandouPayImpl();
	
	private String mGameUserId, mServerId;
	
	public P_WDJServiceImpl(PlatformConfig config, Context context, PlatformServiceImplCallback callback)
	{
		mConfig = (WDJPlatformConfig)config;
		mCallbackImpl = callback;
		mContext = context;
		mHandler = new Handler(mContext.getMainLooper());
		PayConfig.init(mContext, mConfig.mAppKeyId, mConfig.mSecretkey);
	}

	@Override
	public void platformDestroy()
	{
	}

	@Override
	public void platformInAppPurchase(String purchaseInfo)
	{
		String[] temp = purchaseInfo.split(";");
		// The format is "text;amount": temp[0] becomes the order's second argument and temp[1] is
		// multiplied by 100, e.g. "Gems;6" gives 600.
		long amount = Integer.parseInt(temp[1]) * 100;
		WandouOrder wandouOrder = new WandouOrder(mConfig.mAppName, temp[0], amount);
		wandouOrder.setOut_trade_no(getPaySerialNo());
		wandoupay.pay(mContext, wandouOrder, new PayCallBack() {
	
			@Override
			public void onSuccess(User user, WandouOrder wandouOrder) {
				Log.w("DemoPay", "onSuccess:" + wandouOrder); 
				// Success reports status 0 and error reports status 1, each with a blank second
				// argument and the order's desc.
				mCallbackImpl.purchaseFinish(0, " ", wandouOrder.desc);
			}
			
			@Override
			public void onError(User user, WandouOrder wandouOrder) {
				Log.w("DemoPay", "onError:" + wandouOrder); 
				mCallbackImpl.purchaseFinish(1, " ", wandouOrder.desc);
			}
		});
	}
	
	// 订单号左侧补0至50位
	private String getPaySerialNo(){
		// User "123" and server "5" give "123_5", which is left-padded with 45 zeros to reach 50
		// characters. Strings already 50 characters or longer are kept unchanged.
		String serialno = mGameUserId + "_" + mServerId;
		while(serialno.length() < 50)
		{
			serialno = "0" + serialno;
		}
		return serialno;
	}

	@Override
	public void platformLogin()
	{
		account.doLogin(mContext, new LoginCallBack()
		{

			@Override
			public void onSuccess(User user, int code)
			{
				Log.w("login", "success:+" + user);
				Long id = user.getUid();
				user.getNick();
				String token = user.getToken();

				PlatformDataStruct pds = new PlatformDataStruct();
				// Uid 42 with token "t" gives "42_t".
				pds.mPlatformName = id + "_" + token;
				mCallbackImpl.loginPlatformFinish(pds);
			}

			@Override
			public void onError(int code, String msg)
			{
				Log.e("Error", MSG.trans(msg));
				// The plugin message is translated by MSG.trans and reported with failure code 2.
				mCallbackImpl.loginPlatformFailed(2, MSG.trans(msg));
			}
		});
	}

	@Override
	public void platformLogout()
	{
		// A null callback is passed, so the logout outcome is never reported.
		account.doLogout(mContext, null);
	}
	
	@Override
	public void setPlatformParas(String[] paras)
	{
		// paras[0] must be the game user id and paras[1] the server id.
		mGameUserId = paras[0];
		mServerId = paras[1];
	}
	
}
