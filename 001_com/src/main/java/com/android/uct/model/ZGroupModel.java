/*
 * Holds one group loaded from a database row: its number, name, icon, status, blink flag, and two
 * lists guarded by the object's own lock. The lists are the member users and up to 200 short
 * messages. Readers get shallow copies, while package-level setters swap in a whole new list and
 * then empty the old one. Replacing members also recounts online users and rebuilds the display
 * name. Equality, hashing and ordering use the number only.
 */
package com.android.uct.model;

import android.database.Cursor;

import com.android.uct.service.UCTSvcCallbackWrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class ZGroupModel extends AOrganizeBase implements Comparable<ZGroupModel>,Serializable{
	private static final long serialVersionUID = -1031175492921136896L;
	private String telno = "";
	private String name = "";
	private String showName = "";
	private String icon = "";
	private int status;
	private boolean isBlink = false;
	private int usrOnline = 0;
	
	private ArrayList<ZUserModel> usrList = new ArrayList<ZUserModel>();
	private ArrayList<ZShortMsgRecord> msgList = new ArrayList<ZShortMsgRecord>();
	
	public ZGroupModel(){
		
	}
	
	/**
	 * Sorts the list by message time and installs it under the lock, then clears the replaced
	 * list; the caller must pass a list other than the current one, or the installed list would be
	 * emptied.
	 */
	void setMsgList(ArrayList<ZShortMsgRecord> list){
		Collections.sort(list);
		ArrayList<ZShortMsgRecord> oldList = null;
		synchronized (this){
			oldList = msgList;
			msgList = list;
		}
		oldList.clear();
	}
	@Override
	void clearShortMsgList(){
		synchronized (this){
			msgList.clear();
		}
	}
	
	/**
	 * The 201st add drops the entry at index 0.
	 */
	void addMsg(ZShortMsgRecord record){
		synchronized (this){
			msgList.add(record);
			if(msgList.size() > 200){
				msgList.remove(0);
			}
		}
	}
	
	void removeMsg(ZShortMsgRecord record){
		synchronized (this){
			msgList.remove(record);
		}
	}
	
	public ZGroupModel(String tel){
		telno = tel;
	}
	@Override
	public String getTelno() {
		return telno;
	}
	@Override
	public String getName() {
		return name;
	}
	public String getShowName() {
		return showName;
	}
	public void updateShowName(int OnlineUsrNum, int AllUsrNum) {
		this.showName = name + " (" + OnlineUsrNum + " / " + AllUsrNum + ")";
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getStatus() {
		return status;
	}
	void setStatus(int status) {
		this.status = status;
	}
	
	public boolean isBlink(){
		return isBlink;
	}
	
	boolean setBlink(boolean blink){
		if(blink != isBlink){
			isBlink = blink;
			return true;
		}
		return false;
	}
	public boolean isOnline(){
		if(usrOnline > 0){
			return true;
		}
		return false;
	}
	
	public ArrayList<ZUserModel> getChindren() {
		ArrayList<ZUserModel> retList;
		synchronized (this){
			retList= (ArrayList<ZUserModel>) usrList.clone();
		}
		return retList;
	}
	
	/**
	 * Sorting puts online users first, so counting can stop at the first offline user that is not
	 * blinking. For example, sorted users online, online, offline give 2 and the display name
	 * "name (2 / 3)". An empty list sets the display name to the plain name.
	 */
	void setChildren(ArrayList<ZUserModel> usrList) {
		Collections.sort(usrList);
		int onlineNum = 0;
		for (ZUserModel model : usrList) {
			if(model.isOnline()){
				++onlineNum;
			}else if(!model.isBlink()){
				break;
			}
		}
		
		ArrayList<ZUserModel> oldList = null;
		synchronized (this){
			usrOnline = onlineNum;
			if(usrList.size() > 0){
				updateShowName(usrOnline,usrList.size());
			}else{
				showName = name;
			}
			oldList = this.usrList;
			this.usrList = usrList;
		}
		oldList.clear();
	}
	
	/**
	 * Re-sorts and recounts from a fresh copy only for a member; the copy is needed because
	 * setChildren clears the list it replaces.
	 */
	void resortChildren(ZUserModel usr) {
		synchronized (this){
			if(!usrList.contains(usr)){
				return;
			}
		}
		ArrayList<ZUserModel> children = getChindren();
		setChildren(children);
	}
	@Override
	public int compareTo(ZGroupModel another) {
		if(another == null){
			return 1;
		}
		return telno.compareTo(another.telno);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((telno == null) ? 0 : telno.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ZGroupModel other = (ZGroupModel) obj;
		if (telno == null) {
			if (other.telno != null)
				return false;
		} else if (!telno.equals(other.telno))
			return false;
		return true;
	}
	
	/**
	 * The display name is left unchanged here until setChildren runs.
	 */
	public void loadFromCursor(Cursor cursor){
		int colIndex = cursor.getColumnIndex("grptel");
		telno = cursor.getString(colIndex);
		colIndex = cursor.getColumnIndex("grpname");
		name = cursor.getString(colIndex);
		name = UCTSvcCallbackWrap.byteUtf8ToString(name.getBytes(), 64, true);
		isBlink = false;
		colIndex = cursor.getColumnIndex("grpicon");
		icon = cursor.getString(colIndex);
	}
	@Override
	public ArrayList<ZShortMsgRecord> getShortMsgList() {
		ArrayList<ZShortMsgRecord> list;
		synchronized (this){
			list = (ArrayList<ZShortMsgRecord>) msgList.clone();
		}
		return list;
	}
	
	@Override
	public int shortMsgSize(){
		synchronized (this){
			return msgList.size();
		}
	}
}
