package com.calbedor.club.utility;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files and folders, and their text.
 */
public class GetFileSizeUtil {

	private static final GetFileSizeUtil sInstance = new GetFileSizeUtil();

	public static GetFileSizeUtil getInstance() {
		return sInstance;
	}

	/**
	 * Bytes in a file, or in all the files under a folder.
	 */
	public long getFileSize(File f) {
		if (f == null || !f.exists()) {
			return 0;
		}
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		File[] list = f.listFiles();
		if (list != null) {
			for (File child : list) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	public String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}
}
