/*
 * Wraps a native video codec library in a decoder and an encoder, each holding an int handle that
 * the library's alloc call returns. The library is loaded once, in the static block, and only when
 * UctApi.isSuportSpeakerSwitch() is true. If loading is skipped or throws, isLoadLibSucc stays
 * false and the wrappers return false or -1 without calling native code. Each wrapper expects this
 * order: construct (alloc), doStart (send config keys, then start), encode or decode per frame,
 * doStop, then realse. realse frees the handle and sets it to 0, so later calls return early.
 */
package com.pribebex.p6300avideoapi;

import android.util.Log;
import android.view.Surface;

import com.android.uct.UctApi;

public class P6300AVideoApi {
	private static final String TAG = "P6300AVideoApi";

	public static final int VIDEO_TYPE_H263 = 1;
	public static final int VIDEO_TYPE_H264 = 2;
	public static final int VIDEO_TYPE_MPEG4 = 3;

	/**
	 * Keys sent with each value through the native SetCfg calls. The decoder sends only TYPE,
	 * WIDTH and HEIGHT, while the encoder sends all seven keys 100 through 106; P6300AVideoCfg_END
	 * is not sent anywhere here.
	 */
	public static final int P6300AVideoCfg_TYPE = 100;
	public static final int P6300AVideoCfg_WIDTH = 101;
	public static final int P6300AVideoCfg_HEIGHT = 102;
	public static final int P6300AVideoCfg_ENC_FRAME_RATE = 103;
	public static final int P6300AVideoCfg_ENC_BIT_RATE = 104;
	public static final int P6300AVideoCfg_ENC_IFRAME_STEP = 105;
	public static final int P6300AVideoCfg_ENC_PROFILE = 106;
	public static final int P6300AVideoCfg_END = 1000;
	
	/**
	 * Becomes true only after loadLibrary returns without throwing. Nearly every wrapper method
	 * checks it before touching native code.
	 */
	private static boolean isLoadLibSucc=false;
	static{
		try
		{
			// When this check returns false, no library is loaded and the flag stays false, so
			// both wrappers keep a 0 handle and return failure values.
			if(UctApi.isSuportSpeakerSwitch()){
				System.loadLibrary("P6300AVideoApi");
				isLoadLibSucc=true;
			}
		}
		catch(Throwable e)
		{
			// Catching Throwable means a failed load, such as UnsatisfiedLinkError, is logged here
			// and not raised from class initialization.
			Log.i(TAG,"load P6300AVideoApi fail:"+e.getMessage());
			e.printStackTrace();
		}
	}
	public static class Decoder {
		/**
		 * 0 means there is no native decoder. VideoDecoderAlloc sets it in the constructor and
		 * realse resets it to 0.
		 */
		private int m_nativeHandle = 0;

		public Decoder(Surface surface) {
			Log.i(TAG, "Decoder Decoder surface == null?" + (surface == null));
			if (!isLoadLibSucc)
				return;
			m_nativeHandle = VideoDecoderAlloc();
			// A null surface skips the native call, and SetSurface can attach one later.
			if (surface != null) {
				VideoDecodersetSurface(m_nativeHandle,surface);
			}
		}
		

		public void realse() {
			Log.i(TAG, "Decoder realse");
			if (!isLoadLibSucc)
				return;
			// Zeroing after release makes a second realse do nothing and makes doStart, doStop and
			// decode return their failure values.
			if (m_nativeHandle != 0) {
				VideoDecoderRelease(m_nativeHandle);
				m_nativeHandle = 0;
			}
			Log.i(TAG, "Decoder destroy");
		}

		public boolean doStart(int type, int w, int h) {
			 Log.i(TAG, "Decoder doStart type:" + type + " w:" + w + " h:" + h);

			if (!isLoadLibSucc)
				return false;

			if (m_nativeHandle == 0)
				return false;

			// The configuration is sent before VideoDecoderStart. A native start result of 0
			// becomes true and any other value becomes false.
			VideoDecoderSetCfg(m_nativeHandle, P6300AVideoCfg_TYPE, type);
			VideoDecoderSetCfg(m_nativeHandle, P6300AVideoCfg_WIDTH, w);
			VideoDecoderSetCfg(m_nativeHandle, P6300AVideoCfg_HEIGHT, h);

			int ret = VideoDecoderStart(m_nativeHandle);
			if (ret == 0) {
				return true;
			} else {
				return false;
			}
		}

		public boolean doStop() {
			Log.i(TAG, "Decoder doStop");

			if (!isLoadLibSucc)
				return false;

			if (m_nativeHandle == 0)
				return false;

			int ret = VideoDecoderStop(m_nativeHandle);
			if (ret == 0) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Returns the native result, or -1 when the library or handle is missing. dst.length is
		 * passed as the output capacity, so a null dst throws NullPointerException.
		 */
		public int decode(byte[] src, int srcLen, byte[] dst) {
			if (!isLoadLibSucc)
				return -1;

			if (m_nativeHandle == 0)
				return -1;
			return VideoDecoderDecode(m_nativeHandle, src, srcLen, dst, dst.length);
		}

		public boolean SetSurface(Surface surface) {
			 Log.i(TAG, "Decoder SetSurface surface== null?" + (surface ==
			 null));
			// This checks only the handle, not isLoadLibSucc; the handle stays 0 when loading
			// failed, so the native call is still skipped.
			if (m_nativeHandle == 0) {
				return false;
			}
			VideoDecodersetSurface(m_nativeHandle,surface);
			return true;
		}
	}

	public static class Encoder {
		/**
		 * 0 means there is no native encoder. The constructor sets it from VideoEncoderAlloc and
		 * realse resets it to 0.
		 */
		private int m_nativeHandle = 0;

