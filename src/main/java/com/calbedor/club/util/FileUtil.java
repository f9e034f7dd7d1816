package com.calbedor.club.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the other version's screens.
 */
public class FileUtil {

	/** Copies the file to the path, replacing a file there only when overwrite is set; false on failure. */
	public static boolean copyFile(File source, String path, boolean overwrite) {
		File target = new File(path);
		if (target.exists() && !overwrite)
			return false;
		target.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Whether the file decodes as an image. */
	public static boolean isImageFile(String path) {
		return ImageUtil.getImageSize(path)[0] > 0;
	}
}
