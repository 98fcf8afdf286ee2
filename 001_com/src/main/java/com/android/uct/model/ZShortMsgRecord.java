/*
 * Represents one short message between two numbers, with a direction type, a message class, a
 * time, a read state and an optional payload. The payload is an MMSInfo for kind 1 and a CMDInfo
 * for kind 240. loadFromCursor picks the subclass from the kind column, and saveToDb picks one of
 * three insert calls by the payload. The package-level setters move the read state from 0 to 1 or
 * 2, and marking a command message read also sends an acknowledgement through UctApi.
 */
package com.android.uct.model;

import android.database.Cursor;

import com.android.uct.UctApi;

import java.io.Serializable;

public class ZShortMsgRecord implements Comparable<ZShortMsgRecord>, Serializable {
	private static final long serialVersionUID = -1485917906871204915L;

	/**
	 * The infoType tag set by each subclass is what getMMSInfo and getCMDInfo check before
	 * casting.
	 */
	public static class InfoObj {
		private int infoType = 0;

		public InfoObj(int type) {
			infoType = type;
		}
	}

	public static class MMSInfo extends InfoObj {
		public String localPath = "";
		public String ftpPath = "";
		public String title = "";
		public String info = "";

		public MMSInfo() {
			super(1);
		}

	}

	public static class CMDInfo extends InfoObj {
		public String CmdID = "";
		public String OrgName = "";
		public String SendTime = "";
		public String CmdContent = "";

		public CMDInfo() {
			super(240);
		}
	}

	private String recvTel;
	private String sendTel;
	private String context;
	private int type;
	private long time;
	private int iRead;
	private int iUctType;
	private int mmsType;
	private int MMS_msgid;
	private int MMS_flagId;

	private InfoObj mInfoObj;

	ZShortMsgRecord() {

	}

	public MMSInfo getMMSInfo() {
		if (mInfoObj != null
				&& mInfoObj.infoType == 1) {
			return (MMSInfo) mInfoObj;
		}
		return null;
	}

	public CMDInfo getCMDInfo() {
		if (mInfoObj != null
				&& mInfoObj.infoType == 240) {
			return (CMDInfo) mInfoObj;
		}
		return null;
	}

	public ZShortMsgRecord(String recvTel, String sendTel, String context,
			int type, int iUctType) {
		this.recvTel = recvTel;
		this.sendTel = sendTel;
		this.context = context;
		this.type = type;
		this.time = System.currentTimeMillis();
		this.iUctType = iUctType;
		iRead = 0;
	}

	void loadFromCursor(Cursor cursor) {
		int colIndex = cursor.getColumnIndex("msgrecvtel");
		recvTel = cursor.getString(colIndex);
		colIndex = cursor.getColumnIndex("msgsendtel");
		sendTel = cursor.getString(colIndex);
		colIndex = cursor.getColumnIndex("msgcontent");
		context = cursor.getString(colIndex);
		colIndex = cursor.getColumnIndex("imsgtype");
		type = cursor.getInt(colIndex);
		colIndex = cursor.getColumnIndex("imsgtime");
		time = cursor.getLong(colIndex);
		colIndex = cursor.getColumnIndex("imsgread");
		iRead = cursor.getInt(colIndex);
		colIndex = cursor.getColumnIndex("imsgucttype");
		iUctType = cursor.getInt(colIndex);
		colIndex = cursor.getColumnIndex("imsgmmstype");
		mmsType = cursor.getInt(colIndex);
		colIndex = cursor.getColumnIndex("imsgmmsmsgid");
		MMS_msgid = cursor.getInt(colIndex);
		colIndex = cursor.getColumnIndex("imsgmmsflagId");
		MMS_flagId = cursor.getInt(colIndex);
		// The generic data columns hold different fields per kind: imsgdata1 is the FTP path for
		// MMS but the command id for commands. msgcontent is copied into the payload as well as
		// into context. Any other kind leaves mInfoObj unset.
		switch (mmsType) {
		case 1:
			MMSInfo mmsInfo = new MMSInfo();
			colIndex = cursor.getColumnIndex("imsgdata3");
			mmsInfo.title = cursor.getString(colIndex);
			colIndex = cursor.getColumnIndex("msgcontent");
			mmsInfo.info = cursor.getString(colIndex);
			colIndex = cursor.getColumnIndex("imsgdata1");
			mmsInfo.ftpPath = cursor.getString(colIndex);
			colIndex = cursor.getColumnIndex("imsgdata2");
			mmsInfo.localPath = cursor.getString(colIndex);
			mInfoObj = mmsInfo;
			break;
		case 240:
			CMDInfo cmdInfo = new CMDInfo();
			colIndex = cursor.getColumnIndex("imsgdata1");
			cmdInfo.CmdID = cursor.getString(colIndex);
			colIndex = cursor.getColumnIndex("imsgdata2");
			cmdInfo.OrgName = cursor.getString(colIndex);
			colIndex = cursor.getColumnIndex("imsgdata3");
			cmdInfo.SendTime = cursor.getString(colIndex);
			colIndex = cursor.getColumnIndex("msgcontent");
			cmdInfo.CmdContent = cursor.getString(colIndex);
			mInfoObj = cmdInfo;
			break;
		default:
			break;
		}
	}

