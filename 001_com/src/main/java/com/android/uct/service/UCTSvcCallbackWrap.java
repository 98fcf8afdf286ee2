package com.android.uct.service;

import android.content.Context;
import android.location.Location;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.uct.IUCTCallback;
import com.android.uct.UCTConfig;
import com.android.uct.client.IUctClient;
import com.android.uct.util.UCTUtils;

import java.io.UnsupportedEncodingException;

/**
 * Adapts native IUCTCallback calls to the IUctClient remote interface. Null strings become ""
 * before each remote call, and a RemoteException gives -1 (0 for login).
 */
public final class UCTSvcCallbackWrap implements IUCTCallback{
	private final String TAG = "UCTSvcCallbackWrap";
	private final  int UCT_INT_CFG_iSysRunType = 1;
	private final   int UCT_INT_CFG_iSysNatTime = 2;
	private final   int UCT_INT_CFG_iSysPriModel = 3;
	private final   int UCT_INT_CFG_iSysNatModel = 4;
	private final   int UCT_INT_CFG_ucCodecCode = 5;
	private final   int UCT_INT_CFG_iPkgTime = 6;
	private final   int UCT_INT_CFG_iEcho = 7;
	private final   int UCT_INT_CFG_ucCodecCode_2 = 8;
	private final   int UCT_INT_CFG_VoiceEngine_Mic_BufSize = 9;
	private final   int UCT_INT_CFG_VoiceEngine_Speak_BufSize = 10;
	private final   int UCT_INT_CFG_is_auto_keep_alives = 11;
	private final   int UCT_INT_CFG_IS_SURPORT_VIDEO_CALL = 12;    /* 1代表支持视频，0代表不支持视频 */
	private final   int UCT_INT_CFG_IS_SURPORT_SubscribeGrpInfo= 13;
	/**
	 * Ids from 1000 are read locally and kept apart from the shared config ids 1 to 13.
	 */
	private final   int UCT_INT_CFG_LOCAL_IP = 1000;                  /*本机的IP*/
	private final   int UCT_INT_CFG_ENABLE_LOG = 1001;               /*本机是否打印日志*/
	
	
	private IUctClient impl;
	private Context context;
	
