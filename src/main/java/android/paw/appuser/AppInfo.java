/*
 * Keeps static Google-account state: the chosen account, the current game activity and one HTTP
 * client that every task shares. Callers first call setUIActivityAndChoiceGoogleAccount. When an
 * auth-token request finishes, GetAuthTokenCallback either shows the intent the account manager
 * returned or starts GetCookieTask and reports the account name to native code. GetCookieTask then
 * trades the token for a login cookie and sends two requests that carry that cookie.
 */
package android.paw.appuser;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.paw.PawAndroid;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @brief Google帐号相关信息
 *
 */
public class AppInfo {

	/** 当前Google用户选择帐号 */
	public static Account mChoiceGoogleAccount;
	/** http请求容器类 */
	public static DefaultHttpClient mHttpClient = null;
	/** 当前界面Activity */
	public static AndroidThreeKingdomsActivity mUIAct;
	/**
	 * A single client is built when the class loads, so its cookie store and parameters are shared
	 * by every task below.
	 */
	static
	{
		mHttpClient = new DefaultHttpClient();
	}

	/**
	 * @brief google注册回调
	 *
	 */
	public static class GetAuthTokenCallback implements AccountManagerCallback<Bundle> {
		/**
		 * getResult blocks until the account manager answers, and any exception it throws is
		 * turned into a popup notice.
		 */
		public void run(AccountManagerFuture<Bundle> result) {
			Bundle bundle;
			Intent intent = null;
			try {
				bundle = result.getResult();
				intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
				// A returned intent means the user must confirm access first, so nothing is
				// reported to native code on this pass.
				if (intent != null) {
					// User input required
					mUIAct.startActivity(intent);
				} else {
					// The cookie task only starts here and runs in the background, so the native
					// login calls below run without waiting for it to finish.
					onGetAuthToken(bundle);
					PawAndroid.setSNSInfomation(PawAndroid.mNativeLoginPointer, AppInfo.mChoiceGoogleAccount.name);
					PawAndroid.snsHttpLoginFinish(PawAndroid.mNativeLoginPointer);
					PawAndroid.setCCodePurchaseMode(PawAndroid.PlatformType.PT_GOOGLE.ordinal());
					PawAndroid.setLoginingFinish();
				} 
			} catch (OperationCanceledException e) {
				PawAndroid.popNotice("request was canceled for any reason");
			} catch (AuthenticatorException e) {
				PawAndroid.popNotice("there was an error communicating with the authenticator or if the authenticator returned an invalid response");
			} catch (IOException e) {
				PawAndroid.popNotice("an IOException while communicating with the authentication server");
			} 
		}
	}

	public static class AuthenticatedRequestTask extends AsyncTask<String, Void, HttpResponse> {
		@Override
		protected HttpResponse doInBackground(String... urls) {
			// Stays null when the request throws, so onPostExecute receives null on failure.
			HttpResponse response = null;
			try {
				String url = urls[0];
				HttpGet get = new HttpGet(url);
				response = mHttpClient.execute(get);
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		} 

		@Override
		protected void onPostExecute(HttpResponse result) {
		} 
	}

	/**
	 * Must be called before any auth callback runs, because the callback uses both the activity
	 * and the account name set here.
	 */
	public static void setUIActivityAndChoiceGoogleAccount(Activity act,
			Account account){
		mUIAct = (AndroidThreeKingdomsActivity)act;
		mChoiceGoogleAccount = account;
	}

	public static class GetCookieTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... tokens) {
			// Redirects are turned off so that the login reply is kept as it is and its cookie
			// lands in the store. The finally block turns them back on for the other users of the
			// shared client.
			try {
				// Don't follow redirects
				mHttpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);

				// Each host can be overridden through a system property and falls back to the
				// default shown when the property is missing.
				String authServer = System.getProperty("paw.auth.server", "https://auth-app.example");
				HttpGet get = new HttpGet(
						authServer + "/_ah/login?continue=/authcreate&auth="
								+ tokens[0]);
				HttpResponse response = mHttpClient.execute(get);
				// the client holds one connection: the unread reply must free it for the next request
				EntityUtils.consume(response.getEntity());
				// The store is read after the login request, so it holds whatever cookie that
				// reply set.
				List<Cookie> cookies = mHttpClient.getCookieStore().getCookies();
				get = new HttpGet(authServer + "/authcreate");
				// Only the value of the first stored cookie is sent, so at least one cookie must
				// be present, or get(0) throws IndexOutOfBoundsException.
				get.setHeader("Cookie", cookies.get(0).getValue());
				response = mHttpClient.execute(get);
				byte[] result = EntityUtils.toByteArray(response.getEntity());
				String strceb = new String(result);
				// The body must be at least 32 characters long, because substring throws
				// otherwise. For a 40-character body only its first 32 characters go into the
				// check query.
				String str = strceb.substring(0,32);
				HttpGet checkGet = new HttpGet(System.getProperty("paw.check.server", "http://check-api.example") + "/checkAuth?"+str);
				checkGet.setHeader("Cookie", cookies.get(0).getValue());
				response = mHttpClient.execute(checkGet);
				byte[] results = EntityUtils.toByteArray(response.getEntity());
				// The check reply is read in full but its text is not kept.
				new String(results);

			} catch (ClientProtocolException e) {
				PawAndroid.popNotice("GetCookieTask ClientProtocolException");
			} catch (IOException e) {
				PawAndroid.popNotice("GetCookieTask IOException");
			} finally {
				mHttpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS,
						true);
			} 
			// The task's result is always false, whatever the requests return.
			return false;
		} 

		@Override
		protected void onPostExecute(Boolean result) {

		} 
	}

	/**
	 * Takes the token stored under KEY_AUTHTOKEN and passes it to GetCookieTask as tokens[0].
	 */
	protected static  void onGetAuthToken(Bundle bundle) {
		String auth_token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
		new GetCookieTask().execute(auth_token);
	} 
}
