package com.android.uct.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.location.Location;

import com.android.uct.IUCTBaseCallListener;
import com.android.uct.IUCTCallback;
import com.android.uct.IUCTDataChangedListener;
import com.android.uct.IUCTDeviceStatusListener;
import com.android.uct.IUCTGroupCallListener;
import com.android.uct.IUCTLoginListener;
import com.android.uct.IUCTMonitorListener;
import com.android.uct.IUCTOtherListener;
import com.android.uct.IUCTPhoneStateListener;
import com.android.uct.IUCTServiceStatusListener;
import com.android.uct.IUCTShortMsgListener;
import com.android.uct.IUCTVideoListener;
import com.android.uct.SubgroupOper;
import com.android.uct.UctApi;
import com.android.uct.exception.UctLibException;
import com.android.uct.model.UctDataChangedNotify;
import com.android.uct.model.UctDataModelMgr;
import com.android.uct.model.UctDb;

/**
 * The registry of the app's listeners (UctApi.add...Listener). Each event of the service reaches
 * the listeners of its type and every IUCTCallback, on the main looper (UctCallbackHandlerWrap),
 * and updates the data model.
 */
public class UCTListenerStub implements IUCTCallback, IUCTServiceStatusListener {
	private final List<IUCTCallback> callbacks = new CopyOnWriteArrayList<IUCTCallback>();
	private final List<IUCTServiceStatusListener> serviceStatus = new CopyOnWriteArrayList<IUCTServiceStatusListener>();
	private final List<IUCTBaseCallListener> baseCall = new CopyOnWriteArrayList<IUCTBaseCallListener>();
	private final List<IUCTGroupCallListener> groupCall = new CopyOnWriteArrayList<IUCTGroupCallListener>();
	private final List<IUCTLoginListener> login = new CopyOnWriteArrayList<IUCTLoginListener>();
	private final List<IUCTMonitorListener> monitor = new CopyOnWriteArrayList<IUCTMonitorListener>();
	private final List<IUCTOtherListener> other = new CopyOnWriteArrayList<IUCTOtherListener>();
	private final List<IUCTShortMsgListener> shortMsg = new CopyOnWriteArrayList<IUCTShortMsgListener>();
	private final List<IUCTVideoListener> video = new CopyOnWriteArrayList<IUCTVideoListener>();
	private final List<IUCTDeviceStatusListener> deviceStatus = new CopyOnWriteArrayList<IUCTDeviceStatusListener>();
	private final List<IUCTPhoneStateListener> phoneState = new CopyOnWriteArrayList<IUCTPhoneStateListener>();

	/** keeps the call history of the data model */
	public final HistoryHelp historyHelp = new HistoryHelp();

	/** The listeners of a type, then every IUCTCallback, which is a listener of each type. */
	@SuppressWarnings("unchecked")
	private <T> List<T> withCallbacks(List<T> listeners) {
		List<T> all = new ArrayList<T>(listeners);
		for (IUCTCallback c : callbacks) {
			all.add((T) c);
		}
		return all;
	}

	/** The data model of the running SDK; none once do_UCTEnd has disposed it. */
	private static UctDataModelMgr dataMgr() {
		return UctApi.getUCTClient() == null ? null : UctApi.getDataMgr();
	}

	/** A callback is registered once, however often it is added. */
	public void addListener(IUCTCallback l) {
		if (l != null && !callbacks.contains(l)) {
			callbacks.add(l);
		}
	}

	public void removeListener(IUCTCallback l) {
		callbacks.remove(l);
	}

	public void addUCTServiceStatusListener(IUCTServiceStatusListener l) {
		serviceStatus.add(l);
	}

	public void removeUCTServiceStatusListener(IUCTServiceStatusListener l) {
		serviceStatus.remove(l);
	}

	public void addBaseCallListener(IUCTBaseCallListener l) {
		baseCall.add(l);
	}

	public void removeBaseCallListener(IUCTBaseCallListener l) {
		baseCall.remove(l);
	}

	public void addDataChangedListener(IUCTDataChangedListener l) {
		UctDataChangedNotify.listeners.add(l);
	}

	public void removeDataChangedListener(IUCTDataChangedListener l) {
		UctDataChangedNotify.listeners.remove(l);
	}

	public void addGroupCallListener(IUCTGroupCallListener l) {
		groupCall.add(l);
	}

	public void removeGroupCallListener(IUCTGroupCallListener l) {
		groupCall.remove(l);
	}

	public void addLoginListener(IUCTLoginListener l) {
		login.add(l);
	}

