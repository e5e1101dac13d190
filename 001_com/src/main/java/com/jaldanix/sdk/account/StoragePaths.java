/*
 * Builds directory and file paths under a JaldaNixLib folder. The folder sits on external storage
 * when that is mounted, and otherwise in the app's private directory named after the package.
 * Every directory getter goes through resolveDirPath, which also tries to create the directory, so
 * each returned path ends in a slash.
 */
package com.jaldanix.sdk.account;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jaldanix.sdk.util.HashUtil;

import java.io.File;

public class StoragePaths {
	private static final String TAG = StoragePaths.class.getSimpleName();

	private static final String ROOT_DIR = "/JaldaNixLib/";

	public static String getRootDir(Context context) {
		return getDir(context, null);
	}

	public static String getImagesDir(Context context) {
		return getDir(context, "images/");
	}

	public static String getAudioDir(Context context) {
		return getDir(context, "audio/");
	}

	public static String getTempImageDir(Context context) {
		return getDir(context, "images/tempMessageImage/");
	}

	public static String getBackupDir(Context context) {
		return getDir(context, "backup/");
	}

	/**
	 * Creates missing parents with mkdirs, then the directory itself; both boolean results are
	 * ignored, so a failed creation raises nothing.
	 */
	public static void createDir(String dirPath) {
		if (dirPath == null) {
			throw new IllegalArgumentException(
					"createNewDir dirPath is Null");
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			File parentDir = dir.getParentFile();
			if (parentDir != null) {
				if (!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			dir.mkdir();
		}
	}

	/**
	 * A missing file reports length 0, so a missing file, an empty file and an empty path all give
	 * false.
	 */
	public static boolean isFileNotEmpty(String path){
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			if(file.length() != 0){
				return true;
			}
		}
		return false;
	}

	public static boolean moveToImagesDir(Context context, String src, String fileName) {
		File from = new File(src);
		String path = getImagePath(context, fileName);
		File to = new File(path);
		// renameTo returns false when the move fails, for example across file systems. The target
		// is the hash of fileName inside the images directory.
		return from.renameTo(to);
	}

	private static String resolveDirPath(Context context, String subDir) {
		String dir = null;
		String parentDir = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			parentDir =  Environment.getExternalStorageDirectory().getAbsolutePath();
		}else{
			parentDir = context.getDir(context.getPackageName(),Context.MODE_PRIVATE).getAbsolutePath();
		}
		dir = parentDir + ROOT_DIR;
		// Subdirectory names are appended as given and carry their own trailing slash, so
		// "images/" gives parent + "/JaldaNixLib/images/".
		if (!TextUtils.isEmpty(subDir)) {
			dir = dir + subDir;
		}
		createDir(dir);
		return dir;
	}

	public static String getDir(Context context, String subDir) {
		return resolveDirPath(context, subDir);
	}

	public static String getImagePath(Context context, String name) {
		// No separator is added because getImagesDir already ends with a slash.
		return getImagesDir(context) + HashUtil.hash(name);
	}
}
