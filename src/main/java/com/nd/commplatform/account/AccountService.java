/*
 * Wraps the platform's account, social, payment and icon requests behind one lazily created
 * object. Each public method builds a fresh request object and hands it the caller's Context and
 * ResultCallback, so results arrive through that callback. Session state is kept in static fields
 * of SessionState2, LoginPrefs and ServiceType rather than in the instance, so the getters and
 * setters here read and write that shared state directly. getInstance does the one-time startup:
 * it clears icon caches, loads optional XML debug overrides from external storage and deletes the
 * contact directory. The stored-login methods rely on getAccountInfo to rebuild credentials from
 * the stored session or the saved preferences before any login request is started.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.CommListeners;
import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.GoodsOrder;
import com.nd.commplatform.entry.LoginCredentials;
import com.nd.commplatform.entry.LoginType;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.entry.ModeConfig;
import com.nd.commplatform.entry.ModeResult;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.ResultCode;
import com.nd.commplatform.entry.UserProfile;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Single entry point that forwards platform calls to the individual requests
 * and exposes the current session state.
 */
public class AccountService {
	
	/**
	 * Filled only by getInstance on its first call; the private constructor leaves every caller to
	 * go through that method.
	 */
	private static AccountService instance	= null;
	private boolean started = false;
	
	private AccountService() {
	}
	
	/**
	 * Cache clearing runs before the debug files are read. Neither step uses the other's result,
	 * and both do nothing unless external storage is mounted.
	 */
	private void initStorage() {
		initCacheDirectories();
		loadDebugSettings();
	}

	/**
	 * Reads optional override files from the external storage root, falling back to "/sdcard" when
	 * the reported path is null or empty. The version-update file is always checked. debugUrl.xml
	 * is read only when SessionState2.logEnabled is false, so with that flag on the ServiceType
	 * URLs keep their current values.
	 */
	private void loadDebugSettings() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sPath = Environment.getExternalStorageDirectory().getPath();
			if (sPath == null || sPath.equals(""))
				sPath = "/sdcard";
			
