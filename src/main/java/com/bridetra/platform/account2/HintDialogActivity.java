/*
 * Shows a password-recovery hint as a dialog over this activity. onCreate reads the "hint_msg" and
 * "if_bind_phone" extras and sends message 1 to the handler, which builds and shows the dialog.
 * The flag selects either a single OK button or a two-button row. Every button dismisses the
 * dialog and leads to finish plus starting LoginActivity; the left button first dials and then
 * goes through message 2. Dismissing the dialog by any means also finishes the activity.
 */
package com.bridetra.platform.account2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.OrientationType;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.p.SimInfo;

public class HintDialogActivity extends BaseActivity {
	private Intent intent;
	private Dialog dialog;
	/**
	 * Comes from the "hint_msg" extra.
	 */
	private String hintMessage;
	/**
	 * Defaults to false when the extra is missing, so the two-button layout is the fallback.
	 */
	private boolean bindPhone;

	/**
	 * Message 1 builds and shows the dialog; message 2 finishes and opens login. Because onCreate
	 * sends message 1, the dialog is built only after onCreate returns.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				createHintDialog(hintMessage).show();
				break;
			case 2:
				finish();
				goHome();
				break;

			default:
				break;
			}
		}
	};

	private Dialog createHintDialog(String message) {
		dialog = new Dialog(HintDialogActivity.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ResourceUtil.getLayoutId(HintDialogActivity.this, "dk_layout_dialog"));
		// A colour value of 0 is fully transparent, so only the layout's own panel is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout parent = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "parent_panel"));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 用于动态修改dialog的大小
		int width = dm.widthPixels;// 屏幕宽度
		float density = getResources().getDisplayMetrics().density;
		// The horizontal margin in dp is 80 in landscape and 20 otherwise, converted to pixels
		// with rounding.
		int adj = 20;

		AppContext ppc = AppContext.getInstance();
		if (ppc.getConfig().getOrientation() == OrientationType.LANDSCAPE) {
			adj = 80;
		} else {
			adj = 20;
		}
		// Example: at density 2.0 in portrait, 20 * 2 + 0.5 truncates to 40 px, so on a 1080 px
		// screen the panel is 1040 px wide.
		adj = (int) (adj * density + 0.5f);

		// The cast requires parent_panel to sit directly inside a FrameLayout in dk_layout_dialog.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parent.getLayoutParams();
		lp.width = width - adj;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		parent.setLayoutParams(lp);

		TextView title = (TextView) dialog.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "dialog_title"));
		title.setText("找回密码");

		LinearLayout dialogContent=(LinearLayout)dialog.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "content"));
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId(HintDialogActivity.this, "dk_dialog_with_edit_text"), null);
		ViewParent v= linearLayout.getParent();
		if (v!=null){
			ViewGroup vv=(ViewGroup)v;
			vv.removeAllViews();
		}
		// The inflated body fills the content area's width and wraps its height.
		dialogContent.addView(linearLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		((EditText) linearLayout.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "dk_find_pwd_username_edit"))).setVisibility(View.GONE);
		((TextView)linearLayout.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "dk_dialog_text"))).setText(message);

		// With a bound phone, only the one-button row with OK is shown. Otherwise the two-button
		// row is shown, with a left button labelled from dk_userlogin_forgetpwd_confirm_nobind and
		// a right button.
		if (bindPhone) {
			LinearLayout twoLayout = (LinearLayout) parent.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "dk_two_button"));
			twoLayout.setVisibility(View.GONE);
			LinearLayout oneLayout = (LinearLayout) parent.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "dk_one_button"));
			oneLayout.setVisibility(View.VISIBLE);

			Button button = (Button) oneLayout.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "dk_button_ok"));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					finish();
					goHome();
				}
			});
		} else {
			LinearLayout oneLayout = (LinearLayout) parent.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "dk_one_button"));
			oneLayout.setVisibility(View.GONE);

			LinearLayout twoLayout = (LinearLayout) parent.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "dk_two_button"));
			twoLayout.setVisibility(View.VISIBLE);

			Button leftButton = (Button) twoLayout.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "dk_button_left"));
			leftButton.setText(getString(ResourceUtil.getStringId(HintDialogActivity.this, "dk_userlogin_forgetpwd_confirm_nobind")));
			leftButton.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					// Dials first, then sends message 2 so finishing and returning to login happen
					// on a later handler turn.
					SimInfo.callPhone(HintDialogActivity.this, "4000-000-000");

					// 返回登录页
					handler.sendEmptyMessage(2);
				}
			});

			Button rightButton = (Button) twoLayout.findViewById(ResourceUtil.getViewId(HintDialogActivity.this, "dK_button_right"));
			rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					finish();
					goHome();
				}
			});
		}

		// Any dismissal, including a cancel by Back, finishes the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();

			}
		});
		return dialog;
	}

	/**
	 * Starts LoginActivity with no flags; each caller also finishes this activity.
	 */
	private void goHome() {
		Intent _intent = new Intent(HintDialogActivity.this, LoginActivity.class);
		startActivity(_intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		hintMessage = intent.getStringExtra("hint_msg");
		bindPhone = intent.getBooleanExtra("if_bind_phone", false);
		handler.sendEmptyMessage(1);
	}
	
	  @Override
	    protected void onResume() {
	        super.onResume();
		    if (AppContext.getInstance().getContext() == null)
   			 AppContext.getInstance().init(this.getApplicationContext());
	    }
}
