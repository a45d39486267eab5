/*
 * Password-recovery screen. The user enters a username, which can be prefilled from the
 * "user_name" extra. On commit, the name is validated and sent to AccountApi.findPassword. The
 * callback dismisses the loading dialog and then either shows an error toast and stays on this
 * screen, or starts HintDialogActivity with a message and an "if_bind_phone" flag and finishes.
 * The activity registers with ActivityStack, and Back opens LoginActivity and finishes the tracked
 * activities.
 */
package com.bridetra.platform.account2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.api.AccountApi;
import com.bridetra.platform.api.LoginCallback;
import com.bridetra.platform.model.PhoneVerifyResult;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.p.SimInfo;
import com.bridetra.platform.p.ToastUtil;

public class FindPasswordActivity extends BaseFormActivity implements View.OnClickListener {

	private EditText usernameEdit;
	private Button commitButton;
	private FrameLayout titleBar;
	private Intent intent;
	private TextView titleText;
	private LinearLayout bottomLayout;
	private TextView serviceText;

	/**
	 * Filled from the intent extra in initViews and overwritten from the edit text on each click.
	 */
	private String username;
	/**
	 * These names are resolved to ids at runtime through ResourceUtil.
	 */
	private String layoutResName="dk_user_find_pwd";
	private String usernameEditResName = "dk_username_edit_text";
	private String commitButtonResName = "dk_btn_commit";
	private String titleBarResName = "dk_user_find_pwd_header";
	private String titleTextResName="dk_titlebar_text";

	@Override
	public void onClick(View view) {
		username = usernameEdit.getText().toString().trim();
		// A rejected name gets the error background and focus; validateUsername has already shown
		// the toast.
		if (!validateUsername(username, getResources().getString(ResourceUtil.getStringId(this, "dk_username_null")))) {
			usernameEdit.requestFocus();
			usernameEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_wrong"));
		} else {
			usernameEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));

			boolean result = validateUsername(username, getResources().getString(ResourceUtil.getStringId(this, "dk_username_null")));
			if (result) {
				// Posted through the handler and dismissed first thing in either callback.
				showLoadingDialog("正在查找...");
				AccountApi.getInstance().findPassword(new LoginCallback() {

					@Override
					public void onFailure(int operateCode, int errorCode, String desc) {
						dismissLoadingDialog();
						// Codes 504, 1000 and 1001 show a network-error toast, and 1011 shows an
						// unknown-username toast; all of these leave the user here to retry. Any
						// other code opens the hint with the customer-service message and
						// if_bind_phone false, then closes this screen.
						switch (errorCode) {
						case 504:
						case 1000:
						case 1001:
							ToastUtil.showText(FindPasswordActivity.this, "网络异常，请稍候重试！");
							break;
						case 1011:
							ToastUtil.showText(FindPasswordActivity.this, "用户名不存在,请重新输入！");
							break;
						default:
							Intent intent = new Intent(FindPasswordActivity.this, HintDialogActivity.class);
							String mes="请通过客服电话4000-000-000找回密码.";
							intent.putExtra("hint_msg", mes);
							intent.putExtra("if_bind_phone", false);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							FindPasswordActivity.this.finish();
							break;
						}
					}

					@Override
					public void onSuccess(int code, Object obj) {
						dismissLoadingDialog();
						// The cast expects findPassword to deliver a PhoneVerifyResult. Status 1
						// builds the SMS message with the returned phone and sets if_bind_phone
						// true. Status 2 gives the customer-service message with the flag false.
						// Any other status starts no hint.
						PhoneVerifyResult result = (PhoneVerifyResult) obj;
						int status = result.getStatus();
						String phone = result.getPhone();
						String mes = null;
						if (status == 1) {
							mes = "已下发短信到您的手机" + phone + "， " + "回复短信即可找回密码。";
							Intent intent = new Intent(FindPasswordActivity.this, HintDialogActivity.class);
							intent.putExtra("hint_msg", mes);
							intent.putExtra("if_bind_phone", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (status == 2) {
							mes = "请通过客服电话4000-000-000找回密码.";
							Intent intent = new Intent(FindPasswordActivity.this, HintDialogActivity.class);
							intent.putExtra("hint_msg", mes);
							intent.putExtra("if_bind_phone", false);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						// Runs for every status, including ones that started no hint.
						FindPasswordActivity.this.finish();
					}
				}, username);
			}
		}
	}

	/**
	 * Views are found by resource name, which needs setContentView first; onCreate calls this only
	 * after it.
	 */
	private void initViews() {
		bottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(FindPasswordActivity.this, "dk_custom_bottom"));
		
		serviceText = (TextView) findViewById(ResourceUtil.getViewId(FindPasswordActivity.this, "dk_customer_service"));
		serviceText.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				// Tapping the service text dials the customer-service number through SimInfo.
				SimInfo.callPhone(FindPasswordActivity.this, "4000-000-000");
			}
		});

		titleBar = (FrameLayout) findViewById(ResourceUtil.getViewId(this, titleBarResName));
		titleText = (TextView) titleBar.findViewById(ResourceUtil.getViewId(this, titleTextResName));
		titleText.setText(ResourceUtil.getStringId(this, "dk_userlogin_forgetpwd_confirm"));

		usernameEdit = (EditText) findViewById(ResourceUtil.getViewId(this, usernameEditResName));
		usernameEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		// Regaining focus clears the error background left by a failed validation.
		usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					usernameEdit.setBackgroundResource(ResourceUtil.getDrawableId(FindPasswordActivity.this, "dk_edittext_selector"));
				}
			}
		});

		commitButton = (Button) findViewById(ResourceUtil.getViewId(this, commitButtonResName));
		commitButton.setOnClickListener(this);

		intent = getIntent();
		// A non-empty prefilled name is shown with the cursor placed at its end.
		username = intent.getStringExtra("user_name");
		if (username != null && !username.equals("")) {
			usernameEdit.setText(username);
			usernameEdit.setSelection(username.length());
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// With tracking on, this screen registers on resume, so ActivityStack.finishAll on Back
		// also closes it.
		setLifecycleTracking(true);
		setContentView(ResourceUtil.getLayoutId(FindPasswordActivity.this, layoutResName));
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event (repeat count 0) is handled: it opens LoginActivity, then
		// finishAll closes the tracked activities. Repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 返回上一页
			Intent intent = new Intent(FindPasswordActivity.this, LoginActivity.class);
			startActivity(intent);
			ActivityStack.getInstance().finishAll();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	   @Override
	    protected void onResume() {
	        super.onResume();
		    // Repeats the AppContext check from BaseActivity.onCreate on every resume.
		    if (AppContext.getInstance().getContext() == null) {
   			 AppContext.getInstance().init(this.getApplicationContext());
   		    }
	    }
	  
}
