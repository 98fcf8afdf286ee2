/*
 * Wraps Android MediaCodec for AVC video. Encoder turns raw YUV frames into encoded byte arrays,
 * and Decoder feeds encoded data to a codec that renders onto a Surface. Encoder.doStart sizes a
 * scratch buffer and configures the codec. Each encoder() call then converts a frame into the
 * layout chosen by the static MOBILE_PLAT_OMX_COLOR_FMT, queues it and drains the output, and for
 * key frames it prepends the first output it stored. Decoder.doStart must likewise run before
 * decoder(), and each doStop releases its codec; the two classes share only the log tag.
 */
package com.android.uct.client.systemcodec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoCodec
{
	private static final String TAG = "VIDEO_CODEC";
	
	public static class Encoder{
	
		private static final String MIME_TYPE = "video/avc";
		private final int IFRAME_INTERVAL = 1;
		/**
		 * A negative timeout makes the first dequeue calls in encoder() wait until an input buffer
		 * is free or output is ready.
		 */
		private final int TIMEOUT_USEC = -1;
		/**
		 * Presentation time in microseconds passed to queueInputBuffer; it starts at 0 per Encoder
		 * instance and doStart does not reset it.
		 */
		private long timer = 0;
		
		private MediaCodec mediaCodecEncoder ;
		
		int mWidth;
		int mHeight;
		int mFramerate; 
		/**
		 * Holds the first output buffer the codec produces, captured once and then prepended to
		 * every key frame; doStop clears it so the next session captures it again.
		 */
		byte[] mInfo = null;
		/**
		 * Set to 1 by encoder() when the returned data is a key frame and 0 otherwise, so read it
		 * right after each call.
		 */
		public int flag = 0; 
		
		/**
		 * Picks both the color format given to the codec in doStart and the conversion done in
		 * encoder(), so set it before doStart and keep it for the session; a value other than 0 or
		 * 1 sets no color format and skips conversion.
		 */
		public static int MOBILE_PLAT_OMX_COLOR_FMT = 0;
		public static final int OMX_COLOR_FMT_YUV420P = 0; 
		public static final int OMX_COLOR_FMT_YUV420SP = 1; 
	    
		/**
		 * Scratch buffer of width*height*3/2 bytes that holds the converted input frame and is
		 * reused while a key frame's output is reassembled.
		 */
		private byte[] mEncoderData = null;
		
		@SuppressLint("NewApi")
		private static MediaCodecInfo selectCodec(String mimeType) // 找到指定mimeType的MediaCodec.MediaCodecInfo
		{
	        int numCodecs = MediaCodecList.getCodecCount();

	        for (int i = 0; i < numCodecs; i++) {
	            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

	            if (!codecInfo.isEncoder()) {
	                continue;
	            }

	            String[] types = codecInfo.getSupportedTypes();
	            for (int j = 0; j < types.length; j++) {
	                if (types[j].equalsIgnoreCase(mimeType)) {
	                    return codecInfo;
	                }
	            }
	        }
	        return null;
		}

	    @SuppressLint("NewApi")
		private static void printSupportColorFormat(MediaCodecInfo codecInfo,String mimeType){ // 打印当前mimeType的MediaCodec.MediaCodecInfo的色彩格式
	    	Log.i(TAG, "printSupportColorFormat()++");
	    	MediaCodecInfo.CodecCapabilities capabilities;
	    	 
	    	capabilities = codecInfo.getCapabilitiesForType(mimeType);
	    	 
	    	int len = capabilities.colorFormats.length;
	    	int tmpFormat = 0;
	    	for (int i = 0; i < len; i++) {
	    		tmpFormat = capabilities.colorFormats[i];
	    			Log.i(TAG, "support OMX color format: " + tmpFormat + " - " + codecInfo.getName() + " / " + mimeType);
	    	}
	    	Log.i(TAG, "printSupportColorFormat()--");
		}

		@SuppressLint("NewApi")
		public void doStart(int width, int height, int framerate, int bitrate) { // 开始编码
			Log.i(TAG, "width: " + width + ", height: " + height + ", framerate: " + framerate + ", bitrate: " + bitrate + ".");
			
			mWidth = width;
			mHeight = height;
			mFramerate = framerate;
			mEncoderData = new byte[width * height * 3 / 2];
			
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
			MediaCodecInfo codecInfo = selectCodec(MIME_TYPE);
			printSupportColorFormat(codecInfo,MIME_TYPE);
			if(MOBILE_PLAT_OMX_COLOR_FMT==OMX_COLOR_FMT_YUV420P)
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
			if(MOBILE_PLAT_OMX_COLOR_FMT==OMX_COLOR_FMT_YUV420SP)
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			
			try {
				mediaCodecEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
			} catch (IOException e) {
				throw new IllegalStateException("no " + MIME_TYPE + " encoder", e);
			}
			mediaCodecEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mediaCodecEncoder.start();
		}

		@SuppressLint("NewApi")
		public void doStop() { // 结束编码
			try { 
				mediaCodecEncoder.stop();
				mediaCodecEncoder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (mEncoderData != null) 
				mEncoderData = null;
			
			if (mInfo != null) 
				mInfo = null;
		}

		@SuppressLint("NewApi")
		public int encoder(byte[] inputData, byte[] outData) { // 开始编码
			flag = 0;
			int outBufIndex;
			int curPos = 0;
			
			if(MOBILE_PLAT_OMX_COLOR_FMT==OMX_COLOR_FMT_YUV420P)
				swapYV12toI420(inputData, mEncoderData, mWidth, mHeight);
			if(MOBILE_PLAT_OMX_COLOR_FMT==OMX_COLOR_FMT_YUV420SP)
				swapNV21toNV12(inputData, mEncoderData, mWidth, mHeight);

			try { 
				ByteBuffer[] encoderInputBuffers = mediaCodecEncoder.getInputBuffers();
				ByteBuffer[] encoderOutputBuffers = mediaCodecEncoder.getOutputBuffers();
				
				int inputBufIndex = mediaCodecEncoder.dequeueInputBuffer(TIMEOUT_USEC);
				 
				if (inputBufIndex >= 0) {
					ByteBuffer inputBuffer = encoderInputBuffers[inputBufIndex];
					inputBuffer.clear();
					inputBuffer.put(mEncoderData, 0, mEncoderData.length);
					mediaCodecEncoder.queueInputBuffer(inputBufIndex, 0, mEncoderData.length, timer, 0);
					// Advances by one frame period with integer division: 25 fps adds 40000 us and
					// 30 fps adds 33333.
					timer += 1000*1000/mFramerate;
					if(timer>=Long.MAX_VALUE)
						timer = 0;
				}
				
				// This local BufferInfo shadows the field, so this.mInfo below means the stored
				// first output.
				MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
				outBufIndex = mediaCodecEncoder.dequeueOutputBuffer(mInfo, TIMEOUT_USEC);
				 
				// Only the first dequeue waits; later ones use timeout 0, so the loop drains ready
				// buffers and ends on the first negative status, including format-change or
				// buffer-change codes.
				while (outBufIndex >= 0) {
					ByteBuffer outBuffer = encoderOutputBuffers[outBufIndex];
					byte[] outDataCut = new byte[mInfo.size];
					outBuffer.get(outDataCut);
					
					// Once the first output is stored, every later buffer is appended at curPos,
					// so outData must be large enough to hold them all.
					if (this.mInfo != null) {
						System.arraycopy(outDataCut, 0, outData, curPos, outDataCut.length);
						curPos += outDataCut.length;
					}else {
						ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outDataCut);

						// The first output is kept instead of returned, and it is accepted only if
						// its first four bytes read as the int 1.
						if (spsPpsBuffer.getInt() == 0x00000001) {
							this.mInfo = new byte[outDataCut.length];
							System.arraycopy(outDataCut, 0, this.mInfo, 0, outDataCut.length);
						}else{
							Log.i(TAG, "Exception exit!");
							return -1;
						}
					}
					mediaCodecEncoder.releaseOutputBuffer(outBufIndex, false);
					outBufIndex = mediaCodecEncoder.dequeueOutputBuffer(mInfo, 0);
				}
				
				// For a key frame the stored first output goes in front. With a 20-byte stored
				// block and 5000 frame bytes, the frame moves to offset 20 through mEncoderData
				// and 5020 is returned, so outData needs room for both.
				if (curPos > 4 && outData[4] == 0x65) {//key frame
					{flag = 1;}
					System.arraycopy(outData, 0, mEncoderData, 0, curPos);
					System.arraycopy(this.mInfo, 0, outData, 0, this.mInfo.length);
					System.arraycopy(mEncoderData, 0, outData, this.mInfo.length, curPos);
					curPos += this.mInfo.length;
				}
				
			} catch (Throwable t) {
				t.printStackTrace();
			}
			 
			return curPos;
		}

		/**
		 * Copies the Y plane and swaps the order of the two quarter-size chroma planes. For 4x4
		 * the 16 Y bytes stay, source bytes 20..23 go to 16..19, and 16..19 go to 20..23.
		 */
		private void swapYV12toI420(byte[] yv12bytes, byte[] i420bytes, int width, int height) { // 将YV12数据转换为I420数据
			System.arraycopy(yv12bytes, 0, i420bytes, 0, width * height);
			System.arraycopy(yv12bytes, width * height + width * height / 4, i420bytes, width * height, width * height / 4);
			System.arraycopy(yv12bytes, width * height, i420bytes, width * height + width * height / 4, width * height / 4);
		}
		
		/**
		 * Copies the Y plane and swaps the two bytes of each interleaved chroma pair; for 4x4, i
		 * takes 16, 18, 20 and 22.
		 */
		private void swapNV21toNV12(byte[] nv21bytes, byte[] nv12bytes, int width, int height) { // 将NV21数据转换为NV12数据
			System.arraycopy(nv21bytes, 0, nv12bytes, 0, width * height);
			for (int i = width * height; i < width * height + width * height / 2; i += 2) {
				nv12bytes[i + 1] = nv21bytes[i];
				nv12bytes[i] = nv21bytes[i + 1];
			}
		}
	}
	
	// ======================================
	// 		video decode class
	// ======================================

	public static class Decoder{
		
		/**
		 * Input buffer array fetched once in doStart and indexed by decoder().
		 */
		private ByteBuffer[] mDecodeInputBuffers; 
		private MediaCodec mediaCodecDecoder ;
		
		@SuppressLint("NewApi")
		public void doStart(int width,int height,Surface surface) { // 开始解码
			
			try {
				mediaCodecDecoder = MediaCodec.createDecoderByType("video/avc");
			} catch (IOException e) {
				throw new IllegalStateException("no video/avc decoder", e);
			}
			MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
			mediaCodecDecoder.configure(mediaFormat, surface, null, 0);
			mediaCodecDecoder.start(); 
			mDecodeInputBuffers =  mediaCodecDecoder.getInputBuffers(); 
		}

		@SuppressLint("NewApi")
		public void doStop() { // 结束解码
			try { 
				mediaCodecDecoder.stop();
				mediaCodecDecoder.release();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		@SuppressLint("NewApi")
		public void decoder(byte[] inputData, int length) { // 开始解码
		 
			int inputBufIndex = mediaCodecDecoder.dequeueInputBuffer(-1);
			if (inputBufIndex >= 0) {
				ByteBuffer inputBuffer = mDecodeInputBuffers[inputBufIndex]; 
				inputBuffer.clear();
				inputBuffer.put(inputData, 0, length); 
				mediaCodecDecoder.queueInputBuffer(inputBufIndex, 0, length, 0, 0); 
			} 

			MediaCodec.BufferInfo infoOutputBuffer = new MediaCodec.BufferInfo();
			// The first wait is up to 1000 microseconds and later ones are 0. Status codes are
			// only logged, and the loop goes on only while a buffer index returns.
			int outputBufIndex = mediaCodecDecoder.dequeueOutputBuffer(infoOutputBuffer, 1000);
			do 
			{ 
				if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					Log.i(TAG, "MediaCodec.INFO_TRY_AGAIN_LATER");
				} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					Log.i(TAG, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
				} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					Log.i(TAG, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED");
				} else if (outputBufIndex < 0) {
					Log.i(TAG, "No buffer is currently available!");
				} else {
					// Passing true renders the buffer onto the configured surface as it goes back
					// to the codec.
					mediaCodecDecoder.releaseOutputBuffer(outputBufIndex, true);
					outputBufIndex = mediaCodecDecoder.dequeueOutputBuffer(infoOutputBuffer,0);
				}
			} while (outputBufIndex >= 0);
		}
	}
	
}
