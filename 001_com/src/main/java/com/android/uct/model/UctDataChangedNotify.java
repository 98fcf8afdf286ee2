/*
 * Posts each data-model change to the main looper and there calls the matching method on every
 * registered listener. The shared listener list is copy-on-write, so a listener added or removed
 * during delivery does not disturb the loop running over it.
 */
package com.android.uct.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;

import com.android.uct.IUCTDataChangedListener;

/**
 * Tells the data listeners (UctApi.addDataChangedListener) of a change of the data model, on the
 * main looper, from whichever thread the model changes on.
 */
public class UctDataChangedNotify {
	/** the listeners UCTListenerStub registers */
	public static final List<IUCTDataChangedListener> listeners = new CopyOnWriteArrayList<IUCTDataChangedListener>();

	/**
	 * Each instance has its own main-looper Handler, but all instances deliver to the one static
	 * listener list.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void notifyHistoryListChanged(final int type) {
		handler.post(new Runnable() {
			public void run() {
				// The iterator is taken when run starts, so a listener registered after posting
				// but before delivery still receives the change.
				for (IUCTDataChangedListener l : listeners) {
					l.onHistoryListChanged(type);
				}
			}
		});
	}

	public void notifyMsgListChanged(final int type, final String tel) {
		handler.post(new Runnable() {
			public void run() {
				for (IUCTDataChangedListener l : listeners) {
					l.onMsgListChanged(type, tel);
				}
			}
		});
	}

	public void notifyTalkingChanged() {
		handler.post(new Runnable() {
			public void run() {
				for (IUCTDataChangedListener l : listeners) {
					l.onTalkingChanged();
				}
			}
		});
	}

	public void notifyOrgnazieChanged(final int reason) {
		handler.post(new Runnable() {
			public void run() {
				for (IUCTDataChangedListener l : listeners) {
					l.onOrganizeChanged(reason);
				}
			}
		});
	}

	public void notifyMsgModelChanged() {
		handler.post(new Runnable() {
			public void run() {
				for (IUCTDataChangedListener l : listeners) {
					l.onMsgModelChanged();
				}
			}
		});
	}
}
