/*
 * Receives callbacks from the UCT service through the IUctClient binder stub, and from the device
 * and service status listeners. Each one is forwarded to a UctCallbackHandlerWrap built around the
 * UCTListenerStub passed to the constructor. Before forwarding, incoming call, video and message
 * indications call client.unlockDevice, and release indications call client.releaseWakeLock. Video
 * phone events first go to the UCTVideoMgr singleton and are then turned into VideoDownStatus or
 * VideoUpStatus calls, with info text chosen by the cause code. Most methods return what the
 * wrapped handler returns, but the video phone paths return -1 when the forwarded call throws
 * RemoteException.
 */
package com.android.uct.client;

import android.location.Location;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.uct.IUCTDeviceStatusListener;
import com.android.uct.IUCTServiceStatusListener;

public final class UctClientStub extends IUctClient.Stub implements IUCTDeviceStatusListener,IUCTServiceStatusListener {
  
  /**
   * Used only for side effects: unlocking the device on incoming events and releasing the wake
   * lock on call release.
   */
  private UCTClient  client; 
  /**
   * Created in the constructor and never reassigned there, so every delegating method below relies
   * on it being set.
   */
  private UctCallbackHandlerWrap mCallBack=null;
  
  UctClientStub(UCTClient client,UCTListenerStub cb){
    this.client =client;
    mCallBack = new UctCallbackHandlerWrap(cb);
  }
  
  @Override
  public int UCT_GCallMoCfm(int ucCause) throws RemoteException {
      return mCallBack.UCT_GCallMoCfm(ucCause);
  }
  
  /**
   * Writes straight into the wrapper's field, so later callbacks handled by the wrapper see the
   * new address.
   */
  void setUctSvcIp(String ip){
    mCallBack.uctSvcIp = ip;
  }
  
  @Override
  public int UCT_GCallMtInd(int ucGCallType, int ucAlertType, String pcGrp,
      String pcGrpName) throws RemoteException {
    // Group call indications unlock with (false,false), while the single call, video, message and
    // comment indications below pass (false,true).
    client.unlockDevice(false,false);
    return mCallBack.UCT_GCallMtInd(ucGCallType, ucAlertType, pcGrp, pcGrpName);
  }
  
  @Override
  public int UCT_GCallPressCfm(int ucCause) throws RemoteException {
    return mCallBack.UCT_GCallPressCfm(ucCause);
  }
  
  @Override
  public int UCT_GCallPressChagInd(int ucType, String cTalking,
      String cTalkingName) throws RemoteException {
    return mCallBack.UCT_GCallPressChagInd(ucType, cTalking, cTalkingName);
  }
  
  @Override
  public int UCT_GCallPressRelCfm(int ucCause) throws RemoteException {
    return mCallBack.UCT_GCallPressRelCfm(ucCause);
  }
  
  @Override
  public int UCT_GCallRelInd(int ucCause, String cGID)  throws RemoteException{
    
    // The wake lock is released before the callback runs, so it is released even if the callback
    // throws.
    client.releaseWakeLock(true);
    return mCallBack.UCT_GCallRelInd(ucCause, cGID);
  }
  
  @Override
  public int UCT_LocalRingReq(int ucAnnIds) throws RemoteException {
    return mCallBack.UCT_LocalRingReq(ucAnnIds);
  }
  
  @Override
  public int UCT_LocalRingStop() throws RemoteException {
    return mCallBack.UCT_LocalRingStop();
  }
  
  @Override
  public int UCT_LoginCfm(int Result, String  pcUCTSNo, long clientSvrTimeDiff) throws RemoteException {
    // The login number is stored in the video manager before the callback runs, so video code can
    // read it from inside the callback.
    UCTVideoMgr.getInstance().setLoginTel(pcUCTSNo);
    return mCallBack.UCT_LoginCfm(Result, pcUCTSNo,clientSvrTimeDiff);
  }
  
  @Override
  public int UCT_Printf(String Buf) throws RemoteException {
      return mCallBack.UCT_Printf(Buf);
  }
  
