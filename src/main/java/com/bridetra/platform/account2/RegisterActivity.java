/*
 * Collects a username and password, checks them, and registers the account through
 * requestHandle.register. When the flag extra is 1, the userid and sessionid from the intent are
 * passed along. Viewing the agreement packs the form under four keys for RegisterAgreementActivity
 * and closes this screen; onCreate restores the same four keys from its own extras. On success the
 * stack is closed and BindPhoneActivity is started with the new user's id, so a successful
 * registration leads straight into phone binding. Back goes to LoginActivity.
 */
package com.bridetra.platform.account2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bridetra.platform.AppContext;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.api.LoginCallback;
import com.bridetra.platform.p.SimInfo;
import com.bridetra.platform.user.UserInfoHolder;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.p.ToastUtil;
import com.bridetra.platform.service.SuspensionServiceHelper;
import com.bridetra.platform.view.DialogUtil;
import com.bridetra.platform.view.LoadingManager;

public class RegisterActivity extends BaseFormActivity implements View.OnClickListener{
	private Button registerButton;
	private CheckBox agreeCheckBox , showPwdCheckBox;
	private EditText accountEdit , pwdEdit;
	private Button licenceButton;
	/**
	 * userId and sessionId default to empty strings and are only replaced when the flag extra
	 * equals 1. Both are always passed to register.
	 */
	private String username , password , userId = "" ,sessionId = "";
	/**
	 * Holds the "flag" extra, or -1 when it is absent.
	 */
	private int flag;
	
	private String headResName = "dk_head"; 
	private String titleResName = "dk_titlebar_text";
	private FrameLayout headLayout;
	private TextView titleText;
	
