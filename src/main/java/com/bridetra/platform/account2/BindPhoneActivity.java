/*
 * Runs the bind-phone step after registration. A prompt screen offers to bind now or later, and
 * binding now reveals a form where a phone number gets a code from the server. Requesting a code
 * disables the button and starts a CountDownTask on handler4, which also asks VerifyCodeBinder to
 * fill the code field every five seconds. The code, access time and number returned by the server
 * are kept in PreferenceStore. On commit, the typed code and number are checked against those
 * stored values before AccountApi.bindPhone is called. Every way out, including success, skipping
 * and back, ends with ActivityStack.finishAll.
 */
package com.bridetra.platform.account2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.ActionLogger;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.p.SimInfo;
import com.bridetra.platform.result.VerifyCodeResult;
import com.bridetra.platform.verify.DefaultPhoneVerifyHelper;
import com.bridetra.platform.verify.PhoneVerifyHelper;
import com.bridetra.platform.verify.VerifyCodeBinder;
import com.bridetra.platform.api.AccountApi;
import com.bridetra.platform.api.LoginCallback;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.p.ToastUtil;

public class BindPhoneActivity extends BaseFormActivity implements View.OnClickListener{
	
	private Button bindPhoneButton , bindLaterButton , verifyCodeButton , commitButton;
	private EditText phoneEdit , verifyCodeEdit;
	private LinearLayout bindPhoneLayout , requestBindLayout;
	private Intent intent;
	/**
	 * userId comes from the "userid" extra and is passed on again when the screen restarts itself
	 * after a bind failure. phoneNumber is rewritten on each code request and each commit, and the
	 * bind success callback reads the value set at commit.
	 */
	private String userId ,verifyCodeInput, phoneNumber;
	
	private String headResName = "dk_head";
	private String titleResName= "dk_titlebar_text";
	private FrameLayout headLayout;
	private TextView titleText;
	private LinearLayout portraitBottomLayout , landscapeBottomGroup,landscapeBottomLayout;
	private TextView  portraitServiceText , landscapeServiceText , landscapeServiceTextSecond;
	
	// 验证码助手
	private PhoneVerifyHelper verifyCodeHelper;
	// 绑定控制器
	private VerifyCodeBinder verifyCodeController;
	
	// 验证码按钮倒计时
	private CountDownTask countDownTask;
	

	
	/**
	 * Marks the phone field as the error: it focuses the field, gives it the wrong-input
	 * background and resets the code field to the normal selector, so only one field looks wrong.
	 * requestFocus runs first so that the focus listener, which restores the normal background,
	 * fires before the error background is applied instead of wiping it.
	 */
	private void highlightPhoneError(){
		phoneEdit.requestFocus();
		phoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_wrong"));
		verifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
	}

	
	/**
	 * Mirrors highlightPhoneError with the two fields swapped. The focus request again comes
	 * before the background change, for the same reason.
	 */
	private void highlightVerifyError() {
		verifyCodeEdit.requestFocus();
		verifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_wrong"));
		phoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
	}
	