			loadVersionUpdateDebug(sPath);
			if (!SessionState2.logEnabled) {
				loadDebugUrls(sPath);
			}
		}
	}
	
	private void initCacheDirectories() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Icon caches are cleared only when a stored login session exists. The six names match
			// the cache names the query methods set (portrait, app, achievement, 3rd_platform,
			// leaderboard, goods), so a new icon cache needs its name added in both places. The
			// friend list cache, bitmap directories and expired sessions are then handled through
			// their own helpers.
			if (LoginSession.hasStoredSession()) {
				new IconDiskCache("portrait").clearAll();
				new IconDiskCache("app").clearAll();
				new IconDiskCache("achievement").clearAll();
				new IconDiskCache("3rd_platform").clearAll();
				new IconDiskCache("leaderboard").clearAll();
				new IconDiskCache("goods").clearAll();
				
				FriendListLoader.clearOldCache();
				
				BitmapUtil.prepareDirectories();
				LoginSession.purgeExpired();
			}
		}
	}

	/**
	 * The first call turns off network debug mode, builds the instance and runs initStorage before
	 * the contact directory is removed. Later calls return the same object and do no further work.
	 */
	public static AccountService getInstance() {
		if (instance == null) {
			NetworkEngine.getInstance().setDebugMode(false);
			instance = new AccountService();
			instance.initStorage();

			// The directory's direct entries are deleted first because File.delete removes a
			// directory only when it is empty. Any exception is printed and swallowed, so startup
			// still returns the instance.
			try {
				File contactDir = new File(SessionState2
						.getContactDirectory());
				if (contactDir.isDirectory()) {
					File[] files = contactDir.listFiles();
					if (files != null)
						for (File file : files)
							file.delete();
					contactDir.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Hands the credentials to a RequestLoader and always reports true, so a true return means
	 * only that the request was started; the outcome arrives through callback.
	 */
	private boolean loginAccount(LoginCredentials info, Context context,
			ResultCallback callback) {
		new RequestLoader().start(info.getUsername(), info.getPassword(),
				info.isAutoLogin(), info.isRememberMe(), context, callback);
		return true;
	}

	// Refuses DOCTYPE declarations where the parser supports it, so no external entities are resolved.
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not know this feature
		}
	}

	/**
	 * Each direct child element of the root is matched by name, ignoring case, against a fixed
	 * list; unknown names are ignored, and whitespace or text between elements is skipped by the
	 * element-type check. For example, a child ActPayUrl holding the text x sets
	 * ServiceType.payUrl to "x". A later element with the same name overwrites an earlier one,
	 * because children are visited in document order.
	 */
	private void loadDebugUrls(String sPath) {
		StringBuilder urlFileName = new StringBuilder(sPath).append(File.separator)
		.append("debugUrl.xml");
		File file = new File(urlFileName.toString());
		if (!file.exists()) {
			return;
		}

		// Parse and read failures are caught below and only printed. Parsing finishes before any
		// assignment, so such a failure leaves every ServiceType URL unchanged.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			Document document = factory.newDocumentBuilder().parse(file);
			Element root = document.getDocumentElement();
			if (root != null) {
				NodeList nodes = root.getChildNodes();
				if (nodes != null) {
					int nLen = nodes.getLength();
					for (int i=0; i<nLen; ++i) {
						Node node = nodes.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element el = (Element)node;
							String key = el.getNodeName();
							// The first child's node value is taken untrimmed, so whitespace
							// around the element's text stays in the stored URL.
							String value = el.getFirstChild().getNodeValue();
							
							if (key.equalsIgnoreCase("ActUserCenterUrl")) {
								ServiceType.userCenterUrl = value;
							} else if (key.equalsIgnoreCase("ActPayUrl")) {
								ServiceType.payUrl = value;
							} else if (key.equalsIgnoreCase("ActPayUrlTest")) {
								ServiceType.payTestUrl = value;
							} else if (key.equalsIgnoreCase("ActRechargeUrl")) {
								ServiceType.rechargeUrl= value;
							} else if (key.equalsIgnoreCase("ActFPUrl")) {
								ServiceType.fpUrl = value;
							} else if (key.equalsIgnoreCase("ActMessageUrl")) {
								ServiceType.messageUrl = value;
							} else if (key.equalsIgnoreCase("ActWebRechargeUrl")) {
								ServiceType.webRechargeUrl = value;
							} else if (key.equalsIgnoreCase("ActRankUrl")) {
								ServiceType.rankUrl = value;
							} else if (key.equalsIgnoreCase("ActShopUrl")) {
								ServiceType.shopUrl = value;
							} else if (key.equalsIgnoreCase("ActAnalystUrl")) {
								ServiceType.analystUrl = value;
							} else if (key.equalsIgnoreCase("ActVirtualPayUrl")) {
								ServiceType.virtualPayUrl = value;
							} else if (key.equalsIgnoreCase("ActCustomVirtualPayUrl")) {
								ServiceType.customVirtualPayUrl = value;
							} else if (key.equalsIgnoreCase("SoftwarePromotionUrl")) {
								ServiceType.softwarePromotionUrl = value;
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets SessionState2.offlineMode, which isVersionUpdateDebugOn reports, only when the root is
	 * named versionupdate_debug (any case) and its text trims to exactly "true". Any other content
	 * leaves the flag as it was; nothing here sets it back to false.
	 */
	private void loadVersionUpdateDebug(String sPath) {
		
		StringBuilder urlFileName = new StringBuilder(sPath).append(File.separator)
		.append("versionupdate_debug.xml");
		File file = new File(urlFileName.toString());
		if (!file.exists()) {
			return;
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			Document document = factory.newDocumentBuilder().parse(file);

			Element root = document.getDocumentElement();
			
			String sTag = root.getNodeName();
			String sValue = root.getFirstChild().getNodeValue();
			if (sTag.equalsIgnoreCase("versionupdate_debug")) {
				if (sValue != null && sValue.trim().equals("true")) {
					SessionState2.offlineMode = true;
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isSandboxMode() {
		return SessionState2.analyticsEnabled;
	}

	/**
	 * The session-active flag is checked before the guest flag, so AccountLogin wins when both are
	 * set, and NotLogin results only when neither is set. getSessionToken relies on this to decide
	 * whether to return a ticket.
	 */
	public LoginType getLoginType() {
		return isLoggedIn() ? LoginType.AccountLogin
				: (isGuestAccount() ? LoginType.GuestLogin
						: LoginType.NotLogin);
	}

	public String readPreference(Context context, String key) {
		return PrefsStore.loadValue(context, key);
	}

	public void setAppId(int nAppId) {
		SessionState2.appId = nAppId;
	}

	public void queryAppInfo(int nType, Context context, ResultCallback callback) {
		new AppInfoRequest().requestAppInfo(nType, context, callback);
	}
	
	/**
	 * The avatar filter is sent as its decimal string; for example, 1 becomes "1".
	 */
	public void queryStrangers(int isAvatarExist,
			NdPagination pagination, Context context,
			ResultCallback callback) {
		new StrangerListRequest3().requestStrangers(String.valueOf(isAvatarExist),  pagination, context, callback);
	}

	public void queryProductList(int nPayType, String productId,
			int hasVideo, int nState, NdPagination pagination, Context context,
			ResultCallback callback) {
		new ProductListRequest().requestProductList(nPayType, productId, hasVideo, nState,
				pagination, context, callback);
	}

	public void executeBuyProduct(int procuctId, String productName,
			int fee, String singleFlag, Context context,
			final ResultCallback callback) {
		new BuyProductRequest().execute(procuctId, productName, fee, singleFlag,
				context, callback);
	}

	public void requestInfo(int type, String id, Context context,
			final ResultCallback callback) {
		new InfoRequestTask().start(type, id, context, callback);
	}

	public void sendFeedback(int featureCode, String featureDesc, String contactInfo, final Context context,
			final ResultCallback callback) {
		new FeedbackRequest().requestFeedback(featureCode, featureDesc, contactInfo, context, callback);
	}
	
	public void passwordLogin(int loginType, String username, String password, final boolean dialogFlag, final Context context,
			final ResultCallback callback) {
		new PasswordLogin().start(loginType, username, password, dialogFlag, context, callback);
	}

	/**
	 * Logs the SDK version, drops the in-memory LoginPrefs session and resets SessionState2.
	 */
	public void init(Context context) {
		Log.d("91SDK version", "3.2.3.2");
		LoginPrefs.session = null;
		SessionState2.reset();
	}

	/**
	 * Starts a LoginRequest2. loginCached uses its callback as a gate and goes on to the login
	 * only when this reports code 0.
	 */
	public void checkUpdate(final Context context,
			final ResultCallback callback) {
		
		new LoginRequest2().start(context, callback);
	}

	public void requestUserInfo(Context context, String accountId, ResultCallback callback) {
		new ThirdPlatformOAuthRequest().start(accountId, context, callback);
	}
	
	public void requestLogin(Context context, String accountId, String oauth, ResultCallback callback) {
		new ThirdPlatformRequest().requestOAuth(accountId, oauth, context, callback);
	}

	public void requestRegister(Context context, String accountId, String oauth, String nickName, String userIcon,
			boolean need, ResultCallback callback) {
		new OAuthLoginRequest().login(accountId, oauth, nickName, userIcon, need, context, callback);
	}

	/**
	 * When flag is true, the saved auto-login sign is overwritten with an empty string, after
	 * which loginCached and loginWithFlags return false without starting a request. In both cases
	 * auto-login is switched off and the login state is reloaded from preferences.
	 */
	public void setDebugMode(Context context, boolean flag) {
		if (flag) {
			LoginPrefs.saveAutoLoginSign(context, "");
		}
		
		LoginPrefs.saveAutoLogin(context, false);
		LoginPrefs.loadLoginState(context);
	}

	/**
	 * Writes appId and appKey under "ndappid" and "ndappkey". restoreAppState reads the same two
	 * keys, so the key names must stay in step. A null bundle is ignored.
	 */
	public void saveAppState(Bundle bundle) {
		if (bundle != null) {
			bundle.putInt("ndappid", AccountService.getInstance().getAppId());
			bundle.putString("ndappkey", AccountService.getInstance().getAppKey());
		}
	}

	/**
	 * If the friend cache has already loaded, the new observer receives the current list at once
	 * instead of waiting for the next change. It is registered only after that call.
	 */
	public void addListener(FriendCacheObserver listener) {
		if (FriendInfoCache.getInstance().isLoaded()) {
			List buyInfoList = FriendInfoCache.getInstance().getFriendList();
			listener.update(FriendCache.getInstance(), buyInfoList);
		}
		FriendCache.getInstance().addListener(listener);
	}

	/**
	 * Price and amount are formatted with pattern 0.00 and US symbols, so the separator is always
	 * a dot and two decimals are kept whatever the device locale: 12.5 becomes "12.50" and 3
	 * becomes "3.00". The count is sent as its plain decimal string.
	 */
	public void submitBuyInfo(NdBuyInfo ndBuyInfo, Context context,
			final ResultCallback callback) {
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)); 
		new SubmitProfileRequest().submitProfile(ndBuyInfo.getProductId(),
				ndBuyInfo.getProductName(), ndBuyInfo.getOrderId(),
				df.format(ndBuyInfo.getPrice()), df.format(ndBuyInfo.getAmount()),
				String.valueOf(ndBuyInfo.getCount()), ndBuyInfo.getRemark(), context, callback);
	}

	/**
	 * Builds an optional yyyyMM filter in which -1 means "not given". With both values given, the
	 * month must be 1 to 12 and the year is zero-padded to four digits; year 7 with month 3 gives
	 * "000703". With only the month given, the current year from the device clock is used. With
	 * only the year given, the current month is used. With both at -1, the filter stays null and
	 * the query runs without it.
	 */
	public void queryRechargeByMonth(NdPagination pagination,
			int nYear, int nMonth, Context context,
			ResultCallback callback) {
		RechargeRecordRequest req = new RechargeRecordRequest();
		
		String sDate = null;
		if ((-1 != nYear && -1 != nMonth)) {
			// An out-of-range month returns before any request starts, so the callback is never
			// invoked in that case.
			if (nMonth < 1 || nMonth > 12)
				return;
			sDate = String.format("%04d%02d", nYear, nMonth);
		} else if ((-1 == nYear && -1 != nMonth)) {
			if (nMonth < 1 || nMonth > 12)
				return;
			long now = System.currentTimeMillis();
			Date dtNow = new Date(now);
			SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
			String sYear = sdfYear.format(dtNow);
			sDate = String.format("%s%02d", sYear, nMonth);
		} else if ((-1 != nYear && -1 == nMonth)) {
			long now = System.currentTimeMillis();
			Date dtNow = new Date(now);
			SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
			String sMonth = sdfMonth.format(dtNow);
			sDate = String.format("%04d%s", nYear, sMonth);
		}
		
		req.queryRechargeRecords(pagination.getPageIndex(),
				pagination.getPageSize(), sDate, context, callback);
	}

	public void queryAppFriends(NdPagination pagination, int typeId,
			Context context, ResultCallback callback) {
		new AppFriendListRequest().requestAppFriends(pagination, String.valueOf(typeId), context, callback);
	}

	public void queryAchievements(NdPagination pagination
			, int nFlag, String id, final Context context,
			ResultCallback callback) {
		new AchievementListRequest().requestAchievements(pagination, nFlag, id, context, callback);
	}

	/**
	 * The app id comes from SessionState2 rather than a parameter, so whatever setAppId or
	 * restoreAppState stored is the value sent.
	 */
	public void queryPayRecords(NdPagination pagination, Context context,
			ResultCallback callback) {
		new PayRecordLoader().startRequest(SessionState2.appId, pagination.getPageIndex()
				, pagination.getPageSize(), context, callback);
	}

	/**
	 * A null userId is replaced by getChannelId, which returns SessionState2.userId.
	 */
	public void queryUserLeaderBoard(NdPagination pagination,
			String boardId, String userId, int nFlag,
			int period, Context context, ResultCallback callback) {
		if (userId == null)
			userId = getChannelId();
		
		new UserLeaderBoardRequest().requestUserLeaderBoard(pagination, boardId, 
				userId, nFlag, period, context, callback);
	}

	public void updateUserInfo(NdUserInfo ndUserInfo, Context context,
			ResultCallback callback) {
		new UpdateUserInfoRequest().updateUserInfo(ndUserInfo, context, callback);
	}

	/**
	 * With a null resultCode nothing is sent and callback is not called. Otherwise the code goes
	 * in the third setting position and the other positions are null.
	 */
	public void applyResultCode(ResultCode resultCode,
			Context context, ResultCallback callback) {
		if (resultCode != null)
			new SetUserSettingRequest().setUserSetting(null, null, 
					String.valueOf(resultCode.getCode()), null, context, callback);
	}

	/**
	 * An age or level of -1 becomes null and is left out. Age is sent as the range start and level
	 * as the range end. Gender maps NULL to "0", Male to "1" and Female to "2"; any other value,
	 * including a null gender, stays null.
	 */
	public void queryStrangersByProfile(UserProfile profile, NdPagination pagination,
			Context context, ResultCallback callback) {
		StrangerListRequest2 req = new StrangerListRequest2();
		
		String sBegin = profile.getAge() != -1 ? String.valueOf(
				profile.getAge()) : null;
		String sEnd = profile.getLevel() != -1 ? String.valueOf(
				profile.getLevel()) : null;
		String sGender = null;
		Gender sex = profile.getGender();
		if (Gender.NULL == sex) {
			sGender = "0";
		} else if (Gender.Male == sex) {
			sGender = "1";
		} else if (Gender.Female == sex) {
			sGender = "2";
		}
		String sName = profile.getName();
		String sAvatar = profile.getAvatarUrl();

		req.start(sBegin, sEnd, sGender,
				sName, sAvatar, pagination.getPageIndex(), pagination.getPageSize(),
				context, callback);
	}

	public void submitGoodsOrder(GoodsOrder goodsOrder,
			Context context, ResultCallback callback) {
		new SubmitRequest().startRequest(goodsOrder, context, callback);
	}

	/**
	 * Sends the mode as the second setting value, with the result code as the third when present
	 * and null otherwise. If modeResult or its mode is null, nothing is sent and callback is not
	 * called.
	 */
	public void applyModeResult(ModeResult modeResult, 
			Context context, ResultCallback callback) {
		if (modeResult != null) {
			ModeConfig cfg = modeResult.getMode();
			if (cfg != null) {
				
				SetUserSettingRequest req = new SetUserSettingRequest();
				if (modeResult.getCode() != null) {
					req.setUserSetting(null, String.valueOf(cfg.getMode()), 
							String.valueOf(modeResult.getCode().getCode()), null, context, callback);
				} else {
					req.setUserSetting(null, String.valueOf(cfg.getMode()), 
							null, null, context, callback);
				}
			}
		}
	}

	public void setAppKey(String appkey) {
		SessionState2.appKey = appkey;
	}

	/**
	 * Each of the low three bits of uFlag becomes one "1" or "0" argument, in bit order; uFlag 5
	 * (binary 101) gives "1", "0", "1". Higher bits are ignored.
	 */
	public void queryUserInfo(String userId, int uFlag,
			Context context, ResultCallback callback) {
		new GetUserInfoRequest().getUserInfo(userId, ((uFlag & 1) != 0 ? "1" : "0"),
				((uFlag & 2) != 0 ? "1" : "0"),((uFlag & 4) != 0) ? "1" : "0", context, callback);
	}

	public void searchUsers(String popuCode, int flag,
			NdPagination pagination, Context context,
			ResultCallback callback) {
		// only types 1 and 2 are known, anything else searches with type 1
		switch(flag){
		case 1:
		case 2:
			break;
		default:
			flag = 1;
			break;
		}
		
		new UserSearchRequest().searchUsers(popuCode, String.valueOf(flag), pagination.getPageIndex(),
				pagination.getPageSize(), context, callback);
	}

	public void postAccountContent(String tagName, int wordsLength, String oauth,
			Context context, ResultCallback callback) {
		new PostAccountContentRequest().postAccountContent(tagName,
				wordsLength, oauth, context, callback);
	}

	/**
	 * A null lastTime is sent as an empty string.
	 */
	public void requestEmotionData(String lastTime, Context context,
			ResultCallback callback) {
		if (lastTime == null) {
			lastTime = "";
		}
		new EmotionDataRequest().requestEmotionData(lastTime, context, callback);
	}

	/** Saves the text the profile shows as the user's nickname (NdUserInfo's verifyToken, the Emotion field). */
	public void updateNickname(String nickname, Context context, ResultCallback callback) {
		requestEmotionData(nickname, context, callback);
	}

	public void queryFriends(String userId, NdPagination pagination, Context context,
			ResultCallback callback) {
		new FriendListRequest().requestFriendList(userId, pagination.getPageIndex(), pagination.getPageSize(), context, callback);
	}

	public void sendMarkupMessage(String remoteId, MarkupText message, Context context,
			ResultCallback callback) {
		new SendMessageRequest().sendMessage(remoteId, message.getText(), context, callback);
	}

	public void changePassword(String oldPassword, String newPassword, final Context context,
			final ResultCallback callback) {
		new PasswordChanger().changePassword(oldPassword, newPassword, context,
				callback);
	}

	public void accountLogin(String loginId,
			String appId, String gameToken, Context context,
			ResultCallback callback) {
		new AccountLogin().start(loginId, appId, context, callback);
	}

	/**
	 * val4 goes to the InitRequest constructor; the remaining values go to startRequest in order.
	 */
	public void startInitRequest(String nameOrKey, String value1, String value2, boolean val3,
			boolean val4, Context context, final ResultCallback callback) {
		new InitRequest(val4).startRequest(nameOrKey, value1, value2, val3, context, callback);
	}

	public void uploadContent(String deviceModel, String permission, byte[] openId,
			Context context, ResultCallback callback) {
		new UploadContentRequest().uploadContent(deviceModel, permission, openId, context, callback);
	}

	public void submitLeaderboard(List leaderboardList,
			Context context, ResultCallback callback) {
		new SubmitLeaderboardRequest().submitLeaderboard(leaderboardList, context, callback);
	}

	public void sendNote(List noteList, String string,
			Context context, ResultCallback callback) {
		new UinNoteRequest().requestSendNote(noteList, string, context, callback);
	}

	public void requestUserInfoList(List userList, boolean isHeadUrl, boolean state,
			boolean flag, Context context, ResultCallback callback) {
		new BatchGetUserInfoListRequest().requestUserInfoList(userList, isHeadUrl, state, flag, context, callback);
	}
	
	/**
	 * Stored in SessionState2.cacheEnabled, which isPaymentEnabled reads back.
	 */
	public void setPaymentEnabled(boolean flag) {
		SessionState2.cacheEnabled = flag; 
	}

	/**
	 * Disabling clears the saved login state, while enabling only sets the auto-login preference.
	 * The state is reloaded from preferences in both cases, so the in-memory flags follow the
	 * change.
	 */
	public void setUpdateCheck(boolean enabled,	Context context) {
		if (!enabled) {
			LoginPrefs.clearLoginState(context);
		} else {
			LoginPrefs.saveAutoLogin(context, enabled);
		}
		LoginPrefs.loadLoginState(context);
	}

	public void uploadPortrait(byte[] recoveryCode, Context context,
			ResultCallback callback) {
		new UploadPortraitRequest().uploadPortrait(recoveryCode, context, callback);
	}

	/**
	 * Goes ahead only when getAccountInfo returns complete credentials with auto-login on and a
	 * non-empty auto-login sign is saved; the placeholder password is then replaced by that sign.
	 * A true return means the check request has started. A false return means nothing started and
	 * resultCallback will not be called.
	 */
	public boolean loginCached(final Context context, final ResultCallback resultCallback,
			com.nd.commplatform.CommListeners.LoginFinishedListener listener) {
		final LoginCredentials credentials = getAccountInfo(context);
		if (credentials != null) {
			if (credentials.isComplete() && credentials.isAutoLogin()) {
				String sign = LoginPrefs.getAutoLoginSign(context);
				if (sign != null && !sign.equals("")) {
					credentials.setPassword(sign);
					
					if (listener != null) {
						CommListeners.setLoginListener(listener);
					}
					
					// The login runs only after checkUpdate reports code 0. Any other code is
					// forwarded to resultCallback with null data, and no login is attempted.
					checkUpdate(context, new ResultCallback() {
						@Override
						public void callback(int code, Object data) {
							if (code == 0) {
								loginAccount(credentials, context,
										resultCallback);
							} else {
								resultCallback.callback(code, null);
							}
						}
					});
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null or incomplete credentials return false without registering the listener. Otherwise the
	 * listener is set before the request starts, so it is in place when the login finishes.
	 */
	public boolean loginWithListener(LoginCredentials info, Context context,
			ResultCallback callback,
			com.nd.commplatform.CommListeners.LoginFinishedListener listener) {
		if (info != null && info.isComplete()) {
			if (listener != null) {
				CommListeners.setLoginListener(listener);
			}

			return loginAccount(info, context, callback);
		}
		return false;
	}

	/**
	 * All icon lookups follow one pattern: get the source, set the cache name that
	 * initCacheDirectories clears at startup, and return getIcon's result unchanged.
	 */
	public boolean queryPortrait(String imageUrl, String savePath,
			int flag, Context context, ResultCallback callback) {
		PortraitManager task = PortraitManager.initMaps();
		task.setCacheName("portrait");
		return task.getIcon(imageUrl, 
				flag, savePath, context, callback);
	}

	/**
	 * Like loginCached, but it requires the remember-password flag instead of auto-login and skips
	 * the update check. It also replaces the stored username and both flags with the arguments
	 * before logging in. A missing or empty saved sign makes it return false.
	 */
	public boolean loginWithFlags(String username, boolean rememberFlag,
			boolean autoFlag, Context context,
			ResultCallback callback,
			com.nd.commplatform.CommListeners.LoginFinishedListener listener) {
		LoginCredentials credentials = getAccountInfo(context);
		if (credentials != null) {
			if (credentials.isComplete() && credentials.isRememberMe()) {
				
				String sign = LoginPrefs.getAutoLoginSign(context);
				if (sign != null && !sign.equals("")) {
					credentials.setUsername(username);
					credentials.setPassword(sign);
					credentials.setAutoLogin(autoFlag);
					credentials.setRememberMe(rememberFlag);
					
					if (listener != null) {
						CommListeners.setLoginListener(listener);
					}
					
					return loginAccount(credentials, context,
							callback);
				}
			}
		}
		return false;
	}
	
	public int getAppId() {
		return SessionState2.appId;
	}

	/**
	 * Builds the web recharge URL from the registry address for ServiceType.webRechargeUrl,
	 * followed by the session token and a SIM flag, e.g. "<address>?SessionId=T&HasSimCard=1".
	 * HasSimCard is "1" only when a subscriber id is reported and BitmapUtil.isSimAvailable
	 * agrees. When no one is logged in, getSessionToken is null and the text "null" is appended;
	 * String.valueOf likewise turns a null address into "null".
	 */
	public String getRechargeUrl(Context context) {
		TelephonyManager tManager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);

		String sSimCardExist = tManager.getSubscriberId() != null ? "1" : "0";
		if (!BitmapUtil.isSimAvailable(context))
			sSimCardExist = "0";

		String sUrl = CommandRegistry.getInstance().getAddressName(
				-1, ServiceType.webRechargeUrl);

		StringBuilder sb = new StringBuilder(String.valueOf(sUrl));

		sb.append("?").append("SessionId=").append(getSessionToken());
		sb.append("&").append("HasSimCard=").append(sSimCardExist);

		sUrl = sb.toString();
		return sUrl;
	}

	/**
	 * Sets SessionState2.loggedIn, the flag that isFirstLaunch reads back.
	 */
	public void markFirstLaunch(int appId) {
		SessionState2.loggedIn = true;
	}

	public void queryLeaderBoardList(int nFlag, Context context,
			ResultCallback callback) {
		new LeaderBoardListRequest().requestLeaderBoardList(nFlag, context, callback);
	}

	public void queryAccountList(Context context, ResultCallback callback) {
		new AccountListRequest2().requestAccountList(context, callback);
	}

	public void queryProductInfo(Context context, String productId,
			ResultCallback callback) {
		new ProductInfoRequest().requestProduct(productId, context, callback);
	}
	
	/**
	 * Missing keys come back from the Bundle as 0 and null, and those values are stored as they
	 * are.
	 */
	public void restoreAppState(Bundle bundle) {
		if (bundle != null) {
			int appId = bundle.getInt("ndappid");
			String key = bundle.getString("ndappkey");
			this.setAppId(appId);
			this.setAppKey(key);
		}
	}

	public void removeListener(FriendCacheObserver listener) {
		FriendCache.getInstance().removeListener(listener);
	}


	public void fetchThirdPlatformUsers(NdPagination pagination, int flag, 
			Context context, ResultCallback callback) {
		new ThirdPlatformUserListRequest().fetchThirdPlatformUsers(pagination,
				 flag, context, callback);
	}

	public void requestStrangers(NdPagination pagination, 
			Context context, ResultCallback callback) {
		new StrangerListRequest().requestStrangers(pagination, context, callback);
	}

	public void executeVirtualPay(String productName,
			int productCount, String chargeName, Context context, ResultCallback callback) {
		new VirtualPayRequest().execute(productName, productCount, chargeName, context, callback);
	}

	public void checkPayPassword(String password, Context context,
			ResultCallback callback) {
		new PayPasswordCheckRequest().checkPayPassword(password, context, callback);
	}

	public void queryAppList(String userId, NdPagination pagination, Context context,
			ResultCallback callback) {
		new AppListRequest().requestAppList(userId, pagination, context, callback);
	}

	public void setFriendNote(String userId, String note, Context context,
			ResultCallback callback) {
		new SetFriendNoteRequest().setFriendNote(userId, note, context, callback);
	}

	public void bindPhone(String phone, String imsi, String token, Context context,
			ResultCallback callback) {
		new BindPhoneRequest().execute(phone, imsi, token, context, callback);
	};

	/**
	 * Always uses login type 1, and passes rem in the position where passwordLogin passes
	 * dialogFlag.
	 */
	public void loginWithAccountRequest(String user, String pass, String pid, boolean rem, boolean flag,
			Context context, ResultCallback callback) {
		new PasswordLogin().start(1, user, pass, rem, context, callback);
	}

	public boolean hasBuyInfo(String item) {
		return FriendInfoCache.getInstance().isPending(item);
	}

	public boolean queryApp(String imageUrl, String savePath,
			int flag, Context context, ResultCallback callback) {
		IconCache task = IconCache.getInstance();
		task.setCacheName("app");
		return task.getIcon(imageUrl, flag, savePath,
				context, callback);
	}

	/**
	 * Returns null when no session is active; otherwise returns the cached entry for userId.
	 */
	public CopyableUserInfo getBuyInfo(String userId) {
		return isLoggedIn() ? FriendInfoCache.getInstance().getFriendInfo(userId) : null;
	}

	public String getAppKey() {
		return SessionState2.appKey;
	}

	/**
	 * Built the same way as getRechargeUrl, but from the virtual-pay address.
	 */
	public String getPayUrl(Context context) {
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String sSimCardExist = tManager.getSubscriberId() != null ? "1" : "0";
		if (!BitmapUtil.isSimAvailable(context))
			sSimCardExist = "0";

        String sUrl = CommandRegistry.getInstance().getAddressName(
                -3, ServiceType.virtualPayUrl);
		

		StringBuilder sb = new StringBuilder(String.valueOf(sUrl));

		sb.append("?").append("SessionId=").append(getSessionToken());
		sb.append("&").append("HasSimCard=").append(sSimCardExist);

		sUrl = sb.toString();
		return sUrl;
	}

	public void queryModuleList(int isMessageEnabled, Context context,
			ResultCallback callback) {
		new ModuleListRequest().startRequest(isMessageEnabled, context, callback);
	}

	/**
	 * Acts only while a session is active. It stops the friend cache, starts the DataRequest that
	 * reports through callback, then resets SessionState2 at once without waiting for that
	 * request. When no session is active, callback is never called.
	 */
	public void logoutWithCallback(final Context context, final ResultCallback callback) {
		if (isLoggedIn()) {
			FriendCache.getInstance().stop();
			new DataRequest().startRequest(context, callback);
			SessionState2.reset();
		}
	}

	public void queryProductNum(Context context, String productId, ResultCallback callback) {
		new ProductNumRequest().start(productId, context, callback);
	}

	public void queryMessages(NdPagination pagination, Context context,
			ResultCallback callback) {
		new MessageListRequest().start(pagination, context, callback);
	}

	public void deleteFriend(String userId, Context context,
			ResultCallback callback) {
		new DeleteFriendRequest().requestDeleteFriend(userId, context, callback);
	}

	public void queryFriendMessages(String userId, NdPagination pagination,
			Context context, ResultCallback callback) {
		new FriendMessageListRequest().requestFriendMessages(userId, pagination, context, callback);
	}

	public void setFriendRemark(String userId, String remark,
			Context context, ResultCallback callback) {
		new SetFriendNoteRequest().setFriendNote(userId, remark, context, callback);
	}

	public boolean queryAchievement(String imageUrl, String savePath,
			int flag, Context context, ResultCallback callback) {
		FileIconSource task = FileIconSource.initMaps();
		task.setCacheName("achievement");
		return task.getIcon(imageUrl, 
				flag, savePath, context, callback);
	}

	public String getSdkVersion() {
		return "3.2.3.2";
	}

	/**
	 * The customVirtualPayUrl address followed by the session token. No SIM flag is added, and a
	 * null token or address is joined in as "null".
	 */
	public String getUnionSessionUrl(Context context) {
		String sUrl = CommandRegistry.getInstance().getAddressName(
				-2, ServiceType.customVirtualPayUrl);
		
		String sUrl1 = "?" + "SessionId=" + getSessionToken();
		
		return sUrl + sUrl1;
	}

	/**
	 * Returns the registry address for key, with no session parameter added.
	 */
	public String getUrlByKey(String key) {
		
		return CommandRegistry.getInstance().getAddressName(
				-4, key);
	}

	public void requestPromotion(int nState, Context context,
			ResultCallback callback) {
		new PromotionRequest().requestPromotion(nState, context, callback);
	}

	public void requestPhoneInfo(Context context, ResultCallback callback) {
		new GetPhoneInfoRequest().requestPhoneInfo(context, callback);
	}

	public void queryNotifications(NdPagination pagination, Context context,
			ResultCallback callback) {
		new NotificationListRequest().start(pagination, context, callback);
	}

	public void queryUrl(String suffix, Context context, ResultCallback callback) {
		new UserNameRequest().requestData(suffix, context, callback);
	}

	public void queryFriendChats(String userId, NdPagination pagination,
			Context context, ResultCallback callback) {
		new FriendChatListRequest().requestFriendChats(userId, pagination, context, callback);
	}

	public boolean queryLeaderboard(String imageUrl, String savePath,
			int flag, Context context, ResultCallback callback) {
		DefaultIconSource task = DefaultIconSource.initMaps();
		task.setCacheName("leaderboard");
		return task.getIcon(imageUrl, 
				flag, savePath, context, callback);
	}

	/**
	 * Same icon pattern, with the flag fixed at 1.
	 */
	public boolean query3rdPlatform(String imageUrl, String savePath,
			Context context, ResultCallback callback) {
		NetIconSource task = NetIconSource.initMaps();
		task.setCacheName("3rd_platform");
		return task.getIcon(imageUrl, 
				1, savePath, context, callback);
	}

	/**
	 * Rebuilds saved credentials, first from the stored LoginSession and otherwise from
	 * LoginPrefs. In either source, a saved SIM serial that differs from the current one yields
	 * null; the check is skipped when either serial is null. The password is only ever the
	 * placeholder "********", set when an auto-login sign exists, and the login methods replace it
	 * with the real sign. Auto-login is cleared when the sign is empty, while remember-password
	 * keeps its saved value.
	 */
	public LoginCredentials getAccountInfo(Context context) {
		String simCard = BitmapUtil.getSimSerial(context);
		
		LoginCredentials info = new LoginCredentials();
		
		String username = "";
		boolean autoLogin = false;
		boolean savePassword = false;
		LoginSession session = new LoginSession(null);
		if (session.hasSession()) {
			username = session.getUserName();
			autoLogin = session.isAutoLogin();
			String simCard2 = session.getSimNum();
			
			if (simCard != null && simCard2 != null) {
				if (!simCard.equals(simCard2)) {
					return null;
				}
			}
			
			if (username == null) {
				return null;
			}
			
			// A session with an empty username does not return here. It falls through to the saved
			// preferences below, carrying the empty username and the session's auto-login flag.
			if (session.getUserName().length() > 0) {
				info.setUsername(session.getUserName());
				
				autoLogin = session.isAutoLogin();
				savePassword = session.isSavePassword();
				if (autoLogin || savePassword) {
					String sign = session.getAutoLoginSign();
					if (sign != null && !sign.equals(""))
						info.setPassword("********");
					
					if (TextUtils.isEmpty(sign)) {
						autoLogin = false;
					}
				}
				
				info.setAutoLogin(autoLogin);
				info.setRememberMe(savePassword);
				return info;
			}
		}

		// No usable stored session: fall back to the saved login preferences
		String simCard1 = LoginPrefs.getSimNum(context);
		if (simCard != null && simCard1 != null) {
			if (!simCard.equals(simCard1)) {
				return null;
			}
		}
		
		// A null saved username ends the lookup with null; with no usable session, clearUserName
		// therefore leaves no credentials.
		String savedName = LoginPrefs.getUserName(context);
		if (savedName == null) {
			return null;
		}
		info.setUsername(savedName);
		boolean savedAutoLogin = LoginPrefs.isAutoLogin(context);
		
		if (username.length() > 0 && !autoLogin) {
			savedAutoLogin = false;
		}

		savePassword = LoginPrefs.isSavePassword(context);
		if (savedAutoLogin || savePassword) {
			String sign = LoginPrefs.getAutoLoginSign(context);
			if (sign != null && !sign.equals(""))
				info.setPassword("********");
			
			if (TextUtils.isEmpty(sign)) {
				savedAutoLogin = false;
			}
		}
		
		info.setAutoLogin(savedAutoLogin);
		info.setRememberMe(savePassword);
		return info;
	}

	public String getSessionId() {
		return SessionState2.appSecret;
	}

	/**
	 * Returns the address for actionType with an empty SessionId parameter, so the caller must
	 * append the token.
	 */
	public String getWebSessionUrl(String actionType) {
		String sUrl = CommandRegistry.getInstance()
				.getAddressName(-5, actionType);
		sUrl += "?SessionId=";
		return sUrl;
	}

	/**
	 * Sends "-1" in the second, third and fourth setting positions; resetUserSettingFlag sends
	 * "-1" only in the fourth.
	 */
	public void resetUserSettings(Context context,
			ResultCallback callback) {
		new SetUserSettingRequest().setUserSetting(null, "-1",  "-1", "-1", context, callback);
	}

	public void requestSystemMessages(NdPagination pagination, Context context,
			ResultCallback callback) {
		new SystemMessageListRequest().requestSystemMessages(pagination, context, callback);
	}

	public void requestByTag(String title, Context context,
			ResultCallback callback) {
		new CommandTagRequest().requestByTag(title, context, callback);
	}

	public void loginThirdPlatform(String title, String desc, Context context,
			ResultCallback callback) {
		new ThirdPlatformRequest().requestOAuth(title, desc, context, callback);
	}

	public boolean queryGoods(String imageUrl, String savePath,
			int flag, Context context, ResultCallback callback) {
		ThumbnailIconSource task = ThumbnailIconSource.initMaps();
		task.setCacheName("goods");
		return task.getIcon(imageUrl, 
				flag, savePath, context, callback);
	}

	/**
	 * Returns SessionState2.imei while a session is active, and null otherwise.
	 */
	public String getUserName() {
		return isLoggedIn() ? SessionState2.imei : null;
	}

	public void resetUserSettingFlag(Context context,
			ResultCallback callback) {
		new SetUserSettingRequest().setUserSetting(null, null,  null, "-1", context, callback);
	}

	public void requestPhoneNo(String phoneNum, Context context,
			ResultCallback callback) {
		new PhoneNoRequest().request(phoneNum, context, callback);
	}

	public void loginThirdPlatformInfo(String title, String desc,
			Context context, ResultCallback callback) {
		new ThirdPlatformRequest().requestOAuth(title, desc, context, callback);
	}

	/**
	 * True only when getAccountInfo returns complete credentials whose auto-login flag survived
	 * its sign checks.
	 */
	public boolean isAutoLoginEnabled(Context context) {
		boolean autoLogin = false;
		
		LoginCredentials creds = getAccountInfo(context);
		if (creds != null) {
			if (creds.isComplete()) {
				autoLogin = creds.isAutoLogin();
			}
		}

		return autoLogin;
	}

	/**
	 * Returns the ticket for both account and guest logins, and null only when getLoginType is
	 * NotLogin. getUserId returns the same field without this check.
	 */
	public String getSessionToken() {
		return getLoginType() != LoginType.NotLogin ? SessionState2.sessionTicket : null;
	}

	/**
	 * Saves a null username, which makes the preferences branch of getAccountInfo return null.
	 */
	public void clearUserName(Context context) {
		LoginPrefs.saveUserName(context, null);
	}

	public void queryAccount(Context context, ResultCallback callback) {
		new QueryAccountRequest().execute(context, callback);
	}

	public void queryPhoneNo(String userName, Context context,
			ResultCallback callback) {
		new PhoneNoQueryRequest().request(userName, context, callback);
	}

	public void requestOAuth(String loginId, String params, Context context,
			ResultCallback callback) {
		new ThirdPlatformRequest().requestOAuth(loginId, params, context, callback);
	}

	public String getUserId() {
		return SessionState2.sessionTicket;
	}

	public void requestBalance(Context context, ResultCallback callback) {
		new GetBalanceRequest().requestBalance(context, callback);
	}

	public void verifyCode(String contact, String token, Context context,
			ResultCallback callback) {
		new VerifyCodeRequest().execute(contact, token, context, callback);
	}

	/**
	 * Starts a NewMessageCountRequest only when callback is non-null; with a null callback nothing
	 * happens.
	 */
	public void requestPayment(Context context, ResultCallback callback) {
		if (callback != null) {
			new NewMessageCountRequest().requestNewMessageCounts(context, callback);
		}
	}

	public void resetPassword(String phone, String newPwd, Context context,
			ResultCallback callback) {
		new ResetPasswordRequest().execute(phone, newPwd, context, callback);
	}

	public boolean isLoggedIn() {
		return SessionState2.sessionActive;
	}

	/**
	 * Resets session state only. Unlike clearSession, it leaves the friend cache running.
	 */
	public void logout() {
		SessionState2.reset();
	}

	/**
	 * Sends the package name, the OS version and the app's versionCode as a string. If the package
	 * cannot be found, the exception is printed and no request starts, so callback is not called.
	 */
	public void requestAppVersion(Context context,
			ResultCallback callback) {
		try {
			CheckUpdateRequest task = new CheckUpdateRequest();
			String packageName = context.getPackageName();
			String sdkVersion = BitmapUtil.getOsVersion();
			int versionCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
			task.checkUpdate(packageName, sdkVersion, String
					.valueOf(versionCode), context, callback);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void requestPhoneUserName(String phone, String pwd, Context context,
			ResultCallback callback) {
		new PhoneUserNameRequest().request(phone, pwd, context, callback);
	}

	public void clearSession() {
		// The friend cache is stopped before the state is reset, as in logoutWithCallback.
		FriendCache.getInstance().stop();
		SessionState2.reset();
	}

	public void requestMerchantInfo(Context context, ResultCallback callback) {
		new MerchantInfoRequest().start(context, callback);
	}

	public void requestPhoneVerifyCode(String phoneNum, String appKey, Context context,
			ResultCallback callback) {
		new PhoneVerifyCodeRequest().request(phoneNum, appKey, context, callback);
	}

	/**
	 * Returns SessionState2.sessionKey while a session is active, and null otherwise; getLoginName
	 * returns this same value.
	 */
	public String getNickName() {
		return isLoggedIn() ? SessionState2.sessionKey : null;
	}

	/** The signed-in account's name. */
	public String getLoginName() {
		return getNickName();
	}

	public void requestThirdPlatforms(Context context, ResultCallback callback) {
		new ThirdPlatformListRequest().start(context, callback);
	}

	public void bindAccount(String accountId, String param, Context context,
			ResultCallback callback) {
		new AccountBindRequest().bindAccount(accountId, param, context, callback);
	}

	public void bindAccount(String platformId, String account, String password, Context context,
			ResultCallback callback) {
		new AccountBindRequest().bindAccount(platformId, account, password, context, callback);
	}

	public void bindPlatformAccount(String platformId, String account, String password, Context context,
			ResultCallback callback) {
		// Delegates to the bindAccount overload that takes three strings.
		bindAccount(platformId, account, password, context, callback);
	}

	public String getChannelId() {
		return SessionState2.userId;
	}

	public void queryAccountListByType(Context context, ResultCallback callback) {
		new AccountListRequest().start(context, callback);
	}

	public String getGameId() {
		return SessionState2.accountName;
	}

	public void bindDefault91Account(Context context, ResultCallback callback) {
		new BindDefault91Account().start(context, callback);
	}

	public void queryBindStatus(Context context, ResultCallback callback) {
		new BindStatusRequest().execute(context, callback);
	}

	public boolean isAutoLogin() {
		return SessionState2.debugMode;
	}

	public void requestLottery(Context context, ResultCallback callback) {
		new LotteryRequest().execute(context, callback);
	}

	/** The account's name (key) and the service's phone line (value), for the contact page. */
	public void loadContactInfo(Context context, ResultCallback callback) {
		new AccountInfoRequest(64, "UserName", "ServicePhone").start(context, callback);
	}

	/** The account's id (key), for the about page. */
	public void requestAccountInfo(Context context, ResultCallback callback) {
		new AccountInfoRequest(64, "Uin", "UserName").start(context, callback);
	}

	/** Sends a code to the account's bound phone; the key is the tip to show, the value the server's message. */
	public void requestBindCode(Context context, ResultCallback callback) {
		new AccountInfoRequest(65, "Tips", "Result").start(context, callback);
	}

	/** A contact message: the name travels as the way to reach the sender, the content as the message. */
	public void submitContact(int type, String name, String content, Context context, ResultCallback callback) {
		new FeedbackRequest().requestFeedback(type, content, name, context, callback);
	}

	public boolean isPaymentEnabled() {
		return SessionState2.cacheEnabled;
	}

	public void queryAccountStatus(Context context, ResultCallback callback) {
		new GetAccountStatusRequest().requestAccountStatus(context, callback);
	}

	/**
	 * True whenever SessionState2.loginType holds any non-zero value.
	 */
	public boolean hasUnreadMessage() {
		return SessionState2.loginType != 0;
	}

	/**
	 * True unless apiVersion is exactly "0": null or "1" gives true, and "0" gives false.
	 */
	public boolean isRealNameRequired() {
		String apiVersion = SessionState2.apiVersion;
		return (apiVersion == null || !apiVersion.equals("0"));
	}

	/**
	 * Returns SessionState2.channelId while a session is active, and null otherwise.
	 */
	public String getUserHeadUrl() {
		return isLoggedIn() ? SessionState2.channelId : null;
	}

	/**
	 * Unlike getBuyInfo, this returns the cached list whether or not a session is active.
	 */
	public List getBuyInfoList() {
		return FriendInfoCache.getInstance().getFriendList();
	}

	public int getBuyInfoCount() {
		return FriendInfoCache.getInstance().getPendingCount();
	}

	public boolean isFirstLaunch() {
		return SessionState2.loggedIn;
	}

	public boolean isVersionUpdateDebugOn() {
		// offlineMode is set only by loadVersionUpdateDebug during startup.
		return SessionState2.offlineMode;
	}

	public boolean isStatisticsOn() {
		// This same flag decides at startup whether debugUrl.xml is read.
		return SessionState2.logEnabled;
	}

	public boolean isAccountBound() {
		return SessionState2.testMode;
	}

	public boolean isGuestAccount() {
		return SessionState2.exiting;
	}

}
