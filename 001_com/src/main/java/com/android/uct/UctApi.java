/*
 * Static entry point for a calling, messaging and video library. Callers start it, register
 * listeners, then issue call, message, login and media requests, each forwarded to an IUctService
 * obtained from one shared UCTClient. Setup order matters: do_UCTInit must run before do_UCTStart,
 * because do_UCTStart reads persisted settings through uctDataModelMgr, and a start method must
 * run before any request, because SvcStub returns null until a client exists. Most request
 * wrappers fetch the service, return -1 (or an empty string or 0) when it is missing or a
 * RemoteException occurs, and on a result of 0 record the event through listenerStub.historyHelp
 * or uctDataModelMgr. Video requests pair a service request with local streaming through the
 * UCTVideoMgr singleton, and do_UCTEnd stops video, ends the service and clears the client under
 * the UCTUtils write lock, which SvcStub and the request paths do not take.
 */
package com.android.uct;

import android.app.Notification;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.gps.GPSLocactionGetter;
import com.android.uct.bluetooth.BluetoothHeadsetProxy;
import com.android.uct.bluetooth.BluetoothSendATThread;
import com.android.uct.client.UCTClient;
import com.android.uct.client.UCTListenerStub;
import com.android.uct.client.UCTVideoMgr;
import com.android.uct.client.VideoClientApi;
import com.android.uct.model.UctDataModelMgr;
import com.android.uct.model.ZShortMsgRecord;
import com.android.uct.service.IUctService;
import com.android.uct.util.SystemModifyUtils;
import com.android.uct.util.UCTNetwrokHelp;
import com.android.uct.util.UCTUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.locks.Lock;

/** UCT对外API */
public final class UctApi
{
	
    private final static String TAG = "UctApi";
    /**
     * Nothing in this class assigns this field after initialisation, so isSuportSpeakerSwitch()
     * reports true.
     */
    private static boolean isSuportSpeakerSwitch = true;
    /** 回调接口 */
    private static UCTListenerStub listenerStub = new UCTListenerStub();
    /**
     * Null until do_UCTStart or do_UCTStartAndLogin creates it, and set back to null by do_UCTEnd.
     * SvcStub and the getters below check it, so requests made outside that window fail or return
     * defaults instead of throwing.
     */
    private static UCTClient client = null;
    /** 数据控制器 */
    private static UctDataModelMgr uctDataModelMgr = null;
    /**
     * Created by do_UCTInit. do_UCTLoginReq uses it to pick the network for the server IP, and
     * do_UCTEnd disposes it; when do_UCTInit was never called it stays null and both steps are
     * skipped.
     */
    private static UCTNetwrokHelp uctNetworkHelp = null;
    private static SystemModifyUtils sysModifyUtils = new SystemModifyUtils ();
    /**
     * Cache of the last speaker state the service accepted: -1 means unknown, 1 on, 0 off. Because
     * -1 matches neither 0 nor 1, the first do_UCTSetSpeakerOn call always reaches the service.
     */
    private static int mIsSpeakOn = -1;
    /**
     * Last configuration handed in through a start method or do_ChangeCfg. The video start calls
     * receive it, and do_UCTImSendFileMMS reads its FTP fields, falling back to a fresh UCTConfig
     * while it is null.
     */
    private static UCTConfig mUctcfg = null;
    /**
     * Set only when a start configuration has isDisplaySubGroup != 0. While set,
     * do_QueryGListFormIdx queues the group id here instead of calling the service directly.
     */
    private static SubgroupOper mOper = null;
    
    /**
     * 获取UctClient
     * @return UctClient
     */
    public static UCTClient getUCTClient(){
    	// Returns null before a start method has run and after do_UCTEnd.
    	return client;
    }
    
    /**
     * 是否西固手机
     * @return boolean
     */
	public static boolean isXiguDevice(){
		// Compares Build.MODEL case-insensitively against five fixed model strings, so "me1611"
		// matches as well as "ME1611"; any other model gives false.
		if(Build.MODEL.equalsIgnoreCase("6300A") || 
			Build.MODEL.equalsIgnoreCase("TC4_DVT")||
			Build.MODEL.equalsIgnoreCase("PTM9100")||
			Build.MODEL.equalsIgnoreCase("PTM9100S") ||
			Build.MODEL.equalsIgnoreCase("ME1611") ){
			return true;
		}
		return false;
	}
	
	/** 获取系统更新工具类 */
	public static SystemModifyUtils getSysModifyUtils (){
		return sysModifyUtils;
	}
	
	/** 是否支持扬声器切换 */
	public static boolean isSuportSpeakerSwitch(){
		return isSuportSpeakerSwitch;
	}

	/** 获取数据控制器 */
	public static UctDataModelMgr getDataMgr (){
		return uctDataModelMgr;
	}
	
	/** 获取GPS位置 */
	public static GPSLocactionGetter.GPSInfo getGpsInfo (){
		// With no client, before start or after end, there is no position to report and null is
		// returned.
		if(client != null){
			return client.getLastGpsInfo();
		}
		return null;
	}
    
    /****************************回调接口******************************/
    public static void addUCTServiceStatusListener(IUCTServiceStatusListener listener) {
        // Every add and remove method below forwards to the one listenerStub created at class
        // load, and that same object is passed to UCTClient at start. Listeners registered before
        // do_UCTStart are therefore held by the stub the client gets, and do_UCTEnd does not clear
        // them, so they stay registered across a restart.
        UctApi.listenerStub.addUCTServiceStatusListener(listener);
    }

    public static void removeUCTServiceStatusListener(IUCTServiceStatusListener listener) {
        UctApi.listenerStub.removeUCTServiceStatusListener(listener);
    }
    
    /** 基础的通话回调接口 */
    public static void addBaseCallListener(IUCTBaseCallListener listener) {
    	Log.i(TAG, "addBaseCallListener");
        UctApi.listenerStub.addBaseCallListener(listener);
    }

    /** 数据更新 */
    public static void addDataChangedListener(IUCTDataChangedListener listener) {
        UctApi.listenerStub.addDataChangedListener(listener);
    }

    /** 组呼回调 */
    public static void addGroupCallListener(IUCTGroupCallListener listener) {
        UctApi.listenerStub.addGroupCallListener(listener);
    }

    /** 默认回调 */
    public static void addListener(IUCTCallback listener) {
        UctApi.listenerStub.addListener(listener);
    }

    /** 登陆回调 */
    public static void addLoginListener(IUCTLoginListener listener) {
        UctApi.listenerStub.addLoginListener(listener);
    }

    /** 监听接口回调 */
    public static void addMonitorListener(IUCTMonitorListener listener) {
        UctApi.listenerStub.addMonitorListener(listener);
    }

    /** 其他回调 */
    public static void addOtherListener(IUCTOtherListener listener) {
        UctApi.listenerStub.addOtherListener(listener);
    }

    /** 短消息回调 */
    public static void addShortMsgListener(IUCTShortMsgListener listener) {
        UctApi.listenerStub.addShortMsgListener(listener);
    }

    /** 视频监听 */
    public static void addVideoListener(IUCTVideoListener listener) {
        UctApi.listenerStub.addVideoListener(listener);
    }
    /** 监听设备的一些状态 */
    public static void addDeviceStatusListener(IUCTDeviceStatusListener listener){
        UctApi.listenerStub.addDeviceStatusListener(listener);
    }
    /**
     * Counterpart of addDeviceStatusListener; it removes from the same shared stub.
     */
    public static void removeDeviceStatusListener(IUCTDeviceStatusListener listener){
        UctApi.listenerStub.removeDeviceStatusListener(listener);
    }
    /*================================================================*/
    /*删除回调接口*/
    public static void removeBaseCallListener(IUCTBaseCallListener listener) {
        UctApi.listenerStub.removeBaseCallListener(listener);
        Log.i(TAG, "removeBaseCallListener");
    }

    public static void removeDataChangedListener(IUCTDataChangedListener listener) {
        UctApi.listenerStub.removeDataChangedListener(listener);
    }

    public static void removeGroupCallListener(IUCTGroupCallListener listener) {
        UctApi.listenerStub.removeGroupCallListener(listener);
    }

    public static void removeListener(IUCTCallback listener) {
        UctApi.listenerStub.removeListener(listener);
    }

    public static void removeLoginListener(IUCTLoginListener listener) {
        UctApi.listenerStub.removeLoginListener(listener);
    }

    public static void removeMonitorListener(IUCTMonitorListener listener) {
        UctApi.listenerStub.removeMonitorListener(listener);
    }