	public void removeLoginListener(IUCTLoginListener l) {
		login.remove(l);
	}

	public void addMonitorListener(IUCTMonitorListener l) {
		monitor.add(l);
	}

	public void removeMonitorListener(IUCTMonitorListener l) {
		monitor.remove(l);
	}

	public void addOtherListener(IUCTOtherListener l) {
		other.add(l);
	}

	public void removeOtherListener(IUCTOtherListener l) {
		other.remove(l);
	}

	public void addShortMsgListener(IUCTShortMsgListener l) {
		shortMsg.add(l);
	}

	public void removeShortMsgListener(IUCTShortMsgListener l) {
		shortMsg.remove(l);
	}

	public void addVideoListener(IUCTVideoListener l) {
		video.add(l);
	}

	public void removeVideoListener(IUCTVideoListener l) {
		video.remove(l);
	}

	public void addDeviceStatusListener(IUCTDeviceStatusListener l) {
		deviceStatus.add(l);
	}

	public void removeDeviceStatusListener(IUCTDeviceStatusListener l) {
		deviceStatus.remove(l);
	}

	public void addUCTPhoneStateListener(IUCTPhoneStateListener l) {
		phoneState.add(l);
	}

	public void removePhoneStateListener(IUCTPhoneStateListener l) {
		phoneState.remove(l);
	}

	/* ---- service ---- */

	public void onUCTServiceConnected() {
		for (IUCTServiceStatusListener l : serviceStatus) {
			l.onUCTServiceConnected();
		}
	}

	public void onUctServiceDisconnected() {
		for (IUCTServiceStatusListener l : serviceStatus) {
			l.onUctServiceDisconnected();
		}
	}

	/** The login listeners are the 002 ones: they get the code, the number and the server time. */
	public int UCT_LoginCfm(int errno, String telno, long svcTime) {
		if (errno == 0 && dataMgr() != null) {
			dataMgr().setLoginTel(telno);
		}
		for (IUCTLoginListener l : login) {
			try {
				l.UCT_LoginCfm(errno, telno, svcTime, 0, 0, 0, "", "");
			} catch (UctLibException e) {
				e.printStackTrace();
			}
		}
		for (IUCTCallback c : callbacks) {
			c.UCT_LoginCfm(errno, telno, svcTime);
		}
		return 0;
	}

	/* ---- single calls ---- */

	public int UCT_SCallMoCfm(String cfmTelno, String videoSvcIp) {
		for (IUCTBaseCallListener l : withCallbacks(baseCall)) {
			l.UCT_SCallMoCfm(cfmTelno, videoSvcIp);
		}
		return 0;
	}

	public int UCT_SCallMtInd(String pcCalling, String pcDn, int isVideoCall, String pMpIp, String pcName) {
		historyHelp.onIncoming(pcCalling, true);
		for (IUCTBaseCallListener l : withCallbacks(baseCall)) {
			l.UCT_SCallMtInd(pcCalling, pcDn, isVideoCall, pMpIp, pcName);
		}
		return 0;
	}

	public int UCT_SCallRelInd(int usCause) {
		historyHelp.onRelease();
		for (IUCTBaseCallListener l : withCallbacks(baseCall)) {
			l.UCT_SCallRelInd(usCause);
		}
		return 0;
	}

	public int UCT_SCallMtInterceptionInd(int ret, String pcCalling, String pcName) {
		for (IUCTMonitorListener l : withCallbacks(monitor)) {
			l.UCT_SCallMtInterceptionInd(ret, pcCalling, pcName);
		}
		return 0;
	}

	/* ---- group calls ---- */

	public int UCT_GCallMoCfm(int ret) {
		for (IUCTGroupCallListener l : withCallbacks(groupCall)) {
			l.UCT_GCallMoCfm(ret);
		}
		return 0;
	}

	public int UCT_GCallMtInd(int ret, int GMtRet4Other, String cGid, String cTalkingGID) {
		historyHelp.onIncoming(cGid, false);
		for (IUCTGroupCallListener l : withCallbacks(groupCall)) {
			l.UCT_GCallMtInd(ret, GMtRet4Other, cGid, cTalkingGID);
		}
		return 0;
	}

	public int UCT_GCallPressCfm(int ret) {
		for (IUCTGroupCallListener l : withCallbacks(groupCall)) {
			l.UCT_GCallPressCfm(ret);
		}
		return 0;
	}

