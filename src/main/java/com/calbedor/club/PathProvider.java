package com.calbedor.club;

import java.io.File;

/**
 * Folders on the SD card the publish screen keeps its pictures in (null when no card is mounted).
 */
public class PathProvider {

	public static class StorageDir {

		/** Pictures put into posts and drafts, named in their (SIMAGE:name) tags. */
		public static File getImageDir() {
			return Constants.SaveDir.getSDCARDPublishPhoto();
		}

		/** Photos taken with the camera. */
		public static File getPictureDir() {
			File root = Constants.SaveDir.getSDCARD();
			return root == null ? null : new File(root, "camera");
		}
	}
}
