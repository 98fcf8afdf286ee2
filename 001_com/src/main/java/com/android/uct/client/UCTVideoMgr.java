/*
 * Keeps one receiving (down) video task that draws into a SurfaceView and one sending (up) camera
 * task, builds the right task class for the device and config, and passes camera and surface calls
 * to whichever task is current. Both task slots and the stored server IPs share the global write
 * lock from UCTUtils. Start and stop methods copy state under the lock, dispose or start tasks
 * outside it, then lock again to swap the slot. The on_UCT_* callbacks either store the IP the
 * server sends or, once a confirmation arrives with ret 0, start the task already waiting in its
 * slot. setContext should come first, since every task is built with the context, client stub and
 * screen size it stores.
 */
package com.android.uct.client;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.android.uct.UCTConfig;
import com.android.uct.UctApi;
import com.android.uct.service.IVideoDownTask;
import com.android.uct.service.IVideoUpTask;
import com.android.uct.util.UCTUtils;

import java.util.concurrent.locks.Lock;

public final class UCTVideoMgr
{
	private static final String  TAG  = "UCTVideoMgr";
	private Context context;
	/**
	 * Created when the class loads; the private constructor leaves this as the only instance.
	 */
	private static UCTVideoMgr instance = new UCTVideoMgr();
	public static UCTVideoMgr getInstance() 
	{ 
		Log.i(TAG,"getInstance");
		return instance;
	}
	
	private UctClientStub clientStub;
	/**
	 * Package-private, so the client stub hands itself in here; screen size is worked out again on
	 * each call.
	 */
	void setContext(Context ctx,UctClientStub _clientStub)
	{
		Log.i(TAG,"setContext context==null?"+(ctx==null)+" clientStub==null?"+(_clientStub==null));
		context = ctx;
		clientStub = _clientStub;
		initScreen(ctx);
	}
	
	/**
	 * These defaults stay in use when initScreen fails, for example when the context is not an
	 * Activity and the cast throws.
	 */
	private int screenWidth = 800;
	private int screenHeight = 600;  
	private  int width = 1280;
	private   int height = 720;
	private void initScreen(Context ctx)
	{
		Log.i(TAG,"initScreen context==null?"+(ctx==null));
		try{
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int sw = dm.widthPixels;
			int sh = dm.heightPixels;
			// Density is kept at 1 or more, so the size is never shrunk: a 480x800 display at
			// density 1.5 gives 720x1200.
			float dense = Math.max(dm.density,1);
			screenWidth = (int)(sw * dense);
			screenHeight = (int)(sh * dense);
		}catch (Throwable e) {
		}
	}
	/**
	 * Each slot holds at most one task; the IPs come from server indications and are cleared by
	 * the stop methods.
	 */
	private IVideoDownTask mDownTask = null;
	private IVideoUpTask mUpTask = null;
	private String m_videoUpIp = null;
	private String m_videoDownIp = null;
	private String m_LoginTel = "";
	public void setLoginTel(String tel)
	{
		Log.i(TAG,"setLoginTel tel:"+tel);
		m_LoginTel = tel;
	}
	
	private UCTVideoMgr()
	{
	}
    /**
     * With no usable ip and no stored down IP, the task is built but not started;
     * on_UCT_PhoneVideoDownCfm starts it later.
     */
    public void startVideoDown(String tel,String ip,UCTConfig cfg,SurfaceView view)
    {
    	Log.i(TAG,"startVideoDown tel:"+tel+" ip:"+ip+" cfg ==null?"+(cfg ==null)+" view ==null?"+(view ==null));
    	String loginTel="";
    	String tmpIp = null;
    	IVideoDownTask disposeTask = null;
    	{
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		loginTel = m_LoginTel;
	    		tmpIp = m_videoDownIp;
	    		disposeTask = mDownTask;
	        }finally{
	            __lock.unlock();
	        }
    	}
    	// A non-empty ip argument wins over the IP stored by on_UCT_PhoneVideoDownInd.
    	if(!TextUtils.isEmpty(ip)){
    		tmpIp = ip;
    	}
    	
