/*
 * One wide callback delivers a prompt for a group: a node list string, start, end and total
 * counts, type, subtype, level, time and content.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IUCMissingCallListener extends CallBackListener {
	int UCT_MissingCallPromptInd(String groupId, String CallStrNodeList,
			int mode, int startNum, int endNum, int allNum, int type,
			int subType, int level, String callTime, String content,
			String reportPName, String opvalue) throws UctLibException;
}
