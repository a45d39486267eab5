/*
 * Runs the account-management screen as one activity that swaps between sub-panels by toggling
 * their visibility. The panels are account info, bind phone, verify current phone, change bound
 * phone, change password and recharge history. Opened panels are pushed on viewStack; the top
 * panel's tag string becomes the title, and onBackPressed unwinds the stack. onCreate inflates the
 * layout and calls initViews, which wires the views, starts the balance request and ends in
 * initData, where the launch-intent extras are read and the info panel is shown. onClick
 * dispatches on view id: each get-code button starts a countdown Runnable on the shared handler
 * and asks AccountApi for a code, whose returned value is cached in PreferenceStore. Each submit
 * button checks the input against that cache before calling AccountApi, and the running and
 * submitting flags stop stale countdowns and repeated submits.
 */
package com.bridetra.platform.account2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.ActionLogger;
import com.bridetra.platform.AppContext;
import com.bridetra.platform.OrientationType;
import com.bridetra.platform.adapter.RechargeHistoryAdapter;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.login.LoginManager;
import com.bridetra.platform.login.LoginService;
import com.bridetra.platform.login.LoginServiceImpl;
import com.bridetra.platform.api.AccountApi;
import com.bridetra.platform.api.LoginCallback;
import com.bridetra.platform.p.SimInfo;
import com.bridetra.platform.user.UserInfoHolder;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpClient;
import com.bridetra.platform.net.NetworkUtils;
import com.bridetra.platform.protocol.DeviceInfoProvider;
import com.bridetra.platform.result.BaseResult;
import com.bridetra.platform.result.CheckPhoneCodeResult;
import com.bridetra.platform.result.KubiBalanceResult;
import com.bridetra.platform.result.RechargeHistoryResult;
import com.bridetra.platform.result.VerifyCodeResult;
import com.bridetra.platform.session.SessionManager;
import com.bridetra.platform.verify.PhoneVerifyHelper;
import com.bridetra.platform.verify.VerifyCodeBinder;
import com.bridetra.platform.verify.DefaultPhoneVerifyHelper;
import com.bridetra.platform.util.DensityUtil;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.p.ToastUtil;
import com.bridetra.platform.view.LoadingDialog;
import com.bridetra.platform.view.LoadingManager;

import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号管理界面，输入旧密码，输入新密码，重复新密码，提交步骤。新密码要符合密码规则。6-16位字母、数字或下划线。
 */
public class AccountManagerActivity extends BaseActivity implements OnClickListener {

	/**
	 * Ticks the get-code button on the verify-current-phone panel once a second. While
	 * prePhoneCodeRunning is true and mCount is positive, it shows the remaining count and reposts
	 * itself on handler. At zero, or once the flag has been cleared, it restores the enabled blue
	 * button and stops reposting. Started with 60, the label reads 60, 59 … 1 over sixty runs, and
	 * the sixty-first run re-enables the button.
	 */
	class PrePhoneCodeCountdown implements Runnable {

		/**
		 * Seconds still to show; the label shows the value before it is decremented, so the last
		 * number displayed is 1.
		 */
		private int mCount = 60;

		public PrePhoneCodeCountdown(int count) {
			mCount = count;
		}

		@Override
		public void run() {
			// The flag is read on every tick, so clearing it elsewhere ends the chain at the next
			// tick, which then resets the button instead of counting.
			if (prePhoneCodeRunning) {
				if (mCount > 0) {
					getVerifyCodeModifyPhoneButton.setText(getResources().getString(
							ResourceUtil.getStringId(AccountManagerActivity.this, "dk_get_verify_code_again"))
							+ "(" + mCount + ")");
					mCount--;
					// Reposting this same instance keeps a single chain per start; the failure
					// callback of the code request removes it again through
					// handler.removeCallbacks(prePhoneCodeCountdown).
					handler.postDelayed(this, 1000);
				} else {
					getVerifyCodeModifyPhoneButton.setBackgroundResource(ResourceUtil.getDrawableId(
							AccountManagerActivity.this, "dk_btn_small_blue_selector"));
					getVerifyCodeModifyPhoneButton.setText(ResourceUtil.getStringId(AccountManagerActivity.this,
							"dk_btn_string_get_verify_code"));
					getVerifyCodeModifyPhoneButton.setEnabled(true);
				}
			} else {
				getVerifyCodeModifyPhoneButton.setBackgroundResource(ResourceUtil.getDrawableId(
						AccountManagerActivity.this, "dk_btn_small_blue_selector"));
				getVerifyCodeModifyPhoneButton.setText(ResourceUtil.getStringId(AccountManagerActivity.this,
						"dk_btn_string_get_verify_code"));
				getVerifyCodeModifyPhoneButton.setEnabled(true);
			}
		}
	}

	/**
	 * Counts down the get-code button on the bind-phone panel in the same way as
	 * PrePhoneCodeCountdown, driven by loginCodeRunning. It also tries to fill the received code
	 * into verifyBindPhoneEdit on every fifth second, until one attempt reports success.
	 */
	class LoginCodeCountdown implements Runnable {

		private int mCount = 60;
		/**
		 * Holds the result of the last fillVerifyCode call; once it is true, later ticks skip both
		 * the refresh and the fill attempt.
		 */
		private boolean mRecieved = false;

		public LoginCodeCountdown(int count) {
			mCount = count;
			// A fresh instance is created for every code request, so each countdown starts with
			// the fill still untried.
			mRecieved = false;
		}