    public static void removeOtherListener(IUCTOtherListener listener) {
        UctApi.listenerStub.removeOtherListener(listener);
    }

    public static void removeShortMsgListener(IUCTShortMsgListener listener) {
        UctApi.listenerStub.removeShortMsgListener(listener);
    }

    /** 电话状态监听 */
    public static void addPhoneStateListener(IUCTPhoneStateListener listener){
        // The stub's add method carries a UCT prefix that the matching remove method lacks; both
        // act on the same phone-state listener set.
        UctApi.listenerStub.addUCTPhoneStateListener(listener);
    }
    public static void removePhoneStateListener(IUCTPhoneStateListener listener){
        UctApi.listenerStub.removePhoneStateListener(listener);
    }
    public static void removeVideoListener(IUCTVideoListener listener) {
        UctApi.listenerStub.removeVideoListener(listener);
    }

    /****************************end回调接口****************************/
    
    /********************************视频接口***********************************/
    /**
     * 点播视频下载请求
     * @param targetDN 目标号码
     * @param srcIP 呼叫的IP
     * @param downSurfaceView 显示对象
     * @return 0:成功 <0:失败
     */
    public static int do_UCT_PhoneVideoDownReq(String targetDN,String srcIP,SurfaceView downSurfaceView) {
    	// Checks service availability first, then rejects a null or empty targetDN with -1. After
    	// that it starts local reception through UCTVideoMgr before deciding whether a service
    	// request is needed at all.
    	Log.i(TAG,"do_UCT_PhoneVideoDownReq tel:"+targetDN+" ip:"+srcIP+" view == null ? "+(downSurfaceView == null));
    	try {
	    	IUctService svc = SvcStub();
	    	if (svc == null) {
	    		return -1;
	    	}
	    	if(targetDN == null || targetDN.length() == 0){
	    		return -1;
	    	}
	    	// Reception starts before the request is sent, using the stored config and the given
	    	// view.
	    	UCTVideoMgr.getInstance().startVideoDown(targetDN, srcIP,mUctcfg, downSurfaceView);
	    	// With a non-empty srcIP the call returns 0 right after reception starts, and no
	    	// request goes to the service. Only an empty or null srcIP, for example "", leads to
	    	// svc.do_PhoneVideoDownReq, whose code is then returned.
	    	if(!TextUtils.isEmpty(srcIP)){
	    		return 0;
	    	}
			return svc.do_PhoneVideoDownReq(targetDN);
		} catch (RemoteException e) {
			return -1;
		}
    }
    
    /**
     * 点播视频上传请求
     * @param ip 呼叫的IP
     * @param upSurfaceView 显示对象
     * @return 0:成功 <0:失败
     */
    public static int do_UCT_PhoneVideoUpReq(final String targetDN,String ip,SurfaceView upSurfaceView ) {
    	// Starts local upload first and then asks the service. The call type is 2 when
    	// uctDataModelMgr reports targetDN as a group and 1 otherwise, the same group/single
    	// convention that do_UCTImDataReq documents. uctDataModelMgr must already be set by
    	// do_UCTInit or do_UCTStart.
    	Log.i(TAG,"do_UCT_PhoneVideoUpReq tel:"+targetDN+" ip:"+ip+" view == null ? "+(upSurfaceView == null));
    	try {
	    	IUctService svc = SvcStub();
	    	if (svc == null) {
	    		return -1;
	    	}
	    	
	    	UCTVideoMgr.getInstance().startVideoUp(ip, mUctcfg, upSurfaceView);
	    	int ret = -1;
	    	if(uctDataModelMgr.isGroup(targetDN)){
	    		ret = svc.do_PhoneVideoUpReq(2, targetDN);
	    	}else{
	    		ret = svc.do_PhoneVideoUpReq(1, targetDN);
	    	}
	    	// A camera focus is scheduled five seconds later whatever code the service returned.
	    	delayCameraSetFocus();
			return ret;
		} catch (RemoteException e) {
			return -1;
		}
    }
    
    /**
     * 点播视频下载请求响应
     * @param pcCalling 呼叫者
     * @param iAccept 1:接受 其他为拒绝
     * @param to 呼叫的IP
     * @param surfaceView 显示对象
     * @return 0:成功 <0:失败
     */
    public static int do_UCT_PhoneVideoDownRsp(String pcCalling, int iAccept, String to,
    		SurfaceView surfaceView) {
    	Log.i(TAG,"do_UCT_PhoneVideoDownRsp pcCalling:"+pcCalling+" iAccept:"+iAccept+" to:"+to+" view == null ? "+(surfaceView == null));
    	try {
    		IUctService svc = SvcStub();
        	if (svc == null) {
        		return -1;
        	}
    		// The response goes to the service first. Any iAccept above 0 together with a non-null
    		// view starts reception from pcCalling with an empty IP. Every other case, for example
    		// iAccept 0 or a null view, clears the stored download IP, and that local step does
    		// not depend on ret.
    		int ret = svc.do_PhoneVideoDownRsp(pcCalling, iAccept, to);
    		//若对端接了我的电话,则自动播放视频下载
    	    if(iAccept > 0 && surfaceView != null){
    	    	UCTVideoMgr.getInstance().startVideoDown(pcCalling, "", mUctcfg, surfaceView);
    	    }
    	    else{
    	    	UCTVideoMgr.getInstance().clear_videoDownIp();
    	    }
    		return ret;
		} catch (RemoteException e) {
			return -1;
		}
    }
    
    /**
     * 点播视频上传请求响应
     * @param pcCalling 呼叫者
     * @param iAccept 1:接受 其他为拒绝
     * @param surfaceView 显示对象
     * @return 0:成功 <0:失败
     */
    public static int do_UCT_PhoneVideoUpRsp(String pcCalling,int iAccept,SurfaceView surfaceView ) {
    	Log.i(TAG,"do_UCT_PhoneVideoUpRsp pcCalling:"+pcCalling+" iAccept:"+iAccept+" view == null ? "+(surfaceView == null));
    	try {
    		IUctService svc = SvcStub();
        	if (svc == null) {
        		return -1;
        	}
			// Upload starts only when all three hold: iAccept > 0, the service returned 0 and a
			// view was given. For example, iAccept 1 with ret -2 sends the acceptance but starts
			// no upload. The upload is started with a null IP.
			int ret = svc.do_PhoneVideoUpRsp(pcCalling, iAccept);
			//如果接受了上传请求 并且 返回成功则播放视频上传
			if(iAccept > 0 && ret == 0 && surfaceView != null){
				UCTVideoMgr.getInstance().startVideoUp(null, mUctcfg, surfaceView);
			}
			// The delayed focus is scheduled even when the request was rejected or no upload
			// started.
			delayCameraSetFocus();
			return ret;
		} catch (RemoteException e) {
			return -1;
		}
    }
    
    /**
     * 视频切换摄像头 
     */
    public static void switchCamera(){
    	Log.i(TAG, "switchCamera");
    	UCTVideoMgr.getInstance().switchCamera();
    }
    /**
     * 多点视频切换 摄像头 
     * @param flag 切换方式
     * @see UCTVideoMgr#switchCamera(int)
     */
    public static void switchCamera(int flag){
    	Log.i(TAG, "switchCamera flag:"+flag);
    	UCTVideoMgr.getInstance().switchCamera(flag);
    }
    /**
     * 切换摄像头时先停止视频下载
     * @param myDn 自己的电话号码
     * @param myIp 自己的IP地址
     */
    public static void switchCameraStopDown(String myDn,String myIp){
    	Log.i(TAG, "switchCameraStopDown myDn:"+myDn+" ip:"+myIp);
    	UCTVideoMgr.getInstance().switchCameraStopDown(myDn, myIp);
    }
    /**
     * 设置显示图像的SurfaceHolder 当在窗口重新触发时需要SetSurfaceholder
     * @param surfaceHolder
     */
    public static void setSufaceViewDown(SurfaceHolder surfaceHolder){
    	UCTVideoMgr.getInstance().setSufaceViewDown(surfaceHolder);
    }
    
    /**
     * 停止视频下载 
     * @return 0表示成功 -1表示失败 
     */
    public static int do_UCT_StopVideoDown() {
    	// Throwable is caught, so any error from the video manager, not only RemoteException,
    	// becomes -1.
    	Log.i(TAG, "do_UCT_StopVideoDown");
    	try {
			UCTVideoMgr.getInstance().stopVideoDown();
		} catch (Throwable e) {
			return -1;
		}
    	return 0;
    }
    
