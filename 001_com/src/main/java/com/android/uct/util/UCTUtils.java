package com.android.uct.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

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

	/** @return the object Java-serialized in the file at path, null when it is absent or unreadable */
	public static Object loadSerializable(String path) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	/** Writes obj Java-serialized to the file at path, replacing it. */
	public static void saveSerializable(Serializable obj, String path) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(obj);
		}
	}

	/** Shows the activity over the lock screen and turns the screen on. */
	public static void unlockScreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	/** @return true when Wi-Fi is the connected network */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** the preferences the update screens keep their choices in */
	private static final String PREFERENCES = "uct_utils";

	/** @return the value stored under key, "" when there is none */
	public static String getDatatoSharedPreferences(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putDatatoSharedPreferences(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
