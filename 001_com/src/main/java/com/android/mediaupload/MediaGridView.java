/*
 * Three-column grid of media and document files backed by a VideoManagerAdapter, where tapping a
 * cell flips its FileInfo selection flag and shows or hides its check box. Image and video cells
 * get thumbnails through an AsyncImageListLoader: binView asks the loader for a BmpCallbackInfo,
 * tags the cell with it and shows any bitmap available at once, and onImageChanged later finds the
 * cell by that tag to show the finished bitmap. Document cells show a fixed icon from the thumbs
 * array instead. upLoad turns the selected files into FtpUploadInfo entries for FtpClient, asking
 * first when the total is large and Wi-Fi is off; subclasses supply the remote folder through
 * getFtpPath.
 */
package com.android.mediaupload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mediaupload.AFileManagerAdapter.FileInfo;
import com.android.mediaupload.AsyncImageListLoader.BmpCallbackInfo;
import com.android.mediaupload.AsyncImageListLoader.ImageCallback;
import com.android.mediaupload.client.FtpClient;
import com.android.mediaupload.service.FtpUploadInfo;
import com.android.uct.util.UCTUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public abstract class MediaGridView extends GridView implements
		AdapterView.OnItemClickListener, ImageCallback {


	protected AFileManagerAdapter mAdapter;
	private Context mContext;
	/**
	 * Last source given to setFiles; both are reset to empty arrays whenever a MediaStore mode is
	 * chosen.
	 */
	File[] mPathFiles;
	String[] mExtNames;

	public MediaGridView(Context context, int[] thumbs) {
		// Field initializers, including mAsyncImageLoader, run after super(context) and before
		// this body, so the loader exists before the adapter binds any cell.
		super(context);
		mContext = context;
		mAdapter = new VideoManagerAdapter(getContext(), thumbs);
		setAdapter(mAdapter);
		setNumColumns(3);
		setOnItemClickListener(this);
		Log.i("UctMediaMgr",
				"----new MediaGridView------ ");
	}

    /**
     * Cell image size used by binView; both stay 0 until the first onSizeChanged.
     */
    private int m_item_w = 0;
    private int m_item_h = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer math on the grid width: w = 1080 gives 1080 / 3 - 10 = 350 wide and 350 * 3 / 4
        // = 262 high, a 4:3 box with the fraction dropped.
        m_item_w = (w / 3) - 10;
        m_item_h = m_item_w * 3 / 4;
    }

	public ArrayList<FileInfo> getFileInfos() {
		return mAdapter.getFileInfos();
	}

	public void setFiles(File[] files, String[] extName) {
		mAdapter.setFiles(files, extName);
		mPathFiles = files;
		mExtNames = extName;
	}

	public void setMediaStore(boolean bVdieo, boolean bImage) {
		mAdapter.setMediaStore(bVdieo, bImage);
		mPathFiles = new File[0];
		mExtNames = new String[0];
	}

	public void setPic_VedioStore(boolean bVdieo, boolean bImage) {
		mAdapter.setPic_VedioStore(bVdieo, bImage);
		mPathFiles = new File[0];
		mExtNames = new String[0];
	}

	protected abstract String getFtpPath();

	/**
	 * The Wi-Fi prompt while it is open; the "No" handler clears it.
	 */
	private AlertDialog alertSysDialog = null;

	public void upLoad() {
		String ftpPath = getFtpPath();
		// An empty or null remote folder uploads nothing; otherwise a trailing slash is ensured so
		// "/up" plus "a.jpg" becomes "/up/a.jpg".
		if (TextUtils.isEmpty(ftpPath)) {
			return;
		}
		if (!ftpPath.endsWith("/")) {
			ftpPath = ftpPath + "/";
		}
		long allFileSize = 0;
		final ArrayList<FtpUploadInfo> uploadlist = new ArrayList<FtpUploadInfo>();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final FileInfo fileInfo = (FileInfo) mAdapter.getItem(i);
			if (fileInfo.isSelsected) {
				FtpUploadInfo ftpInfo = new FtpUploadInfo();
				ftpInfo.localfile = fileInfo.file.getAbsolutePath();
				// Only the last path segment becomes the remote name, e.g. "/sdcard/DCIM/a.jpg"
				// maps to ftpPath + "a.jpg", so every file lands directly in the one remote
				// folder.
				int index = ftpInfo.localfile.lastIndexOf("/");
				String fileName = ftpInfo.localfile;
				if (index != -1) {
					fileName = ftpInfo.localfile.substring(index + 1);
				}
				ftpInfo.process = 0;
				ftpInfo.ftpPath = ftpPath + fileName;
				uploadlist.add(ftpInfo);
				// 根据网络状态判断：wifi则直接传输，否则文件过大时提示是否启用wifi传输
				// 统计文件大小
				try {
					allFileSize = allFileSize
							+ getFileSize(new File(ftpInfo.localfile));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (!UCTUtils.isWifiConnected(mContext)) {
			// Converts to whole megabytes with truncation: 209,715,200 bytes gives exactly 200 and
			// triggers the prompt, while 209,715,199 bytes gives 199 and uploads at once.
			int filesize = (int) (1.0 * allFileSize / 1024 / 1024);
			if (filesize >= 200) { // 文件大于200M时，由用户选择是否启用wifi传输
				// "Yes" only opens the Wi-Fi settings, so upLoad has to be called again there; "No"
				// sends over the mobile network.
				alertSysDialog = new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("文件大小超过200M，是否使用wifi传输？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = (new Intent(
												new Intent(
														Settings.ACTION_WIFI_SETTINGS)));
										mContext.startActivity(intent);
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										alertSysDialog = null;
										// The listener captured uploadlist, so "No" sends exactly
										// the files selected when upLoad ran, even if the
										// selection changed while the dialog was open.
										FtpClient.getInstance().addUpload(uploadlist);
									}
								}).create();
				alertSysDialog.show();
			} else {
				FtpClient.getInstance().addUpload(uploadlist);
			}
		} else {
			FtpClient.getInstance().addUpload(uploadlist);
		}
	}

	/**
	 * Reads the size as the bytes available on a freshly opened stream, closing it in finally; a
	 * missing file is logged and counts as 0.
	 */
	private static long getFileSize(File f) throws Exception {
		long size = 0;
		FileInputStream fis = null;
		if (f.exists()) {
			fis = new FileInputStream(f);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	public void delete() {
		// Walks backwards so that removing an entry does not shift the indexes still to be
		// visited; only selected entries whose file still exists are passed to removeFileInfo.
		for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
			final FileInfo fileInfo = (FileInfo) mAdapter.getItem(i);
			if (fileInfo.isSelsected && fileInfo.file.exists()) {
				mAdapter.removeFileInfo(fileInfo);
			}
		}
	}

	public void disposed() {
		// The loader is disposed and dropped first, then the adapter; on a repeated call the null
		// check skips the loader.
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.dispose();
			mAsyncImageLoader = null;
		}
		mAdapter.dispose();
	}

	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final FileInfo fileInfo = (FileInfo) mAdapter.getItem(position);
		// Flips the flag on the model, then updates the tapped cell directly instead of rebinding
		// it.
		fileInfo.isSelsected = !fileInfo.isSelsected;
		setSelectedStatus(view, fileInfo.isSelsected);
	}

	private void setSelectedStatus(View view, boolean isSelected) {
		GridViewItem m = (GridViewItem) view;
		CheckBox checkBtn = (CheckBox) m.checkBtn;
		// Selection shows as the visibility of a check box that is always checked, not as its
		// checked state.
		checkBtn.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The adapter class of the grid view.
	 */
	class VideoManagerAdapter extends AFileManagerAdapter {

		/**
		 * Drawable ids indexed 0 for txt, 1 for doc/docx, 2 for ppt/pptx and 3 for xls/xlsx, so
		 * document files need at least four entries.
		 */
		private int[] mThumbs;

		public VideoManagerAdapter(Context context, int[] thumbs) {
			super(context);
			mThumbs = thumbs;
		}

		@Override
		protected View newView(Context context) {
			return new GridViewItem(context);
		}

		@Override
		protected void binView(View convertView, ViewGroup parent,
				final FileInfo fileInfo) {
			GridViewItem m = (GridViewItem) convertView;
			// The cell view is reused for other files, so the old image and tag are cleared before
			// the new size and content are set.
			m.clearImageInfo();

            //重新设置宽度和高度
            RelativeLayout.LayoutParams imageViewParas = (RelativeLayout.LayoutParams) m.imageView.getLayoutParams();
            imageViewParas.width = m_item_w;
            imageViewParas.height = m_item_h;
			
			// Matching uses the lowercased name, so "Plan.XLSX" shows mThumbs[3].
			String fileName = fileInfo.getFile().getName().toLowerCase();
			if (fileName.endsWith(".txt")) {
				setSelectedStatus(convertView, fileInfo.isSelsected);
				m.textView.setText(fileInfo.file.getName());
				m.setBgImage(mThumbs[0]);
			} else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
				setSelectedStatus(convertView, fileInfo.isSelsected);
				m.textView.setText(fileInfo.file.getName());
				m.setBgImage(mThumbs[1]);
			} else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
				setSelectedStatus(convertView, fileInfo.isSelsected);
				m.textView.setText(fileInfo.file.getName());
				m.setBgImage(mThumbs[2]);
			} else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
				setSelectedStatus(convertView, fileInfo.isSelsected);
				m.textView.setText(fileInfo.file.getName());
				m.setBgImage(mThumbs[3]);
			} else {
				// A thumbnail file is used only if it is set and still exists; otherwise the media
				// file itself is the image source.
				if (fileInfo.thumbFile != null && fileInfo.thumbFile.exists()) {
					m.thumbFile = fileInfo.thumbFile.getAbsolutePath();
				} else {
					m.thumbFile = fileInfo.file.getAbsolutePath();
				}
				setSelectedStatus(convertView, fileInfo.isSelsected);
				m.textView.setText(fileInfo.file.getName());
				// setImageInfo tags the cell with this info, which is how onImageChanged finds the
				// cell again when loading completes.
				BmpCallbackInfo bmpcallback = mAsyncImageLoader
						.loadDrawable(m.thumbFile);
				m.setImageInfo(bmpcallback);
			}
		}

	}

	private AsyncImageListLoader mAsyncImageLoader = new AsyncImageListLoader(
			this);

	@Override
	public boolean onImageChanged(BmpCallbackInfo info) {
		Boolean processed = false;
		// findViewWithTag compares tags with equals; if the cell has since been rebound to another
		// file its tag changed, so the late result is dropped and false is returned.
		View view = findViewWithTag(info);
		if (view != null) {
			GridViewItem item = (GridViewItem) view;
			item.imageLoaded(info);
			processed = true;
		}
		return processed;
	}

	class GridViewItem extends LinearLayout {

		public ImageView imageView;

		public CheckBox checkBtn;

		public TextView textView;

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
		}

		private String thumbFile;

		public void setBgImage(int drawable) {
			// Decodes the resource on every bind, with no caching.
			Bitmap bitMap = BitmapFactory.decodeResource(getResources(),
					drawable);
			imageView.setImageBitmap(bitMap);
			;
		}

		@Override
		public String toString() {
			return (String) (textView.getText().toString());
		}

		public void imageLoaded(BmpCallbackInfo info) {
			// The old drawable is always cleared first, so a null or recycled result leaves the
			// cell empty.
			clearImageDrawable();

			Bitmap bitMap = info.getBitMap();
			if (bitMap != null && !bitMap.isRecycled()) {
				Log.i("UctMediaMgr",
						"set bitMap for " + toString());
				imageView.setImageBitmap(bitMap);
				imageView.invalidate();
			} else {
				Log.i("UctMediaMgr",
						"set bitMap null for " + toString());
			}
		}

		private void clearImageDrawable() {
			Drawable drawAble = imageView.getDrawable();
			if (drawAble != null) {
				// Detaching the callback unlinks the old drawable from this view before it is
				// replaced.
				drawAble.setCallback(null);
			}
			imageView.setImageDrawable(null);
		}

		private void setImageInfo(BmpCallbackInfo info) {
			// The tag is set before tryLoad so that a result arriving later can still find this
			// cell even if nothing is shown now.
			setTag(info); // 设置当前槽位显示的图片信息

			clearImageDrawable(); // remove floating bitmap

			Bitmap bitMap = info.tryLoad();
			if (bitMap != null && !bitMap.isRecycled()) {
				Log.i("UctMediaMgr",
						"set bitMap 0 for " + toString());
				imageView.setImageBitmap(bitMap);
				imageView.invalidate();
			} else {
				Log.i("UctMediaMgr",
						"set bitMap 0 null for " + toString());
			}
		}

		public void clearImageInfo() {
			clearImageDrawable();
			setTag(null);
		}

		@SuppressWarnings("deprecation")
		public GridViewItem(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);

			RelativeLayout layout = new RelativeLayout(context);

			// Drawing a recycled bitmap would throw, so the drawable is cleared first, and any
			// Throwable from drawing is logged so the rest of the grid keeps drawing.
			imageView = new ImageView(context) {
				@Override
				public void draw(Canvas canvas) {
					// Guard against drawing a recycled bitmap
					try {
						Drawable drawAble = imageView.getDrawable();
						if (drawAble instanceof BitmapDrawable) {
							BitmapDrawable bitDrawAble = (BitmapDrawable) drawAble;

							if ((bitDrawAble.getBitmap() == null)
									|| bitDrawAble.getBitmap().isRecycled()) {
								Log.i("MediaGridView", "Drawable bitmap is recycled ");
								imageView.setImageDrawable(null);
							}
						}
						super.draw(canvas);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			};

			// Image and check box share one RelativeLayout, so the check box sits over the image's
			// bottom-right corner.
			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imageViewParams.alignWithParent = true;
			layout.addView(imageView, imageViewParams);

			checkBtn = new CheckBox(context);

			RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			checkParams.alignWithParent = true;
			checkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			layout.addView(checkBtn, checkParams);

			// Non-clickable and non-focusable, so a tap on the cell reaches the grid's onItemClick
			// instead of the check box.
			checkBtn.setChecked(true);
			checkBtn.setClickable(false);
			checkBtn.setFocusable(false);
			checkBtn.setVisibility(INVISIBLE);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 5;
			params.rightMargin = 5;
			params.leftMargin = 5;
			params.topMargin = 5;
			addView(layout, params);

			textView = new TextView(context);
			// Names wrap to at most two lines of centred 8 sp text below the image.
			textView.setMaxLines(2);
			textView.setTextSize(8);
			textView.setGravity(Gravity.CENTER);

			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 5;
			params.rightMargin = 5;
			params.leftMargin = 5;
			addView(textView, params);
		}

	}

}
