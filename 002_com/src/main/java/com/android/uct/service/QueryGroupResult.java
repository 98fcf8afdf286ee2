package com.android.uct.service;

import com.android.uct.bean.GroupData;
import com.android.uct.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class QueryGroupResult {
	private List<GroupData> groupDataList = new ArrayList<GroupData>();
	/** the 001 caller's list, which gets every group too */
	private List<com.android.uct.GRP_INFO> grpList;

	public QueryGroupResult() {
	}

	public QueryGroupResult(List<com.android.uct.GRP_INFO> grpList) {
		this.grpList = grpList;
	}

    /**
     * Returns the length up to the first zero byte. A buffer with no zero byte yields its full
     * length, and a null array throws.
     */
    private int countStrLen(byte[] src){
	    for(int i=0; i<src.length; i++){
		    if(src[i] == 0)
			    return i;
	    }

	    return src.length;
    }

    /**
     * Always returns 0. UTF-8 is always supported, so in practice the catch never drops a group.
     */
    public int appendGroup(byte[] _id, byte[] _name, byte[] _admin, byte[] _newUser){
	    try {
		    String id = new String(_id,0,countStrLen(_id),"UTF-8");
		    String name = new String(_name,0,countStrLen(_name),"UTF-8");
		    String admin = new String(_admin,0,countStrLen(_admin),"UTF-8");
		    String newUser = new String(_newUser,0,countStrLen(_newUser),"UTF-8");
		    LogHelper.i("[id="+id+","+"name="+name+","+"admin="+admin+","+"newUser="+newUser+"]");
		    groupDataList.add(new GroupData(id, name, admin, newUser));
		    if (grpList != null) {
			    grpList.add(new com.android.uct.GRP_INFO(id, name, admin, newUser));
		    }
	    } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
	    }

	    return 0;
    }


	public List<GroupData> getGroupDataList() {
		return groupDataList;
	}
	
	
}
