/*
 * Opens the image at a given path in one fixed gallery activity through an explicit view intent.
 */
package com.android.uct.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppCallUtils {

	/**
	 * 图片查看
	 * 
	 * @param context
	 * @param path
	 */
	public static void SkimImage(Context context, String path) {
		Intent intent = new Intent();
		try {
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.parse(path);
			if (uri == null) {
				return;
			}
			intent.setData(uri);
			// Naming the class makes the intent explicit, so if that activity is absent
			// startActivity throws and the catch only logs it.
			intent.setClassName("com.android.gallery", "com.android.gallery.ui.SingleViewActivity");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
