package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * Has the same userId and status shape as the group status callback.
 */
public interface IUCTUserChangeListener extends CallBackListener {

	/**
	 * 用户心跳状态改变,告诉上层应用程序接口
	 * 
	 * @param userId
	 * @param status
	 * @throws UctLibException
	 */
	int UCT_QueryUDataInd(String userId, int status)
			throws UctLibException;
}
