/*
 * Static routing point between platform pages and the ViewNavigator set through setHost.
 * Navigation calls register the page's DataBundle in pageMap under its type, usually hide the soft
 * keyboard, then ask the host to reset, switch, push, pop or refresh, and do nothing while no host
 * is set. The start methods instead launch ControlCenterActivity or ModuleActivity with category
 * and view extras. Most login helpers note whether the user was logged in beforehand and call
 * notifyLogin, which refreshes the host, only when the finish state changes that. pageMap is
 * shared across all calls and dropped when the host is cleared.
 */
package com.nd.commplatform.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import com.nd.commplatform.CommListeners;
import com.nd.commplatform.activity.ControlCenterActivity;
import com.nd.commplatform.activity.ModuleActivity;
import com.nd.commplatform.widget.BasePage;

import java.util.HashMap;
import java.util.Stack;

public class MessageBus {
	public static Intent getCurrentIntent() {
		// Null while no host is set.
		return host == null ? null : host.getActivity().getIntent();
	}

	public static void closePage(int currentView) {
		if (host != null)
			host.takeEntry(currentView);
	}

	public static void showPage(int category, int initialView,
			DataBundle pageInfo) {
		if (host != null) {
			hideKeyboard();
			registerPage(pageInfo);
			host.resetGroup(category, initialView);
		}
	}

	public static void switchPage(int view, DataBundle pageInfo) {
		if (host != null) {
			hideKeyboard();
			registerPage(pageInfo);
			host.setGroup(view);
		}
	}

	public static void showPageWithFlag(int view, boolean flag,
			DataBundle pageInfo) {
		if (host != null) {
			hideKeyboard();
			registerPage(pageInfo);
			host.showPage(view, flag);
		}
	}

	public static void startPage(Context context, int category, int initialView, DataBundle info) {
		startPageWithIntent(context, category, initialView, info, null);
	}

	private static void startPageWithIntent(Context context, int category,
			int initialView, DataBundle info, Intent newIntent) {
		if (host == null) {
			registerPage(info);
			final Intent intent;
			if (newIntent != null) {
				intent = new Intent(newIntent);
			} else {
				intent = new Intent();				
			}
			intent.setClass(context, ControlCenterActivity.class);
			intent.putExtra("intent_category", category);
			intent.putExtra("intent_view", initialView);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			showPage(category, initialView, info);
		}
	}

	public static void startPageOrShow(Context context, int category,
			int initialView, boolean remember, DataBundle initialData) {
		if (host == null) {
			registerPage(initialData);
			Intent intent = new Intent();
			intent.setClass(context, ControlCenterActivity.class);
			intent.putExtra("intent_category", category);
			intent.putExtra("intent_view", initialView);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// A category with no stack, or an empty one, is reset through showPage; otherwise
			// switchGroup reuses it, passing the remember flag.
			Stack s = host.getStack(category);
			if (s == null || s.isEmpty()) {
				showPage(category, initialView, initialData);
			} else {
				host.switchGroup(category, initialView, remember);
			}
		}
	}

	public static void startPageFromIntent(Context context, Intent i,
			int category, int initialView) {
		startPageWithIntent(context, category, initialView, null, i);
	}
	
