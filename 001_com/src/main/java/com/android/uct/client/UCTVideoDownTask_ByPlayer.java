/*
 * Plays a peer's video stream with a MediaPlayer running on its own looper thread, while the
 * native service downloads that stream. The outer task owns the SurfaceHolder and the listener
 * registration. It turns surface events, start requests and address notifications with code 3000
 * into messages for VideoDownThread. That thread does all download and player work in arrival
 * order on its looper. dispose unregisters everything and quits the looper, and the thread's
 * finally block then stops the download and releases the player.
 */
package com.android.uct.client;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.IUCTOtherListener;
import com.android.uct.UCTConfig;
import com.android.uct.UctApi;
import com.android.uct.service.IVideoDownTask;
import com.android.uct.service.UctSvcApi;

public final class UCTVideoDownTask_ByPlayer implements SurfaceHolder.Callback,IVideoDownTask,IUCTOtherListener{
	private String mPeerTel = "";
	private String mIp = "";
	private UctClientStub clientStub = null;
	private UCTConfig mUctCfg = null;
	private boolean isDisposed = false;
	
	private SurfaceHolder mSurfaceHolder;
	
	/**
	 * Once disposed this never matches, so a caller asking for this peer and holder gets false and
	 * must build a new task; the holder is compared by identity and tel must be non-null.
	 */
	@Override
	public boolean isSame(String tel, SurfaceHolder holder) {
		if(isDisposed){
			return false;
		}
		if( holder==mSurfaceHolder && tel.equals(mPeerTel) ){
			return true;
		}
		return false;
	}
	
	private VideoDownThread downThread;
	
	/**
	 * The worker thread is started and awaited before the callback is added, so any surface
	 * callback already finds its handler set; a thread method called while the handler is still
	 * null does nothing.
	 */
	UCTVideoDownTask_ByPlayer(UctClientStub clientStub,String tel,UCTConfig cfg,SurfaceView view,int screenWidth,int ScreenHeight){
		this.clientStub = clientStub;
		this.mPeerTel = tel;
		this.mUctCfg = cfg.getClone();
		
		mSurfaceHolder = view.getHolder();
		mSurfaceHolder.setKeepScreenOn(true);
		
		downThread = new VideoDownThread(this,cfg);
		downThread.waitForStarted();
		
		mSurfaceHolder.addCallback(this);
		UctApi.addOtherListener(this);
		
		// Queues the current holder at once; play() returns early or schedules a retry if the
		// surface is not usable yet.
		if(mSurfaceHolder!=null){
			downThread.setSurface(mSurfaceHolder);
		}
		
	}
	
	/**
	 * MediaPlayer is created on this thread, which has a looper, so its listener callbacks arrive
	 * on that same looper, in the same order as handleMessage.
	 */
	private static class VideoDownThread extends Thread implements Handler.Callback,MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnSeekCompleteListener{
		private static final int MSG_ID_setSurface = 201;
		private static final int MSG_ID_doSurfaceChanged = 202;
		private static final int MSG_ID_startDown = 203;
		private static final int MSG_ID_rtsp_address_changed = 204;
		
		private UCTVideoDownTask_ByPlayer mDownTask;
		private Looper myLooper = null;
		private Handler msgHander = null;
		/**
		 * Guards msgHander, myLooper and isStoped between the caller threads and this thread.
		 */
		private Object lock = new Object();
		/**
		 * 0 means no native download is running.
		 */
		private volatile int m_downTaskHandle = 0;
		private UCTConfig mUctCfg = null;
		private MediaPlayer mediaPlayer;
		private SurfaceHolder surfaceHolder;
		private String rtspAddress;
		private boolean isDataStarted = false;
		private volatile boolean isStoped = false;
		private long playStartTime = 0;
		
		/**
		 * Needs both an address and a holder. If the surface is not valid yet, a replay of the
		 * same address is queued 500 ms out, and it still tries now. Any failure queues a replay
		 * after 2000 ms. removeMessages first keeps at most one pending replay. prepare() is
		 * synchronous, so the looper blocks until the stream is ready or fails.
		 */
		private void play(){
			mediaPlayer.stop();
			mIsPlaying = false;
			if(TextUtils.isEmpty(rtspAddress)){
				return;
			}
			if(surfaceHolder==null){
				return;
			}
			if(surfaceHolder.getSurface()==null || !surfaceHolder.getSurface().isValid()){
				msgHander.removeMessages(MSG_ID_rtsp_address_changed);
	    		Message msg = msgHander.obtainMessage(MSG_ID_rtsp_address_changed, rtspAddress);
	    		msgHander.sendMessageDelayed(msg, 500);
			}
			try{
	    		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    		mediaPlayer.setDisplay(surfaceHolder);
	    		mediaPlayer.reset();
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.setDataSource(rtspAddress);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// handleMessage reads this flag to ignore an unchanged address while playback
				// runs.
				mIsPlaying = true;
				playStartTime = System.currentTimeMillis();
			}catch(Throwable e){
				e.printStackTrace();
				// retry playback later
				msgHander.removeMessages(MSG_ID_rtsp_address_changed);
	    		Message msg = msgHander.obtainMessage(MSG_ID_rtsp_address_changed, rtspAddress);
	    		msgHander.sendMessageDelayed(msg, 2000);
			}
		}
		
