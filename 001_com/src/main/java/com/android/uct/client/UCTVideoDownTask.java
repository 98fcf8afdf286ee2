/*
 * Receives encoded video frames for one peer, decodes them on a dedicated looper thread and draws
 * each decoded picture stretched over a SurfaceView. The outer task is what callers and the
 * SurfaceHolder talk to, and its methods only post messages to the inner VideoDownThread, so the
 * codec handle, the bitmap, the decode buffer and the current Surface are read and changed on that
 * one thread. The expected order is construction (which starts the thread and waits for its
 * Handler), then setVideoOutInfo to allocate a decoder, then startTask to open the native down
 * task, after which frames arrive through WriteVideoData. dispose quits the looper, and the
 * thread's cleanup releases the native task, the codec and the bitmap.
 */
package com.android.uct.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.UCTConfig;
import com.android.uct.service.IVideoDownTask;

import java.nio.ByteBuffer;

/**
 * UCT视频下载任务的逻辑代码，收到视频下载参数，只接开始视频下载任务，开启下载线程并写视频数据。
 * */
public final class UCTVideoDownTask implements SurfaceHolder.Callback,IVideoDownTask
{
	/**
	 * Returns true only while not disposed, when the holder is the very same instance (reference
	 * comparison) and the number matches; mDn must not be null because equals is called on it.
	 */
	public boolean isSame(String mDn, SurfaceHolder holder) {
		if(isDisposed)
			return false;
		if(holder == this.mSurfaceHolder && mDn.equals(this.mPeerTel))
			return true;
		
		return false;
	}
	
	private String    mPeerTel = "";
	private String    mIp = "";
	private UctClientStub clientStub = null;
	private UCTConfig mUctCfg = null;
	private SurfaceHolder mSurfaceHolder;
	private VideoDownThread downThread;
	
	private boolean isDisposed = false;
	
	/**
	 * Blocks until the thread's Handler exists so that later posts are not silently dropped, then
	 * registers for surface callbacks; a surface that is already valid is handed over at once, so
	 * a surface created before the callback was added still gets used.
	 */
	UCTVideoDownTask(UctClientStub clientStub,String Peertel,UCTConfig uctCfg,SurfaceView surView,int ScreenWidth, int ScreenHeight)
	{
		this.clientStub = clientStub;
		this.mPeerTel = Peertel;
		this.mUctCfg = uctCfg.getClone();
		VideoClientApi._VideoStart(surView.getContext());
		this.mSurfaceHolder = surView.getHolder();
		this.downThread = new VideoDownThread(this,uctCfg);
		this.downThread.waitForStarted();
		mSurfaceHolder.setKeepScreenOn(true);
		mSurfaceHolder.addCallback(this);
		Surface us = null;
		if(this.mSurfaceHolder != null)
			us = this.mSurfaceHolder.getSurface();
		if(us != null && us.isValid())
		{
			downThread.setSurface(us);
		}
	}
	
	/**
	 * A Looper thread that runs all decoding and drawing in handleMessage; its other methods run
	 * on caller threads, take lock and post a message only while the Handler exists and the thread
	 * is not stopped.
	 */
	static class VideoDownThread extends Thread implements Handler.Callback
	{
		/**
		 * The ids are consecutive, 200 to 204, and doStop removes exactly that range, so any new
		 * id must stay inside it.
		 */
		private static final int MSG_ID_setVideoOutInfo = 200;
		private static final int MSG_ID_setSurface = MSG_ID_setVideoOutInfo + 1;
		private static final int MSG_ID_doSurfaceChanged = MSG_ID_setSurface + 1;
		private static final int MSG_ID_startDown = MSG_ID_doSurfaceChanged + 1;
		private static final int MSG_ID_append_video_data = MSG_ID_startDown + 1;
		private UCTVideoDownTask mDownTask;
		private Looper myLooper = null;
		Handler msgHander = null;
		private Object lock = new Object();
		
		private Paint mPaint = new Paint();
		
