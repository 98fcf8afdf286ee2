/*
 * Client-side facade for the call service: it keeps login credentials and a UCTConfig, then either
 * binds to a service class or creates an in-process IUctService. On connection it starts the
 * service with the client stub and logs in if credentials were already set. setLoginInfo calls
 * made before bindSvc are therefore replayed at connect time, while later calls push the changed
 * GPS address through do_change_config. Around this it owns the Bluetooth proxy and AT-command
 * thread, the optional GPS getter, screen wake and keyguard locks guarded by the shared UCT write
 * lock, and a single background FTP log upload. disBindSvc tears these down.
 */
package com.android.uct.client;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.android.gps.GPSLocactionGetter;
import com.android.uct.UCTConfig;
import com.android.uct.bluetooth.BluetoothHeadsetProxy;
import com.android.uct.bluetooth.BluetoothSendATThread;
import com.android.uct.bluetooth.BtRfcomThread;
import com.android.uct.bluetooth.BtRfcomoTherThread;
import com.android.uct.service.IUctService;
import com.android.uct.service.UCTCurrentStatus;
import com.android.uct.service.UctServiceStub;
import com.android.uct.update.FtpUtils;
import com.android.uct.util.UCTUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;

 /**
  * 类说明:通话类接口
  */
public final class UCTClient {
	public static final int VIDEO_TYPE_UP = 1;//上行视频
	public static final int VIDEO_TYPE_DOWN = 2;//下行视频
	public static final int VIDEO_TYPE_DOWN_AND_UP = 3;//上下行视频
	
	private Context m_context = null;
	/**
	 * Null until the service connects or the in-process stub is created, and cleared again on
	 * disconnect or on a failed start, so callers of UctSvc() must check for null.
	 */
	private IUctService m_uctSvc = null;
	private String username="";
	private String userpwd="";
	private String ip="127.0.0.1";
	private int loginType=0;//0表示同时进行群呼 ,1表示语音登陆，2表示视频登陆，3表示音视频登陆
	private int loginTimeout=0;//登陆超时时间

	
	private UCTConfig m_UctCfg = null;
	private UctClientStub m_clientStub = null;
	
	//蓝牙设施
	private BluetoothHeadsetProxy bluetoothHeadSetProxy;
	public BluetoothHeadsetProxy getBluetoothHeadsetProxy(){
		return bluetoothHeadSetProxy;
	}
	
	private GPSLocactionGetter mGPSLocationGetter;
	/**
	 * Remembered by bindSvc so disBindSvc knows whether a bound service must be unbound and
	 * stopped; null means the in-process stub is in use.
	 */
	private Class mUctServiceCls;

	//日志上传的线程
	private Thread logUploadThread = null;
	//日志上传的时间日期格式
	private SimpleDateFormat logDateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	//日志上传的处理
	public void doUploadLog(int serverIp, int serverPort, String userName, String passWord, String path) {
		//将日志按照时间命名法进行命名，命名的日志规则为用户_time.zip
		String dateStr = logDateFmt.format(new Date(System.currentTimeMillis()));
		// The name is the stored login username (not the FTP userName argument), an underscore,
		// the local time in yyyy-MM-dd HH:mm:ss form, then .zip.
		String fileName = new StringBuilder(String.valueOf(username)).append("_").append(dateStr).append(".zip").toString();
		
		String ftpPath = FtpUtils.toFtpPath(serverIp, serverPort, userName, passWord, path, fileName);
		
		final String logDir = m_context.getFilesDir().toString();
		final String tmpftpPath = ftpPath;
		
		Thread tmpThread = new Thread(){
			@Override
			public void run() {
				this.setName("UploadLogThread");
				FtpUtils.uploadLog(logDir, tmpftpPath);
				// Clearing the slot under the same monitor used below lets the next doUploadLog
				// call start a new upload.
				synchronized(logDateFmt){
					logUploadThread = null;
				}
			}
		};
		
		// At most one upload runs at a time: if an earlier thread is still uploading, this request
		// is dropped and tmpThread is never started.
		synchronized(logDateFmt) {
			if (logUploadThread == null) {
				logUploadThread = tmpThread;
				tmpThread.start();
			}
		}
		
	}
	
