/*
 * Dialog with a message text, an image and one button; a click dismisses it and finishes the
 * owning Activity only when setCloseUIActivity(true) was set before. The context given to either
 * constructor must be an Activity. The isLoginSucceed argument is kept in isLogin and not used
 * here.
 */
package android.paw.appuser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.activity.R;

public class Notice_Dialog extends Dialog {
	private String error_message = "";
	Boolean isLogin;
	boolean mIsCloseUIActivity;
	Activity mUIActivity;

	public Notice_Dialog(Context context, String message) {
		super(context);
		error_message = message;
		isLogin = false;
		mIsCloseUIActivity = false;
		// The context is cast to Activity so the click handler can finish it; a non-Activity
		// context throws ClassCastException here.
		mUIActivity = (Activity)context;
	}

	public Notice_Dialog(Context context, String message, Boolean isLoginSucceed) {
		super(context);
		error_message = message;
		isLogin = isLoginSucceed;
		mIsCloseUIActivity = false;
		mUIActivity = (Activity)context;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r);

		setTitle("Message Dialog");

		// These ids are looked up in another package's R class; they must be present in the
		// inflated layout or the next calls see null.
		TextView errortext = (TextView) findViewById(com.cyrenor.lucku.threekingdoms.uc.R.id.errordialog_text);
		errortext.setText(error_message);
		ImageView errorimg = (ImageView) findViewById(com.cyrenor.lucku.threekingdoms.uc.R.id.errordialog_image);
		errorimg.setImageResource(R.drawable.aE);
		Button buton = (Button) findViewById(com.cyrenor.lucku.threekingdoms.uc.R.id.errordialog_button);
		buton.setHeight(5);
		buton.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View view) {
				
				dismiss();
				// Finishing is posted through runOnUiThread after dismiss(), so the dialog closes
				// before the Activity does.
				if(mIsCloseUIActivity == true) {
					mUIActivity.runOnUiThread(new Runnable() {
		                public void run() {
		                    mUIActivity.finish();
		                }
		            });
				}
			}
		});
		
	}

	/**
	 * Empty override that does not call through to Dialog.onStop().
	 */
	@Override
	protected void onStop() {

	}
	
	public void setCloseUIActivity(boolean close) {
		mIsCloseUIActivity = close;
	}

}
