/*
 * Records camera video with MediaRecorder into a local socket pipe and forwards the encoded bytes
 * to an upload task opened through UctSvcApi. The outer class receives surface callbacks and
 * public calls and turns each one into a message for VideoUpThread, a Looper thread that holds the
 * camera, recorder, pipe and upload handle, so every change to that state runs on one thread. The
 * constructor starts the thread, waits for its Handler, then queues init, which builds the
 * profile, opens the pipe and starts a read loop that reschedules itself. Recording begins only
 * once both a surface holder and a nonzero upload handle (from doStart) exist. dispose queues a
 * quit at the front of the queue, and the thread's finally block drains the pipe, releases the
 * camera and recorder and stops the upload.
 */
package com.android.uct.client;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.UCTConfig;
import com.android.uct.service.IVideoUpTask;
import com.android.uct.service.UctSvcApi;

import java.io.File;

/**
 * IVideoUpTask的实现类，使用MediaRecorder录制视频并通过管道上传
 */
public final class UctVideoUpTask_ByRecorder implements
		SurfaceHolder.Callback, IVideoUpTask {
	/**
	 * Used by the worker thread to report failures through UCT_VideoUpStatus, always with status
	 * code 0.
	 */
	private UctClientStub clientStub = null;
	/**
	 * The worker receives this same object through doInit, so its switchCamera toggle of
	 * video_open_front changes this object too.
	 */
	private UCTConfig mUctCfg = null;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private VideoUpThread m_upThread;
	private Context context;
	/**
	 * Written by dispose and read by isSameSurface, both under this object's monitor.
	 */
	private boolean isDisposed = false;

	/**
	 * Returns false after dispose even when the holder matches.
	 */
	public boolean isSameSurface(SurfaceHolder holder) {
		synchronized (this) {
			if (isDisposed) {
				return false;
			}
			return mSurfaceHolder == holder;
		}
	}

	/** 视频上传线程。 */
	private static class VideoUpThread extends Thread implements
			Handler.Callback, MediaRecorder.OnErrorListener {
		/**
		 * Null until MSG_ID_doInit is handled; getProfile and openMediaRecorder dereference it, so
		 * they rely on doInit being queued first, which the outer constructor does before
		 * registering surface callbacks.
		 */
		private UCTConfig mUctCfg = null;
		/**
		 * myDn and svcIp start empty, so the first MSG_ID_do_Start with any non-empty ip counts as
		 * a change and starts an upload.
		 */
		private String myDn = "";// 平台AA的dn地址
		private String svcIp = "";// 平台AA的ip
		private UctVideoUpTask_ByRecorder upTask = null;
		private Looper myLooper = null;
		private Handler msgHander = null;
		private SurfaceHolder holder;
		// 自定义消息ID。
		private static final int MSG_ID_do_Start = 2000;
		/**
		 * doStop clears the queue by looping over every ID from MSG_ID_do_Start to
		 * MSG_ID_ResetForConfig (2000 to 2005), so IDs placed in that range are cleared on stop;
		 * MSG_ID_Quit is set apart at 2100.
		 */
		private static final int MSG_ID_doInit = MSG_ID_do_Start + 1;
		private static final int MSG_ID_surfaceCreated = MSG_ID_do_Start + 2;
		private static final int MSG_ID_surfaceDisposed = MSG_ID_do_Start + 3;
		private static final int MSG_ID_ReadSocketData = MSG_ID_do_Start + 4;
		private static final int MSG_ID_ResetForConfig = MSG_ID_do_Start + 5;
		private static final int MSG_ID_switchCamera =  MSG_ID_do_Start + 6;
		private static final int MSG_ID_Quit = MSG_ID_do_Start + 100;
		private Camera camera = null;
		/** 视频上传句柄，如果为0，代表尚未开始 */
		private int m_upTaskHandle = 0;
		/**
		 * Becomes true when LoadMpeg4Config returns 0 or when any SendVideoUpData call returns
		 * something other than -1; while false after a recorder opens, tryStart schedules a reopen
		 * in 2000 ms.
		 */
		private boolean m_upTaskConfigOk = false;
		private MediaRecorder mediarecorder = null;
		private boolean m_recorderStarted = false;
		private boolean m_recorderFailed = false;
		/**
		 * Built by doInit; openMediaRecorder builds it only if still null, and a camera switch
		 * reuses it unchanged.
		 */
		private CamcorderProfile camcorderProfile = null;
		/**
		 * Set by doStop from the caller's thread; the posting helpers and the message handler read
		 * it under lock.
		 */
		private volatile boolean isStoped = false;//线程自身会检测，外部也可以修改他
		/**
		 * Guards creation of msgHander (wait/notify) and pairs every isStoped check with message
		 * posting, so nothing is posted after doStop has cleared the queue.
		 */
		private Object lock = new Object();
		private UctLocalSocketPipe pipe = null;

		VideoUpThread(UctVideoUpTask_ByRecorder upTask) {
			this.setName("VideoUpThread");
			// The millisecond suffix gives each task its own pipe name; the recorder writes to the
			// pipe's output descriptor and readPipeData reads its input stream.
			pipe = new UctLocalSocketPipe("UctVideoUp"
					+ System.currentTimeMillis());
			this.upTask = upTask;
			this.isStoped = false;
			this.start();
		}

		/**
		 * run sets msgHander and calls notifyAll under the same lock, so the wakeup cannot be
		 * missed; if interrupted it returns with msgHander possibly null, and the do* helpers then
		 * post nothing.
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
		 * Picks the first camera whose facing matches video_open_front, any non-front camera
		 * counting as back; e.g. camera 0 back, camera 1 front, video_open_front true gives c = 1.
		 * With no match, SDK below 9, or a failing per-camera lookup, the default camera's
		 * low-quality profile is used. Codec and container are then forced to MPEG-4, and frame
		 * rate, width, height and bit rate are overridden only by positive config values.
		 */
		private CamcorderProfile getProfile() {
			/** 选中的摄像头编号，-1表示未找到 */
			int c = -1;
			if (Build.VERSION.SDK_INT >= 9) {
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						if (mUctCfg.video_open_front) {
							c = i;
							break;
						}
					} else {
						if (!mUctCfg.video_open_front) {
							c = i;
							break;
						}
					}
				}
			}
			CamcorderProfile profile = null;
			if (c == -1) {
				profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			} else {
				try {
					profile = CamcorderProfile
							.get(c, CamcorderProfile.QUALITY_LOW);
				} catch (Throwable e) {
					e.printStackTrace();
					profile = CamcorderProfile
							.get(CamcorderProfile.QUALITY_LOW);
				}
			}
			// 重设一下编码
			profile.videoCodec = MediaRecorder.VideoEncoder.MPEG_4_SP;
			profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;

			// 重设帧率等信息
			if (mUctCfg.video_up_FrameRate > 0) {
				profile.videoFrameRate = mUctCfg.video_up_FrameRate;
			}
			if (mUctCfg.video_up_width > 0) {
				profile.videoFrameWidth = mUctCfg.video_up_width;
			}
			if (mUctCfg.video_up_height > 0) {
				profile.videoFrameHeight = mUctCfg.video_up_height;
			}
			if (mUctCfg.video_up_iBitRate > 0) {
				profile.videoBitRate = mUctCfg.video_up_iBitRate;
			}
			return profile;
		}

		/** 打开相机录制视频 */
		private void openMediaRecorder(SurfaceHolder holder) throws Throwable {
			// 录制视频之前先读取管道中的数据
			readPipeData();
			// Also releases the camera, so a fresh one is opened below.
			closeMediaRecorder();
			if (camcorderProfile == null) {
				camcorderProfile = getProfile();
			}
			m_recorderFailed = false;
			mediarecorder = new MediaRecorder();
			int CAMERA_FACING_FRONT_angle = 0;// 前置摄像头的角度
			int CAMERA_FACING_BACK_angle = 0;// 后置摄像头的角度
			if (Build.VERSION.SDK_INT >= 9) {
				if (Build.VERSION.SDK_INT >= 9 && mUctCfg.video_open_front) {
					// The first front camera found is opened and kept. With
					// back selected, or no front camera, the default one is opened below.
					for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						Camera.getCameraInfo(i, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 前置摄像头
							camera = Camera.open(i);
							break;
						}
					}
				}
				// Records the orientation of the last front and last non-front camera seen; both
				// default to 0 when no such camera exists.
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						CAMERA_FACING_FRONT_angle = cameraInfo.orientation;
					} else {
						CAMERA_FACING_BACK_angle = cameraInfo.orientation;
					}
				}

				// The no-argument Camera.open opens the first back-facing camera and yields null
				// if there is none.
				if (camera == null) {
					camera = android.hardware.Camera.open();
				}
			}

			// Below SDK 9 camera stays null and the recorder opens the camera itself through
			// VideoSource.CAMERA.
			if (camera != null) {
				if (mUctCfg.video_open_front) {
					if (UCTVideoAngleDefine.getFontAngle() != -1) {
						camera.setDisplayOrientation(UCTVideoAngleDefine
								.getFontAngle());
					} else {
						// Example: front orientation 270 gives (630 - 270) % 360 = 0; orientation
						// 90 gives 540 % 360 = 180. A UCTVideoAngleDefine value other than -1
						// overrides only the preview; the orientation hint below always uses the
						// formula.
						camera.setDisplayOrientation((630 - CAMERA_FACING_FRONT_angle) % 360);
					}
				} else {
					camera.setDisplayOrientation(CAMERA_FACING_BACK_angle);
				}
				// The camera must be unlocked before setCamera so MediaRecorder can use it;
				// closeMediaRecorder locks it again before release.
				camera.unlock();
				mediarecorder.setCamera(camera);
				mediarecorder
						.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			} else {
				mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			}

			// Errors while configuring are only printed; any bad state they leave shows up at
			// prepare or start below.
			try {
				// 设置输出格式和编码
				mediarecorder.setOutputFormat(camcorderProfile.fileFormat);
				mediarecorder.setVideoEncoder(camcorderProfile.videoCodec);
				mediarecorder.setVideoSize(camcorderProfile.videoFrameWidth,
						camcorderProfile.videoFrameHeight);
				mediarecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
				mediarecorder
						.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
				if (mUctCfg.video_open_front) {
					mediarecorder.setOrientationHint((630 - CAMERA_FACING_FRONT_angle) % 360);
				} else {
					mediarecorder.setOrientationHint(CAMERA_FACING_BACK_angle);
				}
				mediarecorder.setOnErrorListener(this);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				mediarecorder.setPreviewDisplay(holder.getSurface());
				// Integer.MAX_VALUE keeps the recorder from stopping on its own, and writing to
				// the pipe descriptor sends the encoded stream to readPipeData instead of a file.
				mediarecorder.setMaxDuration(Integer.MAX_VALUE);
				mediarecorder.setOutputFile(pipe.getOutputFileDescriptor());

				mediarecorder.prepare();
				mediarecorder.start();
				m_recorderStarted = true;
			} catch (Throwable e) {
				m_recorderFailed = true;
				e.printStackTrace();
				try {
					this.upTask.clientStub.UCT_VideoUpStatus(
							0, "打开视频失败");
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				throw e;
			}
		}

		/** 停止视频录制 */
		private void closeMediaRecorder() {
			if (mediarecorder != null) {
				try {
					if (m_recorderStarted) {
						mediarecorder.stop();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				try {
					if (m_recorderStarted) {
						mediarecorder.reset();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				try {
					mediarecorder.release();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				mediarecorder = null;

			}
			if (camera != null) {
				camera.lock();
				camera.release();
				camera = null;
			}
			m_recorderStarted = false;
		}

		/**
		 * Runs on the caller's thread; like the other posting helpers it posts nothing before the
		 * Handler exists or after stop.
		 */
		private void doInit(UCTConfig mUctCfg) {
			synchronized (lock) {
				if (msgHander == null)
					return;
				if (isStoped) {
					return;
				}
				Message msg = msgHander.obtainMessage(MSG_ID_doInit, mUctCfg);
				msgHander.sendMessage(msg);
			}
		}

		private void do_onSurfaceCreated(SurfaceHolder holder) {
			// 延时一下录屏工作
			synchronized (lock) {
				if (msgHander == null)
					return;
				if (isStoped) {
					return;
				}
				// Dropping pending created and disposed messages makes only the latest surface
				// event count, and the 1500 ms delay lets a quick destroy cancel it.
				msgHander.removeMessages(MSG_ID_surfaceCreated);
				msgHander.removeMessages(MSG_ID_surfaceDisposed);
				Message msg = msgHander.obtainMessage(MSG_ID_surfaceCreated,
						holder);
				msgHander.sendMessageDelayed(msg, 1500);
			}
		}

		private void do_onSurfaceDisposed(SurfaceHolder holder) {
			synchronized (lock) {
				if (msgHander == null)
					return;
				if (isStoped) {
					return;
				}
				msgHander.removeMessages(MSG_ID_surfaceCreated);
				msgHander.removeMessages(MSG_ID_surfaceDisposed);
				// A pending reopen is also cancelled so the recorder is not reopened onto a
				// destroyed surface.
				msgHander.removeMessages(MSG_ID_ResetForConfig);
				Message msg = msgHander.obtainMessage(MSG_ID_surfaceDisposed,
						holder);
				msgHander.sendMessage(msg);
			}
		}

		/**
		 * Returns -1 when nothing was posted, 0 otherwise; the outer doStart ignores this value.
		 */
		public int doStart(String myDn, String ip) {
			synchronized (lock) {
				if (msgHander == null)
					return -1;
				if (isStoped) {
					return -1;
				}
				String data[] = new String[] { myDn, ip };
				Message msg = msgHander.obtainMessage(MSG_ID_do_Start, data);
				msgHander.sendMessage(msg);
			}
			return 0;
		}

		public void doStop() {
			synchronized (lock) {
				// Setting the flag before clearing the queue stops concurrent posters, and the
				// quit goes to the front so it runs before anything else already queued.
				this.isStoped = true;//先标记停止状态
				if (msgHander == null)
					return;
				for (int i = MSG_ID_do_Start; i <= MSG_ID_ResetForConfig; i++) {
					msgHander.removeMessages(i);
				}
				Message msg = msgHander.obtainMessage(MSG_ID_Quit, holder);
				msgHander.sendMessageAtFrontOfQueue(msg);
			}
		}

		/**
		 * Swallows every exception so one failing message cannot end the Looper.
		 */
		public boolean handleMessage(Message msg) {
			try {
				__handleMessage(msg);
			} catch (Throwable e) {
			}
			return true;
		}

		/**
		 * One 512-byte buffer shared by readPipeData and the final drain in run, both on this
		 * thread.
		 */
		private byte[] data = new byte[512];

		/**
		 * Reads until read returns a negative value or throws, swallowing the exception, and
		 * returns the delay for the next poll: 40 ms if nothing was read, 60 ms if any chunk was.
		 * Bytes read while m_upTaskHandle is 0 are discarded.
		 */
		private int readPipeData() {
			int r = 40;
			try {
				while (true) {
					int len = (pipe.getInputStream().read(data));
					if (len < 0) {
						break;
					}
					r = 60;
					if (m_upTaskHandle != 0) {
						int result = UctSvcApi.SendVideoUpData(m_upTaskHandle, data,
								len);
						if (result != -1) {
							m_upTaskConfigOk = true;
						}
					}
				}// end while
			} catch (Throwable e) {
			}
			return r;
		}

		/**
		 * Starts recording only with a holder, an upload handle and no running recorder. On
		 * failure it reposts MSG_ID_surfaceCreated with a null holder, which keeps the current
		 * holder and retries in 2000 ms.
		 */
		private void tryStart() {
			if (holder == null) {
				return;
			}
			if (m_upTaskHandle != 0 && !m_recorderStarted) {
				try {
					openMediaRecorder(holder);
					if (!m_upTaskConfigOk) {
						// 尝试延时重新打开录制
						Message msg = msgHander.obtainMessage(MSG_ID_ResetForConfig, 1, 0, holder);
						msgHander.sendMessageDelayed(msg,2000);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					Message msg = msgHander.obtainMessage(MSG_ID_surfaceCreated, null);
					msgHander.sendMessageDelayed(msg, 2000);
				}
			}
		}

		private boolean __handleMessage(Message msg) {
			// Checked before isStoped because doStop sets isStoped before queueing the quit.
			if(msg.what == MSG_ID_Quit){
				// 在队头执行的退出机制
				closeMediaRecorder();
				myLooper.quit();
				return true;
			}
			synchronized (lock) {
				if (isStoped) {
					return true;
				}
			}
			switch (msg.what) {
			// 设置上传的ip和dn
			case MSG_ID_do_Start: {
				String[] data = (String[]) msg.obj;
				String myDn = data[0];
				String ip = data[1];
				if (ip == null) {
					return true;
				}
				// Because this early return compares only ip, a new dn with the same ip changes
				// nothing.
				if (ip.equals(svcIp)) {
					// 没有变化
					return true;
				}
				// The stored svcIp and myDn are compared with the new values before they are
				// replaced.
				if (svcIp == null || this.myDn == null || m_upTaskHandle == 0
						|| !svcIp.equals(ip) || !this.myDn.equals(myDn)) {
					this.myDn = myDn;
					this.svcIp = ip;
					// 需要变化视频上传
					if (m_upTaskHandle != 0) {
						UctSvcApi.StopVideoUpTask(m_upTaskHandle);
						m_upTaskHandle = 0;
					}
					m_upTaskConfigOk = false;
					// Frame size, bit rate and rate come from camcorderProfile, which doInit must
					// already have built.
					m_upTaskHandle = UctSvcApi
							.StartVideoUpTask(myDn, svcIp, mUctCfg.video_port,
									mUctCfg.video_iPt,
									camcorderProfile.videoFrameWidth,
									camcorderProfile.videoFrameHeight,
									camcorderProfile.videoBitRate,
									camcorderProfile.videoFrameRate,
									mUctCfg.video_up_iLinkType);
					// 加载并发送视频配置文件
					File path = upTask.context.getFilesDir();
					File file = new File(path, "mpeg4_cfg.data");
					if (UctSvcApi.LoadMpeg4Config(m_upTaskHandle,file.getAbsolutePath()) == 0) {// 视频配置文件发送成功
						m_upTaskConfigOk = true;
					}
					tryStart();
				}
			}// end case MSG_ID_do_Start:
				break;
			case MSG_ID_doInit: {
				mUctCfg = (UCTConfig) msg.obj;
				camcorderProfile = getProfile();
				// 打开pipe，开始读取管道数据
				pipe.open();
				// First poll after 10 ms; afterwards MSG_ID_ReadSocketData reschedules itself with
				// readPipeData's result.
				msg = msgHander.obtainMessage(MSG_ID_ReadSocketData);
				msgHander.sendMessageDelayed(msg, 10);
			}// end case MSG_ID_doInit
				break;
			// Reopens even while recording, since openMediaRecorder closes the old recorder first.
			case MSG_ID_ResetForConfig:
				try {
					if (holder != null&&m_upTaskHandle != 0) {
						openMediaRecorder(holder);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			case MSG_ID_surfaceCreated: {
				SurfaceHolder holder = (SurfaceHolder) msg.obj;
				// A null holder comes from a retry and keeps the previous one.
				if (holder != null) {
					this.holder = holder;
				}
				tryStart();
			}// end case MSG_ID_surfaceCreated
				break;
			case MSG_ID_surfaceDisposed:
				// Clearing the holder first makes later tryStart calls do nothing until a new
				// surface arrives.
				this.holder = null;
				readPipeData();
				closeMediaRecorder();
				break;
			case MSG_ID_ReadSocketData:
				// This chain ends only when doStop removes the message or the Looper quits.
				int r = readPipeData();
				msg = msgHander.obtainMessage(MSG_ID_ReadSocketData);
				msgHander.sendMessageDelayed(msg, r);
				break;
			case MSG_ID_switchCamera: {
				// Flips the shared config, then reopens with the existing profile.
				mUctCfg.video_open_front=!mUctCfg.video_open_front;
				readPipeData();
				closeMediaRecorder();
				SurfaceHolder holder = (SurfaceHolder) msg.obj;
				if (holder != null) {
					this.holder = holder;
				}
				tryStart();
			}
				break;
			}// end switch
			return true;
		}
		
		public void do_switchCamera(SurfaceHolder holder ){
			synchronized (lock) {
				if (msgHander == null)
					return;
				if (isStoped) {
					return;
				}
				Message msg = msgHander.obtainMessage(MSG_ID_switchCamera,holder);
				msgHander.sendMessage(msg);
			}
		}

		@Override
		public void run() {
			// The Handler is created on this thread's Looper, so every message runs here; the
			// finally block runs once the Looper quits.
			Looper.prepare();
			synchronized (lock) {
				myLooper = Looper.myLooper();
				msgHander = new Handler(myLooper, this);
				lock.notifyAll();
			}
			try {
				Looper.loop();
			} catch (Throwable e) {
			} finally {
				try {
					// Empties the pipe until read returns 0 or less or throws, before the recorder
					// and pipe are closed.
					while (pipe.getInputStream().read(data) > 0)
						;
				} catch (Throwable e) {
				}

				try {
					closeMediaRecorder();
					pipe.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// 去掉上传
				if (m_upTaskHandle != 0) {
					UctSvcApi.StopVideoUpTask(m_upTaskHandle);
					m_upTaskHandle = 0;
				}
			}
		}

		/**
		 * Replaces any pending reopen with one 2000 ms later, using the holder current at the time
		 * of the error.
		 */
		public void onError(MediaRecorder mr, int what, int extra) {
			// 录制出错，延时重新打开录制
			m_recorderFailed = true;
			try {
				this.upTask.clientStub.UCT_VideoUpStatus(
						0,
						"摄角失败 extra=" + extra + " what=" + what);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			msgHander.removeMessages(MSG_ID_ResetForConfig);
			Message msg=msgHander.obtainMessage(MSG_ID_ResetForConfig, 1, 0, holder);
			msgHander.sendMessageDelayed(msg,2000);
		}
	}

	@Override
	public void init() {
	}
	
	/**
	 * The thread is started and awaited so its Handler exists before doInit is posted, and doInit
	 * is posted before addCallback so the config is set before any surface message.
	 */
	UctVideoUpTask_ByRecorder(Context context,UctClientStub clientStub,
			UCTConfig cfg, SurfaceView surface) {
		this.context = context;
		this.clientStub = clientStub;
		mUctCfg = cfg.getClone();
		mSurfaceView = surface;
		// 获取控件，初始化变量
		mSurfaceView.setKeepScreenOn(true);
		mSurfaceHolder = mSurfaceView.getHolder();
		// 设置Holder类型为推送缓冲区类型
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


		m_upThread = new VideoUpThread(this);
		m_upThread.waitForStarted();
		m_upThread.doInit(mUctCfg);
		mSurfaceHolder.setKeepScreenOn(true);
		mSurfaceHolder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		m_upThread.do_onSurfaceCreated(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		m_upThread.do_onSurfaceDisposed(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	private String svcIp = "";

	@Override
	public synchronized int doStart(String myDn, String ip) {
		m_upThread.doStart(myDn, ip);
		return 0;
	}

	@Override
	public synchronized boolean dispose(boolean block) {
		isDisposed = true;
		mSurfaceHolder.removeCallback(this);
		mSurfaceView.setKeepScreenOn(false);
		if (m_upThread != null) {
			m_upThread.doStop();
			if(block){
				try {
					// 等待3秒，线程仍未结束则中断它
					m_upThread.join(3000);
					if(m_upThread.isAlive()){
						// 使用interrupt尝试阻断其阻塞状态
						m_upThread.interrupt();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				try {
					m_upThread.join(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return block;
	}

	@Override
	public Camera getCamera() {
		// The camera is held only inside the worker thread, so none is returned here.
		return null;
	}

	@Override
	public synchronized void switchCamera() {
		if(m_upThread!=null){
			m_upThread.do_switchCamera(mSurfaceHolder);
		}
	}

	@Override
	public void NewOpenCamera(UCTConfig mUctCfg) {
	}

	

	@Override
	public void switchCamera(int flag) {
	}

	@Override
	public void CameraSetFlashMode(int flag) {
	}

	@Override
	public void CameraSetFocus(float x, float y) {
	}
}
