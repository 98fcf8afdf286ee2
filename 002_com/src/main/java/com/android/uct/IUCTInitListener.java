package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * intSdkCfm returns void and its nodeId is a long. UCT_Read_Int_Cfg returns the value for the
 * given key.
 */
public interface IUCTInitListener extends CallBackListener {

	/***
	 * 
	 * @param result
	 *            初始化结果: 0 表示成功; 1,表示初始化失败 2表示超过终端数量上限 3表示不存在合法用户
	 * @param nodeId
	 *            用户的节点ID
	 */
	void intSdkCfm(int result, long nodeId);
	
	/***
	 *
	 * @param key
	 *            配置项的key
	 * @return value 配置项的value
	 * @throws UctLibException
	 */
	int UCT_Read_Int_Cfg(int key) throws UctLibException;

}
