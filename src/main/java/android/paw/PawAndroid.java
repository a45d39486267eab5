/*
 * A static bridge between an Android activity and a native game engine. Native code calls these
 * methods to reach views, files, text rendering, sound, push, analytics, and login or purchase
 * services, and results go back through native methods. The lifecycle must call onCreate, then
 * bindActivity, then onStart: onCreate clears the bound activity, and onStart builds the views and
 * services from it. onResume, onPause and onDestroy depend on what onStart set up. View changes
 * are posted with runOnUiThread, while platform results and keyboard closing are posted to the GL
 * view's thread with queueEvent.
 */
package android.paw;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.paw.analytics.AnlyticsService;
import android.paw.analytics.a_flurry.FlurryConfig;
import android.paw.appuser.AppInfo;
import android.paw.appuser.GoogleAccountAdapter;
import android.paw.appuser.LKAlert;
import android.paw.appuser.NoticeDialog;
import android.paw.appuser.TwitterShareDialog;
import android.paw.audio.SoundManager;
import android.paw.downloadmgr.DownLoadMgr;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformService;
import android.paw.platform.PlatformServiceImplCallback;
import android.paw.platform.p_91.P91PlatformConfig;
import android.paw.platform.p_bridetra.PBridetraPlatformConfig;
import android.paw.platform.p_fb.PFBPlatformConfig;
import android.paw.platform.p_uc.PUCPlatformConfig;
import android.paw.platform.p_wdj.WDJPlatformConfig;
import android.paw.push.PushDataStruct;
import android.paw.push.PushService;
import android.paw.push.PushServiceImplCallback;
import android.paw.push.p_baidu.BaiduPushConfig;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrenor.lucku.threekingdoms.uc.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every field and method is static, so the lifecycle calls, the native engine and the listeners
 * created here all read and write the same shared fields. Only one activity can be bound at a
 * time.
 */
public class PawAndroid {

	public static final int IN_APP_PURCHASE_CODE = 1;
	
	private static final String TAG="PawAndroid";
	/**
	 * Set by initSystem from the layout. Platform results and keyboard closing are handed to
	 * native code on the thread reached through its queueEvent.
	 */
	public static DemoGLSurfaceView mGLView; 
	public static Activity mActivity;
	public static Handler mHandler;	
	public static ProgressBar mProgressBar;
	public static PawTextBox mPawTextBox;
	public static RelativeLayout mMainLayout;
	public static ImageView gv;
	public static LinearLayout mKeyBoardLayout;
	/**
	 * Set by showKeyboard and hideKeyboard(long,int). A value of 1 selects numeric input.
	 */
	public static int mInputType;
	public static final HashMap mSoundList=new HashMap();
	public final static int SOUND_INT_CONTROL_2=2;
	public final static int SOUND_INT_CONTROL_1=1;
	public final static int SOUND_INT_CONTROL_3=3;
	public static float mCurrentBackgroundMusicVolume = 1.0f;
	
	public static Dialog mGoogleDialog;
	public static Account [] mAccounts;
	public static ListView mGoogleAccountsList;
	public static ArrayAdapter mGoogleListAdapter;
	public static AccountManager mAccountManager; 
	public static String mMyUUID;
    public  static String mLoginPlatform;
    /**
     * Native UI frame that owns the current text input. It is set when the keyboard is shown,
     * passed with each forwarded text change to refreshUserInputNDK, and passed with the close to
     * keyBoardClose.
     */
    public  static long   mUIFramePointer;
    /**
     * Native pointer passed back with every platform result, purchases included. Each login entry
     * point overwrites it, so a later login redirects the callbacks of an earlier one.
     */
    public  static long   mNativeLoginPointer;
    
    /**
     * @category 平台登录服务
     */
    public static  PlatformService mPlatformService;
    /**
     * Built from the configured platform in initSystem. mPlatformService refers to this same
     * object.
     */
    public static  PlatformService mPlatformSns;
    /**
     * Always built from the use_platform_device class, whatever use_platform says. It is reached
     * only through platformLoginDevice and onDestroy.
     */
    public static  PlatformService mPlatformDevice;
    public static   boolean      mInSendMailstate;
    /**
     * Last non-empty text seen by the text box watcher. Empty text never overwrites it.
     */
    public static   String       mInputText;
    
    //分析服务
    private static AnlyticsService mAnlyticService;
    
    /**
     * @category 推送服务
     */
    private static PushService mPushService;
    
    /**
     * The session key and user ID stay until saveSessionKeyAndUserID runs again, because initValue
     * does not clear them.
     */
    public static String mSessionKey;
    public static String mUserID;
    
    /**
     * @category 音频服务
     */
    private static SoundManager mSoundService;
    
    /**
     * 运营参数
     */
    public static PlatformConfig mPlatformConfig;
	
	/**
	 * Not instantiable; all access is through static members.
	 */
	private PawAndroid() {
	}
	
	/**摘要：
	 * 设置Activity对象。在使用时需要在加载活动中 调用此函数。
	 * @category libPawPF main frame
	 * @param mActivity 传入的Activity对象
	 */
	public static void bindActivity(Activity mActivity) {
		// Must run after onCreate, because onCreate's initValue sets mActivity back to null. It
		// must also run before onStart, which dereferences mActivity.
		PawAndroid.mActivity = mActivity;
	}
	
