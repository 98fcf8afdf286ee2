package com.android.uct;

import com.android.uct.bean.GroupData;
import com.android.uct.bean.GroupOrganizationBean;

import java.util.List;

/**
 * 私密组 主要是 唤醒私密组
 * 
 *
 */
public interface IUCTGroupInfoListener extends CallBackListener {

	/**
	 * SDK回调给上层用户组数据和组织对象的接口
	 * 
	 * @param entList
	 * @param grpList
	 */
	int UCT_UctGDataInd(List<GroupOrganizationBean> entList,
			List<GroupData> grpList);

}