    /**
     * 停止视频上传
     * @return 0表示成功 -1表示失败 
     */
    public static int do_UCT_StopVideoUp( ) {
    	// Same pattern as do_UCT_StopVideoDown: any Throwable from stopping the upload turns into
    	// -1.
    	Log.i(TAG, "do_UCT_StopVideoUp");
    	try {
			UCTVideoMgr.getInstance().stopVideoUp();	
		} catch (Throwable e) {
			return -1;
		}
		return 0;
    }
    /********************************结束视频接口***********************************/
    
    /********************************其他接口***********************************/
    /**
     * 获取当前通话版本
     * @return
     */
    public static String do_UCTDisplayVer() {
    	Log.i(TAG, "do_UCTDisplayVer");
    	try {
    		// An empty string stands for both "no service" and "remote call failed"; callers
    		// cannot tell the two apart.
    		IUctService svr = SvcStub();
        	if (svr == null) {
        		return "";
        	}
			return svr.do_UCTDisplayVer();
		} catch (RemoteException e) {
			return "";
		}
    }
    /********************************end其他接口***********************************/
    
    /********************************组呼接口***********************************/
    /**
     * 组呼发出
     * @param pcCalled 被呼叫组的组号
     * @return 0表示成功 -1表示失败
     */
    public static int do_UCTGCallMoReq(String pcCalled) {
    	try {
    		Log.i(TAG, "do_UCTGCallMoReq pcCalled:"+pcCalled);
    		IUctService svr = SvcStub();
        	if (svr == null) {
        		return -1;
        	}
        	// Only a 0 result is recorded as an outgoing call in historyHelp, so a refused group
        	// call leaves no history entry.
        	int ret = svr.do_UCTGCallMoReq(pcCalled);
        	if(ret == 0) {
        		listenerStub.historyHelp.onCallOut(pcCalled);
        	}
        	return ret;
		} catch (RemoteException e) {
			return -1;
		}
    }
    
    /** 组呼释放按键释放 */
    public static int do_UCTGCallPressRelReq(){
    	// Sends the key-release event that pairs with do_UCTGCallPressReq; each is a single
    	// service call with the usual -1 fallbacks.
    	Log.i(TAG, "do_UCTGCallPressRelReq");
 		try {
 			IUctService svr = SvcStub();
 	    	if (svr == null) {
 	    		return -1;
 	    	}
 			return svr.do_UCTGCallPressRelReq();
 		} catch (RemoteException e) {
 			return -1;
 		}
     }
    
     /** 组呼释放按键按下 */
     public static int do_UCTGCallPressReq(){
    	 // Sends the key-press event; call do_UCTGCallPressRelReq to send the matching release.
    	 Log.i(TAG, "do_UCTGCallPressReq");
 		try {
 			IUctService svr = SvcStub();
 	    	if (svr == null) {
 	    		return -1;
 	    	}
 			return svr.do_UCTGCallPressReq();
 		} catch (RemoteException e) {
 			return -1;
 		}
     }
     
    /** 
     * 查询是否有组呼
     */
   public static String do_UCTGcallQueryTalking(){
	   // Returns whatever string the service reports, or an empty string when the service is
	   // missing or fails.
	   Log.i(TAG, "do_UCTGcallQueryTalking");
 		try {
 			IUctService svr = SvcStub();
 	    	if (svr == null) {
 	    		return "";
 	    	}
 			return svr.do_UCTGcallQueryTalking();
 		} catch (RemoteException e) {
 			return "";
 		}
    }
    
    /**
     * 组呼释放
     * @param ret 0表示成功 
     * @param gid 群组的组号
     * @return 0表示成功 -1表示失败
     */
   public static int do_UCTGCallRelReq(int ret,String gid){
	   Log.i(TAG, "do_UCTGCallRelReq ret:"+ret+" gid:"+gid);
 		try {
 			IUctService svr = SvcStub();
 	    	if (svr == null) {
 	    		return -1;
 	    	}
 	    	// The wake lock is released before the release request is sent, so it is let go even
 	    	// when the remote call then fails.
 	    	if(client != null){
 				client.releaseWakeLock(true);
 			}
 			int retValue = svr.do_UCTGCallRelReq(ret, gid);
 			if(retValue == 0) {
 				// History marks the call as released only when the service returned 0.
 				listenerStub.historyHelp.onRelease();
 			}
 			return retValue;
 		} catch (RemoteException e) {
 			return -1;
 		}
    }
   /********************************end组呼接口***********************************/
   /********************************短信息接口***********************************/
  /**
   * 发送短信息
   * @param DnTpye 通话模式：2表示组呼 1表示单呼
   * @param pcDst 发送的号码
   * @param pucContent 发送的内容
   * @return 0表示成功 -1表示失败
   */
   public static int do_UCTImDataReq(int DnTpye,String pcDst,String pucContent){
	   Log.i(TAG, "do_UCTImDataReq DnTpye:"+DnTpye+" pcDst:"+pcDst+" pucContent:"+pucContent);
 		try {
 			IUctService svr = SvcStub();
 			if (svr == null) {
 				return -1;
 			}
 			// On success the sent text is stored locally: peer pcDst, the logged-in number as
 			// sender, the content, a fixed value 2, and a group flag that is true only when DnTpye
 			// is 2. For example, DnTpye 1 stores a single-call message. A failed send stores
 			// nothing.
 			int ret = svr.do_UCTImDataReq(DnTpye, pcDst,pucContent);
 			if(ret == 0) {
 				uctDataModelMgr.insertShortMsg(pcDst, 
 						uctDataModelMgr.getLoginTelno(), pucContent, 
 						2, DnTpye==2 ? true : false);
 			}
 			return ret;
 		} catch (RemoteException e) {
 			return -1;
 		}
    }
/********************************end短信息接口***********************************/
/********************************登录接口***********************************/
  /** 只将登陆状态被需要成未登陆。其它不干 */
	public static int do_UCTLogOut() {
		Log.i(TAG, "do_UCTLogOut");
		try {
			IUctService svr = SvcStub();
			if (svr == null) {
				return -1;
			}
			// Forwards to the service's local logout; net_do_UCTLogOut below uses a separate
			// service method.
			return svr.do_UCTLogOut();
		} catch (RemoteException e) {
			return -1;
		}
	}
     /** 真正通知服务器退出登录。 */
	public static int net_do_UCTLogOut() {
		Log.i(TAG, "do_UCTLogOut");
		try {
			IUctService svr = SvcStub();
			if (svr == null) {
				return -1;
			}
			return svr.net_do_UCTLogOut();
		} catch (RemoteException e) {
			return -1;
		}
	}

   /**
    * 查询组列表
    * @param cGid 需要查询组的组号 如果为NULL 则查询所有记录
    * @param grpList 查询的组列表
    * @return 0表示成功 -1表示失败
    */
   	public static int do_UCTQueryGList(String cGid, List<GRP_INFO> grpList) {
   		// Only forwards the group id and list to the service, returning its code or -1.
   		Log.i(TAG, "do_UCTQueryGList cGid:"+cGid+" grpList == null?"+(grpList == null));
		try {
			IUctService svr = SvcStub();
			if (svr == null) {
				return -1;
			}
			return svr.do_UCTQueryGList(cGid, grpList);
		} catch (RemoteException e) {
			return -1;
		}
	}
    
    /**
     * 询用户信息列表
     * @param cGid 需要查询的组号
     * @param usrList  查询的用户列表
     * @return 0表示成功 -1表示失败
     */
   	public static int do_UCTQueryUList(String cGid,  List<USER_INFO> usrList) {
   		Log.i(TAG, "do_UCTQueryUList cGid:"+cGid+" usrList == null?"+(usrList == null));
		try {
			IUctService svr = SvcStub();
			if (svr == null) {
				return -1;
			}
			return svr.do_UCTQueryUList(cGid, usrList);
		} catch (RemoteException e) {
			return -1;
		}
   	}
    
   /********************************end登录接口***********************************/
   /********************************单呼接口***********************************/
   /**
    * 单呼填充
    * @param pcCalled 被呼叫的电话号码
    * @param isVideoCall 是否视频呼叫 1表示视频呼叫 0表示不是
    * @return 0表示成功 -1表示失败
    */
   public static int do_UCTSCallMoReq(String pcCalled,int isVideoCall) {
	   Log.i(TAG, "do_UCTSCallMoReq pcCalled:"+pcCalled+" isVideoCall:"+isVideoCall);
 		try {
 			IUctService svr = SvcStub();
 			if (svr == null) {
 				return -1;
 			}
 			// A 0 result records pcCalled as an outgoing call in history; any other result is
 			// returned unchanged and nothing is recorded.
 			int ret =  svr.do_UCTSCallMoReq(pcCalled, isVideoCall);
 			if(ret == 0) {
 				listenerStub.historyHelp.onCallOut(pcCalled);
 			}
 			return ret;
 		} catch (RemoteException e) {
 			return -1;
 		}
    }
    