		/**
		 * downTask.mSurfaceHolder is already set here because the outer constructor assigns it
		 * before building the thread.
		 */
		VideoDownThread(UCTVideoDownTask_ByPlayer downTask,UCTConfig cfg){
			setName("VideoDownThread");
			this.mUctCfg = cfg.getClone();
			this.mDownTask = downTask;
			isStoped = false;
			this.surfaceHolder = downTask.mSurfaceHolder;
			start();
		}
		/**
		 * Blocks the caller until run() has published the handler and called notifyAll; returns at
		 * once if it already exists.
		 */
		void waitForStarted(){
			synchronized(lock){
				try {
	    			if( msgHander==null ){
	    				lock.wait();
	    			}
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
			}
		}
		/**
		 * Setting isStoped under the lock stops new messages from being posted; quitting the
		 * looper ends loop() in run() so its finally cleanup runs on this thread.
		 */
		public void doStop(){
			synchronized(lock){
				isStoped = true;
				if(myLooper!=null){
					myLooper.quit();
				}
			}
		}
		/**
		 * Only sizes whose height equals 3*width/4 in integer math go on: 640x480 passes
		 * (1920/4=480), 640x360 returns. A pending change is replaced and the new one waits 500
		 * ms.
		 */
		void doSurfaceChanged(SurfaceHolder surface,int width,int height){
			synchronized(lock){
				if(msgHander==null || isStoped){
					return;
				}
				if( 3*width/4!=height ){
					return;
				}
		    	msgHander.removeMessages(MSG_ID_doSurfaceChanged);
		    	Message msg = msgHander.obtainMessage(MSG_ID_doSurfaceChanged,width,height,surface);
		    	msgHander.sendMessageDelayed(msg, 500);
			}
	    }
		/**
		 * Removing pending address messages, including queued replays, makes the newest address
		 * win.
		 */
		void setRtspAddress(String rtsp){
			synchronized(lock){
				if(msgHander==null || isStoped){
					return;
				}
				msgHander.removeMessages(MSG_ID_rtsp_address_changed);
				Message msg = msgHander.obtainMessage(MSG_ID_rtsp_address_changed,rtsp);
		    	msgHander.sendMessage(msg);
			}
    	}
		void setSurface(SurfaceHolder surface){
			synchronized(lock){
				if(msgHander==null || isStoped){
					return;
				}
	    		msgHander.removeMessages(MSG_ID_setSurface);
	    		Message msg = msgHander.obtainMessage(MSG_ID_setSurface,surface);
	    		msgHander.sendMessage(msg);
			}
    	}
    	/**
    	 * A newer start request replaces one still waiting in the queue.
    	 */
    	void startDown(String myDn,String ip,String peerDn){
    		synchronized(lock){
    			if(msgHander==null || isStoped){
					return;
				}
    			String[] data = new String[]{myDn,ip,peerDn};
    			msgHander.removeMessages(MSG_ID_startDown);
    			Message msg = msgHander.obtainMessage(MSG_ID_startDown,data);
    			msgHander.sendMessage(msg);
    		}
    	}
    	/**
    	 * Identity of the download last started; these three are read and written only on the
    	 * looper thread.
    	 */
    	private String myDn = "";
    	String ip = "";
    	String peerDn = "";
    	private boolean mIsPlaying = false;
		@Override
		public boolean handleMessage(Message msg) {
			// Messages still queued after doStop are dropped here.
			synchronized(lock){
				if(isStoped){
					return true;
				}
			}
    		switch(msg.what){
    		case MSG_ID_setSurface:{
    			SurfaceHolder surface = (SurfaceHolder)msg.obj;
    			surfaceHolder = surface;
    			// A null holder comes from surfaceDestroyed and only stops playback; a real holder
    			// restarts it.
    			if(surface==null){
    				mediaPlayer.stop();
    			}else{
    				play();
    			}
    			break;}
    		case MSG_ID_doSurfaceChanged:{
    			SurfaceHolder surface = (SurfaceHolder)msg.obj;
    			int width = msg.arg1;
    			int height = msg.arg2;
    			surfaceHolder = surface;
    			if(surface==null){
    				mediaPlayer.stop();
    			}else{
    				play();
    			}
    			break;}
    		// A null ip is ignored, and so is the same three-value request while a handle is live.
    		// Otherwise the old download is stopped before the new one starts with the configured
    		// port, payload type and link type.
    		case MSG_ID_startDown:{
    			String[] data = (String[])msg.obj;
    			String myDn = data[0];
    			String ip = data[1];
    			String peerDn = data[2];
    			if(ip==null){
    				return true;
    			}
    			// already downloading the same stream
    			if( m_downTaskHandle!=0 && this.ip!=null && this.myDn!=null && this.peerDn!=null && this.ip.equals(ip) && this.peerDn.equals(peerDn) && this.myDn.equals(myDn) ){
    				return true;
    			}
    			this.ip = ip;
    			this.myDn = myDn;
    			this.peerDn = peerDn;
    			if( m_downTaskHandle!=0 ){
    				UctSvcApi.StopVideoDown(m_downTaskHandle);
    				m_downTaskHandle = 0;
    			}
    			m_downTaskHandle = UctSvcApi.StartVideoDown(myDn, peerDn, ip, mUctCfg.video_port,mUctCfg.video_iPt,mUctCfg.video_down_iLinkType);
    			break;}
    		case MSG_ID_rtsp_address_changed:{
    			String rtspUrl = (String)msg.obj;
    			// An unchanged address while playing is ignored; a new address, or any address
    			// when not playing (as in a replay), is stored and played.
    			if( mIsPlaying ){
    				if( rtspUrl.equals(rtspAddress) ){
    					return  true;
    				}
    			}
    			rtspAddress = rtspUrl;
    			play();
    			break;}
    		}
			return true;
		}
		@Override
		public void run() {
			// The handler is published before MediaPlayer exists, but queued messages are
			// dispatched only after loop() starts, by which time the player is built.
			Looper.prepare();
			synchronized(lock){
				myLooper = Looper.myLooper();
				msgHander = new Handler(myLooper,this);
				lock.notifyAll();
			}
			try {
				// A failure to raise priority is logged and playback goes on.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			
			mediaPlayer.setOnSeekCompleteListener(this);
			
			try{
				Looper.loop();
			}catch(Throwable e){
				e.printStackTrace();
			}finally{
				// Runs when the looper quits or throws: the download is stopped first, then the
				// player is stopped and released.
				if( m_downTaskHandle!=0 ){
					UctSvcApi.StopVideoDown(m_downTaskHandle);
					m_downTaskHandle = 0;
				}
				if(mediaPlayer!=null){
					try{
						mediaPlayer.stop();
					}catch(Throwable e){
						e.printStackTrace();
					}
					mediaPlayer.release();
				}
			}
		}
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false makes MediaPlayer also call onCompletion, which calls play() again.
			mIsPlaying = false;
			play();
			return false;
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			mIsPlaying = false;
			play();
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			try{
				long timdDiff = System.currentTimeMillis()-playStartTime;
				Log.i("VideoDownTask", "onPrepared timdDiff="+timdDiff);
				playStartTime = System.currentTimeMillis();
				UctApi.do_WriteLog("UCTVideoDownTask_ByPlayer::onPrepared timdDiff="+timdDiff+"\r\n");
			}catch(Throwable e){
				e.printStackTrace();
				msgHander.removeMessages(MSG_ID_rtsp_address_changed);
	    		Message msg = msgHander.obtainMessage(MSG_ID_rtsp_address_changed, rtspAddress);
	    		msgHander.sendMessageDelayed(msg, 500);
			}
		}
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			long timdDiff = System.currentTimeMillis()-playStartTime;
			Log.i("VideoDownTask", "onSeekComplete timdDiff="+timdDiff);
		}
	}
	
