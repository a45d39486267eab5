/*
 * Drives a username/password login screen that may demand an image captcha before the server
 * accepts it. Button clicks validate the form into the username, password and verifyCode fields,
 * then doLogin posts them along with the three auth tokens. The success callback either stores the
 * account and closes the activity stack, or returns a captcha image URL. In that case
 * loadVerifyImage fetches the bitmap on a worker thread and hands it to handler3 on the UI thread.
 * The verifyRequired flag links these steps: it decides whether a loading dialog is shown and
 * whether a newly loaded captcha also reveals the captcha row.
 */
package com.bridetra.platform.account2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.ActionLogger;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.p.SimInfo;
import com.bridetra.platform.protocol.DeviceInfoProvider;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpClient;
import com.bridetra.platform.result.BaseResult;
import com.bridetra.platform.result.LoginResponse;
import com.bridetra.platform.user.UserInfoHolder;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.p.ToastUtil;
import com.bridetra.platform.service.SuspensionServiceHelper;
import com.bridetra.platform.session.SessionManager;
import com.bridetra.platform.view.DialogUtil;
import com.bridetra.platform.view.LoadingManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;

public class BaiduLoginActivity extends BaseFormActivity implements OnClickListener {

	private FrameLayout titleFrame;
	private TextView titleText;

	private LinearLayout bottomLayout;
	private TextView serviceText;

	/**
	 * Written by the download thread in loadVerifyImage and read on the UI thread by handler3. The
	 * assignment always happens before message 0 is sent, so the handler sees the new bitmap.
	 */
	private Bitmap verifyBitmap;

	private Button verifyButton, loginButton;
	private EditText accountInput, passwordInput, verifyCodeInput;

	private ImageView verifyImage;
	private LinearLayout verifyInputLayout, verifyGetLayout;

	private String username, password, verifyCode;
	/**
	 * Start as null and are only filled when the server answers with a captcha URL; doLogin passes
	 * them back on every later request.
	 */
	private String authToken1,authToken2,authToken3;

	private AccountInfo userInfo = null;

	/**
	 * Tracks whether the captcha row is in use. Clicks change it before doLogin runs, and
	 * setVerifyVisible sets it too, so read it together with onClick and showVerifyImage.
	 */
	private boolean verifyRequired = false;
	private CheckBox rememberCheckBox;

	/**
	 * Holds the server's message from the last captcha response; it is shown once the captcha
	 * image has loaded.
	 */
	private String errorMessage = "";
	private String titleFrameResName = "dk_head";
	private String titleTextResName = "dk_titlebar_text";

	/*
	 * Handles the result of loading the verification code image
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Runs on the thread that built the activity, so it is the place where views can be
			// touched after the background download. Message 0 means verifyBitmap is ready and
			// message 1 means the download failed.
			if (message.what == 0) {
				showVerifyImage(verifyBitmap);
			} else if(message.what == 1){
				hideLoadingDialog();
				ToastUtil.showText(BaiduLoginActivity.this,getResources().getString(ResourceUtil.getStringId(BaiduLoginActivity.this,"dk_bdverifycode_error")));
			}
		}
	};

	/*
	 * Show captcha
	 */
	private void showVerifyImage(Bitmap bitmap) {

		// This is always called from handler3, so the view update happens on the UI thread even
		// though the bitmap was decoded elsewhere.
		verifyImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
		verifyImage.invalidate();
		hideLoadingDialog();

		// The captcha row is only revealed when verifyRequired is false, which is the case after a
		// login-button request. A refresh from verifyButton has already set the flag to true, so
		// it only swaps the image silently.
		if (!verifyRequired) {
			ToastUtil.showText(BaiduLoginActivity.this,errorMessage);
			setVerifyVisible(true);
		}
	}