    /**
     * 单呼应答
     * @return 0表示成功 -1表示失败
     */
    public static int do_UCTSCallMtRsp(){
    	Log.i(TAG, "do_UCTSCallMtRsp");
 		try {
 			IUctService svr = SvcStub();
 			if (svr == null) {
 				return -1;
 			}
 			// Answering successfully switches the history entry to the talking state through
 			// onTalking.
 			int ret = svr.do_UCTSCallMtRsp();
 			if(ret == 0) {
 				listenerStub.historyHelp.onTalking();
 			}
 			return ret;
 		} catch (RemoteException e) {
 			return -1;
 		}
    }
    
    /**
     * 设置GPS上报周期
     * @param time 周期
     */
    public static void setGpsReportTime(long time){
    	Log.i(TAG, "setGpsReportTime time:"+time);
        if(client != null){
            // Silently ignored when no client exists.
            client.setGpsReportTime(time);
        }
    }
    
    /**
     * 设置GPS CFG（开关）
     * @param GpsSwitch GPS开关
     */
    public static void setGpsCfg(int GpsSwitch){
    	Log.i(TAG, "setGpsCfg GpsSwitch:"+GpsSwitch);
        if(client != null){
            client.setGpsCfg(GpsSwitch);
        }
    }
    
    /**
     * 设置GPS CFG（开关 周期 IP 端口），开关和周期会保存
     * @param GpsSwitch GPS开关
     * @param GpsTime 周期，限制在2-30之间
     * @param GpsIp IP地址（int）
     * @param GpsPort 端口
     */
    public static void setGpsCfg(int GpsSwitch, int GpsSignal, int GpsTime, int GpsIp, int GpsPort){
    	Log.i(TAG, "setGpsCfg GpsSwitch:"+GpsSwitch+" GpsSignal:"+GpsSignal+" GpsTime:"+GpsTime+" GpsIp:"+GpsIp+" GpsPort:"+GpsPort);
    	// The switch is persisted as given, before any check. do_UCTStart later treats only "1" as
    	// on, so a stored 2 reads back as off at the next start.
    	UctApi.putUserData(UctApi.LIB_CFG_GPS_GpsSwitch,  ""+GpsSwitch);
    	// Clamps the period to the range 2 to 30 before saving: 45 becomes 30, 0 becomes 2, 10 is
    	// kept. The stored value is what do_UCTStart reads into cfg.GpsTime at the next start.
    	if(GpsTime > 30)
    		GpsTime = 30;
    	if(GpsTime < 2)
    		GpsTime = 2;
    	UctApi.putUserData(UctApi.LIB_CFG_GPS_GpsTime, ""+GpsTime);
        // Without a client only the two persisted values change; the live settings are applied at
        // the next start.
        if(client != null) 
            client.setGpsCfg(GpsSwitch, GpsSignal, GpsTime, GpsIp, GpsPort);
    }

    /**
     * 单呼释放
     * @param usCause 0表示正常结束 -1表示错误结束
     * @return 0表示成功 -1表示失败
     */
    public static int do_UCTSCallRelReq(int usCause){ 
    	Log.i(TAG, "do_UCTSCallRelReq usCause:"+usCause);
    	try {
			IUctService svr = SvcStub();
			if (svr == null) {
				return -1;
			}
			// As in the group release, the wake lock is released before the request goes out.
			if(client != null){
				client.releaseWakeLock(true);
			}
			int ret = svr.do_UCTSCallRelReq(usCause);
			if(ret == 0) {
				listenerStub.historyHelp.onRelease();
			}
			return ret;
		} catch (RemoteException e) {
			return -1;
		}
    }
    
   /********************************end单呼接口***********************************/ 
    
   /**
    * 设置系统音量
    * @param uiVolume 0 静音 100最大音量
    * @return 0表示成功 -1表示失败
    */
    public static int do_UCTSetVolume(int uiVolume){
    	// Passes the volume straight to the service with no range check in this method.
    	Log.i(TAG, "do_UCTSetVolume uiVolume:"+uiVolume);
    	try {
			IUctService svr = SvcStub();
			if (svr == null) {
				return -1;
			}
			return svr.do_UCTSetVolume(uiVolume);
		} catch (RemoteException e) {
			return -1;
		}
    }
    /**
     * 根据当前耳机状态设置Speaker
     * @param isHeadsetPlug true:耳机插入 false:没有插入
     * @return 0
     * @see #do_UCTSetSpeakerOn(boolean, boolean)
     */
    @Deprecated
    public static int do_checkSpeakOn(boolean isHeadsetPlug){
    	// With a headset plugged in the speaker is always requested off. Otherwise the cached
    	// state is re-applied: on only when mIsSpeakOn is 1, off when it is 0 or -1. The false
    	// second argument plus the cache comparison in do_UCTSetSpeakerOn mean nothing is sent
    	// when the state already matches.
    	do_UCTSetSpeakerOn(isHeadsetPlug ? false : mIsSpeakOn == 1,false);
    	return 0;
    }
    /**
     * 设置Speaker
     * @param isOpen true:打开 false:关闭
     * @return 0:成功 -1:失败
     * @see #do_checkSpeakOn(boolean)
     */
    @Deprecated
    public static int do_UCTSetSpeakerOn(boolean isOpen,boolean isHeadsetPlug){
        try {
        	// The request is reduced to 1 or 0 so it can be compared with the cache. For example,
        	// with the cache at 1, asking for true returns 0 at once without any remote call.
        	int isOpen1 = isOpen ? 1 : 0;
        	if(isOpen1 == mIsSpeakOn)
        		return 0;
        	IUctService svr = SvcStub();
        	if (svr == null) {
        		return -1;
        	}
        	// The cache is updated only after the remote call succeeds, so a failed request can be
        	// retried.
        	int ret = svr.do_UCTSetSpeakerOn(isOpen);
        	if(ret == 0)
        		mIsSpeakOn = isOpen1;
        	return ret;
		} catch (RemoteException e) {
			return -1;
		}
    }
    
    public static int do_SetVioceDevice(int vioceDeviceId){
      	Log.i(TAG, "do_SetVioceDevice devId:"+vioceDeviceId);
        // The service is fetched outside the try block; SvcStub handles its own exceptions and
        // returns null, which becomes -1.
        IUctService svc = SvcStub();
    	if (svc == null) {
    		return -1;
    	}
        try {
        	Log.i("do_SetVioceDevice", vioceDeviceId+"");
			return svc.do_SetVioceDevice(vioceDeviceId);
		} catch (RemoteException e) {
			return -1;
		}
    }
    
    /** 获取绑定的UserName */
    public static String getUserName(){
        // An empty string means no client has been started.
        if(client == null)
            return "";
        return client.getUserName();
    }
    
    /** 获取绑定的SrvIp */
   public static String getSrvIp(){
       if(client == null)
           return "";
       return client.getSrvIp();
   }
   
