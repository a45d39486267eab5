/*
 * Connects the UC game SDK to the PlatformServiceBase contract for init, login, logout, payment,
 * exit and role data. The constructor starts init, which posts to the main looper, checks the
 * network, registers a logout listener, sets orientation and calls initSDK. The init callback sets
 * isInited and then either runs or fails any login that arrived before init finished.
 * platformLogin posts the SDK login, and on success shows the float button and reports the SDK
 * session id. The isInited and mLoginPending fields tie login to init, and results go back through
 * PlatformServiceImplCallback.
 */
package android.paw.platform.p_uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformServiceBase;
import android.paw.platform.PlatformServiceImplCallback;
import android.provider.Settings;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

public class P_UCServiceImpl extends PlatformServiceBase
{
	private Handler mHandler;
	
	private Context mContext;
	
	private PUCPlatformConfig mConfig;
	
	private PlatformServiceImplCallback mCallbackImpl;
	
	public P_UCServiceImpl(PlatformConfig config, Context context, PlatformServiceImplCallback callback)
	{
		// The config must be a PUCPlatformConfig, or this cast throws ClassCastException.
		mConfig = (PUCPlatformConfig)config;
		mCallbackImpl = callback;
		mContext = context;
		isInited = false;
		// The handler is bound to the main looper, so runnables posted from init and platformLogin
		// run on the UI thread.
		mHandler = new Handler(mContext.getMainLooper());
		// isInited stays false until the initSDK callback reports status 0, so login waits
		// until then.
		init();
	}
	
	@Override
	public void platformInAppPurchase(String purchaseinfo)
	{
		PaymentInfo paymentinfo = new PaymentInfo();
		// The expected format is "amount;customId": "6.0;1001" gives amount 6.0 and custom info
		// "1001". Integer.parseInt turns "007" into "7". Non-numeric parts throw
		// NumberFormatException, and a missing part throws ArrayIndexOutOfBoundsException.
		String[] temp = purchaseinfo.split(";");
		float amount = Float.parseFloat(temp[0]);
		paymentinfo.setCustomInfo("" + Integer.parseInt(temp[1]));
		paymentinfo.setServerId(mConfig.mServerId);
		paymentinfo.setAmount(amount);
		try
		{
			// A null-listener exception is swallowed, so a payment that fails to start is not
			// reported.
			UCGameSDK.defaultSDK().pay(mContext, paymentinfo, payResultListener);
		}
		catch (UCCallbackListenerNullException e)
		{
		}
	}

	private UCCallbackListener payResultListener = new UCCallbackListener()
	{

		/**
		 * 支付结果通知，SDK会通过此方法通知支付成功的订单id和金额
		 */
		public void callback(int statuscode, OrderInfo orderInfo)
		{
			// Only success with a non-null order is handled; other status codes produce no output.
			if (statuscode == 0 && orderInfo != null)
			{
				// 支付成功的订单id
				String orderId = orderInfo.getOrderId();

				// 支付金额
				float orderAmount = orderInfo.getOrderAmount();

				// 当前的支付方式
				int payWay = orderInfo.getPayWay();
				String payWayName = orderInfo.getPayWayName();
				
				String s = orderId + "," + orderAmount + "," + payWay + "," + payWayName;
				
				System.out.print(s);

			}
		}

		@Override
		public void callback(int arg0, Object arg1)
		{
			// The Object overload casts and delegates to the typed overload, so any argument that
			// is not an OrderInfo throws ClassCastException.
			OrderInfo orderInfo = (OrderInfo)arg1;
			callback(arg0, orderInfo);
		}
	};

