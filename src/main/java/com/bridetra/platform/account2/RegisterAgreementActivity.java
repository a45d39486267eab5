/*
 * Shows the registration agreement, titled from dk_text_register_licence, with a visible close
 * icon. The close icon and the first Back press both open RegisterActivity with this activity's
 * intent extras forwarded. They then call ActivityStack.finishAll, which also closes this activity
 * because it turns tracking on.
 */
package com.bridetra.platform.account2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.p.ResourceUtil;

public class RegisterAgreementActivity extends BaseActivity implements
		View.OnClickListener {
	private FrameLayout headerLayout;

	/**
	 * 协议页面header上的文本，所有使用该页面的都使用dk_text_register_licence的值
	 */
	private TextView titleText;
	private ImageView closeButton;

	private String 	headerResName = "dk_head";
	private String titleResName = "dk_titlebar_text";

	/**
	 * Forwards the received extras to RegisterActivity, then finishes every tracked activity.
	 */
	private void goToLogin() {

		Bundle bundle = getIntent().getExtras();
		Intent intent = new Intent(RegisterAgreementActivity.this,
				RegisterActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	 
		ActivityStack.getInstance().finishAll();
	}

	@Override
	public void onClick(View view) {
		// Compares against the id resolved by name at click time; only dk_close is handled.
		int viewId = view.getId();
		if (viewId == ResourceUtil.getViewId(RegisterAgreementActivity.this,
				"dk_close")) {
			goToLogin();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(ResourceUtil.getLayoutId(this,
				"dk_register_agreement_document"));
		// Set before the first onResume, so this activity registers with ActivityStack from its
		// first resume.
		setLifecycleTracking(true);
		headerLayout = (FrameLayout) findViewById(ResourceUtil.getViewId(
				RegisterAgreementActivity.this, headerResName));
		titleText = (TextView) headerLayout.findViewById(ResourceUtil
				.getViewId(RegisterAgreementActivity.this, titleResName));
		titleText.setText(ResourceUtil.getStringId(
				RegisterAgreementActivity.this, "dk_text_register_licence"));
		closeButton = (ImageView) findViewById(ResourceUtil.getViewId(
				RegisterAgreementActivity.this, "dk_close"));
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled; repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 返回上一页
			goToLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	   @Override
	    protected void onResume() {
	        super.onResume();
		    if (AppContext.getInstance().getContext() == null)
   			 AppContext.getInstance().init(this.getApplicationContext());
	    }
}
