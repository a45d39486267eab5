/*
 * Shows a one-button alert with a fixed title and the given error text. Clicking the button calls
 * DownLoadMgr.handleDismiss, which notifies the game after a failed retry copy and otherwise exits
 * the app.
 */
package android.paw.downloadmgr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.paw.AlertDialogHelper;
import android.paw.PawAndroid;

import com.cyrenor.lucku.threekingdoms.uc.R;

import java.util.HashMap;

@SuppressLint("UseSparseArrays") public class ErrorDialog implements AlertDialogHelper.ButtonListener {

	/**
	 * General error dialog
	 */
	private ErrorDialog() {}

	public static void showError(String errorMsg) {
		// PawAndroid.mActivity supplies both resources and context, so it must be set before any
		// download error is reported.
		Context context = PawAndroid.mActivity;
        Resources res = context.getResources();
        String title = res.getString(R.string.download_mgr_dialog_error_1);
        String ok = res.getString(R.string.download_mgr_common_1);
        HashMap<Integer, String> btnLabels = new HashMap<Integer, String>();
        btnLabels.put(AlertDialog.BUTTON_POSITIVE, ok);
        AlertDialogHelper.showAlertDialog(title, 
        		errorMsg,
        		btnLabels, 
        		new ErrorDialog());
	}

	public void onDismiss() {
		DownLoadMgr.handleDismiss();
	}

	/**
	 * The only button label is the positive one, so `which` is ignored and every click leads to
	 * handleDismiss.
	 */
	@Override
	public void onButtonClick(DialogInterface dialog, int which) {
		onDismiss();
	}
}
