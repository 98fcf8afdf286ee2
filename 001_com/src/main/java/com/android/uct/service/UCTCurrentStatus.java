package com.android.uct.service;

import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.uct.UCTConfig;

/** The state of the service's engine session: login, server, configuration and the op log. */
public class UCTCurrentStatus {
	private static final UCTCurrentStatus instance = new UCTCurrentStatus();
	private static final OpLog opLog = new OpLog();
	private static final OpLogSession opLogSession = new OpLogSession();

	private String loginTel;
	private String serverIp;
	private UCTConfig config;

	public static UCTCurrentStatus getInstance() {
		return instance;
	}

	public static OpLog getOpLog() {
		return opLog;
	}

	public static OpLogSession getOpLogSession() {
		return opLogSession;
	}

	public void setLoginTel(String tel) {
		loginTel = tel;
	}

	public void setServerIp(String ip) {
		serverIp = ip;
	}

	public synchronized void setConfig(UCTConfig cfg) {
		config = cfg == null ? null : cfg.getClone();
	}

	/** @return a copy of the configuration, or null before the service started */
	public synchronized UCTConfig getCfgCpy() {
		return config == null ? null : config.getClone();
	}

	/** @return the UDP port of the GPS server of the configuration */
	public synchronized int getServerGpsUdpPort() {
		return config == null ? new UCTConfig().GpsPort : config.GpsPort;
	}

	/** The operations of the session that wait for the engine's answer. */
	public static class OpLogSession {
		public boolean is_login;
		public int opId_login;
		public int opid_open_lock;
		public int opid_modify_pwd;
	}

	/**
	 * Operations that wait for an answer, each with an id; one that gets none within its timeout
	 * runs its timeout action. Ending or cancelling stops the timer; an unknown id is ignored.
	 */
	public static class OpLog {
		private final Handler timer = new Handler(Looper.getMainLooper());
		private final Map<Integer, Runnable> open = new HashMap<Integer, Runnable>();
		private int nextId;

		/** @param timeoutMs no timer when 0 or less */
		public synchronized int beginLog(int timeoutMs, final String opName, final Runnable onTimeout) {
			final int id = ++nextId;
			Runnable expiry = new Runnable() {
				public void run() {
					if (end(id) && onTimeout != null) {
						onTimeout.run();
					}
				}
			};
			open.put(id, expiry);
			if (timeoutMs > 0) {
				timer.postDelayed(expiry, timeoutMs);
			}
			Log.i("UCTCurrentStatus", "begin " + id + " " + opName);
			return id;
		}

		private synchronized boolean end(int id) {
			Runnable expiry = open.remove(id);
			if (expiry != null) {
				timer.removeCallbacks(expiry);
			}
			return expiry != null;
		}

		public void endLog(int id, int code) {
			endLog(id, String.valueOf(code));
		}

		public void endLog(int id, String result) {
			if (end(id)) {
				Log.i("UCTCurrentStatus", "end " + id + " " + result);
			}
		}

		public void cancelLog(int id) {
			end(id);
		}
	}
}
