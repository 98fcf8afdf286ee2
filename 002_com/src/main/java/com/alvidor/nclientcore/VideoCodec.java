/*
 * Wraps Android MediaCodec for H.265/H.264 video. Encoder turns one raw YUV frame per call into
 * compressed bytes. Decoder feeds compressed data in and hands each decoded frame to a native
 * callback. Each class must be started with doStart before its exe_ method is used, and released
 * with doStop. Both cache the codec's input and output ByteBuffer arrays at start and refresh the
 * output array when the codec reports that it changed. Encoder keeps its first output buffer and
 * copies it in front of later key frames, while Decoder records the frame geometry from format
 * changes for its accessors.
 */
package com.alvidor.nclientcore;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoCodec {
	private static final String TAG = "VIDEO_CODEC";

	public static class Encoder {
		private static final String MIME_TYPE = "video/hevc";
		private final int IFRAME_INTERVAL = 1;
		/**
		 * A negative timeout makes dequeueInputBuffer in exe_encoder wait without limit for a free
		 * input buffer.
		 */
		private final int TIMEOUT_USEC = -1;
		/**
		 * Presentation time in microseconds for the next queued frame; it starts at zero and grows
		 * by one frame period each time exe_encoder gets an input buffer.
		 */
		private long timer = 0;
		public static int MOBILE_PLAT_OMX_COLOR_FMT = 0;
		public static final int OMX_COLOR_FMT_YUV420P = 0;
		public static final int OMX_COLOR_FMT_YUV420SP = 1;
		public static final int OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar32m = 0x7FA30C04;
		public static final int OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka = 0x7FA30C03;
		public static int IFRAME_FLAG = 0;

		public boolean is_key_frame = false;
		public FileOutputStream file_;
		public FileOutputStream file_yuv_;

		public ByteBuffer[] inputBuffers;
		public ByteBuffer[] outputBuffers;

		private MediaCodec mediaCodecEncoder;
		int mWidth;
		int mHeight;
		int mFramerate;
		String type_;
		/**
		 * Copy of the first output buffer this Encoder dequeues, which MediaCodec normally emits
		 * as codec configuration data; it is prepended to later key frames.
		 */
		byte[] sps_pps = null;

		@SuppressLint("NewApi")
		private static MediaCodecInfo selectCodec(String mimeType) {

			int numCodecs = MediaCodecList.getCodecCount();

			for (int i = 0; i < numCodecs; i++) {

				MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
				if (!codecInfo.isEncoder()) {
					continue;
				}
				String[] types = codecInfo.getSupportedTypes();
				for (int j = 0; j < types.length; j++) {

					Log.d(TAG, "types:" + types[j]);
					if (types[j].equalsIgnoreCase(mimeType)) {
						return codecInfo;
					}
				}
			}
			return null;
		}

		@SuppressLint("NewApi")
		private static int SelectSupportColorFormat(
				MediaCodecInfo mediaCodecInfo, String mimeType) {

			Log.i(TAG, "printSupportColorFormat()++");

			int i420sp = 0;

			MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo
					.getCapabilitiesForType(mimeType);

			for (int i = 0; i < capabilities.colorFormats.length; i++) {
				int colorFormat = capabilities.colorFormats[i];

				Log.i(TAG, "support OMX color format: " + colorFormat + " - "
						+ mediaCodecInfo.getName() + " / " + MIME_TYPE);

				if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat) {
					i420sp = colorFormat;
					break;
				}

				else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFormat
						|| 0x7FA30C04 == colorFormat
						|| 0x7FA30C03 == colorFormat) {

					// Qualcomm packed semi-planar variants are fed as plain semi-planar
					i420sp = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

					break;
				}
			}

			Log.i(TAG, "printSupportColorFormat()--");

			if (i420sp == 0) {

				return -1;
			}

			return i420sp;
		}

		@SuppressLint("NewApi")
		public int doStart(String type, int width, int height, int framerate,
				int bitrate, int key_frame_interval) throws IOException {
			Log.i(TAG, "mime:" + type + ", width: " + width + ", height: "
					+ height + ", framerate: " + framerate + ", bitrate: "
					+ bitrate + ".");

			// type_ keeps the string as passed, or the default below when it is empty, and
			// exe_encoder's key-frame test compares against it.
			type_ = type.isEmpty() ? MIME_TYPE : type;
			mWidth = width;
			mHeight = height;
			mFramerate = framerate;

			if (type.isEmpty())
				type = MIME_TYPE;
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(type, width,
					height);
			// Bitrate arrives in kilobits per second, e.g. 2000 becomes 2,000,000 bits per second.
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);// bitRate
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
			// Frames become whole seconds by integer division, e.g. 60 frames at 30 fps gives 2.
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
					key_frame_interval / framerate);
			MediaCodecInfo mcInfo = selectCodec(type);

			if (mcInfo == null) {

				Log.e(TAG, "not Support format:" + type_);

				return -1;
			}

			int color_format = SelectSupportColorFormat(mcInfo, type);

			if (-1 == color_format) {
				Log.i(TAG, "SelectSupportColorFormat error");
				return -1;
			}

			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, color_format);
			mediaCodecEncoder = MediaCodec.createEncoderByType(type);
			mediaCodecEncoder.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			mediaCodecEncoder.start();

			// These cached arrays are indexed by the buffer indices that exe_encoder dequeues.
			inputBuffers = mediaCodecEncoder.getInputBuffers();
			outputBuffers = mediaCodecEncoder.getOutputBuffers();

			Log.i(TAG, "SelectSupportColorFormat:" + color_format);

			int ret_format = (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == color_format) ? 1
					: 2;
			return ret_format;
		}

		@SuppressLint("NewApi")
		public void doStop() {
			try {
				mediaCodecEncoder.stop();
				mediaCodecEncoder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressLint("NewApi")
		public int exe_encoder(byte[] yuv420sp, byte[] output) {
			int pos = 0;
			int filesize = yuv420sp.length;

			if (mediaCodecEncoder == null)
				return -1;

			try {
				ByteBuffer[] localInputBuffers = inputBuffers;
				ByteBuffer[] localOutputBuffers = outputBuffers;
				int inputBufferIndex = mediaCodecEncoder
						.dequeueInputBuffer(TIMEOUT_USEC);
				int numm = 0;

				if (inputBufferIndex >= 0) {
					ByteBuffer inputBuffer = localInputBuffers[inputBufferIndex];
					inputBuffer.clear();
					inputBuffer.put(yuv420sp);

					mediaCodecEncoder.queueInputBuffer(inputBufferIndex, 0,
							yuv420sp.length, timer, 0);
					// One frame period in microseconds, e.g. 33333 at 30 fps.
					timer += 1000000 / mFramerate;
					if (timer >= Long.MAX_VALUE)
						timer = 0;
				} else {
					numm++;
				}
				// Wait in microseconds allowed for the first drained buffer.
				int es = 1000;

				while (true) {
					MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
					int outputBufferIndex = mediaCodecEncoder
							.dequeueOutputBuffer(bufferInfo, es);
					// only the first dequeue waits
					es = 0;

					if (outputBufferIndex >= 0) {
						byte[] outData = new byte[bufferInfo.size];
						ByteBuffer outputBuffer = localOutputBuffers[outputBufferIndex];
						outputBuffer.position(0);
						outputBuffer.get(outData);

						// The first output is saved as sps_pps and still copied to output below,
						// so that call returns the configuration bytes.
						if (sps_pps == null) {

							sps_pps = new byte[bufferInfo.size];
							System.arraycopy(outData, 0, sps_pps, 0,
									outData.length);
						}

						else if (pos == 0) {// get key-frame

							boolean is_key_frame = false;
							mediaCodecEncoder.getName();

							if (type_.equalsIgnoreCase("video/hevc")) {

								// The HEVC NAL type is bits 1-6 of the byte after a 4-byte start
								// code; e.g. 0x26 gives (0x26 & 0x7E) >> 1 = 19, an IDR picture,
								// while 32-34 are VPS, SPS and PPS.
								int type = (outData[4] & 0x7E) >> 1;
								is_key_frame = (32 == type || 33 == type
										|| 34 == type || 19 == type);

							}

							else if (type_.equalsIgnoreCase("video/avc")) {// check h.264 is key-frame

								// For H.264 the low five bits are the NAL type; 0x65 & 0x1F = 5,
								// an IDR slice.
								is_key_frame = ((outData[4] & 0x1F) == 0x05);
							} else {
								assert (false);
							}

							if (is_key_frame) {
								System.arraycopy(sps_pps, 0, output, 0,
										sps_pps.length);
								pos += sps_pps.length;
							}
						}

						// Appends after any prepended sps_pps; pos then counts every byte written
						// in this call.
						System.arraycopy(outData, 0, output, pos,
								outData.length);
						pos += bufferInfo.size;
						mediaCodecEncoder.releaseOutputBuffer(
								outputBufferIndex, false);

					} else if (outputBufferIndex == -2) {

						// -2 is INFO_OUTPUT_FORMAT_CHANGED; the new format is read and dropped and
						// draining continues.
						mediaCodecEncoder.getOutputFormat();

					} else if (outputBufferIndex == -3) {

						// -3 is INFO_OUTPUT_BUFFERS_CHANGED: the cached array is refreshed and
						// draining ends for this call.
						outputBuffers = mediaCodecEncoder.getOutputBuffers();
						break;

					} else {

						// Any other negative index, such as INFO_TRY_AGAIN_LATER (-1), means
						// nothing more is ready.
						break;
					}
				}
			} catch (Throwable t) {
				Log.e(TAG, "exe_encoder error:" + t.toString());
				t.printStackTrace();
			}

			return pos;
		}

		/**
		 * Copies Y and swaps the two quarter-size chroma planes; for 4x4 the 4 bytes at 20 go to
		 * 16 and the 4 at 16 go to 20.
		 */
		private void swapYV12toI420(byte[] yv12bytes, byte[] i420bytes,
				int width, int height) {
			System.arraycopy(yv12bytes, 0, i420bytes, 0, width * height);
			System.arraycopy(yv12bytes, width * height
					+ (width * height / 4), i420bytes, width * height, width
					* height / 4);
			System.arraycopy(yv12bytes, width * height, i420bytes, width
					* height + (width * height / 4), width * height / 4);

		}

		/**
		 * Copies Y, then swaps each interleaved chroma byte pair, turning VU order into UV.
		 */
		private void swapNV21toNV12(byte[] nv21bytes, byte[] nv12bytes,
				int width, int height) {
			System.arraycopy(nv21bytes, 0, nv12bytes, 0, width * height);
			for (int i = width * height; i < width * height + (width * height / 2); i += 2) {
				nv12bytes[i + 1] = nv21bytes[i];
				nv12bytes[i] = nv21bytes[i + 1];

			}

		}

	}

	public static class Decoder {
		/**
		 * Opaque handle passed back unchanged to ai_on_decoder with each decoded frame.
		 */
		private final long native_obj;

		private ByteBuffer[] mDecodeInputBuffers;
		private ByteBuffer[] mDecodeOutputBuffers;
		private static final int OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar32m = 0x7FA30C04;

		private int width_;
		private int height_;
		/**
		 * Planar until an output format change reports the codec's actual format.
		 */
		private int color_format_ = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
		private int y_stride_;
		private int slice_height_;

		private MediaCodec mediaCodecDecoder;

		public Decoder(long native_obj) {
			this.native_obj = native_obj;
			Log.i(TAG, "Decoder::Decoder");
		}

		@Override
		protected void finalize() {
			Log.i(TAG, "Decoder::~Decoder");
		}

		@SuppressLint("NewApi")
		public boolean doStart(String type) throws IOException {

			if (type.isEmpty())
				type = MediaFormat.MIMETYPE_VIDEO_AVC;
			mediaCodecDecoder = MediaCodec.createDecoderByType(type);
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(type, 0, 0);
			Log.e(TAG, "Decoder::doStart:" + mediaFormat);

			try {
				mediaCodecDecoder.configure(mediaFormat, null, null, 0);
				mediaCodecDecoder.start();
			} catch (Exception e1) {
				e1.printStackTrace();
				mediaCodecDecoder.release();
				return false;
			}
			mDecodeInputBuffers = mediaCodecDecoder.getInputBuffers();
			mDecodeOutputBuffers = mediaCodecDecoder.getOutputBuffers();
			return true;
		}

		@SuppressLint("NewApi")
		public void doStop() {
			try {
				mediaCodecDecoder.stop();
				mediaCodecDecoder.release();
				Log.i(TAG, "Decoder::doStop");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private native void ai_on_decoder(ByteBuffer data, int len,
				long native_obj);

		/**
		 * Fills yuv only for the packed semi-planar format; for any other format yuv is left
		 * untouched.
		 */
		private void get_yuv(ByteBuffer data, byte[] yuv) {
			if (color_format_ == OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar32m) {
				semi420_to_i420(data, width_, height_, yuv);
			}
		}

		/**
		 * Copies Y, then splits interleaved UV pairs into a U plane followed by a V plane, reading
		 * src by absolute index so its position stays put; for 4x2, y_len is 8, src[8] and src[10]
		 * go to U at 8-9, src[9] and src[11] to V at 10-11. Rows are read as if they had no stride
		 * padding.
		 */
		private void semi420_to_i420(ByteBuffer src, int j_width, int j_height,
				byte[] bytes) {

			int y_IN, u_IN, v_IN, u_OUT, v_OUT;
			int y_len = j_width * j_height;

			// Y data
			for (int i = 0; i < y_len; i++) {
				bytes[i] = src.get(i);
			}

			// U/V data
			// YYYY YYYY UVUV -> YYYY YYYY UU VV
			y_IN = y_len;
			u_IN = y_IN;
			v_IN = u_IN + 1;
			u_OUT = y_len;
			v_OUT = u_OUT + y_len / 4;
			for (int i = 0; i < (y_len / 4); i++) {
				bytes[u_OUT++] = src.get(u_IN);
				u_IN += 2;
				bytes[v_OUT++] = src.get(v_IN);
				v_IN += 2;
			}

		}

		public int width() {
			return width_;
		}

		public int height() {
			return height_;
		}

		public int color_format() {
			return color_format_;
		}

		public int y_stride() {
			return y_stride_;
		}

		public int slice_height() {
			return slice_height_;
		}

		@SuppressLint("NewApi")
		public int exe_decoder(byte[] buf, int len) {
			int ret = 0;

			int bufsize = buf.length;

			int inputBufferIndex = mediaCodecDecoder
					.dequeueInputBuffer(-1);
			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = mDecodeInputBuffers[inputBufferIndex];
				inputBuffer.clear();
				inputBuffer.put(buf, 0, len);
				mediaCodecDecoder.queueInputBuffer(inputBufferIndex, 0, len, 0,
						0);
			}

			int es = 1000;
			while (true) {
				MediaCodec.BufferInfo infoOutputBuffer = new MediaCodec.BufferInfo();
				int outputBufferIndex = mediaCodecDecoder.dequeueOutputBuffer(
						infoOutputBuffer, es);
				// only the first dequeue waits
				es = 0;

				if (outputBufferIndex >= 0) {

					ByteBuffer data = mDecodeOutputBuffers[outputBufferIndex];

					// The native side must be done with data before releaseOutputBuffer hands it
					// back to the codec.
					ai_on_decoder(data, infoOutputBuffer.size, native_obj);
					mediaCodecDecoder.releaseOutputBuffer(outputBufferIndex,
							false);
					ret = infoOutputBuffer.size;
				} else if (outputBufferIndex == -3) {

					mDecodeOutputBuffers = mediaCodecDecoder
							.getOutputBuffers();
					Log.i(TAG,
							"MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
				} else if (outputBufferIndex == -2) {

					MediaFormat f = mediaCodecDecoder.getOutputFormat();

					// These values feed the accessors and are kept until the next format change.
					width_ = f.getInteger(MediaFormat.KEY_WIDTH);
					height_ = f.getInteger(MediaFormat.KEY_HEIGHT);

					// A reported height of 1088, which is 1080 rounded up to a multiple of 16, is
					// stored as 1080.
					if (height_ == 1088)
						height_ = 1080;

					color_format_ = f
							.getInteger(MediaFormat.KEY_COLOR_FORMAT);
					y_stride_ = f.getInteger(MediaFormat.KEY_STRIDE);
					slice_height_ = f
							.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
					infoOutputBuffer.size = (width_ * height_) * 3 / 2;

					Log.i(TAG,
							"MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:"
									+ width_ + "x" + height_ + ":"
									+ color_format_);
				} else {

					break;
				}
			}
			return ret;
		}
	}
}
