/*
 * Records camera video with MediaRecorder into a local socket pipe, reads the encoded bytes back
 * from that pipe and forwards them to a native upload task through UctSvcApi. The outer class
 * receives surface and control calls and turns them into messages for an inner looper thread. That
 * thread owns the camera, the recorder, the pipe and the upload handle. The constructor starts the
 * thread, waits for its Handler, queues the config and only then registers for surface callbacks.
 * The recorder opens once both a surface holder and an upload handle exist.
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

public class UctVideoUpTask_ByRecorder2 implements SurfaceHolder.Callback,IVideoUpTask {
	private UctClientStub clientStub=null;
	private UCTConfig mUctCfg=null;
    private SurfaceHolder mSurfaceHolder=null;
    private SurfaceView mSurfaceView=null;
    private Context context=null;
    private VideoUpThread m_upThread=null;
    /**
     * Set by dispose. After that, isSameSurface reports false for every holder.
     */
    private boolean isDisposed=false;
    
    @Override
    public boolean isSameSurface(SurfaceHolder hd)
    {
    	// Locks the same monitor as the synchronized dispose, so the flag and the holder are read
    	// consistently.
    	synchronized (this) {
    		if(isDisposed)return false;
    		return this.mSurfaceHolder==hd;
		}
    }
    /**
     * The order matters. doInit silently drops its message while the handler is null, so
     * waitForStarted must come first. The callback is added last, so a surface-created message can
     * only be queued behind the init message.
     */
    UctVideoUpTask_ByRecorder2(Context context,UctClientStub clientStub,UCTConfig mUctCfg,SurfaceView mSurfaceView)
    {
    	this.context=context;
    	this.clientStub=clientStub;
    	// The thread works on the object returned by getClone(). switchCamera later flips
    	// video_open_front on that object, not on the caller's config.
    	this.mUctCfg=mUctCfg.getClone();
    	this.mSurfaceView=mSurfaceView;
    	mSurfaceView.setKeepScreenOn(true);
    	mSurfaceHolder=mSurfaceView.getHolder();
    	mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	m_upThread=new VideoUpThread(this);
    	m_upThread.waitForStarted();
    	m_upThread.doInit(this.mUctCfg);
    	mSurfaceHolder.addCallback(this);
    }

    /**
     * The single worker thread. Every recorder, camera and upload-task operation runs from its
     * Handler, so these fields need no locking beyond handler creation and the stop flag.
     */
    @SuppressWarnings("deprecation")
	private static class VideoUpThread extends Thread implements Handler.Callback,MediaRecorder.OnErrorListener
    {
    	private UCTConfig mUctCfg=null; //操作时只能够使用他的克隆，不能够操作原始
    	
    	/**
    	 * Remembers the last start arguments so that a repeated doStart with the same server IP is
    	 * ignored.
    	 */
    	private String myDn="";
    	private String svcIp="";
     	private UctVideoUpTask_ByRecorder2 upTask=null;
    	private Looper  myLooper=null;
    	private Handler msgHander=null;
    	
    	/**
    	 * Ids 2000 to 2005 are contiguous because doStop removes them with one loop. Quit uses
    	 * 2100 and is handled before the stop check.
    	 */
    	private static final int MSG_ID_do_Start=2000;
    	private static final int MSG_ID_doInit=2001;
    	private static final int MSG_ID_surfaceCreated=2002;
    	private static final int MSG_ID_surfaceDisposed=2003;
    	private static final int MSG_ID_ReadSocketData=2004;
    	private static final int MSG_ID_ResetForConfig=2005;
    	private static final int MSG_ID_switchCamera=2006;
    	private static final int MSG_ID_Quit=2100;
    	
    	private SurfaceHolder holder=null;
    	private Camera camera=null;
    	
    	/**
    	 * Zero means no upload task exists. tryStart and ResetForConfig both require a non-zero
    	 * handle.
    	 */
    	private int m_upTaskHandle=0;
    	/**
    	 * Becomes true when the mpeg4 config file loads or a send returns anything other than -1.
    	 * While it is false, tryStart schedules a recorder reopen 2000 ms later.
    	 */
    	private boolean m_upTaskConfigOk=false;
    	private MediaRecorder mediarecorder=null;
    	private boolean m_recorderStarted=false;
    	private boolean m_recorderFailed=false;
    	
    	private CamcorderProfile camcorderProfile=null;
    	
    	private volatile boolean isStoped=false;
    	/**
    	 * Guards publishing the handler and the stop checks made by callers on other threads.
    	 */
    	private Object lock=new Object();

    	private UctLocalSocketPipe pipe=null;
    	
    	VideoUpThread(UctVideoUpTask_ByRecorder2 upTask)
    	{
    		this.setName("VideoUpThread");
    		// The current time is added to the name so each instance gets its own pipe name.
    		pipe=new UctLocalSocketPipe("UctVideoUp"+System.currentTimeMillis());
    		this.upTask=upTask;
    		isStoped=false;
    		this.start();
    	}
    	/**
    	 * The null check runs inside the lock, so a notifyAll from run cannot slip between the
    	 * check and the wait. If interrupted, the handler may still be null and later posts become
    	 * no-ops.
    	 */
    	void waitForStarted()
    	{
    		synchronized (lock) {
				try {
					if(msgHander==null)
					{
						lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
    	}
    	/**
    	 * Picks the first front-facing camera when configured and the API level is at least 9,
    	 * then loads its profile at quality 0 (QUALITY_LOW). Only positive config values override
    	 * the profile. For example, with video_up_width=352, the profile width becomes 352, while
    	 * a width of 0 keeps the profile's own value.
    	 */
    	private android.media.CamcorderProfile getProfile()
    	{
    		int cameraIndex=-1;
    		if (Build.VERSION.SDK_INT >= 9&&mUctCfg.video_open_front) {
                // Use front camera if found. 9也就是 Gingerbread 2.3
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    	cameraIndex=i;
                        break;
                    }
                }
             }
    		
    		android.media.CamcorderProfile profile=null;
    		if (cameraIndex == -1) {
    			profile=android.media.CamcorderProfile.get(0);
            }
    		else {
    			try{
    				profile=android.media.CamcorderProfile.get(cameraIndex,0);
    			}
    			catch(Throwable e)
    			{
    				// If the per-camera lookup throws, it falls back to the default camera's
    				// profile at the same quality.
    				profile=android.media.CamcorderProfile.get(0);
    				e.printStackTrace();
    			}
    		}
    		// Codec and container are forced regardless of the profile, because the upload task is
    		// fed MPEG-4 data.
    		profile.videoCodec=MediaRecorder.VideoEncoder.MPEG_4_SP;
    		profile.fileFormat=MediaRecorder.OutputFormat.MPEG_4;
    		if(mUctCfg.video_up_FrameRate>0)
    		{
    			profile.videoFrameRate=mUctCfg.video_up_FrameRate;
    		}
    		if(mUctCfg.video_up_width>0)
    		{
    			profile.videoFrameWidth=mUctCfg.video_up_width;
    		}
    		if(mUctCfg.video_up_height>0)
    		{
    			profile.videoFrameHeight=mUctCfg.video_up_height;
    		}
    		if(mUctCfg.video_up_iBitRate>0)
    		{
    			profile.videoBitRate=mUctCfg.video_up_iBitRate;
    		}
    		
    		return profile;
    	}
    	/**
    	 * First sends any bytes the old recorder left in the pipe, then tears that recorder down.
    	 * Opening an explicit Camera only happens when the front option is set. Otherwise camera
    	 * stays null and the recorder opens the default camera itself. If prepare or start fails,
    	 * it reports status 0 and rethrows so the caller can schedule a retry.
    	 */
    	private void openMediaRecorder(SurfaceHolder holder) throws Throwable 
    	{
    		//先尝试读取pipe
    		readPipeData();
    		//再释放
    		closeMediaRecorder();
    		//处理
    		if(camcorderProfile==null)camcorderProfile=getProfile();
    		m_recorderFailed=false;
    		mediarecorder=new MediaRecorder();
    		if (Build.VERSION.SDK_INT >= 9&&mUctCfg.video_open_front) {
                // Use front camera if found. 9也就是 Gingerbread 2.3
                if (Build.VERSION.SDK_INT >= 9&&mUctCfg.video_open_front) {
                    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(i, info);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            camera = Camera.open(i);
                            break;
                        }
                    }
                 }
                // No front camera was found, so it uses Camera.open(), which takes the first
                // back-facing camera.
                if (camera == null) {
                	camera=Camera.open();
                }
            }
    		
    		if(camera!=null)
    		{
    			// The Camera API requires unlock before MediaRecorder can use a camera handed to
    			// it through setCamera.
    			camera.unlock();
    			mediarecorder.setCamera(camera);
    			mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    		}
    		else
    		{
    			mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    		}
    		// Setter failures are only logged. A bad size or rate usually surfaces later as a
    		// prepare failure in the next block.
    		try{
    			mediarecorder.setOutputFormat(camcorderProfile.fileFormat);
    			mediarecorder.setVideoEncoder(camcorderProfile.videoCodec);
    			mediarecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
    			mediarecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
    			mediarecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
    			mediarecorder.setOnErrorListener(this);
    		}
    		catch(Throwable e)
    		{
    			e.printStackTrace();
    		}
    		//接着设置预览
    		try{
    			mediarecorder.setPreviewDisplay(holder.getSurface());
    			// A maximum duration in milliseconds this large keeps the recording from ending on
    			// its own.
    			mediarecorder.setMaxDuration(Integer.MAX_VALUE);
    			// The encoder writes into the pipe. readPipeData reads the other end on this same
    			// thread.
    			mediarecorder.setOutputFile(pipe.getOutputFileDescriptor());
    			mediarecorder.prepare();
    			mediarecorder.start();
    			m_recorderStarted=true;
    		}
    		catch(Throwable e)
    		{
    			m_recorderFailed=true;
    			e.printStackTrace();
    			try {
					upTask.clientStub.UCT_VideoUpStatus(0, "打开视频失败");
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
    			throw (e);
    		}
    	}
    	/**
    	 * Each step has its own try, so a failing stop still lets release run. stop and reset are
    	 * skipped when start never succeeded. Clearing m_recorderStarted lets tryStart open again.
    	 */
    	private void closeMediaRecorder()
    	{
    		if(mediarecorder!=null)
    		{
    			try {
    				//这个和start 组成一对儿，必须先stop再reset
    				if(m_recorderStarted)mediarecorder.stop();
				} catch (Throwable e) {
					e.printStackTrace();
				}
    			
    			try {
    				//这个和start 必须在stop之后
    				if(m_recorderStarted)mediarecorder.reset();
				} catch (Throwable e) {
					e.printStackTrace();
				}
    			
    			try {
					mediarecorder.release();
				} catch (Throwable e) {
					e.printStackTrace();
				}
    			mediarecorder=null;
    		}
    		if(camera!=null)
    		{
    			// lock takes the camera back from the recorder before it is released.
    			camera.lock();
    			camera.release();
    			camera=null;
    		}
    		m_recorderStarted=false;
    	}
    	private void doInit(UCTConfig mUctCfg)
    	{
    		synchronized (lock) {
				if(msgHander==null)return ;
				if(this.isStoped)return ;
				
				Message msg=msgHander.obtainMessage(MSG_ID_doInit,mUctCfg);
				msgHander.sendMessage(msg);
			}
    	}
    	/**
    	 * Debounces surface creation by 1500 ms. If a destroy arrives within that window, the
    	 * pending create is removed. For example, a create at 0 ms followed by a destroy at 500 ms
    	 * means only the destroy runs.
    	 */
    	private void do_onSurfaceCreated(SurfaceHolder holder)
    	{
    		synchronized (lock) {
				if(msgHander==null)return ;
				if(this.isStoped)return ;
				//由于Android存在等一下，再进行操作的做法，这个地方需要debounce
				msgHander.removeMessages(MSG_ID_surfaceCreated);
				msgHander.removeMessages(MSG_ID_surfaceDisposed);
				
				Message msg=msgHander.obtainMessage(MSG_ID_surfaceCreated,holder);
				msgHander.sendMessageDelayed(msg,1500);
			}
    	}
    	/**
    	 * Sent without delay. It also cancels a pending ResetForConfig so no reopen is attempted
    	 * on a dead surface.
    	 */
    	private void do_onSurfaceDisposed(SurfaceHolder holder) {
    		synchronized (lock) {
				if(msgHander==null)return ;
				if(this.isStoped)return ;
				//由于Android存在等一下，再进行操作的做法，这个地方需要debounce
				msgHander.removeMessages(MSG_ID_surfaceCreated);
				msgHander.removeMessages(MSG_ID_surfaceDisposed);
				msgHander.removeMessages(MSG_ID_ResetForConfig);
				
				Message msg=msgHander.obtainMessage(MSG_ID_surfaceDisposed, holder);
				msgHander.sendMessage(msg);
			}
		}
		/**
		 * Returns 0 as soon as the request is queued. The real start happens later on the thread.
		 * Returns -1 only when there is no handler yet or the thread is stopped.
		 */
		public int doStart(String myDn,String ip)
    	{
    		synchronized (lock) {
    			if(msgHander==null)return -1;
    			if(this.isStoped)return -1;
    			
    			String[] data=new String[2];
    			data[0]=myDn;
    			data[1]=ip;
    			
				Message msg=msgHander.obtainMessage(MSG_ID_do_Start,data);
				msgHander.sendMessage(msg);
			}
    		return 0;
    	}
    	/**
    	 * Sets the flag first so any message already dequeued is ignored by __handleMessage. Quit
    	 * is placed at the front of the queue so the looper ends without processing anything still
    	 * pending.
    	 */
    	public void doStop()
    	{
    		synchronized (lock) {
				isStoped=true;
				
				if(msgHander!=null)
				{
					for(int i=MSG_ID_do_Start;i<=MSG_ID_ResetForConfig;i++)
					{
						msgHander.removeMessages(i);
					}
					Message msg=msgHander.obtainMessage(MSG_ID_Quit,holder);
					msgHander.sendMessageAtFrontOfQueue(msg);
				}
			}
    	}
		/**
		 * Catches everything so one failing message cannot end Looper.loop and kill the thread.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			try {
				return this.__handleMessage(msg);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return true;
		}
		/**
		 * A 512-byte buffer shared by readPipeData and the final drain in run. Both run only on
		 * this thread.
		 */
		private byte[] data=new byte[512];
		/**
		 * Reads 512-byte chunks until read returns a negative value or throws. Chunks are
		 * forwarded only when an upload handle exists and are otherwise dropped. Returns 20, or 40
		 * if at least one chunk was read; the MSG_ID_ReadSocketData branch uses this as the delay
		 * before the next poll.
		 */
		private int readPipeData()
		{
			int sleepTime=20;
			
			try {
				while(true)
				{
					int readLen=pipe.getInputStream().read(data);
					if(readLen<0)break;
					
					sleepTime=40;
					
					if(this.m_upTaskHandle!=0)
					{
						int sendRet=UctSvcApi.SendVideoUpData(m_upTaskHandle, data,readLen);
						if(sendRet!=-1)
						{
							this.m_upTaskConfigOk=true;
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			return sleepTime;
		}
		/**
		 * Does nothing without a holder, without an upload handle, or when the recorder already
		 * runs. If opening fails, it posts a created message with a null object after 2000 ms.
		 * That message keeps the current holder and calls tryStart again.
		 */
		private void tryStart()
		{
			
			if(this.holder==null)return;
			if(this.m_upTaskHandle!=0&&(!this.m_recorderStarted))
			{
				try {
					this.openMediaRecorder(this.holder);
					//设置2s以后，如果依然没有配置成功，重新打开
					if(!m_upTaskConfigOk)
					{
						Message tmpMsg=msgHander.obtainMessage(MSG_ID_ResetForConfig,1,0,holder);
						msgHander.sendMessageDelayed(tmpMsg,2000);
					}
				} 
				catch(Throwable e) 
				{
					e.printStackTrace();
					Message tmpMsg=msgHander.obtainMessage(MSG_ID_surfaceCreated,null);
					msgHander.sendMessageDelayed(tmpMsg,2000);
				}
			}			
		}
		private boolean __handleMessage(Message msg)
		{
			if(msg.what==MSG_ID_Quit)
			{
				myLooper.quit();
				return true;
			}
			synchronized (lock) {
				if(this.isStoped)return true;
			}
			switch(msg.what)
			{
			case MSG_ID_doInit:
			{
				// Replaces the config with the object queued by the constructor before the profile
				// is built from it.
				this.mUctCfg=(UCTConfig) msg.obj;
				//创建数据源
				this.camcorderProfile=getProfile();
				// The pipe must be open before the first poll and before any recorder uses its
				// output descriptor.
				pipe.open();

				//启动数据源
				Message tmpMsg=msgHander.obtainMessage(MSG_ID_ReadSocketData);
				msgHander.sendMessageDelayed(tmpMsg,10);
			}
			break ;
			case MSG_ID_do_Start:
			{
				String[] data=(String[]) msg.obj;
				
				String myDn=data[0];
				String ip=data[1];
				// Requests with a null IP, or with the IP already in use, are dropped, even when
				// myDn differs.
				if(ip==null)return true;
				if(ip.equals(this.svcIp))return true;
				
				if(this.svcIp!=null&&this.myDn!=null
						&&this.m_upTaskHandle!=0&&svcIp.equals(ip)&&this.myDn.equals(myDn))return true;
				
				this.myDn=myDn;
				this.svcIp=ip;
				// Stops the previous upload task so that only one handle is ever held.
				if(this.m_upTaskHandle!=0)
				{
					UctSvcApi.StopVideoUpTask(m_upTaskHandle);
					m_upTaskHandle=0;
				}
				m_upTaskConfigOk=false;
				// The native task is given the same size, bit rate and frame rate that the
				// recorder will encode with, all taken from the profile.
				this.m_upTaskHandle=UctSvcApi.StartVideoUpTask(myDn, svcIp, mUctCfg.video_port, mUctCfg.video_iPt,
						camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight,
						camcorderProfile.videoBitRate, camcorderProfile.videoFrameRate,
						mUctCfg.video_up_iLinkType);
				
				File cfgFile=new File(upTask.context.getFilesDir(),"mpeg4_cfg.data");
				// A return of 0 marks the config as known, so tryStart will not schedule the 2000
				// ms reopen.
				if(UctSvcApi.LoadMpeg4Config(m_upTaskHandle,cfgFile.getAbsolutePath())==0)
				{
					m_upTaskConfigOk=true;
				}
				
				this.tryStart();
			}
			break ;
			case MSG_ID_surfaceCreated:
			{
				SurfaceHolder holder=(SurfaceHolder) msg.obj;
				// A null object, as sent by the retry in tryStart, keeps the previous holder.
				if(holder!=null)this.holder=holder;
				
				this.tryStart();
			}
			break ;
			case MSG_ID_surfaceDisposed:
			{
				// Clears the holder first so that no queued tryStart or reset can reopen on this
				// surface. It drains the pipe before closing.
				this.holder=null;
				this.readPipeData();
				this.closeMediaRecorder();
			}
			break ;
			case MSG_ID_ReadSocketData:
			{
				int sleepTime=readPipeData();
				
				// The poll reschedules itself after each read. It ends only when doStop removes it
				// or the stop flag makes __handleMessage return early.
				Message tmpMsg=msgHander.obtainMessage(MSG_ID_ReadSocketData);
				msgHander.sendMessageDelayed(tmpMsg,sleepTime);
			}
			break;
			case MSG_ID_ResetForConfig:
			{
				if(this.holder!=null&&this.m_upTaskHandle!=0)
				{
					try {
						// openMediaRecorder closes the current recorder first, so this amounts to
						// a full restart with the same holder.
						this.openMediaRecorder(this.holder);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			break ;
			case MSG_ID_switchCamera:
			{
			    // Flipping the flag makes the next openMediaRecorder search for a front camera or
			    // skip it. tryStart reopens only if an upload handle already exists.
			    mUctCfg.video_open_front = !mUctCfg.video_open_front;
				//先尝试读取pipe
				readPipeData();
				//再释放
				closeMediaRecorder();
			
				SurfaceHolder holder=(SurfaceHolder) msg.obj;
				if(holder!=null)this.holder=holder;
				
				this.tryStart();
			}
			break;
			}
			return true;
		}
		public void do_switchCamera(SurfaceHolder holder)
		{
    		synchronized (lock) {
				if(msgHander==null)return ;
				if(this.isStoped)return ;
				Message msg=msgHander.obtainMessage(MSG_ID_switchCamera, holder);
				msgHander.sendMessage(msg);
			}
		}
		/**
		 * Publishes the looper and handler under the lock and wakes waitForStarted. Once the loop
		 * ends, cleanup runs on this thread: drain the pipe, close the pipe and recorder, then
		 * stop the upload task.
		 */
		@Override
		public void run() {
			Looper.prepare();
			synchronized (lock) {
				myLooper=Looper.myLooper();
				msgHander=new Handler(myLooper, this);
				lock.notifyAll();
			}
			try{
				Looper.loop() ;
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				try {
					//先读完所有数据
					while(true)
					{
						// Bytes read here are discarded rather than sent. The loop also stops on a
						// zero-length read.
						int readCount=pipe.getInputStream().read(data);
						if(readCount<=0)break;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				try {
					pipe.close();
					closeMediaRecorder();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				if(this.m_upTaskHandle!=0)
				{
					UctSvcApi.StopVideoUpTask(m_upTaskHandle);
					m_upTaskHandle=0;
				}
			}
		}
		/**
		 * Reports the recorder error as status 0 with its what and extra codes. Any pending reset
		 * is replaced by a single reopen 2000 ms later on the current holder.
		 */
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			m_recorderFailed=true;
			try {
				upTask.clientStub.UCT_VideoUpStatus(0, "摄角失败 extra="+extra+" what="+what);
				msgHander.removeMessages(MSG_ID_ResetForConfig);
				Message tmpMsg=msgHander.obtainMessage(MSG_ID_ResetForConfig,1,0,holder);
				msgHander.sendMessageDelayed(tmpMsg,2000);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}
    }
	@Override
	public void init() {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		m_upThread.do_onSurfaceCreated(holder);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		m_upThread.do_onSurfaceDisposed(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height)
	{
		
	}

	private String svcIp="";
	/**
	 * Always returns 0, whatever the thread's doStart returns.
	 */
	@Override
	public synchronized int doStart(String myDn,String ip)
	{
		m_upThread.doStart(myDn, ip);
		return 0;
	}
	/**
	 * Unregisters the callback before stopping, so no new surface events are queued. With block
	 * set, it waits up to 3000 ms and interrupts a thread still alive. Otherwise it waits up to
	 * 1000 ms. Returns the block argument unchanged.
	 */
	@Override
	public synchronized boolean dispose(boolean block)
	{
		isDisposed=true;
		this.mSurfaceHolder.removeCallback(this);
		this.mSurfaceView.setKeepScreenOn(false);
		if(m_upThread!=null)
		{
			m_upThread.doStop();
			if(block)
			{
				try {
					m_upThread.join(3000);
					if(m_upThread.isAlive())
					{
						m_upThread.interrupt();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else
			{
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
	public synchronized void switchCamera()
	{
		if(m_upThread!=null)
		{
			// Always passes the holder taken from the view in the constructor.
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

	/**
	 * Returns null. The camera is held privately by the worker thread and is not exposed here.
	 */
	@Override
	public Camera getCamera() {
		return null;
	}
}