		/**
		 * Per-frame time budget in milliseconds; it becomes 1000 / Frame_Rate with integer
		 * division, so 25 fps gives 40 and 15 fps gives 66.
		 */
		private int tickTime = 66;
		private int Iframe_Par = 0;
		private int orgWidth = 176;
		private int orgHeight = 144;
		private int surfaceWidth = 176;
		private int surfaceHeight = 144;
		
		/**
		 * Stays false after each codec allocation until a frame with a flag of at least 1 is
		 * decoded; frames before that are skipped.
		 */
		private boolean m_isFrameFlagOk = false;
		
		/**
		 * decodeMoreTime collects the milliseconds by which decodes ran over tickTime; m_beginDrop
		 * is true while frames are being skipped to catch up.
		 */
		private boolean m_beginDrop = false;
		int decodeMoreTime = 0;
		int iFrameIndex=1;
		private volatile int m_downTaskHandle = 0;
		private volatile int m_videoCodecHadle = 0;
		private UCTConfig mUctCfg = null;
		UctVideoSpeedReport mSpeedReport;
		
		private Bitmap prev_image = null;
		
		private Surface surface;
		private byte[] dest = null;
		private ByteBuffer byteBuf=null;
		
		VideoDownThread(UCTVideoDownTask downTask,UCTConfig uctCfg)
		{
			setName("VideoDownThread");
			this.mUctCfg = uctCfg.getClone();
			this.mDownTask = downTask;
			this.mSpeedReport = new UctVideoSpeedReport(downTask.clientStub, 15,mUctCfg.video_iPt,false,false);
			isStoped = false;
			start();
		}
		