		public Encoder() {
			Log.i(TAG, "Encoder Encoder");
			if (!isLoadLibSucc)
				return;
			m_nativeHandle = VideoEncoderAlloc();
		}
		public int SetDisplayString(int x, int y, byte[] str, int lineID, int displayMode, int flag){
			// Returns -1 without a handle; otherwise it returns the native result unchanged.
			if (m_nativeHandle == 0) {
				return -1;
			}
			return VideoEncoderSetDisplayString(m_nativeHandle, x, y, str, lineID, displayMode, flag);
		}
		public void realse() {
			Log.i(TAG, "Encoder realse");
			if (!isLoadLibSucc)
				return;
			if (m_nativeHandle != 0) {
				VideoEncoderRelease(m_nativeHandle);
				m_nativeHandle = 0;
			}
		}

		public boolean doStart(int type, int w, int h, int frameRate, int bitRate, int iFrameStep, int profile) {
			Log.i(TAG, "Encoder doStart type:" + type + " w:" + w + " h:" + h
					+ " frameRate:" + frameRate + " bitRate:" + bitRate
					+ " iFrameStep:" + iFrameStep + " profile:" + profile);
			if (!isLoadLibSucc)
				return false;
			if (m_nativeHandle == 0)
				return false;

			// For example, doStart(VIDEO_TYPE_H264, 640, 480, 25, ...) sends (100,2), (101,640),
			// (102,480) and (103,25), then the remaining pairs, before VideoEncoderStart.
			VideoEncoderSetCfg(m_nativeHandle, P6300AVideoCfg_TYPE, type);
			VideoEncoderSetCfg(m_nativeHandle, P6300AVideoCfg_WIDTH, w);
			VideoEncoderSetCfg(m_nativeHandle, P6300AVideoCfg_HEIGHT, h);
			VideoEncoderSetCfg(m_nativeHandle, P6300AVideoCfg_ENC_FRAME_RATE, frameRate);
			VideoEncoderSetCfg(m_nativeHandle, P6300AVideoCfg_ENC_BIT_RATE, bitRate);
			VideoEncoderSetCfg(m_nativeHandle, P6300AVideoCfg_ENC_IFRAME_STEP, iFrameStep);
			VideoEncoderSetCfg(m_nativeHandle, P6300AVideoCfg_ENC_PROFILE, profile);
			int ret = VideoEncoderStart(m_nativeHandle);
			if (ret == 0) {
				return true;
			} else {
				return false;
			}
		}

		public boolean doStop() {
			Log.i(TAG, "Encoder doStop");
			if (!isLoadLibSucc)
				return false;

			if (m_nativeHandle == 0)
				return false;

			int ret = VideoEncoderStop(m_nativeHandle);
			if (ret == 0) {
				return true;
			} else {
				return false;
			}
		}

		public boolean isLastIFrame() {
			if (!isLoadLibSucc)
				return false;
			if (m_nativeHandle == 0)
				return false;
			// Any positive native result counts as an I-frame. Zero, a negative result, a missing
			// library or a missing handle all give false.
			int ret = VideoEncoderIsIFrame(m_nativeHandle);
			if (ret > 0) {
				return true;
			} else {
				return false;
			}
		}

		public int encode(byte[] src, int srcLen, byte[] dst) {
			if (!isLoadLibSucc)
				return -1;

			if (m_nativeHandle == 0)
				return -1;
			// Works like Decoder.decode: -1 when unavailable, otherwise the native result, with
			// dst.length as the capacity.
			return VideoEncoderEncode(m_nativeHandle, src, srcLen, dst, dst.length);
		}
		
		public boolean setRecordFlag(int recordFlag) {
			Log.i(TAG, "Encoder setRecordFlag:" + recordFlag);
			
			if (!isLoadLibSucc) {
				return false;
			}
			
			if (m_nativeHandle == 0) {
				return false;
			}

			// Both record setters map a native result of 0 to true and any other value to false,
			// after the same library and handle checks.
			if (VideoEncoderEnableRecord(m_nativeHandle, recordFlag) == 0) {
				return true;
			} else {
				return false;
			}
		}
		
		public boolean setRecordPara(String userName, int secondsPerFile, int isExternalStorageCard) {
			Log.i(TAG, "Encoder setRecordPara username:" + userName
					+ "  secondsPerFile:" + secondsPerFile
					+ "  isExternalStorageCard:" + isExternalStorageCard);

			if (!isLoadLibSucc) {
				return false;
			}
			
			if (m_nativeHandle == 0) {
				return false;
			}

			if (VideoEncoderSetRecordPara(m_nativeHandle, userName, secondsPerFile, isExternalStorageCard) == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	static native int VideoEncoderAlloc();

	static native int VideoEncoderRelease(int h);

	static native int VideoEncoderSetCfg(int h, int key, int value);

	static native int VideoEncoderStart(int h);

	static native int VideoEncoderStop(int h);

	static native int VideoEncoderEncode(int h, byte[] src, int srcLen, byte[] dst, int dstLen);

	static native int VideoEncoderIsIFrame(int h);
	
	static native int VideoEncoderEnableRecord(int h, int recordFlag);
	
	static native int VideoEncoderSetRecordPara(int h, String userName, int secondsPerFile, int isExternalStorageCard);

	static native int VideoDecoderAlloc();

	static native int VideoDecoderRelease(int h);

	static native int VideoDecoderSetCfg(int h, int key, int value);

	static native int VideoDecoderStart(int h);

	static native int VideoDecoderStop(int h);

	static native int VideoDecoderDecode(int h, byte[] src, int srcLen, byte[] dst, int dstLen);

	static native int VideoDecodersetSurface(int h, Surface surface);

    static native  int VideoEncoderSetDisplayString(int h,int x,int y,byte[]  str,int lineID,int displayMode,int flag);

}
