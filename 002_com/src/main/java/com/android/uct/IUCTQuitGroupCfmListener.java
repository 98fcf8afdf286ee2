/*
 * Same shape as the create and delete group confirmations: a result code, group id and name, and
 * an int return.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * 退组确认监听器
 * 
 *
 */
public interface IUCTQuitGroupCfmListener extends CallBackListener {

	int UCT_QuitGroupCfm(int result, String groupId, String groupName)
			throws UctLibException;
}
