package com.android.uct.util;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.android.uct.utils.UctLibUtils;

/** Helpers of the 001 SDK: its one write lock, its background thread, small conversions. */
public class UCTUtils {
	/** re-entrant: a start holds it while the in-process service takes it again */
	private static final Lock uctWriteLock = new ReentrantLock();
	private static BackgroundTaskThead backgroundThread;

	public static Lock getUctWriteLock() {
		return uctWriteLock;
	}

	private static synchronized BackgroundTaskThead background() {
		if (backgroundThread == null) {
			backgroundThread = new BackgroundTaskThead();
			backgroundThread.waitForStarted();
		}
		return backgroundThread;
	}

	/** Runs the work on the background thread after delayMs. */
	public static void delay(int delayMs, Runnable run) {
		background().delayRun(delayMs, run);
	}

	public static void cancelDelayRun(Runnable run) {
		background().cancelRun(run);
	}

	/** Stops the background thread; a later delay starts a new one. */
	public static synchronized void dispose() {
		if (backgroundThread != null) {
			backgroundThread.doStop();
			backgroundThread = null;
		}
	}

	public static Handler getMainLoopHander() {
		return new Handler(Looper.getMainLooper());
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/** @return the device's IPv4 address as an int, first octet highest */
	public static int getLocalIp(Context context) {
		return UctLibUtils.getLocalIp(context);
	}
}