	/*
	 * Check Input
	 */
	private boolean validateInput(int type) {
		// Type 0 reads the fields without any checks and always returns true. Any other type
		// checks the fields in order (username, then password, then captcha when verifyRequired is
		// set) and stops at the first empty one. For example, with username "a" and an empty
		// password, the password field gets the error background and focus, and the method returns
		// false.
		if (type == 0) {
			username = accountInput.getText().toString();
			password = passwordInput.getText().toString();
			verifyCode = "";
		} else {
			username = accountInput.getText().toString();
			if (username.equals("")) {
				ToastUtil.showText(BaiduLoginActivity.this,getResources().getString(ResourceUtil.getStringId(BaiduLoginActivity.this,"dk_bdlogin_error_tip_inputusername")));
				accountInput.requestFocus();
				accountInput.setBackgroundResource(ResourceUtil.getDrawableId(BaiduLoginActivity.this, "dk_editview_wrong"));
				return false;
			} else {
				accountInput.setBackgroundResource(ResourceUtil.getDrawableId(BaiduLoginActivity.this,"dk_edittext_selector"));
			}
			password = passwordInput.getText().toString();
			if (password.equals("")) {
				ToastUtil.showText(BaiduLoginActivity.this,getResources().getString(ResourceUtil.getStringId(BaiduLoginActivity.this,"dk_bdlgoin_error_tip_inputpassword")));
				passwordInput.requestFocus();
				passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(BaiduLoginActivity.this,"dk_editview_wrong"));
				return false;
			} else {
				passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(BaiduLoginActivity.this,"dk_edittext_selector"));
			}
			if (verifyRequired) {
				// Only the captcha text is trimmed, so a username or password made of spaces
				// passes the empty check.
				verifyCode = verifyCodeInput.getText().toString().trim();
				if (verifyCode.equals("")) {
					ToastUtil.showText(BaiduLoginActivity.this,getResources().getString(ResourceUtil.getStringId(BaiduLoginActivity.this,"dk_bdlogin_error_tip_inputverifycode")));
					return false;
				}
			} else {
				verifyCode = "";
			}
		}
		return true;
	}

	/*
	 * Whether to display the captcha input box and the input box and
	 * verification code label
	 */
	private void setVerifyVisible(boolean visible) {
		// Showing the row also sets verifyRequired to true, clears any old code and moves focus to
		// the captcha field.
		verifyRequired = visible;
		if (visible) {
			verifyInputLayout.setVisibility(LinearLayout.VISIBLE);
			verifyGetLayout.setVisibility(LinearLayout.VISIBLE);
			verifyCodeInput.setText("");
			verifyCodeInput.requestFocus();
		} else {
			verifyInputLayout.setVisibility(LinearLayout.GONE);
			verifyGetLayout.setVisibility(LinearLayout.GONE);
		}
	}

	/*
	 * Save or clear username and password information
	 */
	private void saveRememberState(boolean toSave) {
		// Overwrites the flag that saveRememberCheck wrote before the request, so a failed or
		// captcha-blocked login never leaves it set to true.
		PreferenceStore.getInstance(BaiduLoginActivity.this).putBoolean("dk_remember_login_state", toSave);
	}

	/*
	 * Access server verification code thread
	 */
	private String verifyImageUrl;

	private void loadVerifyImage() {
		// The network fetch runs off the UI thread. Every exit path sends exactly one message to
		// handler3, so the loading dialog is always dismissed.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				BufferedInputStream bis = null;

				try {
					URL url = new URL(verifyImageUrl);// Map the website
					URLConnection urlCon = url.openConnection(); // build connection
					is = urlCon.getInputStream(); // Get the image stream
					bis = new BufferedInputStream(is); // Get medium Bufferedinputstream Object
					verifyBitmap = BitmapFactory.decodeStream(bis); // Decode the buffered stream into a bitmap

					bis.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
					handler3.sendEmptyMessage(1);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					handler3.sendEmptyMessage(1);
					return;
				} catch (RuntimeException e) {
					handler3.sendEmptyMessage(1);
					throw e;
				} catch (Error e) {
					handler3.sendEmptyMessage(1);
					throw e;
				}
				handler3.sendEmptyMessage(0);
			}
		};

		new Thread(r).start();
	}

	/*
	 * Make sure the keyboard is closed
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View focusedView = getCurrentFocus();
			if (focusedView != null) {
				imm.hideSoftInputFromWindow(focusedView.getApplicationWindowToken(),0);
			}
		}
	}

	/*
	 * Send the Baidu login request
	 */
	
	private void doLogin() {
		// Uses whatever username, password and verifyCode the last validateInput call stored, plus
		// the tokens from any earlier captcha response.
		String params = DeviceInfoProvider.getInstance().buildParams(username,password,verifyCode,authToken1,authToken2,authToken3);

		// Saves the checkbox state before the request. The failure and captcha callbacks reset it
		// to false afterwards.
		saveRememberCheck();

		// A captcha refresh sets verifyRequired to true before calling here, so it runs without
		// the blocking loading dialog.
		if (!verifyRequired) {
			showLoadingDialog("正在登录...");
		}

		hideKeyboard();

		// init URL
		String url = "https://gamesdk.sdkvendor.example/gamesdk/baiduLogin";
		
		HttpClient.getInstance().send(url,
				40, params,
				new HttpCallback() {
					@Override
					public void onError(HttpErrorInfo error, int reqCode) {
					}

					@Override
					public void onFailure(int reqCode, int statusCode,
							int errCode, String Msg) {
						// Any failure hides the captcha row and clears verifyRequired, so the next
						// login-button press skips the captcha check.
						setVerifyVisible(false);
						saveRememberState(false);
						dismissLoadingDialog();
						// Only these five codes give feedback. 1003 moves focus to the password
						// field and 1011 to the account field; any other code closes the dialog
						// with no message.
						switch (errCode) {
						case 1000:
							ToastUtil.showText(BaiduLoginActivity.this, "服务异常，请稍候重试！");
							break;
						case 504:
							ToastUtil.showText(BaiduLoginActivity.this, "网络请求超时，请稍候重试！");
							break;
						case 1001:
							ToastUtil.showText(BaiduLoginActivity.this,getResources().getString(ResourceUtil.getStringId(BaiduLoginActivity.this,"dk_user_requesterror_net_dead")));
							break;
						case 1003:
							ToastUtil.showText(BaiduLoginActivity.this,getResources().getString(ResourceUtil.getStringId(BaiduLoginActivity.this,"dk_bdpwd_error")));
							passwordInput.requestFocus();
							break;
						case 1011:
							ToastUtil.showText(BaiduLoginActivity.this,getResources().getString(ResourceUtil.getStringId(BaiduLoginActivity.this,"dk_baidu_account_error")));
							accountInput.requestFocus();
							break;
						default:
							break;
						}
					}

					@Override
					public void onProgress(long total, long current, int reqCode) {
					}

					@Override
					public void onSuccess(int reqCode, BaseResult result, int dataType) {
						LoginResponse loginResult = (LoginResponse)result;
						String imageflag=loginResult.getVerifyImageUrl();
						// An empty captcha URL means the login went through. Any other value is
						// the address of a new captcha image.
						if(imageflag.equals("")){
							// No verification code needed: hide the verification code input and label
							setVerifyVisible(false);
							userInfo = new AccountInfo();
							userInfo.setUserId(loginResult.getUserId());
							userInfo.setUserName(loginResult.getUserName());
							userInfo.setSessionId(loginResult.getSessionId());
							userInfo.setLoginType(2);
							
							userInfo.setAccountType(2);
							
							userInfo.setAccessToken(loginResult.getAccessToken());
							userInfo.setRealName(loginResult.getRealName());
							// getLoginTime must be a decimal count of milliseconds; Long.parseLong
							// throws NumberFormatException for anything else.
							Date lastDate = new Date(Long.parseLong(loginResult.getLoginTime()));
							userInfo.setLastLoginTime(lastDate);
							userInfo.setPhone(loginResult.getPhone());
							// After the account is stored, every tracked activity is closed, then
							// the suspension service is started and a welcome dialog is shown.
							SessionManager.getSession().storeAccount(userInfo);
							ActionLogger.log(1021);
							ActivityStack.getInstance().finishAll();
							SuspensionServiceHelper.getInstance().startSuspensionService(BaiduLoginActivity.this);
							DialogUtil.show(BaiduLoginActivity.this,
									UserInfoHolder.getInstance().getUserName()+" , ",
									getString(ResourceUtil.getStringId(	BaiduLoginActivity.this,"dk_user_welcome_back_info")));
							dismissLoadingDialog();
						}else{
							// Need to display a verification code
							errorMessage = loginResult.getErrorMessage();
							verifyImageUrl = imageflag;
							loadVerifyImage();
							
							// The new tokens replace the old ones, so the next doLogin call sends
							// the values that belong to this captcha.
							authToken1 = loginResult.getAuthToken1();
							authToken2 = loginResult.getAuthToken2();
							authToken3 = loginResult.getAuthToken3();
							
							saveRememberState(false);
						}
					}
				});
	}

	/*
	 * Save or clear user information
	 */
	private void saveRememberCheck() {
		if (rememberCheckBox.isChecked()) {
			PreferenceStore.getInstance(BaiduLoginActivity.this).putBoolean("dk_remember_login_state", true);
		} else {
			PreferenceStore.getInstance(BaiduLoginActivity.this).putBoolean("dk_remember_login_state", false);
		}
	}

	/*********************************************************************
	 * Override function
	 * *********************************************************************
	 */

	@Override
	public void onClick(View v) {
		// Ignores all clicks while a loading dialog is showing, so the same request cannot be sent
		// twice.
		if (LoadingManager.getInstance().isShowing()) {
			return;
		} else if (verifyButton == v) {
			// The result is ignored because type 0 never fails. The refresh reuses the typed
			// credentials with an empty captcha code.
			validateInput(0);
			verifyRequired = true;
			doLogin();
		} else if (loginButton == v) {
			// verifyRequired is cleared only after validation has read the captcha code. This
			// means the request shows the loading dialog, and a captcha answer will show the row
			// again.
			if (validateInput(1)) {
				verifyRequired = false;
				doLogin();
			}
		} 

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this,"dk_login_baidu"));
		setLifecycleTracking(true);
		
		titleFrame=(FrameLayout) findViewById(ResourceUtil.getViewId(this, titleFrameResName));
		
		titleText = (TextView) titleFrame.findViewById(ResourceUtil.getViewId(this, titleTextResName));
		titleText.setText(ResourceUtil.getStringId(this,"dk_tv_string_login_with_bd_account"));

		bottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this,"dk_custom_bottom"));

		serviceText = (TextView) findViewById(ResourceUtil.getViewId(this,"dk_customer_service"));
		serviceText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                SimInfo.callPhone(BaiduLoginActivity.this, "4000-000-000");
			}
		});
		
		verifyImage = (ImageView) findViewById(ResourceUtil.getViewId(this,"dk_verifycode_img"));

		verifyButton = (Button) findViewById(ResourceUtil.getViewId(this,"dk_verify_input_login_baidu"));
		loginButton = (Button) findViewById(ResourceUtil.getViewId(this,"dk_btn_login"));

		accountInput = (EditText) findViewById(ResourceUtil.getViewId(this,"dk_account_input_edit_login_baidu"));
		passwordInput = (EditText) findViewById(ResourceUtil.getViewId(this,"dk_pwd_input_edit_login_baidu"));

		accountInput.setBackgroundResource(ResourceUtil.getDrawableId(this,"dk_edittext_selector"));
		accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					accountInput.setBackgroundResource(ResourceUtil.getDrawableId(BaiduLoginActivity.this,"dk_edittext_selector"));
				}
			}
		});

		passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(this,"dk_edittext_selector"));
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(BaiduLoginActivity.this,"dk_edittext_selector"));
				}
			}
		});

		verifyCodeInput = (EditText) findViewById(ResourceUtil.getViewId(this,"dk_verify_input_login_baidu_edit"));
		verifyInputLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this,"dk_bd_verify_input"));
		verifyGetLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this,"dk_bd_verify_get"));

		rememberCheckBox = (CheckBox) findViewById(ResourceUtil.getViewId(this, "dk_user_login_checkbox_login_baidu"));

		verifyButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loadingDialog is declared outside this class; here it is only closed if it is still
		// showing when the activity goes away.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled: it opens LoginActivity and closes the tracked
		// stack. Repeated key events go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent intent = new Intent(BaiduLoginActivity.this, LoginActivity.class);
			startActivity(intent);
			ActivityStack.getInstance().finishAll();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds AppContext from the application context if its stored context is null, before
		// any later code on this screen uses it.
		if(AppContext.getInstance().getContext() ==null){
			AppContext.getInstance().init(getApplicationContext());
		}
	}

}