	public static void startControlCenter(Context context, boolean refreshOnCreate) {
		Intent i = new Intent();
		i.setClass(context, ModuleActivity .class);
		i.putExtra("intent_category", -1);
		i.putExtra("intent_view", 1014);
		// The same "intent_control_center" key carries refreshOnCreate here and autoLogin in
		// startAccountPage.
		i.putExtra("intent_control_center", refreshOnCreate);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	public static void startAccountPage(Context context, boolean autoLogin, String account) {
		Intent i = new Intent();
		i.setClass(context, ModuleActivity.class);
		i.putExtra("intent_category", -1);
		i.putExtra("intent_view", 1004);
		i.putExtra("intent_control_center", autoLogin);
		// A null account is sent as "".
		if (account == null) {
			account = "";
		}
		i.putExtra("intent_account", account);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	public static void popPage(DataBundle lastContent) {
		if (host != null) {
			hideKeyboard();
			registerPage(lastContent);
			host.back();
		}
	}

	public static void setHost(ViewNavigator navigator) {
		host = navigator;
		// Clearing the host drops every registered bundle without calling release on it.
		if (navigator == null && pageMap != null) {
			pageMap.clear();
			pageMap = null;
		}
	}

	public static void openAccountPage(final boolean autoConnect) {
		// Login state is captured before the page opens; a finish state of 0 counts as logged in,
		// and the host is refreshed only if that state changed.
		final boolean onNow = AccountService.getInstance().isLoggedIn();
		CommListeners.setLoginListener(new CommListeners.LoginFinishedListener() {
			@Override
			public void finishLoginProcess(int finishState) {
				boolean loginNow = finishState == 0;
				if (onNow != loginNow) {
					notifyLogin(loginNow);
				}
			}
		});
		startAccountPage(getCurrentActivity(), autoConnect, "");
	}

	public static void loginFromView(final FriendWebDialog dialog) {		
		final boolean onNow = AccountService.getInstance().isLoggedIn();
		Context context = dialog.getContext();
		CommListeners.setLoginListener(new CommListeners.LoginFinishedListener() {
			@Override
			public void finishLoginProcess(int finishState) {
				boolean loginNow = finishState == 0;
				// A failed login clears the dialog's URL before any refresh.
				if (!loginNow) {
					dialog.clearUrl();
				}
				if (onNow != loginNow) {
					notifyLogin(loginNow);
				}
			}
		});
		ErrorLogger.putResult(1, -12);
		startControlCenter(context, true);
	}
	
	public static void loginFromDialog(final BasePage page) {
		final boolean onNow = AccountService.getInstance().isLoggedIn();
		Context context = page.getContext();
		// The loading indicator stays on until the login finishes; fireNotify runs whatever the
		// outcome.
		page.updateLoading(true);
		PaymentManager.getInstance().login(context, true, "",
				new CommListeners.LoginFinishedListener() {
					@Override
					public void finishLoginProcess(int finishState) {
						page.updateLoading(false);
						boolean loginNow = finishState == 0;
						if (onNow != loginNow) {
							notifyLogin(loginNow);
						}
						CommListeners.fireNotify(finishState);
					}
				});
	}

	public static Activity getCurrentActivity() {
		return host == null ? null : host.getActivity();
	}
	
	public static DataBundle getPage(int view) {
		return pageMap == null ? null : (DataBundle) pageMap.get(view);
	}
	
	public static DataBundle registerPage(DataBundle pageInfo) {
		// One bundle per type: a newer bundle replaces an older one without releasing it. The
		// argument is returned for chaining, and null is ignored.
		if (pageInfo != null) {
			if (pageMap == null) {
				pageMap = new HashMap();
			}			
			pageMap.put(pageInfo.getType(), pageInfo);			
		}
		return pageInfo;
	}
	
	public static void replacePage(int target, DataBundle pageInfo) {
		if (host != null) {
			hideKeyboard();
			registerPage(pageInfo);
			host.peekPage(target);
		}
	}
	
	public static void notifyLogin(boolean win) {
		if (host != null) {
			host.refresh(win);
		}
	}
	
	public static void logoutFromView(final FriendWebDialog dialog) {
		final boolean onNow = AccountService.getInstance().isLoggedIn();
		Context context = dialog.getContext();
		dialog.updateLoading(true);
		PaymentManager.getInstance().login(context, true, "",
				new CommListeners.LoginFinishedListener() {
					@Override
					public void finishLoginProcess(int finishState) {
						dialog.updateLoading(false);
						boolean loginNow = finishState == 0;
						if (!loginNow) {
							dialog.clearUrl();
						}
						if (onNow != loginNow) {
							notifyLogin(loginNow);
						}
					}
				});
	}
	
	/**
	 * Unlike the other login helpers, this one always reloads the page and refreshes the host,
	 * even if the state did not change.
	 */
	public static void logoutFromDialog(final BasePage page) {
		Context context = page.getContext();
		page.updateLoading(true);
		PaymentManager.getInstance().login(context, true, "",
				new CommListeners.LoginFinishedListener() {
					@Override
					public void finishLoginProcess(int finishState) {
						page.updateLoading(false);
						boolean loginNow = finishState == 0;
						page.loadData(page.getId());
						notifyLogin(loginNow);
						CommListeners.fireNotify(finishState);
					}
				});
	}

	public static int getCurrentPageId() {
		// -1 while no host is set.
		return host == null ? -1 : host.getGroup();
	}

	public static DataBundle removePage(int view) {
		if (pageMap == null) {
			return null;
		}
		// The bundle is released before it is removed from the map.
		DataBundle old = (DataBundle) pageMap.get(view);
		if (old != null)
			old.release();
		return (DataBundle) pageMap.remove(view);		
	}

	public static void unregisterPage(DataBundle pageInfo) {
		if (pageMap != null) {
			// Works by type, so whatever bundle is registered under that type is released, even if
			// it is not the one passed in.
			DataBundle old = (DataBundle) pageMap.get(pageInfo.getType());
			if (old != null)
				old.release();
			pageMap.remove(pageInfo.getType());	
		}			
	}

	public static void refreshPage(int target, DataBundle pageInfo) {
		// Unlike the other navigation calls, this one leaves the keyboard as it is.
		if (host != null) {
			registerPage(pageInfo);
			host.removePage(target);
		}
	}
	
	public static void goBack() {
		if (host != null)
			host.close();
	}

	public static void replaceTop(int redraw, DataBundle target) {
		if (host != null) {
			hideKeyboard();
			registerPage(target);
			host.popUntil(redraw);
		}
	}

	public static void hideKeyboard() {
		if (host != null) {
		// Requires the host to have an activity and a content view with a window token.
		InputMethodManager imm = (InputMethodManager) host.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(host.getHost().getContentView().getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}
	
	public static boolean isPortrait() {
		boolean portrait = true;
		if (host != null) {
			Display d = host.getActivity().getWindow().getWindowManager()
					.getDefaultDisplay();
			// Defaults to true without a host; a square display counts as landscape.
			portrait = d.getHeight() > d.getWidth();
		}
		return portrait;
	}
	
	protected static ViewNavigator host;
	protected static HashMap pageMap;
}
