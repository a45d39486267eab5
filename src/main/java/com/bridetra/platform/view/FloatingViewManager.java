/*
 * Adds an ImageView as an overlay window and sets its visibility from any thread by posting to the
 * main looper. init must run first: until then button is null, and show, hide and remove do
 * nothing. A tap builds an intent from the session's current account and starts the account
 * manager in a new task. remove detaches the window and clears button, after which init can add a
 * fresh one.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bridetra.platform.account2.AccountManagerActivity;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.session.SessionManager;

/**
 * The floating button over the game after login; a tap opens the account manager for the
 * current account.
 */
public class FloatingViewManager {
	private final Context context;
	/**
	 * Bound to the main looper so that setVisible can be called from background threads while the
	 * view change still runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ImageView button;

	private FloatingViewManager(Context context) {
		this.context = context;
	}

	public static FloatingViewManager create(Context context) {
		return new FloatingViewManager(context);
	}

	public void init() {
		button = new ImageView(context);
		button.setImageResource(ResourceUtil.getDrawableId(context, "dk_selector_info"));
		// Starts hidden, so show must follow init for the button to appear.
		button.setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The intent is built at tap time, so it carries the account that is current then,
				// not the one at init.
				context.startActivity(accountManagerIntent(context));
			}
		});
		// FLAG_NOT_FOCUSABLE leaves key input with the window beneath. TYPE_APPLICATION_OVERLAY
		// needs the app to hold the overlay permission.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Anchors the button at the top left of the screen.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(button, lp);
	}

	/** The account manager's intent for the current account. */
	public static Intent accountManagerIntent(Context context) {
		// A current account is required, since every extra below reads from it.
		AccountInfo a = SessionManager.getSession().getCurrentAccount();
		Intent intent = new Intent(context, AccountManagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("userid", a.getUserId());
		intent.putExtra("user_name", a.getUserName());
		intent.putExtra("sessionid", a.getSessionId());
		intent.putExtra("login_type", a.getLoginType());
		// A null phone is sent as "", and if_bind_phone is true only for a non-empty number.
		intent.putExtra("bind_phone", a.getPhone() == null ? "" : a.getPhone());
		intent.putExtra("if_bind_phone", a.getPhone() != null && a.getPhone().length() > 0);
		return intent;
	}

	private void setVisible(final int visibility) {
		handler.post(new Runnable() {
			public void run() {
				// Checked inside the posted task, because remove may run between the post and its
				// execution.
				if (button != null) {
					button.setVisibility(visibility);
				}
			}
		});
	}

	public void show() {
		setVisible(View.VISIBLE);
	}

	public void hide() {
		setVisible(View.GONE);
	}

	/**
	 * Only hides the button; the window stays attached until remove.
	 */
	public void dismiss() {
		hide();
	}

	public void remove() {
		if (button != null) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(button);
			button = null;
		}
	}
}
