package com.bridetra.platform.account2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.c.a.a.a_2;
import com.c.a.a.b_2;
import com.bridetra.platform.ActionLogger;
import com.bridetra.platform.AppContext;
import com.bridetra.platform.api.AccountApi;
import com.bridetra.platform.api.LoginCallback;
import com.bridetra.platform.user.UserInfoHolder;
import com.bridetra.platform.login.LoginServiceImpl;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpClient;
import com.bridetra.platform.net.NetworkUtils;
import com.bridetra.platform.protocol.DeviceInfoProvider;
import com.bridetra.platform.result.BaseResult;
import com.bridetra.platform.result.LoginResponse;
import com.bridetra.platform.service.SuspensionServiceHelper;
import com.bridetra.platform.session.SessionManager;
import com.bridetra.platform.p.DeviceInfo;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.p.RandomUtils;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.p.SimInfo;
import com.bridetra.platform.p.ToastUtil;
import com.bridetra.platform.p.TokenStore;
import com.bridetra.platform.view.DialogUtil;
import com.bridetra.platform.view.LoadingManager;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseFormActivity implements OnClickListener {

	/** 获得SSO登陆的实例 */
	private com.c.a.a.a.a ssoHandler;

	/** 获得accesstoken */
	public static a_2 accessToken;

	private Thread pollingThread;

	private boolean first = true;
	private boolean enable = true;

	private int endTime = 0;
	private boolean isRun = true;
	private boolean flag = true;
	private boolean receiverRegistered = false;
	private String uid = "";
	private String pw = "";
	private String cut_pw = "";
	private String lastAccountName = "";
	private int selectItem = -1;
	private boolean isSelect = false;
	private SparseArray sparseArray = new SparseArray();

	private String username;
	private String password;
	private List accountList;
	private List accountMaps;
	private List filteredAccounts;
	private SimpleAdapter adapter;
	private PopupWindow pop_win;
	private ImageButton mFoldButton;
	private View mFoldContainer;
	private ListView pop_lv;
	private ClearListener mClearListener;
	private FrameLayout mTitleBar;
	private TextView mTitleText;
	private LinearLayout mBottomLayout;
	private TextView mCustomerServiceText;
	private Button mLoginButton;
	private EditText mEdtAccountInput;
	private EditText mEdtPwdInput;
	private LinearLayout mRemeberLayout;
	private CheckBox mRemeberCheckBox;
	private Button mRegisterButton;
	private Button mFindPwdButton;// 找回密码
	private LinearLayout bd_lay;
	private ImageView baidu_login_icon;
	private ImageView sina_login_icon;
	private String head_id = "dk_head";// 设置标题栏头部父布局的id
	private String title_text_id = "dk_titlebar_text";// 设置标题栏文字的id
	
	
	private Button registerPhoneBtn;
	private TextView sendMsgMark;
	
	private Handler handler2 = new Handler();
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 只处理第一次收到的短信发送结果
			if (flag) {
				flag = false;
				isRun = false;
				if (endTime < 60000) {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						handler2.postDelayed(new Runnable() {
							@Override
							public void run() {
								pollRegisterLogin();
							}
						}, 3000);
						endTime += 3000;
						break;
					default:
						showSmsTimeout();
						break;
					}
				} else {
					showSmsTimeout();
				}
			}

		}
	};

	private void removeItem(int i) {
		sparseArray.remove(i);
	}

	private void saveItem(int i, String item) {
		sparseArray.put(i, item);
	}

	private synchronized void registerSmsReceiver() {
		if (!receiverRegistered) {
			registerReceiver(receiver, new IntentFilter("SENT_SMS_ACTION"));
			receiverRegistered = true;
		}
	}

	private synchronized void unregisterSmsReceiver() {
		if (receiverRegistered) {
			receiverRegistered = false;
			unregisterReceiver(receiver);
		}
	}

	private void showList(View view) {
		if (adapter.getCount() > 0) {
			pop_win.showAsDropDown(view);
		}
		isSelect = true;
	}

	private void loginSina(String uid, String access_token, int logintype) {

		this.showLoadingDialog(getResources().getString(
				ResourceUtil.getStringId(this, "dk_logining")));
		requestHandle.loginThirdParty(uid, access_token, logintype, new LoginCallback() {

			@Override
			public void onFailure(int requestId, int error, String errorMsg) {

				dismissLoadingDialog();

				// 新浪登录失败
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(
								ResourceUtil.getStringId(LoginActivity.this,
										"dk_user_thirdparty_login_failure")),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int requestId, Object result) {

				dismissLoadingDialog();

				ActionLogger.logAction(1021);
				ActivityStack.getInstance().finishAll();
				showWelcome();
			}

		});

	}

	/**
	 * 筛选
	 */
	private void filterAccount(int index) {

		if (index == -1) {
			filteredAccounts = new ArrayList(accountList);

		}

	}

	private int getResourceId(String string) {

		return ResourceUtil.getStringId(this, string);
	}

	private String formatText(String string) {
		if (string == null) {
			string = "";
		} else if (string.length() > 13) {
			string = string.substring(0, 12);
		}
		return string;
	}

	private void refreshAfterDelete() {

		accountList = LoginServiceImpl.getInstance().listAccounts();

		filterAccount(-1);

		update();

		if (filteredAccounts.size() < 1) {
			pop_win.dismiss();
		}
	}

	private void update() {

		accountMaps = new ArrayList();
		int len = filteredAccounts.size();
		for (int i = 0; i < len; i++) {
			HashMap map = new HashMap();
			map.put("user_name",
					((AccountInfo) filteredAccounts.get(i)).getUserName());

			map.put("delete_drawable",
					ResourceUtil.getDrawableId(this, "dk_list_unfold_selector"));
			accountMaps.add(map);
		}

		adapter = new AccountAdapter(this, accountMaps,
				ResourceUtil.getLayoutId(this, "dk_simple_adapter_item"),
				new String[] { "user_name", "delete_drawable" }, new int[] {
						ResourceUtil.getViewId(this, "dk_adapter_item_textview"),
						ResourceUtil.getViewId(this, "dK_adaper_item_delete") },
				filteredAccounts, mClearListener);

		pop_lv.setAdapter(adapter);

	}

	/**
	 * 隐藏键盘
	 */
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View view = getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
						0);
			}
		}
	}

	private void initInfo() {
		endTime = 0;
		time = 0L;
		endTime2 = 0L;
		enable = true;
		isRun = true;
		flag = true;
	}

	/**
	 * 保存remember状态
	 */
	private void saveRemember() {
		if (mRemeberCheckBox.isChecked()) {
			PreferenceStore.getInstance(this).putBoolean("dk_remember_login_state", true);
		} else {
			PreferenceStore.getInstance(this).putBoolean("dk_remember_login_state", false);
		}
	}

	/**
	 * 清除remember状态
	 */
	private void clearRememberState() {
		PreferenceStore.getInstance(this).putBoolean("dk_remember_login_state", false);
	}

	private void loginWithItem() {
		// 保存remember状态
		this.saveRemember();
		// 开始登陆进度条
		this.showLoadingDialog("正在登录...");

		int login = AccountApi.getInstance().login(new LoginCallback() {
			@Override
			public void onFailure(int requestId, int error, String errorMsg) {

				dismissLoadingDialog();

				int reqId = Integer.parseInt(errorMsg.trim().replace(" ", ""));

				switch (error) {
				case 504:
					ToastUtil.showText(LoginActivity.this, "网络请求超时，请稍候重试！");
					break;
				case 1000:
					ToastUtil.showText(LoginActivity.this, "服务异常，请稍候重试！");
					break;
				case 1001:
					ToastUtil.showText(LoginActivity.this, "网络异常，请稍候重试！");
					break;
				case 1004:

					mEdtPwdInput.setText("");
					mEdtPwdInput.requestFocus();
					ToastUtil.showText(
							LoginActivity.this,
							getString(getResourceId("dk_need_relogin")));

					String id = (String) sparseArray.get(reqId);

					LoginServiceImpl.getInstance().getAccountIndex(id);
					refreshAfterDelete();
					break;
				default:
					ToastUtil.showText(LoginActivity.this,
							getString(getResourceId("dk_net_error")));
					break;
				}

				removeItem(reqId);
			}

			@Override
			public void onSuccess(int requestId, Object result) {

				dismissLoadingDialog();

				ActionLogger.logAction(1021);
				ActivityStack.getInstance().finishAll();
				showWelcome();

			}
		}, uid, pw);

		saveItem(login, uid);
	}

	private void loginWithArrowKey() {
		if (mEdtAccountInput.getText() != null) {
			username = mEdtAccountInput.getText().toString();
		}

		if (mEdtPwdInput.getText() != null) {
			password = mEdtPwdInput.getText().toString();
		}

		// check username & password
		if (!validateUsername(
				username,
				getResources().getString(
						ResourceUtil.getStringId(this,
								"dk_username_null")))) {
			wrongAccount();

			return;
		} else {
			// 参数合法修改获得焦点的框为正常状态
			mEdtAccountInput.setBackgroundResource(ResourceUtil.getDrawableId(
					this, "dk_edittext_selector"));
		}
		if (!validatePassword(password)) {
			wrongPassWord();
			return;
		} else {
			mEdtPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(
					this, "dk_edittext_selector"));
		}

		/*
		 * 去除用户名密码中的空格
		 */
		username = username.replaceAll(" ", "");
		password = password.replaceAll(" ", "");
		// 保存remember状态
		saveRemember();
		// 开始登陆进度条
		this.showLoadingDialog("正在登录...");
		// 开始登陆
		requestHandle.login(
				new LoginCallback() {

					@Override
					public void onFailure(int requestId, int error, String errorMsg) {

						dismissLoadingDialog();

						/**
						 * 登录失败，清除remember状态
						 */
						PreferenceStore.getInstance(LoginActivity.this)
								.putBoolean(
										"dk_remember_login_state",
										false);
						// 登录失败，弹出错误toast
						switch (error) {
						case 504:
						case 1000:
						case 1001:
							ToastUtil.showText(LoginActivity.this,
									"网络异常，请稍候重试！");
							break;
						case 1003:
							ToastUtil.showText(LoginActivity.this,
									"用户名或密码错误，请重试！");
							wrongPassWord();
							break;
						case 1011:
							ToastUtil.showText(LoginActivity.this,
									"用户名或密码错误，请重试！");
							wrongAccount();
							break;
						default:
							ToastUtil.showText(LoginActivity.this, "登录失败，请稍候重试");
							break;
						}

					}

					@Override
					public void onSuccess(int requestId, Object result) {

						dismissLoadingDialog();

						ActionLogger.logAction(1021);

						// 如果返回成功，则直接返回
						ActivityStack.getInstance().finishAll();
						showWelcome();
					}

				}, username, password, 1, "", "", "", "");
	}

	/**
	 * 标注帐号输入框不正确
	 */
	private void wrongAccount() {
		mEdtAccountInput.requestFocus();
		mEdtAccountInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_editview_wrong"));

		mEdtPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
	}

	/**
	 * 标注密码输入框不正确
	 */
	private void wrongPassWord() {
		mEdtPwdInput.requestFocus();
		mEdtPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_editview_wrong"));

		mEdtAccountInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
	}

	/**
	 * 欢迎信息
	 */
	private void showWelcome() {
		SuspensionServiceHelper.getInstance().startSuspensionService(this);
		DialogUtil
				.showDialog(
						LoginActivity.this,
						UserInfoHolder.getInstance().getUserName() + " , ",
						getString(ResourceUtil.getStringId(this,
								"dk_user_welcome_back_info")));
	}

	// 发短信超时
	private void showSmsTimeout() {
		dismissLoadingDialog();
		Toast.makeText(this, ResourceUtil.getStringId(this, "dk_phone_send_msg_cannotsendsms"), 0).show();
		sendMsgMark.setText(ResourceUtil.getStringId(this, "dk_phone_send_msg_cannotsendsms"));
	}

	private static String mMsg;
	private long time;
	private long endTime2;

	private void pollRegisterLogin() {
		/**
		 * 发送短信后循环进行请求
		 */
		String url = "http://sdk.example/gamesdk/registerLogin";// 请求的url
		String encode = DeviceInfoProvider.getInstance().encodeParams(
				mMsg);

		hideInputMethod();
		// 请求未被取消时才发起
		if (enable) {
			time = System.currentTimeMillis();

			HttpClient.getInstance().request(
					url,
					13,
					encode,
					new HttpCallback() {

						@Override
						public void onSuccess(int requestId, BaseResult r,
								int count) {
							LoginResponse response = (LoginResponse) r;
							String loginFlag = response.getFlag();

							AccountInfo account = new AccountInfo();
							account.setUserId(response.getUserId());
							account.setUserName(response.getUserName());

							account.setSessionId(response.getSessionId());
							account.setLoginType(1);
							account.setAccount(response.getAccount());
							account.setPassword(response.getPassword());
							account.setToken(response.getToken());
							account.setStatus(2);
							account.setLastLoginTime(new Date(Long
									.parseLong(response.getTime())));

							SessionManager.getInstance().saveAccount(account);
							ActionLogger
							.logAction(1021);
							
							ActivityStack.getInstance().finishAll();

							PreferenceStore.getInstance(LoginActivity.this)
									.putBoolean(
											"dk_remember_login_state",
											true);
							dismissLoadingDialog();

							SuspensionServiceHelper.getInstance()
									.startSuspensionService(LoginActivity.this);
							DialogUtil
									.showDialog(
											LoginActivity.this,
											UserInfoHolder.getInstance()
													.getUserName() + " , ",
											getString(ResourceUtil
													.getStringId(
															LoginActivity.this,
															loginFlag.equals("1") ? "dk_user_welcome_back_info"
																	: "dk_user_welcome_add_info")));
							StatService
									.onEvent(
											LoginActivity.this,
											"cp_phone_statistic",
											PreferenceStore
													.getInstance(
															LoginActivity.this)
													.getString(
															"mAppid"),
											1);

						}

						@Override
						public void onProgress(long currentLength,
								long totalLength, int percent) {

						}

						@Override
						public void onError(HttpCallback.HttpErrorInfo errInfo, int count) {

						}

						@Override
						public void onFailure(int requestId, int error, int tag,
								String errorMsg) {
							endTime2 = time;
							time = System.currentTimeMillis();
							endTime += time - endTime2;
							switch (tag) {
							case 504:
								// 连接超时
								dismissLoadingDialog();
								ToastUtil.showText(LoginActivity.this, "网络请求超时，请稍候重试！");
								break;
							case 1001: // 网络异常
								dismissLoadingDialog();

								ToastUtil
										.showText(
												LoginActivity.this,
												getResources()
														.getString(
																ResourceUtil
																		.getStringId(
																				LoginActivity.this,
																				"dk_user_requesterror_net_dead")));
								break;
							case 1000: // 服务异常
								dismissLoadingDialog();
								ToastUtil.showText(LoginActivity.this, "服务异常，请稍候重试！");

								break;
							case 1013:
								if (!PreferenceStore
										.getInstance(LoginActivity.this)
										.getBoolean(
												"dk_remember_login_state")) {
									// 超过1分钟后提示失败
									if (endTime > 60000) {
										showSmsTimeout();
										dismissLoadingDialog();
										break;
									}
									endTime += 100;
									handler2.postDelayed(new Runnable() {

										@Override
										public void run() {
											pollRegisterLogin();
										}
									}, 100);
								} else {
									showSmsTimeout();
								}
								break;
							default:
								dismissLoadingDialog();
								break;
							}

						}
					});

		}

	}

	/*
	 * 返回键按下时取消请求并停止轮询
	 */

	public void handleKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			HttpClient.getInstance().cancelAll();
			enable = false;
		}
	}

	/**
	 * 新浪事件监听类
	 */
	class ThirdPartyLoginListener implements com.c.a.a.c {

		@Override
		public void a() {
			clearRememberState();
		}

		@Override
		public void a(Bundle values) {
			// 从 Bundle 中解析 Token
			String token = values.getString("access_token");
			String expire_in = values.getString("expires_in");
			String uid = values.getString("uid");
			accessToken = new a_2(token, expire_in);

			if (accessToken.a()) {
				// 保存 Token
				TokenStore.saveToken(LoginActivity.this, accessToken);
				TokenStore.saveUid(LoginActivity.this, uid);
			}

			loginSina(uid, token, 3);

		}

		@Override
		public void a(com.c.a.a.e e) {

			clearRememberState();

			Toast.makeText(getApplicationContext(),
					ResourceUtil.getStringId(LoginActivity.this,
							"dk_thirdparty_login_failure"),
					Toast.LENGTH_LONG).show();

		}

		@Override
		public void a(com.c.a.a.f arg0) {
			clearRememberState();
		}

	}

	/**
	 * 自定义adapter适配器
	 */
	class AccountAdapter extends SimpleAdapter {

		private List list;
		private List mlist;
		private ClearListener mClearLis;

		public AccountAdapter(Context context, List data, int resource,
				String[] from, int[] to, List mlist, ClearListener clearLis) {
			super(context, data, resource, from, to);
			list = data;
			this.mlist = mlist;
			this.mClearLis = clearLis;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {

				holder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater
						.from(LoginActivity.this);

				convertView = inflater.inflate(ResourceUtil.getLayoutId(
						LoginActivity.this,
						"dk_simple_adapter_item"), null);

				convertView.setLongClickable(false);
				convertView.setFocusable(false);
				convertView.setFocusableInTouchMode(false);

				holder.user_name = (TextView) convertView
						.findViewById(ResourceUtil
								.getViewId(LoginActivity.this,
										"dk_adapter_item_textview"));
				holder.delete_iv = (ImageView) convertView
						.findViewById(ResourceUtil.getViewId(LoginActivity.this,
								"dK_adaper_item_delete"));
				holder.delete_lay = convertView.findViewById(ResourceUtil
						.getViewId(LoginActivity.this,
								"dK_adaper_item_delete_container"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 绑定数据
			final String user_name = (String) ((HashMap) list.get(position))
					.get("user_name");
			holder.user_name.setText(user_name);
			holder.user_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mEdtAccountInput.setText(user_name);
					mEdtAccountInput.setSelection(user_name.length());

					String sessionid = ((AccountInfo) mlist.get(position))
							.getSessionId();
					mEdtPwdInput.setText(formatText(sessionid));
					mEdtPwdInput.setSelection(formatText(sessionid).length());

					uid = ((AccountInfo) mlist.get(position)).getUserId();
					pw = ((AccountInfo) mlist.get(position)).getSessionId();
					cut_pw = formatText(sessionid);

					pop_win.dismiss();
					lastAccountName = user_name;
				}
			});

			holder.delete_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					AccountInfo account = (AccountInfo) mlist.get(position);

					String userId = account.getUserId();
					LoginServiceImpl.getInstance().getAccountIndex(userId);

					// 从列表中删除一条数据
					refreshAfterDelete();

					if (mEdtAccountInput.getText().toString().equals(account.getUserName())
							&& mClearLis != null) {
						mClearLis.onClear();
					}
					if (accountList == null || accountList.size() == 0) {
						// 如果没有了已登录的用户，这隐藏掉帐号列表
						mFoldContainer.setVisibility(View.GONE);
						mFoldButton.setVisibility(View.GONE);
					}
				}
			});

			final ViewHolder holderCopy = holder;
			holder.delete_lay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					holderCopy.delete_iv.performClick();
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		private TextView user_name;
		private ImageView delete_iv;
		private View delete_lay;

	}

	/**
	 * 清空输入框监听
	 */
	interface ClearListener {
		void onClear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActionLogger.logAction(1106);
	}
	
	@Override
	public void onClick(View view) {
		
		if (LoadingManager.getInstance().isShowing()) {
			return;
		}
		
		if (view.getId() == ResourceUtil.getViewId(this, "dk_btn_login")) {
			
			username=mEdtAccountInput.getText().toString();
			if(lastAccountName.equals(username)){
				if(!username.trim().equals("")){
					password=mEdtPwdInput.getText().toString();
					if(cut_pw.equals(password)){
						loginWithItem();	
					}else{
						loginWithArrowKey();		
					}
				}else{
					loginWithArrowKey();
				}

			}else{
				loginWithArrowKey();
			}
			
			hideInputMethod();
			
			
		} else if (view.getId() == ResourceUtil.getViewId(this,
				"dk_btn_register_phone")) {
			// 发短信
			
				showLoadingDialog("账号创建中....");

				initInfo();
				if (!NetworkUtils.isNetworkConnected()) {
					dismissLoadingDialog();
					Toast.makeText(this,
							ResourceUtil.getStringId(this, "dk_phone_send_msg_noNetwork"), 1).show();
				} else {
					if (!SimInfo.isSimReady()) {

						dismissLoadingDialog();
						Toast.makeText(this.getApplicationContext(),
								ResourceUtil.getStringId(this, "dk_phone_send_msg_nosimcard"), 1)
								.show();

						sendMsgMark.setText(ResourceUtil.getStringId(this, "dk_phone_send_msg_nosimcard"));

					} else {

						String phoneNumber = "";
						if ("0".equals(PreferenceStore.getInstance(this).getString("strategy"))) {

							if ("1".equals(SimInfo.getOperatorType())) {
								phoneNumber = PreferenceStore.getInstance(this).getString("cmcc");
							} else if ("2".equals(SimInfo.getOperatorType())) {
								phoneNumber =PreferenceStore.getInstance(this).getString("cucc");
							} else if ("3".equals(SimInfo.getOperatorType())) {
								phoneNumber = PreferenceStore.getInstance(this).getString("ctcc");
							} else {
								phoneNumber = PreferenceStore.getInstance(this).getString("all");
							}
						} else {
							phoneNumber = PreferenceStore.getInstance(this).getString("all");
						}
						
						
						String channelValue = SimInfo
								.getMetaData("DUOKUSDK_CHANNEL");
						String random = RandomUtils.randomString(12);
						if (channelValue.length() > 7) {
							channelValue = channelValue.substring(0, 7);
						}
						if (random.length() > 12) {
							random = random.substring(0, 12);
						}

						String userToken = DeviceInfo.getUserToken();

						mMsg = String.format(
								PreferenceStore.getInstance(this).getString("format"),userToken,
								channelValue, random);

						registerSmsReceiver();
						SmsManager smsManager = SmsManager.getDefault();
						Intent sentIntent = new Intent("SENT_SMS_ACTION");
						PendingIntent sentPI = PendingIntent
								.getBroadcast(this, 0, sentIntent, 0);
						PendingIntent sentPI2 = PendingIntent
								.getBroadcast(
										this,
										0,
										new Intent("SENT_SMS_ACTION"),
										PendingIntent.FLAG_UPDATE_CURRENT);
						smsManager.sendTextMessage(phoneNumber, null,
								(new StringBuilder()).append(mMsg).toString(),
								sentPI, sentPI2);
						/**
						 * 计时线程：每1000毫秒累计一次，1分钟内未收到短信发送结果则提示失败
						 */
						pollingThread = new Thread(new Runnable() {

							@Override
							public void run() {

								while (isRun) {

									if (endTime >= 60000) {
										unregisterSmsReceiver();

										dismissLoadingDialog();
										isRun = false;

										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												showSmsTimeout();
											}
										});

									}

									endTime += 1000;

									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

							}
						});
						pollingThread.start();

					}

				}

			
		} else if (view.getId() == ResourceUtil.getViewId(this,
				"dk_btn_register")) {

			AccountInfo guestAccount = LoginServiceImpl.getInstance()
					.getGuestAccount();
			if(guestAccount != null){
				String userId = guestAccount.getUserId();
				String sessionId = guestAccount.getSessionId();
				// 跳转到注册一个账号页面
				Intent intent1 = new Intent(this, RegisterActivity.class);
				intent1.putExtra("flag", 1);
				intent1.putExtra("userid", userId);
				intent1.putExtra("sessionid", sessionId);
				startActivity(intent1);
			}else{
				Intent intent1 = new Intent(this, RegisterActivity.class);
				intent1.putExtra("flag", 2);
				intent1.putExtra("userid", "");
				intent1.putExtra("user_name", "");
				startActivity(intent1);
			}
			// 关闭之前的活动任务
			ActivityStack.getInstance().finishAll();

		} else if (view.getId() == ResourceUtil.getViewId(this,
				"dk_btn_forgot_pwd")) {

			username = mEdtAccountInput.getText().toString()
					.replaceAll(" ", "");
			Intent intent = new Intent(this, FindPasswordActivity.class);
			intent.putExtra("user_name", username);
			startActivity(intent);
			// 关闭之前的活动任务
			ActivityStack.getInstance().finishAll();

		} else if (view.getId() == ResourceUtil.getViewId(this,
				"dk_login_thirdparty_baidu")) {
			Intent intent = new Intent();
			intent.setClass(this, BaiduLoginActivity.class);
			startActivity(intent);
			// 关闭之前的活动任务
			ActivityStack.getInstance().finishAll();

		} else if (view.getId() == ResourceUtil.getViewId(this,
				"dk_login_thirdparty_xinlang")) {
			
			this.saveRemember();
			b_2.a(
					"YOUR_WEIBO_APP_KEY",
					"http://login.example").a(LoginActivity.this,
					new ThirdPartyLoginListener());

		} else if (view.getId() == ResourceUtil.getViewId(this,
				"dk_account_pop_fold_unfold_container")) {
			LoadingManager.getInstance().dismiss();
			mFoldButton.performClick();

		} else if (view.getId() == ResourceUtil.getViewId(this,
				"dk_account_pop_fold_unfold")) {

			if (pop_win == null) {
				return;
			}
			if (pop_win.isShowing()) {
				pop_win.dismiss();
				isSelect = false;
				mFoldButton.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_image_btn_unfold"));
			} else {
				if (isSelect) {
					pop_win.dismiss();
					isSelect = false;

					mFoldButton.setBackgroundResource(ResourceUtil
							.getDrawableId(this, "dk_image_btn_unfold"));
				} else if (!pop_win.isShowing()) {

					pop_win.setWidth(mEdtAccountInput.getWidth());

					if (pop_lv.getCount() <= 3) {
						pop_win.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					} else {

						int[] phoneCoordinate = new int[2];
						int[] editCoordinate = new int[2];

						registerPhoneBtn
								.getLocationOnScreen(phoneCoordinate);
						int bY = phoneCoordinate[1];
						mEdtAccountInput.getLocationOnScreen(editCoordinate);
						int tY = editCoordinate[1];
						int popupHeight = bY - tY
								- mEdtAccountInput.getHeight();
						pop_win.setHeight(popupHeight);
					}

					showList(mEdtAccountInput);
					mFoldButton.setBackgroundResource(ResourceUtil
							.getDrawableId(this, "dk_image_btn_fold"));
				}

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this,
				"dk_user_login_bridetra"));

		setLifecycleTracking(true);
		// 标题栏的布局设置
		mTitleBar = (FrameLayout) findViewById(ResourceUtil.getViewId(this,
				head_id));

		mTitleText = (TextView) mTitleBar.findViewById(ResourceUtil.getViewId(
				this, title_text_id));
		mTitleText.setText(ResourceUtil.getStringId(this,
				"dk_login_bridetra_title_text"));

		mBottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(
				this, "dk_custom_bottom"));
		// 客服电话设置
		mCustomerServiceText = (TextView) findViewById(ResourceUtil.getViewId(
				this, "dk_customer_service"));
		mCustomerServiceText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Uri localUri = Uri.parse("tel:4000-000-000");
				Intent localIntent = new Intent("android.intent.action.CALL",
						localUri);
				startActivity(localIntent);
			}
		});

		mLoginButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_btn_login"));
		mLoginButton.setOnClickListener(this);
		mRegisterButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_btn_register"));
		mRegisterButton.setOnClickListener(this);

		//为手机注册按钮赋值
		registerPhoneBtn = (Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_register_phone"));
		registerPhoneBtn.setOnClickListener(this);
		sendMsgMark = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_login_phone_register_send_msg_mark"));
		
		
		mEdtAccountInput = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_account_input_edit"));
		mEdtAccountInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		mEdtAccountInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				mEdtAccountInput.setBackgroundResource(ResourceUtil
						.getDrawableId(LoginActivity.this,
								"dk_edittext_selector"));
			}
		});

		mEdtPwdInput = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_pwd_input_edit"));
		mEdtPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		mEdtPwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				mEdtPwdInput.setBackgroundResource(ResourceUtil
						.getDrawableId(LoginActivity.this,
								"dk_edittext_selector"));
			}
		});

		mEdtAccountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String accountInput = s.toString();

				if (accountInput.trim().equals("")) {
					mEdtPwdInput.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		/**
		 * 记住登陆状态
		 */
		mRemeberCheckBox = (CheckBox) findViewById(ResourceUtil.getViewId(this,
				"dk_user_login_checkbox"));
		mRemeberLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(
				this, "dk_login_remember_state"));
		mRemeberLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mRemeberCheckBox.toggle();

			}
		});

		bd_lay = (LinearLayout) findViewById(ResourceUtil.getViewId(this,
				"dk_login_bd"));
		bd_lay.setOnClickListener(this);
		// 百度登陆
		baidu_login_icon = (ImageView) findViewById(ResourceUtil.getViewId(
				this, "dk_login_thirdparty_baidu"));
		baidu_login_icon.setOnClickListener(this);

		// 新浪微博
		sina_login_icon = (ImageView) findViewById(ResourceUtil.getViewId(this,
				"dk_login_thirdparty_xinlang"));
		sina_login_icon.setOnClickListener(this);

		// 找回密码
		mFindPwdButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_btn_forgot_pwd"));
		mFindPwdButton.setOnClickListener(this);

		// 获得数据
		accountList = LoginServiceImpl.getInstance().listAccounts();

		mFoldContainer = findViewById(ResourceUtil.getViewId(this,
				"dk_account_pop_fold_unfold_container"));
		mFoldContainer.setOnClickListener(this);
		// 添加上拉下拉监听
		mFoldButton = (ImageButton) findViewById(ResourceUtil.getViewId(this,
				"dk_account_pop_fold_unfold"));
		mFoldButton.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_image_btn_unfold"));
		mFoldButton.setOnClickListener(this);

		if (null != accountList && accountList.size() != 0) {
			String lastName = ((AccountInfo) accountList.get(0)).getUserName();
			mEdtAccountInput.setText(lastName);
			mEdtAccountInput.setSelection(lastName.length());
			String s_pw = ((AccountInfo) accountList.get(0)).getSessionId();
			mEdtPwdInput.setText(formatText(s_pw));
			mEdtPwdInput.setSelection(formatText(s_pw).length());
			lastAccountName = lastName;
			uid = ((AccountInfo) accountList.get(0)).getUserId();
			pw = s_pw;
			cut_pw = formatText(s_pw);
			mLoginButton.requestFocus();

		} else {
			// 如果没有登录用户则隐藏拉伸控件
			mFoldContainer.setVisibility(View.GONE);
			mFoldButton.setVisibility(View.GONE);
		}
		pop_lv = new ListView(this);
		pop_win = new PopupWindow(pop_lv, mEdtAccountInput.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		pop_lv.setCacheColorHint(0);
		pop_lv.setDivider(new ColorDrawable(Color.LTGRAY));// 设置分割线颜色
		pop_lv.setDividerHeight(1);// 设置分割线高度
		pop_lv.setSelector(ResourceUtil.getColorId(this, "dk_transparent"));
		pop_win.setOutsideTouchable(true);
		Drawable pop_drawable = getResources().getDrawable(
				ResourceUtil.getDrawableId(this, "dk_pop_bg"));
		pop_win.setBackgroundDrawable(pop_drawable);
		pop_win.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isSelect = false;
				mFoldButton.setBackgroundResource(ResourceUtil.getDrawableId(
						LoginActivity.this, "dk_image_btn_unfold"));
			}
		});

		mClearListener = new ClearListener() {

			@Override
			public void onClear() {
				mEdtAccountInput.setText("");
				mEdtPwdInput.setText("");

			}
		};
		filterAccount(-1);

		update();

		// 注册广播
		registerSmsReceiver();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterSmsReceiver();
		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppContext.getInstance().getContext() == null) {
			AppContext.getInstance().init(getApplicationContext());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
