package com.android.uct.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.uct.utils.LogHelper;

/***
 * This class's functions is native functions.
 * Do nothing. only let some public native function can access in the package. 
 *
 */
public final class UctSvcApi {
	/**
	 * Libraries load in array order, so a library must come after any library it links against.
	 * The loop stops at the first failure, and the libraries loaded before it stay loaded.
	 */
	private static final String TAG = UctSvcApi.class.getName();
	/**
	 * Callback class instance.
	 */
	private static UCTSvcCallbackWrap mCallBackImpl;
	/**
	 * Set by the last call to initJni or setLibLoadSucc.
	 */
	private static boolean isLibLoadSucc = false;
	/**
	 * Replaced only after every library loads and the native call fills the version buffer.
	 */
	private static String uctVersion = "unkown";
	public final static String SDK_VERSION = "4.0.3";

	private static final String[] LIBNAME = { "stlport_shared", "P6300AVideoApi", "ap", "fec_buff", "ycp",
			"mp4v2", "freetype27", "jpeg-turbo1400", "usb100", "uvc", "nclientcore", "uctawp4" };

	/**
	 * Init sdk: loads the native libraries and reads the native version.
	 * 
	 * @return 0 on success, -1 if a library could not be loaded
	 */
	static int initJni(UCTSvcCallbackWrap cbImpl, Context mContext) {
		// mContext is not used here.
		mCallBackImpl = cbImpl;
		// The flag marks the 002 SDK as set up; the 001 service loads the same libraries without it.
		isLibLoadSucc = loadJni(false, mContext) == 0;
		if (!isLibLoadSucc) {
			return -1;
		}
		// The native call writes a zero-terminated string into this 512-byte buffer.
		byte[] buf = new byte[512];

		UCTDisplayVer2(buf);
		// Decodes with the platform default charset. A buffer with no zero byte gives length 0,
		// and so an empty version.
		uctVersion = new String(buf, 0, (countStrLen(buf)));
		LogHelper.lib("UctVersion::" + uctVersion+" ;SDK_VERSION="+SDK_VERSION);
		return 0;
	}

	/**
	 * Loads the native libraries, as the 001 service starts them; isAwp names the engine build
	 * of the library list, which holds one build here.
	 *
	 * @return 0 on success, -1 if a library could not be loaded
	 */
	static int loadJni(boolean isAwp, Context mContext) {
		// Declared outside the loop so the catch block can log which library failed.
		String libName = null;
		try {
			for (int i = 0; i < LIBNAME.length; i++) {
				libName = LIBNAME[i].toString().trim();
				LogHelper.lib("initlib::libName->>" + libName);
				System.loadLibrary(libName);
			}
		} catch (UnsatisfiedLinkError e) {
			LogHelper.e("init lib " + libName + e.toString() + " fail.");
			return -1;
		}
		return 0;
	}

	public static void setLibLoadSucc(boolean isLibLoadSucc) {
		UctSvcApi.isLibLoadSucc = isLibLoadSucc;
	}