	public int UCT_GCallPressChagInd(int ret, String cTalkingGID, String cTalkingName) {
		for (IUCTGroupCallListener l : withCallbacks(groupCall)) {
			l.UCT_GCallPressChagInd(ret, cTalkingGID, cTalkingName);
		}
		return 0;
	}

	public int UCT_GCallPressRelCfm(int ret) {
		for (IUCTGroupCallListener l : withCallbacks(groupCall)) {
			l.UCT_GCallPressRelCfm(ret);
		}
		return 0;
	}

	public int UCT_GCallRelInd(int ret, String gid) {
		historyHelp.onRelease();
		for (IUCTGroupCallListener l : withCallbacks(groupCall)) {
			l.UCT_GCallRelInd(ret, gid);
		}
		return 0;
	}

	/* ---- other ---- */

	public int UCT_Printf(String msg) {
		for (IUCTOtherListener l : withCallbacks(other)) {
			l.UCT_Printf(msg);
		}
		return 0;
	}

	public int UCT_COOM_Notify(int type, int para0, int para1, int para2, String para3, String para4, String para5) {
		for (IUCTOtherListener l : withCallbacks(other)) {
			l.UCT_COOM_Notify(type, para0, para1, para2, para3, para4, para5);
		}
		return 0;
	}

	public int UCT_LocalRingReq(int ucAnnIds) {
		for (IUCTOtherListener l : withCallbacks(other)) {
			l.UCT_LocalRingReq(ucAnnIds);
		}
		return 0;
	}

	public int UCT_LocalRingStop() {
		for (IUCTOtherListener l : withCallbacks(other)) {
			l.UCT_LocalRingStop();
		}
		return 0;
	}

	public int UCT_ModifyPwdCfm(int ret) {
		for (IUCTOtherListener l : withCallbacks(other)) {
			l.UCT_ModifyPwdCfm(ret);
		}
		return 0;
	}

	/* ---- video ---- */

	public int UCT_VideoDownInd(String pcTelno, String to) {
		for (IUCTVideoListener l : withCallbacks(video)) {
			l.UCT_VideoDownInd(pcTelno, to);
		}
		return 0;
	}

	public int UCT_VideoDownStatus(int status, String msg) {
		for (IUCTVideoListener l : withCallbacks(video)) {
			l.UCT_VideoDownStatus(status, msg);
		}
		return 0;
	}

	public int UCT_VideoUpInd(String pcCalling) {
		for (IUCTVideoListener l : withCallbacks(video)) {
			l.UCT_VideoUpInd(pcCalling);
		}
		return 0;
	}

	public int UCT_VideoUpStatus(int status, String msg) {
		for (IUCTVideoListener l : withCallbacks(video)) {
			l.UCT_VideoUpStatus(status, msg);
		}
		return 0;
	}

	public int UCT_CfgVideoUp(int width, int height, int FrameRate, int BitRate) {
		for (IUCTVideoListener l : withCallbacks(video)) {
			l.UCT_CfgVideoUp(width, height, FrameRate, BitRate);
		}
		return 0;
	}

	public int UCT_CloseVideoUP() {
		for (IUCTVideoListener l : withCallbacks(video)) {
			l.UCT_CloseVideoUP();
		}
		return 0;
	}

	/* ---- device ---- */

	public void onBluetoothHeadsetStatusChanged(boolean connected) {
		for (IUCTDeviceStatusListener l : withCallbacks(deviceStatus)) {
			l.onBluetoothHeadsetStatusChanged(connected);
		}
	}

	public void onLocationChanged(Location location) {
		for (IUCTDeviceStatusListener l : withCallbacks(deviceStatus)) {
			l.onLocationChanged(location);
		}
	}

	/* ---- organisation ---- */

	public int UCT_UctGDataInd() {
		if (dataMgr() != null) {
			dataMgr().loadOrganizeFormUct();
		}
		for (IUCTCallback l : callbacks) {
			l.UCT_UctGDataInd();
		}
		return 0;
	}

	public int UCT_QueryGDataInd(String gid, int state) {
		for (IUCTCallback c : callbacks) {
			c.UCT_QueryGDataInd(gid, state);
		}
		return 0;
	}

	public int UCT_QueryUDataInd(String uid, int state) {
		if (dataMgr() != null) {
			dataMgr().updateUserOnline(uid, !UctDb.isUserOffline(state), state == 3);
		}
		for (IUCTCallback c : callbacks) {
			c.UCT_QueryUDataInd(uid, state);
		}
		return 0;
	}

