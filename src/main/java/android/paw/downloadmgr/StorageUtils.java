/*
 * Works out where downloads can be stored on external storage and how much free space that
 * location has. On devices whose device or manufacturer name contains "samsung", the path can be
 * extended with an external_sd mount, which is detected by scanning the output of the mount
 * command. The shared static flag skipExternalSd decides whether that extension is used.
 * getAvailableSpace measures whichever path getStoragePath returns.
 */
package android.paw.downloadmgr;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class StorageUtils {

	// When true, the external_sd mount of Samsung devices is not used.
	public static boolean skipExternalSd = true;

	/**
	 * On Samsung devices this returns true without checking the mount state. It only ever sets
	 * skipExternalSd to true, when no external_sd mount is found, and never clears it.
	 */
	public static boolean isStorageReady() {
		if (isSamsungDevice()) {
			if (!hasExternalSd())
				skipExternalSd = true;
		} else {
		if (!Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED))
			return false;
		}
		return true;
	}

	public static String getStoragePath() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The flag starts true, so the suffix is added only after other code clears it and the
		// mount output mentions external_sd.
		if (isSamsungDevice() && !skipExternalSd)
			if (hasExternalSd())
				path = path + "/external_sd";
		return path;
	}

	private static boolean hasExternalSd() {
		String s = execCommand("mount");
		// A null result means the command failed. The match is a plain substring test anywhere in
		// the mount output.
		return s != null && s.indexOf("external_sd") >= 0;
	}

	/**
	 * Reads the process's standard output in chunks until end of stream and decodes each chunk
	 * with the default charset. It returns null on IOException and does not wait for the process
	 * to exit.
	 */
	public static String execCommand(String command) {
		try {
			Process p = Runtime.getRuntime().exec(command);
			InputStream is = p.getInputStream();
			byte[] buf = new byte[1024];
			int len = 0;
			StringBuilder output = new StringBuilder();
			while ((len = is.read(buf, 0, buf.length)) != -1) {
				String buffer = new String(buf, 0, len);
				output.append(buffer);
			}
			return output.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isSamsungDevice() {
		return (android.os.Build.DEVICE.toLowerCase().contains("samsung") ||
			android.os.Build.MANUFACTURER.toLowerCase().contains("samsung"));
	}

	/**
	 * Returns the free space of the storage path.
	 * @param inMegabytes true for megabytes, false for bytes
	 * @return long
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableSpace(boolean inMegabytes) {
		String path = getStoragePath();
		StatFs statFs = new StatFs(path);
		Log.v("LIFE", "AvailableBlocks \u7f01\u5c7e\u4ebd\u6d5c\u5241\ufffd\u8930\u6391\u6ae4 :  "
				+  (statFs.getBlockSize() / 1024) * statFs.getAvailableBlocks()/1024 + "MB");
		Log.v("LIFE", "[" + statFs.getBlockSize() + ","
				+ statFs.getAvailableBlocks() + "]");
		if (inMegabytes){
			long size = statFs.getBlockSize();
			long available = statFs.getAvailableBlocks();
			// The size is a long, so the product is computed in long. For example, 4096-byte
			// blocks × 262144 free blocks = 1073741824 bytes, and dividing by 1048576 gives 1024
			// MB.
			long result = (size * available / (1024 * 1024));
			return result;
		}
		long size = statFs.getBlockSize();
		return size * statFs.getAvailableBlocks();
	}
}
