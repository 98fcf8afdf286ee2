/*
 * Version report body: an account string, a hardware version type, a software version type, a
 * reserved byte and a version string, written and read in that order.
 */
package com.android.uct.bean;

import com.android.uct.exception.UctIoStreanOpException;

public class VersionReport implements IUctIoStreamSurport {

	public String dn = ""; //调度台一号通账号
	public short hardVerType; //硬件版本类型
	public byte softVerType; //软件版本类型 
	/**
	 * Sent and read as a single byte, with no check on its value.
	 */
	public byte reserve;
	public String versionID = ""; //软件或固件版本号
	

	
    @Override
	public boolean pack(UctNetIoStream pStream) {
		if (!pStream.pack(dn)) {
			return false;
		}
		if (!pStream.pack(hardVerType)) {
			return false;
		}
		if (!pStream.pack(softVerType)) {
			return false;
		}
		if (!pStream.pack(reserve)) {
			return false;
		}
		if (!pStream.pack(versionID)) {
			return false;
		}
		
		return true;
	}

	@Override
	public boolean unpack(UctNetIoStream pStream) {
		try {
			// Any short read ends with false, leaving the fields read before it already updated.
			dn =  pStream.unpack(dn);
			hardVerType = pStream.unpack(hardVerType);
			softVerType = pStream.unpack(softVerType);
			reserve = pStream.unpack(reserve);
			versionID = pStream.unpack(versionID);
		} catch	(UctIoStreanOpException e) {
			return false;
		}
		
		
		return true;
	}

}
