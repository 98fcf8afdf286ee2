package com.android.mediaupload;

import java.io.File;
import java.util.ArrayList;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.uct.util.UCTUtils;

/** The files a media grid shows: from folders, or from the device's MediaStore. */
public abstract class AFileManagerAdapter extends BaseAdapter {
	public static class FileInfo {
		public File file;
		/** the MediaStore thumbnail, when there is one */
		public File thumbFile;
		public boolean isSelsected;

		public File getFile() {
			return file;
		}
	}

	private final Context context;
	private final ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();

	public AFileManagerAdapter(Context context) {
		this.context = context;
	}

	protected abstract View newView(Context context);

	protected abstract void binView(View convertView, ViewGroup parent, FileInfo fileInfo);

	public ArrayList<FileInfo> getFileInfos() {
		return fileInfos;
	}

	/** Shows the given files, and the files of the given folders, whose names end with one of extName. */
	public void setFiles(File[] files, String[] extName) {
		fileInfos.clear();
		FileManager.ExtNameFileter filter = new FileManager.ExtNameFileter(extName);
		for (File file : files) {
			File[] found = file.isDirectory() ? file.listFiles() : new File[] { file };
			for (File each : found == null ? new File[0] : found) {
				if (each.isFile() && filter.accept(each.getParentFile(), each.getName())) {
					add(each, null);
				}
			}
		}
		notifyDataSetChanged();
	}

	/** Shows the videos and/or pictures that MediaStore knows. */
	public void setMediaStore(boolean bVdieo, boolean bImage) {
		fileInfos.clear();
		if (bVdieo) {
			query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
		}
		if (bImage) {
			query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
		}
		notifyDataSetChanged();
	}

	/** As setMediaStore, each with the thumbnail MediaStore keeps of it. */
	public void setPic_VedioStore(boolean bVdieo, boolean bImage) {
		fileInfos.clear();
		if (bVdieo) {
			query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					MediaStore.Video.Thumbnails.VIDEO_ID);
		}
		if (bImage) {
			query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Thumbnails.IMAGE_ID);
		}
		notifyDataSetChanged();
	}

	private void query(Uri media, Uri thumbs, String thumbOf) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(media,
					new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA }, null, null,
					MediaStore.MediaColumns.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				add(new File(cursor.getString(1)), thumbs == null ? null : thumbnail(thumbs, thumbOf, cursor.getLong(0)));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			UCTUtils.closeCursor(cursor);
		}
	}

	private File thumbnail(Uri thumbs, String thumbOf, long id) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(thumbs, new String[] { MediaStore.MediaColumns.DATA },
					thumbOf + "=?", new String[] { String.valueOf(id) }, null);
			return cursor != null && cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			UCTUtils.closeCursor(cursor);
		}
	}

	private void add(File file, File thumbFile) {
		FileInfo info = new FileInfo();
		info.file = file;
		info.thumbFile = thumbFile;
		fileInfos.add(info);
	}

	/** Takes the entry off the list; the file stays. */
	public void removeFileInfo(FileInfo fileInfo) {
		fileInfos.remove(fileInfo);
		notifyDataSetChanged();
	}

	public void dispose() {
		fileInfos.clear();
	}

	@Override
	public int getCount() {
		return fileInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return fileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView == null ? newView(context) : convertView;
		binView(view, parent, fileInfos.get(position));
		return view;
	}
}