	public String getUserName()
	{
		return username;
	}
	public String getSrvIp()
	{
		return ip;
	}
	
	/**
	 * Stores the credentials that bindSvc and onServiceConnected replay through do_UCTLoginReq, so
	 * call this before binding to be logged in on connect.
	 */
	public void setLoginInfo(String username, 
		String tuserpwd,String ip,int logintype,int loginTimeout )
	{
		this.username=username;
		this.userpwd=tuserpwd;
		this.ip=ip;
		this.loginType=logintype;
		this.loginTimeout=loginTimeout;
		
		m_clientStub.setUctSvcIp(ip);
		try { 
			String[] subip=ip.split("\\.");
			if (subip.length==4)
			{
				int ip1=Integer.parseInt(subip[0])<<24;
				int ip2=Integer.parseInt(subip[1])<<16;
				int ip3=Integer.parseInt(subip[2])<<8;
				int ip4=Integer.parseInt(subip[3]);
				m_UctCfg.GpsIp=ip1+ip2+ip3+ip4;
				// Before the service is connected, the new GpsIp only sits in m_UctCfg and reaches
				// the service at do_UCTStart.
				if (m_uctSvc != null){
					//如果服务已经启动，修改GPSIP地址
					m_uctSvc.do_change_config(m_UctCfg);
				}
			}
			
		}catch(Throwable e) {
			e.printStackTrace();
		}
		// Only login type 0 points the GPS getter at this server and its GPS UDP port.
		if (logintype == 0){
			if (mGPSLocationGetter != null){
				//设置GPS
				mGPSLocationGetter.setInfo(ip, UCTCurrentStatus.getInstance().getServerGpsUdpPort(),username);		
			}
		}
			
	}
	
	/**
	 * 设置GPS配置
	 * @param GpsSwitch 上报GPS的开关GPS上报方式 0-GPS信息不收集；
	 */
	public void setGpsCfg(int GpsSwitch){
		// This is a no-op when the config did not enable GPS support, since the getter is then
		// never created.
		if (mGPSLocationGetter != null){
			mGPSLocationGetter.setGpsCfg(GpsSwitch);		
		}
	}
	
	/**
	 * 设置GPS配置
	 * @param GpsSwitch 上报GPS的开关GPS上报方式
	 *								0-GPS信息不收集；
	 *								1-本地GPS收集，上报IP地址
	 *								2-本地GPS收集，仅收集不上报
	 * @param GpsSignal 上报GPS的定位状态
	 *								0-设置GPS上报信息的最大信任值
	 *								0xFFFF-设置GPS上报信息的最小信任值
	 * @param GpsTime	上报GPS的位置信息时间间隔(ms) 
	 * @param GpsIp 		上报GPS的地址(GPSIp&0xFF)
	 * @param GpsPort           GPS的UDP上报地址
	 */
	public void setGpsCfg(int GpsSwitch,int GpsSignal,int GpsTime,int GpsIp,int GpsPort){
		if (mGPSLocationGetter != null){
			mGPSLocationGetter.setGpsCfg(GpsSwitch,GpsSignal,GpsTime,GpsIp,GpsPort);		
		}
	
		// Stored only locally; the service sees it at the next do_UCTStart or do_change_config.
		m_UctCfg.GpsIp=GpsIp;	
	}
	
	public void setGpsReportTime(long time){
		if (mGPSLocationGetter != null){
			// The cast keeps only the low 32 bits, so intervals beyond Integer.MAX_VALUE wrap.
			mGPSLocationGetter.setGpsReportTime((int)time);		
		}
		
	}

    private PowerManager.WakeLock powerManagerWakeLock = null;
    private KeyguardManager.KeyguardLock keyguardLock;
    private BtRfcomThread mBtRfcomThread;
    private BtRfcomoTherThread mBtRfcomoTherThread;
    private BluetoothSendATThread mBluetoothSendATThread;



