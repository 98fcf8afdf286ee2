/*
 * Wraps android.os.Environment storage lookups and lists or deletes the entries of a path,
 * optionally keeping only names that end in a dot plus one of the given extensions. Each listing
 * method returns null when the path does not exist or is a regular file, so callers must check for
 * null before iterating.
 */
package com.android.mediaupload;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 获得指定路径下的文件
 * 
 */
public class FileManager {

	/**
	 * Matching is case-sensitive: with ext {"jpg"}, "a.jpg" passes but "a.JPG" does not, and a
	 * null array rejects every name.
	 */
	public static class ExtNameFileter implements FilenameFilter {
		String[] ext;

		public ExtNameFileter(String[] ext) {
			this.ext = ext;
		}

		@Override
		public boolean accept(File dir, String filename) {
			if (this.ext == null) {
				return false;
			}
			for (String extName : this.ext) {
				if (filename.endsWith("." + extName)) {
					return true;
				}
			}
			return false;
		}
	}

	public static File getRootDirectory() {
		return Environment.getRootDirectory();
	}

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * The directory test is only !isFile, so any existing entry that is not a regular file gets
	 * listed.
	 */
	public static File[] getFiles(String path) {
		File f = new File(path);
		if (f.exists() && !f.isFile()) {
			return f.listFiles();
		} else {
			return null;
		}
	}
	
	public static String[] getFilesName(String path, String[] extName) {
		File f = new File(path);
		if (f.exists() && !f.isFile()) {
			FilenameFilter filter = new ExtNameFileter(extName);
			return f.list(filter);
		} else {
			return null;
		}
	}

	public static File[] getFiles(String path, String[] extName) {
		File f = new File(path);
		if (f.exists() && !f.isFile()) {
			FilenameFilter filter = new ExtNameFileter(extName);
			return f.listFiles(filter);
		} else {
			return null;
		}
	}

	public static File getExternalStoragePublicDirectory(String type) {
		return Environment.getExternalStoragePublicDirectory(type);
	}

	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	public static void deleteFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

}
