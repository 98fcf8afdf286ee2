/*
 * Singleton that fetches map files through TFileManager: a synchronous listing under /map/, and an
 * asynchronous download of the offline city configuration to a local path, with progress reported
 * to a listener.
 */
package com.android.uct.service;

import com.android.uct.utils.LogHelper;

import java.io.File;

public class MapManager {
	private static MapManager mapManager=null;
	private MapManager(){
		
	}
	/**
	 * Double-checked creation under the class lock skips locking once the instance exists.
	 */
	public static MapManager getMapManager() {
		if (mapManager==null) {
			synchronized (MapManager.class) {
				if (mapManager == null) {
					mapManager = new MapManager();
				}
			}
		}
		return mapManager;
	}
	public void dd() {
		TFileSdk.OpNotifyData opNotifyData = TFileManager.getFileManager().getFileListSynchro("/map/", "dd.txt");
		LogHelper.i("opNotifyData=="+opNotifyData);
	}
	
	private static final String MAP_CONFIG_PATH ="mobilemap"+File.separator+"offline_city.json";

	public void getOfflineMapAllProvince(final String localPath){
		try {
			TFileManager.getFileManager().downloadFile(MAP_CONFIG_PATH, localPath, 0, new TFileSdk.OnTransListener() {

				@Override
				public void onTransNotify(TFileSdk.TransNotifyData transData) {
					// The listener can fire repeatedly: error 0 with the offset equal to the file
					// size marks completion, and any non-zero error is logged as a failed
					// download.
					int error = transData.getError();
					if(error==0) {
						TFileSdk.TransNotifyData.progress pro = transData.getPro();
						long fileSize = pro.getFile_size();
						long offSet = pro.getOffset();
						if(fileSize==offSet) {
							LogHelper.i("离线地图配置文件大小"+"fileSize="+fileSize+",offSet="+offSet);
						}
					}else {
						LogHelper.e("[离线地图配置文件下载失败：请检查服务器是否配置了地图 error="+error+"]");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e("",e);
		}
	}

}
