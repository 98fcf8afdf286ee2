/*
 * Single int-returning callback carrying a result code plus the group's id and name; it may throw
 * UctLibException.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * <p>Title: CreateGroupCfmListener.java</p> 
 * <p>Description:创建组后，SDK通知用户创建组的结果接口 </p>
 */

public interface CreateGroupCfmListener extends CallBackListener {

	int UCT_CreateGroupCfm(int result, String groupId, String groupName)
			throws UctLibException;
}
