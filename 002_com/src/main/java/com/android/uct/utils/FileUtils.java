package com.android.uct.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

public class FileUtils {

	/**
	 * Leaves the target directory existing: a directory path is created, a file path gets its
	 * parent created.
	 */
	public static void mkdir2(String path) {
		File file = new File(path);
		File dir = file.isDirectory() || path.endsWith(File.separator) || file.getName().indexOf('.') < 0 ? file
				: file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * @return the MD5 of the file as lower-case hex, or null when it can't be read
	 */
	public static String getFileMD5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return Hex.encodeHexString(digest.digest());
		} catch (Exception e) {
			LogHelper.e("getFileMD5", e);
			return null;
		}
	}
}