	protected void init()
	{
		// 需要在主线程调用SDK初始化方法
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{ // 网络验证
				// When offline, checkNetwork shows its dialog and reports a login failure, and
				// initSDK is skipped. isInited therefore stays false, so a later platformLogin
				// retries init.
				if (checkNetwork() == false)
				{
					return;
				}
				try
				{

					// Each init run registers this logout listener again before initSDK.
					UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener()
					{
						@Override
						public void callback(int arg0, Object arg1)
						{
							callback(arg0, (String)arg1);
						}

						public void callback(int statuscode, String data)
						{
							String s = "游戏接收到用户退出通知。" + data;
							// The platform layer is told of the logout whatever the status code
							// is.
							mCallbackImpl.logoutPlatformFinish();
						}
					});
				}
				catch (UCCallbackListenerNullException e1)
				{
				}

				// 创建特殊参数对象
				GameParamInfo gpi = new GameParamInfo();
				// 设置游戏的CP代号
				gpi.setCpId(mConfig.mCPId);
				// 设置游戏代号
				gpi.setGameId(mConfig.mGameId);
				// 设置服务器号
				gpi.setServerId(mConfig.mServerId);
				// 设置其他特殊参数
				gpi.setFeatureSwitch(new FeatureSwitch(true, true));
				// mContext must be an Activity for initSDK. A failed cast is caught by the generic
				// catch and only printed, which leaves isInited false.
				try
				{
					// Any value other than orientation_landscape falls back to portrait.
					if (mConfig.mOrientation == PUCPlatformConfig.orientation_landscape)
					{
						UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
					}
					else
					{
						UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
					}

					// 初始化SDK
					UCGameSDK.defaultSDK().initSDK((Activity) mContext, UCLogLevel.DEBUG, mConfig.mIsDebug, gpi, new UCCallbackListener()
					{
						@Override
						public void callback(int arg0, Object arg1)
						{
							callback(arg0, (String)arg1);
						}

						public void callback(int statuscode, String data)
						{
							// Only 0 and -100 are handled; other codes leave a pending login
							// waiting for a later init result.
							switch (statuscode)
							{
							// 初始化SDK成功
							case 0:
								isInited = true;
								if (mLoginPending)
								{
									mLoginPending = false;
									// On re-entry platformLogin now sees isInited as true and
									// takes the login branch.
									platformLogin();
								}
								break;
							// 初始化SDK失败
							case -100:
								isInited = false;
								if (mLoginPending)
								{
									mLoginPending = false;
									mCallbackImpl.loginPlatformFailed(2, "SDK未初始化");
								}
								break;
							}
						}
					});
				}
				catch (UCCallbackListenerNullException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void platformLogout()
	{
		try
		{
			UCGameSDK.defaultSDK().logout();
		}
		catch (UCCallbackListenerNullException e)
		{
		}
	}

	@Override
	public void platformLogin()
	{
		// While not initialised, this call starts init again, and the login runs once the init
		// callback reports success.
		if (isInited == false)
		{
			// Calls made before init completes only set the flag, so at most one login waits. Each
			// such call still posts another init run.
			mLoginPending = true;
			init();
		}
		else
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						UCGameSDK.defaultSDK().login((Activity) mContext, new UCCallbackListener()
						{
							@Override
							public void callback(int arg0, Object arg1)
							{
								callback(arg0, (String)arg1);
							}

							public void callback(int statuscode, String data)
							{
								switch (statuscode)
								{
								// 登录成功
								case 0:
									PlatformDataStruct pds = new PlatformDataStruct();
									// The SDK session id is what is reported as the platform
									// identity in mPlatformName.
									pds.mPlatformName = UCGameSDK.defaultSDK().getSid();
									((Activity) mContext).runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												// The float button is created and shown on the UI
												// thread. Failures are only printed, and login
												// success is still reported.
												UCGameSDK
														.defaultSDK()
														.createFloatButton((Activity) mContext,
																new UCCallbackListener()
																{
																	@Override
																	public void callback(int arg0, Object arg1)
																	{
																		callback(arg0, (String)arg1);
																	}

																	public void callback(int statuscode, String data)
																	{
																		Log.d("SelectServerActivity`floatButton Callback", "statusCode == "
																				+ statuscode + "  data == " + data);
																	}
																});
												UCGameSDK.defaultSDK().showFloatButton((Activity) mContext, mConfig.mFloatx, mConfig.mFloaty, true);
											}
											catch (UCCallbackListenerNullException e)
											{
												e.printStackTrace();
											}
											catch (UCFloatButtonCreateException e)
											{
												e.printStackTrace();
											}
										}
									});
									// This runs before the posted runnable may have executed, so
									// the float button can appear after success is reported.
									mCallbackImpl.loginPlatformFinish(pds);
									break;
								}
								// A success breaks out of the switch before this check. Status -10
								// reports not initialised, and every other code reports nothing.
								if (statuscode == -10)
								{
									mCallbackImpl.loginPlatformFailed(2, "SDK未初始化");
								}
							}
						});
					}
					catch (UCCallbackListenerNullException e)
					{
						// If the SDK rejects the listener, the login is reported as failed with
						// code 2.
						mCallbackImpl.loginPlatformFailed(2, "登录失败");
					}
				}
			});
		}

	}

	/**
	 * This is false until the initSDK callback reports 0, and it is set back to false on -100.
	 */
	private boolean isInited;

	/**
	 * This is set when login is requested before init succeeds. The init callback clears it and
	 * then either logs in or reports failure.
	 */
	private boolean mLoginPending;

	@Override
	public void platformDestroy()
	{
		// The SDK is shut down without showing any exit UI.
		UCGameSDK.defaultSDK().exitSDK();
	}

	/**
	 * 退出游戏, 显示有退出界面的退出界面
	 */
	@Override
	public void askForExit()
	{
		// The SDK's exit screen is shown. Only status -702 ends the process; other codes leave the
		// app running.
		UCGameSDK.defaultSDK().exitSDK((Activity) mContext, new UCCallbackListener()
		{

			@Override
			public void callback(int arg0, Object arg1)
			{
				callback(arg0, (String)arg1);
			}

			public void callback(int statuscode, String data)
			{
				// 用户成功退出游戏
				if (statuscode == -702)
				{
					Log.e("UCGameSDK", "退出SDK");
					System.exit(0);
				}
			}
		});
	}
	
	public boolean checkNetwork()
	{
		// When no network is available, a dialog offers the settings screen or exit, login failure
		// code 2 is reported, and the method returns false.
		if (!APNUtil.isNetworkAvailable(mContext))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("网络未连接,请设置网络");
			builder.setPositiveButton("设置", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					mContext.startActivity(intent);

				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					System.exit(0);
				}
			});
			builder.show();

			// The failure is reported at once, without waiting for the user's choice in the
			// dialog.
			mCallbackImpl.loginPlatformFailed(2, "网络连接");
			return false;

		}
		return true;
	}
	
	@Override
	public void setPlatformParas(String[] paras)
	{
		try
		{
			// The expected order is roleId, roleName, roleLevel, numeric zoneId, zoneName, e.g.
			// {"1","Hero","10","3","S3"}.
			JSONObject gameRoleInfo = new JSONObject();
			// 设置角色ID
			gameRoleInfo.put("roleId", paras[0]);
			// 设置角色名称
			gameRoleInfo.put("roleName", paras[1]);
			// 设置角色等级
			gameRoleInfo.put("roleLevel", paras[2]);
			// 设置所在服务器ID
			gameRoleInfo.put("zoneId", Integer.valueOf(paras[3]));
			// 设置所在服务器名称
			gameRoleInfo.put("zoneName", paras[4]);
			// Any exception, such as a short array or a non-numeric zone id, is swallowed, so
			// nothing is submitted and nothing is logged.
			UCGameSDK.defaultSDK().submitExtendData("loginGameRole", gameRoleInfo);
			Log.e("UCGameSDK", "提交游戏扩展数据功能调用成功");
		}
		catch (Exception e)
		{
		}
	}
}
