/*
 * Holds one organisation group with its member list and two counts; the counts are stored as
 * given, and nothing here derives them from memberList, so a caller changing the list must set
 * them too.
 */
package com.android.uct.bean;

import java.util.List;

/**
 * One group of the organisation with its members and their counts.
 */
public class GroupOrganizationBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private GroupData groupData;
	/** null when the member query failed */
	private List<User> memberList;
	/**
	 * Set by the caller; no method here counts the online entries of memberList.
	 */
	private int onLineCount;
	private int totalCount;

	public GroupData getGroupData() {
		return groupData;
	}

	public void setGroupData(GroupData groupData) {
		this.groupData = groupData;
	}

	public List<User> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<User> memberList) {
		this.memberList = memberList;
	}

	public int getOnLineCount() {
		return onLineCount;
	}

	public void setOnLineCount(int onLineCount) {
		this.onLineCount = onLineCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