		@Override
		public void run() {
			if (loginCodeRunning) {
				if (mCount > 0) {
					getVerifyCodeButton.setText(getResources()
							.getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_get_verify_code_again"))
							+ "(" + mCount + ")");
					mCount--;
					handler.postDelayed(this, 1000);
					/**
					 * 剩余秒数为5的倍数时尝试自动填入验证码，填入成功后不再尝试
					 */
					if (mCount % 5 == 0) {
						if (!mRecieved) {
							// Both helpers are assigned in onCreate only after initViews returns;
							// if either is still unset, the attempt is skipped and retried five
							// seconds later.
							if (accountCallback != null && accountCallbackHelper != null) {
								// refresh runs before each fill attempt. fillVerifyCode receives
								// the code field and the commit button, and its boolean result
								// decides whether later ticks keep trying.
								accountCallback.refresh();
								mRecieved = accountCallbackHelper.fillVerifyCode(verifyBindPhoneEdit, commitButton);
							}
						}
					}
				} else {
					getVerifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_btn_small_blue_selector"));
					getVerifyCodeButton.setText(ResourceUtil.getStringId(AccountManagerActivity.this,
							"dk_btn_string_get_verify_code"));
					getVerifyCodeButton.setEnabled(true);
				}
			} else {
				getVerifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
						"dk_btn_small_blue_selector"));
				getVerifyCodeButton.setText(ResourceUtil.getStringId(AccountManagerActivity.this,
						"dk_btn_string_get_verify_code"));
				getVerifyCodeButton.setEnabled(true);
			}
		}
	}

	/**
	 * Counts down the get-code button on the change-bound-phone panel, with the same timing and
	 * reset behaviour as PrePhoneCodeCountdown, but driven by newPhoneCodeRunning.
	 */
	class NewPhoneCodeCountdown implements Runnable {

		private int mCount = 60;

		public NewPhoneCodeCountdown(int count) {
			mCount = count;
		}

		@Override
		public void run() {
			if (newPhoneCodeRunning) {
				if (mCount > 0) {
					getVerifyCodeNewPhoneButton.setText(getResources().getString(
							ResourceUtil.getStringId(AccountManagerActivity.this, "dk_get_verify_code_again"))
							+ "(" + mCount + ")");
					mCount--;
					handler.postDelayed(this, 1000);
				} else {
					getVerifyCodeNewPhoneButton.setBackgroundResource(ResourceUtil.getDrawableId(
							AccountManagerActivity.this, "dk_btn_small_blue_selector"));
					getVerifyCodeNewPhoneButton.setText(ResourceUtil.getStringId(AccountManagerActivity.this,
							"dk_btn_string_get_verify_code"));
					getVerifyCodeNewPhoneButton.setEnabled(true);
				}
			} else {
				getVerifyCodeNewPhoneButton.setBackgroundResource(ResourceUtil.getDrawableId(
						AccountManagerActivity.this, "dk_btn_small_blue_selector"));
				getVerifyCodeNewPhoneButton.setText(ResourceUtil.getStringId(AccountManagerActivity.this,
						"dk_btn_string_get_verify_code"));
				getVerifyCodeNewPhoneButton.setEnabled(true);
			}
		}
	}

	/**
	 * Also handed to fillVerifyCode by LoginCodeCountdown together with verifyBindPhoneEdit.
	 */
	private Button commitButton;// 绑定提交
	private EditText verifyBindPhoneEdit;
	/**
	 * Trimmed code read from verifyBindPhoneEdit on the last bind submit.
	 */
	private String verifyCode;
	private Intent intent;
	/**
	 * Raw Stack of the panels opened so far, with the info panel pushed by initData at the bottom.
	 * Every pushed view needs a String tag, because onBackPressed casts the tag of the new top to
	 * String for the title.
	 */
	private Stack viewStack;
	private Button getVerifyCodeButton;
	private TextView kubiBalanceText;
	private TableRow modifyPwdRow;
	private TableRow bindAccountRow;
	private TableRow changeAccountRow;

	// 最上边
	private FrameLayout titleBar;
	private TextView titleText;
	private ImageView closeButton;
	/**
	 * Resource names through which the title bar and its title text are looked up in initViews.
	 */
	private String headResName = "dk_head";
	private String titleResName = "dk_titlebar_text";

	/**
	 * Each of these panel layouts is shown or hidden by the navigation code, and their tags carry
	 * the panel titles.
	 */
	private LinearLayout accountInfoLayout; // 账户信息
	private LinearLayout bindPhoneLayout;
	private LinearLayout checkPrePhoneLayout;
	private LinearLayout modifyBindPhoneLayout;
	private LinearLayout modifyPwdLayout;
	private LinearLayout rechargeHistoryLayout; // 账户历史字layout

	// modify pwd related
	private EditText prePwdEdit;
	private EditText newPwdEdit;
	private EditText checkNewPwdEdit;
	/**
	 * Raw values read from the three password fields on the last submit; the new password is sent
	 * only if it differs from the old one and equals the confirmation.
	 */
	private String prePwd;
	private String newPwd;
	private String checkNewPwd;
	private Button commitModifyPwdButton;

	// 核实绑定手机
	private TextView modifyPhonePrePhoneText;
	private EditText modifyPhoneEdit;
	private Button getVerifyCodeModifyPhoneButton;
	private Button nextStepModifyPhoneButton;
	private EditText preVerifyCodeEdit;
	/**
	 * Number read from the verify panel; the get-code branch requires it to equal bindPhone
	 * exactly after spaces are removed.
	 */
	private String modifyPhoneNumber;
	private String preVerifyCode;

	// 修改绑定手机
	private EditText newPhoneEdit;
	private EditText newVerifyCodeEdit;
	private Button getVerifyCodeNewPhoneButton;
	private Button nextStepNewPhoneButton;
	private String newPhoneNumber;

	/**
	 * Number read from the bind panel with spaces removed. The bind success callback reads this
	 * field when it runs, so the callback uses whatever was last read from prePhoneEdit at that
	 * moment.
	 */
	private String phoneNumber;
	/**
	 * Account identity taken from the launch intent in initData; it is null when the extra is
	 * absent.
	 */
	private String userId;
	private String userName;
	private String sessionId;
	/**
	 * Currently bound number from the intent extra "bind_phone"; it prefills the verify panel and
	 * is the number the verify step must match.
	 */
	private String bindPhone;

	private TextView historyKubiText;
	private TextView bindPhoneText;
	/**
	 * From the extra "if_bind_phone", defaulting to false. It chooses whether the bind row opens
	 * the verify-current-phone panel or the bind panel, and how that row is labelled.
	 */
	private boolean ifBindPhone;
	private TextView accountManagerText;
	private TextView bindPhoneTipText;
	private EditText prePhoneEdit;
	/**
	 * Source of the user id written into AccountInfo when a new balance is stored in the session.
	 */
	private LoginService userManager;
	/**
	 * From the extra "login_type", defaulting to 0. A value of 1, or a non-empty bindPhone, opens
	 * the password panel; 2 and 3 show their own toasts; any other value with no bound phone does
	 * nothing.
	 */
	private int loginType;

	private TextView customServiceText1;
	private TextView customServiceText2;
	private TextView customServiceText3;
	private TextView customServiceText4;

	/**
	 * One listener shared by every customer-service text, so each of them dials the same fixed
	 * number.
	 */
	private View.OnClickListener customServiceClickListener;
	private ScrollView scrollView;
	/**
	 * Created with the activity on the main thread, so every countdown tick and removeCallbacks
	 * call acts on the UI thread's queue.
	 */
	Handler handler = new Handler();
	private Runnable loginCodeCountdown;
	private Runnable prePhoneCodeCountdown;

	/**
	 * Each running flag is cleared when its panel is opened and set again just before a new
	 * countdown is posted, so a tick left over from an earlier visit resets its button instead of
	 * counting.
	 */
	private boolean loginCodeRunning = true;
	private boolean prePhoneCodeRunning = true;
	private View accountShadowView;
	private Runnable newPhoneCodeCountdown;
	private boolean newPhoneCodeRunning = true;
	private String newVerifyCode;

	/**
	 * True from the moment a bind request is sent until it fails; it is reset by tapping the bind
	 * row and by every failed validation, and blocks a second request meanwhile.
	 */
	private boolean bindSubmitting;
	/**
	 * Both are created in onCreate and are used only by LoginCodeCountdown to refresh and
	 * auto-fill the bind code.
	 */
	private PhoneVerifyHelper accountCallback;
	private VerifyCodeBinder accountCallbackHelper;

	/**
	 * Looks up and wires every view, starts loadKubiBalance and ends with initData. onCreate and
	 * onNewIntent both call it, so each call builds a new viewStack and registers all listeners
	 * again.
	 */
	private void initViews() {
		userManager = LoginServiceImpl.getInstance();

		// These three views must be assigned before loadKubiBalance runs, because its synchronous
		// part toggles their visibility at once.
		accountShadowView = findViewById(ResourceUtil.getViewId(this, "dk_account_user_shodow"));

		progressLayout = findViewById(ResourceUtil.getViewId(this, "dk_layout_progress_account"));

		scrollView = (ScrollView) findViewById(ResourceUtil.getViewId(this, "dk_scrollview"));

		// Starts the balance request early; the cached balance is shown a few lines below until a
		// callback replaces it.
		loadKubiBalance();

		titleBar = (FrameLayout) findViewById(ResourceUtil.getViewId(this, headResName));
		titleText = (TextView) titleBar.findViewById(ResourceUtil.getViewId(this, titleResName));
		titleText.setText(ResourceUtil.getStringId(this, "dk_account_manager_title_text"));
		closeButton = (ImageView) titleBar.findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_close"));
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);

		// A new stack on each call throws away any navigation history from an earlier intent.
		viewStack = new Stack();
		customServiceClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimInfo.callPhone(AccountManagerActivity.this, "4000-000-000");
			}
		};

		// The portrait layout has one customer-service footer, while the landscape layout has
		// seven (dk_custom_bottom0 to dk_custom_bottom6), each with its own dk_customer_service
		// text. Only the branch for the current orientation is looked up, so customBottomLayout
		// stays null in landscape; the history code null-checks it, and onBackPressed touches it
		// only in portrait.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			customBottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_custom_bottom"));

			customServiceText = (TextView) customBottomLayout.findViewById(ResourceUtil.getViewId(
					AccountManagerActivity.this, "dk_customer_service"));
			customServiceText.setOnClickListener(customServiceClickListener);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			customBottomLayout0 = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_custom_bottom0"));
			customServiceText0 = (TextView) customBottomLayout0.findViewById(ResourceUtil.getViewId(
					AccountManagerActivity.this, "dk_customer_service"));
			customServiceText0.setOnClickListener(customServiceClickListener);

			customBottomLayout1 = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_custom_bottom1"));
			customServiceText5 = (TextView) customBottomLayout1.findViewById(ResourceUtil.getViewId(
					AccountManagerActivity.this, "dk_customer_service"));
			customServiceText5.setOnClickListener(customServiceClickListener);

			customBottomLayout2 = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_custom_bottom2"));
			customServiceText6 = (TextView) customBottomLayout2.findViewById(ResourceUtil.getViewId(
					AccountManagerActivity.this, "dk_customer_service"));
			customServiceText6.setOnClickListener(customServiceClickListener);

			customBottomLayout3 = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_custom_bottom3"));
			customServiceText1 = (TextView) customBottomLayout3.findViewById(ResourceUtil.getViewId(
					AccountManagerActivity.this, "dk_customer_service"));
			customServiceText1.setOnClickListener(customServiceClickListener);

			customBottomLayout4 = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_custom_bottom4"));
			customServiceText2 = (TextView) customBottomLayout4.findViewById(ResourceUtil.getViewId(
					AccountManagerActivity.this, "dk_customer_service"));
			customServiceText2.setOnClickListener(customServiceClickListener);

			customBottomLayout5 = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_custom_bottom5"));
			customServiceText3 = (TextView) customBottomLayout5.findViewById(ResourceUtil.getViewId(
					AccountManagerActivity.this, "dk_customer_service"));
			customServiceText3.setOnClickListener(customServiceClickListener);

			customBottomLayout6 = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_custom_bottom6"));
			customServiceText4 = (TextView) customBottomLayout6.findViewById(ResourceUtil.getViewId(
					AccountManagerActivity.this, "dk_customer_service"));
			customServiceText4.setOnClickListener(customServiceClickListener);
		}
		// Read here rather than in initData so that onNewIntent, which calls setIntent first,
		// makes initData see the new extras.
		intent = getIntent();
		ifBindPhone = intent.getBooleanExtra("if_bind_phone", false);

		kubiBalanceText = (TextView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_account_kubi_balance"));
		// Shows the balance already held by UserInfoHolder with the currency suffix, until the
		// request started above returns.
		kubiBalanceText.setText(UserInfoHolder.getInstance().getKubiBalance()
				+ getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_kubi")));
		bindPhoneText = (TextView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_tv_bind_account"));

		TextView accountHistoryText = (TextView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_tv_account_history"));
		accountHistoryText.setOnClickListener(this);
		modifyPwdRow = (TableRow) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this, "dk_tr_modify_pass"));
		modifyPwdRow.setOnClickListener(this);
		bindAccountRow = (TableRow) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_tr_bind_account"));
		bindAccountRow.setOnClickListener(this);
		changeAccountRow = (TableRow) findViewById(ResourceUtil.getViewId(
				AccountManagerActivity.this, "dk_tr_change_account"));
		changeAccountRow.setOnClickListener(this);

		/* 下面几个view的显示隐藏，通过viewStack管理 */
		accountInfoLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_account_info_account_manager"));
		// The tag is the panel title: navigation code copies it into titleText whenever a panel
		// comes to the top of viewStack.
		accountInfoLayout.setTag(new String("账号管理"));
		bindPhoneLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_bind_phone_account_manager"));
		bindPhoneLayout.setTag(new String("绑定手机"));

		checkPrePhoneLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_check_pre_phone"));
		checkPrePhoneLayout.setTag(new String("核实绑定手机"));
		modifyBindPhoneLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_modify_bind_phone_account_manager"));
		modifyBindPhoneLayout.setTag(new String("修改绑定手机"));

		modifyPwdLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_modify_pwd_account_manager"));
		modifyPwdLayout.setTag(new String("修改密码"));
		rechargeHistoryLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_layout_recharge_history_all"));
		// The history panel's title comes from a string resource, unlike the fixed titles above.
		rechargeHistoryLayout.setTag(new String(getString(ResourceUtil.getStringId(this,
				"dk_tv_string_charge_history"))));

		accountManagerText = (TextView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_account_account_manager"));

		bindPhoneTipText = (TextView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_tv_tip_bind_account"));

		prePhoneEdit = (EditText) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_phone_edit_account_manager"));

		verifyBindPhoneEdit = (EditText) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_verify_bind_phone_edit_account_manager"));

		// Each edit field starts with the normal selector background. When it gains focus its
		// listener restores that background, clearing any dk_editview_wrong mark that validation
		// set on it; the same pattern repeats for every field below.
		prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		prePhoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
				}
			}
		});

		verifyBindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		verifyBindPhoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					verifyBindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
				}
			}
		});

		// The bind panel's get-code and commit buttons both route to onClick, which tells them
		// apart by view id.
		getVerifyCodeButton = (Button) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_bind_phone_get_verify_code_account_manager"));
		getVerifyCodeButton.setOnClickListener(this);

		commitButton = (Button) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_btn_commit_account_manager"));
		commitButton.setOnClickListener(AccountManagerActivity.this);

		prePwdEdit = (EditText) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_account_manager_pre_pwd"));

		newPwdEdit = (EditText) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_account_manager_new_pwd"));

		checkNewPwdEdit = (EditText) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_account_manager_check_new_pwd"));

		prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		prePwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
				}
			}
		});

		newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		newPwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
				}
			}
		});

		checkNewPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		checkNewPwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					checkNewPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
				}
			}
		});

		commitModifyPwdButton = (Button) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_btn_commit_modify_pwd"));
		commitModifyPwdButton.setOnClickListener(AccountManagerActivity.this);

		modifyPhonePrePhoneText = (TextView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_modify_phone_pre_phone"));

		modifyPhoneEdit = (EditText) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_phone_edit_account_manager_mofidy_phone"));
		modifyPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		modifyPhoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					modifyPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
				}
			}
		});

		getVerifyCodeModifyPhoneButton = (Button) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_bind_phone_get_verify_code_account_manager_modify_phone"));
		getVerifyCodeModifyPhoneButton.setOnClickListener(this);

		nextStepModifyPhoneButton = (Button) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_btn_next_step_account_manager_modify_phone"));
		nextStepModifyPhoneButton.setOnClickListener(this);

		preVerifyCodeEdit = (EditText) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_pre_verifycode_account_manager"));
		preVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		preVerifyCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					preVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
				}
			}
		});

		newPhoneEdit = (EditText) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_phone_edit_account_manager_mofidy_phone_1"));
		newPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		newPhoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
				}
			}
		});

		getVerifyCodeNewPhoneButton = (Button) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_bind_phone_get_verify_code_account_manager_modify_phone_1"));
		getVerifyCodeNewPhoneButton.setOnClickListener(this);

		nextStepNewPhoneButton = (Button) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_btn_next_step_account_manager_modify_phone_1"));
		nextStepNewPhoneButton.setOnClickListener(this);

		newVerifyCodeEdit = (EditText) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_new_verifycode_account_manager"));
		newVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		newVerifyCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
				}
			}
		});

		// Runs last because it needs the intent and every panel layout looked up above.
		initData();
	}

	/**
	 * Holds the dialog created by the latest showProgressDialog call; dismissProgressDialog and
	 * onDestroy act only on this instance.
	 */
	private LoadingDialog progressDialog2;

	/**
	 * Portrait-only footer; it is hidden while history loads and shown again afterwards.
	 */
	private LinearLayout customBottomLayout;

	private TextView customServiceText;

	/**
	 * Landscape-only footers; they remain null when the activity starts in portrait.
	 */
	private LinearLayout customBottomLayout0;

	private LinearLayout customBottomLayout1;

	private LinearLayout customBottomLayout2;

	private LinearLayout customBottomLayout3;

	private LinearLayout customBottomLayout4;

	private LinearLayout customBottomLayout5;

	private LinearLayout customBottomLayout6;

	private TextView customServiceText0;

	private TextView customServiceText5;

	private TextView customServiceText6;

	/**
	 * 显示加载框
	 *
	 * @param activity
	 * @param message
	 */
	private void showProgressDialog(final Activity activity, final String message) {

		// Creation is posted to a new Handler on the calling thread, so the dialog is built after
		// the current click handling returns. Cancelling the dialog cancels the pending AccountApi
		// request. Any exception while building or showing it is caught and ignored, and the flow
		// then continues without a dialog.
		new Handler().post(new Runnable() {
			public void run() {
				try {
					progressDialog2 = new LoadingDialog(activity);
					progressDialog2.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							AccountApi.getInstance().cancelRequest();
						}
					});
					progressDialog2.showMessage(message);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 密码规则：6-16位字母、数字或下划线
	 *
	 * @param pwStr
	 * @return boolean
	 */
	private boolean isValidPassword(String pwStr) {
		// With matches(), the whole string must consist of 6 to 16 word characters, and without
		// flags \w means ASCII letters, digits and underscore. So "abc_12" passes, while "abc12"
		// (five characters), "abc-123" and any 17-character string fail. A null input returns
		// false.
		if (pwStr != null) {
			Pattern pattern = Pattern.compile("\\w{6,16}"); // 规则
			Matcher matcher = pattern.matcher(pwStr);
			return matcher.matches();
		}
		return false;
	}

	/**
	 * Reads the account extras, any of which may be null, then resets the screen to the info
	 * panel: it is shown, titled and pushed as the stack's bottom, and the other five panels are
	 * hidden.
	 */
	private void initData() {
		userId = intent.getStringExtra("userid");
		userName = intent.getStringExtra("user_name");
		bindPhone = intent.getStringExtra("bind_phone");
		sessionId = intent.getStringExtra("sessionid");

		loginType = intent.getIntExtra("login_type", 0);

		accountInfoLayout.setVisibility(View.VISIBLE);
		titleText.setText((String) accountInfoLayout.getTag());
		viewStack.push(accountInfoLayout);

		bindPhoneLayout.setVisibility(View.GONE);
		checkPrePhoneLayout.setVisibility(View.GONE);
		modifyBindPhoneLayout.setVisibility(View.GONE);
		modifyPwdLayout.setVisibility(View.GONE);
		rechargeHistoryLayout.setVisibility(View.GONE);
		// When unbound, the tip asks the user to bind and the row reads as bind-phone. When bound,
		// the tip is cleared and the row shows the modify label followed by the number in grey
		// parentheses, rendered through Html.fromHtml.
		if (ifBindPhone == false) {
			bindPhoneTipText.setText(ResourceUtil.getStringId(AccountManagerActivity.this,
					"dk_tv_string_account_no_bind"));
			bindPhoneText.setText(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_btn_string_bind_phone"));
		} else {
			bindPhoneTipText.setText(null);
			String modifyPhoneString = getString(ResourceUtil.getStringId(this, "dk_btn_string_modify_phone"))
					+ "<Html><font color = '#666666'>" + "(" + bindPhone + ")</font><Html>";
			bindPhoneText.setText(Html.fromHtml(modifyPhoneString));
		}
		accountManagerText.setText(userName);
		// With no bound number, the verify panel's text keeps whatever the layout gave it.
		if (bindPhone != null) {
			modifyPhonePrePhoneText.setText(bindPhone);
		}
	}

	/**
	 * Posted like showProgressDialog, so a dismiss issued after a show on the same thread runs
	 * after the dialog has been created, because the looper handles posts in order.
	 */
	private void dismissProgressDialog() {
		new Handler().post(new Runnable() {
			public void run() {

				if (progressDialog2 != null && progressDialog2.isShowing()) {
					progressDialog2.dismiss();
				}
			}
		});
	}

	/**
	 * True from the moment a password request is sent until it fails; tapping the password row
	 * resets it, and it blocks repeat requests meanwhile.
	 */
	private boolean modifyPwdSubmitting;

	/**
	 * Focuses the old-password field and marks only it as wrong, resetting the other two password
	 * fields, so at most one field shows an error; the next two helpers do the same for their own
	 * field.
	 */
	private void focusPrePwdError() {
		prePwdEdit.requestFocus();
		prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_editview_wrong"));
		newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_edittext_selector"));
		checkNewPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_edittext_selector"));
	}

	private void focusNewPwdError() {
		newPwdEdit.requestFocus();
		newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_editview_wrong"));
		prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_edittext_selector"));
		checkNewPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_edittext_selector"));
	}

	private void focusCheckPwdError() {
		checkNewPwdEdit.requestFocus();
		checkNewPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_editview_wrong"));
		prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_edittext_selector"));
		newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_edittext_selector"));
	}

	/**
	 * Same single-error pattern for the change-bound-phone panel's two fields.
	 */
	private void focusNewPhoneError() {
		newPhoneEdit.requestFocus();
		newPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_editview_wrong"));
		newVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_edittext_selector"));
	}

	private void focusNewVerifyCodeError() {
		newVerifyCodeEdit.requestFocus();
		newVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_editview_wrong"));
		newPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
				"dk_edittext_selector"));
	}

	/**
	 * Modal dialog (not cancelable) whose only button dismisses it and restarts the app, so the
	 * user cannot stay on this screen after the session is reported invalid.
	 */
	private void showSessionInvalidDialog() {
		final Dialog dialog = this.createDialog(null, this.getResources().getString(
				ResourceUtil.getStringId(AccountManagerActivity.this, "dk_pay_session_invalid")));
		dialog.setCancelable(false);
		Button mDialogBackButton = (Button) dialog.findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_btn_dialog_back"));
		mDialogBackButton.setText("确定");
		mDialogBackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				restartApp();
			}
		});

		dialog.show();
	}

	/**
	 * Starts the app's launch intent with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. It
	 * then stores this activity as the AppContext context, after finish has already been called.
	 */
	private void restartApp() {
		Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(
				AppContext.getInstance().getContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
		finish();
		AppContext.getInstance().setContext(AccountManagerActivity.this);
	}

	/**
	 * Hides the content behind the progress view and requests the balance from HttpClient with
	 * request id 103. On success, the new balance is stored in the session through an AccountInfo
	 * carrying the current user id, and the value is then read back from UserInfoHolder for
	 * display. On failure, errCode 1004 opens the session-invalid dialog; any other code shows the
	 * cached value and reveals the content.
	 */
	private void loadKubiBalance() {

		accountShadowView.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		String url = "http://sdk.example/gamesdk/checkKubiRemain";

		String message = DeviceInfoProvider.getInstance().getKubiBalanceMessage();

		HttpClient.getInstance().sendRequest(url, 103, message, new HttpCallback() {

			@Override
			public void onProgress(long total, long current, int id) {
			}

			@Override
			public void onError(HttpCallback.HttpErrorInfo errInfo, int id) {
			}

			@Override
			public void onFailure(int id, int status, int errCode, String errMsg) {

				if (errCode == 1004) {
					showSessionInvalidDialog();
				} else {
					kubiBalanceText.setText(UserInfoHolder.getInstance().getKubiBalance()
							+ getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_kubi")));
					showContent();
				}
			}

			@Override
			public void onSuccess(int id, BaseResult baseResult, int flag) {

				// The result is cast to KubiBalanceResult, so this callback relies on request id
				// 103 returning that type.
				KubiBalanceResult result = (KubiBalanceResult) baseResult;
				String kubiBalance = result.getKubiBalance();

				AccountInfo accountInfo = new AccountInfo();
				accountInfo.setKubiBalance(kubiBalance);
				accountInfo.setUserId(userManager.getUserId());
				SessionManager.getSession().updateAccountInfo(accountInfo);

				// The displayed text is read from UserInfoHolder after updateAccountInfo rather
				// than taken straight from result.
				kubiBalanceText.setText(UserInfoHolder.getInstance().getKubiBalance()
						+ getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_kubi")));
				showContent();
			}
		});
	}

	/**
	 * Undoes the first three steps of loadKubiBalance by showing the shadow and the scroll content
	 * and hiding the progress view.
	 */
	private void showContent() {
		int configure = AccountManagerActivity.this.getResources().getConfiguration().orientation;

		accountShadowView.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds a tip dialog whose layout depends on getScreenMode. In portrait, the info text is
	 * made 80% of the display width, for example 864 px on a 1080 px wide display. A null title
	 * simply leaves the title text empty.
	 */
	protected Dialog createDialog(String strTitle, String infoStr) {
		Dialog dialog = new Dialog(AccountManagerActivity.this, ResourceUtil.getStyleId(AccountManagerActivity.this,
				"payment_dialog_style"));
		if (this.getScreenMode() == OrientationType.PORTRAIT) {
			dialog.setContentView(ResourceUtil.getLayoutId(AccountManagerActivity.this, "dk_payment_layout_dialog"));
		} else if (this.getScreenMode() == OrientationType.LANDSCAPE) {
			dialog.setContentView(ResourceUtil.getLayoutId(AccountManagerActivity.this,
					"dk_payment_layout_dialog_landscape"));
		}

		TextView titleText = (TextView) dialog.findViewById(ResourceUtil
				.getViewId(AccountManagerActivity.this, "dk_tv_dialog_tip_title"));
		TextView infoText = (TextView) dialog.findViewById(ResourceUtil
				.getViewId(AccountManagerActivity.this, "dk_tv_dialog_tip_info"));

		titleText.setText(strTitle);
		infoText.setText(infoStr);

		if (this.getScreenMode() == OrientationType.PORTRAIT) {
			infoText.setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8));
		}

		return dialog;
	}

	/**
	 * With only the info panel left, the activity finishes. Otherwise it pops and hides the top
	 * panel, shows the new top with its tag as the title, and hides every panel below it. For a
	 * stack of info, verify-phone and change-phone, Back hides change-phone, shows verify-phone
	 * and hides info.
	 */
	@Override
	public void onBackPressed() {
		if (viewStack.size() == 1) // 只有账户信息界面，此时外层界面就不再显示了
		{
			finish();
		} else if (viewStack.size() > 1) {
			((View) viewStack.pop()).setVisibility(View.GONE);
			View popView = (View) viewStack.peek();
			titleText.setText((String) popView.getTag());
			popView.setVisibility(View.VISIBLE);
			// Hides every entry below the new top, including any panel pushed more than once by
			// repeated taps.
			for (int i = 0; i < viewStack.size() - 1; i++) {
				((View) viewStack.get(i)).setVisibility(View.GONE);
			}

			// In portrait, the footer hidden by loadHistory is shown again when the new top's tag
			// equals the dk_account_title string.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (popView.getTag().toString()
						.equals(getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_account_title")))) {
					if (customBottomLayout.getVisibility() == View.GONE)
						customBottomLayout.setVisibility(View.VISIBLE);
				}
			}
			// Refreshes the balance from UserInfoHolder, which the history request may have
			// updated.
			kubiBalanceText.setText(UserInfoHolder.getInstance().getKubiBalance()
					+ getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_kubi")));
		} else {
			// Reached only with an empty stack; nothing happens then.
			return;
		}
	}

	/**
	 * Dispatches on view id, resolving each candidate id by name through ResourceUtil at click
	 * time; only the first matching branch runs.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Resets bindSubmitting on entry, so a request left pending from an earlier visit no
		// longer blocks a new submit.
		if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "dk_tr_bind_account")) {
			/* 显示绑定手机或核实绑定手机界面，并压入viewStack */
			bindSubmitting = false;
			// When already bound, the row opens the verify-current-phone panel: the number is
			// prefilled and locked, the code field is cleared, and prePhoneCodeRunning is cleared
			// so a leftover tick restores the get-code button.
			if (ifBindPhone) // 已经绑定过，绑定手机按钮替换成为了"修改绑定手机"
			{
				accountInfoLayout.setVisibility(View.GONE);
				modifyBindPhoneLayout.setVisibility(View.GONE);
				bindPhoneLayout.setVisibility(View.GONE);
				modifyPwdLayout.setVisibility(View.GONE);
				// Scrolls to the top so that the new panel is seen from its first field.
				scrollView.scrollTo(0, 0);
				checkPrePhoneLayout.setVisibility(View.VISIBLE);
				viewStack.push(checkPrePhoneLayout);
				titleText.setText((String) checkPrePhoneLayout.getTag());
				if (bindPhone != null) {
					modifyPhoneEdit.setText(bindPhone);
					modifyPhoneEdit.setEnabled(false);
				}
				preVerifyCodeEdit.setText("");
				preVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
						"dk_edittext_selector"));
				prePhoneCodeRunning = false;
			} else // 没绑定之前，绑定手机按钮
			{
				accountInfoLayout.setVisibility(View.GONE);
				checkPrePhoneLayout.setVisibility(View.GONE);
				modifyBindPhoneLayout.setVisibility(View.GONE);
				modifyPwdLayout.setVisibility(View.GONE);
				scrollView.scrollTo(0, 0);
				bindPhoneLayout.setVisibility(View.VISIBLE);
				viewStack.push(bindPhoneLayout);
				titleText.setText((String) bindPhoneLayout.getTag());
				prePhoneEdit.setText("");
				prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
						"dk_edittext_selector"));
				verifyBindPhoneEdit.setText("");
				verifyBindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
						"dk_edittext_selector"));
				prePhoneEdit.requestFocus();
				loginCodeRunning = false;
			}
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "dk_tr_modify_pass")) {
			// Opens the password panel for login type 1 or a non-empty bound number; the form is
			// cleared and the submit guard reset. bindPhone comes straight from the intent, so
			// this test depends on that extra being present.
			if (1 == loginType || !bindPhone.equals("")) {
				modifyPwdSubmitting = false;
				bindPhoneLayout.setVisibility(View.GONE);
				modifyBindPhoneLayout.setVisibility(View.GONE);
				accountInfoLayout.setVisibility(View.GONE);
				checkPrePhoneLayout.setVisibility(View.GONE);
				scrollView.scrollTo(0, 0);
				modifyPwdLayout.setVisibility(View.VISIBLE);
				viewStack.push(modifyPwdLayout);
				titleText.setText((String) modifyPwdLayout.getTag());
				prePwdEdit.setText("");
				prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
						"dk_edittext_selector"));
				newPwdEdit.setText("");
				newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
						"dk_edittext_selector"));
				checkNewPwdEdit.setText("");
				checkNewPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
						"dk_edittext_selector"));
				prePwdEdit.requestFocus();
			} else if (loginType == 2) {
				Toast.makeText(this,
						ResourceUtil.getStringId(this, "dk_account_baidu_nobind_modify_tip"),
						Toast.LENGTH_LONG).show();
			} else if (loginType == 3) {
				Toast.makeText(this,
						ResourceUtil.getStringId(this, "dk_account_sina_nobind_modify_tip"),
						Toast.LENGTH_LONG).show();
			}
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "dk_close")) {
			finish();
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "dk_tr_change_account")) // 切换账号
		{
			// Switching account simply closes this screen and stores it as the AppContext context.
			finish();
			AppContext.getInstance().setContext(AccountManagerActivity.this);
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_bind_phone_get_verify_code_account_manager")) // 获取验证码
		{
			// Spaces are removed after trimming, so eleven digits typed in groups of three, four
			// and four count as eleven characters.
			phoneNumber = prePhoneEdit.getText().toString().trim();
			phoneNumber = phoneNumber.replaceAll(" ", "");
			// Only exactly 11 characters beginning with '1' get past this test; Long.parseLong
			// then rejects any letters or symbols among the remaining ten.
			if (phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
				Exception e = null;
				try {
					Long.parseLong(phoneNumber);
				} catch (Exception exception) {
					e = exception;
				}
				if (e != null) {
					ToastUtil.showText(AccountManagerActivity.this, "请输入正确的手机号！");
					prePhoneEdit.requestFocus();
					// 输入状态错误提示
					prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_wrong"));
					verifyBindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
				} else {
					// 输入状态正确的提示
					prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));

					// 获取验证码后，就将Button设为不可点击状态，直到倒计时结束或获取失败
					getVerifyCodeButton.setEnabled(false);
					getVerifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_btn_small_01_dis"));
					loginCodeRunning = true;
					loginCodeCountdown = new LoginCodeCountdown(60);
					handler.post(loginCodeCountdown);
					// On success, the returned code, access time and number are stored under the
					// dk_bind_phone_verifycode keys, which the commit branch compares against.
					AccountApi.getInstance().requestVerifyCode(phoneNumber, new LoginCallback() {

						@Override
						public void onSuccess(int status, Object msg) {
							String accessTime = ((VerifyCodeResult) msg).getAccessTime();
							String verifyCode = ((VerifyCodeResult) msg).getVerifyCode();
							String phoneNumber = ((VerifyCodeResult) msg).getPhoneNumber();
							PreferenceStore.getInstance(AccountManagerActivity.this).putString(
									"dk_bind_phone_verifycode", verifyCode);
							PreferenceStore.getInstance(AccountManagerActivity.this).putString(
									"dk_bind_phone_verifycode_last_accesstime", accessTime);
							PreferenceStore.getInstance(AccountManagerActivity.this).putString(
									"dk_bind_phone_verifycode_phone_number", phoneNumber);
						}

						@Override
						public void onFailure(int status, int msg, String desc) {
							// Codes 504, 1000 and 1001 share one network toast, 1012 has its own
							// toast, and every other code gets the generic failure toast.
							switch (msg) {
							case 504:
							case 1000:
							case 1001:
								ToastUtil.showText(AccountManagerActivity.this, "网络异常，请稍候重试！");
								break;
							case 1012:
								ToastUtil.showText(AccountManagerActivity.this, "该手机号已绑定其他账号！");
								break;
							default:
								ToastUtil.showText(AccountManagerActivity.this, "获取验证码失败！");
								break;
							}

							// Removing the queued tick stops the chain while loginCodeRunning
							// stays true, so the button has to be restored by hand below.
							handler.removeCallbacks(loginCodeCountdown);
							// 恢复按钮状态
							getVerifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(
									AccountManagerActivity.this, "dk_btn_small_blue_selector"));
							getVerifyCodeButton.setText(ResourceUtil.getStringId(AccountManagerActivity.this,
									"dk_btn_string_get_verify_code"));
							getVerifyCodeButton.setEnabled(true);
						}
					});

				}
			} else {
				ToastUtil.showText(AccountManagerActivity.this, "请输入正确的手机号！");
				prePhoneEdit.requestFocus();
				// 输入状态错误提示
				prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_wrong"));
				verifyBindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
			}

		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "dk_btn_commit_account_manager")) // 提交绑定手机
		{
			// The bind checks run in this order: empty code, code different from the cached one,
			// number different from the cached number, request already in progress, and only then
			// the request. Requesting a code for one number and then editing the number before
			// submit fails at the third check.
			if (null != verifyBindPhoneEdit.getText()) {
				verifyCode = verifyBindPhoneEdit.getText().toString().trim();
				phoneNumber = prePhoneEdit.getText().toString().trim();
				phoneNumber = phoneNumber.replaceAll(" ", "");

				String cacheVerifyCode = PreferenceStore.getInstance(AccountManagerActivity.this).getString(
						"dk_bind_phone_verifycode");
				String lastAccessTime = PreferenceStore.getInstance(AccountManagerActivity.this).getString(
						"dk_bind_phone_verifycode_last_accesstime");
				String cachePhoneNumber = PreferenceStore.getInstance(AccountManagerActivity.this).getString(
						"dk_bind_phone_verifycode_phone_number");

				/* 验证码为空，直接提示验证码 */
				if (verifyCode.equals("")) {
					ToastUtil.showText(AccountManagerActivity.this, "请输入验证码!");
					verifyBindPhoneEdit.requestFocus();
					verifyBindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_editview_wrong"));
					prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
					bindSubmitting = false;
				} else {
					verifyBindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
					// Compares the typed code with the code cached from the last successful
					// request for the bind panel.
					if (!cacheVerifyCode.equals(verifyCode)) {
						ToastUtil.showText(AccountManagerActivity.this,
								getResources().getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_verifycode_error")));
						verifyBindPhoneEdit.requestFocus();
						verifyBindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
								"dk_editview_wrong"));
						prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
								"dk_edittext_selector"));
						bindSubmitting = false;
					} else if (cacheVerifyCode.equals(verifyCode) && !phoneNumber.equals(cachePhoneNumber)) {
						ToastUtil.showText(AccountManagerActivity.this, "手机号与验证码不匹配，请重新输入!");
						bindSubmitting = false;
					} else if (bindSubmitting) {
						ToastUtil.showText(AccountManagerActivity.this,
								getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_str_tip_bind_phone")));
					} else {
						bindSubmitting = true;
						// Sends the cached code and access time, which at this point equal the
						// typed code and belong to the cached number.
						AccountApi.getInstance().bindPhone(phoneNumber, cacheVerifyCode, lastAccessTime, new LoginCallback() {

							@Override
							public void onSuccess(int status, Object msg) {
								// Success clears the three cached entries, so an old code cannot
								// be reused on a later visit. It then updates the account with the
								// new number, closes the screen and removes the ACCOUNT_CHANGED
								// callback.
								PreferenceStore.getInstance(AccountManagerActivity.this).clearString(
										"dk_bind_phone_verifycode");
								PreferenceStore.getInstance(AccountManagerActivity.this).clearString(
										"dk_bind_phone_verifycode_last_accesstime");
								PreferenceStore.getInstance(AccountManagerActivity.this).clearString(
										"dk_bind_phone_verifycode_phone_number");
								ToastUtil.showText(AccountManagerActivity.this, "手机绑定成功!");
								AccountInfo accountInfo = new AccountInfo();
								accountInfo.setUserId(userId);
								accountInfo.setBindPhone(phoneNumber);
								AccountApi.getInstance().updateAccountInfo(accountInfo);
								finish();
								LoginManager.getInstance().removeCallback(ActionLogger.ACCOUNT_CHANGED);
							}

							@Override
							public void onFailure(int status, int msg, String desc) {
								// Resetting the flag first allows a retry after any failure code.
								bindSubmitting = false;
								switch (msg) {
								case 504:
								case 1000:
								case 1001:
									ToastUtil.showText(AccountManagerActivity.this, "网络异常，请稍候重试！");
									break;
								case 1012:
									ToastUtil
											.showText(
													AccountManagerActivity.this,
													getResources()
															.getString(
																	ResourceUtil.getStringId(AccountManagerActivity.this,
																			"dk_phonenum_had_bind")));
									break;
								case 1008:
									ToastUtil.showText(AccountManagerActivity.this, "手机验证码已过期!");
									break;
								default:
									ToastUtil.showText(AccountManagerActivity.this, "手机绑定失败，请稍候重试!");
									break;
								}
							}
						});
					}
				}
			}
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "dk_btn_commit_modify_pwd")) // 修改密码提交
		{
			/* 没有正在加载的请求时才处理 */
			if (!LoadingManager.getInstance().isLoading()) {
				// The checks run in this order: old, new and confirmation not empty, then old and
				// new passing isValidPassword, then new differing from old, then new matching the
				// confirmation. For example, old "abc123" with new "abc123" clears both new fields
				// and marks the new field as wrong.
				prePwd = prePwdEdit.getText().toString();
				newPwd = newPwdEdit.getText().toString();
				checkNewPwd = checkNewPwdEdit.getText().toString();

				if (prePwd != null && prePwd.length() != 0) {
					if (newPwd != null && newPwd.length() != 0) {
						if (checkNewPwd != null && checkNewPwd.length() != 0) {
							if (!isValidPassword(prePwd)) {
								ToastUtil.showText(AccountManagerActivity.this, getResources().getString(
										ResourceUtil.getStringId(AccountManagerActivity.this, "dk_pre_pwd_error")));
								focusPrePwdError();
								modifyPwdSubmitting = false;
							} else {
								prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
										"dk_edittext_selector"));
								/* 非法字符检查 */
								if (!isValidPassword(newPwd)) {
									ToastUtil.showText(AccountManagerActivity.this, getResources().getString(
											ResourceUtil.getStringId(AccountManagerActivity.this, "dk_new_pwd_rule_error")));
									focusNewPwdError();
									modifyPwdSubmitting = false;
								} else {
									newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(
											AccountManagerActivity.this, "dk_edittext_selector"));
									/* 新密码与原密码一致检查 */
									if (newPwd.equals(prePwd)) {
										ToastUtil.showText(AccountManagerActivity.this, "新密码与原密码一致，请重新输入!");
										newPwdEdit.setText("");
										checkNewPwdEdit.setText("");
										focusNewPwdError();
										modifyPwdSubmitting = false;
									}
									/* 两次新密码不一致检查 */
									else if (!newPwd.equals(checkNewPwd)) {
										ToastUtil.showText(AccountManagerActivity.this, getResources().getString(
												ResourceUtil.getStringId(AccountManagerActivity.this, "dk_new_pwd_check_error")));
										focusCheckPwdError();
										modifyPwdSubmitting = false;
									} else {
										checkNewPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(
												AccountManagerActivity.this, "dk_edittext_selector"));
										// The in-progress tip is shown on every valid tap; the
										// guard below then decides whether a request is actually
										// sent.
										ToastUtil.showText(AccountManagerActivity.this,
												getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_str_tip_modify_pass")));
										if (modifyPwdSubmitting) // 提交中，不能重复提交
										{
											ToastUtil.showText(
													AccountManagerActivity.this,
													getString(ResourceUtil.getStringId(AccountManagerActivity.this,
															"dk_str_tip_modify_pass")));
										} else {
											modifyPwdSubmitting = true;
											// Sends the userId from the intent together with the
											// raw old and new passwords; success closes the screen
											// and removes the ACCOUNT_CHANGED callback.
											AccountApi.getInstance().modifyPassword(userId, prePwd, newPwd, new LoginCallback() {

												@Override
												public void onSuccess(int status, Object msg) {
													ToastUtil.showText(AccountManagerActivity.this, "修改密码成功!");
													finish();
													LoginManager.getInstance().removeCallback(ActionLogger.ACCOUNT_CHANGED);
												}

												@Override
												public void onFailure(int status, int msg, String desc) {
													// Every failure branch clears modifyPwdSubmitting so
													// the user can retry; code 1003 additionally marks
													// the old-password field.
													switch (msg) {
													case 504:
													case 1000:
													case 1001:
														modifyPwdSubmitting = false;
														ToastUtil.showText(AccountManagerActivity.this, "网络异常，请稍候重试！");
														break;
													case 1003:
														focusPrePwdError();
														modifyPwdSubmitting = false;
														ToastUtil.showText(AccountManagerActivity.this,
																"修改密码失败，原密码输入不正确！");
														break;
													default:
														modifyPwdSubmitting = false;
														ToastUtil.showText(AccountManagerActivity.this, "修改密码失败, 请重试!");
														break;
													}
												}
											});
										}
									}
								}
							}
						} else {
							ToastUtil.showText(
									AccountManagerActivity.this,
									getResources().getString(
											ResourceUtil.getStringId(AccountManagerActivity.this, "dk_check_pwd_null")));
							focusCheckPwdError();
							modifyPwdSubmitting = false;
						}
					} else {
						ToastUtil.showText(
								AccountManagerActivity.this,
								getResources().getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_new_pwd_null")));
						focusNewPwdError();
						modifyPwdSubmitting = false;
					}
				} else {
					ToastUtil.showText(
							AccountManagerActivity.this,
							getResources().getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_pre_pwd_null")));
					focusPrePwdError();
					modifyPwdSubmitting = false;
				}
			}
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_bind_phone_get_verify_code_account_manager_modify_phone")) // 核实手机界面的获取验证码操作
		{
			// The number must equal bindPhone exactly once spaces are removed; a null bindPhone
			// never matches, so the toast shows.
			modifyPhoneNumber = modifyPhoneEdit.getText().toString().trim();
			modifyPhoneNumber = modifyPhoneNumber.replaceAll(" ", "");

			if (!modifyPhoneNumber.equals(bindPhone)) {
				ToastUtil.showText(AccountManagerActivity.this, "请输入正确的手机号！");
				modifyPhoneEdit.requestFocus();
				modifyPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
						"dk_editview_wrong"));
			} else {
				modifyPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
						"dk_edittext_selector"));
				// Same 11-character, leading-'1', digits-only rule as the bind panel.
				if (modifyPhoneNumber.length() == 11 && modifyPhoneNumber.startsWith("1")) {
					Exception e = null;
					try {
						Long.parseLong(modifyPhoneNumber);
					} catch (Exception exception) {
						e = exception;
					}
					if (e != null) {
						ToastUtil.showText(AccountManagerActivity.this, "请输入正确的手机号！");
						modifyPhoneEdit.requestFocus();
						modifyPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
								"dk_editview_wrong"));
					} else {
						// 输入状态正确的提示
						modifyPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
								"dk_edittext_selector"));

						getVerifyCodeModifyPhoneButton.setEnabled(false);
						getVerifyCodeModifyPhoneButton.setBackgroundResource(ResourceUtil.getDrawableId(
								AccountManagerActivity.this, "dk_btn_small_01_dis"));

						// Setting the flag before posting lets the new countdown run even though
						// opening the panel had cleared it.
						prePhoneCodeRunning = true;
						prePhoneCodeCountdown = new PrePhoneCodeCountdown(60);
						handler.post(prePhoneCodeCountdown);
						// On success, the code, access time and number are cached under the
						// dk_modify_phone_verifycode_for_pre_phone keys, which the next-step
						// branch reads.
						AccountApi.getInstance().requestBoundPhoneVerifyCode(modifyPhoneNumber, new LoginCallback() {

							@Override
							public void onSuccess(int status, Object msg) {
								String accessTime = ((CheckPhoneCodeResult) msg).getAccessTime();
								String verifyCode = ((CheckPhoneCodeResult) msg).getVerifyCode();
								String phoneNumber = ((CheckPhoneCodeResult) msg).getPhoneNumber();
								PreferenceStore
										.getInstance(AccountManagerActivity.this)
										.putString("dk_modify_phone_verifycode_for_pre_phone", verifyCode);
								PreferenceStore
										.getInstance(AccountManagerActivity.this)
										.putString("dk_modify_phone_verifycode_for_pre_phone_last_accesstime", accessTime);
								PreferenceStore
										.getInstance(AccountManagerActivity.this)
										.putString("dk_modify_phone_verifycode_for_pre_phone_phone_number", phoneNumber);
							}

							@Override
							public void onFailure(int status, int errCode, String desc) {
								// Only codes 504, 1000 and 1001 get the network toast; every other
								// code gets the generic failure toast.
								switch (errCode) {
								case 504:
								case 1000:
								case 1001:
									ToastUtil.showText(AccountManagerActivity.this, "网络异常，请稍候重试！");
									break;
								default:
									ToastUtil.showText(AccountManagerActivity.this, "获取验证码失败！");
									break;
								}

								handler.removeCallbacks(prePhoneCodeCountdown);
								// 恢复按钮状态
								getVerifyCodeModifyPhoneButton.setBackgroundResource(ResourceUtil.getDrawableId(
										AccountManagerActivity.this, "dk_btn_small_blue_selector"));
								getVerifyCodeModifyPhoneButton.setText(ResourceUtil.getStringId(
										AccountManagerActivity.this, "dk_btn_string_get_verify_code"));
								getVerifyCodeModifyPhoneButton.setEnabled(true);
							}
						});
					}
				} else {
					ToastUtil.showText(AccountManagerActivity.this, "请输入正确的手机号！");
					modifyPhoneEdit.requestFocus();
					modifyPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_editview_wrong"));
				}
			}
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_btn_next_step_account_manager_modify_phone")) // 核实手机界面的下一步操作(后续判断验证码信息)
		{
			// The checks run in this order: empty code, empty number, code against cache, number
			// against the cached number; only then is the cached code checked with the server
			// while the progress dialog shows.
			if (null != preVerifyCodeEdit.getText() && null != modifyPhoneEdit.getText()) {
				preVerifyCode = preVerifyCodeEdit.getText().toString().trim();
				modifyPhoneNumber = modifyPhoneEdit.getText().toString().trim();
				modifyPhoneNumber = modifyPhoneNumber.replaceAll(" ", "");

				String cacheVerifyCode = PreferenceStore.getInstance(AccountManagerActivity.this).getString(
						"dk_modify_phone_verifycode_for_pre_phone");
				String cachePhoneNumber = PreferenceStore.getInstance(AccountManagerActivity.this).getString(
						"dk_modify_phone_verifycode_for_pre_phone_phone_number");
				String lastAccessTime = PreferenceStore.getInstance(AccountManagerActivity.this).getString(
						"dk_modify_phone_verifycode_for_pre_phone_last_accesstime");

				/* 验证码为空，直接提示验证码 */
				if (preVerifyCode.equals("")) {
					ToastUtil.showText(AccountManagerActivity.this, "请输入验证码!");
					preVerifyCodeEdit.requestFocus();
					preVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_editview_wrong"));
				} else {
					preVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
					/* 手机号为空，直接提示手机号 */
					if (modifyPhoneNumber.equals("")) {
						ToastUtil.showText(AccountManagerActivity.this, "请输入手机号!");
						modifyPhoneEdit.requestFocus();
						modifyPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
								"dk_editview_wrong"));
					} else {
						modifyPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
								"dk_edittext_selector"));
						if (!cacheVerifyCode.equals(preVerifyCode)) {
							ToastUtil.showText(AccountManagerActivity.this,
									getResources().getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_verifycode_error")));
							preVerifyCodeEdit.requestFocus();
							preVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
									"dk_editview_wrong"));
						} else if (cacheVerifyCode.equals(cacheVerifyCode) && !cachePhoneNumber.equals(modifyPhoneNumber)) {
							ToastUtil.showText(AccountManagerActivity.this, "手机号与验证码不匹配，请重新输入");
						} else {
							// The dialog's cancel listener cancels this checkVerifyCode request
							// through AccountApi.cancelRequest.
							showProgressDialog(this, "正在检测验证码...");
							AccountApi.getInstance().checkVerifyCode(cacheVerifyCode, lastAccessTime, new LoginCallback() {

								@Override
								public void onSuccess(int status, Object msg) {
									// On success, the change-bound-phone panel replaces the verify
									// panel and is pushed on viewStack, so Back returns to the
									// verify step; its fields are cleared and the number field
									// focused.
									dismissProgressDialog();
									modifyBindPhoneLayout.setVisibility(View.VISIBLE);
									accountInfoLayout.setVisibility(View.GONE);
									bindPhoneLayout.setVisibility(View.GONE);
									checkPrePhoneLayout.setVisibility(View.GONE);
									modifyPwdLayout.setVisibility(View.GONE);
									viewStack.push(modifyBindPhoneLayout);
									titleText.setText((String) modifyBindPhoneLayout.getTag());
									newPhoneEdit.setText("");
									newVerifyCodeEdit.setText("");

									newPhoneEdit.requestFocus();
								}

								@Override
								public void onFailure(int status, int errCode, String desc) {
									// The dialog is dismissed for every failure code, but a toast
									// is shown only for 504, 1000, 1001 and 1008.
									dismissProgressDialog();
									switch (errCode) {
									case 504:
									case 1000:
									case 1001:
										ToastUtil.showText(AccountManagerActivity.this, "网络异常，请稍候重试！");
										break;
									case 1008:
										ToastUtil.showText(AccountManagerActivity.this, "手机验证码已过期，请重新获取！");
										break;
									}
								}
							});
						}
					}
				}
			}
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_btn_next_step_account_manager_modify_phone_1")) // 绑定手机界面的确认修改(后续判断验证码信息)
		{
			// Checks for an empty code, then the code against the code cached for the new phone,
			// then the typed number against the number cached with it, before sending
			// modifyBindPhone.
			if (null != newVerifyCodeEdit.getText()) {
				newVerifyCode = newVerifyCodeEdit.getText().toString().trim();
				newPhoneNumber = newPhoneEdit.getText().toString().trim();
				newPhoneNumber = newPhoneNumber.replaceAll(" ", "");

				String cacheVerifyCode = PreferenceStore.getInstance(AccountManagerActivity.this).getString(
						"dk_modify_phone_verifycode_for_new_phone");
				String lastAccessTime = PreferenceStore.getInstance(AccountManagerActivity.this).getString(
						"dk_modify_phone_verifycode_for_new_phone_last_accesstime");
				String cachePhoneNumber = PreferenceStore.getInstance(AccountManagerActivity.this).getString(
						"dk_modify_phone_verifycode_for_new_phone_phone_number");

				if (newVerifyCode.equals("")) {
					ToastUtil.showText(AccountManagerActivity.this, "请输入验证码!");
					focusNewVerifyCodeError();
				} else {
					newVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(AccountManagerActivity.this,
							"dk_edittext_selector"));
					if (!cacheVerifyCode.equals(newVerifyCode)) {
						ToastUtil.showText(AccountManagerActivity.this,
								getResources().getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_verifycode_error")));
						focusNewVerifyCodeError();
					} else if (cacheVerifyCode.equals(newVerifyCode) && !newPhoneNumber.equals(cachePhoneNumber)) {
						ToastUtil.showText(AccountManagerActivity.this, "手机号与验证码不匹配，请重新输入");
					} else {
						// Sends the typed number, the typed code (equal to the cached one at this
						// point) and the cached access time.
						AccountApi.getInstance().modifyBindPhone(newPhoneNumber, newVerifyCode, lastAccessTime, new LoginCallback() {

							@Override
							public void onSuccess(int status, Object msg) {
								// On success, this removes the cached pre-phone code and number
								// and all three new-phone entries, then updates the account with
								// the new number and closes the screen.
								PreferenceStore.getInstance(AccountManagerActivity.this).clearString(
										"dk_modify_phone_verifycode_for_pre_phone");
								PreferenceStore.getInstance(AccountManagerActivity.this).clearString(
										"dk_modify_phone_verifycode_for_pre_phone_phone_number");
								PreferenceStore.getInstance(AccountManagerActivity.this).clearString(
										"dk_modify_phone_verifycode_for_new_phone");
								PreferenceStore.getInstance(AccountManagerActivity.this).clearString(
										"dk_modify_phone_verifycode_for_new_phone_last_accesstime");
								PreferenceStore.getInstance(AccountManagerActivity.this).clearString(
										"dk_modify_phone_verifycode_for_new_phone_phone_number");
								ToastUtil.showText(AccountManagerActivity.this, "修改绑定手机成功！");
								AccountInfo accountInfo = new AccountInfo();
								accountInfo.setUserId(userId);
								accountInfo.setBindPhone(newPhoneNumber);
								AccountApi.getInstance().updateAccountInfo(accountInfo);
								finish();
								LoginManager.getInstance().removeCallback(ActionLogger.ACCOUNT_CHANGED);
							}

							@Override
							public void onFailure(int status, int errCode, String err) {
								// Same failure mapping as the bind submit: network codes, 1012 and
								// 1008 get their own toasts, and everything else gets the generic
								// one.
								switch (errCode) {
								case 504:
								case 1000:
								case 1001:
									ToastUtil.showText(AccountManagerActivity.this, "网络异常，请稍候重试！");
									break;
								case 1012:
									ToastUtil
											.showText(
													AccountManagerActivity.this,
													getResources()
															.getString(
																	ResourceUtil.getStringId(AccountManagerActivity.this,
																			"dk_phonenum_had_bind")));
									break;
								case 1008:
									ToastUtil.showText(AccountManagerActivity.this, "手机验证码已过期!");
									break;
								default:
									ToastUtil.showText(AccountManagerActivity.this, "手机绑定失败，请稍候重试!");
									break;
								}
							}
						});

					}
				}
			}
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this,
				"dk_bind_phone_get_verify_code_account_manager_modify_phone_1")) // 绑定新手机界面的获取验证码操作
		{
			// Same number rule as the bind panel; errors go through focusNewPhoneError, which also
			// resets the code field.
			newPhoneNumber = newPhoneEdit.getText().toString().trim();
			newPhoneNumber = newPhoneNumber.replaceAll(" ", "");
			if (newPhoneNumber.length() == 11 && newPhoneNumber.startsWith("1")) {
				Exception e = null;
				try {
					Long.parseLong(newPhoneNumber);
				} catch (Exception exception) {
					e = exception;
				}
				if (e != null) {
					ToastUtil.showText(AccountManagerActivity.this, "请输入正确的手机号！");
					focusNewPhoneError();
				} else {
					getVerifyCodeNewPhoneButton.setEnabled(false);
					getVerifyCodeNewPhoneButton.setBackgroundResource(ResourceUtil.getDrawableId(
							AccountManagerActivity.this, "dk_btn_small_01_dis"));

					// Starts the new-phone countdown and requests a code with the same
					// requestVerifyCode call the bind panel uses.
					newPhoneCodeRunning = true;
					newPhoneCodeCountdown = new NewPhoneCodeCountdown(60);
					handler.post(newPhoneCodeCountdown);
					AccountApi.getInstance().requestVerifyCode(newPhoneNumber, new LoginCallback() {

						@Override
						public void onSuccess(int status, Object msg) {
							String accessTime = ((VerifyCodeResult) msg).getAccessTime();
							String verifyCode = ((VerifyCodeResult) msg).getVerifyCode();
							String phoneNumber = ((VerifyCodeResult) msg).getPhoneNumber();
							PreferenceStore
									.getInstance(AccountManagerActivity.this)
									.putString("dk_modify_phone_verifycode_for_new_phone", verifyCode);
							PreferenceStore
									.getInstance(AccountManagerActivity.this)
									.putString("dk_modify_phone_verifycode_for_new_phone_last_accesstime", accessTime);
							PreferenceStore
									.getInstance(AccountManagerActivity.this)
									.putString("dk_modify_phone_verifycode_for_new_phone_phone_number", phoneNumber);
						}

						@Override
						public void onFailure(int status, int errCode, String desc) {
							switch (errCode) {
							case 504:
							case 1000:
							case 1001:
								ToastUtil.showText(AccountManagerActivity.this, "网络异常，请稍候重试！");
								break;
							case 1012:
								ToastUtil.showText(AccountManagerActivity.this, "该手机号已绑定其他账号！");
								break;
							default:
								ToastUtil.showText(AccountManagerActivity.this, "获取验证码失败！");
								break;
							}

							// Removing the queued tick and restoring the button by hand mirrors
							// the bind panel's failure path.
							handler.removeCallbacks(newPhoneCodeCountdown);
							// 恢复按钮状态
							getVerifyCodeNewPhoneButton.setBackgroundResource(ResourceUtil.getDrawableId(
									AccountManagerActivity.this, "dk_btn_small_blue_selector"));
							getVerifyCodeNewPhoneButton.setText(ResourceUtil.getStringId(AccountManagerActivity.this,
									"dk_btn_string_get_verify_code"));
							getVerifyCodeNewPhoneButton.setEnabled(true);
						}
					});
				}
			} else {
				ToastUtil.showText(AccountManagerActivity.this, "请输入的正确手机号！");
				focusNewPhoneError();
			}
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "tv_kf_call_01_account_manager")
				|| viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "tv_kf_call_02_account_manager")
				|| viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "tv_kf_call_03_account_manager")
				|| viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "tv_kf_call_04_account_manager")
				|| viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "tv_kf_call_05_account_manager")) {
			TextView textTemp = (TextView) v;
			SimInfo.callPhone(AccountManagerActivity.this, textTemp.getText().toString());
		} else if (viewId == ResourceUtil.getViewId(AccountManagerActivity.this, "dk_tv_account_history")) {
			// The constructor does all the work (push, show, load); the instance is not kept, and
			// its callbacks keep it reachable.
			new RechargeHistoryPanel();
		}
	}

	/**
	 * The activity's loading view, used by loadKubiBalance and showContent; RechargeHistoryPanel
	 * declares its own field of the same name.
	 */
	private View progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews, which finds every view in it.
		setContentView(ResourceUtil.getLayoutId(AccountManagerActivity.this, "dk_account_manager"));

		initViews();
		// The auto-fill helpers are created after initViews, so nothing in initViews may depend on
		// them.
		accountCallback = new DefaultPhoneVerifyHelper(this);
		accountCallbackHelper = new VerifyCodeBinder(accountCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses only the latest dialog, and only if it is still showing, before dropping the
		// reference.
		if (progressDialog2 != null && progressDialog2.isShowing()) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before initViews, because initViews reads getIntent and initData
		// reads the extras from it.
		setIntent(intent);
		initViews();
	}

	// 充值记录
	private class RechargeHistoryPanel {
		/**
		 * Each history request ends in exactly one of the states held by these layouts: network
		 * error, load error, record list or empty notice.
		 */
		private LinearLayout netErrorLayout;
		private LinearLayout errorLayout;
		private LinearLayout historyLayout;
		private LinearLayout noHistoryLayout;
		private LayoutInflater inflater;
		private RechargeHistoryAdapter historyAdapter;
		private ListView historyList;

		/**
		 * Everything happens at construction, so a new panel is built on every tap of the history
		 * row.
		 */
		public RechargeHistoryPanel() {
			initHistoryViews();
		}

		/**
		 * Pushes the history panel and hides the info panel, then resets every state layout, shows
		 * this panel's own progress view and starts loadHistory.
		 */
		private void initHistoryViews() {
			viewStack.push(rechargeHistoryLayout);
			// 关闭其他的界面响应
			accountInfoLayout.setVisibility(View.GONE);
			titleText.setText((String) rechargeHistoryLayout.getTag());
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			((TextView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this, "dk_tv_history_account"))).setText(UserInfoHolder
					.getInstance().formatUserName(userName));
			historyKubiText = (TextView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_tv_history_kubi_balance"));

			// This assigns the panel's own progressLayout field declared below, which shadows the
			// activity's field, so the activity's loading view is left untouched.
			progressLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_layout_progress"));
			netErrorLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_layout_net_error"));
			noHistoryLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_layout_recharge_no_history"));
			errorLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_layout_data_error"));
			historyList = (ListView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_list_view_recharge_history"));
			historyLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_layout_recharge_history"));

			errorLayout.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.GONE);
			historyLayout.setVisibility(View.GONE);
			noHistoryLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			rechargeHistoryLayout.setVisibility(View.VISIBLE);

			/*
			 * 由于将充值记录放到ScrollView里面,所以要手动处理ListView与ScrollView之间的滚动冲突
			 */
			historyList.setOnTouchListener(touchListener);

			loadHistory();
		}

		/**
		 * In portrait, the footer is hidden while loading and shown again by the callbacks. The
		 * request uses id 34, and its results go to HistoryResponseListener.
		 */
		private void loadHistory() {

			if (AccountManagerActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (AccountManagerActivity.this.customBottomLayout != null)
					AccountManagerActivity.this.customBottomLayout.setVisibility(View.GONE);
			}

			String url = "http://sdk.example/gamesdk/askRechargeLog";

			String message = DeviceInfoProvider.getInstance().getRechargeHistoryMessage();

			HttpClient.getInstance().sendRequest(url, 34, message, new HistoryResponseListener());
		}

		private LinearLayout progressLayout;

		/**
		 * Sets a fresh retry listener each time, replacing any earlier one, and swaps the progress
		 * view for the network-error view; the retry reverses that swap and reloads.
		 */
		private void showNetError() {
			Button retryButton = (Button) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_btn_history_retry"));
			retryButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					progressLayout.setVisibility(View.VISIBLE);
					netErrorLayout.setVisibility(View.GONE);
					loadHistory();
				}
			});
			progressLayout.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Both the image and the text of the load-error view retry in the same way.
		 */
		private void showLoadError() {
			ImageView errorImage = (ImageView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_iv_data_fail_load"));
			TextView errorText = (TextView) findViewById(ResourceUtil.getViewId(AccountManagerActivity.this,
					"dk_tv_data_fail_load"));
			errorImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					progressLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					loadHistory();
				}
			});
			errorText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					progressLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					loadHistory();
				}
			});
			progressLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Returning false after blocking interception lets the ListView still handle the touch and
		 * scroll by itself.
		 */
		private View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				/* 禁止ScrollView拦截触摸事件，让ListView自己滚动 */
				scrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}

		};

		private class HistoryResponseListener implements HttpCallback {

			@Override
			public void onProgress(long total, long current, int id) {

			}

			@Override
			public void onError(HttpCallback.HttpErrorInfo errInfo, int id) {

			}

			/**
			 * Code 1001 shows the network-error view when NetworkUtils reports no network and the
			 * load-error view otherwise, then restores the portrait footer; code 1004 opens the
			 * session-invalid dialog.
			 */
			@Override
			public void onFailure(int id, int status, int errCode, String errMsg) {
				switch (errCode) {
				case 1001:
					if (!NetworkUtils.isNetworkAvailable()) {
						showNetError();
					} else {
						showLoadError();
					}

					if (AccountManagerActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (AccountManagerActivity.this.customBottomLayout != null)
							AccountManagerActivity.this.customBottomLayout.setVisibility(View.VISIBLE);
					}
					break;
				case 1004:
					showSessionInvalidDialog();
					break;
				}
			}

			/**
			 * Shows the history area and stores the returned balance in the session, just as
			 * loadKubiBalance does; the balance text here is taken directly from result.
			 */
			@Override
			public void onSuccess(int id, BaseResult baseResult, int flag) {

				// 显示记录或提示没有记录
				historyLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);

				RechargeHistoryResult result = (RechargeHistoryResult) baseResult;
				String userName = result.getUserName();
				String kubi = result.getKubiBalance();

				AccountInfo accountInfo = new AccountInfo();
				accountInfo.setKubiBalance(kubi);
				accountInfo.setUserId(userManager.getUserId());
				SessionManager.getSession().updateAccountInfo(accountInfo);

				historyKubiText.setText(kubi
						+ getString(ResourceUtil.getStringId(AccountManagerActivity.this, "dk_kubi")));

				// With no records, the empty notice is shown. In portrait, the first
				// dk_customer_service found in the activity gets the shared dialing listener.
				if (result.getRecords().size() == 0) {
					historyList.setVisibility(View.GONE);
					noHistoryLayout.setVisibility(View.VISIBLE);
					if (AccountManagerActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						TextView customServiceText = (TextView) AccountManagerActivity.this.findViewById(ResourceUtil
								.getViewId(AccountManagerActivity.this, "dk_customer_service"));
						customServiceText.setOnClickListener(customServiceClickListener);
					}
				} else {
					historyList.setVisibility(View.VISIBLE);
					noHistoryLayout.setVisibility(View.GONE);
					// The adapter receives the record list as a raw ArrayList cast, together with
					// the user name from the result.
					historyAdapter = new RechargeHistoryAdapter(AccountManagerActivity.this,
							(ArrayList) result.getRecords(), userName);
					if (AccountManagerActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// The footer is added only when none exists, so retries and reopened
						// panels do not stack up duplicate footers; addFooterView runs before
						// setAdapter, as older Android releases require.
						if (historyList.getFooterViewsCount() == 0) {
							View bottomLayout = inflater.inflate(ResourceUtil.getLayoutId(AccountManagerActivity.this,
									"dk_user_bottom_logo"), null);
							bottomLayout.setPadding(0, DensityUtil.dip2px(AccountManagerActivity.this, 32.0F), 0,
									DensityUtil.dip2px(AccountManagerActivity.this, 8.0F));
							historyList.addFooterView(bottomLayout);

							TextView customServiceText1 = (TextView) bottomLayout.findViewById(ResourceUtil.getViewId(
									AccountManagerActivity.this, "dk_customer_service"));
							customServiceText1.setOnClickListener(customServiceClickListener);
						}
					}

					historyList.setAdapter(historyAdapter);
				}
				// Restores the portrait footer that loadHistory hid.
				if (AccountManagerActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (AccountManagerActivity.this.customBottomLayout != null)
						AccountManagerActivity.this.customBottomLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fills in the application context only when AppContext holds none, leaving any context
		// set elsewhere in place.
		if (null == AppContext.getInstance().getContext()) {
			AppContext.getInstance().setContext(this.getApplicationContext());
		}
	}
}
