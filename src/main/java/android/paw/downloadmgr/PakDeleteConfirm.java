/*
 * Shown when the latest pak exists in both the internal and the external directory. Its single
 * button makes DownLoadMgr delete the whole internal pak directory, clear the pending action and
 * queue the game notification, so the external copy is the one kept.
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

@SuppressLint("UseSparseArrays") public class PakDeleteConfirm implements AlertDialogHelper.ButtonListener {

	/**
	 * Confirm dialog for delete pak files
	 */
	private PakDeleteConfirm() {}

	public static void show(){
		Context context = PawAndroid.mActivity;
        Resources res = context.getResources();
        String title = res.getString(R.string.download_mgr_dialog_delete_pak_1);
        String msg = res.getString(R.string.download_mgr_dialog_delete_pak_2);
        String ok = res.getString(R.string.download_mgr_common_1);
        HashMap<Integer, String> btnLabels = new HashMap<Integer, String>();
        btnLabels.put(AlertDialog.BUTTON_POSITIVE, ok);
        AlertDialogHelper.showAlertDialog(title, 
        		msg,
        		btnLabels, 
        		new PakDeleteConfirm());
	}

	/**
	 * The button index is ignored; any click, whatever `which` is, leads to cleanup.
	 */
	@Override
	public void onButtonClick(DialogInterface dialog, int which) {
		confirmDelete();	
	}
	
	public void confirmDelete() {
		DownLoadMgr.cleanupAndNotify();
	}
}
