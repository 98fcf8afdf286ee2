package com.android.mediaupload;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/** Thumbnails of a list's files, decoded on a thread of their own and handed to the main thread. */
public class AsyncImageListLoader {
	/** the longest side of a thumbnail */
	private static final int THUMB_SIDE = 256;

	public interface ImageCallback {
		/** on the main thread, once info's bitmap is decoded; @return true if it was shown */
		boolean onImageChanged(BmpCallbackInfo info);
	}

	/** One file's thumbnail: null until decoded. */
	public static class BmpCallbackInfo {
		private final String path;
		private volatile Bitmap bitmap;

		BmpCallbackInfo(String path) {
			this.path = path;
		}

		public Bitmap getBitMap() {
			return bitmap;
		}

		/** @return the bitmap if it is decoded already, else null */
		public Bitmap tryLoad() {
			return bitmap;
		}
	}

	private final ImageCallback callback;
	private final HashMap<String, BmpCallbackInfo> cache = new HashMap<String, BmpCallbackInfo>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean disposed;

	public AsyncImageListLoader(ImageCallback callback) {
		this.callback = callback;
	}

	/** @return the thumbnail of path, the same object for the same path; decoding starts on first asking */
	public synchronized BmpCallbackInfo loadDrawable(String path) {
		BmpCallbackInfo info = cache.get(path);
		if (info == null) {
			final BmpCallbackInfo created = new BmpCallbackInfo(path);
			cache.put(path, created);
			info = created;
			worker.execute(new Runnable() {
				public void run() {
					String name = created.path.toLowerCase();
					Bitmap bmp = name.endsWith(".mp4") || name.endsWith(".3gp")
							? ThumbnailUtils.createVideoThumbnail(created.path, MediaStore.Images.Thumbnails.MINI_KIND)
							: MediaProcess.getBmp(created.path, THUMB_SIDE);
					synchronized (AsyncImageListLoader.this) {
						if (disposed) {
							if (bmp != null) {
								bmp.recycle();
							}
							return;
						}
						created.bitmap = bmp;
					}
					if (created.bitmap != null) {
						main.post(new Runnable() {
							public void run() {
								if (!disposed) {
									callback.onImageChanged(created);
								}
							}
						});
					}
				}
			});
		}
		return info;
	}

	/** Stops decoding and frees the bitmaps. */
	public synchronized void dispose() {
		disposed = true;
		worker.shutdownNow();
		for (BmpCallbackInfo info : cache.values()) {
			if (info.bitmap != null) {
				info.bitmap.recycle();
			}
		}
		cache.clear();
	}
}