	public int UCT_GetUctGrpDataFormIdx(int result, int subType, String gid) {
		if (dataMgr() != null) {
			dataMgr().updateGroupSubscript(gid, subType);
		}
		if (SubgroupOper.getOper() != null) {
			SubgroupOper.getOper().onSubscribed(gid);
		}
		return UCT_GetUctGrpDataFormIdx(result, gid);
	}

	public int UCT_GetUctGrpDataFormIdx(int Result, String cGid) {
		for (IUCTCallback c : callbacks) {
			c.UCT_GetUctGrpDataFormIdx(Result, cGid);
		}
		return 0;
	}

	public int UCT_GroupOnLineStateChanged(int result, String gid, String gname, int state, int allUser, int onlineUser) {
		if (result == 0 && dataMgr() != null) {
			dataMgr().updateGrpOnline(gid, onlineUser, allUser);
		}
		for (IUCTCallback c : callbacks) {
			c.UCT_GroupOnLineStateChanged(result, gid, gname, state, allUser, onlineUser);
		}
		return 0;
	}

	/* ---- messages ---- */

	/** An incoming message is kept by the data model and told to the 002 short-message listeners. */
	public int UCT_ImDataInd(String src, String dst, String text) {
		boolean isGroup = dataMgr() != null && dataMgr().isGroup(dst);
		if (dataMgr() != null) {
			dataMgr().insertShortMsg(isGroup ? dst : src, src, text, 1, isGroup);
		}
		for (IUCTShortMsgListener l : shortMsg) {
			try {
				if (isGroup) {
					l.UCT_P2MP_Eastone(src, dst, "", dst, 0, 0, 0, 0, text.length(), text);
				} else {
					l.UCT_P2P_Eastone(src, dst, "", 0, 0, 0, 0, text.length(), text);
				}
			} catch (UctLibException e) {
				e.printStackTrace();
			}
		}
		for (IUCTCallback c : callbacks) {
			c.UCT_ImDataInd(src, dst, text);
		}
		return 0;
	}

	/**
	 * An incoming MMS (subType 1), in the layout UctApi.do_UCTImSendFileMMS builds: an int and a
	 * short, five texts (user, password, folder, file name, server file name), a 0 byte, title and
	 * info, each text ending in a 0 byte. The data model keeps it with its server path.
	 */
	public int UCT_ImDataColorInd(String src, String dst, int msgid, int flagId, int subType, byte[] content) {
		if (subType == 1 && dataMgr() != null) {
			String[] texts = new String(content, 6, Math.max(content.length - 6, 0), java.nio.charset.StandardCharsets.UTF_8)
					.split("\0", -1);
			if (texts.length >= 8) {
				com.android.uct.model.ZShortMsgRecord.MMSInfo mms = new com.android.uct.model.ZShortMsgRecord.MMSInfo();
				mms.ftpPath = texts[2] + "/" + texts[4];
				mms.title = texts[6];
				mms.info = texts[7];
				boolean isGroup = dataMgr().isGroup(dst);
				dataMgr().insertShortMsg(isGroup ? dst : src, src, mms.info, 1, isGroup, mms, msgid, flagId);
			}
		}
		return 0;
	}

	public int UCT_PhoneComment(String pcDstId, String pcSrcId, byte[] pcInfoIn, String pcInfoOut, int InfoOutLen) {
		for (IUCTCallback c : callbacks) {
			c.UCT_PhoneComment(pcDstId, pcSrcId, pcInfoIn, pcInfoOut, InfoOutLen);
		}
		return 0;
	}

	/**
	 * The call history: a call going out, or coming in, is recorded when it ends, as call out (3),
	 * answered (2) or missed (1).
	 */
	public static class HistoryHelp {
		private String tel;
		private int type;
		private long startTime;
		private boolean isPrivate;

		public synchronized void onCallOut(String tel) {
			start(tel, 3, true);
		}

		synchronized void onIncoming(String tel, boolean isPrivate) {
			start(tel, 1, isPrivate);
		}

		private void start(String tel, int type, boolean isPrivate) {
			this.tel = tel;
			this.type = type;
			this.isPrivate = isPrivate;
			this.startTime = System.currentTimeMillis();
		}

		public synchronized void onTalking() {
			if (type == 1) {
				type = 2;
			}
		}

		public synchronized void onRelease() {
			UctDataModelMgr dataMgr = dataMgr();
			if (tel != null && dataMgr != null) {
				dataMgr.insertHistory(type, tel, startTime);
				if (isPrivate) {
					dataMgr.insertTaking(tel, 1);
				}
			}
			tel = null;
		}
	}
}
