/*
 * Captures camera preview frames, encodes them and uploads them to a video server, all driven by
 * one worker thread that runs its own Looper. The outer task fills in config defaults, starts the
 * worker and waits for its Handler. It then queues an init message and only after that registers
 * as the surface callback, so surface events become messages that open, configure and preview the
 * camera on the worker. Because the camera is opened on that thread, preview frames also arrive
 * there; each frame is encoded into a reusable buffer and passed to the native send call with the
 * current upload handle. dispose quits the Looper, and the worker's exit path closes the camera,
 * stops the upload and stops the encoder.
 */
package com.android.uct.client.systemcodec;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.UCTConfig;
import com.android.uct.UctApi;
import com.android.uct.client.UCTVideoAngleDefine;
import com.android.uct.client.UctClientStub;
import com.android.uct.client.UctVideoSpeedReport;
import com.android.uct.client.VideoClientApi;
import com.android.uct.service.IVideoUpTask;
import com.android.uct.util.SystemModifyUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class UCTVideoSystemUpTask implements SurfaceHolder.Callback,  IVideoUpTask{
	/**
	 * Same value as ImageFormat.NV21. initCamera requests this preview format when the camera
	 * lists it, and again when the encoder color format flag is 1.
	 */
	public static final int NV21 = 17; // Preview Color Format

	private SurfaceHolder mSurfaceHolder;
	private Context context;
	/**
	 * Worker thread that opens, configures and closes the camera and runs the encoder, all through
	 * its message queue.
	 */
	private VideoUpThread m_upThread;
	private String videoIp;
 
	/**
	 * Does nothing; encoder setup happens on the worker when the doInit message is handled.
	 */
	@Override
	public void init() {
		
	}
	
	/**
	 * Set by dispose under the same monitor, so isSameSurface reports false once teardown has
	 * begun.
	 */
	private boolean isDisposed = false;
	public boolean isSameSurface(SurfaceHolder surfaceHolder ) {
		synchronized (this) {
			if(isDisposed){
				return false;
			}
			return mSurfaceHolder == surfaceHolder;
		}
	}

	/**
	 * The order of steps matters here: the worker must publish its Handler before doInit is
	 * posted, and doInit is queued before surface callbacks can post camera setup, so the encoder
	 * is ready before the first frame.
	 */
	public UCTVideoSystemUpTask(Context context,UctClientStub clientStub,
			UCTConfig cfg, SurfaceView view) {
		this.context = context;
		this.clientStub = clientStub;
		mUctCfg = cfg.getClone();
		// Non-positive values fall back to 5 fps, 176x144 and 100000 bit/s. A positive frame rate
		// also keeps the 1000 / frame-rate division in the worker's init away from zero.
		if (mUctCfg.video_up_FrameRate <= 0) {
			mUctCfg.video_up_FrameRate = 5;
		}
		if (mUctCfg.video_up_width <= 0) {
			mUctCfg.video_up_width = 176;
		}
		if (mUctCfg.video_up_height <= 0) {
			mUctCfg.video_up_height = 144;
		}
		if (mUctCfg.video_up_iBitRate <= 0) {
			mUctCfg.video_up_iBitRate = 100000;
		}

		// The org size keeps the requested size for the exact preview-size search. The up size can
		// later be replaced by the size the camera actually delivers.
		mUctCfg.video_org_height = mUctCfg.video_up_height;
		mUctCfg.video_org_width = mUctCfg.video_up_width;

		VideoClientApi._VideoStart(context);
		// A value of 1 makes initCamera force the NV21 preview format. The static encoder is
		// replaced on every construction.
		VideoCodec.Encoder.MOBILE_PLAT_OMX_COLOR_FMT = 1;
		videoEncoder = new VideoCodec.Encoder();

		mSurfaceHolder = view.getHolder();
		// Push buffers are needed for camera preview on older Android versions; newer ones ignore
		// the setting.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setKeepScreenOn(true);

		m_upThread = new VideoUpThread(this);
		// doInit silently drops its request while the Handler is null, so skipping this wait could
		// lose the init message.
		m_upThread.waitForStarted();

		m_upThread.doInit(mUctCfg);

		mSurfaceHolder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * The worker stops the encoder and closes the camera when this message arrives.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_upThread.do_onSurfaceDisposed(holder);
	}

	/**
	 * Camera setup waits for surfaceChanged, when the surface has a size. Repeated calls for the
	 * same Surface return early inside initCamera.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		m_upThread.do_onSurfaceCreated(holder);
	}

	/**
	 * Single-threaded owner of the camera, encoder and upload handle. Public post methods only
	 * enqueue messages under lock, and the handler does the work in arrival order.
	 */
	private static class VideoUpThread extends Thread 
		implements Handler.Callback, Camera.AutoFocusCallback, Camera.PreviewCallback {
		
		private int orgWidth = 176;
		private int orgHeight = 144;
		private int iFrameFlagIndex = 0;
		private int fpsCounter;
		private long lastTime;
		private int iFrameRate = 15;
		/**
		 * Frame interval in milliseconds, recomputed by init; for example, 5 fps gives 200.
		 */
		private int tickTime = 1000 / iFrameRate;
		/**
		 * Output buffer for one encoded frame. init reallocates it at width*height*3/2 bytes for
		 * the upload size.
		 */
		private byte[] encodeData = null;

		private Camera.Size previewSize = null;
		/**
		 * Native upload handle, where 0 means no upload is running. The start message replaces it,
		 * and the thread's exit stops it.
		 */
		volatile int m_upTaskHandle = 0;
		volatile int m_videoCodecHadle = 0;
		private long preSystemTime = 0;
		private long busyTotalTime = 0;
		private long freeTitkTotalTime = 0;
		private boolean isTooBusy = false;

		private UCTConfig mUctCfg = null;
		/**
		 * Rotation chosen for encoding by initCamera. It is 0 on the rear camera except on the
		 * listed upside-down models.
		 */
		private int encode_rocate = 90;
		/**
		 * Last myDn and IP accepted by the start message; a repeated IP is ignored.
		 */
		private String myDn = "";
		private String svcIp = "";
		private UCTVideoSystemUpTask upTask = null;
		private UctVideoSpeedReport mSpeedReport;

		private Looper myLooper = null;
		/**
		 * Created in run. It is null until the worker's Looper is ready, and every post method
		 * drops its request while it is null.
		 */
		private Handler msgHander = null;
		/**
		 * doStop clears queued messages by looping over the ids from start to init, so those three
		 * values must stay consecutive.
		 */
		private static final int MSG_ID_do_Start = 2000;
		private static final int MSG_ID_Append_Data = 2001;
		private static final int MSG_ID_doInit = 2002;
		private static final int MSG_ID_surfaceCreated = 2003;
		private static final int MSG_ID_surfaceDisposed = 2004;
		private static final int MSG_ID_switchCamera = 2005;

		private Camera camera = null;
		/**
		 * Set to -1 while an autofocus request is pending or none has run; otherwise it holds the
		 * time the last one finished.
		 */
		private long preFocusTime = -1;
		private boolean isEnableFocus = false;
		private volatile boolean isStoped = false;
		/**
		 * Guards Handler publication and every post, so a post cannot race the Looper being set up
		 * or quit.
		 */
		private Object lock = new Object();

		/**
		 * Blocks the caller until run publishes the Handler. Checking msgHander under the lock
		 * ensures a notify sent before this call is not missed.
		 */
		void waitForStarted() {

			synchronized (lock) {
				try {
					if (msgHander == null) {
						lock.wait();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The thread starts right away, so waitForStarted can be called as soon as the constructor
		 * returns.
		 */
		VideoUpThread(UCTVideoSystemUpTask upTask) {
			super();
			this.setName("VideoUpThread_1");
			this.upTask = upTask;
			isStoped = false;
			this.start();
		}

		/**
		 * Used only below SDK 9 for the front camera. It returns a camera from a vendor
		 * twin-camera jar when either framework path exists, and null when neither exists or
		 * loading throws.
		 */
		private Camera OpenHTCFontCamera() {
			boolean isExit = false;
			File file = new File(
					"/system/framework/com.htc.hardware.twinCamDevice.jar");
			if (file.exists()) {
				isExit = true;
			}
			if (!file.exists()) {
				file = new File(
						"/system/framework/com.sprint.hardware.twinCamDevice.jar");
				if (file.exists()) {
					isExit = true;
				}
			}

			if (isExit) {

				try {
					return AllocateEVOFrontFacingCamera();
				} catch (Throwable igo) {

				}
			}
			return null;
		}

		/**
		 * Picks whichever jar exists along with its matching FrontFacingCamera class, loads it
		 * through a DexClassLoader, and calls the static getFrontFacingCamera method by
		 * reflection.
		 */
		private Camera AllocateEVOFrontFacingCamera() throws SecurityException,
				NoSuchMethodException, ClassNotFoundException,
				IllegalArgumentException, IllegalAccessException,
				InvocationTargetException {

			boolean isExit = false;
			String classPath = null;
			File file = new File(
					"/system/framework/com.htc.hardware.twinCamDevice.jar");

			classPath = "com.htc.hardware.twinCamDevice.FrontFacingCamera";

			if (file.exists()) {
				isExit = true;
			}
			if (!file.exists()) {

				file = new File(
						"/system/framework/com.sprint.hardware.twinCamDevice.jar");

				classPath = "com.sprint.hardware.twinCamDevice.FrontFacingCamera";

				if (file.exists()) {
					isExit = true;
				}
			}

			if (!isExit) {
				return null;
			}
			// Without a Context, the optimized-dex output path is just /dexfiles.
			String dexOutputDir = "";
			if (upTask.context != null) {
				dexOutputDir = upTask.context.getFilesDir().getAbsolutePath();
				File mFilesDir = new File(dexOutputDir, "dexfiles");
				if (!mFilesDir.exists())
					mFilesDir.mkdirs();
			}
			dexOutputDir += "/dexfiles";

			DexClassLoader loader = new DexClassLoader(file.getAbsolutePath(),
					dexOutputDir, null, ClassLoader.getSystemClassLoader());

			Method method = loader.loadClass(classPath).getDeclaredMethod(
					"getFrontFacingCamera", null);
			Camera camera = (Camera) method.invoke(null, null);
			return camera;
		}

		/**
		 * Releases in this order: cancel autofocus, drop the frame callback, detach the display,
		 * stop preview, unlock, then release. The listed models skip both the display detach and
		 * the unlock.
		 */
		private synchronized void closeCamera() {

			if (camera != null) {

				if (isEnableFocus) {
					camera.cancelAutoFocus();
				}

				try {
					camera.setPreviewCallback(null);
					if ("BK919W".equals(android.os.Build.MODEL)
							||
							"JZX-W19".equals(android.os.Build.MODEL) ||
							"GT-I9300".equals(android.os.Build.MODEL) ||
							"Y600-U00".equals(android.os.Build.MODEL) ||
							"Lenovo A850".equals(android.os.Build.MODEL) ||
							"TLC S931".equals(android.os.Build.MODEL) ||
							"HUMMER H6".equals(android.os.Build.MODEL) ||
							"PTM406".equals(android.os.Build.MODEL) ||
							"HUAWEI G730-U00".equals(android.os.Build.MODEL)||
							"Coolpad7295".equals(android.os.Build.MODEL)||
							"HS-U980".equals(android.os.Build.MODEL)||
							"A8".equals(android.os.Build.MODEL)||
							"S600".equals(android.os.Build.MODEL)||
							"PTM406"
							.equals(android.os.Build.MODEL) ) {

					} else {
						camera.setPreviewDisplay(null);
					}

				} catch (Throwable igore) {
					igore.printStackTrace();
				}
				camera.stopPreview();

				Log.i("UCTVideoUpTask_1", "closeCamera");
				try {
					camera.setPreviewCallback(null);
				} catch (Throwable igore) {
					igore.printStackTrace();
				}
				if ("BK919W".equals(android.os.Build.MODEL) ||
						"JZX-W19".equals(android.os.Build.MODEL) ||
						"GT-I9300".equals(android.os.Build.MODEL) ||
						"Y600-U00".equals(android.os.Build.MODEL) ||
						"Lenovo A850".equals(android.os.Build.MODEL) ||
						"TLC S931".equals(android.os.Build.MODEL) ||
						"HUMMER H6".equals(android.os.Build.MODEL) ||
						"PTM406".equals(android.os.Build.MODEL) ||
						"HUAWEI G730-U00".equals(android.os.Build.MODEL)||
						"Coolpad7295".equals(android.os.Build.MODEL)||
						"HS-U980".equals(android.os.Build.MODEL)||
						"S600".equals(android.os.Build.MODEL)||
						"PTM406".equals(android.os.Build.MODEL) ||
						"A8".equals(android.os.Build.MODEL)) {

				} else {
					camera.unlock();
				}
				camera.release();
				camera = null;
				
				try {
					// Pauses after release, because switchCamera and the surface retry reopen a
					// camera shortly afterward.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Clearing the surface forces the next initCamera to reopen the camera, even for the
			// same Surface.
			surface = null;
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Records when focusing finished; onPreviewFrame uses this to schedule the next
			// request.
			preFocusTime = System.currentTimeMillis();
		}

		@Override
		public synchronized void onPreviewFrame(byte[] data, Camera camera) {
			// Log the preview frame rate once per second
			if (System.currentTimeMillis() - lastTime >= 1000) {
				Log.d("devtrace", "FPS: " + fpsCounter);
				lastTime = System.currentTimeMillis();
				fpsCounter = 0;
			}
			fpsCounter++;

			appendData(data);
			// Re-arms autofocus 2 s after the last one finished. Setting -1 first prevents a
			// second request while one is still pending.
			if (isEnableFocus) {
				if (preFocusTime != -1) {
					if (System.currentTimeMillis() - preFocusTime > 2000) {
						preFocusTime = -1;
						camera.autoFocus(this);
					}
				}
			}
		}

		private Surface surface = null;

		/**
		 * Opens the rear or front camera according to video_open_front, sets rotation, frame rate,
		 * format, size and focus mode, then starts preview into the holder. It throws after
		 * closing the camera if preview cannot start.
		 */
		private synchronized void initCamera(SurfaceHolder surfaceHolder) {

			// The same Surface is already previewing, so reopening the camera is unnecessary.
			if (this.surface == surfaceHolder.getSurface()) {
				return;
			}

			closeCamera();

			int cur_camera_orientation = -1;
			boolean isOpenFont = false;
			if (camera == null) {
				// Takes the first back-facing camera. If there is none, it falls back to camera 0
				// and records whether that one faces front.
				if (mUctCfg.video_open_front == false) {

					if (Build.VERSION.SDK_INT >= 9
							&& cur_camera_orientation == -1) {

						for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
							Camera.CameraInfo info = new Camera.CameraInfo();
							Camera.getCameraInfo(i, info);
							if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								camera = Camera.open(i);
								Log.i("UCTVideoUpTask_1","openCamera back");
								cur_camera_orientation = info.orientation;
								break;
							}
						}
						if (camera == null && Camera.getNumberOfCameras() > 0) {
							Camera.CameraInfo info = new Camera.CameraInfo();
							Camera.getCameraInfo(0, info);
							camera = Camera.open(0);
							cur_camera_orientation = info.orientation;
							isOpenFont = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
						}
					} else {
						// Before SDK 9, only the default camera can be opened this way.
						camera = Camera.open();
					}
				} else { // open front
					isOpenFont = true;
					if (Build.VERSION.SDK_INT >= 9) {

						for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
							Camera.CameraInfo info = new Camera.CameraInfo();
							Camera.getCameraInfo(i, info);
							if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								camera = Camera.open(i);
								cur_camera_orientation = info.orientation;
								Log.i("UCTVideoUpTask_1","openCamera front");
								break;
							}
						}
					} else {
						camera = OpenHTCFontCamera();
					}
					// When no front camera opens, the default camera is used and the front flag is
					// cleared, so rotation follows the rear rules.
					if (camera == null) { // 如果打开前置摄像头失败呀，再尝试打开后置摄像头。
						isOpenFont = false;
						camera = Camera.open();
					}
				}
			}

			// Camera.open() returns null on a device with no back camera; in that case nothing is
			// configured.
			if (camera == null) {
				return;
			}

			Camera.Parameters parameters = camera.getParameters();
			String camera_id = parameters.get("camera-id");
			Log.i("UCTVideoUpTask", "camera_id = " + camera_id);

			// Front selection below SDK 9 goes through vendor parameter keys: camera-id is set to
			// 2 where that key exists, otherwise video_input is set to secondary.
			if (Build.VERSION.SDK_INT < 9 && mUctCfg.video_open_front) {
				String cameraId = parameters.get("camera-id");
				if (cameraId != null) {
					parameters.set("camera-id", 2);
				} else {
					cameraId = parameters.get("video_input");
					if (cameraId != null) {
						parameters.set("video_input", "secondary");
					}
				}
			}

			// 旋转180度，即颠倒摄像头
			if ("HUMMER H6".equals(android.os.Build.MODEL) ||
					"Go G1".equals(android.os.Build.MODEL) ||
					"S600".equals(android.os.Build.MODEL) ||
					"PTM406".equals(android.os.Build.MODEL)
					) {
				// The listed models need the rear preview and encode turned 180 degrees.
				if (isOpenFont == false) {
					camera.setDisplayOrientation(180);
					encode_rocate = 180;
				}
			} else {
				encode_rocate = 0;
			}
			isEnableFocus = false;
			if (isOpenFont == true) { // 前置摄像头
				{
					// For example, with a sensor orientation of 270, (990 - 270) % 360 = 0 for
					// display and (990 - 270) % 180 = 0 for encode. An angle from
					// UCTVideoAngleDefine other than -1 overrides either value.
					encode_rocate = (990 - cur_camera_orientation) % 180;

					if (UCTVideoAngleDefine.getFontAngle() != -1) {
						camera.setDisplayOrientation(UCTVideoAngleDefine
								.getFontAngle());
					} else {
						camera.setDisplayOrientation((990 - cur_camera_orientation) % 360);
					}

					if (UCTVideoAngleDefine.getFontEncodeAngle() != -1) {
						encode_rocate = UCTVideoAngleDefine
								.getFontEncodeAngle();
					} else {
						// From SDK 9 the encode angle is the sensor orientation itself, except on
						// the listed models, where it is 0.
						if (Build.VERSION.SDK_INT >= 9) {
							encode_rocate = cur_camera_orientation;
							if (
							"TLC S931".equals(android.os.Build.MODEL) ||
							"PTM406".equals(android.os.Build.MODEL) ||
							"HUMMER H6".equals(android.os.Build.MODEL) ||
							"HUAWEI G620-L72".equals(android.os.Build.MODEL) ||
							"HD508".equals(android.os.Build.MODEL) ||
							"HS-U980".equals(android.os.Build.MODEL)||
							"A8".equals(android.os.Build.MODEL)||
							"S600"
							.equals(android.os.Build.MODEL)||
							"PTM406".equals(android.os.Build.MODEL) 
							) {
								encode_rocate = 0;
							}
						}
					}
				}
			}

			// An exact frame-rate match is used if one exists. Otherwise the scan takes the
			// running maximum and stops at the first value above the target: with rates 10, 15, 30
			// and a target of 5 it picks 10; with 15, 30 and a target of 20 it picks 30; with 10,
			// 15 and 20 it picks 15.
			List<Integer> list = parameters.getSupportedPreviewFrameRates();
			if (list != null) {
				if (list.contains(mUctCfg.video_up_FrameRate)) {
					parameters.setPreviewFrameRate(mUctCfg.video_up_FrameRate);
				} else if (list.size() > 0) {
					int maxFrameRate = 0, tmp;
					Iterator<Integer> it = list.iterator();
					while (it.hasNext()) {
						tmp = it.next();
						maxFrameRate = Math.max(maxFrameRate, tmp);
						if (maxFrameRate > mUctCfg.video_up_FrameRate) {
							break;
						}
					}
					parameters.setPreviewFrameRate(maxFrameRate);
				}

				Iterator<Integer> it = list.iterator();
				while (it.hasNext()) {
					Integer tmp = it.next();
					Log.i("UCTVideoUpTask", "SuportFrameRate = " + tmp);
					UctApi.do_WriteLog("UCTVideoUpTask SuportFrameRate = " + tmp + "\n");
				}
			}

			try {
				list = parameters.getSupportedPreviewFormats();
				if (list != null) {
					if (list.contains(NV21)) { // 设置 NV21 Preview Color Format
						parameters.setPreviewFormat(NV21);
					}
					Iterator<Integer> it = list.iterator();
					while (it.hasNext()) {
						Integer tmp = it.next();
						Log.i("UCTVideoUpTask", "SupportedPreviewFormat = "
								+ tmp);
						UctApi.do_WriteLog("UCTVideoUpTask SupportedPreviewFormat = " + tmp + "\n");
					}
				}

			} catch (Throwable igore) {
				igore.printStackTrace();
				closeCamera();
			}

			// Only an exact match for the requested size counts. Sizes checked before the match
			// are logged.
			boolean bSurportSize = false;
			List<Camera.Size> suportSizes = parameters
					.getSupportedPreviewSizes();
			if (suportSizes != null) {
				Iterator<Camera.Size> it = suportSizes.iterator();
				while (it.hasNext()) {
					Camera.Size tmpSize = it.next();
					if (tmpSize.width == mUctCfg.video_org_width
							&& tmpSize.height == mUctCfg.video_org_height) {
						bSurportSize = true;
						break;
					}
					Log.i("UCTVideoUpTask", "SupportedPreviewSize = "
							+ tmpSize.width + " X " + tmpSize.height);
					UctApi.do_WriteLog("UCTVideoUpTask SupportedPreviewSize = " + tmpSize.width + " X " + tmpSize.height + "\n");
				}
			}

			// Without an exact match the camera's current preview size stays in place, and the
			// encoder takes that size below.
			if (bSurportSize) {
				parameters.setPreviewSize(mUctCfg.video_org_width,
						mUctCfg.video_org_height);
			}

			// J2-series devices get continuous-video focus unconditionally. Others get it only
			// when listed, except one model that uses continuous-picture.
			if(SystemModifyUtils.isJ2Series()){
				parameters.setFocusMode("continuous-video");
			}else{
				List<String> focusModels = parameters.getSupportedFocusModes();
	
				if ("GT-I9502".equals(android.os.Build.MODEL)) {
					parameters.setFocusMode("continuous-picture");
				} else {
					if (focusModels.contains("continuous-video")) {
						parameters.setFocusMode("continuous-video");
					}
				}
			}
			// The encoder color flag decides the final preview format, overriding the earlier NV21
			// choice when the flag is 0.
			if (VideoCodec.Encoder.MOBILE_PLAT_OMX_COLOR_FMT == 0) {
				parameters.setPreviewFormat(ImageFormat.YV12);
			}

			if (VideoCodec.Encoder.MOBILE_PLAT_OMX_COLOR_FMT == 1) {
				parameters.setPreviewFormat(NV21);
			}
			
			camera.setParameters(parameters);

			// Reads back what the camera actually accepted, because the requested size may not
			// have been applied.
			previewSize = camera.getParameters().getPreviewSize();

			Log.i("UCTVideoUpTask", "CurrentPreviewSize = " + previewSize.width
					+ " X " + previewSize.height);
			// Frames come in the camera's size, so the encoder and its buffer, made for the
			// configured size, are made again for that one.
			if (previewSize.width != mUctCfg.video_up_width
					|| previewSize.height != mUctCfg.video_up_height) {
				// Frames arrive at the camera's size, so the encoder and its buffer are rebuilt
				// for that size. For example, if 176x144 is unsupported and the camera stays at
				// 640x480, the buffer becomes 460800 bytes.
				mUctCfg.video_up_width = previewSize.width;
				mUctCfg.video_up_height = previewSize.height;
				videoEncoder.doStop();
				init();
			}
			try {
				if ("BK919W".equals(android.os.Build.MODEL) ||
						"JZX-W19".equals(android.os.Build.MODEL) ||
						"GT-I9300".equals(android.os.Build.MODEL) ||
						"Y600-U00".equals(android.os.Build.MODEL) ||
						"Lenovo A850".equals(android.os.Build.MODEL) ||
						"TLC S931".equals(android.os.Build.MODEL) ||
						"HUMMER H6".equals(android.os.Build.MODEL) ||
						"PTM406".equals(android.os.Build.MODEL) ||
						"HUAWEI G730-U00".equals(android.os.Build.MODEL)||
						"Coolpad7295".equals(android.os.Build.MODEL) ||
						"HS-U980".equals(android.os.Build.MODEL)||
						"S600".equals(android.os.Build.MODEL)||
						"PTM406".equals(android.os.Build.MODEL) ) {

				} else {
					// The camera is locked to this process before attaching the display, except on
					// the listed models.
					camera.lock();
				}
				camera.setPreviewDisplay(surfaceHolder);
				camera.setPreviewCallback(this);
				// Preview starts only once the holder has a Surface. Recording that Surface here
				// is what makes later calls for it return early.
				if (surfaceHolder.getSurface() != null) {
					this.surface = surfaceHolder.getSurface();
					camera.startPreview();
					if (isEnableFocus) {
						preFocusTime = -1;
					}
				}
			} catch (Throwable igore) {
				igore.printStackTrace();
				// Clears the front flag and closes the camera, then rethrows. The surfaceCreated
				// handler retries 200 ms later, this time with the rear camera.
				mUctCfg.video_open_front = false;
				closeCamera();
				throw new RuntimeException(igore);
			}
		}

		/**
		 * Posts the config so encoder setup runs on the worker.
		 */
		private void doInit(UCTConfig mUctCfg) {
			synchronized (lock) {
				if (msgHander == null) {
					return;
				}
				if (this.isStoped) {
					return;
				}
				Message msg = msgHander.obtainMessage(MSG_ID_doInit, mUctCfg);
				msgHander.sendMessage(msg);
			}
		}

		private void do_onSurfaceCreated(SurfaceHolder holder) {
			synchronized (lock) {

				if (msgHander == null) {
					return;
				}
				if (this.isStoped) {
					return;
				}
				// Removing pending surface messages of both kinds means only the latest surface
				// event runs.
				msgHander.removeMessages(MSG_ID_surfaceCreated);
				msgHander.removeMessages(MSG_ID_surfaceDisposed);
				Message msg = msgHander.obtainMessage(MSG_ID_surfaceCreated,
						holder);
				msgHander.sendMessage(msg);
			}
		}

		private void do_onSurfaceDisposed(SurfaceHolder holder) {
			synchronized (lock) {
				if (msgHander == null) {
					return;
				}
				if (this.isStoped) {
					return;
				}
				msgHander.removeMessages(MSG_ID_surfaceCreated);
				msgHander.removeMessages(MSG_ID_surfaceDisposed);
				Message msg = msgHander.obtainMessage(MSG_ID_surfaceDisposed,
						holder);
				msgHander.sendMessage(msg);
			}
		}

		/**
		 * Returns -1 when the worker is not ready or has stopped, and 0 once the request is
		 * queued.
		 */
		public int doStart(String myDn, String ip) {
			synchronized (lock) {
				if (msgHander == null) {
					return -1;
				}
				if (this.isStoped) {
					return -1;
				}
				String[] data = new String[2];
				data[0] = myDn;
				data[1] = ip;

				Message msg = msgHander.obtainMessage(MSG_ID_do_Start, data);
				msgHander.sendMessage(msg);
				return 0;
			}
		}

		/**
		 * After this, every post method drops its requests. Quitting the Looper ends run, whose
		 * finally block releases the camera, upload and encoder.
		 */
		public void doStop() {

			synchronized (lock) {
				isStoped = true;
				if (msgHander != null) {
					for(int i=MSG_ID_do_Start;i<=MSG_ID_doInit;i++){
						msgHander.removeMessages(i);
					}	
				}
				if (myLooper != null) {
					myLooper.quit();
				}
			}
		}

		/**
		 * Encodes one preview frame into encodeData and sends the encoded length along with the
		 * encoder's flag on the current upload handle.
		 */
		private void appendData(byte[] data) {
			preSystemTime = System.currentTimeMillis();

			// encodeData is sized in init from the upload width and height.
			int encodelen = videoEncoder.encoder(data, encodeData);
			long temTime = System.currentTimeMillis();
			int sendLen = VideoClientApi._SendVideoUpData(m_upTaskHandle,
					 encodeData, encodelen,
					 videoEncoder.flag);
			System.out.println("dtr:="+(System.currentTimeMillis()-temTime));
			System.out.println("wwwwwwwwwwwwwwwww:"+sendLen);
			// Only positive send results count toward the speed report.
			if (sendLen > 0) {
				if (mSpeedReport != null) {
					mSpeedReport.updateDatalen(sendLen);
				}
			}
			
		}

		/**
		 * Exceptions are caught here so that one failing message does not end the Looper and
		 * trigger teardown.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			try {
				return __handleMessage(msg);
			} catch (Throwable igore) {
				igore.printStackTrace();
			}
			return true;
		}

		private boolean __handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_ID_do_Start: {
				String data[] = (String[]) msg.obj;
				String myDn = data[0];
				String ip = data[1];
				// A null IP or the IP already in use is ignored, so repeated start calls do not
				// restart the upload.
				if (ip == null) {
					return true;
				}
				if (ip.equals(this.svcIp)) {
					return true;
				}

				if (this.svcIp != null) {
					if (this.myDn != null) {
						if (m_upTaskHandle != 0) {
							if (this.svcIp.equals(ip)) {
								if (this.myDn.equals(myDn)) {
									return true;
								}
							}
						}
					}
				}

				this.myDn = myDn;
				this.svcIp = ip;

				// The old upload is stopped before a new one starts, so at most one handle is
				// live. The new task uses the current upload size and rate from mUctCfg.
				if (m_upTaskHandle != 0) {
					VideoClientApi
							._StopVideoUpTask(m_upTaskHandle);

					m_upTaskHandle = 0;
				}
				m_upTaskHandle = VideoClientApi
						._StartVideoUpTask(myDn, this.svcIp, mUctCfg.video_port,
								258, mUctCfg.video_up_width,
								mUctCfg.video_up_height,
								mUctCfg.video_up_iBitRate,
								mUctCfg.video_up_FrameRate,
								mUctCfg.video_up_iLinkType, this.upTask);
				break;
			}

			case MSG_ID_Append_Data: {
				byte data[] = (byte[]) msg.obj;
				appendData(data);
				if (camera != null) {
					// Returns the frame buffer to the camera's callback queue for reuse.
					camera.addCallbackBuffer(data);
				}
				break;
			}

			case MSG_ID_doInit: {
				// Builds the speed report from the configured rate and bit rate, then starts the
				// encoder through init.
				mUctCfg = (UCTConfig) msg.obj;
				mSpeedReport = new UctVideoSpeedReport(this.upTask.clientStub,
						mUctCfg.video_up_FrameRate,
						mUctCfg.video_up_iBitRate, true, false);

				init();
				break;
			}

			case MSG_ID_surfaceCreated: {
				SurfaceHolder holder = (SurfaceHolder) msg.obj;
				try {
					initCamera(holder);
				} catch (Throwable igov) {
					igov.printStackTrace();

					// initCamera failed, so the same holder is retried after 200 ms. By then
					// initCamera has switched to the rear camera.
					Message tmpMsg = msgHander.obtainMessage(
							MSG_ID_surfaceCreated, holder);
					msgHander.sendMessageDelayed(tmpMsg, 200);
				}
				break;
			}

			case MSG_ID_surfaceDisposed: {

				// The encoder is stopped before the camera is closed.
				videoEncoder.doStop();
				closeCamera();
				break;
			}
			// 切换前后摄像头
			case MSG_ID_switchCamera: {
				mUctCfg.video_open_front = !mUctCfg.video_open_front;// 交换前后镜头标志

				// closeCamera clears the recorded Surface, so the delayed surface message reopens
				// the camera with the flipped flag instead of returning early.
				closeCamera();
				SurfaceHolder holder = (SurfaceHolder) msg.obj;
				Message tmpMsg = msgHander.obtainMessage(MSG_ID_surfaceCreated,
						holder);

				msgHander.sendMessageDelayed(tmpMsg, 1500);
				break;

			}
			}

			return true;
		}

		/**
		 * Posts the switch for the worker to handle on its own thread.
		 */
		public void do_switchCamera(SurfaceHolder holder) {
			synchronized (lock) {
				if (msgHander == null) {
					return;
				}
				if (this.isStoped) {
					return;
				}
				Message msg = msgHander.obtainMessage(MSG_ID_switchCamera,
						holder);
				msgHander.sendMessage(msg);
			}
		}

		/**
		 * Queues a frame for the worker instead of encoding it on the caller's thread.
		 */
		public void appendData(byte[] data, Camera camera) {
			synchronized (lock) {
				if (msgHander == null) {
					return;
				}
				if (this.isStoped) {
					return;
				}
				Message msg = msgHander.obtainMessage(MSG_ID_Append_Data, data);
				boolean b = msgHander.sendMessage(msg);
				if (!b) {
					System.out.println(" send msg failed");
				}
			}
		}

		/**
		 * Starts the encoder at the upload size and sizes the buffer for a 12-bit-per-pixel frame;
		 * for example, 176x144 gives 38016 bytes.
		 */
		private void init() {

			videoEncoder.doStart(mUctCfg.video_up_width,
					mUctCfg.video_up_height, mUctCfg.video_up_FrameRate,
					mUctCfg.video_up_iBitRate);

			encodeData = new byte[mUctCfg.video_up_width
					* mUctCfg.video_up_height * 3 / 2];
			iFrameFlagIndex = 0;
			iFrameRate = mUctCfg.video_up_FrameRate;
			tickTime = 1000 / iFrameRate;
			preSystemTime = 0;
		}

		@Override
		public void run() {
			Looper.prepare();
			synchronized (lock) {
				myLooper = Looper.myLooper();
				msgHander = new Handler(myLooper, this);
				lock.notifyAll();
			}

			try {
				Looper.loop();
			} catch (Throwable igore) {
				igore.printStackTrace();
			} finally {
				closeCamera();
				if (m_upTaskHandle != 0) {
					VideoClientApi._StopVideoUpTask(m_upTaskHandle);
				}
				if (m_videoCodecHadle != 0) {
					VideoClientApi._VideoCodecFree(m_videoCodecHadle);
				}
				videoEncoder.doStop();
			}
		}
	}

	private String svcIp = "";

	/**
	 * Returns 0 even when the worker drops the request.
	 */
	public synchronized int doStart(String myDn, String ip) {
		m_upThread.doStart(myDn, ip);
		return 0;
	}

	/**
	 * Marks the task disposed and stops the worker. When block is true, it waits up to 3 s for the
	 * worker's cleanup before interrupting it. The holder callback is removed either way, and the
	 * return value is just block.
	 */
	public synchronized boolean dispose(boolean block) {
		isDisposed = true;
		if (m_upThread != null) {
			m_upThread.doStop();

			if(block){

				try {
					m_upThread.join(3 * 1000);

					if (m_upThread.isAlive()) {
						m_upThread.interrupt();
					}
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}
		mSurfaceHolder.setKeepScreenOn(false);
		mSurfaceHolder.removeCallback(this);
		return block;
	}

	private Paint mPaint = new Paint();
	private UctClientStub clientStub = null;
	/**
	 * One encoder is shared by every instance; each constructor replaces it, and the worker starts
	 * and stops it.
	 */
	private static VideoCodec.Encoder videoEncoder = null; // 只能有一个编码器，改成static类型

	private Camera.Size previewSize = null;

	private UCTConfig mUctCfg = null;

	/**
	 * The worker flips the front flag, closes the camera and reopens it on the current holder 1.5
	 * s later.
	 */
	public synchronized void switchCamera() {
		if (m_upThread != null) {
			m_upThread.do_switchCamera(mSurfaceHolder);
		}
	}

	/**
	 * Does nothing; camera switching goes through the no-argument switchCamera.
	 */
	public void switchCamera(int facing) {

	}

	public void CameraSetFlashMode(int nFlashMode) {
	}

	public void CameraSetFocus(float x, float y) {
	}

	@Override
	public void NewOpenCamera(UCTConfig localCfg) {
		return;
	}

	@Override
	public Camera getCamera() {
		return null;
	}
}
