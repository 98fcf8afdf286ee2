/*
 * Runs a looper thread, started by the constructor, onto which other threads post or cancel
 * runnables with an optional delay. One lock guards the shared state: run publishes the looper and
 * handler under it and wakes waiters. delayRun and cancelRun do nothing until the handler exists.
 * doStop quits the loop whether it arrives before or after run has prepared it.
 */
package com.android.uct.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BackgroundTaskThead extends Thread implements Handler.Callback {
	private Looper myLooper = null;
	private Handler msgHander = null;
	private volatile boolean isStoped = false;
	private Object lock = new Object();

	public BackgroundTaskThead() {
		isStoped = false;
		setName("AudioDeviceTaskThread");
		start();
	}

	public void doStop() {
		synchronized (lock) {
			isStoped = true;
			if (myLooper != null) {
				// 在线程没有开始loop期间, 如果在另外的线程执行doStop, 由run在保存looper后检查isStoped并退出loop
				myLooper.quit();
			}
		}
	}

	public void delayRun(int delayMs, Runnable run) {
		synchronized (lock) {
			if (msgHander != null) {
				if (delayMs <= 0) {
					msgHander.post(run);
				} else {
					msgHander.postDelayed(run, delayMs);
				}
			}
		}
	}

	public void cancelRun(Runnable run) {
		synchronized (lock) {
			if (msgHander != null) {
				msgHander.removeCallbacks(run);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Plain messages are consumed and ignored; only posted runnables do work.
		return true;
	}

	@Override
	public void run() {
		Looper.prepare();
		synchronized (lock) {
			myLooper = Looper.myLooper();
			msgHander = new Handler(myLooper, this);
			lock.notifyAll();
			if (isStoped) {
				myLooper.quit();
			}
		}
		try {
			Looper.loop();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	void waitForStarted() {
		synchronized (lock) {
			try {
				// Callers block here until run has created the handler.
				if (msgHander == null)
					lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
