package com.android.uct.service;

import com.android.uct.utils.PrintLog;

public class PtytDateUtils {
	private static PtytDateUtils ptytDateUtils = null;
	private long serverTime = 0;
	private long systemTime = 0;
	/**
	 * 获得 PtytDateUtils 实例
	 */
	public static PtytDateUtils getPtytDateUtils(){
		if(ptytDateUtils ==null)
		{
			ptytDateUtils = new PtytDateUtils();
		}
		return ptytDateUtils;
	}
	private PtytDateUtils() {
	}
	/**
	 * Keeps the server time and the device time at login, so getCurrentTimeMillis can add the
	 * time elapsed since then to the server time, whichever clock is ahead.
	 */
	protected void setLoginTime(long time)
	{
		this.serverTime = time;
		this.systemTime  = System.currentTimeMillis();
		if(this.systemTime<this.serverTime)
		{
			PrintLog.i("systemTime < serverTime serverTime="+time+";systemTime="+systemTime);
		}
		//存储时间
		UctClientApi.saveUserData("configLogin_2", time);
		UctClientApi.saveUserData("configLogin_3", systemTime);
	}
	
	public long getCurrentTimeMillis()
	{
		long time  = System.currentTimeMillis();
		if(time>=systemTime)
		{
			// This is the login server time plus the device time elapsed since login. For example,
			// server 1000, device 400 and now 700 give 1300; in the login's own millisecond, 1000.
			return (time-systemTime)+serverTime;
		}
		return time;
	}
}