   /** 获取蓝牙耳机代理 */
   public static BluetoothHeadsetProxy getBluetoothHeadsetProxy (){
	   Log.i(TAG, "getBluetoothHeadsetProxy");
		// Null means no client exists; otherwise the client supplies the proxy.
		if(client == null)
	           return null;
		return client.getBluetoothHeadsetProxy ();
   }
   /** 获取蓝牙AT读写线程 */
   public static BluetoothSendATThread getBluetoothSendATThread (){
		// Null before start or after do_UCTEnd, like getBluetoothHeadsetProxy.
		if(client == null)
	           return null;
		return client.getBluetoothSendATThread ();
   }
   /********************************end其他接口***********************************/
   /********************************初始化接口***********************************/
   /**
    * 初始化函数，该函数必须在登陆其他接口前被调用
    * @param context 上下文
    * @return 0
    */
   public static int do_UCTInit(Context context) {
   	Log.i(TAG, "do_UCTInit context ==null?"+(context == null));
    	// Guarded by the class monitor, not the UCTUtils write lock used by the start and end
    	// methods. Each call builds a new UCTNetwrokHelp and replaces the previous reference.
    	synchronized (UctApi.class) {
    		uctDataModelMgr = UctDataModelMgr.getInstance(context);
    		uctNetworkHelp = new UCTNetwrokHelp(context);
    	}
        return 0;
    }
   /**
    * 安装系统升级APK
    * @param context 上下文
    * @param apkResId 系统升级资源ID
    * @return true表示安装成功,false表示失败
    */
   public static boolean do_installModifyApk(Context context ,int apkResId ){
	   Log.i(TAG, "do_installModifyApk context ==null?"+(context == null)+" resId:"+apkResId);
	   	// Delegates entirely to the shared SystemModifyUtils instance and returns its result.
	   	return sysModifyUtils.installModifyApk(context, apkResId);
   }
   public static int do_UCTStart(Context context, UCTConfig cfg, Class<?> serviceClass) {
    	Log.i(TAG, "do_UCTStart context ==null?"+(context == null)+" cfg==null?"+(cfg == null)+" serviceClass:"+(serviceClass == null ? null : serviceClass.getName()));
    	// Convenience overload with no callback; the service class is passed through unchanged.
    	return do_UCTStart(context, null, cfg, serviceClass);
    }
    /** 函数，该函数必须在登陆其他接口前被调用 */
    public static int do_UCTStart(Context context, UCTConfig cfg) {
    	Log.i(TAG, "do_UCTStart context ==null?"+(context == null)+" cfg==null?"+(cfg == null));
    	// Convenience overload with neither callback nor service class; bindSvc then receives
    	// null.
    	return do_UCTStart(context, null, cfg, null);
    }
    /**
     * 初始化函数，该函数必须在登陆其他接口前被调用 
     * @param context 上下文
     * @param callback 回调
     * @param cfg 初始化配置
     * @return 0
     */
    public static int do_UCTStart(Context context, IUCTCallback callback, UCTConfig cfg) {
    	Log.i(TAG, "do_UCTStart context ==null?"+(context == null)+" callback==null?"+(callback == null)+" cfg==null?"+(cfg == null));
    	// Convenience overload that passes a null service class to the full start method.
    	return do_UCTStart(context, callback, cfg, null);
    }
    /**
     * UCT主任务启动接口
     * @param context 上下文
     * @param callback 回调
     * @param cfg 初始化配置
     * @param serviceClass 通讯服务
     * @return 0
     */
    public static int do_UCTStart(Context context, IUCTCallback callback, UCTConfig cfg,Class<?> serviceClass) {
    	Log.i(TAG, "do_UCTStart context ==null?"+(context == null)+" callback==null?"+(callback == null)+" cfg==null?"+(cfg == null)+" serviceClass:"+(serviceClass == null ? null : serviceClass.getName()));
    	// cfg must not be null, since its fields are read and written first. The persisted logging
    	// flag is consulted only when the caller left Enable_Uct_Log at 0 or below: a stored or
    	// missing "0" gives 0, and any other stored text gives 1. Reading it needs
    	// uctDataModelMgr, which do_UCTInit has to have set.
    	if(cfg.Enable_Uct_Log <= 0)
    		cfg.Enable_Uct_Log = "0".equals(getUserData (LIB_EnableUctLog, "0")) ? 0 : 1;  /** 是否打开日志 */
    	// Taken so that client creation cannot interleave with do_UCTStartAndLogin or with
    	// teardown in do_UCTEnd, which use the same write lock.
    	Lock __lock = UCTUtils.getUctWriteLock();
    	__lock.lock();
        try {
        	// GPS settings persisted by setGpsCfg override the caller's values. Only a stored "1"
        	// turns GPS on, and the default "0" leaves it off.
        	cfg.GpsSwitch = "1".equals(getUserData (LIB_CFG_GPS_GpsSwitch, "0")) ? 1 : 0;  /** gps开关是否开启 */
        	try {
            	// The default "30" applies when nothing is stored. An unparsable stored value
            	// throws inside parseInt and is ignored, leaving cfg.GpsTime as the caller set it.
            	cfg.GpsTime = Integer.parseInt(getUserData (LIB_CFG_GPS_GpsTime, "30"));  /** gps上传时间 */
			} catch (Throwable ignored) {}
        	// The config is recorded even when a client already exists, so later video starts use
        	// it although no new client is built.
        	UctApi.mUctcfg = cfg;
        	// Only the first start builds a client and registers the callback. A repeated call
        	// before do_UCTEnd updates mUctcfg and returns 0, ignoring its callback and service
        	// class.
        	if(UctApi.client == null){
	            UctApi.listenerStub.addListener(callback);
	            UctApi.client = new UCTClient(context,
	                    listenerStub,
	            		cfg);
	            UctApi.client.bindSvc(serviceClass);
	            // The subgroup queue is created only when the configuration asks for subgroup
	            // display; otherwise do_QueryGListFormIdx calls the service directly.
	            if(cfg.isDisplaySubGroup != 0) 
		        	UctApi.mOper = SubgroupOper.getInstance(context);
	            uctDataModelMgr = UctDataModelMgr.getInstance(context);
        	}
        }finally{
        	__lock.unlock();
        }
        return 0;
    }
    /**
     * 初始化函数，该函数必须在登陆其他接口前被调用 
     * @param context 上下文
     * @param callback 回调
     * @param cfg 初始化配置
     * @param LoginName 登陆账号
     * @param LoginPwd 登陆密码
     * @param server_ip 登陆的服务器ip
     * @param mess_id 登陆类型
     * @return 0
     */
    public static int do_UCTStartAndLogin(Context context, IUCTCallback callback, UCTConfig cfg,
            String LoginName, String LoginPwd, String server_ip, int mess_id,
            Class<?> serviceClass){
    	Log.i(TAG, "do_UCTStartAndLogin context ==null?"+(context == null)+" callback==null?"+(callback == null)+" cfg==null?"+(cfg == null)+" "
    			+ " serviceClass:"+(serviceClass == null ? null : serviceClass.getName()));
    	// Unlike do_UCTStart, the persisted logging flag always overwrites the caller's value
    	// here, and the persisted GPS values are not applied.
    	cfg.Enable_Uct_Log = "0".equals(getUserData (LIB_EnableUctLog, "0")) ? 0 : 1;  /** 是否打开日志 */
    	Lock __lock = UCTUtils.getUctWriteLock();
    	__lock.lock();
    	try {
        	mUctcfg = cfg;
        	if(client == null){
	            UctApi.listenerStub.addListener(callback);
	            UctApi.client = new UCTClient(context,
	                    listenerStub,
	            		cfg);
	            // Login details are handed to the new client before the service is bound. This
	            // path does not create the subgroup queue or reassign uctDataModelMgr, so
	            // do_UCTInit must have set the latter.
	            UctApi.client.setLoginInfo(LoginName, LoginPwd, server_ip, mess_id, 0);
	            UctApi.client.bindSvc(serviceClass);
        	}
	    }finally{
	    	__lock.unlock();
	    }
        return 0;
    }
    /** 
     * UCT结束函数
     * @return 0
     */
    public static int do_UCTEnd() {
   		Log.i(TAG, "do_UCTEnd");
   		// Video is stopped outside the lock first. The service end, network helper disposal and
   		// video client shutdown share one try block, so a failure is printed and the steps after
   		// it in that block are skipped, while the client teardown below still runs.
   		do_UCT_StopVideoDown();
   		do_UCT_StopVideoUp();
        try {
	  		IUctService svr = SvcStub();
			if(svr != null)
				svr.do_UCTEnd();
			if(uctNetworkHelp != null) {
				uctNetworkHelp.dispose();
			}
			VideoClientApi._VideoEnd();//end VideoClient
        } catch (Throwable e) {
        	e.printStackTrace();
        }
        Lock __lock = UCTUtils.getUctWriteLock();
        __lock.lock();
        try{
		  	if(UctApi.client != null){
		  		// The client is unbound, with the timeout argument passed as given, and its wake
		  		// lock released before the reference is dropped.
		  		UctApi.client.disBindSvc(20000);
		  		client.releaseWakeLock(true);
		  	}
		   	// With client null, SvcStub returns null, so every request wrapper answers with its
		   	// failure value until the next start.
		   	UctApi.client = null;
		   	try {
	   			if(uctDataModelMgr != null) {
	   				// Errors while disposing the data manager are printed and swallowed so the
	   				// lock is still released and the rest of teardown runs.
	   				uctDataModelMgr.dispose();
	   			}
		    }
		    catch(Throwable e)
		    {
		    	e.printStackTrace();
		    }
        }finally{
            __lock.unlock();
        }
        if(mOper != null)
        	mOper.dispose();
        // Subgroup queue and utility cleanup run after the lock is released.
        UCTUtils.dispose();
        return 0;
    }
    /********************************end初始化接口***********************************/
    
