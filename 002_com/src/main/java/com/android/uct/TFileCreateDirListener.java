package com.android.uct;

import com.android.uct.service.TFileSdk;

/**
 * @description  建立文件夹（登录后马上建立文件夹）
 */
public interface TFileCreateDirListener  extends CallBackListener, TFileSdk.OnTFileOpListener {
	
}