	UCTSvcCallbackWrap(IUctClient impl,Context context){
		this.impl = impl;
		this.context = context;
	}
	@Override
	public int UCT_GCallMoCfm(int ret) {
		try {
			return impl.UCT_GCallMoCfm(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int UCT_GCallMtInd(int ret, int GMtRet4Other, String cGid,
			String cTalkingGID) {
		try {
			return impl.UCT_GCallMtInd(ret, GMtRet4Other, (cGid==null?"":cGid), (cTalkingGID==null?"":cTalkingGID));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int UCT_GCallMtInd(int ret, int GMtRet4Other, String cGid,
			String cTalkingGID,String cTalkingName) {
		try{
			return impl.UCT_GCallMtInd(ret, GMtRet4Other, (cGid==null?"":cGid), (cTalkingGID==null?"":cTalkingGID));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public int UCT_GCallMtInd(int ret, int GMtRet4Other, String cGid,
			String cTalkingGID,byte[] cTalkingName) {
		// Names are capped at 64 bytes, and a longer name ends in "...".
		String name = byteUtf8ToString(cTalkingName, 64, true);
		return UCT_GCallMtInd(ret, GMtRet4Other, cGid, cTalkingGID, name);
	}
	

	

	@Override
	public int UCT_GCallPressCfm(int ret) {
		try {
			return impl.UCT_GCallPressCfm(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int UCT_GCallPressChagInd(int ret, String _cTalkingGID,String cTalkingName) {
		try {
			String cTalkingGID = _cTalkingGID==null?"":_cTalkingGID;
			return impl.UCT_GCallPressChagInd(ret, cTalkingGID,cTalkingName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public int UCT_GCallPressChagInd(int ret, String _cTalkingGID) {
		return UCT_GCallPressChagInd(ret, _cTalkingGID, "");
	}
	
	public int UCT_GCallPressChagInd(int ret, String _cTalkingGID,byte[] talkingName) {
		String name = byteUtf8ToString(talkingName, 64, true);
		return UCT_GCallPressChagInd(ret, _cTalkingGID, name);
	}
	

	@Override
	public int UCT_GCallPressRelCfm(int ret) {
		try {
			return impl.UCT_GCallPressRelCfm(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int UCT_GCallRelInd(int ret, String gid) {
		try {
			return impl.UCT_GCallRelInd(ret, gid==null?"":gid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Returns the index of the first zero byte, or the whole length if there is none.
	 */
	private static int _countStrLen(byte[] data){
		for(int i=0;i<data.length;i++){
			if(data[i]==0){
				return i;
			}
		}
		return data.length;
	}
	
	/**
	 * Decodes up to the first zero byte, at most maxLen bytes. If count reaches maxLen, bAppend
	 * replaces the last 3 chars with "..."; otherwise the last char is dropped. For example, 70
	 * ASCII bytes with maxLen 64 become 61 chars plus "...". A string of exactly maxLen bytes is
	 * trimmed too. Null or empty input gives "".
	 */
	public static String byteUtf8ToString(byte[] data,int maxLen,boolean bAppend){
		if(data==null||data.length<1){
			return "";
		}
		String ret = "";
		try {
			int count = _countStrLen(data);
			ret = new String(data,0,count>maxLen?maxLen:count,"UTF-8");
			if(count>=maxLen){
				if(bAppend){
					// A result of 3 chars or fewer is left as is, so it is never reduced to just
					// "...".
					if(ret.length()-3>0){
						ret = ret.substring(0, ret.length()-3);
						ret += "...";	
					}
				}else if(ret.length()-1>0){
					ret = ret.substring(0, ret.length()-1);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public int  UCT_ImDataColorInd(String _pcSrc,String _pcDst, int msgid, int flagId, int subType,
            byte[] _pucContent,int _pucContextLen){
		
		try {
			
			// The color IM is acked with 0 before it is forwarded. Throwable is caught, so any
			// failure here, the ack included, returns -1.
			UctSvcApi.ImDataColorAck(_pcSrc, msgid, flagId, subType, 0);
			
			return impl.UCT_ImDataColorInd(_pcSrc, _pcDst, msgid, flagId, subType, _pucContent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return -1;
		
	}
	
	public int UCT_ImDataInd(String _pcSrc,String _pcDst,byte[] _pucContent) {
		// IM text is capped at 900 bytes. It gets no ellipsis, and at or over the cap it loses its
		// last char.
		String msg = byteUtf8ToString(_pucContent, 900, false);
		return UCT_ImDataInd(_pcSrc, _pcDst, msg);
	}

	@Override
	public int UCT_ImDataInd(String _pcSrc,String _pcDst,String _pucContent) {
		try {
			String pcSrc = _pcSrc==null?"":_pcSrc;
			String pcDst = _pcDst == null?"":_pcDst;
			String pucContent = _pucContent==null?"":_pucContent;
			return impl.UCT_ImDataInd(pcSrc, pcDst, pucContent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int UCT_LocalRingReq(int ucAnnIds) {
		try {
			return impl.UCT_LocalRingReq(ucAnnIds);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int UCT_LocalRingStop() {
		try {
			return impl.UCT_LocalRingStop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Without a server time, the local clock stands in as svcTime.
	 */
	public int UCT_LoginCfm(int errno,String _telno) {
		return UCT_LoginCfm(errno, _telno, System.currentTimeMillis());
	}

	@Override
	public int UCT_LoginCfm(int errno,String _telno,long svcTime) {
		try {
			String telno = _telno==null?"":_telno;
			
			// The login number is stored only on raw code 0, before the code is remapped.
			if(errno == 0)
				UCTCurrentStatus.getInstance().setLoginTel(telno);
			
			// Native login codes map to 2000-range codes, with 10 and 7 both giving 20002. Codes
			// not listed pass through unchanged.
			switch(errno){
			case 0:errno=0;break;
			case 9:errno = 2019;break;
			case 8:errno = 2018;break;
			case 6:errno = 2017;break;
			case 17:errno = 2013;break;
			case 16:errno = 2012;break;
			case 1:errno = 2003;break;
			case 2:errno = 2014;break;
			case 50:errno = 2011;break;
			case 200:errno = 2020;break;
			case 10:
			case 7:errno = 20002;break;
			case 3:errno = 2014;break;
			case 4:errno = 2015;break;
			case 5:errno = 2016;break;
		}
			
		//调用服务接口=后，结束这个操作，记录日志供下次上传使用
		UCTCurrentStatus.getOpLog().endLog(UCTCurrentStatus.getOpLogSession().opId_login, errno);
		//登陆成功，可以开始上传终端信息了=成功开始搞记录
		if(!TextUtils.isEmpty(telno) && errno == 0){
			UCTCurrentStatus.getOpLogSession().is_login = true;
		}
			return impl.UCT_LoginCfm(errno,telno,svcTime);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Unlike the other callbacks, a failed remote call here returns 0.
		return 0;
	}

	

	@Override
	public int UCT_Printf(String msg) {
		try {
			return impl.UCT_Printf(msg==null?"":msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int UCT_QueryGDataInd(String gid, int state) {
		try {
			return impl.UCT_QueryGDataInd(gid==null?"":gid, state);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public void onBluetoothHeadsetStatusChanged(boolean connected) {}
	@Override
	public void onLocationChanged(Location location) {}
	
	@Override
	public int UCT_QueryUDataInd(String _uid, int state) {
		String uid = _uid==null?"":_uid;
		try {
			return impl.UCT_QueryUDataInd(uid, state);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int UCT_SCallMoCfm(String cfmTel) {
		try {
			// No video server IP is known here, so "" is sent.
			return impl.UCT_SCallMoCfm(cfmTel==null?"":cfmTel,"");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public int UCT_SCallMoCfm(String cfmTelno, String videoSvcIp) {
		try {
			return impl.UCT_SCallMoCfm(cfmTelno==null?"":cfmTelno,videoSvcIp==null?"":videoSvcIp);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public int UCT_SCallMtInd(String pcCalling){
		try {
			// Only the calling number is known, so it is also used as the dialed number, with no
			// video, media IP or name.
			return impl.UCT_SCallMtInd(pcCalling==null?"":pcCalling, (pcCalling==null?"":pcCalling), 0,"","");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int UCT_SCallMtInd(String pcCalling, String pcDn, int isVideoCall, String pMpIp, String pcName) {
		// Calling and dialed numbers fill in for each other when one is empty; if both are empty,
		// both become "".
		if(TextUtils.isEmpty(pcCalling)){
			pcCalling = pcDn;
		}
		
		if(TextUtils.isEmpty(pcDn)){
			pcDn = pcCalling;
		}
		
		if(pMpIp==null){
			pMpIp = "";
		}
		
		if(pcName == null){
			pcName = "";
		}
		try {
			return impl.UCT_SCallMtInd(pcCalling==null?"":pcCalling, pcDn==null?"":pcDn, isVideoCall, pMpIp, pcName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public int UCT_SCallMtInd(String pcCalling, String pcDn, int flag, String pMpIp, byte[] pcName){
		String name = byteUtf8ToString(pcName, 64, true);
		UCT_SCallMtInd(pcCalling, pcDn, flag, pMpIp, name);
		return 0;
	}

	@Override
	public int UCT_SCallMtInterceptionInd(int ret, String pcCalling, String pcName) {
		try {
			return impl.UCT_SCallMtInterceptionInd(ret, pcCalling==null?"":pcCalling, pcName==null?"":pcName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public int UCT_SCallMtInterceptionInd(int ret, String pcCalling, byte[] pcName) {
		String name = byteUtf8ToString(pcName, 64, true);
		return UCT_SCallMtInterceptionInd(ret, pcCalling, name);
	}

	public int UCT_SCallMtInterceptionInd(int ret, String pcCalling) {
		return UCT_SCallMtInterceptionInd(ret, pcCalling, "");
	}
	
	@Override
	public int UCT_SCallRelInd(int usCause) {
		try {
			return impl.UCT_SCallRelInd(usCause);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int UCT_UctGDataInd() {
		try {
			return impl.UCT_UctGDataInd();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int UCT_VideoDownInd(String pcTelno, String to) {
		return 0;
	}

	int UCT_PhoneVideoDownCfm(int ret,String videoIp){
		try {
			return impl.UCT_PhoneVideoDownCfm(ret, videoIp==null?"":videoIp);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	int UCT_PhoneVideoUpInd(String pcCalling,String videoIp){
		try {
			return impl.UCT_PhoneVideoUpInd(pcCalling==null?"":pcCalling, videoIp==null?"":videoIp);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	int UCT_PhoneVideoUpCfm(int ret,String videoIp){
		try {
			return impl.UCT_PhoneVideoUpCfm(ret, videoIp==null?"":videoIp);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	int UCT_PhoneVideoDownInd(String pcCalling,String videoIp){
		try {
			return impl.UCT_PhoneVideoDownInd(pcCalling==null?"":pcCalling, videoIp==null?"":videoIp,null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	int UCT_PhoneVideoDownInd(String pcCalling,String videoIp,String toIp){
		try {
			return impl.UCT_PhoneVideoDownInd(pcCalling==null?"":pcCalling, videoIp==null?"":videoIp,toIp==null?"":toIp);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	int UCT_READ_INT_CFG(int type) {
		int ret = -1;
		
		// Checked before the config copy, so the local IP is available even with no config.
		if(type == UCT_INT_CFG_LOCAL_IP)
			return UCTUtils.getLocalIp(context);
		
		UCTConfig cfg = UCTCurrentStatus.getInstance().getCfgCpy();
		// Every config-backed id reads -1 while no config copy exists.
		if(cfg == null){
			return -1;
		}
		switch(type){
			case UCT_INT_CFG_iSysRunType:
				ret = cfg.uct_iSysRunType;
				break;
			case UCT_INT_CFG_iSysNatTime:
				ret = cfg.uct_iSysNatTime;
				break;
			case UCT_INT_CFG_iSysPriModel:
				ret = cfg.uct_iSysPriModel;
				break;
			case UCT_INT_CFG_iSysNatModel:
				ret = cfg.uct_iSysNatModel;
				break;
			case UCT_INT_CFG_ucCodecCode:
				ret = cfg.uct_ucCodecCode;
				break;
			case UCT_INT_CFG_iPkgTime:
				ret = cfg.uct_iPkgTime;
				break;
			case UCT_INT_CFG_iEcho:
				ret = cfg.uct_echo;
				break;
			case UCT_INT_CFG_ucCodecCode_2:
				ret = cfg.uct_ucCodecCode_2;
				break;
			case UCT_INT_CFG_VoiceEngine_Mic_BufSize:
				ret = cfg.VE_mic_BufSize;
				break;
			case UCT_INT_CFG_VoiceEngine_Speak_BufSize:
				ret = cfg.VE_speak_BufSize;
				break;
			case UCT_INT_CFG_is_auto_keep_alives:
				// Inverted: keep-alives are reported on (1) only when device_wake_interval is 0.
				ret = cfg.device_wake_interval ==0?1:0;
				break;
			case UCT_INT_CFG_IS_SURPORT_VIDEO_CALL:
				ret = cfg.isSurportVideoCall;//1代表支持视频，0代表不支持视频
				break;
			case UCT_INT_CFG_IS_SURPORT_SubscribeGrpInfo:
				ret = cfg.isSurportSubscribeGrpInfo;
				break;
			case UCT_INT_CFG_ENABLE_LOG:
				ret = cfg.Enable_Uct_Log;
				break;
			default:
				// Unknown ids return -1.
				ret = -1;
		}
		return ret;
	}

	@Override
	public int UCT_VideoDownStatus(int status, String msg) {
		return 0;
	}

	@Override
	public int UCT_VideoUpInd(String pcCalling) {
		return 0;
	}

	@Override
	public int UCT_VideoUpStatus(int status, String msg) {
		return 0;
	}

	@Override
	public int UCT_COOM_Notify(int type, int para0, int para1, int para2,
			String para3, String para4, String para5) {
		try{
			switch(type){
			// A lock state notice closes the open-lock op log with 0 before it is forwarded.
			case 2001://锁状态
			{
				UCTCurrentStatus.getOpLog().endLog(UCTCurrentStatus.getOpLogSession().opid_open_lock, 0);
			}
				break;
				default:
					break;
			}
			return impl.UCT_COOM_Notify(type, para0, para1, para2, para3==null?"":para3, para4==null?"":para4, para5==null?"":para5);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	

	@Override
	public int UCT_ModifyPwdCfm(int ret) {
		try {
			// Codes 1 to 3 map to 2003 to 2005; any other code passes unchanged to both the log
			// and the client.
			switch (ret) {
			case 1: 
				ret = 2003;
				break;
			case 2:
				ret = 2004;
				break;
			case 3:
				ret = 2005;
				break;
			}
			UCTCurrentStatus.getOpLog().endLog(UCTCurrentStatus.getOpLogSession().opid_modify_pwd, ret);
			return impl.UCT_ModifyPwdCfm(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public int  UCT_PhoneVideoMonitorInd(String pcCalling,String videoIp){
		return 0;
	}
	

	@Override
	public int UCT_CfgVideoUp(int width, int height, int FrameRate, int BitRate) {
		return 0;
	}
	@Override
	public int UCT_CloseVideoUP() {
		return 0;
	}
	
	@Override
	public int UCT_GetUctGrpDataFormIdx(int Result, String cGid) {
		try{
			// The overridden form always sends subType 0.
			return impl.UCT_GetUctGrpDataFormIdx(Result, 0, cGid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int UCT_GetUctGrpDataFormIdx(int Result,int subType, String cGid) {
		try{
			return impl.UCT_GetUctGrpDataFormIdx(Result, subType, cGid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int UCT_PhoneComment(String pcDstId, String pcSrcId,
			byte[] pcInfoIn, String pcInfoOut, int InfoOutLen) {
		try {
			return impl.UCT_PhoneComment(pcDstId, pcSrcId, pcInfoIn, pcInfoOut, InfoOutLen);
		}catch (RemoteException e) {
			e.printStackTrace();
		} 
		return -1;
	}

	@Override
	public int UCT_GroupOnLineStateChanged(int result, String gid,
			String gname, int state, int allUser, int onlineUser) {
		return 0;
	}
	
}
