/*
 * Upgrade notification body: update type, version id, server address and port, FTP login and path,
 * and a description. pack and unpack handle these field by field in that fixed order through
 * UctNetIoStream.
 */
package com.android.uct.bean;

import com.android.uct.exception.UctIoStreanOpException;

public class VersionNotify implements IUctIoStreamSurport {

	public byte updateType; //升级类型
	
	/**
	 * The string fields start empty so that pack can write them; a null string would make pack
	 * throw.
	 */
	public String versionID = ""; //版本ID 
	public int serverIP; // 服务器地址
	/**
	 * This is a signed 16-bit value, so ports above 32767 read back negative; for example, 50000
	 * comes back as -15536, and & 0xFFFF recovers 50000.
	 */
	public short serverPort; // 服务器端口号 
	public String user = "";  //FTP用户名
	public String password = ""; // FTP密码
	public String path = ""; //FTP路径
	public String desc = ""; //版本描述信息
	
	
    @Override
	public boolean pack(UctNetIoStream pStream) {
		if (!pStream.pack(updateType)) {
			return false;
		}
		if (!pStream.pack(versionID)) {
			return false;
		}
		if (!pStream.pack(serverIP)) {
			return false;
		}
		if (!pStream.pack(serverPort)) {
			return false;
		}
		if (!pStream.pack(user)) {
			return false;
		}
		if (!pStream.pack(password)) {
			return false;
		}
		if (!pStream.pack(path)) {
			return false;
		}
		if (!pStream.pack(desc)) {
			return false;
		}
			
		
		return true;
	}

	@Override
	public boolean unpack(UctNetIoStream pStream) {
		try {
			// Stops at the first failed read; fields read before it keep their new values.
			updateType = pStream.unpack(updateType);
			versionID = pStream.unpack(versionID);
			serverIP = pStream.unpack(serverIP);
			serverPort =  pStream.unpack(serverPort);
			user = pStream.unpack(user); 
			password = pStream.unpack(password);
			path = pStream.unpack(path);
			desc = pStream.unpack(desc); 
		} catch	(UctIoStreanOpException e) {
			return false;
		}
		
		
		return true;
	}

	@Override
	public String toString() {
		return "VersionNotify [updateType=" + updateType + ", versionID="
				+ versionID + ", serverIP=" + serverIP + ", serverPort="
				+ serverPort + ", user=" + user + ", password=" + password
				+ ", path=" + path + ", desc=" + desc + "]";
	}

}