    /** 写入日志 */
    public static int do_WriteLog(String msg){
    	// Fire-and-forget: the result is 0 whether or not the service was reached or the remote
    	// call failed.
    	try {
    		IUctService svr = SvcStub();
			if (svr != null) {
				svr.do_writeLog(msg);
			}
		} catch (RemoteException e) {
		}
		return 0;
    }
    
    /********************************音频接口***********************************/
    
    /**
     * 从UCT获取播放数据
     * @param buf 数据
     * @param len 数据长度
     * @param bForce 是否强制
     * @return 服务返回值,服务不可用时为0
     */
    public static int do_UCTGetPlayData(byte[] buf, int len, int bForce){
    	// Unlike most wrappers, a missing service or a RemoteException yields 0 rather than -1.
    	try {
			IUctService svr = SvcStub();
			if (svr == null) {
				return 0;
			}
			return svr.do_UCTGetPlayData(buf, len, bForce);
		} catch (RemoteException e) {
			return 0;
		}
    }
    /**
     * 外部采集的麦克风数据送入UCT
     * @param buf 数据
     * @param len 数据长度
     * @param delayMs 延时(毫秒)
     * @return 0
     */
    public static int do_UCTPutMicData ( byte[] buf, int len, int delayMs){
    	// Always returns 0; a missing service or a failed remote call is not reported.
    	try {
    		IUctService svr = SvcStub();
			if (svr != null) {
				svr.do_UCTPutMicData(buf, len, delayMs);
			}
		} catch (RemoteException e) {
		}
		return 0;
    }
    /********************************end音频接口***********************************/
    
