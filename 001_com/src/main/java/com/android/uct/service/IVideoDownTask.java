package com.android.uct.service;

import android.view.SurfaceHolder;

/** A video download (video on demand, peer to this terminal), as UCTVideoMgr drives it. */
public interface IVideoDownTask {
	/** @return false once disposed */
	boolean isSame(String tel, SurfaceHolder holder);

	void startTask(String myDn, String ip);

	boolean dispose(boolean block);

	void switchCameraStopDown(String myDn, String ip);

	void setSurface(SurfaceHolder holder);

	/** a frame the engine pushes to the task */
	int WriteVideoData(byte[] buf, int len, int iFrameFlag);
}
