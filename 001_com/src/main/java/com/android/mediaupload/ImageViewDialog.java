/*
 * Dialog that pages through the selected entries of a shared FileInfo list in a ViewPager, one
 * page per selected file. onCreate sets the layout, initData copies the selected files into
 * filesList and inflates one item view per file, and the adapter then decodes a preview when a
 * page is instantiated and recycles it when the page is destroyed. Selection flags are read once
 * at creation, so later changes to them neither add nor remove pages. onBackPressed empties both
 * lists before the dialog closes.
 */
package com.android.mediaupload;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mediaupload.AFileManagerAdapter.FileInfo;
import com.android.mediaupload.AsyncImageListLoader.BmpCallbackInfo;
import com.android.mediaupload.AsyncImageListLoader.ImageCallback;
import com.pribebex.uct.ui.sdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageViewDialog extends Dialog implements OnPageChangeListener,
		ImageCallback {
	public int[] thumbs = null;
	private ViewPager viewPager;
	private List<File> filesList;
	private List<View> views = new ArrayList<View>();
	private LayoutInflater inflater;
	private ArrayList<FileInfo> fileInfos;
	private Context context;
	/**
	 * Holds the preview most recently decoded by instantiateItem and is overwritten on every page,
	 * so only each page's ImageView keeps its own bitmap.
	 */
	private Bitmap bitmap;

	public ImageViewDialog(Context context, ArrayList<FileInfo> fileInfos,
			int[] thumbs) {
		super(context);
		this.context = context;
		this.fileInfos = fileInfos;
		this.thumbs = thumbs;
	}

	@Override
	public void onBackPressed() {
		// Emptying views and filesList drops the adapter's page count to zero before the default
		// back handling dismisses the dialog.
		views.clear();
		filesList.clear();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_show);
		inflater = getLayoutInflater();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		initData();
		viewPager.setAdapter(new MyAdapter());
		// A limit of 1 keeps only the current page and one neighbour on each side alive, so at
		// most three previews are decoded at once; pages further away go through destroyItem and
		// lose their bitmap.
		viewPager.setOffscreenPageLimit(1);
	}

	private Bitmap getBitmap(File file) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = new FileInputStream(file.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap = BitmapFactory.decodeStream(is);
		return bitmap;
	}

	/**
	 * filesList and views are filled in the same order, so position n in the adapter always pairs
	 * the nth selected file with the nth inflated view.
	 */
	private void initData() {
		filesList = new ArrayList<File>();
		Iterator<FileInfo> it = fileInfos.iterator();
		while (it.hasNext()) {
			FileInfo fi = it.next();
			if (fi.isSelsected) {
				filesList.add(fi.file);
			}
		}
		for (int i = 0; i < filesList.size(); i++) {
			View view = inflater.inflate(R.layout.view_item, null);
			views.add(view);
		}
	}

	/**
	 * Counts selected entries in the full list at call time, which can differ from the page count
	 * if flags changed after onCreate.
	 */
	public int getSelectNum() {
		int count = 0;
		Iterator<FileInfo> it = fileInfos.iterator();
		while (it.hasNext()) {
			FileInfo fi = it.next();
			if (fi.isSelsected) {
				count += 1;
			}
		}
		return count;
	}

	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
			View view = views.get(position);
			ImageView iv = (ImageView) view.findViewById(R.id.image_view);
			BitmapDrawable drawbale = (BitmapDrawable) iv.getDrawable();
			// a document's page has no picture
			if (drawbale.getBitmap() != null) {
				drawbale.getBitmap().recycle();
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Example: "/sdcard/A.MP4" lowercases to "/sdcard/a.mp4", matches ".mp4" and takes the
			// video-thumbnail branch, while "Report.DOCX" matches ".docx" and gets no bitmap.
			View view = views.get(position);
			ImageView img = (ImageView) view.findViewById(R.id.image_view);
			String path = filesList.get(position).getAbsolutePath();
			String fileName = path.toLowerCase();
			// The extension checks ignore case; the file is decoded under its own name.
			if (fileName.endsWith(".txt") || fileName.endsWith(".doc")
					|| fileName.endsWith(".docx") || fileName.endsWith(".ppt")
					|| fileName.endsWith(".pptx") || fileName.endsWith(".xls")
					|| fileName.endsWith(".xlsx")) {
				// 文档类文件不生成预览图
				bitmap = null;
			} else if (fileName.endsWith(".mp4") || fileName.endsWith(".3gp")) {
				bitmap = ThumbnailUtils.createVideoThumbnail(path, 2);
			} else {
				bitmap = MediaProcess.getBmp(path);
			}
			img.setImageBitmap(bitmap);

			((ViewGroup) container).addView(view);
			// Returns the same instance that was added, which is what isViewFromObject compares by
			// identity.
			return views.get(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Returning false reports the image update as not handled, matching MediaGridView, which
	 * returns false when no cell carries the info as its tag.
	 */
	@Override
	public boolean onImageChanged(BmpCallbackInfo info) {
		return false;
	}

}