  @Override
  public int UCT_QueryGDataInd(String cId, int ucFlag) throws RemoteException {
    return mCallBack.UCT_QueryGDataInd(cId, ucFlag);
  }
  
  @Override
  public int UCT_QueryUDataInd(String cId, int ucFlag) throws RemoteException {
    return mCallBack.UCT_QueryUDataInd(cId, ucFlag);
  }
  
  @Override
  public int UCT_SCallMoCfm(String cSCallVideoID, String rpcIps) throws RemoteException {
    return mCallBack.UCT_SCallMoCfm(cSCallVideoID, rpcIps);
  }
  
  @Override
  public int UCT_SCallMtInd(String cCallerID, String cCallerName,int ucMode, String rpcIps, String rpcVidUp) throws RemoteException{
    client.unlockDevice(false,true);
    return mCallBack.UCT_SCallMtInd(cCallerID, cCallerName, ucMode, rpcIps, rpcVidUp);
  }
  
  @Override
  public int UCT_SCallMtInterceptionInd(int usCause, String userno, String username)
      throws RemoteException {
    return mCallBack.UCT_SCallMtInterceptionInd(usCause, userno, username);
  }
 
  @Override
  public int UCT_SCallRelInd(int usCause) throws RemoteException{
    client.releaseWakeLock(true);
    return mCallBack.UCT_SCallRelInd(usCause);
  }
  
  @Override
  public int UCT_UctGDataInd() throws RemoteException {
    return mCallBack.UCT_UctGDataInd();
  }
  
  public int UCT_VideoDownStatus(int result, String Info) throws RemoteException {
      return mCallBack.UCT_VideoDownStatus(result, Info);
  }
  
  public int UCT_VideoUpInd(String video_id) throws RemoteException {
    client.unlockDevice(false, true);
    return mCallBack.UCT_VideoUpInd(video_id);
  }
  
  public int UCT_VideoUpStatus(int result, String Info) throws RemoteException {
      return mCallBack.UCT_VideoUpStatus(result, Info);
  }

