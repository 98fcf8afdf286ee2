/*
 * Collects the users of one group query as the native layer feeds them in as byte-array fields,
 * then hands them back in order. appendUsr decodes each entry and files it as the login user, an
 * online user or an offline user. It also copies the entry into an optional caller list in arrival
 * order. upeateGrpProperty stores the group's state and icon name. getUsrList is meant to run
 * after all appends and builds the final list: login user first, then online users sorted, then
 * offline users sorted.
 */
package com.android.uct.service;

import android.text.TextUtils;

import com.android.uct.bean.User;
import com.android.uct.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueryUsrResult{

    public String grpIconName;
    public String grpState;

    /** 排序后的用户列表：登录用户在前，然后先在线后不在线 */
    private ArrayList<USER_INFO> usrList = null;
    
    private ArrayList<USER_INFO> offLineList = new ArrayList<USER_INFO>();
    
    private ArrayList<USER_INFO> onLineList = new ArrayList<USER_INFO>();
    
    private USER_INFO loginUser;
    private String loginTel;
    public QueryUsrResult(String loginTel) {
        super();
        this.usrList = new ArrayList<USER_INFO>();
        this.loginTel = loginTel;
    }

    /** the 001 caller's list, which gets every entry too, in the engine's order */
    private List<com.android.uct.USER_INFO> callerList;

    /**
     * With this constructor the login number is empty, so no entry is singled out as the login
     * user and every online entry goes to onLineList.
     */
    public QueryUsrResult(List<com.android.uct.USER_INFO> callerList) {
        this("");
        this.callerList = callerList;
    }

    /**
     * Stops at the first zero byte. With none, it returns the whole buffer length.
     */
    private int countStrLen(byte[] src){
        for(int i=0; i<src.length; i++){
            if(src[i] == 0)
                return i;
        }

        return src.length;
    }

    public int upeateGrpProperty(byte[] _grpState,byte[] _grpIconName){
        try {
            // Each buffer is cut at its first zero byte before UTF-8 decoding, so trailing padding
            // is dropped; a buffer with no zero byte is decoded whole.
            String grpState = new String(_grpState,0,countStrLen(_grpState),"UTF-8");
            String name = new String(_grpIconName,0,countStrLen(_grpIconName),"UTF-8");
            this.grpState = grpState;
            this.grpIconName = name;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // Always 0; if decoding failed, the fields keep their previous values.
        return 0;
    }

    public int appendUsr(byte[] _id, byte[] _name, byte[] _icon,int itype,int istate){
        try {
        	String id = new String(_id,0,countStrLen(_id),"UTF-8");
        	String name = new String(_name,0,countStrLen(_name),"UTF-8");
        	String icon = new String(_icon,0,countStrLen(_icon),"UTF-8");
        	boolean isOnline = User.isUserOnLine(istate);
        	USER_INFO usInfo = new USER_INFO(id,name,icon,itype,istate);
        	// The caller list receives every entry, online or offline, in the order appendUsr is
        	// called and before any sorting.
        	if (callerList != null) {
        		callerList.add(new com.android.uct.USER_INFO(id, name, icon, itype, istate));
        	}
        	if(isOnline)
        	{
        		// A login user only counts when online, so an offline login user lands in
        		// offLineList like any other. If the same id arrives twice online, the later entry
        		// replaces the earlier one.
        		if(!TextUtils.isEmpty(this.loginTel)&&id.equals(this.loginTel))
        		{
        			loginUser= usInfo;
        		}else{
        			onLineList.add(usInfo);
        		}
        	}else{
        		offLineList.add(new USER_INFO(id,name,icon,itype,istate));
        	}
        	
        	LogHelper.d("appendUsr== id="+id+" name="+name+" icon");
        
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return 0;
    }
    /**
     * 登录用户在前，其后为排序后的在线用户和离线用户
     * @return
     */
    public List<USER_INFO> getUsrList() {
    	// Entries are appended onto the usrList field, and that same list is what gets returned.
    	if(onLineList.isEmpty()&&offLineList.isEmpty()&&loginUser==null){
	    	return usrList;
    	}
    	if(loginUser!=null)
    	{
    		usrList.add(loginUser);
    	}
    	// A no-argument USER_INFO serves as the Comparator for both sorts.
    	USER_INFO usrsortByName = new USER_INFO();
    	if(!onLineList.isEmpty())
    	{
    		Collections.sort(onLineList, usrsortByName);
    		usrList.addAll(onLineList);
    	}
    	if(!offLineList.isEmpty())
    	{
    		Collections.sort(offLineList, usrsortByName);
    		usrList.addAll(offLineList);
    	}
    	// Each count is one over its list size, so 3 online and 2 offline users log 4, 3 and a
    	// total of 7.
    	int onLineSize = onLineList.size()+1;
    	int offLineSize = offLineList.size()+1;
    	int size = onLineSize+offLineSize;
    	LogHelper.i("getUsrList . "+"[onLineSize="+onLineSize+" ; offLineList="+offLineSize+" ;totalUser="+size+"]");
		return usrList;
	}
    /**
     * Both getters return the live lists, which stay in arrival order until getUsrList sorts them
     * in place.
     */
    public ArrayList<USER_INFO> getOffLineList() {
		return offLineList;
	}
    public ArrayList<USER_INFO> getOnLineList() {
		return onLineList;
	}

}
