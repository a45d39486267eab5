/*
 * Shows a modal, non-cancellable alert on the UI thread of PawAndroid's current activity. A static
 * counter limits how many alerts can be open together.
 */
package android.paw.appuser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.paw.PawAndroid;

/**
 * @brief Alert工具
 *
 */
public class LKAlert {
	/**
	 * Goes up when a dialog is shown and down when its button is pressed. Cancel is turned off, so
	 * pressing the button is the only way back down.
	 */
	static int mDialogRef = 0;
	
	private LKAlert() {
	}

	public static void show(final String title, final String messege) {
		// The test runs on the calling thread but the count only rises once the Runnable runs.
		// With three dialogs open the count is 3, so a fourth call shows nothing.
		if(null != PawAndroid.mActivity && mDialogRef <= 2)
		{
			PawAndroid.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					final AlertDialog dialog = new AlertDialog.Builder(PawAndroid.mActivity)
							.create();
					dialog.setTitle(title);
					dialog.setMessage(messege);

					dialog.setButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							dialog.dismiss();
							--mDialogRef;
						}
					});
					// Counted just before show, on the UI thread, matching the decrement in the
					// button handler.
					++mDialogRef;
					dialog.setCancelable(false);
					dialog.show();
				}
			});

		}
	}

}