  @Override
  public int UCT_PhoneVideoDownCfm(int ucCause, String rpcIps) {

    try {
      // Cause 0 first notifies UCTVideoMgr and then reports empty info. Causes 1 to 4 and 16 each
      // have a fixed message. Any other cause puts the number in the message, so cause 7 gives
      // text ending in "(7)".
      switch (ucCause) {
        case 0:
            UCTVideoMgr.getInstance().on_UCT_PhoneVideoDownCfm(ucCause,rpcIps);
            return UCT_VideoDownStatus(ucCause,"");
        case 1:
          return UCT_VideoDownStatus(ucCause,"下载视频失败(对方拒绝)");
        case 2:
          return UCT_VideoDownStatus(ucCause,"下载视频失败(无权限)");
        case 3:
          return UCT_VideoDownStatus(ucCause,"下载视频失败(用户不存在)");
        case 4:
          return UCT_VideoDownStatus(ucCause,"下载视频失败(对方关机或者不可达)");
        case 16:
          return UCT_VideoDownStatus(ucCause,"下载视频失败(超时)"); 
        default:
          return UCT_VideoDownStatus(ucCause,"下载视频失败("+ucCause+")");
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    // Reached only when the forwarded status call throws RemoteException.
    return -1;
  }

  @Override
  public int UCT_PhoneVideoUpInd(String cSCallVideoID, String rpcIps) {
    try {
      // The video manager is notified before UCT_VideoUpInd unlocks the device and forwards the
      // ID.
      UCTVideoMgr.getInstance().on_UCT_PhoneVideoUpInd(cSCallVideoID,rpcIps);
      return UCT_VideoUpInd(cSCallVideoID);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return -1;
  }

  @Override
  public int UCT_PhoneVideoUpCfm(int ucCause, String rpcIps) {
    try {
      switch (ucCause) {
        case 0:
            UCTVideoMgr.getInstance().on_UCT_PhoneVideoUpCfm(ucCause, rpcIps);
            // A null or empty rpcIps still reports cause 0, but with a non-empty message. By this
            // point UCTVideoMgr has already been given that empty value.
            if(TextUtils.isEmpty(rpcIps))
                return UCT_VideoUpStatus(ucCause,"未注册上服务器");
            return UCT_VideoUpStatus(ucCause,"");
        case 1:
          return UCT_VideoUpStatus(ucCause,"上传视频失败(对方拒绝)");
        case 2:
          return UCT_VideoUpStatus(ucCause,"上传视频失败(无权限)");
        case 3:
          return UCT_VideoUpStatus(ucCause,"上传视频失败(用户不存在)");
        case 4:
          return UCT_VideoUpStatus(ucCause,"上传视频失败(对方关机或者不可达)");
        case 16:
          return UCT_VideoUpStatus(ucCause,"上传视频失败(超时)"); 
        default:
          return UCT_VideoUpStatus(ucCause,"上传视频失败("+ucCause+")");
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return -1;
  }

  @Override
  public int UCT_PhoneVideoDownInd(String cSCallVideoID, String rpcIps,String rpcIpsPush) {
      // The video manager receives rpcIps, while the callback receives the third argument,
      // rpcIpsPush.
      UCTVideoMgr.getInstance().on_UCT_PhoneVideoDownInd(cSCallVideoID, rpcIps);
      client.unlockDevice(false,true);
      return mCallBack.UCT_VideoDownInd(cSCallVideoID,rpcIpsPush);
  }

  @Override
  public int UCT_COOM_Notify(int subType, int ucBuzId, int ucBuzSubId,
      int ucOpeFlag, String pcUctIdSrc, String pcUctGrp, String VidioId) throws RemoteException {
      return mCallBack.UCT_COOM_Notify(subType, ucBuzId, ucBuzSubId, ucOpeFlag, pcUctIdSrc, pcUctGrp, VidioId);
  }
  
  @Override
  public int UCT_ModifyPwdCfm(int ucCause) throws RemoteException {
      return mCallBack.UCT_ModifyPwdCfm(ucCause);
  }
  
  @Override
  public void onBluetoothHeadsetStatusChanged(boolean on) {
    // Status listener events are forwarded without unlocking the device or touching the wake lock.
    mCallBack.onBluetoothHeadsetStatusChanged(on);
  }

  @Override
  public void onLocationChanged(Location location) {
      mCallBack.onLocationChanged(location);
  }

  @Override
  public void onUCTServiceConnected() {
    mCallBack.onUCTServiceConnected();
  }

  @Override
  public void onUctServiceDisconnected() {
     mCallBack.onUctServiceDisconnected();
  }

  @Override
  public int UCT_GetUctGrpDataFormIdx(int idx, int ucTotalRecord,
      String uctUserInfo) throws RemoteException {
      // The wrapper's return value is discarded, so this method always returns 0.
      mCallBack.UCT_GetUctGrpDataFormIdx(idx, ucTotalRecord, uctUserInfo);
      return 0;
  }

  @Override
  public int UCT_ImDataInd(String pcDstNo, String pcSrcNo, String pcCont)
      throws RemoteException {
      client.unlockDevice(false,true);
      return mCallBack.UCT_ImDataInd(pcDstNo, pcSrcNo, pcCont);
  }

  @Override
  public int UCT_ImDataColorInd(String pcDstNo, String pcSrcNo,
      int index, int sumLen, int datalen, byte[] content) throws RemoteException {
      client.unlockDevice(false,true);
      return mCallBack.UCT_ImDataColorInd(pcDstNo, pcSrcNo, index, sumLen, datalen, content);
  }

    @Override
    public int UCT_GroupOnLineStateChanged(int result, String gid, String gname, int state, int allUser,
            int onlineUser) throws RemoteException {
        return mCallBack.UCT_GroupOnLineStateChanged(result, gid, gname, state, allUser, onlineUser);
    }

    @Override
    public int UCT_PhoneComment(String dstId, String msg_id, byte[] cont, String videoIP, int videoPort)
            throws RemoteException 
    {
        client.unlockDevice(false,true);
        return mCallBack.UCT_PhoneComment(dstId, msg_id, cont, videoIP, videoPort);
    }
}