	public static boolean checkInternalPak(int mode)
	{
		return DownLoadMgr.prepare(mode);
	}
	
	
	public static int getGMTOffsetInSeconds() {
		int ret = 0;
		
		// The date pattern plays no part; the formatter only supplies the default time zone.
		// getRawOffset ignores daylight saving, so a zone at UTC+8 gives 28800000 ms / 1000 =
		// 28800, and a zone at UTC-5 gives -18000 even in summer.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		ret = sdf.getTimeZone().getRawOffset()/1000;
		
		return ret;
	}
	public static void choosePlatformToLogin(final long nativeLoginPointer)
	{
		if (mActivity != null)
		{
			// Marks a login as in progress. Only setLoginingFinish clears this flag, and initValue
			// leaves it unchanged.
			mIsInLogin=true;
			mNativeLoginPointer=nativeLoginPointer;
			// Building the dialog is posted to the UI thread, so this method returns before the
			// user has chosen anything.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
		    		final Dialog dialog=new Dialog(mActivity);
		    		dialog.setTitle("choose platform you want");
		    		ListView listView=new ListView(mActivity);
		    		listView.setAdapter(new ArrayAdapter(mActivity, android.R.layout.simple_expandable_list_item_1, new String[]{"YUNYOUYOU", "ASOBIMO", "GOOGLE"}));
		    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    			 @Override
		    	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	                // GOOGLE opens the account picker and YUNYOUYOU calls
		    	                // loginYunPlatform, both with the same native pointer. ASOBIMO
		    	                // only closes the dialog. The dialog is dismissed in all three
		    	                // cases.
		    	                final String platformString=(String) parent.getItemAtPosition(position);
		    	                if (platformString!=null)
		    	                {
		    	                	if (platformString.equals("GOOGLE"))
		    	                	{
		    	                		PawAndroid.getGoogleAccountDialog(nativeLoginPointer);
		    	                	}
		    	                	else if (platformString.equals("YUNYOUYOU"))
		    	                	{
		    	                		PawAndroid.loginYunPlatform(nativeLoginPointer);
		    	                	
		    	                	}
		    	                	dialog.dismiss();
		    	                }
		    	            }
		    		});
		    		// Not cancelable, so the back key cannot close it without a choice.
		    		dialog.setCancelable(false);
		    		dialog.setContentView(listView);
		    		dialog.show();
				}
			});
		}
	}
	
	
	public static native void printNDKLog(String log);
	
	public static void printfInNDK(String log)
	{
		printNDKLog(log);
	}
	
	public static void log(String msg)
	{
		Log.v(TAG, msg);
	}
	
	/**
	 * 初始化数值
	 */
	public static void initValue()
	{
		// Resets most shared state to unbound defaults. It does not touch mMainLayout, gv,
		// mPlatformConfig, mPushService, mAnlyticService, mIsInLogin, mSessionKey or mUserID, so
		// those survive onDestroy and a later onCreate. In particular, onStart reuses the existing
		// analytics service.
		mActivity=null;
		mHandler=null;
		mGLView = null;
		mProgressBar=null;
		mPawTextBox=null;
		mKeyBoardLayout=null;
		mGoogleDialog=null;
		
		mAccounts=null;
		mGoogleAccountsList=null;
		mGoogleListAdapter=null;
		
		mAccountManager=null;
		mMyUUID=null;
		
		// The default platform name is "google", the same value getGoogleAccountDialog sets.
		mLoginPlatform="google";
	    mUIFramePointer=0;
	    mNativeLoginPointer=0;
        mInSendMailstate=false;
        
        mPlatformService=null;
        mPlatformSns=null;
        mPlatformDevice=null;
        mSoundService=null;
	}
	
	//设置引擎资源路径
	public native static void setPackagePath(String path);
	/**
	 * Guards onStart so the pack mode, views and services are set up once per onCreate.
	 */
	static boolean isInited = false;
	public static void onCreate() {
		//常用函数
		log("PawAndroid onCreate");
		initValue();
		// Cleared here so the next onStart rebuilds everything against the newly bound activity.
		isInited = false;
	}

	/**
	 * 摘要：
	 *  需要在OpenGL View初始化之后调用，做一些本地环境初始化动作。在调用此函数之前，需要activity对象已经 被bindActivity绑定过。
	 * @category 常用函数
	 */
	public static void onStart() {
		
		log("PawAndroid onStart");
		// Runs once until the next onCreate. initPakMode initialises DownLoadMgr before initSystem
		// builds the views and services. The Handler is bound to the main looper, so anything
		// posted to it runs on the UI thread.
		if (!isInited ) {
			initPakMode();
			initSystem();
			mHandler = new Handler(mActivity.getMainLooper());
			isInited =true;
		}
		
		log("PawAndroid end");
		// Created only on the first onStart, because initValue never clears mAnlyticService.
		// config stays null unless the use_anlytics resource equals "flurry" (ignoring case), and
		// AnlyticsService is constructed either way.
		if (mAnlyticService==null)
		{
			FlurryConfig config=null;
			mAnlyticService=null;
			if (mActivity.getResources().getString(R.string.use_anlytics).equalsIgnoreCase("flurry"))
			{
				config=new FlurryConfig();
				// Boolean.parseBoolean yields true only for "true" in any case; any other resource
				// text gives false.
				config.mIsDebug=Boolean.parseBoolean(mActivity.getResources().getString(R.string.debug_anlytics));
				config.mAnlyticsMainClass=mActivity.getResources().getString(R.string.use_anlytics_flurry);
				((FlurryConfig)config).flurryAPIKey=mActivity.getResources().getString(R.string.api_key_flurry);
			}
			mAnlyticService=new AnlyticsService(config,mActivity);
		}
		if (mAnlyticService!=null)
		{
			mAnlyticService.startAnlytics();
		}
	}
	

	/**
	 * 摘要：
	 * 需要在OpenGL View onResume时调用。也需要在view的生命周期的onResume中调用。
	 * @category 常用函数
	 */
	public static void onResume() { 
		log("PawAndroid onResume");
		// Needs initSystem to have run. mGLView and the sound service are set there, and both are
		// null after initValue.
		mGLView.onResume();
		resumeSound();
		
	}
	
	/**
	 * 摘要：
	 * 需要在OpenGL View onPause时调用。也需要在view的生命周期的onPause中调用。
	 * @category 常用函数
	 */
	public static void onPause() {
		log("PawAndroid onPause");
		mGLView.onPause();
		pauseSound();
		
	}
	
	public static void onDestroy() {
		log("PawAndroid onDestroy");
		// Both platform services are destroyed before initValue drops the references.
		// mPlatformService refers to the same object as mPlatformSns, so it is not destroyed a
		// second time.
		DownLoadMgr.reset();
		mGLView.onDestroy();
		mPlatformSns.platformDestroy();
		mPlatformDevice.platformDestroy();
		initValue();
	}
	
	
	/**
	 * 摘要：
	 * 添加和设定OpenGL界面需要的View，以及平台、音频和推送服务。在调用此函数之前， 需要activity对象已经 被bindActivity绑定过。
	 * @category 常用函数
	 */
	public static void initSystem()
	{
		/**
		 * 获取应用的数据目录
		 */
		PackageManager m = mActivity.getPackageManager();
		 // Starts as the package name and is replaced by the application's data directory. If the
		 // lookup throws, setPackagePath receives the package name itself.
		 String s = mActivity.getPackageName();
		 try {
			    PackageInfo p = m.getPackageInfo(s, 0);
			    s = p.applicationInfo.dataDir;
			} catch (PackageManager.NameNotFoundException e) {
			    Log.w("yourtag", "Error Package name not found ", e);
			}
			
			setPackagePath(s);//设置引擎资源路径
	   com.vendor.runtime.AppBootstrap.init(mActivity.getApplication());
			
		// The activity's layout must contain all of these ids with these view types. A missing or
		// differently typed view fails here or at its first use.
		mMainLayout=(RelativeLayout)mActivity.findViewById(R.id.main);
		mGLView = (DemoGLSurfaceView)mActivity.findViewById(R.id.GameGLSurface);
		mProgressBar=(ProgressBar) mActivity.findViewById(R.id.Game_Progress);
		mPawTextBox=(PawTextBox) mActivity.findViewById(R.id.GameTextBox);
		mKeyBoardLayout=(LinearLayout) mActivity.findViewById(R.id.GameInput);
		mKeyBoardLayout.setBackgroundColor(Color.BLACK);
		
		
		// A centred waiting image is added to the main layout, hidden.
		gv=new ImageView(mActivity);
		gv.setImageResource(R.raw.wait);
		RelativeLayout.LayoutParams loadingViewParam=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loadingViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
		gv.setLayoutParams(loadingViewParam);
		gv.setVisibility(View.INVISIBLE);
		mMainLayout.addView(gv);
		
		// The input panel covers the full display and the text box takes half the display width.
		// showKeyboard recomputes both each time it opens.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) mKeyBoardLayout.getLayoutParams();
		lp.width=mActivity.getWindowManager().getDefaultDisplay().getWidth();
		lp.height=mActivity.getWindowManager().getDefaultDisplay().getHeight();
		mKeyBoardLayout.setLayoutParams(lp);
		
		
		
		
		mPawTextBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            	// Only non-empty text is forwarded to native. Clearing the box, including
            	// setText("") in showKeyboard, leaves native with the previous text.
            	if (s!=null && s.toString().length()>0)
            	{
            		mInputText=s.toString();
            		refreshUserInput(mInputText);
            	}
            }
            public void beforeTextChanged(CharSequence s, int start, 
                                           int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, 
                            int before, int count) {
            }
        });
		
		LinearLayout.LayoutParams lpEdit=(LinearLayout.LayoutParams) mPawTextBox.getLayoutParams();
		lpEdit.width=mActivity.getWindowManager().getDefaultDisplay().getWidth()/2;
		mPawTextBox.setLayoutParams(lpEdit);
		mPawTextBox.setEnabled(true);
		
		// The OK button closes input through the no-argument hideKeyboard, which also notifies
		// native through keyBoardClose.
		Button okBtn=(Button)mActivity.findViewById(R.id.OK_Button);
		okBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				PawAndroid.hideKeyboard();
			}
		});
		 
		/**
		 * 平台相关服务
		 */
		mPlatformConfig=null;
		// use_platform selects the config class by case-insensitive match on "91", "uc", "cmcc",
		// "apktw", "fb", "wdj" or "bridetra". Each config names its implementation through
		// platformMainClass, taken from its own resource.
		String str=mActivity.getResources().getString(R.string.use_platform);
		// Any unrecognised value falls back to the device platform class.
		if (!str.equalsIgnoreCase("91"))
		{
			if (str.equalsIgnoreCase("uc"))
			{
				// Every numeric field goes through Integer.parseInt. A non-numeric resource throws
				// NumberFormatException out of initSystem and onStart.
				PUCPlatformConfig pf=new PUCPlatformConfig();
				pf.platformMainClass=mActivity.getResources().getString(R.string.use_platform_uc);
				pf.mIsDebug=Boolean.parseBoolean(mActivity.getResources().getString(R.string.debug_platform));
				((PUCPlatformConfig)pf).mCPId=Integer.parseInt(mActivity.getResources().getString(R.string.uc_cp_id));
				((PUCPlatformConfig)pf).mGameId=Integer.parseInt(mActivity.getResources().getString(R.string.uc_game_id));
				((PUCPlatformConfig)pf).mServerId=Integer.parseInt(mActivity.getResources().getString(R.string.uc_server_id));
				((PUCPlatformConfig)pf).mOrientation=Integer.parseInt(mActivity.getResources().getString(R.string.uc_orientation));
				((PUCPlatformConfig)pf).mFloatx=Integer.parseInt(mActivity.getResources().getString(R.string.uc_float_x));
				((PUCPlatformConfig)pf).mFloaty=Integer.parseInt(mActivity.getResources().getString(R.string.uc_float_y));
				mPlatformConfig=pf;
			}
			else if (str.equalsIgnoreCase("cmcc"))
			{
				PlatformConfig pf=new PlatformConfig();
				pf.platformMainClass=mActivity.getResources().getString(R.string.use_platform_cmcc);
				mPlatformConfig=pf;
			}
			else if (str.equalsIgnoreCase("apktw"))
			{
				PlatformConfig pf=new PlatformConfig();
				pf.platformMainClass=mActivity.getResources().getString(R.string.use_platform_apk);
				mPlatformConfig=pf;
			}
			else if (str.equalsIgnoreCase("fb"))
			{
				PFBPlatformConfig pf=new PFBPlatformConfig();
				pf.mIsDebug=Boolean.parseBoolean(mActivity.getResources().getString(R.string.debug_platform));
				String publickey=mActivity.getResources().getString(R.string.base64EncodedPublicKey);
				// A key longer than 15 characters loses the three characters at indexes 5 to 7.
				// For example, the 17-character "ABCDEFGHIJKLMNOPQ" becomes "ABCDE" + "IJKLMNOPQ",
				// 14 characters. A shorter value is replaced by "--".
				if (publickey.length() > 15)
				{
					((PFBPlatformConfig)pf).base64EncodedPublicKey=new StringBuilder(
							publickey.substring(0, 5)).append(
									publickey.substring(8)).toString();
				}
				else
				{
					((PFBPlatformConfig)pf).base64EncodedPublicKey="--";
				}
				((PFBPlatformConfig)pf).purchaseType=mActivity.getResources().getString(R.string.purchase_type);
				((PFBPlatformConfig)pf).checkRecieptURL=mActivity.getResources().getString(R.string.purchase_verfiy_url);
				pf.platformMainClass=mActivity.getResources().getString(R.string.use_platform_fb);
				((PFBPlatformConfig)pf).accessKey=mActivity.getResources().getString(R.string.app_accesskey);
				mPlatformConfig=pf;
			}
			else if (str.equalsIgnoreCase("wdj"))
			{
				WDJPlatformConfig pf=new WDJPlatformConfig();
				pf.platformMainClass=mActivity.getResources().getString(R.string.use_platform_wdj);
				pf.mIsDebug=Boolean.parseBoolean(mActivity.getResources().getString(R.string.debug_platform));
				pf.mAppKeyId=mActivity.getResources().getString(R.string.wdj_app_key_id);
				pf.mSecretkey=mActivity.getResources().getString(R.string.wdj_secret_key);
				pf.mAppName=mActivity.getResources().getString(R.string.app_name);
				mPlatformConfig=pf;
			}
			else if (str.equalsIgnoreCase("bridetra"))
			{
				PBridetraPlatformConfig pf=new PBridetraPlatformConfig();
				pf.platformMainClass=mActivity.getResources().getString(R.string.use_platform_bridetra);
				pf.appId=mActivity.getResources().getString(R.string.bridetra_app_id);
				pf.appKey=mActivity.getResources().getString(R.string.bridetra_app_key);
				pf.mOrientation=Integer.parseInt(mActivity.getResources().getString(R.string.bridetra_orientation));
				mPlatformConfig=pf;
			}
			else
			{
				PlatformConfig pf=new PlatformConfig();
				pf.platformMainClass=mActivity.getResources().getString(R.string.use_platform_device);
				mPlatformConfig=pf;
			}
		}
		else
		{
			P91PlatformConfig pf=new P91PlatformConfig();
			pf.platformMainClass=mActivity.getResources().getString(R.string.use_platform_91);
			pf.mIsDebug=Boolean.parseBoolean(mActivity.getResources().getString(R.string.debug_platform));
			pf.mAppId=mActivity.getResources().getString(R.string.p91_app_id);
			pf.mAppKey=mActivity.getResources().getString(R.string.p91_app_key);
			pf.mTextLogining=mActivity.getResources().getString(R.string.p91_text_logining);
			pf.mTextLoginSuccess=mActivity.getResources().getString(R.string.p91_text_login_success);
			pf.mTextLoginFialedInfo=mActivity.getResources().getString(R.string.p91_text_login_failed);
			pf.mTextCancelLogin=mActivity.getResources().getString(R.string.p91_text_cancel_login);
			pf.mTextNetException=mActivity.getResources().getString(R.string.p91_text_net_exception);
			mPlatformConfig=pf;
		}
		// The device service is built unconditionally from use_platform_device, so it exists
		// alongside the configured one even when both use the same class.
		PlatformConfig pf=new PlatformConfig();
		pf.platformMainClass=mActivity.getResources().getString(R.string.use_platform_device);
		// Both services route each callback into the same static handlers. Results from either are
		// therefore reported with the single mNativeLoginPointer.
		mPlatformDevice=new PlatformService(pf,mActivity,new PlatformServiceImplCallback() {
				@Override
				public void logoutPlatformFinish() {
					PawAndroid.platformLogoutFinish();
				}
				
				@Override
				public void loginPlatformFinish(PlatformDataStruct data) {
					PawAndroid.platformLoginFinish(data);
				}

				@Override
				public void loginPlatformFailed(int errorID,String error) {
						PawAndroid.platformLoginFailed(errorID,error);
				}
				
				@Override
				public void purchaseFinish(int errorID, String productID,String productPrice) {
					PawAndroid.platfromPurchaseFinish(errorID,productID,productPrice);
				}
				
				@Override
				public void closeApp() {
					PawAndroid.exitApp();
				}
		});
		
		mPlatformSns=new PlatformService(mPlatformConfig, mActivity,
									new PlatformServiceImplCallback() {
										@Override
										public void loginPlatformFailed(int errorID,String error) {
													PawAndroid.platformLoginFailed(errorID,error);
										}
										@Override
										public void loginPlatformFinish(PlatformDataStruct data) {
											PawAndroid.platformLoginFinish(data);
										}
										@Override
										public void logoutPlatformFinish() {
											PawAndroid.platformLogoutFinish();
									    }
										@Override
										public void closeApp() {
											PawAndroid.exitApp();
										}
										@Override
										public void purchaseFinish(int errorID, String productID,String productPrice) {
											PawAndroid.platfromPurchaseFinish(errorID,productID,productPrice);
										}
		});

		// Logout, purchase, share, parameters, more games and platformLogin all reach the
		// configured service through this alias.
		mPlatformService=mPlatformSns;
		
		
		/**
		 * 设置音频引擎
		 */
		mSoundService=new SoundManager(mActivity);
		/**
		 * 设置推送服务
		 */
		BaiduPushConfig config=null;
		// config stays null unless use_push equals "baidu" (ignoring case). PushService is still
		// created and started with whatever config results.
		str=mActivity.getResources().getString(R.string.use_push);
		if (str.equalsIgnoreCase("baidu"))
		{
			config=new BaiduPushConfig();
			config=new BaiduPushConfig();
			config.mIsDebug=Boolean.parseBoolean(mActivity.getResources().getString(R.string.debug_push));
			config.pushMainClass=mActivity.getResources().getString(R.string.use_push_baidu);
			((BaiduPushConfig)config).mAPIKey=mActivity.getResources().getString(R.string.api_key_baidu);
		}
		// The init callback ignores the data it receives.
		mPushService=new PushService(config,mActivity, new PushServiceImplCallback() {
			
			@Override
			public void pushInitialFinished(PushDataStruct dataStruct) {
			}
		});
		mPushService.startWork();
	}

	/**
	 * 摘要：
	 *  退出Activity。 需要在OpenGL View初始化之后调用。在调用此函数之前，需要activity对象已经被bindActivity绑定过。
	 * @category Activity对象
	 */
	public static void exitApp() {
		// Also the target of both platform services' closeApp callbacks.
		mActivity.finish();
	}
	
	/**
	 * 摘要：
	 *  在NDK层， 返回可以任意读写的资源目录
	 * @category env
	 * @return 路径
	 */
	public static String getAppPath() {
		// Returns null while no activity is bound, for example after onDestroy's initValue.
		// Otherwise it returns whatever directory DownLoadMgr reports as active.
		return mActivity==null?null:DownLoadMgr.getActiveDir();
	}
	
	
	/**
	 * 摘要：
	 * 返回资源目录下指定文件的路径。
	 * @category env
	 * @return 路径
	 */
	public static String getHttpFilePath(String file) {
		// Plain string concatenation with no separator inserted. "a.pak" under an active directory
		// "/d/" gives "/d/a.pak", but under "/d" it gives "/da.pak".
		return mActivity==null?null:DownLoadMgr.getActiveDir() + file;
	}
	
	/**
	 * 摘要：
	 * 返回文件是否在缓存目录下面，不会判断文件是否存在于apk中。  
	 * @category env
	 * @param 文件名
	 * @return 返回文件是否存在
	 */
	public static boolean getIsFileExistInCache(String file)
	{
		 // Checks only the download cache through DownLoadMgr, and returns false while no activity
		 // is bound.
		 return mActivity==null?false:DownLoadMgr.hasFile(file);
	}

	
	/**
	 * 摘要：
	 * 将已下载文件的描述符、起始位置和长度传给 NDK 层。
	 * @category env
	 * @param 文件名
	 */
	public static void getDownloadFileInf(String file)
	{
		try {
			// The File(parent, child) constructor supplies the separator here, unlike the
			// concatenation in getHttpFilePath.
			File f=new File(DownLoadMgr.getActiveDir(),file);
			if (f.exists())
			{
				FileInputStream inputStream = new FileInputStream(f);
				FileDescriptor fd = inputStream.getFD();
				// A downloaded file is sent whole, from offset 0, with the file size narrowed to
				// int as its length. A missing file or any exception means nothing is sent to
				// native.
				long start=0;
				int totalLength=(int)f.length();
				sendFileInf(fd, start, totalLength);
			}
		} catch (Exception e) {
		}
	}
	
	
	
	
	/**
	 * 摘要：
	 * 将资源文件的描述符、起始位置和长度传给 NDK 层。
	 * @category env
	 * @param 文件名
	 */
	public static void getFileInf(String file)
	{
		 // Only names listed in getAssetFileDescriptor resolve. For any other name, nothing is
		 // sent to native.
		 AssetFileDescriptor afd = getAssetFileDescriptor(file);
		 if (afd != null) {
		 	//成功取到fd，使用fd读取文件
		 	log("afd getFileInf .");
			// The descriptor belongs to the package file; the offset and length locate the
			// resource inside it. Both are narrowed to int before being widened again for
			// sendFileInf.
			sendFileInf(afd.getFileDescriptor(),
					(int)afd.getStartOffset(),
					(int)afd.getLength());
		 }	
	}
	
	private static native int sendFileInf(FileDescriptor fd, long start, long len);
	private static native void sendTextBuffer(byte [] buffer ,int width , int height);
	private static native void justWriteMailNative();
	/**
	 * Turns ARGB pixels into a one-byte-per-pixel mask. Any non-zero pixel, including a faint
	 * anti-aliased edge, becomes 0xff; only 0 becomes 0x00. For example, {0xFF000000, 0x00000000,
	 * 0x40000000} gives {0xff, 0x00, 0xff}.
	 */
	private static byte [] intToByte(int [] raw) {
		byte [] bitmap=new byte[raw.length];
		for (int i=0;i<raw.length;i++)
		{ 
			if (raw[i]!=0)  
				bitmap[i]=(byte)0xff;
			else
				bitmap[i]=(byte)0x00;
		}
		return bitmap;
	}  
	
	/**
	 * 摘要：
	 * 以黑色绘制文字，并将得到的buffer通过Native函数传出
	 * @category 绘制文字
	 * @param 要绘制的文字
	 */
	public static void drawText(String texts,int color,int size,int width,int height)
	{
		// Only texts and height shape the output. The paint is always black, height is the text
		// size, and color, size and width are not read.
		Paint p = new Paint();  
		p.setColor(Color.BLACK);
		p.setTextSize(height);
		p.setTypeface(Typeface.DEFAULT);
		Paint.FontMetrics fm = p.getFontMetrics();
		int width1 = (int)p.measureText(texts); 
		// fm.top is negative, so descent minus top spans the full line from the font's top to its
		// descent, rounded up.
		int height1= (int)FloatMath.ceil(fm.descent - fm.top);
		// Empty text measures 0 wide. Clamping both sides to 1 keeps createBitmap from receiving a
		// zero dimension, which it rejects.
		if (width1 <= 0) width1 = 1;
		if (height1 <= 0) height1 = 1;
		Bitmap bitmap=Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888); //建立一个空的 
		Canvas canvas=new Canvas(bitmap); //根据bitmap实例化Canvas 
		// Drawing at y = -fm.top lowers the baseline just enough that the tallest glyph starts at
		// row 0.
		canvas.drawText(texts, 0, 0 - fm.top, p); 
		int [] raw = new int[width1*height1];
		// getPixels with stride width1 fills raw row by row, so native receives a row-major mask
		// of width1 * height1 bytes.
		bitmap.getPixels(raw,0,width1,0,0,width1,height1);
		sendTextBuffer(intToByte(raw),width1,height1);
		
	}
	
	/**
	 * 摘要：
	 * 打开游戏官方网站 
	 * @category 打开网站
	 * @param 网站地址
	 */
	public static void openGameUrl(String url)
	{
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws ActivityNotFoundException when no app can view the URI, and that
		// exception is not caught here.
		mActivity.startActivity(it);
	}
	
	/**
	 * 摘要：
	 * 初始化资源包模式
	 * @category 资源引进
	 */
	public static void initPakMode()
	{
		// Passes the application context rather than the activity.
		DownLoadMgr.init(mActivity.getApplicationContext());
	}


	//检测res/raw中是否有对应的资源文件
	public static boolean isAssetFileExist(String fileName) {
		boolean isExist = false;
		AssetFileDescriptor fd = getAssetFileDescriptor(fileName);
		if (fd != null) {
			isExist = true;
		}
		return isExist;		
	}

	//获取res/raw中对应资源文件的FD，包含文件起始位置和长度信息
	public static AssetFileDescriptor getAssetFileDescriptor(String fileName) {
		AssetFileDescriptor afd = null;
		

			try {
				log(fileName);
				if (fileName.equals("server_1.xml")) {
				
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.server_1);
				}
				else if (fileName.equals("res_ui@2x.pak")) {
					log("get res_ui");
						afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_ui_2x);
					} 
				else if (fileName.equals("res_map.pak")) {
						log("get res_map");
						afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_map);
					}
				else if (fileName.equals("res_texts.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_texts);
				} 
				else if (fileName.equals("res_officer2@2x.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_officer2_2x);
				} 
				else if (fileName.equals("res_officer3@2x.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_officer3_2x);
				} 
				else if (fileName.equals("res_officer4@2x.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_officer4_2x);
				} 
				else if (fileName.equals("res_officer5@2x.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_officer5_2x);
				} 
				else if (fileName.equals("res_officer6@2x.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_officer6_2x);
				}
				else if (fileName.equals("res_city@2x.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_city_2x);
				}
				else if (fileName.equals("res_battle@2x.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_battle_2x);
				}
				else if (fileName.equals("res_font1@2x.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_font1_2x);
				}
				else if (fileName.equals("res_sensitive1.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_sensitive1_0);
				}
				else if (fileName.equals("res_sensitive2.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_sensitive2_0);
				}
				else if (fileName.equals("res_sound.pak")) {
					afd = mActivity.getApplicationContext().getResources().openRawResourceFd(R.raw.res_sound_0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				log("error="+e.getMessage());
			}
		return afd;		
	}
	
	/**
	 * 摘要：
	 * 邮件赠送游戏 。参数一 主题， 参数二 内容
	 * @category 电邮信件
	 * @param 主题， 内容
	 */
	public static void writeMailToFriends(String subject, String content)
	{
		 if (mActivity==null)
			 return;
		 
		try {
			
			Intent email = new Intent(android.content.Intent.ACTION_SEND); 
			// The message/rfc822 type limits the chooser to apps that handle email.
			email.setType("message/rfc822"); //邮件格式
			// "<br/>" becomes CRLF and "&nbsp" (no semicolon) becomes a tab, so "a<br/>b&nbsp;c"
			// becomes "a\r\nb\t;c".
			String realtxt=content.replaceAll("<br/>", "\r\n").replaceAll("&nbsp", "\t");
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);//邮件标题
			email.putExtra(android.content.Intent.EXTRA_TEXT, realtxt);

			mActivity.startActivity(Intent.createChooser(email, "Send Mail..."));
			// startActivity returns once the chooser is launched, so native is told a mail was
			// written before the user has sent anything. If startActivity throws, the catch skips
			// this call.
			justWriteMailNative();
			
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	
	/**
	 * 摘要：
	 * Google Platform login. param is native function pointer 
	 * @category login google
	 * @param native 登录平台返回
	 */
	public static void getGoogleAccountDialog(final long loginPointer)
	{
		if (mActivity==null)
			return;
		// Both values are stored before the UI work is posted, so anything reported later through
		// the platform handlers uses this pointer.
		mLoginPlatform="google";
		mNativeLoginPointer=loginPointer;
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void 
			run()
			{
				{
					// The dialog and its list are built on the first call only and reused
					// afterwards. The title is fixed at that point from the language then in
					// effect.
					if (mGoogleDialog == null)
					{
						mGoogleDialog = new Dialog(mActivity);
						String language = getLocalLanguage();
						if (language.equals("ja")) {
							mGoogleDialog.setTitle("Googleアカウントを選択してください :");
						}
						else if (language.equals("zh-Hant")){
							mGoogleDialog.setTitle( "選擇你的Google帳戶 :");
						}
						else if (language.equals("zh-Hans")){
							mGoogleDialog.setTitle("选择你的Google账户 :");
						}
						else {
							mGoogleDialog.setTitle("Choose your Google account :");
						}
						mGoogleAccountsList = new ListView(mActivity);
											
						mGoogleDialog.setCancelable(false);
						// On a pick, the dialog closes, AppInfo receives the account, and an auth
						// token of type "ah" is requested. With notifyAuthFailure true and no
						// handler given, AppInfo.GetAuthTokenCallback runs on the main thread.
						mGoogleAccountsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									final AdapterView<?> parent, View view, final int pos, long id) {
								mActivity.runOnUiThread(new Runnable()
								{
									@Override
									public void 
									run()
									{
										mGoogleDialog.dismiss();

										Account acc = (Account)parent.getItemAtPosition(pos); 
										AppInfo.setUIActivityAndChoiceGoogleAccount(mActivity,acc);
										mAccountManager = AccountManager.get(mActivity.getApplicationContext());
										mAccountManager.getAuthToken(acc, "ah", null, true, new AppInfo.GetAuthTokenCallback(),null);
									}
								});
							}
						});
						mGoogleDialog.setContentView(mGoogleAccountsList);
					}
					
					// Accounts are re-read on every call, so accounts added since the last call
					// appear, and the adapter is rebuilt each time.
					mAccountManager = AccountManager.get(mActivity.getApplicationContext());		
					mAccounts = mAccountManager.getAccountsByType("com.google");
					if (mAccounts != null && mAccounts.length > 0) {
							mGoogleListAdapter=new GoogleAccountAdapter(PawAndroid.mActivity,
									 com.nd.commplatform.activity.R.layout.a,mAccounts);
							    mGoogleAccountsList.setAdapter(mGoogleListAdapter);
								mGoogleDialog.show();
				
					}	
					else if(mAccounts != null)
					{
						// With no Google account on the device, a localized notice asks the user
						// to add one, and the picker is not shown.
						if (mAccounts.length <=0)
						{
							String language = getLocalLanguage();
							String msg = "Please in the system settings - Account&Sync, set up your google account";
							if(language.equals("ja")){
								msg="システム設定で - アカウントの同期は、Googleアカウントを設定する";
							}else if(language.equals("zh-Hant")){
								msg="請在系統設置-帳戶与同步，中設置你的google帳戶";
							}else if(language.equals("zh-Hans")){
								msg="请在系统设置-账户与同步，中设置你的google账户";
							}
							popNotice(msg);
						}
					}
					
				}
		
			}
		});
		
		
	}
	
	
	public static void popNotice(String msg)
	{
		if (mActivity==null)
			return;
		final String content=msg;
		// Can be called from any thread, because the notice dialog is built on the UI thread.
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
					NoticeDialog dialog=new NoticeDialog(mActivity,content);
					dialog.setCloseUIActivity(true);
					dialog.show();
			}
		});
	}
	/**
	 * 摘要：
	 * 在Native返回当前语言环境
	 * @category native 要用的语言环境
	 * @param 未使用
	 * @return 语言代码
	 */
	public static String getLocalLanguage(long loginPointer)
	{
		
		// "zho" with country "CHN" gives "zh-Hans", and "zho" with any other country gives
		// "zh-Hant". "jpn" gives "ja". Every other language, "eng" included, gives "en".
		// getLocalLanguage() applies the same mapping.
		String language = Locale.getDefault().getISO3Language();
		String countryCode=Locale.getDefault().getISO3Country();
		if (language.intern().equals("zho"))
		{
			if (countryCode.intern().equals("CHN"))
			{
				return "zh-Hans";
			}
			return "zh-Hant";
		}
		if (language.intern().equals("jpn"))
		{
			return "ja";
		}
		if (language.intern().equals("eng"))
		{
			return "en";
		}
		return "en";
	}
	
	/**
	 * 摘要：
	 * 返回当前语言环境
	 * @return 语言代码
	 */
	public static String getLocalLanguage()
	{
		
		
		String language = Locale.getDefault().getISO3Language();
		String countryCode=Locale.getDefault().getISO3Country();
		
		// A zh_TW locale has ISO3 language "zho" and country "TWN", so the result is "zh-Hant". A
		// Chinese locale with no country also lands there, because its ISO3 country is empty.
		if (language.intern().equals("zho"))
		{
			if (countryCode.intern().equals("CHN"))
			{
				return "zh-Hans";
			}
			return "zh-Hant";
		}
		if (language.intern().equals("jpn"))
		{
			return "ja";
		}
		if (language.intern().equals("eng"))
		{
			return "en";
		}
		return "en";
	}
	
	/**
	 * 摘要：
	 * 返回保存的UUID
	 */
	public static String getMyUUID()
	{
		// Null until setMyUUID runs, and set back to null by initValue.
		return mMyUUID;
	}
	
	
	
	/**
	 * 摘要：
	 * 获取 platform session key 要用再 ndk 层  
	 * @category platform
	 * @param 无
	 * @return ndk层要用的session key
	 */
	public static String getSessionKey()
	{
		// Unlike the UUID, this value and mUserID are not cleared by initValue.
		return mSessionKey;
	}
	
	
	/**
	 * 摘要：
	 * 获取 platform user ID
	 * @category platform
	 * @param 无
	 * @return ndk 层使用的用户ID
	 */
	public static String getUserID()
	{
		return mUserID;
	}
	
	
	public static native void snsHttpLoginFinish(long nativeHttpClientPointer);
	
	public static native void setSNSInfomation(long nativeHttpClientPointer,String jsonStringT);
	
	public enum PlatformType
	{
		PT_YUNYOUYOU,
		PT_ASOBIMO,
		PT_GOOGLE,
	};		
	
	public enum SnsType
	{
		SNS_TWITTER,
		SNS_FACEBOOK,
		SNS_YUNYOUYOU,
		SNS_ASOBIMO,
	};
	
	
	public static void loginYunPlatform(long nativeLoginPointer)
	{
		
	}
	
	public static boolean isLogining()
	{
		return mIsInLogin;
	}
	
	public static void setLoginingFinish()
	{
		mIsInLogin=false;
	}
	
	public static void platformLoginFailed(final int errorID,final String error) {
		// Queued so the native failure handler runs on the GL view's thread, as do the log entry
		// and alert that follow.
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// An empty message is replaced by a single space for native. The log entry and
				// alert still receive the original text.
				if ("".equals(error))
				{
					nativePlatformLoginFailed(mNativeLoginPointer,errorID," ");
				}
				else
				{
					nativePlatformLoginFailed(mNativeLoginPointer,errorID,error);
				}
				Log.d("error", error);
				LKAlert.show("Error", error);
			}
		});
	}
	private static native void nativePlatformLoginFailed(long nativeLoginPointer,int errorID,String error);
	
	private static native void nativePlatformLoginFinish(long nativeLoginPointer,String name);
	public static void platformLoginFinish(final PlatformDataStruct data )
	{
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Only the platform name from the result is passed on.
				nativePlatformLoginFinish(mNativeLoginPointer,data.mPlatformName);
			}
		});
	}

	/**
	 * 摘要：
	 *  平台登出
	 * @category plaform
	 */
	public static void platformLogout()
	{
		// Goes to the configured service, not the device one.
		mPlatformService.platformLogout();
	}

	/**
	 * 摘要：
	 *  平台登出完成后通知 NDK 层
	 * @category platform
	 */
	private static native void nativeplatformLogoutFinish(final long nativeLoginPointer);
	public static void platformLogoutFinish()
	{
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeplatformLogoutFinish(mNativeLoginPointer);
			}
		});
	}
	
	/**
	 * 摘要：
	 * 应用内购买
	 * @category 购买
	 * @param productID
	 */
	public static void platformInAppPurchase(String productID)
	{
		mPlatformService.platformInAppPurchase(productID);
	}
	
	private static native void natviePlatformInAppPurcaseFinish(long nativelPurchasePointer,int errorID,String productID,String productPrice);
	
	
	/**
	 * 摘要：
	 *  应用内购买结果，转给 NDK 层
	 * @category 购买
	 */
	public static void platfromPurchaseFinish(final int errroID,final String productID,final String productPrice)
	{
		mGLView.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				
				// The login pointer is used as the purchase target: native receives
				// mNativeLoginPointer for its purchase pointer parameter. Purchase results
				// therefore report to whichever login was started last.
				natviePlatformInAppPurcaseFinish(mNativeLoginPointer,errroID,productID,productPrice);
			}
		});
	}

	public static void pushMessegeToTwitter(String pdata) {
		// "<br/>" becomes the URL escape "%0A" rather than a real line break, and "&nbsp" becomes
		// a tab, so "a<br/>b" is sent as "a%0Ab".
		String test = pdata.replaceAll("<br/>", "%0A").replaceAll("&nbsp", "\t");
		
		pushMessegeToSNS(SnsType.SNS_TWITTER,test);
	}
	
	public static native void refreshClientAsobimoCoinNative();

	private static native void notifyGameServerRefreshGoldNative();
	
	public static void sendFlurry(final String className)
	{			
		
	}
	
	public static void startFlurry()
	{
	
	}
	
	public static void stopFlurry()
	{
	}	
	
	/**
	 * 摘要：
	 *  保存 session key 和用户ID
	 * @category User
	 */
	public static void saveSessionKeyAndUserID(String sessionKey,
			                                   String userID)
	{
		
		mSessionKey = sessionKey;
		mUserID = userID;
	}

	/**
	 * 摘要：
	 *  显示输入框和软键盘
	 * @category KeyCard board &Button event
	 * @param uiFramePointer 输入所属的native UI指针
	 * @param maxInputNum 最大输入长度
	 * @param inputType 1为数字，其他为文字
	 */
	public static void showKeyboard(final long uiFramePointer,final int maxInputNum,final int inputType) {
		if (mActivity == null)
			return;
		// GL touch input is switched off on the GL thread as the panel opens. Only hideKeyboard()
		// and stopSpinner switch it back on.
		mGLView.queueEvent(new Runnable() {
			public void run() {
				mGLView.setGLTouchEventDisable(true);
			}			
		});
		
		// Stored on the calling thread before the UI work is posted, so the text changes that
		// follow go to this frame.
		mUIFramePointer=uiFramePointer;
		mInputType=inputType;
		mActivity.runOnUiThread(new Runnable()
		{
				@Override
				public void 
				run()
				{
						
						final PawTextBox l_mPawTextBox = (PawTextBox) mActivity
								.findViewById(R.id.GameTextBox);
				
						RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) mKeyBoardLayout.getLayoutParams();
						lp.width=mActivity.getWindowManager().getDefaultDisplay().getWidth();
						lp.height=mActivity.getWindowManager().getDefaultDisplay().getHeight();
						mKeyBoardLayout.setLayoutParams(lp);
						LinearLayout.LayoutParams lpEdit=(LinearLayout.LayoutParams) l_mPawTextBox.getLayoutParams();
						lpEdit.width=mActivity.getWindowManager().getDefaultDisplay().getWidth()/2;
						l_mPawTextBox.setLayoutParams(lpEdit);
						InputFilter[] FilterArray = new InputFilter[1];
						// A positive maxInputNum installs a length filter. Zero or less installs
						// none and leaves any filter from an earlier call in place, so a previous
						// limit of 8 still applies.
						if(maxInputNum > 0)
						{
							FilterArray[0] = new InputFilter.LengthFilter(maxInputNum);
							l_mPawTextBox.setFilters(FilterArray); // 最大长度
						}
						// Clearing the box reaches the TextWatcher with empty text, which is not
						// forwarded, so native keeps its current text until the user types.
						l_mPawTextBox.setText("");
						if (inputType== 1)
							l_mPawTextBox.setInputType(InputType.TYPE_CLASS_NUMBER);
						else
							l_mPawTextBox.setInputType(InputType.TYPE_CLASS_TEXT);
						mKeyBoardLayout.setVisibility(View.VISIBLE);
						l_mPawTextBox.requestFocus();
					
						InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
						// SHOW_FORCED keeps the soft keyboard up until it is hidden explicitly.
						inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					
			}	
		});
	} 
	
	/**
	 * Only hides the soft keyboard and returns focus to the GL view. Unlike hideKeyboard(), it
	 * leaves the input panel visible, leaves GL touches disabled, and does not call keyBoardClose,
	 * although it still records the frame pointer and input type.
	 */
	public static void hideKeyboard(final long uiFramePointer,final int inputType) {
		if (mActivity == null)
			return;
		if (mGLView==null)
			return;
		mUIFramePointer=uiFramePointer;
		mInputType=inputType;
		mActivity.runOnUiThread(new Runnable()
		{
				@Override
				public void 
				run()
				{
						PawTextBox l_mPawTextBox = (PawTextBox) mActivity
								.findViewById(R.id.GameTextBox);
						if (l_mPawTextBox != null)  
						{   
							InputMethodManager imm = (InputMethodManager)   mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);      
							imm.hideSoftInputFromWindow(l_mPawTextBox.getWindowToken(), 0);    
							mGLView.requestFocus();
						}   
			}	
		});
	}
	
	
	/**
	 * Changes views directly, so it belongs on the UI thread, where the OK button calls it.
	 * Re-enabling touch and notifying native are queued together on the GL thread, and
	 * mUIFramePointer is read when that task runs.
	 */
	public static void hideKeyboard()
	{
		mKeyBoardLayout.setVisibility(View.INVISIBLE);
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mGLView.setGLTouchEventDisable(false);
				keyBoardClose(mUIFramePointer);
			}
		});
		PawTextBox l_mPawTextBox = (PawTextBox) mActivity
				.findViewById(R.id.GameTextBox);
        InputMethodManager imm = (InputMethodManager)   mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);      
        imm.hideSoftInputFromWindow(l_mPawTextBox.getWindowToken(), 0);    
	}
	private static native void keyBoardClose(long nativelPointer);
	public static native void refreshUserInputNDK(String TextInput,long pointer);
	
	
	
	/**
	 * 摘要：
	 *  将用户输入的文字传给 NDK 层
	 * @category KeyCard board &Button event
	 * @param 文字输入
	 */
	public static void refreshUserInput(String textInput)
	{
		// Called from the text watcher on the UI thread, not queued on the GL thread like the
		// platform and close notifications.
		refreshUserInputNDK(textInput,mUIFramePointer);		
	}
	


    //取得是否在屏幕上显示键盘
    public static boolean isShowKeyboard()
	{
    	PawTextBox l_mPawTextBox = (PawTextBox) mActivity
				.findViewById(R.id.GameTextBox);
    	// isShown is true only when the box and every ancestor are visible, so the result follows
    	// mKeyBoardLayout's visibility as set by showKeyboard and hideKeyboard().
    	if(l_mPawTextBox != null && l_mPawTextBox.isShown())
    		return true;
    	
    	return false;
	}
	
	public static void pushMessegeToSNS(SnsType snsType, String pushData) 
	{
		
		try {
			// Only the Twitter type does anything; other SnsType values pass through without
			// effect. Exceptions from the share dialog are printed, not rethrown.
			if (snsType==SnsType.SNS_TWITTER)
			{
				TwitterShareDialog.pushTweet(pushData);
			}
		}
		catch(Exception e1) {
			e1.printStackTrace();
			
		}
			
	}
	
	public static void setMyUUID(String str)
	{
		mMyUUID=str;
	}
	
	public static void showSpinner() {
		if (mActivity == null)
			return;

		// The layout and visibility change runs on the UI thread, while touch is disabled on the
		// GL thread. The two tasks are independent, with no ordering between them.
		mActivity.runOnUiThread(new Runnable()
		{
				@Override
				public void 
				run()
				{
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					mProgressBar.setLayoutParams(lp);
					mProgressBar.setVisibility(View.VISIBLE);
			}	
		});
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mGLView.setGLTouchEventDisable(true);
			}
		});
	}
	public static void stopSpinner() {
		if (mActivity == null)
			return;
		mActivity.runOnUiThread(new Runnable()
		{
				@Override
				public void 
				run()
				{
					mProgressBar.setVisibility(View.INVISIBLE);
			}	
		});
		// Touch is re-enabled here even if a keyboard opened by showKeyboard is still up.
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mGLView.setGLTouchEventDisable(false);
			}
		});
	}
		
	
	
	public static void refreshGLScale(final int w, final int h)
	{
		mGLView.refreshScale( w, h);
	}
	

	public static void setCCodePurchaseMode(int mode) {
		setCCodePurchaseModeNative(mode);
	}
	
	private static native void setCCodePurchaseModeNative(int mode);
	
	public static void setTags(String[] tags)
	{
		mPushService.setTags(tags);
	}
	public static void deleteTags(String[] tags)
	{
		mPushService.deleteTags(tags);
	}
	
	
	
	public static boolean isCMCCMusicEnabled() {
		boolean ret=true;
		return ret;
	}
	
	/**
	 * Every sound call goes to the SoundManager created in initSystem, which is null before
	 * onStart and after initValue.
	 */
	public static void playSound(String sndName, int loops) {
		mSoundService.play(sndName,loops);
	}
	public static void stopSound(String name) {
		mSoundService.stop(name);
	}
	public static void pauseSound(String name) {
		mSoundService.pause(name);
	}
	public static void resumeSound(String name) {
		mSoundService.resume(name);
	}
	public static void pauseSound() {
		mSoundService.pauseAll();
	}
	public static void resumeSound() {
		mSoundService.resumeAll();
	}
	public static void setGameMusicVolume(float volume) {
		mSoundService.setVolume(volume);
	}
	
	
	public static void platformShare(String[] args) {
		mPlatformService.share(args);
	}
	
	public static void setPlatformParas(String [] paras)
	{
		mPlatformService.setPlatformParas(paras);
	}
	
	public static void setFlurryMap(String key, String value) {
	}
	
	
	public static void purchaseYunYouYou(final String productID)
	{
	}
	
	private static native void purchaseFailedNative(String request);
	
	private static native void purchaseSucceedNative(String request);
	
	public static void platformLogin(final long nativeLoginPointer)
	{
					// The pointer is stored before login starts, so every callback from the
					// configured service reports to it.
					mNativeLoginPointer=nativeLoginPointer;
					mPlatformService.platformLogin();
	}
	
	public static void platformLoginDevice(final long nativeLoginPointer)
	{
					// Same as platformLogin but against the device service. Both share
					// mNativeLoginPointer, so the most recent call receives the results.
					mNativeLoginPointer=nativeLoginPointer;
					mPlatformDevice.platformLogin();
	}
	
	
	
	
	private static native void setPushUserID(String userID);
	
	
	
	public static void viewMoreGame() {
		mPlatformService.viewMoreGame();
	}
	

	/**
	 * Set only by choosePlatformToLogin and cleared only by setLoginingFinish.
	 */
	public static boolean mIsInLogin;
	/**
	 * Stops analytics without dropping the service, so the next onStart restarts the same
	 * instance.
	 */
	public static void onStop() {
		if (mAnlyticService!=null)
		{
			mAnlyticService.stopAnlytics();
		}
	}
}
