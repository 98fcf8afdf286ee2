package com.android.uct;

import java.util.LinkedList;

import android.content.Context;

/**
 * Sends group subscriptions one at a time: the next goes out once the engine has answered the one
 * before (UCT_GetUctGrpDataFormIdx).
 */
public class SubgroupOper {
	private static SubgroupOper instance;
	private final LinkedList<String> queue = new LinkedList<String>();
	private String pending;

	public static synchronized SubgroupOper getInstance(Context context) {
		if (instance == null) {
			instance = new SubgroupOper();
		}
		return instance;
	}

	public synchronized void addSubcribeItem(String gid) {
		queue.add(gid);
		sendNext();
	}

	/** The engine answered the subscription of gid; the next one goes out. */
	public synchronized void onSubscribed(String gid) {
		if (gid != null && gid.equals(pending)) {
			pending = null;
			sendNext();
		}
	}

	private void sendNext() {
		while (pending == null && !queue.isEmpty()) {
			pending = queue.poll();
			if (UctApi.queryGListFormIdx(pending) != 0) {
				pending = null;
			}
		}
	}

	public static synchronized SubgroupOper getOper() {
		return instance;
	}

	/** Drops what is queued; UctApi keeps this object, which serves the next start. */
	public synchronized void dispose() {
		queue.clear();
		pending = null;
	}
}
