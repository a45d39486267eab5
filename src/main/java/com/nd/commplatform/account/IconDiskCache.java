/*
 * Stores icon bitmaps as PNG files in a folder of their own per id under external storage, and
 * keeps decoded bitmaps in a static weak map shared by all instances. Every disk operation first
 * checks that storage is mounted; if it is not, it does nothing and returns false, null or an
 * empty list. getBitmap updates a file's modification time on each read, and clearAll uses that
 * time to delete icons unused for more than 15 days. File names follow a url_type_name pattern,
 * which listIcons parses back into NdIcon records.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.nd.commplatform.entry.NdIcon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class IconDiskCache {

	/**
	 * The id given to the constructor; each id gets its own icon folder.
	 */
	private String folderName;
	
	/**
	 * Set only by init, and only when storage is mounted at that moment; falls back to /sdcard
	 * when the storage path is empty.
	 */
	private String baseDir;
	
	private static int instanceCount = 0;
	
	/**
	 * Keyed by full file path. Keys are weak, so an entry can disappear after garbage collection,
	 * and the file is then decoded again.
	 */
	private static WeakHashMap memCache = null;

	public IconDiskCache(String socialId) {
		folderName = socialId;
		init();
	}
	
	private static Bitmap decodeBitmap(String path, int sampleSize) {
	    if (null == memCache) {
	        memCache = new WeakHashMap();
	    }
	    Bitmap bitmap = null;
	    bitmap = (Bitmap) memCache.get(path);
	    // Decodes at full size with no density scaling; a failed decode leaves null, which callers
	    // treat as no icon.
	    if (null == bitmap) {
	        try {
	            BitmapFactory.Options opts = new BitmapFactory.Options();
	            opts.inScaled = false;
	            opts.inSampleSize = 1;
	            opts.inJustDecodeBounds = false;
	            bitmap = BitmapFactory.decodeFile(path, opts);
	            memCache.put(new String(path), bitmap);
	        } catch (Exception e) {
	            bitmap = null;
	        }
	    }
	    return bitmap;
	}

	private static void evictMemory(String path) {
	    if (null != memCache) {
	        memCache.remove(path);
	    }
	}
	
	private NdIcon parseIcon(String fileName) {
		NdIcon icon = null;
		// A name such as abc_2_head gives url abc, type 2 and name head. A name that does not
		// split into exactly three parts gives null, and a non-numeric middle part throws
		// NumberFormatException.
		String[] fileNamePart = fileName.split("_");
		if (isValidIconName(fileNamePart)) {
			int i = 0;
			icon = new NdIcon();
			icon.setUrl(fileNamePart[i++]);
			icon.setType(Integer.parseInt(fileNamePart[i++]));
			icon.setName(fileNamePart[i]);
			icon.setBitmap((Bitmap)null);
		}
		
		return icon;
	}
	
	private String getIconPath(String iconName) {
		// The full path is baseDir/ndcommplatform/icon/folderName/iconName.
		return new StringBuilder(100).append(baseDir).append(File.separator)
				.append("ndcommplatform/icon").append(File.separator)
				.append(folderName).append(File.separator)
				.append(iconName).toString();
	}

	private static boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	private String getIconDirPath() {
		return new StringBuilder(100).append(baseDir).append(File.separator)
		.append("ndcommplatform/icon").append(File.separator)
		.append(folderName).append(File.separator).toString();
	}

	/**
	 * 最底层操作
	 * 
	 * @param iconName
	 * @return
	 */
	public Bitmap getBitmap(String iconName, int sampleSize) {
		Bitmap icon = null;
		if (isStorageMounted()) {
			String filePath = getIconPath(iconName);
			try {
				icon = decodeBitmap(filePath, sampleSize);
				new File(filePath).setLastModified(System.currentTimeMillis());//使用文件进行刷新，避免cach被刷除
			} catch (Exception e) {
				// error
			}
		}
		return icon;
	}

	public void init() {
		if (isStorageMounted()) {
			try {
				baseDir = Environment.getExternalStorageDirectory().getPath();
				if (baseDir == null || baseDir.equals("")) {
					baseDir = "/sdcard";
				}
				new File(getIconDirPath()).mkdirs();
			} catch (Exception e) {
				// error
			}
		}
	}

	public boolean deleteIcon(String iconName) {
		// A missing file counts as deleted and returns true; a file that is actually deleted is
		// also removed from the memory map.
		boolean ret = false;
		if (isStorageMounted()) {
			String filePath = getIconPath(iconName);
			try {
				File file = new File(filePath);
				if (file.exists()) {
					ret = file.delete();
					evictMemory(filePath);
				} else {
					ret = true;
				}
			} catch (Exception e) {
				// error
			}
		}
		return ret;
	}

	/**
	 * 最底层的专用操作
	 * 
	 * @param icon
	 * @return
	 */
	public boolean saveBitmap(String iconName, Bitmap icon) {
		boolean ret = false;
		// Encodes to PNG in memory first, then replaces any existing file; returns true only when
		// the write completes.
		if (null != iconName && 0 != iconName.length() && null != icon && isStorageMounted()) {
			String fullPath = getIconPath(iconName);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				icon.compress(Bitmap.CompressFormat.PNG, 100, baos);

				File f = new File(fullPath);
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();

				FileOutputStream fos = new FileOutputStream(f);
				fos.write(baos.toByteArray());
				fos.close();
				ret = true;
			} catch (Exception e) {
				// error
			}
		}
		return ret;
	}

	/**
	 * Returns true when the entry is missing or was deleted. A file last used more than 15 whole
	 * days ago goes through deleteIcon, which builds the path from this instance's folder and
	 * clears the memory entry; an empty file is deleted directly. At 16 days, 16 > 15 and the file
	 * is deleted; at 15.9 days, the division truncates to 15 and the file is kept. Future
	 * timestamps and directories are kept.
	 */
	boolean cleanIfStale(String baseDir, String iconName) {
		boolean ret = false;
		String path = new StringBuilder(baseDir).append(iconName).toString();
		try {
			File iconFile = new File(path);
			if (iconFile.exists()) {
				if (iconFile.isDirectory()) {
					ret = false;
				} else {
					long lastUsed = iconFile.lastModified();
					long timeNow = System.currentTimeMillis();
					long duration = timeNow - lastUsed;
					final long day = 1000 * 60 * 60 * 24;
					if ((timeNow > lastUsed) && (duration / day > 15)) {
						deleteIcon(iconName);
						ret = true;
					} else {
						long length = iconFile.length();
						if (length <= 0) {
							iconFile.delete();
							ret = true;
						}
					}
				}
			} else {	// 如果文件夹或文件不存在，则直接认为可清理
				ret = true;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	boolean isValidIconName(String[] fileNameParts) {
		return fileNameParts.length == 3;
	}

	public ArrayList listIcons() {
		ArrayList icons = new ArrayList();
		if (isStorageMounted()) {
			File iconDir = new File(getIconDirPath());
			icons = new ArrayList();
			try {
				// A null listing or any parse failure lands in the catch, which returns an empty
				// list rather than a partial one.
				String[] allFiles = iconDir.list();
				for (int index = 0; index < allFiles.length; index++) {
					NdIcon ndIcon = parseIcon(allFiles[index]);
					if (parseIcon(allFiles[index]) != null) {
						icons.add(ndIcon);
					}
				}
			} catch (Exception e) {
				// error
				icons.clear();
			}
		}
		return icons;
	}

	/**
	 * 清除图标目录中超过15天未使用或为空的文件
	 */
	public void clearAll() {
		if (isStorageMounted()) {
			String iconDir = getIconDirPath();
			File ndDirectory = new File(iconDir);
			String[] fileNames = ndDirectory.list();
			// A null listing, as for a missing folder, skips the loop.
			if (fileNames != null)
				for (String name : fileNames) {
					cleanIfStale(iconDir, name);
				}
		}
	}
}
