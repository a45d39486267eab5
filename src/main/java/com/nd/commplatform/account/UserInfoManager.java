/*
 * A process-wide cache of the signed-in user's profile, currency amount, module list and account
 * name, filled lazily through AccountService queries. getInstance creates the single instance on
 * first use. A loader answers from the cache when a value is present; otherwise it queries
 * AccountService and stores the answer before passing it on. reset clears every cached field
 * except balance, so the next loads query again.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.entry.CurrencyAmount;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;

import java.util.List;

public class UserInfoManager {
	
	/**
	 * 用户个人信息, 供查询用
	 */
	private NdUserInfo userInfo = null;
	
	/**
	 * 金钱数量
	 */
	private CurrencyAmount currencyInfo;

	/**
	 * 是否需要重新运行
	 */
	boolean pendingRefresh = true;
	private static UserInfoManager instance = null;

	/**
	 * 用户游戏元宝
	 */
	private Double balance;
	
	private UserInfoManager() {

	}
	
	public static UserInfoManager getInstance() {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	private String accountName;
	private List cachedList;
	/**
	 * Passes the loaded user's getCity value, or null before userInfo is filled, along with the
	 * screen size class.
	 */
	private void requestWithSession(int screenSize, Context context, final ResultCallback callback) {
		AccountService service = AccountService.getInstance();
		String sessionId = AccountService.getInstance().getChannelId();
		service.queryPortrait(sessionId, userInfo != null ? userInfo.getCity() : null, screenSize, context, callback);
	}
	
	private void loadCachedList(Context context, final ResultCallback callback) {
		int localAppId = AccountService.getInstance().getAppId();
		ResultCallback resultCallback = new ResultCallback() {
			
			public void onListLoaded(int resultCode, List things) {
				// Only a success with a non-null list is cached and forwarded, and callback must
				// not be null. Any other result never reaches callback.
				if (resultCode == 0) {
					if (things != null) {
						cachedList = things;
						callback.callback(0, cachedList);
					}
				}
			}
			
			public void callback(int resultCode, Object data) {
				@SuppressWarnings("unchecked")
				List things = (List)data;
				onListLoaded(resultCode, things);
			}
		};
		AccountService.getInstance().queryModuleList(localAppId, context, resultCallback);
	}
	
	private boolean isCurrentAccount(String uin) {
		// Compares against the stored name; two nulls count as the same account.
		return uin != null ? uin.equals(accountName) : (accountName != null ? accountName.equals(uin) : true);
	}
	
	private void loadUserInfo(Context context, final ResultCallback callback) {
		// Answers from the cache with code 0 when userInfo is set. Otherwise it queries with the
		// channel id and stores whatever data arrives, even with a non-zero code.
		if (userInfo == null) {
			String token = AccountService.getInstance().getChannelId();
			ResultCallback callback_ = new ResultCallback() {
				public void onUserLoaded(int resultCode, NdUserInfo userInfo) {
					UserInfoManager.this.userInfo = userInfo;
					if (callback != null) {
						callback.callback(resultCode, userInfo);
					}
				}
				
				public void callback(int resultCode, Object data) {
					NdUserInfo userInfo = (NdUserInfo)data;
					onUserLoaded(resultCode, userInfo);
				}
			};
			AccountService.getInstance().queryUserInfo(token, 7, context, callback_);
		} else {
			if (callback != null) {
				callback.callback(0, userInfo);
			}
		}
	}

	private void loadByScreenClass(Context context, ResultCallback callback) {
		requestWithSession(DateUtils.getScreenClass(context), 
				context, callback);
	}
	
	public String getCurrencyName(Context context) {
		// Uses the currency's description, falling back to the resource default when no amount is
		// loaded or the description is blank; getCurrencyUnit does the same with the name.
		String defaultName = context.getString(ResourceIds.StringIds.defaultCurrencyName);
		if (currencyInfo != null) {
			NdVirtualCurrency currency = currencyInfo.getCurrency();
			if (currency != null && !currency.getDescription().trim().equals("")) {
				defaultName = currency.getDescription();
			}
		}
		return defaultName;
	}
	
	public void getFriendList(Context context, ResultCallback callback) {
		// Answers at once with code 0 from the cached list; otherwise it loads the list, and only
		// a successful load calls back.
		if (cachedList != null) {
			if (callback != null) {
				callback.callback(0, cachedList);
			}
		} else {
			loadCachedList(context, callback);
		}
	}
	
	public void refreshCurrency(Context context, final ResultCallback listener,
			boolean clearCurrencyInfo) {
		// clearCurrencyInfo drops the stored amount and marks a refresh as pending before
		// querying. On code 0, the amount is stored and pendingRefresh takes AccountService's
		// isRealNameRequired value. Other codes pass to listener and leave the cache untouched.
		if (clearCurrencyInfo) {
			pendingRefresh = true;
			currencyInfo = null;
		}
		AccountService.getInstance().queryAccount(context, new ResultCallback() {

			public void onCurrencyLoaded(int paramInt,
					CurrencyAmount currencyInfo) {
				switch (paramInt) {
				case 0: {
					pendingRefresh = AccountService.getInstance().isRealNameRequired();
					UserInfoManager.this.currencyInfo = currencyInfo;
					if (listener != null) {
						listener.callback(0, currencyInfo);
					}
					break;
				}
				default:
					if (listener != null) {
						listener.callback(paramInt, currencyInfo);
					}
					break;
				}
			}
			
			public void callback(int resultCode, Object data) {
				CurrencyAmount currencyInfo = (CurrencyAmount)data;
				onCurrencyLoaded(resultCode, currencyInfo);
			}
		});
	}
	
	public void loadUser(ResultCallback callback, final Context context) {
		loadUserInfo(context, callback);
	}

	public void setUserInfo(NdUserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	private BindingInfo profile;
	public BindingInfo getProfile() {
		return profile;
	}
	
	public void setProfile(BindingInfo profile) {
		this.profile = profile;
	}

	public void setCurrencyInfo(CurrencyAmount currencyInfo) {
		this.currencyInfo = currencyInfo;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public void setPendingRefresh(boolean pendingRefresh) {
		this.pendingRefresh = pendingRefresh;
	}

	/**
	 * Returns true when account matches the stored name; otherwise stores it and returns false.
	 * Starting empty, updateAccount("a") returns false and a second identical call returns true.
	 * Cached data is not cleared here.
	 */
	public boolean updateAccount(String account) {
		boolean isCurrent = isCurrentAccount(account);
		if (!isCurrent) {
			accountName = account;
		}
		return isCurrent;
	}

	public String getCurrencyUnit(Context context) {
		String defaultUnit = context.getString(ResourceIds.StringIds.defaultCurrencyUnit);
		if (currencyInfo != null) {
			NdVirtualCurrency currency = currencyInfo.getCurrency();
			if (currency != null && !currency.getName().trim().equals("")) {
				defaultUnit = currency.getName();
			}
		}
		return defaultUnit;
	}
	
	public void loadForScreen(ResultCallback callback, Context context) {
		loadByScreenClass(context, callback);
	}

	/**
	 * balance is left as it is.
	 */
	public void reset() {
		userInfo = null;
		pendingRefresh = true;
		currencyInfo = null;
		accountName = null;
		cachedList = null;
		profile = null;
	}

	public NdUserInfo getUserInfo() {
		return userInfo;
	}

	public CurrencyAmount getCurrencyInfo() {
		return currencyInfo;
	}

	public Double getBalance() {
		return balance;
	}
	

}
