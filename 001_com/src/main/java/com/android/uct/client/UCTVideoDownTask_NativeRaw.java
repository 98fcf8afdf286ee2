/*
 * Runs a download task through VideoClientApi and binds its handle to the SurfaceView's Surface
 * through VideoApi. Surface callbacks rebind or detach the current surface. When setVideoOutInfo
 * gets a new size after the first report, a RESTART_DOWN message on the main looper calls
 * setSurface, which reruns startTask with the stored myDn and ip. dispose blocks further restarts,
 * stops the handle and later clears the native surface with handle -1.
 */
package com.android.uct.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.uct.UCTConfig;
import com.android.uct.service.IVideoDownTask;
import com.android.uct.service.VideoApi;
import com.android.uct.util.UCTUtils;

public final class UCTVideoDownTask_NativeRaw implements SurfaceHolder.Callback,IVideoDownTask{
	private static String TAG = "UCTVideoDownTask_NativeRaw";
	private String mPeerTel = "";
	private String mIp = "";
	private UctClientStub clientStub = null;
	private UCTConfig mUctCfg = null;
	private boolean isDisposed = false;
	
	private SurfaceHolder mSurfaceHolder;
	private String myDn;
	private String ip;
	private int down_width;
	private int down_height;
	/**
	 * True until the first size report, which only records the size.
	 */
	private boolean isFrist = true;
	
	private int RESTART_DOWN = 10001;
	private SurfaceView sruvaceView;
	@Override
	public boolean isSame(String tel, SurfaceHolder holder) {
		Log.i(TAG, "isSame tel:"+tel+" holder==null?"+(holder==null) );
		if(isDisposed){
			return false;
		}
		if( holder==mSurfaceHolder && tel.equals(mPeerTel) ){
			return true;
		}
		return false;
	}
	
	UCTVideoDownTask_NativeRaw(UctClientStub clientStub,String tel,UCTConfig cfg,SurfaceView view,int screenWidth,int ScreenHeight){
		Log.i(TAG, "UCTVideoDownTask_NativeRaw clientStub==null?"+(clientStub==null)+"tel:"+tel+" cfg==null?"+(cfg==null)+" view==null?"+(view==null)+" screenWidth:"+screenWidth+" ScreenHeight:"+ScreenHeight);
		this.clientStub = clientStub;
		this.mPeerTel = tel;
		this.mUctCfg = cfg.getClone();
		sruvaceView = view;
		mSurfaceHolder = view.getHolder();
		mSurfaceHolder.addCallback(this);
	}
	/** A restart runs on the main thread, whatever thread constructs this task. */
	private Handler myHandler = new Handler(Looper.getMainLooper()){
		  @Override
		  public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    try{
		    	if(msg.what == RESTART_DOWN && !isDisposed){
					  setSurface(mSurfaceHolder);
				}
		    }catch(Exception e){
		    	Log.e(TAG, "handleMessage....."+e );
		    	e.printStackTrace();
		    }
		  }
   };
	/**
	 * Holds 0 before the first start. startTask treats any non-zero handle as running and stops
	 * it first.
	 */
	private int mHandle = 0;
	// restarts the down task when the stream's video size changes
	public int setVideoOutInfo(int Pt, int Frame_Rate,int Bit_Rate,int Iframe_Par, int Width,int Height){
		if(isFrist){
			down_width = Width;
			down_height = Height;
			isFrist = false;
		}else if(down_width!=Width||down_height!=Height){
			  down_width = Width;
			  down_height = Height;
			  Message msg = new Message();
			  msg.what = RESTART_DOWN;
			  myHandler.sendMessage(msg);
		}
		Log.i(TAG, "setVideoOutInfo Pt:"+Pt+" Frame_Rate:"+Frame_Rate+" Bit_Rate:"+Bit_Rate+" Iframe_Par:"+Iframe_Par+" Width:"+Width+" Height:"+Height);
		return 0;
	}
	@Override
	public int WriteVideoData(byte[] pucBuf, int iLen, int iFrameFlag) {
		return 0;
	}
	/**
	 * Stores myDn and ip so that setSurface can restart with them; a running handle is stopped
	 * before the new start.
	 */
	@Override
	public void startTask(String myDn,String ip) {
		this.myDn = myDn;
		this.ip = ip;
		if( mHandle!=0 ){
			VideoClientApi._StopVideoDownTask(mHandle);
			mHandle = 0;
		}
		Log.i(TAG, "startTask myDn:"+myDn+" ip:"+ip);
		mHandle = VideoClientApi._StartViceoDownTask(myDn, mPeerTel, ip, mUctCfg.video_port,65535,mUctCfg.video_down_iLinkType,this);
		if(mSurfaceHolder == null){
			Log.e(TAG,"mSurfaceHolder===null");
			Log.e(TAG, "mSurfaceHolder===null::"+mSurfaceHolder);
		}
		// A null holder throws here and is caught and logged, so the task still starts without a
		// surface.
		try{
		  VideoApi.setSurface(mHandle, mSurfaceHolder.getSurface());
		}catch(Exception e){
			Log.e(TAG, "mHandle::"+mHandle+"  mSurfaceHolder:: "+ mSurfaceHolder +"VideoApi.setSurface(mHandle, mSurfaceHolder.getSurface());"+ e);
			e.printStackTrace();
		}
	}
	@Override
	public boolean dispose(boolean block) {
		Log.i(TAG, "dispose block:"+block);
		isDisposed = true;
		myHandler.removeMessages(RESTART_DOWN);
		if (null != mSurfaceHolder) {
			mSurfaceHolder.setKeepScreenOn(false);
			mSurfaceHolder.removeCallback(this);
		}
		VideoClientApi._StopVideoDownTask(mHandle);
		UCTUtils.delay(200, new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "VideoApi.setSurface(-1, null)");
				VideoApi.setSurface(-1, null);
			}
		});
		return block;
	}
	/*
	 * SurfaceHolder.Callback
	 * */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		// Called before startTask, this binds to handle 0.
		Log.i(TAG, "surfaceChanged holder==null?"+(holder==null)+"width:"+width+" height:"+height+":mHandle=="+mHandle);
		mSurfaceHolder = holder;
		VideoApi.setSurface(mHandle,mSurfaceHolder.getSurface());
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "VsurfaceCreated  :mHandle==" + mHandle);
		mSurfaceHolder = holder;
		VideoApi.setSurface(mHandle,mSurfaceHolder.getSurface());
		return;
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaches the surface from the handle by passing null.
		Log.i(TAG, "surfaceDestroyed holder==null?"+(holder==null)+":mHandle=="+mHandle);
		mSurfaceHolder = holder;
		VideoApi.setSurface(mHandle,null);
    }
	@Override
	public void switchCameraStopDown(String myDn,String ip) {
		Log.i(TAG, "switchCameraStopDown myDn:"+myDn+" ip:"+ip);
	}
	@Override
	public void setSurface(SurfaceHolder holder) {
			// The holder argument is not used. The restart reuses myDn and ip from the last
			// startTask, which stops the running task first.
			try{
				startTask(myDn, ip);
			}catch(Exception e){
			  Log.e(TAG, "setSurface....."+e );
	    	  e.printStackTrace();
		}
	}
}
