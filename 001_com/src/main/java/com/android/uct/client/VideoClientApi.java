package com.android.uct.client;

import android.content.Context;

/**
 * The engine's video client (natives of the engine library, which UctSvcApi loads): codecs,
 * video upload and download tasks.
 */
public class VideoClientApi {
	public static native int _VideoStart(Context context);

	public static native int _VideoEnd();

	public static native int _SetLogDir(String dir);

	public static native int EnableLog(int enable);

	/** @param encDec 1 encoder, 2 decoder; @return the codec handle, 0 when it fails */
	public static native int _VideoCodecAlloc(int encDec, int codecType, int width, int height, int bitRate, int fps,
			int iFramePar);

	public static native int _VideoCodecFree(int codec);

	public static native int _VideoRGBTargertSize(int width, int height);

	public static native int _Yuv420PSize(int width, int height);

	/** @return the ARGB_8888 bytes written, 0 or less when no frame */
	public static native int _VideoDecodeFrame(int codec, byte[] in, int inLen, byte[] outArgb, int outLen, int width,
			int height, int iFrameFlag);

	/** @return the bytes sent */
	public static native int VideoEncAndSendNV21(int upTask, int iFrameFlag, int codec, byte[] nv21, int previewWidth,
			int previewHeight, byte[] encodeBuf, int width, int height, int rotate);

	/** @return the upload handle */
	public static native int _StartVideoUpTask(String myDn, String ip, int port, int iPt, int width, int height,
			int bitRate, int fps, int linkType, Object upTask);

	public static native int _StopVideoUpTask(int handle);

	public static native int _SendVideoUpData(int handle, byte[] data, int len, int iFrameFlag);

	/** @return the download handle; the engine pushes frames to downTask (WriteVideoData) */
	public static native int _StartViceoDownTask(String myDn, String peerDn, String ip, int port, int iPt, int linkType,
			Object downTask);

	public static native int _StopVideoDownTask(int handle);
}
