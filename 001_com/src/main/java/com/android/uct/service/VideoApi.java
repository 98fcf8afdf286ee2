package com.android.uct.service;

import android.view.Surface;

/** The engine's video renderer: draws a download task's frames on a Surface. */
public class VideoApi {
	/** handle -1 with a null surface detaches all */
	public static native int setSurface(int handle, Surface surface);
}
