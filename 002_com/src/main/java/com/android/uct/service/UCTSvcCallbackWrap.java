/*
 * Takes the engine's event callbacks and delivers each one in one of two modes, chosen by which
 * constructor ran. When impl is set, an event is forwarded straight to the remote IUctClient,
 * sometimes after codes are remapped or an operation log is closed. Otherwise the event is packed
 * into a Message: two ints go in arg1/arg2, and every other value goes in as a string through
 * HandlerUtils. The shared Handler.Callback then unpacks it on the main looper, or on the optional
 * child HandlerThread for short-message events, and calls the matching IUCTCallback method.
 * Short-message events that arrive before UctClientApi reports transport info as initialised wait
 * in messageQueue until UCT_SetDataTransportInfo drains it, and subscription results are expanded
 * into user lists through further UctClientApi queries.
 */
package com.android.uct.service;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.uct.UCTConfig;
import com.android.uct.bean.GroupData;
import com.android.uct.bean.GroupOrganizationBean;
import com.android.uct.bean.NewVersionBean;
import com.android.uct.bean.User;
import com.android.uct.client.IUctClient;
import com.android.uct.exception.UctLibException;
import com.android.uct.util.UCTUtils;
import com.android.uct.utils.HandlerUtils;
import com.android.uct.utils.LogHelper;
import com.android.uct.utils.UctLibUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 回调. Built by UctClientApi (002), it posts the engine's events to UctCallbackBusiness. Built
 * with an IUctClient by the 001 service (UctServiceStub), it sends them to that client: null
 * strings become "" before each remote call, and a RemoteException gives -1 (0 for login).
 */
public final class UCTSvcCallbackWrap {
	/**
	 * Type codes that UCT_READ_INT_CFG switches on to pick a UCTConfig field; the two local keys,
	 * 1000 and 1001, sit apart from the 1–13 range.
	 */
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
	private final   int UCT_INT_CFG_LOCAL_IP = 1000;                  /*本机的IP*/
	private final   int UCT_INT_CFG_ENABLE_LOG = 1001;               /*本机是否打印日志*/

	/** the 001 service's client; null when UctClientApi built this wrap */
	private IUctClient impl;
	/**
	 * Set only by the impl constructor; UCT_READ_INT_CFG uses it to read the local IP, while the
	 * handler-mode code uses mContext instead.
	 */
	private Context context;

	/**
	 * A wrap for the 001 service: each event goes to the service's client (impl), in the 001 form
	 * of the event where the client takes that one, instead of to UctClientApi's listeners.
	 */
	UCTSvcCallbackWrap(IUctClient impl,Context context){
		// This constructor leaves uctCallBackImple and both handlers null, so in this mode the
		// methods rely on their impl-first branches returning before those fields are touched.
		this.impl = impl;
		this.context = context;
	}

	/**
	 * The listener that every handled message ends at; the handler-mode constructor creates it as
	 * a UctCallbackBusiness, and some methods also call it directly on the caller's thread.
	 */
	private IUCTCallback uctCallBackImple;
	public IUCTCallback getUctCallBackImple() {
		return uctCallBackImple;
	}
	/**
	 * Bound to the main looper and created in every handler-mode construction; most events are
	 * dispatched here.
	 */
	private Handler callBackMainHandler;
	/**
	 * Exists only when the constructor asked for a child thread; the short-message (Eastone)
	 * events are built for and sent to this handler.
	 */
	private Handler callBackChildHandler;
	/**
	 * Set by the handler-mode UCT_LoginCfm, even when ret is nonzero; the Eastone methods accept a
	 * message only when its destination ends with this number, and QueryUsrResult is built with
	 * it.
	 */
	private String loginNumber;

	/**
	 * Message what codes, 1 to 40. Each sending method uses one, and callBack switches on it, so
	 * the values must stay distinct and each one must match the arg layout its case unpacks.
	 */
	private final int UCT_GCALLMOCFM = 1;
	private final int UCT_GCALLMTIND = 2;
	private final int UCT_GCALLPRESSCFM = 3;
	private final int UCT_GCALLPRESSCHAGIND = 4;
	private final int UCT_GCALLPRESSRELCFM = 5;
	private final int UCT_GCALLRELIND = 6;
	private final int UCT_LOGINCFM = 7;
	@Deprecated
	private final int UCT_UCTGDATAIND = 8;
	private final int UCT_QUERYUDATAIND = 9;
	private final int UCT_QUERYGDATAIND = 10;
	private final int UCT_SCALLMOCFM = 11;
	private final int UCT_SCALLMTINTERCEPTIONIND = 12;
	private final int UCT_SCALLRELIND = 13;
	private final int UCT_MODIFYPWDCFM = 14;
	private final int UCT_SCALLMTIND = 15;
	private final int UCT_GETUCTGRPDATAFORMIDX = 16;
	private final int UCT_SVIDEORELIND = 17;
	private final int UCT_SVIDEOMOCFM = 18;
	private final int UCT_SVIDEOMTIND = 19;
	private final int UCT_SCALLNOTIFY = 20;
	private final int UCT_MSGVIDEOTRANSFERIND = 21;
	private final int UCT_VIDEOSTATINFO = 22;
	private final int UCT_GVIDEORELIND = 23;
	private final int UCT_GVIDEOMOCFM = 24;
	private final int UCT_MISSINGCALLPROMPTIND = 25;
	private final int UCT_CREATEGROUPCFM = 26;
	private final int UCT_DELETEGROUPCFM = 27;
	private final int UCT_QUITGROUPCFM = 28;
	private final int UCT_SETDATATRANSPORTINFO = 29;
	private final int UCT_P2P_EASTONE = 30;
	private final int UCT_P2P_EASTONECFM = 31;
	private final int UCT_P2MP_EASTONE = 32;
	private final int UCT_P2MP_EASTONECFM = 33;
	private final int UCT_MSG_EASTONERESULT = 34;
	private final int UCT_SPEAKERIND = 35;
	private final int UCT_CALLSUSPEND = 36;
	private final int UCT_CALLACTIVE = 37;
	private final int INTSDKCFM = 38;
	private final int UCT_MQNOTIFY = 39;
	private final int RELEASEALL = 40;

	private Context mContext;

	/**
	 * Holds fully built Eastone Messages that arrived while UctClientApi.isInitTransportInfo() was
	 * false; UCT_SetDataTransportInfo empties it once transport info arrives.
	 */
	BlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();

	/**
	 * Handler-mode constructor: it creates the listener before the handlers, and isChildThead
	 * decides whether the Eastone events get their own thread.
	 */
	UCTSvcCallbackWrap(Context mContext, boolean isChildThead) {
        LogHelper.lib("init Callback");
		this.mContext = mContext;
		uctCallBackImple = new UctCallbackBusiness(mContext);
		createHandler(mContext, isChildThead);

	}
    /**
     * 初始化Handler
     * @param mContext
     * @param isChildThead
     */
	private void createHandler(Context mContext, boolean isChildThead) {
		LogHelper.i("createHandler [mContext=" + mContext + ", isChildThead=" + isChildThead + "]");
		// 是否创建子线程
		if (isChildThead && callBackChildHandler == null) {
			// start() must come before getLooper(), which returns null for a thread that has not
			// been started.
			HandlerThread hThread = new HandlerThread("UctLibCallBackThread");
			hThread.start();
			// Both handlers share the same callBack, so a message is unpacked the same way
			// whichever thread runs it.
			callBackChildHandler = new Handler(hThread.getLooper(), callBack);
		}
		// The null check keeps a second call from replacing an existing handler.
		if (callBackMainHandler == null) {
			callBackMainHandler = new Handler(mContext.getMainLooper(), callBack);
		}

	}

