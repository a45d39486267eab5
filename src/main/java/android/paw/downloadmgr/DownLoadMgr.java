/*
 * Keeps static state for where pak files are stored, either a directory under
 * StorageUtils.getStoragePath() or one next to the app's files directory, and moves files between
 * them. init(context) must run first to choose the mode and active directory, and
 * prepare(resCount) then records which pak index is the latest. When external storage is active
 * and a latest pak sits in the internal directory, a confirmation dialog is shown, and its buttons
 * call back into retryCopy, cleanupAndNotify, useInternalStorage or notifyGame. Downloads go
 * through openTempFile and renameTemp. The paths end in nativeNotifyGame on the GL thread, and
 * pendingAction tells handleDismiss whether to notify the game or exit.
 */
package android.paw.downloadmgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.paw.PawAndroid;

import com.cyrenor.lucku.threekingdoms.uc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DownLoadMgr {
	public static int MODE_INTERNAL = 1;
	public static int MODE_EXTERNAL = 2;
	public static int MODE_NONE = -1;

	public static int ACTION_NONE = -1;
	public static int ACTION_PROCEED = 1;
	public static int ACTION_RETRY = 2;
	public static int ACTION_CLEANUP = 3;
	
	/**
	 * Sentinel for expectedSize; hasEnoughSpace resets expectedSize to it after each check, so
	 * every check needs a freshly set size.
	 */
	private static int NO_SIZE = -1;

	private static String resPrefix = "res@2x_";
	private static String pakExtension = ".pak";
	private static String pakDirName = "/pak_threekingdoms/";
	private static String tempFileName = "tmp";
	private static String tempSuffix = "_tmp";
	/**
	 * The stored boolean records the user's "never" choice from the move dialog; when it is true,
	 * init picks internal storage even if external storage is ready.
	 */
	private static String PREF_NAME = "Devil's Heart Preference";
	private static String NEVER_NOTIFY_MOVE_KEY = "Devil's Heart Never Notify Move";

	private static Context appContext;
	private static int storageMode = MODE_NONE;
	private static String internalDir;
	private static String externalDir;
	private static String activeDir;
	private static int resCount;
	private static int pendingAction = ACTION_NONE;
	private static long expectedSize;
	/**
	 * Set only by openTempFile; renameTemp needs it, so a temp file must be opened before it is
	 * renamed.
	 */
	private static String tempName;
	
	/**
	 * Returns false and leaves all state unchanged when context is null.
	 */
	public static boolean init(Context context) {
		if (context != null) {
			appContext = context;
			// The parent of getFilesDir() is the app's data directory, so internal paks live
			// beside files/, not inside it.
			internalDir = appContext.getFilesDir().getParent() + pakDirName;
			externalDir = StorageUtils.getStoragePath() + pakDirName;
			SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			boolean neverNotify = prefs.getBoolean(NEVER_NOTIFY_MOVE_KEY, false);
			if (isExternalAvailable() && !neverNotify) {
				storageMode = MODE_EXTERNAL;
				activeDir = externalDir;
			} else {
				storageMode = MODE_INTERNAL;
				activeDir = internalDir;
			}
			setPendingAction(ACTION_NONE);
		
		return true;
	}
	else{
		return false;
		
	}
	}
	
	private static void setPendingAction(int action) {
		pendingAction = action;
	}
	
	/**
	 * Clears only the context, mode and directories; resCount, pendingAction, expectedSize and
	 * tempName keep their values.
	 */
	public static void reset() {
		appContext = null;
		storageMode = MODE_NONE;
		internalDir = null;
		externalDir = null;
		activeDir = null;
	}

	private static void deleteFile(String s) {
		File oldFile = new File(s);
		if (oldFile.exists()) {
			oldFile.delete();
		}
	}

	/**
	 * An empty directory is deleted itself; for a non-empty one, each child is deleted, with
	 * subdirectories emptied first, and each delete is repeated until it returns true.
	 */
	private static void deleteDir(String fullFilePath) {
		File fp = new File(fullFilePath);
		if (fp.exists()&&fp.isDirectory()) {
			if (fp.listFiles().length == 0) {
				while (!fp.delete()) {
				}
			} else {
				File[] ff = fp.listFiles();
				for (int i = 0; i < ff.length; i++) {
					if (ff[i].isDirectory()) {
						deleteDir(ff[i].getAbsolutePath());
					}
					while (!ff[i].delete()) {
					}
				}
			}
		}
	}

    /**
	 * Stores the pak count; on external storage, checks for paks left in internal storage
	 * @param resCount
	 * @return true if the download can proceed now
	 */
	public static boolean prepare(int resCount) {
		DownLoadMgr.resCount = resCount;
		if (storageMode == MODE_INTERNAL) {
			return true;
		} else {
			return checkPakFiles(); 
		}
	}
	
	public static boolean hasFile(String fileName) {
		// activeDir ends with "/", so fileName is a bare name inside the active directory.
		File file = new File(activeDir + fileName);
		return file.exists();
	}

	/**
	 * isExternalAvailable
	 * @return true if external storage is available
	 */
	public static boolean isExternalAvailable() {
		if (StorageUtils.isStorageReady()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns -1 before init or after reset, because the mode is then MODE_NONE.
	 */
	public static long getAvailableSpace() {
		if (storageMode == MODE_INTERNAL) {
			return getDataAvailableBytes();
		} else if (storageMode == MODE_EXTERNAL) {
			return StorageUtils.getAvailableSpace(false);
		} else {
			return -1;
		}
	}
	
	/**
	 * The temp file and the target share activeDir; a null fileName returns false without touching
	 * any file.
	 */
	public static boolean renameTemp(String fileName) {
		if (fileName != null) {
			File oldFile = new File(activeDir + tempName);
			File newFile = new File(activeDir + fileName);
			boolean result = oldFile.renameTo(newFile);
			if (result) {
				oldFile.delete();
			}
			return result;
		} else {
			return false;
		}
	}

	public static String getActiveDir() {
		return activeDir;
	}
	
	/**
	 * Use internal storage from now on 
	 * 1. Store user's choice to preference
	 * 2. Switch the active dir to internal storage
	 * 3. Inform game
	 */
	public static void useInternalStorage() {
		// commit() writes the preference synchronously, so the next init also picks internal
		// storage.
		SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(NEVER_NOTIFY_MOVE_KEY, true);
		editor.commit();
		storageMode = MODE_INTERNAL;
		activeDir = internalDir;
		setPendingAction(ACTION_NONE);
		notifyGame();
	}

	/**
	 * 1. Clear pending action
	 * 2. Inform game
	 */
	public static void notifyGame() {
		// pendingAction is cleared when the event runs on the GL thread, not at the time of the
		// call.
		PawAndroid.mGLView.queueEvent(new Runnable(){
            @Override
            public void run(){
					setPendingAction(ACTION_NONE);
    				nativeNotifyGame();
    		}});
	}

	public static void retryCopy() {
		setPendingAction(ACTION_RETRY);
		copyTempToActive();
	}

	public static void cleanupAndNotify() {
		setPendingAction(ACTION_CLEANUP);
		clearInternalFiles();
		notifyGame();
	}

	/**
	 * Informs the game if a copy retry is pending, otherwise exits the app
	 */
	public static void handleDismiss() {
		// Called by the error and no-space dialogs; only a failure during a retry copy returns to
		// the game, and every other case exits, e.g. a no-space dialog from openTempFile with
		// pendingAction NONE.
		if (pendingAction == ACTION_RETRY) {
			setPendingAction(ACTION_NONE);
			notifyGame();
        } else {
        	PawAndroid.exitApp();
        }
	}

	/**
	 * checkPakFiles
	 * 1. If the last pak exists in both dirs, ask to delete
	 * 2. If it exists only in internal dir, ask to move
	 * 3. Otherwise clear internal dir
	 *
	 * @return true if the internal dir was cleared
	 */
	private static boolean checkPakFiles() {
		File internalPak = new File(internalDir + resPrefix + resCount + pakExtension);
		File externalPak = new File(externalDir + resPrefix + resCount + pakExtension);
		boolean inInternal = internalPak.exists();
		boolean inExternal = externalPak.exists();
		
		if (inInternal && inExternal) {
			showDeleteDialog();
		} else if (inInternal && !inExternal) {
			showMoveDialog();
		} else {
			clearInternalFiles();
			return true;
		}
		
		return false;
	}
	
	private static void showMoveDialog() {
		PakMoveConfirm.show();
	}

	private static void showDeleteDialog() {
		PakDeleteConfirm.show();
	}

	/**
	 * copyTempToActive
	 * 1. Delete previous paks in internal dir, check availability
	 * 2. Copy the last pak from internal dir to active dir
	 */
	private static void copyTempToActive() {
		// Obsolete internal paks are removed first, which frees space before the free-space check.
		for (int i = 0; i < resCount; i++) {
			deleteFile(internalDir + resPrefix + i + pakExtension);
		}
		
		try {
			expectedSize = new File(internalDir + resPrefix + resCount + pakExtension).length();
			if (hasEnoughSpace()) {
				File activeLoc = new File (activeDir);
				if (!activeLoc.exists()) {
					activeLoc.mkdirs();
				}
				File oldFile = new File (internalDir + resPrefix + resCount + pakExtension); 
				File newFile = new File (activeDir + resPrefix + resCount + pakExtension);
				FileOutputStream fos = new FileOutputStream(newFile, false);
				FileInputStream fis = new FileInputStream(oldFile);
				// The copy uses a 65535-byte buffer; a read result of 0 or -1 ends the loop.
				byte[] buffer = new byte[0xffff];
				int count = 0;
				while ((count = fis.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fis.close();
				fos.flush();
				fos.close();
				// The internal original is removed only after the copy is flushed and closed.
				oldFile.delete();
				notifyGame();
			} else {
				NoSpaceDialog.show();
			}
		} catch (Exception e) {
			// Exceptions, including the one hasEnoughSpace throws for a missing size, show an
			// error dialog whose dismiss goes to handleDismiss with pendingAction RETRY.
			ErrorDialog.showError(e.getMessage());
		}
	}
	
	public static FileOutputStream openTempFile(String fileName, long size) {
		FileOutputStream fos = null;
		// Delete all obsolete pak file and create active dir if not exists
		File activeLoc = new File (activeDir);
		if (!activeLoc.exists()) {
			activeLoc.mkdirs();
		}
		// Removes obsolete paks below index resCount from the active directory before the new
		// download is written.
		for (int i = 0; i < resCount; i++) {
			deleteFile(activeDir + resPrefix + i + pakExtension);
		}
		expectedSize = size;
		try {
			if (hasEnoughSpace()) {
				if (fileName == null) {
					tempName = tempFileName;
				} else {
					tempName = fileName + tempSuffix;
				}
				File newFile = new File (activeDir + tempName);
				fos = new FileOutputStream(newFile, true);
			} else {
				NoSpaceDialog.show();
			}
		} catch (Exception e) {
			ErrorDialog.showError(e.getMessage());
		}
		return fos;
	}
	
	private static native void nativeNotifyGame();

	private static void clearInternalFiles() {
		deleteDir(internalDir);
		setPendingAction(ACTION_NONE);
	}

	/**
	 * Compares expectedSize with free space in the current mode; e.g. expectedSize 200 MB with 150
	 * MB available gives false. A NO_SIZE value throws instead.
	 */
	private static boolean hasEnoughSpace() throws Exception {
		String errorMsg;
		long available;
		boolean result = true;
		if (expectedSize == NO_SIZE) {
			errorMsg = PawAndroid.mActivity.getResources().getString(R.string.download_mgr_dialog_error_2);
			throw new Exception(errorMsg);
		}
		if (storageMode == MODE_EXTERNAL) {
			available = StorageUtils.getAvailableSpace(false);
		} else {
			available = getDataAvailableBytes();
		}
		if (expectedSize > available) {
			result = false;
		}
		expectedSize = NO_SIZE;
		return result;
	}

	private static long getDataAvailableBytes() {
		long result = -1;
		try {
			// Free bytes are available blocks times block size, computed as long because ret is
			// long; -1 remains when StatFs fails.
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			stat.restat(Environment.getDataDirectory().getPath());
	        long ret = stat.getAvailableBlocks();  
	        result = stat.getBlockSize()*ret; 
		} catch (Exception e) {
			ErrorDialog.showError(e.getMessage());
		}
		return result;
	}
}
