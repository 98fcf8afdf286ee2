/*
 * Records one call history entry, loaded from and saved to the database through matching columns:
 * a number, an integer type, a time in milliseconds, a call count and an elapsed-seconds value.
 * Sorting puts the newest time first.
 */
package com.android.uct.model;

import android.database.Cursor;

import java.io.Serializable;

public class ZHistoryRecordModel implements Comparable<ZHistoryRecordModel>,Serializable{
	private static final long serialVersionUID = 5321763094641418206L;
	private String telno;
	private int type;
	private long time;
	private int callout;
	private long timeLong;
	
	public static ZHistoryRecordModel newEmpty(){
		ZHistoryRecordModel record = new ZHistoryRecordModel("", 4);
		return record;
	}
	
	ZHistoryRecordModel(){
		
	}
	
	public ZHistoryRecordModel(String telno,int type){
		this.telno = telno;
		this.type = type;
		
	}
	/**
	 * Stamps the time and counts one more call, then stores the whole seconds since that time; a
	 * time 5500 ms ago gives 5.
	 */
	void update(long time){
		this.time = time;
		callout ++;
		this.timeLong = (System.currentTimeMillis() - time)/1000;
	}
	public String getTelno() {
		return telno;
	}
	
	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public int getCallout() {
		return callout;
	}

	public long getTimeLong() {
		return timeLong;
	}
	
	void loadFromCursor(Cursor cursor){
		int colIndex = cursor.getColumnIndex("ihistel");
		telno = cursor.getString(colIndex);
		colIndex = cursor.getColumnIndex("ihistype");
		type = cursor.getInt(colIndex);
		colIndex = cursor.getColumnIndex("ihiscout");
		callout = cursor.getInt(colIndex);
		colIndex = cursor.getColumnIndex("ihistime");
		time = cursor.getLong(colIndex);
		colIndex = cursor.getColumnIndex("ihislong");
		timeLong = cursor.getInt(colIndex);
	}
	
	void saveToDb(UctDb db){
		db.insertHistory(type, telno, time, callout, timeLong);
	}
	/**
	 * Descending by time, so a later record sorts before an earlier one; equal times compare as
	 * equal.
	 */
	@Override
	public int compareTo(ZHistoryRecordModel another) {
		if(another == null){
			return 1;
		}
		if(time == another.time){
			return 0;
		}
		if(time > another.time){
			return -1;
		}
		return 1;
	}

}