	/**
	 * Ticks once per second on handler4 by reposting itself and shows the seconds left on the code
	 * button. Traced from 60: the first run shows (60) and leaves 59. Fill attempts happen when
	 * the decrement lands on a multiple of five, so at 55, 50 and so on down to 0, twelve in all.
	 * The run after 0 takes the else branch and restores the button. Removing the task from
	 * handler4 ends the chain.
	 */
	class CountDownTask implements Runnable{
		private int remainingSeconds = 60;
		/**
		 * Becomes true once fillVerifyCode reports success. From then on no more fill attempts are
		 * made, while the countdown keeps running.
		 */
		private boolean finished = false;
		public CountDownTask(int seconds){
			remainingSeconds = seconds;
			finished = false;
		}
		@Override
		public void run() {
			if (remainingSeconds>0) {
				verifyCodeButton.setText(getResources().getString(ResourceUtil.getStringId(BindPhoneActivity.this, "dk_get_verify_code_again"))
						+ "(" + remainingSeconds + ")");
				--remainingSeconds;
				
				// The next tick is scheduled before the fill attempt, so it stays queued whatever
				// the attempt does.
				handler4.postDelayed(this, 1000);
				
				// 每 5 秒尝试一次填写验证码，成功后不再尝试
				if (0==remainingSeconds%5) {
					if (!finished&&null!= verifyCodeHelper &&null != verifyCodeController) {
						// refresh is called before every fill attempt, not once, so each attempt
						// starts from a refreshed helper.
						verifyCodeHelper.refresh();
						finished = verifyCodeController.fillVerifyCode(verifyCodeEdit,commitButton);
					}
				}
				
			}else { // 如果倒计时结束，则按钮复原
				// Reached one second after the tick that left 0. The button gets back its enabled
				// background, its original label and its enabled state, the same three steps the
				// request failure callback uses.
				verifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(BindPhoneActivity.this, "dk_btn_small_blue_selector"));
				verifyCodeButton.setText(ResourceUtil.getStringId(BindPhoneActivity.this, "dk_btn_string_get_verify_code"));
				verifyCodeButton.setEnabled(true);
				
			}
		}
		
	}
	
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper, the UI
	 * thread. CountDownTask changes views and needs to run there.
	 */
	Handler handler4 = new Handler();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceUtil.getLayoutId(this, "dk_req_bind_phone"));
		
		this.setLifecycleTracking(true);

		headLayout = (FrameLayout) findViewById(ResourceUtil.getViewId(this, headResName));
		titleText = (TextView) headLayout.findViewById(ResourceUtil.getViewId(this, titleResName));
		titleText.setText(ResourceUtil.getStringId(this, "dk_btn_string_bind_phone"));
		
		// The customer service link is only wired up in portrait or landscape. For any other
		// orientation value neither branch runs and the link has no click handler.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitBottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_custom_bottom"));
			portraitServiceText = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_customer_service"));
			
			portraitServiceText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SimInfo.callPhone(BindPhoneActivity.this, "4000-000-000");
				}
			});
			

		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeBottomGroup = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_custom_bottom"));
			landscapeServiceText = (TextView) landscapeBottomGroup.findViewById(ResourceUtil.getViewId(this, "dk_customer_service"));
			
			landscapeServiceText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SimInfo.callPhone(BindPhoneActivity.this, "4000-000-000");
				}
			});
			
			landscapeBottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_custom_bottom"));
			landscapeServiceTextSecond = (TextView) landscapeBottomLayout.findViewById(ResourceUtil.getViewId(this, "dk_customer_service"));
			
			landscapeServiceTextSecond.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SimInfo.callPhone(BindPhoneActivity.this, "4000-000-000");
				}
			});
			
		}
		
		
		// The caller is expected to pass a non-empty "userid" extra. When it is missing or empty,
		// event 2002 is logged and every activity tracked by ActivityStack is finished.
		intent = getIntent();
		userId = intent.getStringExtra("userid");
		
		if (userId == null || userId.equals("")) {
			ActionLogger.log(2002);
			ActivityStack.getInstance().finishAll();
		}
		
		bindPhoneLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_bind_phone_view"));
		requestBindLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_req_bind_phone_view"));
		
		// 显示请求绑定，隐藏具体绑定信息
		requestBindLayout.setVisibility(View.VISIBLE);
		bindPhoneLayout.setVisibility(View.GONE);
		
		// 立即绑定按钮响应事件
		bindPhoneButton = (Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_bind_phone"));
		bindPhoneButton.setOnClickListener(this);
		
		// 暂时不绑定按钮响应事件
		bindLaterButton = (Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_bind_phone_later"));
		bindLaterButton.setOnClickListener(this);
		
		// 获取验证码按钮
		verifyCodeButton = (Button) findViewById(ResourceUtil.getViewId(this, "dk_bind_phone_get_verify_code"));
		verifyCodeButton.setOnClickListener(this);
		
		// 手机号填写框
		phoneEdit = (EditText) findViewById(ResourceUtil.getViewId(this, "dk_phone_edit"));
		
		// 验证码填写框
		verifyCodeEdit = (EditText) findViewById(ResourceUtil.getViewId(this, "dk_ver_code_bind_phone_edit"));
		
		// Both fields start on the normal selector background. Each focus listener puts it back
		// whenever its field gains focus, which clears a wrong-input background left by a failed
		// check.
		phoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(BindPhoneActivity.this, "dk_edittext_selector"));
				}
			}
		});
		
		verifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					verifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(BindPhoneActivity.this, "dk_edittext_selector"));
				}
			}
		});
		
		// 本次绑定提交按钮
		commitButton = (Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_bind_commit"));
		commitButton.setOnClickListener(this);
		
		
		// The helper and binder are created last. CountDownTask only uses them after a code
		// request, and it checks both for null before each fill attempt.
		verifyCodeHelper = new DefaultPhoneVerifyHelper(this);
		verifyCodeController = new VerifyCodeBinder(verifyCodeHelper);
		
		
	}

	/**
	 * Back leaves the flow the same way skipping does: it logs 1021 and finishes every tracked
	 * activity before the default back handling.
	 */
	public void onBackPressed() {
		ActionLogger.log(1021);
		ActivityStack.getInstance().finishAll();
		super.onBackPressed();
    }
	
	@Override
	public void onClick(View view) {
		
		int viewId = view.getId();
		
		// Buttons are told apart by comparing the clicked view's id with ids looked up by name at
		// click time.
		if (viewId == ResourceUtil.getViewId(this, "dk_btn_bind_phone")) {
			
			// 显示具体绑定手机界面
			requestBindLayout.setVisibility(View.GONE);
			bindPhoneLayout.setVisibility(View.VISIBLE);
			
		}else if (viewId == ResourceUtil.getViewId(this, "dk_btn_bind_phone_later")) {
			
			// 暂时不绑定手机
			ActionLogger.log(1021);
			ActivityStack.getInstance().finishAll();
		}else if (viewId == ResourceUtil.getViewId(this, "dk_bind_phone_get_verify_code")) {
			
			// 获取手机号码
			phoneNumber = phoneEdit.getText().toString().trim();
			// Spaces inside the number are removed after the trim, so "123 4567 8901" becomes
			// "12345678901", which the check below accepts.
			phoneNumber = phoneNumber.replaceAll(" ", "");
			
			// 检测电话号码有效性(11位数字、且第一位为1、必须全部为数字)
			Exception exception = null;
			// A number is accepted only if it is exactly 11 characters long, starts with 1 and
			// passes Long.parseLong. "1234567890a" has the right length and first digit but fails
			// the parse. Both failure paths show the same toast and highlight the phone field.
			if ((phoneNumber.length() == 11)&&(phoneNumber.startsWith("1"))) {				

				// 判断是否为数字
				try {
					// 如果没有抛出异常，则为合法数字
					Long.parseLong(phoneNumber);
				} catch (Exception e) {
					// 如果含有非数字字符，则会抛出异常，需要捕获
					exception = e;
				}
				
				if (exception != null) {
					ToastUtil.showText(this, "请输入正确的手机号！");
					this.highlightPhoneError();
					return;
				}
			}else {
				ToastUtil.showText(this, "请输入正确的手机号！");
				this.highlightPhoneError();
				return;
			}
			
			// 按钮不可用，并显示无效背景
			verifyCodeButton.setEnabled(false);
			// The button is disabled before the request is sent, so a second countdown cannot be
			// started by tapping again. It stays disabled until the countdown passes 0 or the
			// request fails.
			verifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_btn_small_01_dis"));
			
			// 执行倒计时
			countDownTask = new CountDownTask(60);
			// A fresh 60-second task replaces the field on every request. Its first tick runs as
			// soon as the handler reaches it, not after one second.
			handler4.post(countDownTask);
			
			// The countdown is already running when the request goes out. onFailure cancels it,
			// while onSuccess lets it run down to 0.
			AccountApi.getInstance().requestVerifyCode(phoneNumber, new LoginCallback() {
				@Override
				public void onFailure(int statusCode, int state, String msg) {
					String connetFail = "网络异常，请稍候重试！";

					// States 1000, 1001 and 504 keep the network-error message, 1012 gets the
					// already-bound message, and any other state gets the generic failure message.
					// Every case then removes the countdown and restores the button.
					switch (state) {
					case 1000:
					case 1001:
					case 504:
						break;

					case 1012:
						connetFail = "该手机号已绑定其他账号！";
						break;
					default:
						connetFail = "获取验证码失败！";
						break;
					}

					ToastUtil.showText(BindPhoneActivity.this,connetFail);
					// 取消倒计时
					handler4.removeCallbacks(countDownTask);
					// 恢复按钮
					verifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(BindPhoneActivity.this, "dk_btn_small_blue_selector"));
					verifyCodeButton.setText(ResourceUtil.getStringId(BindPhoneActivity.this, "dk_btn_string_get_verify_code"));
					verifyCodeButton.setEnabled(true);
				}

				@Override
				public void onSuccess(int statusCode, Object obj) {
					// The cast assumes obj is a VerifyCodeResult. Its code, access time and phone
					// number are kept under three PreferenceStore keys, which the commit branch
					// reads back and the bind success path clears.
					VerifyCodeResult verifyCodeResult = (VerifyCodeResult) obj;
					String time = verifyCodeResult.getAccessTime();
					String verifyCode = verifyCodeResult.getVerifyCode();
					String number = verifyCodeResult.getPhoneNumber();

					// 保存验证码、获取时间及手机号
					PreferenceStore.getInstance(BindPhoneActivity.this).putString("dk_bind_phone_verifycode", verifyCode);
					PreferenceStore.getInstance(BindPhoneActivity.this).putString("dk_bind_phone_verifycode_last_accesstime", time);
					PreferenceStore.getInstance(BindPhoneActivity.this).putString("dk_bind_phone_verifycode_phone_number", number);

				}
			});
			
		}else if (viewId == ResourceUtil.getViewId(this, "dk_btn_bind_commit") && verifyCodeEdit.getText()!=null) {
			
			// 获取输入的验证码
			verifyCodeInput = verifyCodeEdit.getText().toString().trim();
			// 获取手机号码
			phoneNumber = phoneEdit.getText().toString().trim();
			phoneNumber = phoneNumber.replaceAll(" ", "");
			// 获取上次提交请求得到的数据
			String verifyCode = PreferenceStore.getInstance(BindPhoneActivity.this).getString("dk_bind_phone_verifycode");
			String lastAccessTimeString = PreferenceStore.getInstance(BindPhoneActivity.this).getString("dk_bind_phone_verifycode_last_accesstime");
			String phoneNumberStr = PreferenceStore.getInstance(BindPhoneActivity.this).getString("dk_bind_phone_verifycode_phone_number");
			
			// 开始验证校验，如果验证码没有输入，则返回提示
			if (verifyCodeInput.equals("")) {
				ToastUtil.showText(BindPhoneActivity.this, "请输入验证码!");
				this.highlightVerifyError();
				return;
			}else {
				
				// 如果上次请求得到的验证码与输入的验证码不相等，则失败返回
				if (!verifyCode.equals(verifyCodeInput)) {

					ToastUtil.showText(BindPhoneActivity.this, getResources().getString(ResourceUtil.getStringId(BindPhoneActivity.this, "dk_verifycode_error")));
					this.highlightVerifyError();
					return ;
				}
				
				// 如果上次请求得到的验证码与输入的验证码相等，但手机号不相等
				if (verifyCode.equals(verifyCodeInput)&&(!phoneNumber.equals(phoneNumberStr))) {

					ToastUtil.showText(BindPhoneActivity.this, "手机号与验证码不匹配，请重新输入!");
					return ;
				}
				
			}
			
			
			// 如果验证码输入正确,信息验证无错误，则真正发起绑定手机请求
			AccountApi.getInstance().bindPhone(phoneNumber, verifyCode, lastAccessTimeString, new LoginCallback() {
				@Override
				public void onFailure(int statusCode, int state, String msg) {
					String connetFail = "手机绑定失败，请稍候重试!";

					// For 504, 1000 and 1001 only a network message is shown. 1008 clears the code
					// field, and 1012 clears both fields. For 1017 and every other state, the
					// screen is restarted as a new BindPhoneActivity with the same userid and this
					// one is finished, which brings back the prompt layout.
					switch (state) {
						case 504:
						case 1000:
						case 1001:
							connetFail = "网络异常，请稍候重试!";
							ToastUtil.showText(BindPhoneActivity.this,connetFail);
							break;

						case 1008:
							connetFail = "手机验证码已过期!";
							ToastUtil.showText(BindPhoneActivity.this,connetFail);
							verifyCodeEdit.setText("");
							break;

						case 1012:
							connetFail = getResources().getString(ResourceUtil.getStringId(BindPhoneActivity.this, "dk_phonenum_had_bind"));
							ToastUtil.showText(BindPhoneActivity.this,connetFail);
							phoneEdit.setText("");
							verifyCodeEdit.setText("");
							break;
						case 1017:
							connetFail = "数据解析异常，请稍候重试!";
							ToastUtil.showText(BindPhoneActivity.this,connetFail);
							Intent i = new Intent(
									BindPhoneActivity.this,
									BindPhoneActivity.class);
							i.putExtra("userid", userId);
							startActivity(i);
							ActivityStack.getInstance().finishActivity(BindPhoneActivity.this);
							break;
						default:
							ToastUtil.showText(BindPhoneActivity.this,connetFail);
							Intent intent = new Intent(
									BindPhoneActivity.this,
									BindPhoneActivity.class);
							intent.putExtra("userid", userId);
							startActivity(intent);
							ActivityStack.getInstance().finishActivity(BindPhoneActivity.this);
							break;
					}
				}

				@Override
				public void onSuccess(int statusCode, Object obj) {
					// The three stored values are removed, then an AccountInfo with this userId
					// and the committed phoneNumber is saved. Finally 1021 is logged and the whole
					// tracked stack is closed.
					PreferenceStore.getInstance(BindPhoneActivity.this).clearString("dk_bind_phone_verifycode");
					PreferenceStore.getInstance(BindPhoneActivity.this).clearString("dk_bind_phone_verifycode_last_accesstime");
					PreferenceStore.getInstance(BindPhoneActivity.this).clearString("dk_bind_phone_verifycode_phone_number");

					AccountInfo accountInfo = new AccountInfo();
					accountInfo.setUserId(userId);
					accountInfo.setPhone(phoneNumber);
					AccountApi.getInstance().saveAccountInfo(accountInfo);
                    ToastUtil.showText(BindPhoneActivity.this, "绑定成功");
					ActionLogger.log(1021);
					ActivityStack.getInstance().finishAll();
				}
			});
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Initialises AppContext with the application context only when it holds no context, so
		// resuming again does not re-initialise it.
		if (AppContext.getInstance().getContext()==null) {
			AppContext.getInstance().init(getApplicationContext());
		}
	}
}
