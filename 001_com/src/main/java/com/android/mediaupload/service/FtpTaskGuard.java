/*
 * Watches each upload task's current FTP operation from one shared thread and forcibly closes any
 * operation that runs too long. Tasks register with startGuard, stamp a start time and optionally
 * a stream with startOp before a blocking call, and clear it with endOp. Every 30 seconds, or when
 * woken, the thread closes the stream and disconnects the client of any slot whose stamp is over
 * 61 seconds old. The thread ends once every slot is stopped; the last stop joins it and calls
 * stub.onUploadThreadExit.
 */
package com.android.mediaupload.service;

import java.io.Closeable;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

/**
 *  执行FTP上传守护线程
 *  超时的操作会被强制断开
 *
 */
public class FtpTaskGuard implements Runnable{
	private static class FtpTaskGuardInfo{
		//开始传输时间,当为0时，不需要检查
		long opTime = 0;
		
		//停止不监控,停止的时候，不需要检查
		volatile boolean bStop = true;
		
		FTPClient ftpClient = null;
		Closeable closeAble = null;
		
		void checkTimeOut(long curTime){
			if(bStop || opTime <= 0){
				return;
			}
			// Closing the stream breaks a blocked write, and disconnecting breaks a blocked
			// command. Because the scan runs every 30 seconds, a stall is cut between about 61 and
			// 91 seconds after startOp.
			if(curTime - opTime > 61000L) {
				if(closeAble != null) {
					try {
						closeAble.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (ftpClient != null) {
					try {
						ftpClient.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				closeAble = null;
				opTime = 0;
			}
		}
	}
	
	private FtpTaskGuardInfo taskInfoList[] = null;
	
	private Thread thread = null;
	
	private FtpServiceStub stub;

	private Object lock = new Object();

	public FtpTaskGuard(FtpServiceStub stub, int taskCount) {
		taskInfoList = new FtpTaskGuardInfo[taskCount];
    	for(int i = 0; i < taskCount; ++i) {
    		taskInfoList[i] = new FtpTaskGuardInfo();
    	}
    	this.stub = stub;
	}

	public void startGuard(int taskId, FTPClient ftpClient) {
		synchronized(lock){
			taskInfoList[taskId].ftpClient = ftpClient;
			taskInfoList[taskId].bStop = false;
			
			// A thread starts only when none is set. stop clears the field once every slot has
			// stopped, so a later startGuard creates a fresh thread.
			if(thread == null) {
				thread = new Thread(this);
				thread.setName("FtpTaskGuard");
				thread.start();
			}
		}
	}
	
	private boolean isStop(){
		synchronized(lock){
			for(FtpTaskGuardInfo info : taskInfoList) {
				if(info.bStop == false) {
					return false;
				}
			}
			return true;
		}
	}

	private boolean isCurrentGuard(){
		synchronized(lock){
			return thread == Thread.currentThread() && !isStop();
		}
	}

	@Override
	public void run() {
		while (isCurrentGuard()){
			//等待固定时间或被唤醒
			synchronized (this) {
				try {
					this.wait(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			long curTime = System.currentTimeMillis();
			synchronized(lock){
				//检查各任务是否超时
				for(FtpTaskGuardInfo info : taskInfoList) {
					info.checkTimeOut(curTime);
				}
			}
		}
	}

	public void stop(int taskId) {
		Thread stopThread = null;
		synchronized(lock){
			taskInfoList[taskId].bStop = true;
			if(isStop())
			{
				// The join runs outside lock because the exiting guard thread needs lock in
				// isCurrentGuard.
				stopThread = thread;
				thread = null;
			}
		}
		// Wakes the guard from its 30-second wait so that it notices the stop at once.
		synchronized(this){
			notifyAll();
		}
		if(stopThread != null){
			try {
				stopThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			stub.onUploadThreadExit();
		}
	}

	public void startOp(int taskId, Closeable closeAble) {
		synchronized(lock){
			taskInfoList[taskId].opTime = System.currentTimeMillis();
			taskInfoList[taskId].closeAble = closeAble;
		}
	}

	public void endOp(int taskId) {
		synchronized(lock){
			taskInfoList[taskId].opTime = 0;
			taskInfoList[taskId].closeAble = null;
		}
	}

}