    	// Same number and same surface holder: restart the current task rather than build a new
    	// one.
    	if(disposeTask != null && disposeTask.isSame(tel,view.getHolder())){
    		disposeTask.startTask(loginTel, tmpIp);
    		return;
    	}
    	try{
    		if(disposeTask != null)
    			disposeTask.dispose(true);
    	}
        catch (Throwable e) {
		    e.printStackTrace();
		}
    	IVideoDownTask newtask = null;
    	IVideoDownTask lostTask = null;
    	// Device check comes first; otherwise decode type 0 picks a class by view type and any
    	// other value uses UCTVideoDownTask, so cfg must be non-null here.
    	if (UctApi.isXiguDevice())
    	{
    		newtask = new UCTVideoDownTask_NativeRaw(clientStub,tel,cfg,view,screenWidth,screenHeight);
    	}
    	else if (cfg.video_decode_type == 0)
    	{
    		if (view instanceof VideoView){
        		newtask = new UCTVideoDownTask_ByVideoView(clientStub,tel,cfg,(VideoView)view,screenWidth,screenHeight);
    		} else{
        		newtask = new UCTVideoDownTask_ByPlayer(clientStub,tel,cfg,view,screenWidth,screenHeight);
    		}
    	}
    	else
    	{
    		newtask = new UCTVideoDownTask(clientStub,tel,cfg,view,screenWidth,screenHeight);
    	}
		{			
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		// A task another caller put in while this one was unlocked is caught here and
	    		// disposed, leaving one live task; disposeTask is not disposed a second time.
	    		if(mDownTask != disposeTask) lostTask = mDownTask;
	    		mDownTask = newtask;
	        }finally{
	            __lock.unlock();
	        }
		}
		if(lostTask != null)
			lostTask.dispose(true);
		if(tmpIp!=null)
			newtask.startTask(loginTel, tmpIp);
    }

    public void stopVideoDown()
    {
    	Log.i(TAG,"stopVideoDown");
    	IVideoDownTask tmp = null;
    	{
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		tmp = mDownTask;
	    		m_videoDownIp = null;
	        }finally{
	            __lock.unlock();
	        }
    	}
    	// A disposed task leaves the slot (dispose(false) returns false: it did not wait).
    	if(tmp != null){
    		// The slot is cleared only if it still holds this task, so a task that startVideoDown
    		// put in meanwhile is kept.
    		tmp.dispose(false);
    	    	Lock __lock = UCTUtils.getUctWriteLock();
    	    	__lock.lock();
    	    	try{    	    		
        		if(mDownTask == tmp) mDownTask = null;
        		m_videoDownIp = null;
    	        }finally{
    	            __lock.unlock();
    	        }
    	}
    }
    
    /**
     * Does nothing when no up task exists; the call runs with the lock held.
     */
    public void switchCamera()
    {
    	Log.i(TAG,"switchCamera");
	    {
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		if(mUpTask != null){
	    			mUpTask.switchCamera();
	    		}
	        }finally{
	            __lock.unlock();
	        }
	    }
    }
    /**
     * An empty ip falls back to the stored down IP; if that is null too, nothing is sent. ip must
     * not be null.
     */
    public void switchCameraStopDown(String myDn,String ip)
    {
    	Log.i(TAG,"switchCamera myDn:"+myDn+" ip:"+ip);
	    {
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		if(mDownTask != null){
	    			if(!ip.equals(""))
	    			{
	    				mDownTask.switchCameraStopDown(myDn,ip);
	    			}
	    			else
	    			{
	    				if(m_videoDownIp != null)
				    	{
	    					mDownTask.switchCameraStopDown(myDn, m_videoDownIp);
				    	}
	    			}
	    		}
	        }finally{
	            __lock.unlock();
	        }
	    }
    }
    /**
     * Passes the new surface to the current down task while holding the lock; does nothing without
     * one.
     */
    public void setSufaceViewDown(SurfaceHolder surface)
    {
	    {
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		if(mDownTask != null){
	    			mDownTask.setSurface(surface);
	    		
	    		}
	        }finally{
	            __lock.unlock();
	        }
	    }
    }
    public void switchCamera(int id)
    {
    	Log.i(TAG,"switchCamera flag:"+id);
	    {
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		if(mUpTask != null){
	    			mUpTask.switchCamera(id);
	    		}
	        }finally{
	            __lock.unlock();
	        }
	    }
    }
    
    public void setSurfaceView(SurfaceView view)
    {
    	if(mUpTask != null){
		    if(mUpTask.isSameSurface(view.getHolder())){
		    	return;
		    }
    	}
    }
    
   /**
    * Works in three locked steps: check for an early return and take the old task out, dispose it
    * unlocked, check again, then put the new task in.
    */
   public void startVideoUp(String ip,UCTConfig cfg,SurfaceView view)
    {
    	Log.i(TAG,"startVideoUp ip:"+ip+" cfg ==null?"+(cfg ==null)+" view ==null?"+(view ==null));
    	try{
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	
	    	IVideoUpTask disposeTask = null;
	    	try{
	    		if(mUpTask == null)
	    		{
	    			Log.d(TAG,"mUpTask==null");  
	    		}
	
			    	// Same surface means the current task is kept and nothing is rebuilt.
			    	if(mUpTask != null && mUpTask.isSameSurface(view.getHolder())){
			    		return;
			    	}
		    		// Emptying the slot before dispose stops other methods from reaching a task
		    		// that is being torn down.
		    		disposeTask = mUpTask;
		    		mUpTask = null;
	        }finally{
	            __lock.unlock();
	        }
	    	if(disposeTask != null){
	    		disposeTask.dispose(true);
	    	}
	    	
	    	// another caller may have installed a task while the old one was disposed
	    	__lock.lock();
	    	try{
			    	if(mUpTask != null && mUpTask.isSameSurface(view.getHolder())){
			    		return;
			    	}
	        }finally{
	            __lock.unlock();
	        }
	    	IVideoUpTask newtask = null;
	    	IVideoUpTask lostTask = null;
	    	// Order of checks: device first, then encode type 0, then one phone model by
	    	// Build.MODEL, else UCTVideoUpTask_1.
	    	if (UctApi.isXiguDevice())
	    	{
	    		System.out.println("begin new UCTVideoUpTask_P6300A++++++++");
	    		newtask = new UCTVideoUpTask_P6300A_other(context,clientStub,cfg,view);
	    	}
	    	else if(cfg.video_encode_type == 0)
	    	{
		    	newtask = new UctVideoUpTask_ByRecorder(context,clientStub,cfg,view);
	    	}
	    	
	    	else if("HTC T528w".equals(Build.MODEL)){
	    		newtask = new UCTVideoUpTask_2(context,clientStub,cfg,view);
	    	}
	    	else
	    	{
		    	newtask = new UCTVideoUpTask_1(context,clientStub,cfg,view);
	    	}
	    	// init runs before the task goes in the slot, so other callers only ever see an
	    	// initialised task.
	    	newtask.init();
			
	    	__lock.lock();
	    	try{
	    		lostTask = mUpTask;
	    		mUpTask = newtask;
	        }finally{
	            __lock.unlock();
	        }
	    	if(lostTask != null){
	    		lostTask.dispose(true);
	    	}
			// Only null falls back to the stored up IP; an empty string is passed on as is, unlike
			// startVideoDown.
			String tmpIp = ip;
			if(ip == null)
				tmpIp = m_videoUpIp;
			// Without an IP a status message is sent and the task waits for on_UCT_PhoneVideoUpCfm
			// to start it.
			if(tmpIp!=null){
				newtask.doStart(m_LoginTel,tmpIp);
				if(clientStub != null) clientStub.UCT_VideoUpStatus(0,"");
			}
			else{
				clientStub.UCT_VideoUpStatus(0,"发送上传请求");
			}
    	}
	    catch (Exception e) {
		    e.printStackTrace();
		}
    }

    public void stopVideoUp()
    {
    	Log.i(TAG,"stopVideoUp");
    	IVideoUpTask tmp = null;
    	Lock __lock = UCTUtils.getUctWriteLock();
    	__lock.lock();
    	try{
    		tmp = mUpTask;
    		m_videoUpIp = null;
    	}finally{
    		__lock.unlock();
    	}
    	if(tmp != null){
    		tmp.dispose(false);
    		__lock.lock();
    		try{
    			// The slot is cleared only if it still holds the disposed task, and the lock is
    			// held as on_VideoUpTask_disposed needs.
    			if(mUpTask == tmp) on_VideoUpTask_disposed(tmp);
    		}finally{
    			__lock.unlock();
    		}
    	}
    }
    
    /**
     * Callers hold the write lock; both fields are cleared whatever task is passed in.
     */
    void on_VideoUpTask_disposed(IVideoUpTask upTask)
    {
    	Log.i(TAG,"on_VideoUpTask_disposed upTask == null?"+(upTask == null));
    	mUpTask = null;
    	m_videoUpIp = null;
    }
    /**
     * A non-zero ret is ignored and 0 is always returned; status goes out under the lock, doStart
     * runs after it is released.
     */
    int on_UCT_PhoneVideoUpCfm(int ret,String videoIp)
    {
    	Log.i(TAG,"on_UCT_PhoneVideoUpCfm ret:"+ret+" videoIp:"+videoIp);
    	IVideoUpTask tmp = null;
    	String loginTel= "";
    	if(ret != 0){
    		return 0;
    	}
    	Lock __lock = UCTUtils.getUctWriteLock();
    	__lock.lock();
    	try{
    		tmp = mUpTask;
    		loginTel = m_LoginTel;
    		if(clientStub != null) clientStub.UCT_VideoUpStatus(0,"");
        }catch (Throwable e) {
            e.printStackTrace();
        }finally{
            __lock.unlock();
        }
        
        try{
	    	if(tmp != null){
	    		tmp.doStart(loginTel, videoIp);
	    	}
        }catch (Throwable e) {
            e.printStackTrace();
        }
    	
    	return 0;
    }
    /**
     * Only stores the IP, which the next startVideoUp called with a null ip will use.
     */
    int on_UCT_PhoneVideoUpInd(String pccalling,String videoIp)
    {
    	Log.i(TAG,"pcCalling videoIp:"+videoIp);
		Lock __lock = UCTUtils.getUctWriteLock();
		__lock.lock();
		try{
			m_videoUpIp = videoIp;
	    }finally{
	        __lock.unlock();
	    }
    	return 0;
    }
    
    
    /**
     * A non-zero ret is ignored; otherwise the current down task, if any, starts with the
     * confirmed IP.
     */
    int on_UCT_PhoneVideoDownCfm(int ret,String videoIp)
    {
    	Log.i(TAG,"on_UCT_PhoneVideoDownCfm ret:"+ret+" videoIp:"+videoIp);
    	String tel = null;
    	IVideoDownTask tmptask = null;
    	if(ret != 0){
    		return 0;
    	}
    	{
			Lock __lock = UCTUtils.getUctWriteLock();
			__lock.lock();
			try{
				tel = m_LoginTel; 
				tmptask = mDownTask;
		    }finally{
		        __lock.unlock();
		    }
    	}
		if(tmptask != null){
			tmptask.startTask(tel, videoIp);
		}
    	return 0;
    }
    /**
     * The stored IP is used by the next startVideoDown without an ip, and by switchCameraStopDown.
     */
    int on_UCT_PhoneVideoDownInd(String pcCalling,String videoIp)
    {
    	Log.i(TAG,"on_UCT_PhoneVideoDownInd pcCalling:"+pcCalling+" videoIp:"+videoIp);
		Lock __lock = UCTUtils.getUctWriteLock();
		__lock.lock();
		try{
			m_videoDownIp = videoIp;
	    }finally{
	        __lock.unlock();
	    }
    	return 0;
    }
    public void clear_videoDownIp()
    {
    	Log.i(TAG,"clear_videoDownIp");
		Lock __lock = UCTUtils.getUctWriteLock();
		__lock.lock();
		try{
			m_videoDownIp = null;
	    }finally{
	        __lock.unlock();
	    }
    }
    /**
     * Forwards the new config to the current up task under the lock; does nothing without one.
     */
    public void NewOpenCamera(UCTConfig mUctCfg) {
	    {
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		if(mUpTask != null){
	    			mUpTask.NewOpenCamera(mUctCfg);
	    		}
	        }finally{
	            __lock.unlock();
	        }
	    }
	}
    
    /**
     * Returns null when no up task exists; the caller uses the Camera after the lock is released.
     */
    public Camera getCamera() {
	    {
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		if(mUpTask != null){
	    			return mUpTask.getCamera();
	    		}
	    		else
	    		{
	    			return null;
	    		}
	        }finally{
	            __lock.unlock();
	        }
	    }
	}
    /**
     * Forwards the flag to the up task while holding the lock; does nothing without one.
     */
    public void CameraSetFlashMode(int flag) {
	    {
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		if(mUpTask != null){
	    			mUpTask.CameraSetFlashMode(flag);
	    		}
	        }finally{
	            __lock.unlock();
	        }
	    }
	}
    
    /**
     * Coordinates are passed to the up task unchanged; does nothing without one.
     */
    public void CameraSetFocus(float x,float y) {
	    {
	    	Lock __lock = UCTUtils.getUctWriteLock();
	    	__lock.lock();
	    	try{
	    		if(mUpTask != null){
	    			mUpTask.CameraSetFocus(x,y);
	    		}
	        }finally{
	            __lock.unlock();
	        }
	    }
	}

}