	@Override
	public int WriteVideoData(byte[] pucBuf, int iLen, int iFrameFlag) {
		return 0;
	}
	@Override
	public void switchCameraStopDown(String myDn,String ip) {
	}
	@Override
	public void setSurface(SurfaceHolder holder){
    }
	
	@Override
	public void startTask(String myDn,String ip) {
		// The peer is always the tel given to the constructor.
		downThread.startDown(myDn,ip,mPeerTel);
	}
	@Override
	public boolean dispose(boolean block) {
		isDisposed = true;
		mSurfaceHolder.setKeepScreenOn(false);
		mSurfaceHolder.removeCallback(this);
		UctApi.removeOtherListener(this);
		downThread.doStop();
		if(block){
			try {
				downThread.join(3000);
				if( downThread.isAlive() ){
					downThread.interrupt();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return block;
	}
	
	/*
	 * SurfaceHolder.Callback
	 * */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The thread plays once it gets the holder.
		holder.getSurface();
		
		downThread.setSurface(holder);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		downThread.setSurface(null);
    }
	
	/*
	 * IUCTOtherListener
	 * */
	@Override
	public int UCT_Printf(String msg) {
		return 0;
	}
	@Override
	public int UCT_COOM_Notify(int what,int arg1, int arg2, int arg3, String data, String cookie,final String url) {
		if(what==3000){
			downThread.setRtspAddress(data);
    	}
		return 0;
	}
	@Override
	public int UCT_LocalRingReq(int ucAnnIds) {
		return 0;
	}
	@Override
	public int UCT_LocalRingStop() {
		return 0;
	}
	@Override
	public int UCT_ModifyPwdCfm(int ret) {
		return 0;
	}
}
