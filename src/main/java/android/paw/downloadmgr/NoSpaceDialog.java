/*
 * Tells the user that storage is short, showing the free space in whole megabytes. Clicking the
 * only button calls DownLoadMgr.handleDismiss, which returns to the game only when a retry copy is
 * pending and otherwise exits the app.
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

@SuppressLint("UseSparseArrays") public class NoSpaceDialog implements AlertDialogHelper.ButtonListener {

	/**
	 * Notify user about the lack of space
	 */
	private NoSpaceDialog() {}

	public static void show(){
		Context context = PawAndroid.mActivity;
        Resources res = context.getResources();
        String title = res.getString(R.string.download_mgr_dialog_no_space_1);
        // Dividing by 1048576 truncates to whole MiB, e.g. 52428800 bytes shows 50; the -1 from
        // MODE_NONE divides to 0.
        String msg = res.getString(R.string.download_mgr_dialog_no_space_2) + (DownLoadMgr.getAvailableSpace() / 1048576L) + res.getString(R.string.download_mgr_dialog_no_space_3);
        String ok = res.getString(R.string.download_mgr_common_1);
        HashMap<Integer, String> btnLabels = new HashMap<Integer, String>();
        btnLabels.put(AlertDialog.BUTTON_POSITIVE, ok);
        AlertDialogHelper.showAlertDialog(title, 
        		msg,
        		btnLabels, 
        		new NoSpaceDialog());
	}

	/**
	 * `which` is not checked because the dialog has only a positive button.
	 */
	@Override
	public void onButtonClick(DialogInterface dialog, int which) {
		onDismiss();
	}

	public void onDismiss() {
		DownLoadMgr.handleDismiss();
	}

}
