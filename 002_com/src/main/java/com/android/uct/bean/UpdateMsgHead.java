/*
 * 8-byte header for version-upgrade messages: class id, message id, reserve and length, each as a
 * big-endian 16-bit field. pack writes them in that order. unpack reads them back as unsigned
 * values from 0 to 65535 and accepts only class id 4 with reserve 0.
 */
package com.android.uct.bean;

import com.android.uct.exception.UctIoStreanOpException;

public class UpdateMsgHead implements IUctIoStreamSurport {

	/**
	 * The command codes come in pairs, each odd code acknowledging the even code before it.
	 */
	public static final int CMD_VER_NOTIFY = 0x0010;	    //升级通知
	public static final int CMD_VER_NOTIFY_ACK = 0x0011;	//升级确认
	public static final int CMD_VER_REPORT = 0x0012;        //版本上报
	public static final int CMD_VER_REPORT_ACK = 0x0013;    //版本上报确认
	public static final int CMD_UPLOAD_NOTIFY = 0x0014;		//上传程序通知
	public static final int CMD_UPLOAD_NOTIFY_ACK = 0x0015;	//上传程序通知确认
	public static final int CMD_UPDATE_REQ = 0x0016;	//上传开始请求
	public static final int CMD_UPDATE_RSP = 0x0017;	//上传开始响应
	
	public int msgClassId = 4;
	public int msgId;
	public int reserve = 0;
	public int length;

	
    @Override
	public boolean pack(UctNetIoStream pStream) {
		// A failed write returns at once, leaving the fields written before it already in the
		// stream.
		if (!pStream.pack( (short)msgClassId)) {
			return false;
		}
		if (!pStream.pack((short)msgId)) {
			return false;
		}
		if (!pStream.pack((short)reserve)) {
			return false;
		}
		if (!pStream.pack((short)length)) {
			return false;
		}
		
		return true;
	}

	@Override
	public boolean unpack(UctNetIoStream pStream) {
		try {
			short tmp = 0;
			tmp = pStream.unpack(tmp);
			msgClassId = (int)(tmp) & (0xFFFF);
			tmp = pStream.unpack(tmp);
			msgId = (int)(tmp) & 0xFFFF;
			tmp = pStream.unpack(tmp);
			reserve = (int)(tmp) & 0xFFFF;
			tmp = pStream.unpack(tmp);
			length = (int)(tmp) & 0xFFFF;
			
			// The fields stay overwritten even when this check returns false.
			if( 4 != msgClassId ||  reserve != 0) {
				return false;
			}
		} catch	(UctIoStreanOpException e) {
			return false;
		}
		
		
		return true;
	}

	@Override
	public String toString() {
		return "UpdateMsgHead [msgClassId=" + msgClassId + ", msgId=" + msgId
				+ ", reserve=" + reserve + ", length=" + length + "]";
	}
	
	
}