	/**
	 * Takes the same UCT write lock as unlockDevice, so acquiring and releasing never interleave.
	 * It drops the wake lock and re-enables the keyguard, each only if currently held.
	 */
	public void releaseWakeLock(boolean isScreenOn)
	{
		Lock uctLock = null;
		uctLock = UCTUtils.getUctWriteLock();
		uctLock.lock();
		try{
			 if(powerManagerWakeLock != null) {
				 powerManagerWakeLock.release();
				 powerManagerWakeLock = null;
			 }
			//关闭键盘锁(如果有的话)
			if(keyguardLock != null){
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		}finally{
			uctLock.unlock();
		}
	}

	
	/**
	 * Returns a partial wake lock, which keeps the CPU running without turning the screen on,
	 * tagged according to autoRelease.
	 */
	private PowerManager.WakeLock createScreenOffWakeLock(PowerManager pm,boolean autoRelease){
		int flag = autoRelease?PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK:(PowerManager.ON_AFTER_RELEASE | PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK);
		
		String tag = autoRelease?"UCTClient_AutoRelease":"UCTClient";
		
		return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
		
	}
	
	/**
	 * Each call replaces any wake lock already held, so at most one is held until releaseWakeLock.
	 * With autoRelease, the screen-on lock also forces the screen on and the keyguard is disabled
	 * whatever isScreenOn is. Otherwise the keyguard is disabled only when isScreenOn is true.
	 */
	public void unlockDevice(boolean isScreenOn,boolean autoRelease)
	{
		Lock uctLock = null;
        uctLock = UCTUtils.getUctWriteLock();
        uctLock.lock();
        try{
			// Returning here still runs the finally block, so the write lock is released.
			if(m_context == null)
				return;
			
			PowerManager pm = (PowerManager) m_context.getSystemService(Context.POWER_SERVICE);
			
			 if(autoRelease == true)//只打开，需要自动释放
			 {
				 if(powerManagerWakeLock != null)
				 {
					 powerManagerWakeLock.release();
					 powerManagerWakeLock = null;
				 }
				 powerManagerWakeLock = isScreenOn?pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"UCTClient_AutoRelease"):createScreenOffWakeLock(pm,autoRelease);
				 if(powerManagerWakeLock != null)
				 powerManagerWakeLock.acquire();
	            
	             //关闭键盘锁
	             KeyguardManager keyguardManager = (KeyguardManager) m_context.getSystemService(Context.KEYGUARD_SERVICE);
	             // Re-enabling the previous keyguard lock before creating a new one keeps only one
	             // disable outstanding, so a single releaseWakeLock restores the keyguard.
	             if(keyguardLock != null)
	            	 keyguardLock.reenableKeyguard();
	             keyguardLock = keyguardManager.newKeyguardLock("UCTClient");
	             
	             keyguardLock.disableKeyguard();
	             return ;
			 }
			 
			//先释放，再打开
			 if(powerManagerWakeLock != null)
   		  	 {
   	          	powerManagerWakeLock.release();
   	          	powerManagerWakeLock = null;
   		  	 }
			 
			 // Without ACQUIRE_CAUSES_WAKEUP this keeps a screen that is already on from going
			 // off, but does not switch it on.
			 powerManagerWakeLock = isScreenOn?pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,"UCTClient_unlockDevice"):createScreenOffWakeLock(pm,autoRelease);
			 powerManagerWakeLock.acquire();
			 
			 if(isScreenOn == true)
			 {
				//关闭键盘锁
				 KeyguardManager keyguardManager = (KeyguardManager) m_context.getSystemService(Context.KEYGUARD_SERVICE);
				 if(keyguardLock != null)
					 keyguardLock.reenableKeyguard();
				 keyguardLock = keyguardManager.newKeyguardLock("UCTClient");
				 keyguardLock.disableKeyguard();
			 } 
        }finally{
			uctLock.unlock();
		}  
	}

	public IUctService UctSvc() {
		return m_uctSvc;
	}

	public UctClientStub clientStub() {
		return m_clientStub;
	}
	
	public BluetoothSendATThread getBluetoothSendATThread(){
		return mBluetoothSendATThread;
	}

	/**
	 * GPS support is decided once here: with isSurportGps of 0 or less the getter stays null, so
	 * the GPS methods do nothing and getLastGpsInfo returns null.
	 */
	public UCTClient(Context context, UCTListenerStub callback,
			UCTConfig cfg) {
		m_context = context;
		m_UctCfg = cfg;
		m_clientStub = new UctClientStub(this, callback);
		bluetoothHeadSetProxy = BluetoothHeadsetProxy.getBluetoothHeadset(context,m_clientStub);
		if (cfg.isSurportGps > 0) {
			mGPSLocationGetter = new GPSLocactionGetter(context, m_clientStub);
			mGPSLocationGetter.setGpsCfg(cfg.GpsSwitch);
			mGPSLocationGetter.setGpsReportTime(cfg.GpsTime);
		}
		mBluetoothSendATThread = new BluetoothSendATThread(context);
		UCTVideoMgr.getInstance().setContext(context, m_clientStub);
	}

	/**
	 * With a service class, the service is both bound and started so it outlives the binding, and
	 * startup happens later in conn. With null, an in-process stub runs the same sequence at once:
	 * do_UCTStart, an optional login, then onUCTServiceConnected.
	 */
	public void bindSvc(Class uctServiceCls) {
		if (uctServiceCls != null) {
			mUctServiceCls = uctServiceCls;
			m_context.bindService(new Intent(m_context, uctServiceCls), conn,
					Context.BIND_AUTO_CREATE);
			m_context.startService(new Intent(m_context, uctServiceCls));
		} else {
			//没有服务，进程内启动
			mUctServiceCls = null;
			m_uctSvc = UctServiceStub.InitServiceStub(m_context);
			try{
				m_uctSvc.do_UCTStart(m_clientStub, m_UctCfg);
				// Login is replayed only if setLoginInfo already supplied a non-empty username.
				if (username !=null && username.length()>0)
					m_uctSvc.do_UCTLoginReq(username, userpwd, ip, loginType, loginTimeout);
				m_clientStub.onUCTServiceConnected();		
			}catch(RemoteException e){
				e.printStackTrace();				
			}		
		}
	}

	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, 
			IBinder localBinder) {
			Log.i("UCTClent", "onServiceConnected");
			// Converts the binder into the AIDL proxy; every call through it can throw
			// RemoteException.
			m_uctSvc = IUctService.Stub.asInterface(localBinder);
			try {
				m_uctSvc.do_UCTStart(m_clientStub, m_UctCfg);
				if (username !=null && username.length()>0)
					m_uctSvc.do_UCTLoginReq(username,userpwd,ip,loginType,loginTimeout);
				m_clientStub.onUCTServiceConnected();				
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e("UCTClient", "failed to call uct_start", e);
				// A failed start leaves the client as if unconnected, so UctSvc() returns null.
				m_uctSvc = null;
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Clearing the reference before notifying lets listeners see the service as gone when
			// their callback runs.
			m_uctSvc = null;
			m_clientStub.onUctServiceDisconnected();
		}
	};
	
	/**
	 * 获取最近一次的GPS信息
	 */
	public GPSLocactionGetter.GPSInfo getLastGpsInfo(){
		if(mGPSLocationGetter != null){
			return mGPSLocationGetter.getGPSInfoINfo();
		}else{
			return null;
		}
		
	}
	
	/**
	 * Always returns true. The service is unbound and stopped only if bindSvc was given a class,
	 * and GPS release failures are swallowed so that teardown still completes.
	 */
	public boolean disBindSvc(int timeout) {
		
		if(mBluetoothSendATThread != null){
			mBluetoothSendATThread.dispose();
		}
		if (mUctServiceCls != null) {
			m_context.unbindService(conn);
			m_context.stopService(new Intent(m_context, mUctServiceCls));
		}
		if(bluetoothHeadSetProxy != null){
			bluetoothHeadSetProxy.dispose();
		}
		try {
			if(mGPSLocationGetter != null){
				mGPSLocationGetter.release();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return true;
	}
}
