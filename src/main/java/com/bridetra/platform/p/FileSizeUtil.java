/*
 * Measures a file by reading it fully in 512-byte chunks and summing the counts. On any exception,
 * such as a missing file, it returns what was counted so far.
 */
package com.bridetra.platform.p;

import java.io.File;
import java.io.FileInputStream;

public final class FileSizeUtil {
	public static long getFileSize(final String filePath) {
		int size = 0;
		final byte buf[] = new byte[512];
		try {
			final File file = new File(filePath);
			final FileInputStream is = new FileInputStream(file);
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				size += len;
			}
			is.close();
		} catch (Exception e) {
		}
		return size;
	}
}
