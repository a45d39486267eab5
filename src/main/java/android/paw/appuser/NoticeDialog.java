/*
 * Shows a dialog with a message, an image and a button. Pressing the button dismisses it and, if
 * setCloseUIActivity(true) was called beforehand, also finishes the Activity passed as the
 * context. isLogin is stored but never read here.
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

public class NoticeDialog extends Dialog {
	private String error_message = "";
	Boolean isLogin;
	boolean mIsCloseUIActivity;
	Activity mUIActivity;

	public NoticeDialog(Context context, String message) {
		super(context);
		error_message = message;
		isLogin = false;
		mIsCloseUIActivity = false;
		// The cast needs the context to be an Activity; any other Context throws
		// ClassCastException.
		mUIActivity = (Activity)context;
	}

	public NoticeDialog(Context context, String message, Boolean isLoginSucceed) {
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

		// These views come from a different R class than the layout; if the layout does not
		// contain these ids, findViewById returns null.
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
				// The flag is read at click time, so setCloseUIActivity can be called at any point
				// before the button is pressed.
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
	 * The override has an empty body and does not call super.onStop().
	 */
	@Override
	protected void onStop() {

	}
	
	public void setCloseUIActivity(boolean close) {
		mIsCloseUIActivity = close;
	}

}