	/**
	 * With no payload, or one of neither kind, the message is saved as plain text from context.
	 */
	void saveToDb(UctDb db) {
		MMSInfo mmsInfo = getMMSInfo();
		CMDInfo cmdInfo = getCMDInfo();
		if (mmsInfo != null) {
			db.insertMMSShortMessage(recvTel, sendTel, mmsInfo.info,
					mmsInfo.localPath, mmsInfo.ftpPath, mmsInfo.title, type,
					iUctType, time, iRead, MMS_msgid, MMS_flagId);
		} else if (cmdInfo != null) {
			db.insertCmdShortMessage(recvTel, sendTel, cmdInfo.CmdID,
					cmdInfo.OrgName, cmdInfo.SendTime, cmdInfo.CmdContent,
					type, iUctType, time, iRead, MMS_msgid, MMS_flagId);
		} else {
			db.insertShortMessage(recvTel, sendTel, context, type, iUctType,
					time, iRead, MMS_msgid, MMS_flagId);
		}
	}

	/**
	 * Ascending by time, the reverse of the history order, so a sorted message list ends with the
	 * newest.
	 */
	@Override
	public int compareTo(ZShortMsgRecord another) {
		if (another == null) {
			return 1;
		}
		if (time == another.time) {
			return 0;
		}
		if (time > another.time) {
			return 1;
		}
		return -1;
	}

	public String getRecvTel() {
		return recvTel;
	}

	public String getSendTel() {
		return sendTel;
	}

	public String getContext() {
		return context;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public boolean isReaded() {
		if (iRead > 0) {
			return true;
		}
		return false;
	}

	/**
	 * True for states 0 and 2 but not 1, so setReaded takes a message out of this set while
	 * setReadedAndAddableObjList keeps it in.
	 */
	public boolean isAddAbleObjList() {
		if (iRead == 0 || iRead == 2) {
			return true;
		}
		return false;
	}

	public boolean isGroupMsg() {
		if (iUctType == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Only a record at state 0 or below changes. It becomes 1, and a command payload also triggers
	 * an acknowledgement with its ids and kind. Returns whether anything changed.
	 */
	boolean setReaded() {
		if (iRead > 0) {
			return false;
		}
		iRead = 1;
		CMDInfo cmdInfo = getCMDInfo();
		if (cmdInfo != null) {
			UctApi.do_ImDataColorAck(sendTel, this.MMS_msgid, this.MMS_flagId,
					this.mmsType, 1);
		}
		return true;
	}

	boolean setReadedAndAddableObjList() {
		if (iRead == 2) {
			return false;
		}
		iRead = 2;
		return true;
	}

	/**
	 * Types 2 and 3 give the receiver. Type 1 gives the sender when iUctType is 1 and the receiver
	 * otherwise. Any other type gives an empty string.
	 */
	public String getPeerTelno() {
		if (type == 2
				|| type == 3) {
			return recvTel;
		}
		if (type == 1) {
			if (iUctType == 1) {
				return sendTel;
			} else {
				return recvTel;
			}
		}

		return "";
	}

	/**
	 * A null payload clears mInfoObj but keeps the previous kind value.
	 */
	public void setInfo(int MMS_msgid, int MMS_flagId, InfoObj obj) {
		this.mInfoObj = obj;
		this.MMS_flagId = MMS_flagId;
		this.MMS_msgid = MMS_msgid;
		if (obj != null) {
			this.mmsType = obj.infoType;
		}
	}
}
