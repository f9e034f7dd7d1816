/*
 * Static helpers that build picture folder paths from Constants.SaveDir, plus static slots for
 * third-party login ids; nothing is created on disk here.
 */
package com.calbedor.club;

import java.io.File;

/**
 * Folders on the SD card the other version's screens keep their pictures in (null when no card is
 * mounted), and the ids of the last third-party (SINA, QQ) login.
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
			// The File is only a path: the camera folder is not created here.
			return root == null ? null : new File(root, "camera");
		}

		/** Where saved pictures go, as the topic image viewer saves them. */
		public static String getPath() {
			File root = Constants.SaveDir.getSDCARD();
			return root == null ? null : root.getPath();
		}
	}

	/** The user ids the last SINA and QQ logins gave. */
	public static class ShareKeys {

		/**
		 * Both start empty and stay so until some code assigns them; they are shared by the whole
		 * process and are not persisted.
		 */
		public static String sinaUid = "";
		public static String qqUid = "";
	}
}