	/**
	 * 组呼主叫呼叫确认
	 */
	public int UCT_GCallMoCfm(int ret, int CallRefID, int hUserCall) throws UctLibException {
		// In impl mode the call reference and call handle are dropped and only ret reaches the
		// remote client.
		if (impl != null) {
			return UCT_GCallMoCfm(ret);
		}
		LogHelper.lib("UCT_GCallMoCfm [ret=" + ret + ", CallRefID=" + CallRefID + ", hUserCall=" + hUserCall + "]");

		// ret goes to arg1 and CallRefID to arg2; with both int slots used, hUserCall travels as
		// string 0, and callBack turns it back into an int with Integer.parseInt.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_GCALLMOCFM, ret, CallRefID, hUserCall + "");
		// Returns 0 when the message was queued, not when the listener has run; the listener runs
		// later on the handler's looper.
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 组呼被叫通知
	 */
	public int UCT_GCallMtInd(int type, int ret, String cGid, String cTalkingGID, byte[] pcName, int CallRefID,
			int hUserCall) throws Exception {
		if (impl != null) {
			// The impl path decodes the name through the byte[] overload with a 64-byte cap, while
			// the handler path below allows 225 bytes.
			return UCT_GCallMtInd(type, ret, cGid, cTalkingGID, pcName);
		}
		// Decodes up to the first zero byte, capped at 225 bytes; a name that reaches the cap ends
		// in "...".
		String name = byteUtf8ToString(pcName, 225, true);
		LogHelper.lib("UCT_GCallMtInd [type=" + type + ", ret=" + ret + ", cGid=" + cGid + ", cTalkingGID=" + cTalkingGID
				+ ", pcName=" + name + ", CallRefID=" + CallRefID + ", hUserCall=" + hUserCall + "]");

		// type goes to arg1 and ret to arg2, followed by strings 0–4: cGid, cTalkingGID, name,
		// CallRefID and hUserCall. callBack parses strings 3 and 4 back to ints.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_GCALLMTIND, type, ret, cGid, cTalkingGID, name,
				CallRefID + "", hUserCall + "");
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 组呼抢权确认
	 */
	public int UCT_GCallPressCfm(int ret, int hUserCall) {
		if (impl != null) {
			return UCT_GCallPressCfm(ret);
		}
		LogHelper.lib("UCT_GCallPressCfm [ret=" + ret + ", hUserCall=" + hUserCall + "]");

		// ret and hUserCall both fit in arg1/arg2, so no string part is needed.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_GCALLPRESSCFM, ret, hUserCall);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 组呼讲话方变更通知
	 */
	public int UCT_GCallPressChagInd(int ret, String _cTalkingGID, byte[] talkingName, int hUserCall)
			throws UctLibException {
		if (impl != null) {
			return UCT_GCallPressChagInd(ret, _cTalkingGID, talkingName);
		}
		// The talker's name is capped at 64 bytes and marked with "..." if it reaches the cap.
		String name = byteUtf8ToString(talkingName, 64, true);
		LogHelper.lib("UCT_GCallPressChagInd [ret=" + ret + ", _cTalkingGID=" + _cTalkingGID + ", talkingName=" + name
				+ ", hUserCall=" + hUserCall + "]");

		// callBack hands these to the listener in the order arg1, string 0, string 1, arg2, that
		// is ret, gid, name, hUserCall.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_GCALLPRESSCHAGIND, ret, hUserCall, _cTalkingGID, name);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 组呼释放话权确认
	 */
	public int UCT_GCallPressRelCfm(int ret, int hUserCall) {
		if (impl != null) {
			return UCT_GCallPressRelCfm(ret);
		}
		LogHelper.lib("UCT_GCallPressRelCfm [ret=" + ret + ", hUserCall=" + hUserCall + "]");

		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_GCALLPRESSRELCFM, ret, hUserCall);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 组呼结束通知
	 */
	public int UCT_GCallRelInd(int ret, String gid, int hUserCall) throws UctLibException {
		if (impl != null) {
			return UCT_GCallRelInd(ret, gid);
		}
		LogHelper.lib("UCT_GCallRelInd [ret=" + ret + ", gid=" + gid + ", hUserCall=" + hUserCall + "]");

		// ret goes to arg1 and hUserCall to arg2, with gid as string 0.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_GCALLRELIND, ret, hUserCall, gid);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	@Deprecated
	public int UCT_SCallMtInterceptionInd(int type, String pcCalling) throws UctLibException {
		if (impl != null) {
			// The impl path gets an empty name, and the handler path below is given a fixed call
			// handle of 1.
			return UCT_SCallMtInterceptionInd(type, pcCalling, "");

		}
		return UCT_SCallMtInterceptionInd(type, pcCalling, "", 1);
	}

	@Deprecated
	public int UCT_SCallMtInterceptionInd(int type, String pcCalling, byte[] pcName) throws UctLibException {
		if (impl != null) {
			// The name is decoded the same way, with a 64-byte cap, in both modes before
			// delegating.
			String name = byteUtf8ToString(pcName, 64, true);
			return UCT_SCallMtInterceptionInd(type, pcCalling, name);

		}
		String name = byteUtf8ToString(pcName, 64, true);
		return UCT_SCallMtInterceptionInd(type, pcCalling, name, 1);
	}

	/**
	 * 单呼被呼截拦指示
	 */
	@Deprecated
	public int UCT_SCallMtInterceptionInd(int type, String pcCalling, String pcName, int hUserCall)
			throws UctLibException {
		LogHelper.lib("UCT_SCallMtInterceptionInd type" + type + "pcCalling" + pcCalling + "pcName=" + pcName
				+ "hUserCall=" + hUserCall);

		// type goes to arg1 and hUserCall to arg2; callBack passes pcCalling and pcName from
		// strings 0 and 1.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SCALLMTINTERCEPTIONIND, type, hUserCall, pcCalling, pcName);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * In handler mode this only logs the tone id and answers -1; no tone is started from here.
	 */
	public int UCT_LocalRingReq(int ucAnnIds) {
		if (impl != null) {
			try {
				return impl.UCT_LocalRingReq(ucAnnIds);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Reached only when the remote call threw, so -1 here means delivery failed, not a
			// result from the client.
			return -1;

		}
		LogHelper.d("[播放本地音乐ucAnnIds=]" + ucAnnIds);
		return -1;
	}

	/**
	 * As with UCT_LocalRingReq, only the impl mode does anything; handler mode answers -1.
	 */
	public int UCT_LocalRingStop() {
		if (impl != null) {
			try {
				return impl.UCT_LocalRingStop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		return -1;
	}

	/**
	 * 单呼主叫会话结束指示; 单呼主叫本端呼叫挂断，会话结束指示。
	 */
	@Deprecated
	public int UCT_SCallRelInd(int usCause) {
		// Handler mode has no action here and answers -1; the handler-mode hang-up event is the
		// two-argument overload.
		if (impl != null) {
			try {
				return impl.UCT_SCallRelInd(usCause);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		return -1;
	}


	@Deprecated
	public int UCT_SCallMoCfm(String cfmTel) throws UctLibException {
		if (impl != null) {
			try {
				// The single-argument form sends an empty video-server IP as the second argument.
				return impl.UCT_SCallMoCfm(cfmTel==null?"":cfmTel,"");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}

		return -1;
	}

	/**
	 * 单呼主叫呼叫确认; 单呼主叫本端呼叫中确认。
	 */
	@Deprecated
	public int UCT_SCallMoCfm(String cfmTelno, String videoSvcIp) throws UctLibException {
		if (impl != null) {
			try {
				return impl.UCT_SCallMoCfm(cfmTelno==null?"":cfmTelno,videoSvcIp==null?"":videoSvcIp);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}

		return -1;
	}

	@Deprecated
	public int UCT_ImDataColorInd(String _pcSrc, String _pcDst, int dstType, int msgid, int flagId, int subType,
			byte[] _pucContent, int _pucContextLen) {
		if (impl != null) {
			// The impl path drops dstType and continues through the shorter overload, which
			// acknowledges and then forwards.
			return UCT_ImDataColorInd(_pcSrc, _pcDst, msgid, flagId, subType, _pucContent, _pucContextLen);
		}

		// Handler mode acknowledges the message to the engine with status 0 and returns -1 without
		// telling the listener.
		UctSvcApi.ImDataColorAck(_pcSrc, msgid, flagId, subType, 0);
		return -1;
	}

	@Deprecated
	public int UCT_ImDataInd(String _pcSrc, String _pcDst, byte[] _pucContent) throws UctLibException {
		if (impl != null) {
			// Message text is capped at 900 bytes with bAppend false, so a cut message loses its
			// last character instead of gaining "...".
			String msg = byteUtf8ToString(_pucContent, 900, false);
			return UCT_ImDataInd(_pcSrc, _pcDst, msg);

		}
		String msg = byteUtf8ToString(_pucContent, 900, false);
		String pcSrc = _pcSrc == null ? "" : _pcSrc;
		String pcDst = _pcDst == null ? "" : _pcDst;
		String pucContent = msg == null ? "" : msg;


		// Unlike most events, this reaches the listener synchronously on the caller's thread, and
		// the listener's own return value is passed back.
		return uctCallBackImple.UCT_ImDataInd(pcSrc, pcDst, pucContent, 0);
	}

	@Deprecated
	public int UCT_PhoneVideoDownCfm(int ret, String videoIp) {
		if (impl != null) {
			try {
				return impl.UCT_PhoneVideoDownCfm(ret, videoIp==null?"":videoIp);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}

		return -1;
	}

	@Deprecated
	public int UCT_PhoneVideoUpInd(String pcCalling, String videoIp) {
		if (impl != null) {
			try {
				return impl.UCT_PhoneVideoUpInd(pcCalling==null?"":pcCalling, videoIp==null?"":videoIp);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		return -1;
	}

	@Deprecated
	public int UCT_PhoneVideoUpCfm(int ret, String videoIp) {
		if (impl != null) {
			try {
				return impl.UCT_PhoneVideoUpCfm(ret, videoIp==null?"":videoIp);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}

		return -1;
	}

	@Deprecated
	public int UCT_PhoneVideoDownInd(String pcCalling, String videoIp) {
		if (impl != null) {
			try {
				// This overload sends its third argument as null, while the three-argument
				// overload below sends "" for a null toIp.
				return impl.UCT_PhoneVideoDownInd(pcCalling==null?"":pcCalling, videoIp==null?"":videoIp,null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		return -1;
	}
	@Deprecated
	public int UCT_PhoneVideoDownInd(String pcCalling, String videoIp, String toIp) {
		if (impl != null) {
			try {
				return impl.UCT_PhoneVideoDownInd(pcCalling==null?"":pcCalling, videoIp==null?"":videoIp,toIp==null?"":toIp);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}

		return -1;
	}

	@Deprecated
	public int UCT_PhoneVideoMonitorInd(String pcCalling, String videoIp) {
		// These deprecated video and IM notifications answer 0 in both modes and take no action.
		return 0;
	}

	@Deprecated
	public int UCT_VideoDownInd(String pcTelno, String to) {
		// the 001 service answers 0
		if (impl != null) {
			return 0;

		}
		return -1;
	}

	@Deprecated
	public int UCT_CfgVideoUp(int width, int height, int FrameRate, int BitRate) {
		// the 001 service answers 0
		if (impl != null) {
			// Handler mode only logs and answers -1.
			return 0;

		}

		LogHelper.d("UCT_CfgVideoUp ......nothing to do");
		return -1;
	}

	@Deprecated
	public int UCT_IMClolorDataInd(String pcSrc, String pcDst, String msgContetn,
			String localPath, String remotePath, int dstType) {
		return 0;
	}

	@Deprecated
	public int UCT_VideoDownStatus(int status, String msg) {
		return 0;
	}

	@Deprecated
	public int UCT_VideoUpInd(String pcCalling) {
		return 0;
	}

	@Deprecated
	public int UCT_VideoUpStatus(int status, String msg) {
		return 0;
	}

	@Deprecated
	public int UCT_CloseVideoUP() {
		return 0;
	}

	/**
	 * 单呼被呼请求; 单呼被叫本端呼叫通知。
	 */
	@Deprecated
	public int UCT_SCallMtInd(String pcCalling, String pcDn, int flag, String pMpIp, byte[] pcName) {
		if (impl != null) {
			// The impl path decodes a 64-byte-capped name and forwards it, but answers 0 whatever
			// the remote call returned.
			String name = byteUtf8ToString(pcName, 64, true);
			UCT_SCallMtInd(pcCalling, pcDn, flag, pMpIp, name);
			return 0;

		}
		// Handler mode decodes the name but posts nothing to the listener, and answers 0.
		byteUtf8ToString(pcName, 64, true);
		return 0;
	}

	/**
	 * 单呼被呼请求; 单呼被叫本端呼叫通知。
	 */
	@Deprecated
	public int UCT_SCallMtInd(String pcCalling) throws UctLibException {
		if (impl != null) {
			try {
				// The caller number is also sent as the dialled number, with the video flag 0 and
				// empty media IP and name.
				return impl.UCT_SCallMtInd(pcCalling==null?"":pcCalling, (pcCalling==null?"":pcCalling), 0,"","");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		// Handler mode only logs and answers -1.
		LogHelper.lib("单呼被叫请求pcCalling=" + pcCalling);
		return -1;
	}

	/**
	 * Returns the index of the first zero byte, or the whole length if there is none; for {5, 7,
	 * 0, 9} it returns 2.
	 */
	private static int _countStrLen(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				return i;
			}
		}
		return data.length;
	}

	/**
	 * 字节转换字符串
	 */
	public static String byteUtf8ToString(byte[] data, int maxLen, boolean bAppend) {
		if (data != null && data.length >= 1) {
			String name = "";
			try {
				int count = _countStrLen(data);
				name = new String(data, 0, count > maxLen ? maxLen : count, "UTF-8");
				// The test uses the zero-terminated count, not the decoded length, so it reads the
				// byte count before any cut.
				if (count >= maxLen) {
					if (bAppend) {
						if (name.length() - 3 > 0) {
							name = name.substring(0, name.length() - 3);
							name = name + "...";
						}
					} else {
						if (name.length() - 1 > 0) {
							name = name.substring(0, name.length() - 1);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// reached in practice; if it were, name would stay "".
				e.printStackTrace();
			}
			return name;
		}

		return "";
	}

	/**
	 * 登录确认
	 */
	public int UCT_LoginCfm(int ret, String _telno, long svcTime, int uiGpsIpAddr, int usGpsPort, int uiOdm,
			String versionId, String nodeDn) throws UctLibException {
		// Built for the 001 service: its login confirmation carries the server time in ms.
		if (impl != null) {
			return UCT_LoginCfm(ret, _telno, svcTime * 1000);
		}
		// Stored before any check, so the Eastone destination filter and the user queries use the
		// latest number even after a failed login.
		loginNumber = _telno;
		LogHelper.lib("UCT_LoginCfm [ret=" + ret + ", _telno=" + _telno + ", svcTime=" + svcTime + ", uiGpsIpAddr="
				+ uiGpsIpAddr + " : " + UctLibUtils.int2IpStr(uiGpsIpAddr) + ", usGpsPort=" + usGpsPort + ", uiOdm="
				+ uiOdm + ", versionId=" + versionId + ", nodeDn=" + nodeDn + "]");

		// A successful confirmation that arrives after UctClientApi has stopped treating a login
		// as in progress is answered with a logout and 0, and the listener never hears of it.
		// Otherwise the in-progress flag is cleared. Failed confirmations skip this check and are
		// always posted.
		if (ret == 0) {
			if (!UctClientApi.isLoging()) {
				LogHelper.i("already cancel login");
				UctClientApi.uctLogOut(0);//取消上次登录
				return 0;
			} else {
				UctClientApi.setLoging(false);
			}
		}

		// ret goes to arg1 and everything else becomes a string; callBack parses svcTime with
		// Long.parseLong and the GPS address, port and uiOdm with Integer.parseInt.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_LOGINCFM, ret, _telno, svcTime + "",
				uiGpsIpAddr + "", usGpsPort + "", uiOdm + "", versionId, nodeDn);

		// The saves below run on the calling thread after the message has only been queued, so
		// they do not wait for the listener.
		if (ret == 0) {
			/*登录成功后暂存数据*/
			UctClientApi.saveUserData("configLogin_1", nodeDn + "");
			// A nonzero result is only logged; login handling continues either way.
			int result = UctClientApi.GetDataTransportInfoEx(0, 1);
			if (result != 0) {
				LogHelper.w("transportInfo already init");
			}
			
			// An address of 0 means no GPS server was given, so the login IP from setIpAddress
			// is stored instead; a port of 0 or less is replaced by 8085. An address with its
			// top bit set is a valid address and is stored as given.
			if (uiGpsIpAddr != 0) {
				UctClientApi.saveUserData("configGprs_4", uiGpsIpAddr);
			} else {
				UctClientApi.saveUserData("configGprs_4", ipAddress);//赋默认值
			}
			if (usGpsPort > 0) {
				UctClientApi.saveUserData("configGprs_5", usGpsPort);
			} else {
				UctClientApi.saveUserData("configGprs_5", 8085);
			}
			// GpsManager receives the raw address and port from the engine, not the defaulted
			// values stored just above.
			GpsManager gpsManager = GpsManager.getGpsManager(mContext);
			gpsManager.setGprsInfo(uiGpsIpAddr, usGpsPort, _telno);
		}

		// The return value reflects only whether the message was queued; the saves and GPS setup
		// do not affect it.
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/***
	 * 释放所有
	 */
	public int releaseAll(int releaseCas) {

		// The RELEASEALL case in callBack sends this to UctClientApi.getCallBackImpl() cast to
		// UctCallbackBusiness, not to uctCallBackImple.
		boolean  isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, RELEASEALL, releaseCas);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * UCT组信息修改通知
	 */
	public int UCT_UctGDataInd() {
		if (impl != null) {
			try {
				return impl.UCT_UctGDataInd();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		LogHelper.d("UCT_UctGDataInd...");
		final List<GroupData> groupAllList = UctClientApi.UCTQueryGList("");
		final List<GroupOrganizationBean> organizationList = new ArrayList<GroupOrganizationBean>();
		if (groupAllList != null && !groupAllList.isEmpty()) {// 如果所得的组信息不为空
			// Only the first group's name is checked; an empty name there stops the whole report
			// and nothing reaches the listener.
			GroupData group1 = groupAllList.get(0);
			if (TextUtils.isEmpty(group1.groupName)) {
				LogHelper.d("上报的组名称为空 groupInfo=" + group1.toString());
				return 0;
			}
			LogHelper.lib("groupSize=[" + groupAllList.size() + "]");
			for (int i = 0; i < groupAllList.size(); i++) {
				GroupOrganizationBean groupOrganizationBean = new GroupOrganizationBean();
				GroupData groupData = groupAllList.get(i);
				// An empty group id or, below, an empty user id aborts with RuntimeException
				// instead of being skipped.
				if (TextUtils.isEmpty(groupData.groupId)) {
					throw new RuntimeException("GroupId is Null " + groupData.toString());
				}
				// Each group gets a fresh result holder, so members of one group never leak into
				// the next.
				QueryUsrResult qryResult = new QueryUsrResult(loginNumber);
				int result = UctClientApi.UCTQueryUList(groupData.groupId, qryResult);
				if (result == 0) {
					List<USER_INFO> usrList = qryResult.getUsrList();
					List<User> userLi = new ArrayList<User>();
					int onLineSize = 0;
					LogHelper.i("currentGroup = " + groupData.groupId + " User Size = " + (usrList != null ? usrList.size() : 0));
					// An empty member list leaves the bean's member list unset but still records 0
					// online and 0 total.
					if (usrList != null && !usrList.isEmpty()) {
						for (USER_INFO usrInfo : usrList) {
							if (TextUtils.isEmpty(usrInfo.Uid)) {
								throw new RuntimeException("UID is Null " + usrInfo.toString());
							}
							User user = new User();
							user.setUserName(usrInfo.Name);
							user.setUserTel(usrInfo.Uid);
							user.setUserIcon(usrInfo.Icon);
							// 是否在线
							boolean isuserOnline = User.isUserOnLine(usrInfo.iState);
							// For example, 5 members of whom 2 are online give an online count of
							// 2 and a total of 5.
							if (isuserOnline) {
								onLineSize++;//在线用户
							}
							user.setUserOnline(isuserOnline ? 1 : 0);
							// 是否忙
							boolean isBusy = User.isUserBusy(usrInfo.iState);
							user.setUserBlink(isBusy ? 1 : 0);
							// 注意忙线和离线用都意显示
							user.setUserStatus(usrInfo.iState);
							user.setUserType(usrInfo.iType);// 用户类型;

							userLi.add(user);
						}
						// 设定组成员
						groupOrganizationBean.setMemberList(userLi);
					}
					groupOrganizationBean.setOnLineCount(onLineSize);
					groupOrganizationBean.setTotalCount(userLi.size());
				} else {
					if (UctClientApi.isDebugMode()) {
						LogHelper.w("UCTQueryUList fail! result=" + result);
					}
				}
				groupOrganizationBean.setGroupData(groupData);
				organizationList.add(groupOrganizationBean);
			}
		} else {
			LogHelper.w("groupList is Null." );
		}
		// Posted as a Runnable rather than a what code, so it skips callBack. The final lists are
		// captured and are handed over even when the group list was null or empty.
		callBackMainHandler.post(new Runnable() {

			@Override
			public void run() {
				uctCallBackImple.UCT_UctGDataInd(organizationList, groupAllList);
			}
		});
		
		return 0;
	}

	/**
	 * 查询用户通知; 查询用户成功或失败通知。
	 */
	public int UCT_QueryUDataInd(String _uid, int state) throws UctLibException {
		if (impl != null) {
			// The impl path maps a null uid to "" before the remote call.
			String uid = _uid==null?"":_uid;
			try {
				return impl.UCT_QueryUDataInd(uid, state);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		LogHelper.lib("UCT_QueryUDataInd [_uid=" + _uid + ", state=" + state + "]");

		String uid = _uid == null ? "" : _uid;

		// state goes to arg1 and uid to string 0; callBack hands them over swapped, uid first.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_QUERYUDATAIND, state, uid);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}

	}

	/**
	 * 查询组通知; 查询组成功或失败通知。
	 */
	public int UCT_QueryGDataInd(String gid, int state) throws UctLibException {
		if (impl != null) {
			try {
				return impl.UCT_QueryGDataInd(gid==null?"":gid, state);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		LogHelper.lib("UCT_QueryGDataInd [gid=" + gid + ", state=" + state + "]");

		// state goes to arg1 and gid to string 0.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_QUERYGDATAIND, state, gid);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}

	}

	/**
	 * 单呼用户截拦处理
	 */
	public int UCT_SCallMtInterceptionInd(int type, String pcCalling, byte[] pcName, int hUserCall) throws UctLibException {
		// The name is capped at 256 bytes and decoded before the branch, so both modes deliver the
		// same text.
		String name = byteUtf8ToString(pcName, 256, true);
		if (impl != null) {
			return UCT_SCallMtInterceptionInd(type, pcCalling, name);
		}
		LogHelper.lib("UCT_SCallMtInterceptionInd [type=" + type + ", pcCalling=" + pcCalling + ", pcName=" + name
				+ ", hUserCall=" + hUserCall + "]");

		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SCALLMTINTERCEPTIONIND, type, hUserCall, pcCalling, name);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}

	}

	/**
	 * 单呼主叫呼叫确认响应; 单呼主叫本端呼叫中确认，返回结果code、呼叫参照号(nCallRef)、呼叫句柄(hUserCall)等信息。
	 */
	public int UCT_SCallMoCfm(String pcCfmDn, String pMpIp, int CallRefID, int hUserCall, int isVideo) throws UctLibException {
		if (impl != null) {
			return UCT_SCallMoCfm(pcCfmDn, pMpIp);
		}
		LogHelper.lib("UCT_SCallMoCfm [pcCfmDn=" + pcCfmDn + ", pMpIp=" + pMpIp + ", CallRefID=" + CallRefID + ", hUserCall="
				+ hUserCall + ", isVideo=" + isVideo + "]");

		// CallRefID goes to arg1 and hUserCall to arg2, with isVideo as string 0 ahead of pcCfmDn
		// and pMpIp. callBack reorders these into the listener's signature and parses isVideo back
		// to an int.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SCALLMOCFM, CallRefID, hUserCall, isVideo + "", pcCfmDn, pMpIp);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}

	}

	/**
	 * 单呼主叫会话结束指示; 单呼主叫本端呼叫挂断，会话结束指示。
	 */

	public int UCT_SCallRelInd(int usCause, int hUserCall) throws UctLibException {
		if (impl != null) {
			// The impl path drops hUserCall and calls the deprecated single-argument form, which
			// performs the remote call.
			return UCT_SCallRelInd(usCause);
		}
		LogHelper.lib("单呼语音/视频呼叫 挂断" + "usCause" + usCause + "hUserCall" + hUserCall);
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SCALLRELIND, usCause, hUserCall);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 修改密码结果通知; 密码修改结果通知。
	 */
	public int UCT_ModifyPwdCfm(int ret) {
		// The impl path maps engine codes 1, 2 and 3 to 2003, 2004 and 2005, so 2 arrives as 2004,
		// and other values pass unchanged. It closes the password operation log with the mapped
		// code before the remote call. Handler mode answers 0 and does nothing; its password
		// result comes through UCT_OmModifyPwdCfm.
		if (impl != null) {
			try {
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
		return 0;
	}
	
	
	/**
	 * Has no impl branch and always posts ret in arg1 and modifyUser as string 0.
	 */
	public int UCT_OmModifyPwdCfm(int ret, String modifyUser) throws UctLibException {
		LogHelper.lib("修改密码result=[ "+ret+",modifyUser="+ modifyUser+" ]");

		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_MODIFYPWDCFM, ret, modifyUser);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}


	/**
	 * 单呼被呼请求; 单呼被叫本端呼叫通知。
	 */
	public int UCT_SCallMtInd(String pcCalling, String pcDn, int flag, String pMpIp, byte[] pcName, int CallRefID, int hUserCall) throws UctLibException {
		if (impl != null) {
			// The impl path ignores CallRefID and hUserCall and decodes the name with a 64-byte
			// cap.
			return UCT_SCallMtInd(pcCalling, pcDn, flag, pMpIp, pcName);
		}

		String name = byteUtf8ToString(pcName, 64, true);
		LogHelper.lib("单呼被叫请求" + "pcCalling=" + pcCalling + "::pcDn=" + pcDn + "::flag=" + flag + "::pMpIp=" + pMpIp + "::pcName=" + pcName
				+ "::CallRefID=" + CallRefID + "::hUserCall=" + hUserCall);

		// flag goes to arg1 and CallRefID to arg2. The strings are hUserCall, pcCalling, pcDn,
		// pMpIp and name, and callBack parses string 0 back as the call handle.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SCALLMTIND, flag, CallRefID, hUserCall+"", pcCalling, pcDn, pMpIp, name);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}

	}

	/**
	 * 配置相关属性参数读取函数
	 */

	public int UCT_Read_Int_Cfg(int type) throws UctLibException {
		// Handler-mode configuration reader. Key 1000 is answered with the local IP directly, and
		// every other key is asked of the listener synchronously and logged; UCT_READ_INT_CFG
		// plays this role for the impl mode.
		switch (type) {
		case 1000:// 本机ip
			return UctLibUtils.getLocalIp(mContext);
		default:
			int returnResult = uctCallBackImple.UCT_Read_Int_Cfg(type);
			LogHelper.lib("[type=" + type + " ,value=" + returnResult + "]");
			return returnResult;
		}
	}

	/**
	 * 订阅状体指示; 订阅情况返回。
	 */
	public int UCT_GetUctGrpDataFormIdx(int Result, int subType, String cGid) throws UctLibException {
		if (impl != null) {
			try{
				// Unlike most impl paths, cGid is passed as given, with no null replacement.
				return impl.UCT_GetUctGrpDataFormIdx(Result, subType, cGid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		LogHelper.lib("订阅响应Result=" + Result + " subType=" + subType + " cGid=" + cGid);
		LogHelper.i("UCT_GetUctGrpDataFormIdx [Result=" + Result + ", subType=" + subType + ", cGid=" + cGid + "]");

		// Result goes to arg1 and subType to arg2, with cGid as string 0; callBack then chooses
		// between the full walk and the single-group report.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_GETUCTGRPDATAFORMIDX, Result, subType, cGid);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}

	}

	// 用户层日志的上报。
	public int UCT_Printf(String msg) {
		if (impl != null) {
			try {
				// Handler mode only logs the text and answers -1.
				return impl.UCT_Printf(msg==null?"":msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		LogHelper.lib("UCT_Printf msg:"+msg);
		return -1;
	}

	// OM协议回调。
	public int UCT_COOM_Notify(int type, int arg1, int arg2, int arg3, String str1, String str2, String str3) throws UctLibException {
		if (impl != null) {
			try{
				// Type 2001 closes the lock operation log with 0 before forwarding; every other
				// type is forwarded as is.
				switch(type){
				case 2001://锁状态
				{
					UCTCurrentStatus.getOpLog().endLog(UCTCurrentStatus.getOpLogSession().opid_open_lock, 0);
				}
					break;
					default:
						break;
				}
				return impl.UCT_COOM_Notify(type, arg1, arg2, arg3, str1==null?"":str1, str2==null?"":str2, str3==null?"":str3);
			}catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;

		}
		LogHelper.lib("UCT_COOM_Notify type:"+type + " arg1:"+arg1+" arg2:"+arg2+ " arg3:"+arg3+ " str1:"+str1 + " str2:"+str2
				+ " str3:"+str3);
		// Handler mode calls the listener synchronously and returns its answer, with null strings
		// replaced by "".
		return uctCallBackImple.UCT_COOM_Notify(type, arg1, arg2,arg3, str1 == null ? "": str1, str2== null ? "": str2,str3== null ? "": str3);
	}

	// nbip电话情景评论。
	public int UCT_PhoneComment(String pcDstId, String pcSrcId, byte[] pcInfoIn, String pcInfoOut, int InfoOutLen) throws UctLibException {
		if (impl != null) {
			try {
				// The byte array and the output string are passed through unchanged in both modes.
				return impl.UCT_PhoneComment(pcDstId, pcSrcId, pcInfoIn, pcInfoOut, InfoOutLen);
			}catch (RemoteException e) {
				e.printStackTrace();
			} 
			return -1;

		}
		LogHelper.lib("UCT_PhoneComment pcDstId:"+pcDstId+" pcSrcId:"+pcSrcId+" pcInfoIn:"+pcInfoIn+" pcInfoOut:"+pcInfoOut+" InfoOutLen:"+InfoOutLen);

		// Delivered synchronously, like UCT_COOM_Notify, rather than through a handler.
		return uctCallBackImple.UCT_PhoneComment(pcDstId,pcSrcId,pcInfoIn,pcInfoOut,InfoOutLen);
	}





	/**
	 * State for the multi-step group walk in getUctAllGrpDataFromIdx: the bean for the current
	 * group, the numbers seen online across every visited group, and the subgroups still to query.
	 * All three are touched only from callBack on the main handler's thread, and they are cleared
	 * when the walk reports.
	 */
	private HashMap<String, GroupOrganizationBean> userHashMap = new HashMap<String, GroupOrganizationBean>();
	private HashSet<String> onLineUserList = new HashSet<String>();
	BlockingQueue<GroupData> groupList = new LinkedBlockingQueue<GroupData>();

	public void cancelSubscribe() {

	}


	/**
	 * 其他上述接口不涉及的通知
	 */
	@Deprecated
	public void onBluetoothHeadsetStatusChanged(boolean connected) {

	}

	/**
	 * 位置改变
	 */
	@Deprecated
	public void onLocationChanged(Location location) {
	}

	/**
	 * One step of a walk over a subscribed group tree. On success it splits cGid's subscribed
	 * entries into subgroups, which are queued, and users, whose online numbers are collected. If
	 * subgroups remain, it asks UctClientApi to query the next one and reports nothing. Once none
	 * remain, it reports everything gathered and resets the shared state.
	 */
	private void getUctAllGrpDataFromIdx(int Result, int subType, String cGid) throws UctLibException {
		GroupOrganizationBean groupOrganizationBean = new GroupOrganizationBean();
		int onLineSize = 0;
		int ret = -1;
		QueryUsrResult queryUsrResult = null;
		if (Result == 0) {
			queryUsrResult = new QueryUsrResult(loginNumber);
			ret = UctClientApi.QuerySubscibeUList(cGid, queryUsrResult);
		}

		List<User> userList = new ArrayList<User>();
		if (Result == 0 && ret == 0) {
			List<USER_INFO> userInfoList = queryUsrResult.getUsrList();
			for (USER_INFO usrInfo : userInfoList) {
				if (TextUtils.isEmpty(usrInfo.Uid)) {
					throw new RuntimeException("UID is Null " + usrInfo.toString());
				}
				// An entry whose type has its low byte at 0xFF is a subgroup; for example type
				// 0x1FF counts as a subgroup and 0x0FE as a user.
				if ((usrInfo.iType & 0XFF) == 0XFF) {// 如果是子组
					GroupData subGroup = new GroupData();
					subGroup.groupId = usrInfo.Uid;
					subGroup.groupName = usrInfo.Name;
					subGroup.parentId = cGid;
					// Appended to the shared queue, so subgroups found at any depth are queried in
					// the order they are found.
					groupList.add(subGroup);
				} else {
					User user = new User();
					user.setUserName(usrInfo.Name);
					user.setUserTel(usrInfo.Uid);
					user.setUserIcon(usrInfo.Icon);
					boolean isuserOnline = User.isUserOnLine(usrInfo.iState);
					if (isuserOnline) {
						onLineSize++;
						// Online numbers from every visited group, subgroups included, end up in
						// one set, so a number in several groups is reported once.
						onLineUserList.add(user.getUserTel());
					}
					user.setUserOnline(isuserOnline ? 1 : 0);
					// 是否忙
					boolean isBusy = User.isUserBusy(usrInfo.iState);
					user.setUserBlink(isBusy ? 1 : 0);
					// 注意忙线和离线用都意显示
					user.setUserStatus(usrInfo.iState);
					user.setUserType(usrInfo.iType);// 用户类型;
					userList.add(user);
				}
			}

			GroupData currentGroupData = UctClientApi.getCurrentGroupData();

			// Only the group matching UctClientApi's current group is kept as a bean; steps for
			// subgroups contribute only online numbers and further subgroups.
			if (currentGroupData != null && currentGroupData.groupId.equals(cGid)) {
				groupOrganizationBean.setGroupData(currentGroupData);// 注意是当前的组名称
				groupOrganizationBean.setOnLineCount(onLineSize);
				groupOrganizationBean.setTotalCount(userList.size());
				groupOrganizationBean.setMemberList(userList);

				userHashMap.put(cGid, groupOrganizationBean);
			}

		} else {
			LogHelper.e("UCT_GetUctGrpDataFormIdx [Result=" + Result + ", subType=" + subType + ", cGid=" + cGid
					+ "]");
		}

		if (groupList == null || groupList.isEmpty()) {
			ArrayList<GroupOrganizationBean> groupOrganizationBeanList = new ArrayList<GroupOrganizationBean>();
			Iterator<Map.Entry<String, GroupOrganizationBean>> iter = userHashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, GroupOrganizationBean> entry = iter.next();
				String key = entry.getKey();
				LogHelper.i("groupNo=" + key);
				GroupOrganizationBean groupOrganization = entry.getValue();
				groupOrganizationBeanList.add(groupOrganization);
			}
			// The set is copied into a list before the shared state is cleared, because the
			// listener gets the copy.
			ArrayList<String> onLineuser = new ArrayList<String>();
			onLineuser.addAll(onLineUserList);
			onLineUserList.clear();
			userHashMap.clear();
			groupList.clear();
			onLineUserList.clear();
			// Result, subType and cGid come from the final step, not from the first group queried.
			uctCallBackImple.UCT_GetUctAllGrpDataFormIdx(Result, subType, cGid, groupOrganizationBeanList, onLineuser);
		} else {
			int messageQueueSize = groupList.size();
			// Removes only one subgroup; the rest wait for the steps that follow, and the logged
			// size still counts the one just taken.
			GroupData message = groupList.poll();
			UctClientApi.QueryAllGListFormIdx(message);
			LogHelper.i("子组的个数 messageQueueSize=" + messageQueueSize);
		}

	}

	/**
	 * 上报订阅组的成员数据
	 */
	private void getUctGrpDataFromIdx(int Result, int subType, String cGid) throws UctLibException {
		int onLineSize = 0;
		int ret = -1;
		QueryUsrResult queryUsrResult = null;
		if (Result == 0) {
			queryUsrResult = new QueryUsrResult(loginNumber);
			ret = UctClientApi.QuerySubscibeUList(cGid, queryUsrResult);
		}
		// This local list is separate from the groupList field, so the walk's pending queue is
		// never touched here.
		List<GroupData> groupList = new ArrayList<GroupData>();

		List<User> userList = new ArrayList<User>();
		if (Result == 0 && ret == 0) {
			List<USER_INFO> userInfoList = queryUsrResult.getUsrList();
			for (USER_INFO usrInfo : userInfoList) {
				if (TextUtils.isEmpty(usrInfo.Uid)) {
					throw new RuntimeException("UID is Null " + usrInfo.toString());
				}
				if ((usrInfo.iType & 0XFF) == 0XFF) {// 如果是子组
					GroupData subGroup = new GroupData();
					subGroup.groupId = usrInfo.Uid;
					subGroup.groupName = usrInfo.Name;
					subGroup.parentId = cGid;
					groupList.add(subGroup);
				} else {
					User user = new User();
					user.setUserName(usrInfo.Name);
					user.setUserTel(usrInfo.Uid);
					user.setUserIcon(usrInfo.Icon);
					boolean isuserOnline = User.isUserOnLine(usrInfo.iState);
					if (isuserOnline) {
						onLineSize++;
					}
					user.setUserOnline(isuserOnline ? 1 : 0);
					// 是否忙
					boolean isBusy = User.isUserBusy(usrInfo.iState);
					user.setUserBlink(isBusy ? 1 : 0);
					// 注意忙线和离线用都意显示
					user.setUserStatus(usrInfo.iState);
					user.setUserType(usrInfo.iType);// 用户类型;

					userList.add(user);
				}
			}
		} else {
			LogHelper.e("UCT_GetUctGrpDataFormIdx [Result=" + Result + ", subType=" + subType + ", cGid=" + cGid
					+ "]");
		}

		uctCallBackImple.UCT_GetUctGrpDataFormIdx(Result, subType, cGid, onLineSize, userList, groupList);
	}

	/**
	 * 自动回调通知消息
	 * 
	 * @param type
	 * @param ret
	 * @param chData1
	 * @param chData2
	 * @param chData3
	 * @param hUserCall
	 */
	public int UCT_SCallNotify(int type, int ret, String chData1, String chData2, String chData3, int hUserCall) {

		// callBack only logs this code, so the listener never receives it; the return still
		// reflects whether it was queued.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SCALLNOTIFY, type, ret, chData1, chData2, chData3, hUserCall + "");
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 视频转交通知
	 * 
	 * @param pcPeerDn 对端号码
	 * @param pcDispatcherDn 调度员号码
	 */
	public int UCT_MsgVideoTransferInd(String pcPeerDn, String pcDispatcherDn) throws UctLibException {
		LogHelper.lib("UCT_MsgVideoTransferIndpcPeerDn==" + pcPeerDn + "pcDispatcherDn==" + pcDispatcherDn);

		// -1 fills both int slots; callBack reads only the two strings.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_MSGVIDEOTRANSFERIND, -1, -1, pcPeerDn, pcDispatcherDn);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}

	}

	/**
	 * 视频收发统计信息
	 */
	public int UCT_VideoStatInfo(int send_index, int send_bitrate, int width, int height, int recv_index,
			int recv_bitrate, int width1, int height1) throws UctLibException {
		// send_index goes to arg1 and send_bitrate to arg2. The other six values travel as strings
		// that callBack parses back in the same order.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_VIDEOSTATINFO, send_index, send_bitrate,
				width + "", height + "", recv_index + "", recv_bitrate + "", width1 + "", height1 + "");
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 未接来电提示通知
	 */
	public int UCT_MissingCallPromptInd(String pcSrc, String pcDst, int msgID, int flagId, int subType, int cmdID, int sendTime, int callType,
			int succFlag, String UserDn, String name, String grpDn, String grpDnSub) {
		// The 001 service has no such event: its client keeps missed calls in its history.
		if (impl != null) {
			return 0;
		}
		LogHelper.lib("UCT_MissingCallPromptInd [pcSrc=" + pcSrc + ", pcDst=" + pcDst + ", msgID=" + msgID + ", flagId=" + flagId + ", subType="
				+ subType + ", cmdID=" + cmdID + ", sendTime=" + sendTime + ", callType=" + callType + ", succFlag=" + succFlag + ", UserDn="
				+ UserDn + ", name=" + name + ", grpDn=" + grpDn + ", grpDnSub=" + grpDnSub + "]");

		// msgID goes to arg1 and flagId to arg2. The strings run pcSrc, pcDst, then five numbers
		// from subType to succFlag, then UserDn, name, grpDn and grpDnSub, and callBack parses
		// strings 2–6 back to ints.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_MISSINGCALLPROMPTIND, msgID, flagId, pcSrc, pcDst, subType + "",
				cmdID + "", sendTime + "", callType + "", succFlag + "", UserDn, name, grpDn, grpDnSub);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}

	}

	/**
	 * 申请视频上传确认回调
	 */
	public int UCT_SVideoMoCfm(String pcCfmDn, int iUserHandle) throws UctLibException {
		LogHelper.lib("【查看视频或者视频上传pcCfmDn" + pcCfmDn + "iUserHandle+" + iUserHandle);
		// iUserHandle goes to arg1, -1 to arg2, and the number to string 0.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SVIDEOMOCFM, iUserHandle, -1, pcCfmDn);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}

	}

	 /**
	 * 纯视频通话结束通知回调
	 */
	public int UCT_SVideoRelInd(int usCause, int iUserHandle) throws UctLibException {

		LogHelper.lib("纯视频被叫挂断" + "iUserHandle" + iUserHandle + "usCause" + usCause);
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SVIDEORELIND, usCause, iUserHandle);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 新的视频被呼开始通知
	 */
	public int UCT_SVideoMtInd(String pcCalling, String pcDn, byte[] pcName, int iDirection, int iUserHandle) throws UctLibException {

		LogHelper.lib("视频被叫回调pcCalling" + pcCalling + " ,pcDn=" + pcDn);
		String name = byteUtf8ToString(pcName, 64, true);
		// The caller's name is capped at 64 bytes. iDirection goes to arg1 and iUserHandle to
		// arg2.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SVIDEOMTIND, iDirection, iUserHandle, pcCalling, pcDn, name);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 组视频上传确认
	 */
	public int UCT_GVideoMoCfm(String pcCfmDn, int hUserCall) throws UctLibException {
		LogHelper.d("组视频上传确认 pcCfmDn=" + pcCfmDn + " hUserCall =" + hUserCall);
		// hUserCall goes to arg1, and callBack passes it after the number.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_GVIDEOMOCFM, hUserCall, -1, pcCfmDn);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 组视频结束通知
	 */
	public int UCT_GVideoRelInd(int usCause, int iUserHandle) throws UctLibException {
		LogHelper.lib("UCT_GVideoRelInd usCause=" + usCause + "iUserHandle=" + iUserHandle);
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_GVIDEORELIND, usCause, iUserHandle);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}
	
	
	public int UCT_CreateGroupCfm(int result, String groupDn, String dn) throws UctLibException {
	    LogHelper.lib("result::"+result+" groupOn::"+groupDn+" dn::"+dn);
		// The result goes to arg1 with -1 in arg2; the group number and the user number follow as
		// strings 0 and 1.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_CREATEGROUPCFM, result, -1, groupDn,dn);
		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}
	
	public int UCT_DeleteGroupCfm(int result, String groupDn, String dn)
			throws UctLibException {
		 LogHelper.lib("result::"+result+" loginUserName::"+groupDn+" groupNumber::"+dn);
		// Same layout as the create confirmation: result, -1, then the two numbers as strings.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_DELETEGROUPCFM, result, -1, groupDn,dn);
		 if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}
	
	public int UCT_QuitGroupCfm(int result, String groupDn, String dn)throws UctLibException {
		 LogHelper.lib("UCT_QuitGroupCfmresult::"+result+" loginUserName::"+groupDn+" groupNumber::"+dn);
		 // Same layout again; callBack ignores arg2 for all three group confirmations.
		 boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_QUITGROUPCFM, result, -1, groupDn,dn);
		 if (isSuccess) {
			return 0;
		} else {
			return -1;
		}
	}
	/*此队列用于存放消息: 提供给初始化任务启动时发给服务器的数据信息,都需要在初始化完成TFile信息后,进行发送*/
	/**
	 *
	 * @param pcSrc
	 * @param pcDst
	 * @param usType
	 * @param usMode
	 * @param ip
	 * @param port
	 * @param userName
	 * @param passWord
	 * @param path
	 * @param exInfo
	 */
	public int UCT_SetDataTransportInfo(String pcSrc, String pcDst, int usType, int usMode, String ip, int port, String userName, String passWord, String path, String exInfo) throws UctLibException {
		LogHelper.lib("UCT_SetDataTransportInfo [pcSrc=" + pcSrc + ", pcDst=" + pcDst + ", usType=" + usType + ", usMode=" + usMode + ", ip=" + ip
				+ ", port=" + port + ", userName=" + userName + ", passWord=******" + ", path=" + path + ", exInfo=" + exInfo + "]");
        //处理IP为0的情况
		int intIp = UctLibUtils.stringToInt(ip);
		// A server address that converts to 0 is replaced by the login IP set through
		// setIpAddress, formatted back into dotted form.
		if(intIp == 0) {
			ip= UctLibUtils.int2IpStr(ipAddress);
			LogHelper.i("服务器下发IP为0，登录IP = { "+ip+" }");
		}

		// Stores every field except port and exInfo, under configTran keys 1–5 and 7–9.
		saveTranInfo(pcSrc, pcDst, usType, usMode, ip, port, userName, passWord, path, exInfo);
		TFileManager.getFileManager().initTfile(pcSrc, pcDst, usType, usMode, ip, port, userName, passWord, path, exInfo);

		// The flag is set before the queue is drained, so Eastone events that arrive from here on
		// go straight to the child handler instead of into the queue.
		UctClientApi.setInitTransportInfo(true);

		// usType goes to arg1 and usMode to arg2. The strings are pcSrc, pcDst, ip, port,
		// userName, passWord, path and exInfo, and callBack parses the port back from string 3.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SETDATATRANSPORTINFO, usType, usMode, pcSrc, pcDst, ip, port + "", userName, passWord, path,exInfo);
		if (messageQueue != null && !messageQueue.isEmpty()) {
			int messageQueueSize = messageQueue.size();
			Message message = null;
			LogHelper.i("messageQueue sendMsg start." + messageQueueSize);

			do {
				message = messageQueue.poll();
				if (message != null) {
					LogHelper.i("messageQueue sendMsging what= [ " + message.what + " ]");
					// The held messages were built for the child handler but are replayed through
					// the main handler, so they reach the listener on the main thread.
					boolean result = HandlerUtils.sendMsg(callBackMainHandler, false, message.what, message);
					// A replay that cannot be queued aborts with RuntimeException, and any
					// messages still in the queue stay there.
					if(!result) {
						throw new RuntimeException("sendMsg fail." + message.what);
					}
				} else {
					LogHelper.i(" messageQueue sendMsg end."+ messageQueue.size());
				}
			} while (message != null);
		}

		if (isSuccess) {
			return 0;
		} else {
			return -1;
		}

	}

	private void saveTranInfo(String pcSrc, String pcDst, int usType, int usMode, String ip, int port, String userName, String passWord, String path, String exInfo) {
		UctClientApi.saveUserData("configTran_1", pcSrc);
		UctClientApi.saveUserData("configTran_2", pcDst);
		UctClientApi.saveUserData("configTran_3", usType);
		UctClientApi.saveUserData("configTran_4", usMode);
		UctClientApi.saveUserData("configTran_5", ip);
		UctClientApi.saveUserData("configTran_7", userName);
		UctClientApi.saveUserData("configTran_8", passWord);
		UctClientApi.saveUserData("configTran_9", path);
		LogHelper.i("[pcSrc=" + pcSrc + ", pcDst=" + pcDst + ", usType=" + usType + ", usMode=" + usMode + ", ip=" + ip
				+ ", port=" + port + ", userName=" + userName + ", passWord=******" + ", path=" + path + ", exInfo=" + exInfo + "]");
	}

	/**
	 *
	 * @param pcSrc 原点地址
	 * @param pcDst 目的地址
	 * @param chSmsId 短信ID
	 * @param InfoType 业务类型
	 * @param RecvNotify 是否需要接收通知
	 * @param ContentLength 短信内容长度
	 * @param RecvCfm 发送给客户端的业务收据项:0表示会话级的应答;1表示短信模式的客户回执;2表示短信模式的营销受理结果回执;3表示短信模式的客户阅读回执
	 * @param chMsgContent 短信内容
	 * @return
	 * @throws UctLibException
	 */
	public int UCT_P2P_Eastone(String pcSrc, String pcDst, String chSmsId, int InfoType, int InfoSeq,
			int RecvCfm, int RecvNotify, int ContentLength, byte[] chMsgContent) throws UctLibException {
		// The destination must end with the login number, so for a login number 1001 the
		// destinations 1001 and 861001 both pass. endsWith throws NullPointerException while no
		// login has set loginNumber.
		if(!TextUtils.isEmpty(pcDst) && pcDst.endsWith(loginNumber)) {
			// The declared length is checked before decoding; the decode caps at 900 bytes anyway
			// and drops the last character if it hits the cap.
			if(ContentLength > 900) {
				throw new IllegalArgumentException("The received SMS length is greater than 900 bytes");
			}
			String msg = byteUtf8ToString(chMsgContent, 900,false);
			if(TextUtils.isEmpty(msg)) {
				throw new IllegalArgumentException("MsgContent can not empty .chMsgContent={"+msg+"}");
			}
			LogHelper.lib("recivercallBack->111 pcSrc->"+pcSrc + " pcDst->"+pcDst + " chSmsId->"+chSmsId + " InfoType->"+InfoType +
					" InfoSeq->"+InfoSeq +" RecvCfm->"+RecvCfm + " RecvNotify->"+RecvNotify +" ContentLength->"+ContentLength+" chMsgContent->"+msg);
			boolean isSuccess = false;
			boolean isInitTransportInfo=UctClientApi.isInitTransportInfo();
			// InfoType goes to arg1 and InfoSeq to arg2. The strings are pcSrc, pcDst, chSmsId,
			// RecvCfm, RecvNotify, ContentLength and the text, and callBack parses strings 3–5
			// back to ints.
			Message handMessageInfo = HandlerUtils.getMsg(callBackChildHandler, false, UCT_P2P_EASTONE, InfoType,InfoSeq,pcSrc, pcDst, chSmsId,RecvCfm+"",RecvNotify+"",ContentLength+"",msg);
			// Before transport info is initialised, the message is held and counted as delivered,
			// so the method can answer 0 even though the listener has not seen it.
			if(!isInitTransportInfo) {
				messageQueue.add(handMessageInfo);
				isSuccess = true;
			} else {
				isSuccess = HandlerUtils.sendMsg(callBackChildHandler, false, UCT_P2P_EASTONE, handMessageInfo);
			}
			// For RecvCfm 0–3 the engine gets a confirmation with zero type and result before the
			// answer. Any other value throws, but only after the message has already been held or
			// posted, so a RecvCfm of 4 still reaches the listener with no confirmation sent.
			if(RecvCfm >= 0 && RecvCfm <= 3) {
				UctClientApi.P2P_EastToneCfm(pcSrc, chSmsId, InfoSeq, 0, 0);
				if(isSuccess) {
					return 0;
				}
				return -1;
			}
			throw new IllegalArgumentException("RecvCfm<0 || RecvCfm>3. RecvCfm="+RecvCfm);
		} else {
			LogHelper.e("Invalid message [loginNumber="+loginNumber+" ,pcDst="+pcDst+"]");
		}
		return -1;

	}

	/**
	 *
	 * @param pcSrc 原来短信地址
	 * @param pcDst 短信目的地址
	 * @param smsId 短信ID
	 * @param infoSeq 序号
	 * @param cfmType 短信确认回执类型
	 * @param result 回执结果
	 * @throws UctLibException
	 */
	public int UCT_P2P_EastoneCfm(String pcSrc, String pcDst, String smsId, int infoSeq, int cfmType, int result)
			throws UctLibException {
		// Same destination filter as the incoming message, but without a content check and without
		// sending any confirmation back.
		if(!TextUtils.isEmpty(pcDst) && pcDst.endsWith(loginNumber)) {
			LogHelper.lib("callBack->111 pcSrc->"+pcSrc + " pcDst->"+pcDst + " chSmsId->"+smsId +
					" infoSeq->"+infoSeq + " cfmType->"+cfmType + " result->"+result);
			boolean isSuccess = false;
			boolean isInitTransportInfo=UctClientApi.isInitTransportInfo();
			// infoSeq goes to arg1 and cfmType to arg2, with pcSrc, pcDst, smsId and result as
			// strings; callBack parses result from string 3.
			Message handMessageInfo = HandlerUtils.getMsg(callBackChildHandler, false, UCT_P2P_EASTONECFM,infoSeq, cfmType, pcSrc, pcDst, smsId, result+"");
			if(!isInitTransportInfo) {
				messageQueue.add(handMessageInfo);
				isSuccess = true;
			} else {
				isSuccess = HandlerUtils.sendMsg(callBackChildHandler, false, UCT_P2P_EASTONECFM, handMessageInfo);
			}
			if(isSuccess) {
				return 0;
			}
			return -1;
		} else {
			LogHelper.e("Invalid message [loginNumber="+loginNumber+" ,pcDst="+pcDst+"]");
		}
		return -1;
	}

	/**
	 *
	 * @param pcSrc 短信原地址
	 * @param pcDst 短信目的地址
	 * @param chSmsId 短信ID
	 * @param groupNo 群号
	 * @param InfoType 业务类型
	 * @param RecvNotify 是否需要接收通知
	 * @param ContentLength 短信内容长度
	 * @param RecvCfm 发送给客户端的业务收据项:0表示会话级的应答;1表示短信模式的客户回执;2表示短信模式的营销受理结果回执;3表示短信模式的客户阅读回执
	 * @param chMsgContent 短信内容
	 * @return
	 * @throws UctLibException
	 */
	public int UCT_P2MP_Eastone(String pcSrc, String pcDst, String chSmsId, String groupNo, int InfoType, int InfoSeq,
			int RecvCfm, int RecvNotify, int ContentLength, byte[] chMsgContent) throws UctLibException {
		// Follows UCT_P2P_Eastone except that the group number is string 3, so callBack parses
		// strings 4–6 as RecvCfm, RecvNotify and ContentLength.
		if(!TextUtils.isEmpty(pcDst) && pcDst.endsWith(loginNumber)) {
			if(ContentLength > 900) {
				throw new IllegalArgumentException("The received SMS length is greater than 900 bytes");
			}
			String msg = byteUtf8ToString(chMsgContent, 900,false);
			LogHelper.lib("callBack->111 pcSrc->"+pcSrc + " pcDst->"+pcDst + " chSmsId->"+chSmsId + " InfoType->"+InfoType +
					" InfoSeq->"+InfoSeq +" RecvCfm->"+RecvCfm + " RecvNotify->"+RecvNotify +" ContentLength->"+ContentLength+" chMsgContent->"+msg);
			if(TextUtils.isEmpty(msg)) {
				throw new IllegalArgumentException("MsgContent can not empty .chMsgContent={"+msg+"}");
			}
			boolean isSuccess = false;
			boolean isInitTransportInfo=UctClientApi.isInitTransportInfo();
			// Built for the child handler, like the point-to-point form, and held in messageQueue
			// in the same way.
			Message handMessageInfo = HandlerUtils.getMsg(callBackChildHandler, false, UCT_P2MP_EASTONE, InfoType,InfoSeq,pcSrc, pcDst, chSmsId,groupNo,RecvCfm+"",RecvNotify+"",ContentLength+"",msg);
			if(!isInitTransportInfo) {
				messageQueue.add(handMessageInfo);
				isSuccess = true;
			} else {
				isSuccess = HandlerUtils.sendMsg(callBackChildHandler, false, UCT_P2MP_EASTONE, handMessageInfo);
			}
			if(RecvCfm >= 0 && RecvCfm <= 3) {
				UctClientApi.P2MP_EastToneCfm(pcSrc, chSmsId, InfoSeq, 0, 0);//这个位置是客户端的确认应答
				if(isSuccess) {
					return 0;
				}
				return -1;
			}
			throw new IllegalArgumentException("RecvCfm<0 || RecvCfm>3. RecvCfm="+RecvCfm);
		} else {
			LogHelper.e("Invalid message [loginNumber="+loginNumber+" ,pcDst="+pcDst+"]");
		}
		return -1;

	}

	/**
	 *
	 * @param pcSrc 短信原地址
	 * @param pcDst 短信目的地址
	 * @param smsId 短信ID
	 * @param infoSeq 序号
	 * @param cfmType 短信确认回执类型
	 * @param result 回执结果
	 * @throws UctLibException
	 */
	public int UCT_P2MP_EastoneCfm(String pcSrc, String pcDst, String smsId, int infoSeq, int cfmType, int result) throws UctLibException {
		// Logs before the destination check, so rejected confirmations are also logged here as
		// well as by the error branch.
		LogHelper.lib("callBack->111 pcSrc->"+pcSrc + " pcDst->"+pcDst + " chSmsId->"+smsId +
				" infoSeq->"+infoSeq + " cfmType->"+cfmType + " result->"+result);
		if(!TextUtils.isEmpty(pcDst) && pcDst.endsWith(loginNumber)) {
			boolean isSuccess = false;
			boolean isInitTransportInfo=UctClientApi.isInitTransportInfo();
			// Same layout as the point-to-point confirmation: infoSeq, cfmType, then four strings.
			Message handMessageInfo = HandlerUtils.getMsg(callBackChildHandler, false, UCT_P2MP_EASTONECFM,infoSeq, cfmType, pcSrc, pcDst, smsId, result+"");
			if(!isInitTransportInfo) {
				messageQueue.add(handMessageInfo);
				isSuccess= true;
			} else {
				isSuccess = HandlerUtils.sendMsg(callBackChildHandler, false, UCT_P2MP_EASTONECFM, handMessageInfo);
			}
			if(isSuccess) {
				return 0;
			}
			return -1;
		} else {
			LogHelper.e("Invalid message [loginNumber="+loginNumber+" ,pcDst="+pcDst+"]");
		}
		return -1;

	}

	/**
	 *短信结果回执信息
	 * @param result 结果
	 * @param chSmsId 短信ID
	 * @return
	 * @throws UctLibException
	 */
	public int UCT_MSG_EastoneResult(int result, String chSmsId) throws UctLibException {
		LogHelper.lib("callBack->111result->"+result + "chSmsId->"+chSmsId);
		// Neither filtered by destination nor held back: it goes straight to the child handler
		// even before transport info exists.
		boolean isSuccess = HandlerUtils.sendMsg(callBackChildHandler, false, UCT_MSG_EASTONERESULT, result, -1, chSmsId);
		if(isSuccess) {
			return 0;
		}
		return -1;
	}
	
	public int UCT_SpeakerInd(int hUserCall, int type) throws RemoteException {
		LogHelper.lib("callBack->111hUserCall->"+hUserCall + "type->"+type);
		// hUserCall goes to arg1 and type to arg2.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_SPEAKERIND, hUserCall, type);
		if(isSuccess) {
			return 0;
		}
		return -1;
	}

	public int UCT_CallActive(int hUserCall) throws RemoteException {
		LogHelper.lib("hUserCall = 【"+hUserCall+"】");
		// Only the call handle travels, in arg1.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_CALLACTIVE, hUserCall);
		if(isSuccess) {
			return 0;
		}
		return -1;
	}

	/**
	 * Login server address as an int, 0 until setIpAddress runs; it is the fallback for the GPS
	 * address in UCT_LoginCfm and for a zero transfer IP in UCT_SetDataTransportInfo.
	 */
	private int ipAddress;
	/**
	 * 设置登录IP地址
	 * @param ipAddress
	 */
	protected void setIpAddress(int ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getIpAddress() {
		return ipAddress;
	}

	public int UCT_CallSuspend(int hUserCall, int type) throws RemoteException {
		LogHelper.lib("收到多路呼叫时，挂起一路呼叫的通知；callBack-->hUserCall = 【"+hUserCall+"】");
		// hUserCall goes to arg1 and type to arg2.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_CALLSUSPEND, hUserCall, type);
		if(isSuccess) {
			return 0;
		}
		return -1;
	}

	/**
	 * runTime travels as a string and is parsed back with Long.parseLong; whether it was queued is
	 * only logged.
	 */
	protected void intSdkCfm(int result, long runTime) {
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, INTSDKCFM, result, runTime + "");
		LogHelper.lib("result = 【" + result + ",runTime=" + runTime + ",isSuccess="+isSuccess+"】");
	}
	
	public int UCT_MqNotify(int type, String content) {
		// The answer is 0 even if queuing fails, and callBack only logs the content without
		// calling the listener.
		boolean isSuccess = HandlerUtils.sendMsg(callBackMainHandler, false, UCT_MQNOTIFY, type,content);
		LogHelper.lib("UCT_MqNotify type = 【" + type + ",content=" + content + ",isSuccess="+isSuccess+"】");
		return 0;
	}

	public void checkNewVersionCfm(final int result, final NewVersionBean newVersionBean){
		// With no main handler, as in impl mode, the result is dropped without notice.
		if(callBackMainHandler!= null) {
			callBackMainHandler.post(new Runnable() {

				@Override
				public void run() {
					uctCallBackImple.checkNewVersionCfm(result, newVersionBean);
				}
			});
		}
	}

	/**
	 * Same pattern as checkNewVersionCfm: the final values are captured and handed over on the
	 * main thread when a handler exists.
	 */
	public void apkDownloadListener(final int result, final long fileSize, final long offSet, final NewVersionBean newVersionBean) {
		if(callBackMainHandler!= null) {
			callBackMainHandler.post(new Runnable() {

				@Override
				public void run() {
					uctCallBackImple.apkDownloadListener(result, fileSize, offSet, newVersionBean);
				}
			});
		}

	}

	/**
	 * Shared by both handlers: it unpacks each what code's arg1/arg2 and string parts in the
	 * layout its sender used and calls the listener. Any exception, such as NumberFormatException
	 * from a string part that is not a number, is logged and rethrown as RuntimeException out of
	 * the looper. It returns false, so the Handler's own handleMessage runs afterwards.
	 */
	private Handler.Callback callBack = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				final int what = msg.what;
				LogHelper.i("sendMessage. what= [ " + what + " ]");
				switch (what) {
				case UCT_GCALLMOCFM:

					uctCallBackImple.UCT_GCallMoCfm(msg.arg1, msg.arg2, Integer.parseInt(HandlerUtils.getStrArg(msg, 0)));
					break;
				case UCT_GCALLMTIND:
					uctCallBackImple.UCT_GCallMtInd(msg.arg1, msg.arg2, HandlerUtils.getStrArg(msg, 0),
							HandlerUtils.getStrArg(msg, 1), HandlerUtils.getStrArg(msg, 2),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 3)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 4)));
					break;
				case UCT_GCALLPRESSCFM:
					uctCallBackImple.UCT_GCallPressCfm(msg.arg1, msg.arg2);
					break;
				case UCT_GCALLPRESSCHAGIND:
					uctCallBackImple.UCT_GCallPressChagInd(msg.arg1, HandlerUtils.getStrArg(msg, 0),
							HandlerUtils.getStrArg(msg, 1), msg.arg2);
					break;
				case UCT_GCALLPRESSRELCFM:
					uctCallBackImple.UCT_GCallPressRelCfm(msg.arg1, msg.arg2);
					break;
				case UCT_GCALLRELIND:
					uctCallBackImple.UCT_GCallRelInd(msg.arg1, HandlerUtils.getStrArg(msg, 0), msg.arg2);
					break;
				case UCT_LOGINCFM:
					uctCallBackImple.UCT_LoginCfm(msg.arg1, HandlerUtils.getStrArg(msg, 0),
							Long.parseLong(HandlerUtils.getStrArg(msg, 1)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 2)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 3)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 4)),
							HandlerUtils.getStrArg(msg, 5),
							HandlerUtils.getStrArg(msg, 6));
					break;
				// This case queries the group list on the handler thread and only logs its size;
				// nothing is passed to the listener.
				case UCT_UCTGDATAIND:
					final List<GroupData> groupAllList = UctClientApi.UCTQueryGList("");
					LogHelper.lib("组信息改变通知 groupSize=[" + groupAllList.size() + "]");
					break;
				case UCT_QUERYUDATAIND:
					uctCallBackImple.UCT_QueryUDataInd(HandlerUtils.getStrArg(msg, 0), msg.arg1);
					break;
				case UCT_QUERYGDATAIND:
					uctCallBackImple.UCT_QueryGDataInd(HandlerUtils.getStrArg(msg, 0), msg.arg1);
					break;
				case UCT_SCALLMOCFM:
					uctCallBackImple.UCT_SCallMoCfm(HandlerUtils.getStrArg(msg, 1), HandlerUtils.getStrArg(msg, 2), msg.arg1,
							msg.arg2, Integer.parseInt(HandlerUtils.getStrArg(msg, 0)));
					break;
				case UCT_SCALLMTINTERCEPTIONIND:
					uctCallBackImple.UCT_SCallMtInterceptionInd(msg.arg1, HandlerUtils.getStrArg(msg, 0), HandlerUtils.getStrArg(msg, 1),msg.arg2);
					break;
				case UCT_SCALLRELIND:
					uctCallBackImple.UCT_SCallRelInd(msg.arg1,msg.arg2);
					break;
				case UCT_MODIFYPWDCFM:
					uctCallBackImple.UCT_ModifyPwdCfm(msg.arg1, HandlerUtils.getStrArg(msg, 0));
					break;
				case UCT_SCALLMTIND:
					uctCallBackImple.UCT_SCallMtInd(HandlerUtils.getStrArg(msg, 1), HandlerUtils.getStrArg(msg, 2), msg.arg1, HandlerUtils
							.getStrArg(msg, 3), HandlerUtils.getStrArg(msg, 4), msg.arg2, Integer.parseInt(HandlerUtils
									.getStrArg(msg, 0)));
					break;
				// The choice between the full walk and the single-group report is made when the
				// message is handled, from UctClientApi's flag at that moment.
				case UCT_GETUCTGRPDATAFORMIDX:
					int Result = msg.arg1;
					int subType = msg.arg2;
					String cGid = HandlerUtils.getStrArg(msg, 0);
					boolean isQueryAllInfo = UctClientApi.isQueryAllGList();
					if (isQueryAllInfo) {
						getUctAllGrpDataFromIdx(Result, subType, cGid);
					} else {
						getUctGrpDataFromIdx(Result, subType, cGid);
					}
					break;
				case UCT_SVIDEORELIND:
					uctCallBackImple.UCT_SVideoRelInd(msg.arg1, msg.arg2);
					break;
				case UCT_SVIDEOMOCFM:
					uctCallBackImple.UCT_SVideoMoCfm(HandlerUtils.getStrArg(msg, 0), msg.arg1);
					break;
				case UCT_SVIDEOMTIND:
					uctCallBackImple.UCT_SVideoMtInd(HandlerUtils.getStrArg(msg, 0), HandlerUtils
							.getStrArg(msg, 1), HandlerUtils.getStrArg(msg, 2), msg.arg1, msg.arg2);
					break;
				case UCT_SCALLNOTIFY:
					LogHelper.d("未使用到");
					break;
				case UCT_MSGVIDEOTRANSFERIND:
					uctCallBackImple.UCT_MsgVideoTransferInd(HandlerUtils.getStrArg(
							msg, 0), HandlerUtils.getStrArg(msg, 1));
					break;
				case UCT_VIDEOSTATINFO:
					uctCallBackImple.UCT_VideoStatInfo(msg.arg1, msg.arg2,
							Integer.parseInt(HandlerUtils.getStrArg(msg, 0)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 1)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 2)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 3)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 4)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 5)));
					break;
				case UCT_GVIDEORELIND:
					uctCallBackImple.UCT_GVideoRelInd(msg.arg1, msg.arg2);
					break;
				case UCT_GVIDEOMOCFM:
					uctCallBackImple.UCT_GVideoMoCfm(HandlerUtils.getStrArg(msg, 0), msg.arg1);
					break;
				case UCT_MISSINGCALLPROMPTIND:
					uctCallBackImple.UCT_MissingCallPromptInd(HandlerUtils.getStrArg(msg, 0), HandlerUtils.getStrArg(msg, 1),
							msg.arg1, msg.arg2,
							Integer.parseInt(HandlerUtils.getStrArg(msg, 2)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 3)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 4)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 5)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 6)),
							HandlerUtils.getStrArg(msg, 7),
							HandlerUtils.getStrArg(msg, 8),
							HandlerUtils.getStrArg(msg, 9),
							HandlerUtils.getStrArg(msg, 10));
					break;
				case UCT_CREATEGROUPCFM:
					uctCallBackImple.UCT_CreateGroupCfm(msg.arg1, HandlerUtils.getStrArg(msg, 0), HandlerUtils.getStrArg(msg, 1));
					break;
				case UCT_DELETEGROUPCFM:
					uctCallBackImple.UCT_DeleteGroupCfm(msg.arg1, HandlerUtils.getStrArg(msg, 0), HandlerUtils.getStrArg(msg, 1));
					break;
				case UCT_QUITGROUPCFM:
					uctCallBackImple.UCT_QuitGroupCfm(msg.arg1, HandlerUtils.getStrArg(msg, 0), HandlerUtils.getStrArg(msg, 1));
					break;
				case UCT_SETDATATRANSPORTINFO:
					uctCallBackImple.UCT_SetDataTransportInfo(HandlerUtils.getStrArg(msg, 0), HandlerUtils.getStrArg(msg, 1), msg.arg1, msg.arg2, HandlerUtils.getStrArg(msg, 2),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 3)), HandlerUtils.getStrArg(msg, 4), HandlerUtils.getStrArg(msg, 5),
							HandlerUtils.getStrArg(msg, 6), HandlerUtils.getStrArg(msg, 7));
					break;
				case UCT_P2P_EASTONE:

					uctCallBackImple.UCT_P2P_Eastone(HandlerUtils.getStrArg(msg, 0), HandlerUtils.getStrArg(msg, 1), HandlerUtils.getStrArg(msg, 2), msg.arg1, msg.arg2,
							Integer.parseInt(HandlerUtils.getStrArg(msg, 3)),Integer.parseInt(HandlerUtils.getStrArg(msg, 4)),Integer.parseInt(HandlerUtils.getStrArg(msg, 5)),HandlerUtils.getStrArg(msg, 6));
					break;
				case UCT_P2P_EASTONECFM:

					uctCallBackImple.UCT_P2P_EastoneCfm(HandlerUtils.getStrArg(msg, 0), HandlerUtils.getStrArg(msg, 1), HandlerUtils.getStrArg(msg, 2), msg.arg1, msg.arg2,
							Integer.parseInt(HandlerUtils.getStrArg(msg, 3)));
					break;
				case UCT_P2MP_EASTONE:
					uctCallBackImple.UCT_P2MP_Eastone(HandlerUtils.getStrArg(msg, 0), HandlerUtils.getStrArg(msg, 1), HandlerUtils.getStrArg(msg, 2), HandlerUtils.getStrArg(msg, 3)
							,msg.arg1,msg.arg2,Integer.parseInt(HandlerUtils.getStrArg(msg, 4)),Integer.parseInt(HandlerUtils.getStrArg(msg, 5)),
							Integer.parseInt(HandlerUtils.getStrArg(msg, 6)),HandlerUtils.getStrArg(msg, 7));
					break;
				case UCT_P2MP_EASTONECFM:
					uctCallBackImple.UCT_P2MP_EastoneCfm(HandlerUtils.getStrArg(msg, 0), HandlerUtils.getStrArg(msg, 1), HandlerUtils.getStrArg(msg, 2), msg.arg1, msg.arg2,
							Integer.parseInt(HandlerUtils.getStrArg(msg, 3)));
					break;
				case UCT_MSG_EASTONERESULT:
					uctCallBackImple.UCT_MSG_EastoneResult(msg.arg1,HandlerUtils.getStrArg(msg, 0));
					break;
				case UCT_SPEAKERIND:
					uctCallBackImple.UCT_SpeakerInd(msg.arg1,msg.arg2);
					break;
				case UCT_CALLSUSPEND:
					uctCallBackImple.UCT_CallSuspend(msg.arg1, msg.arg2);
					break;
				case UCT_CALLACTIVE:
					uctCallBackImple.UCT_CallActive(msg.arg1);
					break;
				case INTSDKCFM:
					uctCallBackImple.intSdkCfm(msg.arg1, Long.parseLong(HandlerUtils.getStrArg(msg, 0)));
					break;
				case UCT_MQNOTIFY:
					int type = msg.arg1;
					String content = HandlerUtils.getStrArg(msg, 0);
					LogHelper.lib("UCT_MqNotify type = [" + type + ",content="+ content+"]");
					break;
				// This case goes through UctClientApi's registered callback rather than
				// uctCallBackImple, so it depends on that object being a UctCallbackBusiness.
				case RELEASEALL:
					int releaseCas = msg.arg1;
					((UctCallbackBusiness) UctClientApi.getCallBackImpl()).releaseAll(releaseCas);
					LogHelper.lib("releaseAll releaseCas = [" + releaseCas + "]");
					break;
				default:

					break;
				}
			} catch (Exception e) {
				LogHelper.e("handleMessage Exception:", e);
				throw new RuntimeException("handleMessage Exception:[ " + e.getMessage() + " ] ;msg= [" + msg.toString()
						+ " ]");
			}
			return false;
		}
        
	};


	/**
	 * This and the overloads that follow call impl without a null check; they are reached through
	 * the impl-first branches above or called directly while impl is set.
	 */
	public int UCT_GCallMoCfm(int ret) {
		try {
			return impl.UCT_GCallMoCfm(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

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
		// The talker's name is capped at 64 bytes and marked with "..." when it reaches the cap,
		// before going to the String overload.
		String name = byteUtf8ToString(cTalkingName, 64, true);
		return UCT_GCallMtInd(ret, GMtRet4Other, cGid, cTalkingGID, name);
	}

	public int UCT_GCallPressCfm(int ret) {
		try {
			return impl.UCT_GCallPressCfm(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int UCT_GCallPressChagInd(int ret, String _cTalkingGID,String cTalkingName) {
		try {
			// Only the talker id is mapped from null to ""; the name goes through as given.
			String cTalkingGID = _cTalkingGID==null?"":_cTalkingGID;
			return impl.UCT_GCallPressChagInd(ret, cTalkingGID,cTalkingName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int UCT_GCallPressChagInd(int ret, String _cTalkingGID) {
		// An empty talker name is passed when none is supplied.
		return UCT_GCallPressChagInd(ret, _cTalkingGID, "");
	}

	public int UCT_GCallPressChagInd(int ret, String _cTalkingGID,byte[] talkingName) {
		String name = byteUtf8ToString(talkingName, 64, true);
		return UCT_GCallPressChagInd(ret, _cTalkingGID, name);
	}

	public int UCT_GCallPressRelCfm(int ret) {
		try {
			return impl.UCT_GCallPressRelCfm(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int UCT_GCallRelInd(int ret, String gid) {
		try {
			return impl.UCT_GCallRelInd(ret, gid==null?"":gid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int  UCT_ImDataColorInd(String _pcSrc,String _pcDst, int msgid, int flagId, int subType,
            byte[] _pucContent,int _pucContextLen){
		
		try {
			
			// The message is acknowledged to the engine with status 0 before forwarding. Catching
			// Throwable means a failure in either call gives -1.
			UctSvcApi.ImDataColorAck(_pcSrc, msgid, flagId, subType, 0);
			
			return impl.UCT_ImDataColorInd(_pcSrc, _pcDst, msgid, flagId, subType, _pucContent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return -1;
		
	}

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

	public int UCT_LoginCfm(int errno,String _telno) {
		// When no server time is supplied, the device clock in milliseconds stands in for it.
		return UCT_LoginCfm(errno, _telno, System.currentTimeMillis());
	}

	public int UCT_LoginCfm(int errno,String _telno,long svcTime) {
		try {
			String telno = _telno==null?"":_telno;
			
			// The number is recorded as logged in before the error code is remapped, and only for
			// engine code 0.
			if(errno == 0)
				UCTCurrentStatus.getInstance().setLoginTel(telno);
			
			// Engine codes map to client codes: 9 becomes 2019, both 2 and 3 become 2014, both 7
			// and 10 become 20002, and codes not listed pass unchanged.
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
		return 0;
	}

	public int UCT_SCallMtInd(String pcCalling, String pcDn, int isVideoCall, String pMpIp, String pcName) {
		// Each empty number is filled from the other: a caller of "" with a dialled number of 800
		// sends 800 for both. If both are empty, both stay empty, and null becomes "" at the call.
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

	public int UCT_SCallMtInterceptionInd(int ret, String pcCalling, String pcName) {
		try {
			return impl.UCT_SCallMtInterceptionInd(ret, pcCalling==null?"":pcCalling, pcName==null?"":pcName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Impl-mode configuration reader. The local IP key is answered before the config copy is
	 * fetched, so it works without a config. Every other key reads the copy from UCTCurrentStatus,
	 * and a missing copy or an unknown key gives -1.
	 */
	int UCT_READ_INT_CFG(int type) {
		int ret = -1;
		
		if(type == UCT_INT_CFG_LOCAL_IP)
			return UCTUtils.getLocalIp(context);
		
		UCTConfig cfg = UCTCurrentStatus.getInstance().getCfgCpy();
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
				// This value is inverted: a wake interval of 0 reports 1, and any other interval,
				// for example 30, reports 0.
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
				ret = -1;
		}
		return ret;
	}

	public int UCT_GetUctGrpDataFormIdx(int Result, String cGid) {
		try{
			// The short form always sends subType 0.
			return impl.UCT_GetUctGrpDataFormIdx(Result, 0, cGid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int UCT_GroupOnLineStateChanged(int result, String gid,
			String gname, int state, int allUser, int onlineUser) {
		// Only the 001 service's client takes this event.
		if (impl == null) {
			return 0;
		}
		try {
			// Null group id and name become "", and the state and the two counts are sent
			// unchanged.
			return impl.UCT_GroupOnLineStateChanged(result, gid == null ? "" : gid, gname == null ? "" : gname, state,
					allUser, onlineUser);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
