/*
 * Base activity for payment screens. It gives them a main-thread Handler, a LoadingDialog built
 * through that Handler, and a helper that builds a title-and-message dialog matching the screen
 * orientation. Subclasses must let onCreate run before calling showProgressDialog, because
 * mainHandler is null until then.
 */
package com.bridetra.platform.account2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.bridetra.platform.OrientationType;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.view.LoadingDialog;

public class PayBaseActivity extends BaseActivity{

	protected Handler mainHandler = null;
	protected LoadingDialog progressDialog;
	protected OnCancelListener cancelListener;
	protected OnKeyListener keyListener;
	
	protected void showProgressDialog(final String progressMsg,final boolean isCancel) {
		// Posted to mainHandler so the dialog is built on the UI thread even when called from
		// another thread. Any exception during setup is printed and swallowed.
		mainHandler.post(new Runnable(){
			@Override
			public void run() {
				try {
					Log.v("DKPayBaseActivity", "showProgressDialog");
					progressDialog = new LoadingDialog(PayBaseActivity.this);
					progressDialog.setCancelable(isCancel);
					// keyListener is never assigned in this class, so it stays null unless a
					// subclass sets it.
					progressDialog.setOnKeyListener(keyListener);
					progressDialog.setOnCancelListener(cancelListener);
					progressDialog.setMessage(progressMsg);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	protected void dismissProgressDialog() {
		// The reference is cleared only when the dialog is showing, so a dialog that is built but
		// never shown keeps its reference.
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	protected Dialog createDialog(String title,String info){
		Dialog dialog = new Dialog(this,ResourceUtil.getStyleId(this, "payment_dialog_style"));
		// Expects getScreenMode to return PORTRAIT or LANDSCAPE; otherwise no layout is set and
		// the lookups below find no views.
		if (getScreenMode() == OrientationType.PORTRAIT) {
			dialog.setContentView(ResourceUtil.getLayoutId(this,"dk_payment_layout_dialog"));
		} else if (getScreenMode() == OrientationType.LANDSCAPE) {
			dialog.setContentView(ResourceUtil.getLayoutId(this,"dk_payment_layout_dialog_landscape"));
		}
		
		TextView tv_dialog_tip_title = (TextView) dialog.findViewById(ResourceUtil.getViewId(this, "dk_tv_dialog_tip_title"));
		TextView tv_dialog_tip_info = (TextView) dialog.findViewById(ResourceUtil.getViewId(this, "dk_tv_dialog_tip_info"));
		
		tv_dialog_tip_title.setText(title);
		tv_dialog_tip_info.setText(info);
		
		if (getScreenMode() == OrientationType.PORTRAIT) {
			// In portrait the message is 80% of the display width, for example 864 px on a 1080 px
			// display.
			tv_dialog_tip_info.setWidth((int)(getWindowManager().getDefaultDisplay().getWidth() * 0.8));
		}
		
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainHandler = new Handler();
		cancelListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		};
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy runs, so it is closed while the window
		// still exists.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
