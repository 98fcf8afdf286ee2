/*
 * Turns counts of video bytes into a throughput text and pushes it through UctClientStub as an up
 * or down status with cause 0. Callers feed byte counts to updateDatalen, which reports at most
 * once per limit_time_out window. When bNewThread is set, the first positive count starts a thread
 * that calls updateOnTimeOut every two seconds, so reports keep coming after data stops. stopWork
 * ends the thread, and a later positive count starts a new one.
 */
package com.android.uct.client;

import android.os.RemoteException;

public class UctVideoSpeedReport {
	private long preTotalLen = 0;
	private long curTatalLen = 0;
	private long preSytemTime;
	private long curSystemTime;//最近一次的系统时间
	private boolean isVideoUp;//true:上传视频 false:下载视频
	private boolean isStartNewThread = false;
	private UctClientStub client = null;
	private int limit_time_out = 2000;	
	private volatile boolean isStop = true;
	
	// Refreshes the report periodically even when no data arrives
	private class SpeedReportThread extends Thread{
	    public SpeedReportThread()
	    {
	      this.setName("SpeedReportThread");
	      this.setPriority(Thread.MIN_PRIORITY);
	    }
	    @Override
	    public void run() {
		    while (!isStop){
			synchronized (this) {
			    try {
				// Waits on the thread object itself; stopWork notifies that same object, so
				// stopping wakes the loop at once instead of after the two-second wait.
				this.wait(2000);
			    } catch (InterruptedException e) {
				e.printStackTrace();
			    }
			}	
			updateOnTimeOut();	
		    }
	    }	
	}
	private SpeedReportThread reportThread = new SpeedReportThread();
	public synchronized void updateOnTimeOut(){
	    if (System.currentTimeMillis()-curSystemTime>limit_time_out)
		updateDatalen(0);
	}
	
	private int mFrameRate;
	private int mBitRate;

	public UctVideoSpeedReport(UctClientStub cb,int frameRate,int bitRate,boolean isUp,boolean bNewThread){
		this.mFrameRate = frameRate;
		this.mBitRate = bitRate;
		this.preSytemTime = System.currentTimeMillis();
		this.curSystemTime =0;
		this.isVideoUp = isUp;
		this.client = cb;	
		this.isStartNewThread =bNewThread;
	}
		
	private void startWork(){	
	    if (isStop){
		isStop = false;
		// A Thread can be started only once, so a thread that has already run is replaced before
		// starting.
		if (reportThread.getState() != Thread.State.NEW)
		    reportThread = new SpeedReportThread();
		reportThread.start();
	    }
	}
	
	public void stopWork(){
		isStop = true;
		synchronized (reportThread) {
		    reportThread.notifyAll();	
		}
	}
	
	public void updateRate(int frameRate,int bitRate){
		this.mFrameRate = frameRate;
		this.mBitRate = bitRate;
	}
	
	public synchronized void updateDatalen(int len){
		if(len>0 && isStop && isStartNewThread)
		    startWork();
		curTatalLen +=len;
		long curtime = System.currentTimeMillis();
		if(curSystemTime ==0)
			curSystemTime = preSytemTime;
		else if(curtime-curSystemTime<limit_time_out)
			return;
		
		// The math is done in long integers, so the fraction is cut off before the value becomes a
		// float. For example, 256000 bytes over 2000 ms gives 1000 Kbps.
		float kbps = (curTatalLen+preTotalLen)*1000*8/Math.max(1, curtime-preSytemTime)/1024;
	    StringBuffer buf = new StringBuffer();
	    buf.append(String.format("  %1$.2fKbps ", kbps));			
	    buf.append("@ ");
	    buf.append(this.mFrameRate);
	    buf.append("fps");
	
	    String str = buf.toString();
	    if(client!=null){
		try {
		    if(isVideoUp)
			client.UCT_VideoUpStatus(0, str);
		    else
			client.UCT_VideoDownStatus(0, str);
		} catch (RemoteException e) {
		    e.printStackTrace();
		}
	    }

	// Widen the reporting interval while data flows, reset it when idle
	if(curtime-curSystemTime>limit_time_out){	
		if (preTotalLen+curTatalLen==0)
		    limit_time_out =2000;
		else if(limit_time_out<6000)
		    limit_time_out+=1000;
		preTotalLen = curTatalLen;
		curTatalLen = 0;
		preSytemTime = curSystemTime;
		curSystemTime = curtime;
	}
	
	}

}
