/*
 * Shown when external storage is active but the latest pak is only in the internal directory. The
 * positive button copies it to the active directory, the neutral one continues without moving
 * anything, and the negative one saves the "never" preference and switches to internal storage.
 * Every path ends by notifying the game, except when copying fails, where an error or no-space
 * dialog appears first.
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

@SuppressLint("UseSparseArrays") public class PakMoveConfirm implements AlertDialogHelper.ButtonListener {

	/**
	 * Confirm dialog for moving pak files
	 */
	private PakMoveConfirm() {}

	public static void show(){
		Context context = PawAndroid.mActivity;
        Resources res = context.getResources();
        String title = res.getString(R.string.download_mgr_dialog_move_pak_1);
        String msg = res.getString(R.string.download_mgr_dialog_move_pak_2);
        String retry = res.getString(R.string.download_mgr_common_1);
        String skip = res.getString(R.string.download_mgr_common_2);
        String never = res.getString(R.string.download_mgr_common_3);
        HashMap<Integer, String> btnLabels = new HashMap<Integer, String>();
        btnLabels.put(AlertDialog.BUTTON_POSITIVE, retry);
        btnLabels.put(AlertDialog.BUTTON_NEUTRAL, skip);
        btnLabels.put(AlertDialog.BUTTON_NEGATIVE, never);
        AlertDialogHelper.showAlertDialog(title, 
        		msg,
        		btnLabels, 
        		new PakMoveConfirm());
	}

	@Override
	public void onButtonClick(DialogInterface dialog, int which) {
		// Button constants map to actions as labelled in show(): positive is common_1, neutral is
		// common_2, negative is common_3; any other value does nothing.
		switch (which) {
		case AlertDialog.BUTTON_NEUTRAL:
			notifyGame();
			break;
		case AlertDialog.BUTTON_NEGATIVE:
			useInternal();
			break;
		case AlertDialog.BUTTON_POSITIVE:
			retryCopy();
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * Marks pendingAction as RETRY before copying, so a failing copy's error dialog returns to the
	 * game instead of exiting.
	 */
	public void retryCopy() {
		DownLoadMgr.retryCopy();
	}
	
	public void notifyGame() {
		DownLoadMgr.notifyGame();
	}
	
	/**
	 * Persists the choice, so init keeps using internal storage on later starts and this dialog is
	 * not shown again.
	 */
	public void useInternal() {
		DownLoadMgr.useInternalStorage();
	}
}