	/**
	 * Returns the index of the first zero byte, or 0 when there is none. For example, {0x34, 0x2E,
	 * 0x30, 0x00, ...} gives 3, and a full 512-byte buffer with no zero byte gives 0, not 512.
	 */
	static int countStrLen(byte[] buf) {
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] == 0x00)
				return i;
		}
		return 0;
	}

	static String getUctVersion() {
		return uctVersion;
	}

	protected native static int SwitchAudioDataInput(int dataType);

	protected native static int AudioDataInput(byte[] buffer, int length, int channel);// 裸码流传输数据

	/**
	 * Must run after initJni succeeds, because it calls a native method.
	 */
	static void setPhoneDeviceId(Context context) {
		try {
			// "phone" is the value of Context.TELEPHONY_SERVICE.
			TelephonyManager manager = (TelephonyManager) context.getSystemService("phone");
			String deviceId = manager.getDeviceId();
			String simId = manager.getSimSerialNumber();
			String subscriberId = manager.getSubscriberId();
			LogHelper.i("{deviceId=" + deviceId + " , simId=" + simId + ",subscriberId=" + subscriberId + "}");
			// Nulls become empty strings before they reach native code. The ids go in as
			// destCaller = deviceId, destGrp = subscriberId and destUsr = simId, in that order.
			UCTCOMMReq(1007, 0, 0, 0, deviceId == null ? "" : deviceId, subscriberId == null ? "" : subscriberId,
					simId == null ? "" : simId);
		} catch (Exception e) {
			// Any exception, such as a missing permission, is logged and dropped, and no request
			// is sent.
			e.printStackTrace();
			LogHelper.e("", e);
		}
	}

	@Deprecated
	static native int SetLogDir(String path);

	@Deprecated
	static native int WriteLog(String logtext);

	/**
	 * Each UCT* request below returns an int status from native code.
	 */
	static native int UCTStart(UCTSvcCallbackWrap cbWrap);

	static native int UCTEnd();

	static native int UCTLoginReq(String loginId, String password, String ipAddress, int port);

	static native int UCTLogOut(int reason);

	static native int UCTSCallMoReq(String destNumber, int callType);

	/**
	 * Response to mobile terminated call.
	 * 
	 * @param callId
	 *            Call ID.
	 */
	static native int UCTSCallMtRsp(int callId);

	/**
	 * Release audio unicast call, or the group call Monitor talks or group
	 * reservation request, or Monitor Call Response.
	 * 
	 * @param callId
	 *            Call ID. The call ID of mobile terminated ID assigned by
	 *            programmable engine, and the outgoing ID assigned by the UCT SVC.
	 * @param reason
	 *            Reason
	 */
	static native int UCTSCallRelReq(int callId, int reason);

	@Deprecated
	static native int UCTSetVolume(int level);

	/**
	 * Send PERS IM 、Single IM、Group IM、State Report Request IM data.
	 * 
	 * @param dataType
	 *            IM type
	 * @param dstNum
	 *            Target number
	 * @param content
	 *            Raw data
	 * @param contentLength
	 *            Data area width
	 */
	@Deprecated
	static native int UCTImDataReq(int dataType, String dstNum, byte[] content, int contentLength);
	
	//Send colorimcion im
	@Deprecated
	static native int UCTImDataColorReq(int sessionId, String dstNum, int colorType, int msgType, byte[] content, int contentLength);

	/**
	 * Group session request.
	 * 
	 * @param srcNum
	 *            Sending end call number
	 */
	static native int UCTGCallMoReq(String srcNum);

	/**
	 * Group call reply.
	 * 
	 * @param callId
	 *            Call ID
	 */
	static native int UCTGCallPressReq(int callId);

	/**
	 * Release of a press made through UCTGCallPressReq for the same callId.
	 */
	static native int UCTGCallPressRelReq(int callId);

	static native int UCTGCallRelReq(int callId, String grpNum, int reason);

	/**
	 * query grp status, checking if someone is speaking.
	 * 
	 * @param grpNum
	 * @param reason
	 * @return
	 */
	@Deprecated
	static native String UCTGcallQueryTalking(String grpNum, int reason);

	@Deprecated
	static native String UCTDisplayVer();

	static native int UCTDisplayVer2(byte[] version);

	@Deprecated
	static native int UCTRegisterDevice(int phoneBrand, String phoneOs, Object softwareVersion, int phoneType, int screenWidth);// phone
																									// register

	/**
	 * modify password
	 */
	static native int UCTModifyPasswordRequest(String userId, String oldPassword, String newPassword);

	/**
	 * send public cmd
	 * */
	static native int UCTCOMMReq(int subType, int arg1, int arg2, int arg3, String destCaller, String destGrp, String destUsr);
	
	//audio level
	static native int GetAudioLevel();

	@Deprecated
	static native int GetPlayData(byte[] pBuf, int iBufLength, int frameLen);

	@Deprecated
	static native int PutMicData(byte[] pBuf, int iBufLength, int channel);

	@Deprecated
	static native int SetVoiceEngOsFlag(int osFlag);

	@Deprecated
	static native int NotifyWaveDeviceChanged();
	
	@Deprecated
	public static native int setMicGain(int gain);
	
	@Deprecated
	public static native int setSpeakerGain(int gain);
	
	@Deprecated
	static native int setVEBufSize(int speakSize,int micSize);

	static native int initGPSCfg(int OperationMode, int UI, int GPSFix, int GPSAnalyser, int GPSTimer);

	static native int enableLog(int bLog);
	
	@Deprecated
	public static native int StartVideoDown(String dstNumber, String videoUrl,
			String path, int width, int height, int durationSec);

	@Deprecated
	public static native int StopVideoDown(int taskId);

	@Deprecated
	public static native int StartVideoUpTask(String dstNumber, String path,
			int width, int height, int bitrateKbits, int durationSec,
			int frameRate, int mp4CliperFlag, int waterMarkFlag);

	@Deprecated
	public static native int StopVideoUpTask(int taskId);

	@Deprecated
	public static native int SendVideoUpData(int taskId, byte[] videoData,
			int videoDataLen);

	@Deprecated
	public static native int LoadMpeg4Config(int confType, String confPath);

	static native int setPhoneComment(String nsmurl, String nsmusr,
			String nsmpwd, byte[] imgBufs, int imgLength);
	
	@Deprecated
	static native int ImDataColorAck(String dstNum, int sessionId, int colorType, int ackType, int msgType);
	
	static native int UctSetAndroidVm(Object jVm);
	
	static native int UctVideoSetWindowHandle(Object localVIew, Object remoteVIew);
	
	//video call
	static native int UctSVideoMoReq(String dstNumber, int callType, int videoQuility);
	
	static native int UctSVideoMtRsp(int callId);
	
	@Deprecated
	static native int UctVideoModify(int callId, int modifyType, int videoQuility);
	
	//video call release
	static native int UctSVideoRelReq(short callId, int relReason);
	
	static native int UctGVideoMoReq(String groupNum, int videoQuility);
	
	static native int UctGVideoRelReq(short callId, int relReason);

	static native int UCTMsgVideoTransferIndAck(int dataType, String dstNumber, String srcNumber);
		
	/**
	 * This two-argument form and the five-argument form below are separate native entry points.
	 */
	static native int UctSetParaVal(int type, int val0);
	
	static native int UctSetParaVal(int type, int val0, int val1, int val2, int val3);
	
	static native int UctActiveCall(int type);
	
	static native int UctSuspendCall(int type);
	
	static native int setAudioProcess(int aec, int ns, int agc, int vad);
	
	static native int setAudioPlayGain(int gain);
	
	static native int UctCreateGroupRequest(String loginId, String groupId, int priority, int resMode, int callMode, byte[] imgBufs, int imgLength);
	
	static native int UctDeleteGroupRequest(String loginId, String groupId);
	
	static native int UctQuitGroupRequest(String loginId, String groupId);
	
	static native int UctAudioCtrl(int type, int value);
	
	static native int QueryGListFormIdx(String grpName);
	
	static native int CancelQueryGListFormIdx();
	
	static native int QuerySubscibeUList(String usrNum, QueryUsrResult result);
	
	static native int UCTQueryGList(String grpName, QueryGroupResult result);
	
	static native int UCTQueryUList(String grpName, QueryUsrResult result);
	
	/**
	 * False until initJni has loaded every library.
	 */
	public static boolean is_isLibLoadSucc() {
		return isLibLoadSucc;
	}
	
	static native int GetDataTransportInfo(int index);
	
	static native int GetDataTransportInfoEx(int localIndex, int remoteIndex);
	
	static native int P2PEastTone(String dstNum, String srcNum, int mediaType, int workType, int infoType, int toneFlag, int toneState, String toneData);
	
	static native int P2PEastToneCfm(String dstNum, String srcNum, int cfmType, int toneType, int toneState);
	
	static native int P2MPEastTone(String dstNum, String srcNum, int mediaType, int workType, int infoType, int toneFlag, int toneState, String toneData);
	
	static native int P2MPEastToneCfm(String dstNum, String srcNum, int cfmType, int toneType, int toneState);
	
	static native int UctAudioVideoRecordStart(int type, int action, String res1);
	
	static native int UctAudioVideoRecordStop();

	/* The forms the 001 SDK calls: one call at a time, so no call handles. */

	static native int initVideoUpCfg(int widthHeight, int frameRate, int kbps);

	static native boolean isOpenSlesSurport();

	static native int UCTLogOut();

	static native int UCTSCallMtRsp();

	static native int UCTSCallRelReq(int cause);

	static native int UCTGCallPressReq();

	static native int UCTGCallPressRelReq();

	static native int UCTGCallRelReq(int cause, String grpNum);

	static native String UCTGcallQueryTalking();

	static native int UCTModifyPwdReq(String newPassword, String oldPassword);

	static native int PhoneVideoDownReq(String tel);

	static native int PhoneVideoUpReq(int dnType, String tel);

	static native int PhoneVideoUpRsp(String calling, int accept);

	static native int PhoneVideoDownRsp(String calling, int accept, String to);

	static native int PhoneVideoDownRsp(String calling, int accept);

	static native int do_setPhoneComment(String dst, String src, String infoIn, String infoOut, int infoOutLen);

	static native int UctCommMsgUp(int msgType, byte[] data, String to);

	public static int do_NotifyWaveDeviceChanged() {
		return NotifyWaveDeviceChanged();
	}
}
