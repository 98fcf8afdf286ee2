/*
 * Holds one user loaded from a database row: number, name, icon, user type, status, online and
 * busy flags, a blink flag and up to 200 short messages. The message list and the online and busy
 * flags are read and changed under the object's lock, and readers get a shallow copy of the list.
 * Sorting places online users before offline ones and then orders by number; ZGroupModel relies on
 * this when it counts online members. Equality and hashing use the number only.
 */
package com.android.uct.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class ZUserModel extends AOrganizeBase implements Comparable<ZUserModel>, Serializable{
	private static final long serialVersionUID = 3831318267284074470L;
	private String telno;
	private String name;
	private String icon;
	private int userType;
	private int status;
	private boolean isOnline;
	private boolean isBusy;
	private boolean isBlink;
	
	private ArrayList<ZShortMsgRecord> msgList = new ArrayList<ZShortMsgRecord>();
	
	public ZUserModel(String tel){
		telno = tel;
	}
	public ZUserModel(){
		
	}
	
	boolean setBlink(boolean blink){
		if(blink != isBlink){
			isBlink = blink;
			return true;
		}
		return false;
	}
	
	/**
	 * The caller must pass a list other than the current one, since the replaced list is cleared
	 * after the swap.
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
	 * Keeps at most 200 messages by dropping the one at index 0 after an overflowing add.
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
	@Override
	public String getTelno() {
		return telno;
	}
	@Override
	public String getName() {
		return name;
	}
	void setName(String name) {
		this.name = name;
	}
	@Override
	public String getIcon() {
		return icon;
	}
	void setIcon(String icon) {
		this.icon = icon;
	}
	public int getUserType() {
		return userType;
	}
	void setUserType(int userType) {
		this.userType = userType;
	}
	public int getStatus() {
		return status;
	}
	void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Returns true when either flag changes, so a busy change while staying online still counts.
	 */
	synchronized boolean setOnine(boolean online,boolean busy){
		if(online != isOnline || isBusy != busy){
			isOnline = online;
			isBusy = busy;
			return true;
		}
		return false;
	}
	
	public synchronized boolean isOnline(){
		return isOnline;
	}
	
	public synchronized boolean isBusy(){
		return isBusy;
	}
	
	public boolean isBlink(){
		return isBlink;
	}
	
	/**
	 * Online users come first. Among users with the same online flag, numbers compare as strings,
	 * so "100" sorts before "99".
	 */
	@Override
	public int compareTo(ZUserModel another) {
		if(another == null){
			return 1;
		}
		if(isOnline != another.isOnline){
			return isOnline ? -1 : 1;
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
		ZUserModel other = (ZUserModel) obj;
		if (telno == null) {
			if (other.telno != null)
				return false;
		} else if (!telno.equals(other.telno))
			return false;
		return true;
	}
	
	
	
	/**
	 * Online and blink flags are reset to false; busy, status and messages keep their current
	 * values.
	 */
	public void loadFromCursor(Cursor cursor){
		int colIndex = cursor.getColumnIndex("usrtel");
		telno = cursor.getString(colIndex);
		colIndex = cursor.getColumnIndex("usrname");
		name = cursor.getString(colIndex);
		isBlink = false;
		isOnline = false;
		colIndex = cursor.getColumnIndex("usricon");
		icon = cursor.getString(colIndex);
		colIndex = cursor.getColumnIndex("iusrtype");
		userType = cursor.getInt(colIndex);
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