    /********************************辅助接口***********************************/
    private static IUctService SvcStub () {
    	// Shared accessor for every request wrapper. It returns null when no client exists or when
    	// client.UctSvc() throws, after printing the exception, so callers only need a null check.
    	try {
        	if(client == null)
        		return null;
            return client.UctSvc();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }
    
    public static int do_UCTLoginReq(String chDn, String pwd, String ip, int simOver) {
    	Log.i(TAG, "do_UCTLoginReq chDn:"+chDn+" pwd:***"+" ip:"+ip+" type:"+simOver);
		 // Delegates with ext set to 0, which is logged as the timeout.
		 return do_UCTLoginReq   ( chDn,  pwd,  ip,  simOver, 0);
	}
    
    public static int do_UCTLoginReq(String chDn, String pwd, String ip, int simOver, int ext) {
    	Log.i(TAG, "do_UCTLoginReq chDn:"+chDn+" pwd:***"+" ip:"+ip+" type:"+simOver+" timeout:"+ext);
        try {
        	// A missing client gives -1. With a client but no bound service the result is 0, after
        	// the login details have been saved on the client and the network chosen for ip.
        	if(client == null)
        		return -1;
            client.setLoginInfo(chDn, pwd, ip, simOver, ext);
            if(uctNetworkHelp != null)
            	uctNetworkHelp.choinceNetwork(ip);
            IUctService svr = SvcStub();
            if (svr == null) {
            	return 0;
            }
            int ret = svr.do_UCTLoginReq(chDn, pwd, ip, simOver, ext);
            // The login number is stored locally only for a successful request whose simOver is
            // not 1; for example, simOver 0 with result 0 stores chDn.
            if(ret == 0 && simOver != 1){
      		 	uctDataModelMgr.setLoginTel(chDn);
            }
            return ret;
        }catch (RemoteException e) {
        	e.printStackTrace();
        	return -1;
        }
    }
    
    public static int do_ChangeCfg(UCTConfig uctConfig) {
    	Log.i(TAG, "do_ChangeCfg cfg==null?"+(uctConfig == null));
        try {
        	// The stored config is replaced before the service check, so even a call that returns
        	// -1 changes what later video starts and MMS sends use.
        	mUctcfg = uctConfig;
            IUctService svr = SvcStub();
            if (svr == null) {
                return -1;
            }
            // The video client's log setting is applied before the new config reaches the service.
            // uctConfig must not be null once the service is available.
            VideoClientApi.EnableLog(uctConfig.Enable_Uct_Log);
            return svr.do_change_config(uctConfig);
        }catch (RemoteException e) {
            return -1;
        }
    }
    
	/** 获取UID对应的联系人 */
	public static String getNamebyTelphone(String UId){
		Log.i(TAG, "getNamebyTelphone tel:"+UId);
		// Requires uctDataModelMgr, which do_UCTInit or a start method sets.
		return uctDataModelMgr.getNamebyTelphone(UId);
	}
	/** 读取持久保存的用户数据 */
	public static String  getUserData(String VarName, String errval) {
		Log.i(TAG, "getUserData key:"+VarName+" defaultValue:"+errval);
		// Requires uctDataModelMgr, which is why do_UCTInit has to run before do_UCTStart reads
		// settings through this method.
		return uctDataModelMgr.getUserData(VarName, errval);
	}
	/** 持久保存用户数据 */
	public static void putUserData(String VarName, String newVal) {
		Log.i(TAG, "putUserData key:"+VarName+" value:"+newVal);
		// Requires uctDataModelMgr as well; setGpsCfg persists through here.
		uctDataModelMgr.putUserData(VarName, newVal);
	}
    
    /**
     * 修改密码
     * @param newPwd 新密码
     * @param oldPwd 旧密码
     * @param timeOut 超时时间
     * @return
     */
	public static int do_UCTModifyPwdReq( String newPwd, String oldPwd, int timeOut ) {
		Log.i(TAG, "do_UCTModifyPwdReq newPwd:***"+" oldPwd:***"+" timeout:"+timeOut);
   		try {
    		IUctService svr = SvcStub();
			if (svr == null) {
				return -1;
			}
			return svr.do_UCTModifyPwdReq(newPwd, oldPwd, timeOut);
		} catch (RemoteException e) {
			return -1;
		}
	}
	
	/**
	 * 扩展请求接口，不同的请求类型代表不同的请求，参数含义随类型变化。
	 * @param enReqType 请求类型
	 * @param uiTid 整型参数1
	 * @param pucData 整型参数2
	 * @param uiDataLen 整型参数3
	 * @param arg1 字符串参数1
	 * @param arg2 字符串参数2
	 * @param arg3 字符串参数3
	 * 
	 * @return 服务返回值, -1表示服务不可用
	 */
	public static int do_UCTCOMMReq(final int enReqType , final int uiTid , final int pucData  , final int uiDataLen , String arg1,String arg2,String arg3) {
		// The four numbers and three strings are passed through untouched; their meaning depends
		// on enReqType. The wrappers below use fixed type codes.
		Log.i(TAG, "do_UCTCOMMReq type:"+enReqType+" arg1:"+uiTid+" arg2:"+pucData+" arg3:"+uiDataLen+" str1:"+arg1+" str2:"+arg2+"str3:"+arg3);
    	try {
    		IUctService svr = SvcStub();
			if (svr == null) {
				return -1;
			}
			return svr.do_UCTCOMMReq(enReqType,uiTid,pucData,uiDataLen,arg1,arg2,arg3);
    	} catch (RemoteException e) {
    		return -1;
    	}
	}

	/**
	 * 锁住视频上传的组号
	 * @param grpTel 要锁住的组号
	 * @return 0:成功
	 */
	public static int do_UCT_Lock_Grp(String grpTel){
		Log.i(TAG, "do_UCT_Lock_Grp grpTel:"+grpTel);
		// A null group number is sent as an empty string so the request always carries a non-null
		// first string.
		return UctApi.do_UCTCOMMReq(1002, 0, 0, 0, grpTel == null ? "" : grpTel,"","");
	}
	
	/**
	 * 开始写操作日志
	 * @param OpName 操作的说明
	 * @return 日志ID
	 */
	public static int do_beginOpLog(String OpName){
		try {
			IUctService svc = SvcStub();
			if (svc == null) {
				return -1;
			}
			// The service returns the log id that do_endOpLog and do_cancelLog take; -1 signals no
			// service or a remote failure.
			return svc.do_beginOpLog(OpName);
		} catch (RemoteException e) {
			return -1;
		}
	}
	/**
	 * 结束操作日志的写入
	 * @param nLogID 日志ID
	 * @param stResult 操作结果说明
	 * @return 0成功
	 */
	public static int do_endOpLog(int nLogID, String stResult){
		try {
			IUctService svc = SvcStub();
			if (svc == null) {
				return -1;
			}
			return svc.do_endOpLog(nLogID, stResult);
		} catch (RemoteException e) {
			return -1;
		}
	}
	/**
	 * 取消操作日志
	 * @param nLogID
	 */
	public static  void do_cancelLog(int nLogID) {
		try {
			IUctService svc = SvcStub();
			if (svc == null) {
				return;
			}
			// Failures are dropped silently because this method returns nothing.
			svc.do_cancelLog(nLogID);
		} catch (RemoteException e) {
		}
	}
	
	/** 设置麦克风增益 */
	public static int do_setMicGain( int gain0_15 ){
		Log.i(TAG, "do_setMicGain gain:"+gain0_15);
		try {
			IUctService svc = SvcStub();
			if (svc == null) {
				return -1;
			}
			return svc.do_setMicGain(gain0_15);
		} catch (RemoteException e) {
			return -1;
		}
	}
	/** 设置扬声器增益 */
	public static int do_setSpeakerGain( int gain0_15 ){
		Log.i(TAG, "do_setSpeakerGain gain:"+gain0_15);
		try {
			IUctService svc = SvcStub();
			if (svc == null) {
				return -1;
			}
			return svc.do_setSpeakerGain(gain0_15);
		} catch (RemoteException e) {
			return -1;
		}
	}
	
	/** 清空线路滞留数据 */
	public static int do_clearVEBufData(){
		Log.i(TAG, "do_clearVEBufData");
	   // Re-sends the buffer sizes last passed to do_setVEBufSize. Before any such call both are
	   // 0.
	   return do_setVEBufSize(g_micBufTime, g_PlayBufTime);
	}
	/**
	 * Last microphone buffer value passed to do_setVEBufSize, reused by do_clearVEBufData.
	 */
	private static int g_micBufTime = 0;
    /**
     * Last playback buffer value passed to do_setVEBufSize, reused by do_clearVEBufData.
     */
    private static int g_PlayBufTime = 0;
    /** 	微调语音延时设置: nMicGain(输入缓冲)，nPlayGain（输出缓冲 */
	public static int do_setVEBufSize( int nMicGain, int nPlayGain ){
		 Log.i("do_setVEBufSize", "micBuf:"+nMicGain+" playBuf:"+nPlayGain);
		try {
			// The values are remembered before the service check, so do_clearVEBufData repeats
			// them even if this call itself returned -1.
			UctApi.g_micBufTime = nMicGain;
        	UctApi.g_PlayBufTime = nPlayGain;
			IUctService svc = SvcStub();
			if (svc == null) {
				return -1;
			}
			return svc.do_setVEBufSize(nMicGain, nPlayGain);
		} catch (RemoteException e) {
			return -1;
		}
	}
	
	
    public static int do_startForeground(int nTicketId, Notification notification)
    {
        Log.i("do_startForeground","id:"+nTicketId +" notification==null?"+((notification == null)));
        try
        {
            IUctService svr = SvcStub();
            if (svr == null)
            {
                return -1;
            }
            // Hands the id and notification to the service and returns its result, or -1 when the
            // service is unavailable or the call fails.
            return svr.do_startForeground(nTicketId, notification);
        }
        catch (RemoteException e)
        {
            return -1;
        }
    }

    /**
     * Persisted-setting keys: setGpsCfg writes the two GPS keys and do_UCTStart reads them back.
     * Both start methods read LIB_EnableUctLog, and nothing in this class writes it.
     */
    static public final String LIB_CFG_GPS_GpsSwitch = "UctApi.GpsSwitch";
    static public final String LIB_CFG_GPS_GpsTime = "UctApi.GpsTime_3";
    static public final String LIB_EnableUctLog = "UctApi.enableUctLog";
    static public final String LOG_TAG = "UctLib";
    
    /********************************辅助接口***********************************/
    
	public static int do_CancelQueryGListFormIdx(){
	   Log.i(TAG, "do_CancelQueryGListFormIdx");
		try {
			IUctService svc = SvcStub();
			if (svc == null) {
				return -1;
			}
			return svc.do_CancelQueryGListFormIdx();
		} catch (RemoteException e) {
			return -1;
		}
	}
	
	/**
	 * 短信等消息的确认
	 * @param Dstdn 对端号码
	 * @param msgid 消息ID
	 * @param flagId 标志ID
	 * @param ip 子类型
	 * @param ind_type 确认类型
	 * @return 0成功
	 */
	public static int do_ImDataColorAck(String Dstdn, int msgid, int flagId, int ip, int ind_type){
		Log.i(TAG, "do_ImDataColorAck pcDst:"+Dstdn+" msgid:"+msgid+" flagId:"+flagId+" subType:"+ip+" CfmType:"+ind_type);
		try {
			IUctService svc = SvcStub();
			if (svc == null) {
				return -1;
			}
			return svc.do_ImDataColorAck(Dstdn, msgid, flagId, ip, ind_type);
		} catch (RemoteException e) {
			return -1;
		}
	}
	
	/** 订阅组列表，存在SubgroupOper时交由其排队处理 */
	public static int do_QueryGListFormIdx(String gid){
		Log.i(TAG, "do_QueryGListFormIdx dn:"+gid);
		// With a subgroup queue present the group id is queued and 0 is returned at once, so the
		// service result is not seen by this caller.
		if(mOper != null)
		{
			mOper.addSubcribeItem(gid);
			return 0;
		}
		else
		{
			return queryGListFormIdx(gid);
		}
	}
	
	/** 直接向服务请求订阅组列表 */
	static int queryGListFormIdx(String gid){
		// Package-private direct path that sends the subscription request to the service.
		Log.i(TAG, "queryGListFormIdx dn:"+gid);
		try {
			IUctService svc = SvcStub();
			if (svc == null) {
				return -1;
			}
			return svc.do_QueryGListFormIdx(gid);
		} catch (RemoteException e) {
			return -1;
		}
	}
	/** 获取订阅用户信息列表 */
	public static int do_QuerySubscibeUList(String dn, List<USER_INFO> usrList){
		Log.i(TAG, "do_QuerySubscibeUList dn:"+dn+" usrList == null?"+(usrList == null));
		try {
			IUctService svc = SvcStub();
			if (svc == null) {
				return -1;
			}
			return svc.do_QuerySubscibeUList(dn, usrList);
		} catch (RemoteException e) {
			return -1;
		}
	}
	
	/** 发送彩信数据 */
	private static int do_UCTImDataColorReq(int iDnType,String peerDn,int iFlagId, int nType, byte []content, int iLen){
		// Private sender used by do_UCTImSendFileMMS. The content and length are passed through as
		// built by the caller.
		Log.i(TAG, "do_UCTImDataColorReq iDnType:"+iDnType+" peerDn:"+peerDn+" iFlagId:"+iFlagId+" subType:"+nType+" content==null?"+(content==null)+" iLen:"+iLen);
		try {
			IUctService svc = SvcStub();
			if (svc == null) {
				return -1;
			}
			return svc.do_UCTImDataColorReq(iDnType, peerDn, iFlagId, nType, content, iLen);
		} catch (RemoteException e) {
			return -1;
		}
	}
	
	private static void putIMShort(ByteArrayOutputStream ops, int value,boolean bNetSeq){
		// Writes the low 16 bits of value as two bytes, high byte first when bNetSeq is true. For
		// example, 21 (0x0015) with bNetSeq false writes 0x15 then 0x00. Higher bits are dropped.
		Log.i(TAG, "putIMShort ops==null?"+(ops==null)+" value:"+value+" bNetSeq:"+bNetSeq);
		  if (bNetSeq){
		    int left = (value & 0xFF00) >> 8;
		    int right = (value & 0xFF);
		    ops.write((byte)left);
		    ops.write((byte)right);
		  }else{
		    int left = (value & 0xFF00) >> 8;
		    int right = (value & 0xFF);
		    ops.write((byte)right);
		    ops.write((byte)left);
		  }
	}
	private static void putIMInt(ByteArrayOutputStream ops, int value,boolean bNetSeq){
		// Writes value as four bytes, most significant first when bNetSeq is true. For example,
		// 0x01020304 gives 01 02 03 04 in network order and 04 03 02 01 otherwise. Each piece is
		// cast to byte, so only its low eight bits reach the stream.
		Log.i(TAG, "putIMInt ops==null?"+(ops==null)+" value:"+value+" bNetSeq:"+bNetSeq);
		  if (bNetSeq){
		    int _1 = (value & 0xFF000000) >> 24;
		    int _2 = (value & 0xFF0000) >> 16;
		    int _3 = (value & 0xFF00) >> 8;
		    int _4 = (value & 0xFF);
		    ops.write((byte)_1);
		    ops.write((byte)_2);
		    ops.write((byte)_3);
		    ops.write((byte)_4);
		  }else{
			int _1 = (value & 0xFF000000) >> 24;
		    int _2 = (value & 0xFF0000) >> 16;
		    int _3 = (value & 0xFF00) >> 8;
		    int _4 = (value & 0xFF);
		    ops.write((byte)_4);
		    ops.write((byte)_3);
		    ops.write((byte)_2);
		    ops.write((byte)_1);
		  }
	}
	private static void putIMString(ByteArrayOutputStream ops,String value){
		Log.i(TAG, "putIMString ops==null?"+(ops==null)+" value:"+value);
		try {
			// Each string is written as UTF-8 followed by one zero byte. A null value throws
			// inside getBytes; the exception is printed and neither the bytes nor the terminator
			// are written for that field.
			byte[] datas = value.getBytes("UTF-8");
			ops.write(datas);
			ops.write('\0');
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static int do_UCTImSendFileMMS(String to, boolean isGroup,
			String title,String info , File f, String ftpFileName){
		Log.i(TAG, "do_UCTImSendFileMMS peerTel:"+to+" isGroup:"+isGroup+" title:"+title+" info:"+info+"file ==null?"+(f == null)+" filealias:"+ftpFileName);
		// Builds the MMS body in this order: int 0 in network order, short 21 with the low byte
		// first, five zero-terminated strings (the config's FTP account and password, "message", the
		// file's name and ftpFileName), one extra zero byte, then title and info, each
		// zero-terminated. The receiving side depends on this byte order, so keep it. f must not
		// be null, because f.getName() is called before anything is sent.
		ByteArrayOutputStream ops = new ByteArrayOutputStream();
		// Without a stored config, a fresh UCTConfig supplies the FTP user and password fields.
		UCTConfig cfg = mUctcfg != null ? mUctcfg : new UCTConfig();
	    putIMInt( ops/*ops*/, 0, true /*bNetSeq*/ );
	    putIMShort( ops/*ops*/, 21, false /*bNetSeq*/ );
	    putIMString( ops/*ops*/, cfg.mms_ftp_user);
	    putIMString( ops/*ops*/, cfg.mms_ftp_password);
	    putIMString( ops/*ops*/, "message");
	    putIMString( ops/*ops*/, f.getName());
	    putIMString( ops/*ops*/, ftpFileName);
	    ops.write('\0');
	    
	    putIMString( ops/*ops*/, title);
	    putIMString( ops/*ops*/, info);
	    // data and iLen describe the same buffer, since size() equals the length of toByteArray().
	    byte []data = ops.toByteArray();
	    int iLen = ops.size();
	    int ret = -1;
	    // Group targets are sent with type 2 and others with 1, with flag 0 and subtype 1 as the
	    // inline comments name them.
	    ret = do_UCTImDataColorReq(isGroup ? 2/* UCT_GROUP_CALL */ : 1/* UCT_PRIVATE_CALL */,
				to,0,1,/*UCT_DNDIND_MMS*/  data, iLen);
	    if(0 == ret){
	    	// On success the record stores the remote path "message/" plus ftpFileName, the same
	    	// directory string written into the body, along with the local file path. For example,
	    	// "a.jpg" is stored as "message/a.jpg".
	    	ZShortMsgRecord.MMSInfo mmsInfo = new ZShortMsgRecord.MMSInfo();
	    	mmsInfo.ftpPath = "message/"+ftpFileName;
	    	mmsInfo.localPath = f.getPath();
	    	mmsInfo.title = title;
	    	mmsInfo.info = info;
	    	uctDataModelMgr.insertShortMsg(to,//DN
					uctDataModelMgr.getLoginTelno(),//DN
					info , 2, isGroup,mmsInfo,0,0);
	    }
	    return ret;
	}
	
	/** 控制挂机的时候,外部是否需要去释放AudioTrack */
	public static void isReleaseAudioOnCallOff ( boolean isReleaseAudioTrackOnCallOff ){
		Log.i(TAG, "isReleaseAudioOnCallOff isCreated:"+isReleaseAudioTrackOnCallOff);
		// Sends request type 1009 with 1 or 0 as the first number; the result is only logged.
		int ret = do_UCTCOMMReq(1009,
				isReleaseAudioTrackOnCallOff ? 1 : 0, 0, 0, "", "", "");
		Log.i("isReleaseAudioOnCallOff ret:", ret+"");
	}
	
	/** 设置OpenSL使用的音频流类型 */
	public static void setOpenSLStreamType (boolean isVoiceCall){
		Log.i(TAG, "setOpenSLStreamType isAudioStream:"+isVoiceCall);
		// Sends request type 1010 with 1 or 0 as the first number and discards the result.
		do_UCTCOMMReq(1010,
				isVoiceCall ? 1 : 0, 0, 0, "", "", "");
	}
	/** 查询组的成员在线状态 */
	public static void queryGroupOnlineState(String gid){
		Log.i(TAG, "queryGroupOnlineState dn:"+gid);
		// Sends request type 1011 with the group id as the first string and discards the result.
		do_UCTCOMMReq(1011, 0, 0, 0, gid, "", "");
	}
	
	public static Camera getCamera(){
		// Returns whatever camera the video manager currently holds.
		return UCTVideoMgr.getInstance().getCamera();
	}
	/**
	 * 摄像头闪光灯开关
	 * @param type 闪光灯模式
	 */
	public static void CameraSetFlashMode(int type){
		UCTVideoMgr.getInstance().CameraSetFlashMode(type);
	}
	/**
	 * 设置对焦x,y
	 * @param x 坐标
	 * @param y 坐标
	 */
	public static void CameraSetFocus(float x,float y){
		UCTVideoMgr.getInstance().CameraSetFocus(x, y);
	}
	
	/**
	 * 开启一次延迟对焦
	 */
	public static void delayCameraSetFocus (){
		// Waits 5000 ms and then focuses at the fixed point (240, 400). Each call schedules its
		// own delayed focus, so repeated calls focus repeatedly.
		UCTUtils.delay(5000, new Runnable() {
			@Override
			public void run() {
				UctApi.CameraSetFocus(240, 400);
			}
		});
	}
	
	/**
	 * 触发一次点播上传
	 * @param targetDN 点播上传号码
	 * @param srcIP 点播上传IP
	 * @param upSurfaceView 显示的SurfaceView
	 */
	public static void start_vedio_up(String targetDN,String srcIP,SurfaceView upSurfaceView){
		Log.i(TAG, "start_vedio_up>> tel:"+targetDN+" ip:"+srcIP+" view == null ? "+(upSurfaceView == null));
		// Only starts the local upload; no service request is sent, and targetDN is used only in
		// the log.
		UCTVideoMgr.getInstance().startVideoUp(srcIP, mUctcfg, upSurfaceView);
		delayCameraSetFocus();
	}
	/**
	 * 触发一次点播下载
	 * @param targetDN 点播下载号码
	 * @param srcIP 点播下载IP
	 * @param downSurfaceView 显示的SurfaceView
	 */
	public static void start_vedio_down (String targetDN, String srcIP, SurfaceView downSurfaceView){
		// Only starts local reception; unlike do_UCT_PhoneVideoDownReq, there is no service
		// availability check and no request to the service.
		UCTVideoMgr.getInstance().startVideoDown(targetDN, srcIP,mUctcfg, downSurfaceView);
	}
	
	/** 发送上行通用消息 */
	public static int do_UctCommMsgUp ( int msgType,byte msgBody[],String peerDN ){
		try {
	    	IUctService svc = SvcStub();
	    	if (svc == null) {
	    		return -1;
	    	}
	    	// Passes type, body and peer to the service and returns its code, or -1 when the
	    	// service is unavailable or the call fails.
	    	return svc.UctCommMsgUp(msgType, msgBody,peerDN);
			
		} catch (RemoteException e) {
			return -1;
		}
	}

	
	 /**
     * 发送短信息，不保存到数据库
     * @param DnTpye 通话模式：2表示组呼 1表示单呼
     * @param pcDst 发送的号码
     * @param pucContent 发送的内容
     * @return 0表示成功 -1表示失败
     */
     public static int do_UCTImDataReqNoSave(int DnTpye,String pcDst,String pucContent){
  	   Log.i(TAG, "do_UCTImDataReq DnTpye:"+DnTpye+" pcDst:"+pcDst+" pucContent:"+pucContent);
   		try {
   			IUctService svr = SvcStub();
   			if (svr == null) {
   				return -1;
   			}
   			// Same request as do_UCTImDataReq, except that nothing is inserted into the local
   			// message store on success.
   			return svr.do_UCTImDataReq(DnTpye, pcDst,pucContent);
   		} catch (RemoteException e) {
   			return -1;
   		}
      }
}
