package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * Has the same userId and status shape as IUCTUserChangeListener.UCT_QueryUDataInd.
 */
public interface IUCTGroupStatusChangeListener extends CallBackListener {
	/**
	 * 用户组状态改变通知上层应用程序接口
	 * 
	 * @param userId
	 * @param status
	 * @throws UctLibException
	 */
	int UCT_QueryGDataInd(String userId, int status)
			throws UctLibException;
}