	private LinearLayout bottomLayout;
	private TextView customerServiceText;

	
	// 强制隐藏软键盘
	private void hideKeyboard(){
		// Hides the keyboard using the window token of the focused view. When no view has focus,
		// nothing is hidden.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View currentFocusView = getCurrentFocus();
			if (currentFocusView != null) {
				imm.hideSoftInputFromWindow(currentFocusView.getApplicationWindowToken(), 0);
			}
			
		}
		
	}
	
	/**
	 * Initialises AppContext with the application context only when it holds no context.
	 */
	protected void onResume() {
		super.onResume();
		if (AppContext.getInstance().getContext()==null) {
			AppContext.getInstance().init(getApplicationContext());
		}
		
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "dk_user_register"));
		
		this.setLifecycleTracking(true);

		headLayout = (FrameLayout) findViewById(ResourceUtil.getViewId(this, headResName));
		titleText = (TextView) headLayout.findViewById(ResourceUtil.getViewId(this, titleResName));
		titleText.setText(ResourceUtil.getStringId(this, "dk_welcome_to_reg_bridetra"));
		
		bottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_custom_bottom"));
		customerServiceText = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_customer_service"));
		customerServiceText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SimInfo.callPhone(RegisterActivity.this, "4000-000-000");
			}
		});
		
		


		registerButton = (Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_register_comm"));
		registerButton.setOnClickListener(this);
		agreeCheckBox = (CheckBox) findViewById(ResourceUtil.getViewId(this, "dk_user_checkbox_register"));
		showPwdCheckBox = (CheckBox) findViewById(ResourceUtil.getViewId(this, "dk_user_show_passord"));
		// The listener uses pwdEdit, which is only looked up further down. setChecked(true) is
		// called after that lookup, so the first change finds the field. Checked sets input type
		// 144 and unchecked sets 129; either way the cursor is moved back to the end of the text.
		showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pwdEdit.setInputType(144);
					pwdEdit.setSelection(pwdEdit.getText().length());
				}else {
					pwdEdit.setInputType(129);
					pwdEdit.setSelection(pwdEdit.getText().length());
				}
				
			}
		});
		accountEdit = (EditText) findViewById(ResourceUtil.getViewId(this, "dk_account_input_edit_register"));
		pwdEdit = (EditText) findViewById(ResourceUtil.getViewId(this, "dk_pwd_input_edit_register"));
		showPwdCheckBox.setChecked(true);
		
		accountEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					accountEdit.setBackgroundResource(ResourceUtil.getDrawableId(RegisterActivity.this, "dk_edittext_selector"));
				}
				
			}
		});
		
		pwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(RegisterActivity.this, "dk_edittext_selector"));
				}
				
			}
		});
		// 同意协议按钮事件监听
		licenceButton = (Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_agreement_licence"));
		licenceButton.setOnClickListener(this);

		// flag 为 1 时需传入 userid 与 sessionid
		Intent i = getIntent();
		// Only flag 1 reads the userid and sessionid extras. Any other value, including -1 when
		// the extra is absent, keeps the empty strings.
		flag = i.getIntExtra("flag", -1);
		if(flag == 1) {
			userId = i.getStringExtra("userid");
			sessionId = i.getStringExtra("sessionid");
		}
		
		// 取从协议页面传回来的信息
		Bundle bundle = getIntent().getExtras();
		// This branch runs whenever there are any extras, including an intent that carries only
		// the flag. getBoolean then returns false for missing keys, so the agreement box is
		// unchecked and the password is hidden, overriding the setChecked(true) above.
		if (bundle!=null) {
			if(bundle.getString("name")!=null) {
				accountEdit.setText(bundle.getString("name"));
			}
			if (bundle.getString("pwd")!=null) {
				pwdEdit.setText(bundle.getString("pwd"));
			}
			agreeCheckBox.setChecked(bundle.getBoolean("agree_regist"));
			showPwdCheckBox.setChecked(bundle.getBoolean("show_pwd"));
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored while LoadingManager reports loading, so a pending register request
		// cannot be followed by a second one from another click.
		if (LoadingManager.getInstance().isLoading()) {
			return;
		}
		int viewId = v.getId();
		
		if (viewId == ResourceUtil.getViewId(this,"dk_btn_register_comm")) {

			if (accountEdit.getText()!=null) {
				username = accountEdit.getText().toString();
			}
			if (pwdEdit.getText()!=null) {
				password = pwdEdit.getText().toString();
			}

			// A failed check highlights only its own field and resets the other one. A passing
			// check resets its own field, so after both pass, both fields show the normal
			// background.
			if (!validateUsername(username, "请输入用户名!")) {
				accountEdit.requestFocus();
				accountEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_wrong"));
				pwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
				return;
			}else {
				accountEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
			}
			
			if(!validatePassword(password)) {
				pwdEdit.requestFocus();
				pwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_wrong"));
				accountEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
				return;
			}else {
				pwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
			}
			
			if (!agreeCheckBox.isChecked()) {
				ToastUtil.showWithDuration(this, "注册前请先同意《注册协议》！", 0);
				return;
			}
			
			// 去除用户名中的空格
			username = username.replaceAll(" ", "");
			// 去除密码中的空格
			password = password.replaceAll(" ", "");

			// 11位手机号不能作为用户名
			if (username.length() == 11) {
				// Spaces are removed before this check, so a username of 11 digits starting with 1
				// is refused even when typed with spaces, for example "123 4567 8901".
				if (username.startsWith("1")) {
					Exception exception = null;
					// 判断是否为数字
					try {
						Long.parseLong(username);
					} catch (Exception e) {
						// 如果含有非数字字符，则会抛出异常，需要捕获
						exception = e;
					}
					if (exception == null) {
						ToastUtil.showResource(this, ResourceUtil.getStringId(this, "dk_username_digit_11"), 0);
						return;
					}
				}
			}


			// The loading dialog is shown before the request goes out, and both callbacks dismiss
			// it first.
			this.showLoadingDialog("正在注册...");

			this.hideKeyboard();
			requestHandle.register(new LoginCallback() {
				@Override
				public void onFailure(int statusCode, int state, String msg) {
					RegisterActivity.this.dismissLoadingDialog();
					String connetFail = "网络异常，请稍候重试！";

					String userNameIsExist = "用户名已被注册！";

					// Only 504, 1010, 1001 and 1017 have their own messages. Any other state keeps
					// the default network message.
					switch (state) {
					case 504:
						connetFail = "网络超时";
						break;
					case 1010:// 用户名已被注册！
						connetFail = userNameIsExist;
						break;
					case 1001:
						connetFail = "网络异常，请稍候重试！";
						break;
					case 1017:
						connetFail = "数据解析异常";
						break;
					}

					ToastUtil.showText(RegisterActivity.this,connetFail);

				}

				@Override
				public void onSuccess(int statusCode, Object obj) {	
					
					RegisterActivity.this.dismissLoadingDialog();
					
					// The cast assumes the success object is an AccountInfo. Its userId becomes
					// the "userid" extra that BindPhoneActivity expects.
					AccountInfo mAccountInfo = (AccountInfo) obj;
					String account = mAccountInfo.getUserId();


					// The tracked stack is finished and the remember-login flag is set to true
					// before BindPhoneActivity starts.
					ActivityStack.getInstance().finishAll();
					PreferenceStore.getInstance(RegisterActivity.this).putBoolean("dk_remember_login_state", true);

					// 跳转到绑定手机页面
					Intent intent = new Intent(RegisterActivity.this,
							BindPhoneActivity.class);
					intent.putExtra("userid", account);
					startActivity(intent);

					SuspensionServiceHelper.getInstance().startSuspensionService(RegisterActivity.this);

					DialogUtil.showWelcome(RegisterActivity.this, ""
							+ UserInfoHolder.getInstance().getUserName() + " , ",
							getString(ResourceUtil.getStringId(RegisterActivity.this, "dk_user_welcome_add_info")));
					// The statistics event is tagged with the "mAppid" value stored in
					// PreferenceStore.
					StatService.onEvent(RegisterActivity.this, "cp_regist_statistic", PreferenceStore.getInstance(RegisterActivity.this).getString("mAppid"), 1);
				}
			}, username, password ,userId ,sessionId);
			
		} else if(viewId == ResourceUtil.getViewId(this,"dk_btn_agreement_licence")) {
			
			// The typed name, password and both checkbox states are packed under the keys onCreate
			// reads. Then every tracked activity is finished.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("name", accountEdit.getText().toString());
			bundle.putString("pwd", pwdEdit.getText().toString());
			bundle.putBoolean("agree_regist", agreeCheckBox.isChecked());
			bundle.putBoolean("show_pwd", showPwdCheckBox.isChecked());
			intent.putExtras(bundle);
			
			
			intent.setClass(this, RegisterAgreementActivity.class);
			startActivity(intent);
			ActivityStack.getInstance().finishAll();
		}else if (viewId == ResourceUtil.getViewId(this, "dk_user_show_passord")) {
			
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog that is still showing, so it does not outlive the activity,
		// and drops the reference to it.
		if (super.loadingDialog != null && super.loadingDialog.isShowing()) {
			super.loadingDialog.dismiss();
			super.loadingDialog = null;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here: it opens LoginActivity, closes the tracked
		// stack and consumes the key. Repeated back events and all other keys go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
			ActivityStack.getInstance().finishAll();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}




}
