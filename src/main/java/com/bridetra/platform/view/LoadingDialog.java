/*
 * Shows a title-less dialog with padded text. It registers itself with LoadingManager each time
 * setMessage runs and unregisters on dismiss, so the manager tracks the dialog shown last.
 */
package com.bridetra.platform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * A cancelable dialog with one line of text; setting the text shows it. LoadingManager knows it
 * while it shows.
 */
public class LoadingDialog extends Dialog {
	private final TextView text;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		text = new TextView(context);
		text.setPadding(40, 40, 40, 40);
		setContentView(text);
		setCancelable(true);
	}

	public void setMessage(String message) {
		text.setText(message);
		show();
		// Registering after show makes this the current dialog, replacing any earlier one in the
		// manager.
		LoadingManager.getInstance().setCurrent(this);
	}

	public void showMessage(String message) {
		setMessage(message);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clears the manager only when this is still its current dialog, so dismissing an older
		// dialog does not forget a newer one on screen.
		if (LoadingManager.getInstance().getCurrent() == this) {
			LoadingManager.getInstance().setCurrent(null);
		}
	}
}
