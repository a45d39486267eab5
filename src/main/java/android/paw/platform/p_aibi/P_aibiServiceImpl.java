/*
 * Connects the game to a web login and purchase platform. Login and purchase requests are posted
 * to the main thread, where each opens a CustomDialog showing a page whose URL UrlUtil builds.
 * When the login dialog reaches the callback URL, a flag is set and the page body is passed
 * through a JavaScript bridge that splits out the uid and token and reports them to the callback.
 * setPlatformParas stores the user and server ids that the purchase URL needs, so it must run
 * before a purchase.
 */
package android.paw.platform.p_aibi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformServiceBase;
import android.paw.platform.PlatformServiceImplCallback;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.apk.tw.util.UrlUtil;
import com.apk.tw.widget.CustomDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

public class P_aibiServiceImpl extends PlatformServiceBase {
	private PlatformServiceImplCallback mCallbackImpl;
	private Context                     mContext;
	private String                     mGameUserId;
    private String                     mServerId;
    private Handler                    mHandler;
    /**
     * Set on the UI thread and read in showSource, which WebView calls on another thread, hence
     * volatile.
     */
    private volatile boolean           mCallbackReached;
    
    public P_aibiServiceImpl(PlatformConfig config,Context context,PlatformServiceImplCallback callback) {
		mCallbackImpl = callback;
		mContext = context;
		// Bound to the main looper so dialogs are built on the UI thread whatever thread calls
		// login or purchase.
		mHandler=new Handler(mContext.getMainLooper());
}
    @Override
	public void platformDestroy() {
	}

	@Override
	public void platformInAppPurchase(final String p_amount) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				payView(p_amount);
			}
		});

	}

	@Override
	public void platformLogin() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				loginView();
			}
		});
	}

	@Override
	public void platformLogout() {
	}

    
    private String getPaySerialNo() {
		// Epoch milliseconds as decimal text; two calls in the same millisecond give the same
		// serial.
		String t_ret = "" + (new Date().getTime());

		return t_ret;
	}

	@Override
	public void setPlatformParas(String[] paras) {
		// Expects the user id first and the server id second; fewer than two entries throws
		// ArrayIndexOutOfBoundsException.
		mGameUserId = paras[0];
		mServerId = paras[1];
		String url = UrlUtil.getApkUserLoginRecordUrl(mServerId, mGameUserId, mGameUserId,
				getDeviceID());
		// Blocks the calling thread and only logs the response lines; any failure is printed and
		// swallowed, and the ids stay set.
		try {
			URL myURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			while (((inputLine = buffer.readLine()) != null)) {
				Log.d("mss", inputLine);
			}
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public class InJavaScriptLocalObj {

		// The login page body holds the uid and the token separated by "<br>"; taken only from the callback page.
		@SuppressWarnings("null")
		@JavascriptInterface
		public void showSource(String html) {
			if (!mCallbackReached)
				return;
			// Cleared at once so any later call is ignored until the callback page is reached
			// again.
			mCallbackReached = false;
			// The extra separator and limit -1 guarantee two elements: "123<br>abc" gives
			// ["123","abc",""], and "123" gives ["123",""], so the token becomes empty instead of
			// out of bounds.
			String t_html = html + "<br>";
			String[] htmlStrings = t_html.split("<br>", -1);
			android.util.Log.d("uid", "uid:" + htmlStrings[0]);
			android.util.Log.d("token", "token received");

			PlatformDataStruct pds = new PlatformDataStruct();
			pds.mPlatformName = htmlStrings[0] + "|" + htmlStrings[1];
			mCallbackImpl.loginPlatformFinish(pds);
		}
	}

    
    @SuppressLint("JavascriptInterface")
	private void loginView() {
		String url = UrlUtil.getApkUserLoginUrl("-1", getDeviceID());
		final int types = mContext.getResources().getIdentifier(
				"selectorDialog", "style", mContext.getPackageName());
		// mContext must be an Activity or this cast throws; types is 0 if no selectorDialog style
		// exists.
		final CustomDialog customDialog = new CustomDialog((Activity) mContext, url,
				types);
		customDialog.setBackgroundColorTransparent();
		customDialog.setUpdateView(new CustomDialog.UpdateView() {

			@Override
			public void payfinish(WebView wv, String url, CustomDialog cd) {
				android.util.Log.d("uuu", url);
				if (url.equals("http://login.example/sdk/login_callback")) {
					// Set before the script runs so that showSource accepts the call it triggers.
					mCallbackReached = true;
					wv.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('body')[0].innerHTML);");
					cd.dismiss();
				}
			}

			@Override
			public void close(CustomDialog d) {
				d.dismiss();
			}
		});
		// Registered as local_obj, the name the injected script calls.
		customDialog.getWebView().addJavascriptInterface(
				new InJavaScriptLocalObj(), "local_obj");
		customDialog.show();
	}

    private void payView(String goodsId) {
		String url = UrlUtil.getApkUserPurchaseUrl(getPaySerialNo(), mServerId,
				mGameUserId, goodsId,getDeviceID());

		int types = mContext.getResources().getIdentifier("selectorDialog",
				"style", mContext.getPackageName());
		final CustomDialog customDialog = new CustomDialog((Activity) mContext, url,
				types);
		customDialog.setBackgroundColorTransparent();
		customDialog.setUpdateView(new CustomDialog.UpdateView() {

			@Override
			public void payfinish(WebView wv, String url, CustomDialog cd) {
				// Purchase pages are only logged; nothing is reported to the callback.
				android.util.Log.d("uuu", url);
			}

			@Override
			public void close(CustomDialog d) {
				d.dismiss();
			}
		});
		customDialog.show();
	}

// Builds a stable id from the IMEI, the SIM serial and the Android id.
public String getDeviceID() {  
    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    String tmDevice, tmSerial, androidId;
    // Concatenating with "" turns a null value into the text "null", so hashCode never sees null.
    tmDevice = "" + tm.getDeviceId();
    tmSerial = "" + tm.getSimSerialNumber();
    androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

    // The Android id hash forms the high 64 bits; in the low 64 bits, the IMEI hash is shifted up
    // 32 bits and OR-ed with the SIM serial hash.
    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
    return deviceUuid.toString();
}
}