		/**
		 * Waits once on lock, and is woken by the notifyAll in run after msgHander is set.
		 */
		void waitForStarted()
		{
			synchronized(lock)
			{
				try {
					if(msgHander == null)
						lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		private volatile boolean isStoped = false;
		/**
		 * Setting isStoped under lock keeps every posting method from adding new messages, then
		 * pending messages are cleared and the looper quits, which lets run reach its cleanup.
		 */
		public void doStop()
		{
			synchronized(lock)
			{
				isStoped = true;
				if(msgHander != null)
				{
					for(int i = MSG_ID_setVideoOutInfo;i <= MSG_ID_append_video_data;i++)
					{
						msgHander.removeMessages(i);
					}
				}
				
				if(myLooper != null)
				{
					myLooper.quit();
				}
			}
		}
		
		/**
		 * Queued frames are discarded along with any older settings, since they belong to the
		 * codec that this message replaces.
		 */
		public void setVideoOutInfo(int Pt,int Frame_Rate,int Bit_Rate,int Iframe_Par,int Width,int Height)
		{
			int[] data = new int[]{Pt,Frame_Rate,Bit_Rate,Iframe_Par,Width,Height};
			synchronized(lock)
			{
				if(msgHander != null && !isStoped)
				{
					msgHander.removeMessages(MSG_ID_append_video_data);
					msgHander.removeMessages(MSG_ID_setVideoOutInfo);
					Message msg = msgHander.obtainMessage(MSG_ID_setVideoOutInfo,data);
					msgHander.sendMessage(msg);
				}
			}
			
		}
		
		void doSurfaceChanged(Surface surface,int width,int height)
		{
			synchronized(lock)
			{
				if(msgHander != null && !isStoped)
				{
					Message msg = msgHander.obtainMessage(MSG_ID_doSurfaceChanged,width,height,surface);
					msgHander.sendMessage(msg);
				}
			}
		}
		
		void setSurface(Surface surface)
		{
			synchronized(lock)
			{
				if(msgHander != null && !isStoped)
				{
					Message msg = msgHander.obtainMessage(MSG_ID_setSurface,surface);
					msgHander.sendMessage(msg);
				}
			}
		}
		
		void startDown(String myDn,String ip,String peerDn)
		{
			synchronized(lock)
			{
				if(msgHander != null && !isStoped)
				{
					String[] data = new String[]{myDn,ip,peerDn};
					msgHander.removeMessages(MSG_ID_startDown);
					Message msg = msgHander.obtainMessage(MSG_ID_startDown,data);
					msgHander.sendMessage(msg);
				}
			}
		}
		
		/**
		 * Reports zero bytes every 2000 ms so the speed report keeps advancing when no frames come
		 * in; the first call to WriteVideoData starts it.
		 */
		private Runnable speedUpdateRunable = new Runnable(){
			@Override
			public void run() {
				mSpeedReport.updateDatalen(0);
				msgHander.postDelayed(this, 2000);
			}
		};
		
		private String myDn = "";
		String ip = "";
		String peerDn = "";
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
			case MSG_ID_setVideoOutInfo:
			{
				int[] data = (int[]) msg.obj;
				int index = 0;
				int Pt = data[index++];
				int Frame_Rate = data[index++];
				int Bit_Rate = data[index++];
				int Iframe_Par = data[index++];
				int Width = data[index++];
				int Height = data[index++];
				
				// The old codec is always freed first; if Frame_Rate or Iframe_Par is 0 no new one
				// is allocated, and WriteVideoData then skips frames until a valid setting
				// arrives.
				if(m_videoCodecHadle != 0)
				{
					VideoClientApi._VideoCodecFree(m_videoCodecHadle);
					m_videoCodecHadle = 0;
				}
				if(Frame_Rate != 0 && Iframe_Par != 0)
				{
					m_videoCodecHadle = VideoClientApi._VideoCodecAlloc(2, mUctCfg.video_codecType, Width, Height, Bit_Rate, Frame_Rate, Iframe_Par);
					m_isFrameFlagOk = false;
				
					this.tickTime = 1000 / Frame_Rate;	
					this.Iframe_Par = Iframe_Par;
					this.orgWidth = Width;
					this.orgHeight = Height;
					if(prev_image != null)
					{
						prev_image.recycle();
						prev_image = null;
					}
					prev_image = Bitmap.createBitmap(Width,Height,Bitmap.Config.ARGB_8888);
					
					// The buffer covers at least 320x240 at 4 bytes per pixel: 176x144 gives
					// 320*240*4 = 307200 bytes, while 640x480 gives 1228800.
					int size = Math.max(320, Width) * Math.max(Height, 240) * 4;
					dest=new byte[size];
					byteBuf=ByteBuffer.wrap(dest);
					mSpeedReport.updateRate(Frame_Rate, Bit_Rate);
				}
			}
				break;
			case MSG_ID_setSurface:
				this.surface = (Surface) msg.obj;
				break;
			case MSG_ID_doSurfaceChanged:
			{
				this.surface = (Surface) msg.obj;
				int width = msg.arg1;
				int height = msg.arg2;
				this.surfaceWidth = width;
				this.surfaceHeight = height;
			}
				break;
			case MSG_ID_startDown:
			{
				String[] data = (String[]) msg.obj;
				String myDn = data[0];
				String ip = data[1];
				String peerDn = data[2];
				// A null ip is ignored, and a new native task is started only when none is running
				// or when any of the three strings differs from the current one, so repeating the
				// same request keeps the running task.
				if(ip != null)
				{
					boolean isNeedSwitchTask = false;
					if(m_downTaskHandle == 0)
						isNeedSwitchTask = true;
					else
					{
						if(this.ip == null || this.myDn == null || this.peerDn == null
								|| !this.ip.equals(ip)
								|| !this.peerDn.equals(peerDn)
								|| !this.myDn.equals(myDn))
						{
							isNeedSwitchTask = true;
						}
					}
					if(isNeedSwitchTask)
					{
						this.ip = ip;
						this.myDn = myDn;
						this.peerDn = peerDn;
						if(m_downTaskHandle != 0)
						{
							VideoClientApi._StopVideoDownTask(m_downTaskHandle);
							m_downTaskHandle = 0;
						}
						// The running task is stopped before the new one starts, and the outer
						// task object is passed to the native call together with the configured
						// port, payload type and link type.
						m_downTaskHandle = VideoClientApi._StartViceoDownTask(myDn, peerDn, ip, mUctCfg.video_port, mUctCfg.video_iPt, mUctCfg.video_down_iLinkType, mDownTask);
					}
				}
			}
				break;
			case MSG_ID_append_video_data:
			{
				byte[] pucBuf=(byte[])msg.obj;
				int iLen=msg.arg1;
				int iFrameFlag=msg.arg2;
				WriteVideoData(pucBuf,iLen,iFrameFlag);
			}
				break;
			}
			return true;
		}
		
		/**
		 * Copies the first iLen bytes so the message owns its data even if the caller reuses its
		 * buffer; the length and frame flag ride in arg1 and arg2.
		 */
		void appendVideoData(byte[] bytes,int iLen, int iFrameFlag)
		{
			if(bytes == null || iLen <= 0)
				return;
			
			synchronized(lock)
			{
				if(msgHander != null && !isStoped)
				{
					byte[] data = new byte[iLen];
					System.arraycopy(bytes, 0, data, 0, iLen);
					Message msg = msgHander.obtainMessage(MSG_ID_append_video_data,iLen,iFrameFlag,data);
					msgHander.sendMessage(msg);
				}
			}
		}
		
		private boolean isDataStarted = false;
		/**
		 * Runs on the looper thread, and each byte is counted for the speed report before any
		 * check, so frames that get skipped still count toward the measured rate.
		 */
		public int WriteVideoData(byte[] pucBuf, int iLen, int iFrameFlag)
		{
			mSpeedReport.updateDatalen(iLen);
			if(!isDataStarted)
			{
				isDataStarted = true;
				msgHander.postDelayed(speedUpdateRunable, 2000);
			}

			if(surface == null || !surface.isValid())
				return 0;
			
			if(prev_image == null || byteBuf == null)
				return 0;
			
			if(m_videoCodecHadle == 0)
				return 0;
			
			// Until a key frame (flag of at least 1) has been decoded with the current codec,
			// other frames cannot be decoded and are skipped.
			if(!m_isFrameFlagOk && iFrameFlag < 1)
				return 0;
			
			// Catch-up rule: once the overrun reaches 1000 ms, the next key frame takes 1000 off
			// it and starts a drop that lasts until the key frame after it. With tickTime 40 and
			// decodes of 60 ms, each frame adds 20, so after 50 frames a whole group of frames is
			// skipped.
			if(iFrameFlag == 1)
			{
				if(!m_beginDrop && decodeMoreTime >= 1000)
				{
					decodeMoreTime -= 1000;
					m_beginDrop = true;
					iFrameIndex = 1;
					return 0;
				}		
				m_beginDrop = false;
			}
			
			if(m_beginDrop)
			{
				return 0;
			}
			
			m_isFrameFlagOk = true;
			if(iFrameFlag > 0)
				iFrameIndex = 1;
			else
				iFrameIndex++;
			long preSystemTime = System.currentTimeMillis();
			int tmpW = prev_image.getWidth();
			int tmpH = prev_image.getHeight();
			// Decodes into dest at the bitmap's size, and only a positive length is copied into
			// the bitmap and drawn.
			int imgLen = VideoClientApi._VideoDecodeFrame(m_videoCodecHadle, pucBuf, iLen, dest, dest.length,tmpW,tmpH, iFrameFlag);
			if(imgLen > 0)
			{
				byteBuf.rewind();
				prev_image.copyPixelsFromBuffer(byteBuf);
				doDraw();
			}
			// Only time over the budget is added, and what it measures includes both the decode
			// and the draw.
			long tastTime = System.currentTimeMillis() - preSystemTime;
			if(tastTime > tickTime)
			{
				decodeMoreTime += tastTime - tickTime;
			}
			
			return 0;
		}
		
		/**
		 * Locks the whole surface, fills it white and stretches the bitmap to the canvas clip
		 * bounds without keeping its aspect ratio; a lock failure just skips this frame.
		 */
		private void doDraw() {
			if(surface == null || prev_image == null)
				return;
			Canvas canvas = null;
			try {
				try {
					canvas = this.surface.lockCanvas(null);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return;
				}catch (Surface.OutOfResourcesException e) {
					e.printStackTrace();
					return;
				}

				if(canvas == null)
					return;
				
				{
					Rect canvasRect = canvas.getClipBounds();
					int imgW = prev_image.getWidth();
					int imgH = prev_image.getHeight();
					int x = (canvasRect.width() - imgW)/2;
					int y = (canvasRect.height() - imgH)/2;
					canvas.drawRGB(255, 255, 255);
					canvas.drawBitmap(prev_image, new Rect(0, 0, prev_image.getWidth(), prev_image.getHeight()), 
							new Rect(0, 0, canvasRect.width(), canvasRect.height()), mPaint);
				}
			}
			finally {
				if(canvas != null)
				{
					try{surface.unlockCanvasAndPost(canvas);}
					catch(Throwable e){e.printStackTrace();}
				}
			}
		}
		
		/**
		 * The Handler is published under lock and waiters are woken before the loop starts, so
		 * waitForStarted returns only once posting works.
		 */
		@Override
		public void run() {
			Looper.prepare();

			synchronized(lock)
			{
				myLooper = Looper.myLooper();
				msgHander = new Handler(myLooper,this);
				lock.notifyAll();
			}	
			
			try {
				android.os.Process.
				setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			try {
				Looper.loop();
			} catch (Throwable e1) {
				e1.printStackTrace();
				return;
			} finally{
				// Runs after the looper quits or throws, releasing everything that handleMessage
				// allocated, on the same thread that used it.
				if(m_downTaskHandle != 0)
				{
					VideoClientApi._StopVideoDownTask(m_downTaskHandle);
					m_downTaskHandle = 0;
				}
				if(m_videoCodecHadle != 0)
				{
					VideoClientApi._VideoCodecFree(m_videoCodecHadle);
					m_videoCodecHadle = 0;
				}
				if(prev_image != null)
				{
					prev_image.recycle();
					prev_image = null;
				}
				
				mSpeedReport.stopWork();
			}
			
		}
	}
	
	public int setVideoOutInfo(int Pt,int Frame_Rate,int Bit_Rate,int Iframe_Par,int Width,int Height)
	{
		downThread.setVideoOutInfo(Pt, Frame_Rate, Bit_Rate, Iframe_Par,Width,Height);
		return 0;
	}

	@Override
	public int WriteVideoData(byte[] pucBuf, int iLen, int iFrameFlag) {
		downThread.appendVideoData(pucBuf, iLen, iFrameFlag);
		return 0;
	}
	
	@Override
	public void setSurface(SurfaceHolder holder) {
		
	}
	@Override
	public void switchCameraStopDown(String myDn, String ip) {
		
	}
	
	@Override
	public void startTask(String comeFrom,String ip)
	{
		downThread.startDown(comeFrom, ip,this.mPeerTel);
	}
	
	/**
	 * Stops callbacks and the thread; with wait it joins for up to 5000 ms and then interrupts,
	 * and it returns the wait argument unchanged.
	 */
	@Override
	public boolean dispose(boolean wait) {
		isDisposed = true;
		mSurfaceHolder.setKeepScreenOn(false);
		mSurfaceHolder.removeCallback(this);
		downThread.doStop();
		if(wait)
		{
			try {
				downThread.join(5000);
				if(downThread.isAlive())
					downThread.interrupt();
			} catch (Throwable e) {
				e.printStackTrace();
			} 
		}
		return wait;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		downThread.doSurfaceChanged(holder.getSurface(), width, height);
	}

	/**
	 * The surface goes to the thread by message, while this caller thread paints it black once so
	 * nothing stale shows before the first frame.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Surface surface = holder.getSurface();
		downThread.setSurface(surface);

		Canvas canvas = null;
		try {
			try {
				canvas = (surface == null)?null:surface.lockCanvas(null);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				return;
			}catch (Surface.OutOfResourcesException e) {
				e.printStackTrace();
				return;
			}
			if(canvas != null)
				canvas.drawColor(Color.BLACK);
		}
		finally {
			if(canvas != null)
				surface.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//必须在下载线程中调用清除surface以避免并发访问不适用的surface导致的crash
		downThread.setSurface(null);
	}

	
}
