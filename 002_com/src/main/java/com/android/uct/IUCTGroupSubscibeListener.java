package com.android.uct;

import com.android.uct.bean.GroupData;
import com.android.uct.bean.GroupOrganizationBean;
import com.android.uct.bean.User;
import com.android.uct.exception.UctLibException;

import java.util.ArrayList;
import java.util.List;

/**
 * nextIndex is declared as ArrayList rather than List, so implementations must use that exact type
 * to override. groupId here is an int, while other listeners pass group ids as String.
 */
public interface IUCTGroupSubscibeListener extends CallBackListener {
	/**
	 * 分页获取用户组所需要的接口
	 * 
	 * @param errCode
	 * @param msgIndex
	 * @param page
	 * @param lists
	 * @param nextIndex
	 * @throws UctLibException
	 */
	int UCT_GetUctAllGrpDataFormIdx(int errCode, int msgIndex,
			String page, List<GroupOrganizationBean> lists,
			ArrayList<String> nextIndex) throws UctLibException;

	/**
	 * 把订阅用户组和组成员通知给app程序的接口
	 * 
	 * @param errCode
	 * @param msgIndex
	 * @param nodeId
	 * @param groupId
	 * @param members
	 * @param itemList
	 * @throws UctLibException
	 */
	int UCT_GetUctGrpDataFormIdx(int errCode, int msgIndex,
			String nodeId, int groupId, List<User> members,
			List<GroupData> itemList) throws UctLibException;
}
