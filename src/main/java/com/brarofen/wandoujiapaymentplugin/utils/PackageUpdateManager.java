/*
 * Makes sure the package named by WANDOUJIA_PACKAGE_NAME is installed at a version no older than
 * the newest one known. verifyVersion shows a progress dialog on the main thread and runs
 * checkUpdate on a new thread. checkUpdate copies the bundled APK from assets into the cache dir,
 * asks the update server for the newest version and reads the installed version through
 * isPackageExists into mCurrentVersion. It then either reports success, or downloads or recopies
 * the APK and offers an install dialog. The listener, progress dialog and mCurrentVersion belong
 * to one instance, and getInstance and hadBeenUpdate always create a new one; the newest version
 * seen is persisted so hadBeenUpdate can answer without the network.
 */
package com.brarofen.wandoujiapaymentplugin.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brarofen.wandoujiapaymentplugin.WandoujiaPayment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageUpdateManager {

	private static final String P3_IN_ASSETS_FILE_NAME = "assets_wdj420.apk";
	private static final String PACKAGED_P4_VERSION = "4.2.0";
	private static final String P3_IN_CACHE_FILE_NAME = "cache_assets_wdj420.apk";
	private static final String TAG = PackageUpdateManager.class.getSimpleName();
	private static final String UPDATE_CHECK_URL = "https://pay.brarofen.com/pay/config/update";
	private static final String INSTALL_TITLE = "安装提示";
	private static final String INSTALL_MESSAGE = "已经准备好安装最新版豌豆荚游戏服务框架，立即安装以进入游戏。";
	private static final String CONFIRM_BUTTON_DEFAULT_TEXT = "确定";
	private static final String INSTALL_BUTTON_TEXT = "立即安装";
	private static final String PREFERENCE_KEY_LAST_CHECK_VERSION = "wandoujia_phoenix_last_check_version";
	public static final String WANDOUJIA_PACKAGE_NAME = "com.brarofen.phoenix2";
	/**
	 * Holds the installed version once isPackageExists finds the package; it stays at 1.0.0 when
	 * the package is absent, so any real version from assets or online compares as newer and leads
	 * to the install path.
	 */
	private String mCurrentVersion = "1.0.0";

	/**
	 * Set by verifyVersion before the worker thread starts; checkUpdate calls one of its methods
	 * on each of its return paths, so it must be non-null by then.
	 */
	private PackageUpdateListener mPackageUpdateListener;
	/**
	 * Created and changed only inside Runnables posted to the main looper, so the worker thread
	 * never touches the dialog directly.
	 */
	private ProgressDialog mProgressDialog;
	private Context mContext;

	/** The update check URL, unless the setting wdj.update_check_url (a system property) names another. */
	private static String updateCheckUrl() {
		return System.getProperty("wdj.update_check_url", UPDATE_CHECK_URL);
	}

	/**
	 * Static helpers with no instance state; checkUpdate and downloadWandoujia call them from the
	 * worker thread, and showDialog moves to the main thread itself.
	 */
	static class Utils {
		/**
		 * Lists the asset's parent directory (the asset root when the name has no slash) and looks
		 * for an exact name match; an IOException or an empty listing reads as absent.
		 */
		static boolean assetExists(Context context, String file) {
			try {
				AssetManager am = context.getAssets();
				File f = new File(file);
				String parent = f.getParent();
				String[] toLookUp;
				toLookUp = am.list(parent == null ? "" : parent);
				if (toLookUp == null || toLookUp.length <= 0) {
					return false;
				}
				for (String s : toLookUp) {
					if (f.getName().equals(s)) {
						return true;
					}
				}
			} catch (IOException e) {
			}
			return false;
		}

		/**
		 * Posts the resource name to the update URL and returns the version field of the JSON
		 * reply, or null on an empty reply, a missing field or any exception.
		 */
		static String checkVersionOnline(String resource) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("resource", resource);
			String version = null;
			try {
				String result = HttpUtil.post(updateCheckUrl(), map, null);
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					version = json.getString("version");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return version;
		}

		private static void chmod(String perm, String path) {
			try {
				String command = "chmod " + perm + " " + path;
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns true only when NetworkManager reports the file written; any exception counts as
		 * failure.
		 */
		static boolean fetchApkOnline(final Context context, String url,
				String path) {
			Log.i("Dex", "saveNewVersion");
			boolean done = false;
			try {
				NetworkManager manager = new NetworkManager(context);
				done = manager.urlDownloadToFile(context, url, path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return done;
		}

		/**
		 * Parses the archive at path without installing it; PackageManager returns null when the
		 * file is missing or not a readable APK, which callers treat as no cached copy.
		 */
		static PackageInfo getApkInfo(Context context, String path) {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(path,
					PackageManager.GET_META_DATA);
			return pi;
		}

		static String getCacheAbsolutePath(Context context, String fileName) {
			String path = context.getCacheDir().getAbsolutePath() + "/"
					+ fileName;
			return path;
		}

		/**
		 * 比较版本号大小
		 * 
		 * @param ver1
		 *            版本1
		 * @param ver2
		 *            版本2
		 * @return 当ver1小于ver2时返回true
		 */
		static boolean needUpdate(String ver1, String ver2) {
			// An empty ver2 never needs an update and an empty ver1 always does, so a failed
			// online lookup (null version) never forces one.
			if (TextUtils.isEmpty(ver2)) {
				return false;
			} else {
				if (TextUtils.isEmpty(ver1)) {
					return true;
				}
			}
			Log.w(TAG, ver1 + "?" + ver2);
			int result = 0;
			try {
				String[] ver1Val = ver1.split("\\.");
				String[] ver2Val = ver2.split("\\.");
				int a1Len = ver1Val != null ? ver1Val.length : 0;
				int a2Len = ver2Val != null ? ver2Val.length : 0;
				int i = 0;
				// Compares numeric parts left to right and stops at the first difference or at the
				// end of the shorter list. For 4.1.9 against 4.2.0: 4-4 gives 0, then 1-2 gives
				// -1, so the result is true. For 4.2 against 4.2.1 only two equal parts are
				// compared, so the result is false. A non-numeric part ends the loop with the
				// difference reached so far.
				while (result == 0 && i < a1Len && i < a2Len) {
					result = Integer.valueOf(ver1Val[i]) - Integer.valueOf(ver2Val[i]);
					i++;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return result < 0;
		}

		/**
		 * Copies the asset to toPath in 1 KB chunks, truncating any existing file; returns false
		 * if opening, creating or writing throws.
		 */
		static boolean retrieveApkFromAssets(Context context,
				String sourceFileName, String toPath) {
			Log.i(TAG, "Retrieve p3 from assets, from " + sourceFileName
					+ " to " + toPath);
			boolean done = false;
			try {
				InputStream is = context.getAssets().open(sourceFileName);
				File key = new File(toPath);
				key.createNewFile();
				FileOutputStream fos = new FileOutputStream(key);
				int len = -1;
				byte[] buf = new byte[1024];
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fos.close();
				is.close();
				done = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return done;
		}

		/**
		 * Posts to the main looper so worker threads may call it; a null or empty button text
		 * falls back to CONFIRM_BUTTON_DEFAULT_TEXT, and a null listener leaves the button only
		 * closing the dialog.
		 */
		static void showDialog(final Context context, final String title,
				final String message, final String buttonConfirmText,
				final DialogInterface.OnClickListener clickListener) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					new AlertDialog.Builder(context).setTitle(title)
							.setMessage(message)
							.setPositiveButton(
									TextUtils.isEmpty(buttonConfirmText) ? CONFIRM_BUTTON_DEFAULT_TEXT
											: buttonConfirmText, clickListener)
							.show();
				}
			});
		}

		static void viewApkToInstall(Context context, String path) {
			chmod("644", path);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + path),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	private PackageUpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Runs on the worker thread started by verifyVersion and blocks on the network, so it must not
	 * run on the main thread.
	 */
	private void checkUpdate(final Context context, String resource,
			final boolean showDialog) {
		// Without the bundled asset there is nothing to fall back to, so the check fails at once;
		// the error dialog appears only when showDialog is true.
		if (!Utils.assetExists(context, P3_IN_ASSETS_FILE_NAME)) {
			disMissProgressDialog();
			if (showDialog) {
				Utils.showDialog(context, "打包错误",
						"请打包 " + P3_IN_ASSETS_FILE_NAME
								+ " 到Android项目中的 assets 资源目录中", null, null);
			}
			mPackageUpdateListener.onFailure();
			return;
		}
		final String path = Utils.getCacheAbsolutePath(context,
				P3_IN_CACHE_FILE_NAME);
		PackageInfo packageInfo = Utils.getApkInfo(context, path);
		// Recopies when the cache has no parseable APK or its version is below
		// PACKAGED_P4_VERSION, then parses again so versionCode reflects the fresh copy.
		if (packageInfo == null
				|| Utils.needUpdate(packageInfo.versionName,
						PACKAGED_P4_VERSION)) {
			// 1. 若缓存不存在该升级包，则将P3升级包从Assets目录拷贝到Cache目录下
			// 2. 若缓存中的升级包版本低于4.2.0，也重新拷贝到缓存目录
			Log.i(TAG,
					"No apk had been copied to cache dir or the packaged is with higher version.");
			Utils.retrieveApkFromAssets(context, P3_IN_ASSETS_FILE_NAME, path);
			packageInfo = Utils.getApkInfo(context, path);
		}
		// 获取从assets中拷贝到cache中的P3的版本
		String versionCode = packageInfo != null ? packageInfo.versionName
				: null;

		// 检查是否有已安装的P3
		isPackageExists(WANDOUJIA_PACKAGE_NAME);
		// The call above is kept for its side effect of updating mCurrentVersion, which keeps its
		// 1.0.0 default when the package is absent.
		Log.i(TAG, "Current installed p3's version: " + mCurrentVersion);

		// 联网检查是否有新版
		String newestVersion = null;
		String urlDownload = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("resource", resource);
		try {
			// A reply holding version but no url sets newestVersion and then throws, leaving
			// urlDownload null; the later download then fails on the empty url and the asset copy
			// is restored.
			String result = HttpUtil.post(updateCheckUrl(), map, null);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				newestVersion = json.getString("version");
				urlDownload = json.getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// keepVersion is the higher of the cached and online versions: with cache 4.2.0 and online
		// 4.3.0 it becomes 4.3.0; with no reply needUpdate sees an empty ver2 and it stays 4.2.0.
		String keepVersion = versionCode;
		boolean newerVesionFound = false;
		if (Utils.needUpdate(versionCode, newestVersion)) {
			// 发现更新版本
			newerVesionFound = true;
			keepVersion = newestVersion;
		}
		// Persisted for hadBeenUpdate, which compares the installed version against it without
		// going online.
		LocalStorageHelper.putString(context,
				PREFERENCE_KEY_LAST_CHECK_VERSION, keepVersion);


		Log.i(TAG, "online: " + newestVersion + " vs assets: " + versionCode);
		// An installed version at or above keepVersion ends in success, e.g. installed 4.3.0
		// against keepVersion 4.3.0 compares equal.
		if (!Utils.needUpdate(mCurrentVersion, keepVersion)) {
			//不需要升级
			Log.i(TAG, "Perfect! No need to update, " + mCurrentVersion
					+ " had been installed.");
			LogInfo.send("plugin.updated.already.p3");
			disMissProgressDialog();
			mPackageUpdateListener.onSuccess();
			return;
		}

		// 联网版本高于assets中的版本时下载最新版
		boolean downloadFailed = newerVesionFound && !downloadWandoujia(urlDownload, path);

		// downloadWandoujia deletes path before fetching, so after a failed download the asset
		// copy is written again to leave an installable file there.
		if (downloadFailed) {
			LogInfo.send("plugin.failed.download.p3");
			// 下载不成功就拷贝
			Utils.retrieveApkFromAssets(mContext, P3_IN_ASSETS_FILE_NAME, path);
		}

		// The prompt only opens the installer and its outcome is not awaited, so the listener
		// receives onFailure below even if the user goes on to install.
		if (showDialog) {
			// 需要更新时弹框提示安装
			Utils.showDialog(context, INSTALL_TITLE, INSTALL_MESSAGE,
					INSTALL_BUTTON_TEXT, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// 自动安装下已下载好的P3
								Utils.viewApkToInstall(context, path);
							} catch (Exception e) {
								android.widget.Toast.makeText(context, "安装出错，请重试",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
								// Deleting the cached APK makes the next check recopy it from
								// assets.
								try {
									// 若安装出错，可能是因为损坏了，需要删除
									String filePath = Utils
											.getCacheAbsolutePath(context,
													P3_IN_CACHE_FILE_NAME);
									File file = new File(filePath);
									file.delete();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});
		}
		disMissProgressDialog();
		mPackageUpdateListener.onFailure();
	}

	/**
	 * Posted to the main looper because checkUpdate calls it from the worker thread; a dialog
	 * never shown or already closed is left alone.
	 */
	private void disMissProgressDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Shows or updates the progress dialog, deletes any file at path, then downloads; success
	 * counts only if the file parses as an APK whose package name equals WANDOUJIA_PACKAGE_NAME,
	 * otherwise the file is deleted again. An empty url returns false without touching the file.
	 */
	private boolean downloadWandoujia(String url, String path) {
		LogInfo.send("plugin.start.download.p3");
		if (!TextUtils.isEmpty(url)) {
			final String message = "游戏使用豌豆荚帐号登录，正在下载豌豆荚游戏服务框架，请稍候。";
			showProgressDialog(message);
			new File(path).delete();
			boolean done = Utils.fetchApkOnline(mContext, url, path);
			if (done) {
				PackageInfo info = Utils.getApkInfo(mContext, path);
				if (info == null
						|| !WANDOUJIA_PACKAGE_NAME.equals(info.packageName)) {
					new File(path).delete();
					return false;
				}
			}
			if (done) {
				LogInfo.send("plugin.done.download.p3");
				return true;
			}
		}
		return false;
	}

	/**
	 * Always returns a new instance, so listener, dialog and version state are never shared
	 * between checks.
	 */
	public static PackageUpdateManager getInstance(Context context) {
		PackageUpdateManager manager = new PackageUpdateManager(context);
		return manager;
	}

	/**
	 * Answers from the installed version and the version stored by the last check, defaulting to
	 * PACKAGED_P4_VERSION when none was stored. When the answer is false it also starts a full
	 * verifyVersion with a no-op listener and dialogs enabled, and returns before that check
	 * finishes.
	 */
	public static boolean hadBeenUpdate(Context context) {
		// 是否已安装豌豆荚，且版本最新
		final PackageUpdateManager manager = new PackageUpdateManager(context);
		boolean packageExist = manager.isPackageExists(WANDOUJIA_PACKAGE_NAME);
		boolean updated = false;
		if (packageExist) {
			String myVersion = manager.mCurrentVersion;
			Log.i(TAG, "current-version VS last-check-version:");
			String newestVersion = LocalStorageHelper.getString(context,
					PREFERENCE_KEY_LAST_CHECK_VERSION, PACKAGED_P4_VERSION);
			// 不需要更新
			updated = !Utils.needUpdate(myVersion, newestVersion);
		}
		if (!updated) {
			manager.verifyVersion(new PackageUpdateListener() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure() {
				}
			}, WandoujiaPayment.getDownloadResourceName(), true);
		}
		if (updated) {
			Log.i(TAG, "Perfect! No need to update, "
					+ manager.mCurrentVersion + " had been installed.");
			LogInfo.send("plugin.updated.already.p3");
		}
		return updated;
	}

	/**
	 * Returns false only for NameNotFoundException; as a side effect it copies a non-empty
	 * installed versionName into mCurrentVersion, which checkUpdate and hadBeenUpdate read
	 * afterwards.
	 */
	private boolean isPackageExists(String packageName) {
		boolean exists = true;
		PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, PackageManager.GET_META_DATA);
			if (!TextUtils.isEmpty(packageInfo.versionName)) {
				mCurrentVersion = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			exists = false;
		}
		return exists;
	}

	/**
	 * Reuses a dialog that is already showing by changing its message, so the check and download
	 * phases share one non-cancelable dialog.
	 */
	private void showProgressDialog(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.setMessage(message);
				} else {
					mProgressDialog = ProgressDialog.show(mContext, "", message);
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}
			}
		});
	}

	/**
	 * 更新豌豆荚游戏服务框架
	 */
	public void verifyVersion(PackageUpdateListener listener,
			final String resourceName, final boolean confirmed) {
		// The listener is stored before the thread starts so checkUpdate can reach it; an empty
		// resourceName is sent to the server as p3.
		LogInfo.send("plugin.update");
		showProgressDialog("豌豆荚版本检测中...");
		mPackageUpdateListener = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkUpdate(mContext,
						TextUtils.isEmpty(resourceName) ? "p3" : resourceName,
						confirmed);
			}
		}).start();
	}

	/**
	 * 版本验证监听器
	 * 
	 */
	public interface PackageUpdateListener {
		/**
		 * 验证失败
		 */
		void onFailure();

		/**
		 * 验证成功
		 */
		void onSuccess();
	}
}
