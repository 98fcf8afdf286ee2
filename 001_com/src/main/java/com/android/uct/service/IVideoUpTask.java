package com.android.uct.service;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.android.uct.UCTConfig;

/** A video upload (this terminal's camera to a peer), as UCTVideoMgr drives it. */
public interface IVideoUpTask {
	boolean isSameSurface(SurfaceHolder holder);

	void init();

	int doStart(String myDn, String ip);

	boolean dispose(boolean block);

	void switchCamera();

	void switchCamera(int id);

	void NewOpenCamera(UCTConfig cfg);

	Camera getCamera();

	void CameraSetFlashMode(int flag);

	void CameraSetFocus(float x, float y);
}
