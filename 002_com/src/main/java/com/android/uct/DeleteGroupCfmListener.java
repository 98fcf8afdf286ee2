/*
 * Same shape as the create-group confirmation: a result code, group id and name, and an int
 * return.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * 删除组确认监听器
 *
 */
public interface DeleteGroupCfmListener extends CallBackListener {
	int UCT_DeleteGroupCfm(int result, String groupId, String groupName)
            throws UctLibException;
}
