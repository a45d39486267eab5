/*
 * Static helpers that read app, session and device state. Several getters and setters only forward
 * to fields of the LoginManager singleton, and the pairs cross names: setSdkValue writes the value
 * getGameId reads, and setSdkOption writes the value getGameKey reads. getChannelId reads a
 * manifest meta-data value once, then serves it from its own preferences file.
 */
package com.bridetra.platform.p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.login.LoginManager;

public class DeviceInfo {
	private static LogHelper logger = LogHelper.create(DeviceInfo.class.getName());

	public static String getUserToken() {
		String token = null;
		token = AppContext.getInstance().getSession().getToken();
		return token;
	}

	/**
	 * 获取包名
	 * 
	 * @param context
	 *            上下文对象
	 * @return 返回包名
	 * 
	 */
	public static String getPackageName(final Context context) {
		String packageName = "";
		packageName = context.getPackageName();
		return packageName;
	}

	public static void hideKeyboard(final Activity act) {
		// Without a focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (act.getCurrentFocus() != null) {
			((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Only the class of toActivity is used. With CLEAR_TOP plus SINGLE_TOP, an existing instance
	 * on the task stack is brought to the front and the activities above it are finished. It then
	 * receives the intent through onNewIntent instead of being recreated.
	 */
	public static void startActivityClearTop(final Activity fromActivity, final Activity toActivity) {
		final Intent intent = new Intent();
		intent.setClass(fromActivity, toActivity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		fromActivity.startActivity(intent);
	}

    public static void setSdkValue(final String value) {
        LoginManager.getInstance().setExchangeRatio(value);
    }

    public static String getSdkValue() {
        // Returns the order id field, not the value setSdkValue stores.
        return LoginManager.getInstance().getOrderId();
    }

    public static String getAppName(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // The dk_default_game_name string is the fallback when the package lookup throws. The
        // variable holds the app label, not a version.
        String versionName = context.getString(ResourceUtil.getStringId(context,"dk_default_game_name"));
        try {
            versionName = (String) packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(packageManager);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    public static void setSdkOption(final String value){
        LoginManager.getInstance().setGameBiName(value);
    }
    public static String getGameId()
    {
        return LoginManager.getInstance().getExchangeRatio();
    }
    public static String getGameKey()
    {
        return LoginManager.getInstance().getGameBiName();
    }
    public static String getGameSecret()
    {
        return LoginManager.getInstance().getAmount();
    }
    public static String getGameName()
    {
        return LoginManager.getInstance().getPayDesc();
    }
    public static String getAppVersionName(){
        return SimInfo.getAppVersion();
    }


    public static String getChannelId(){
        SharedPreferences preference = AppContext.getInstance().getContext().getSharedPreferences("dkchannelid",
                android.content.Context.MODE_PRIVATE);
        String channelId = preference.getString("channelid",null);
        // Only the first call reaches the manifest. Whatever getMetaData returns, including its
        // -100 fallback for a missing key, is stored and returned on later calls.
        if(channelId == null){
            channelId = SimInfo.getMetaData("DUOKUSDK_CHANNEL");
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("channelid", channelId);
            editor.commit();
        }

        return channelId;
    }
}
