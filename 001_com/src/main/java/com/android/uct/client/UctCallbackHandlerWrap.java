/*
 * Moves each engine event off the thread that reports it and onto the main thread, by wrapping the
 * matching listener call in a Runnable that one main-looper Handler runs later. Every
 * int-returning method gives 0 once the Runnable is queued and -1 when the Handler refuses it, so
 * the caller learns only whether the event was queued, not what the listener did with it. The call
 * and media-start events pass their server address through orServer, which falls back to uctSvcIp
 * when the engine sent none. That fallback is read when the Runnable runs, not when the event is
 * posted.
 */
package com.android.uct.client;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Hands each event of the service, which arrives on a binder or engine thread, to the listener
 * registry on the main looper. Returns 0 once the event is posted.
 */
final class UctCallbackHandlerWrap {
	/**
	 * Every event goes to this one listener, which is fixed at construction and captured by each
	 * posted Runnable.
	 */
	private final UCTListenerStub listener;
	/**
	 * Bound to the main looper, so listener calls run on the main thread one at a time, in the
	 * order they were posted, whichever thread calls in.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** the login server, which serves the media when an event names none */
	String uctSvcIp;

	UctCallbackHandlerWrap(UCTListenerStub listener) {
		this.listener = listener;
	}

	/**
	 * Handler.post returns false when the main looper is quitting; that becomes -1, and the event
	 * never reaches the listener.
	 */
	private int post(Runnable event) {
		return handler.post(event) ? 0 : -1;
	}

	/**
	 * An empty or null ip falls back to uctSvcIp, unless that is null too, in which case ip comes
	 * back as given. A non-empty ip is always kept. Example: ip null with uctSvcIp set gives
	 * uctSvcIp; ip empty with uctSvcIp null gives the empty ip.
	 */
	private String orServer(String ip) {
		return TextUtils.isEmpty(ip) && uctSvcIp != null ? uctSvcIp : ip;
	}

	int UCT_LoginCfm(int result, String tel, long svcTime) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_LoginCfm(result, tel, svcTime);
			}
		});
	}

	int UCT_GCallMoCfm(int ret) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_GCallMoCfm(ret);
			}
		});
	}

	int UCT_GCallMtInd(int ret, int alert, String gid, String talker) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_GCallMtInd(ret, alert, gid, talker);
			}
		});
	}

	int UCT_GCallPressCfm(int ret) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_GCallPressCfm(ret);
			}
		});
	}

	int UCT_GCallPressChagInd(int ret, String talker, String name) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_GCallPressChagInd(ret, talker, name);
			}
		});
	}

	int UCT_GCallPressRelCfm(int ret) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_GCallPressRelCfm(ret);
			}
		});
	}

	int UCT_GCallRelInd(int ret, String gid) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_GCallRelInd(ret, gid);
			}
		});
	}

	int UCT_LocalRingReq(int id) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_LocalRingReq(id);
			}
		});
	}

	int UCT_LocalRingStop() {
		return post(new Runnable() {
			public void run() {
				listener.UCT_LocalRingStop();
			}
		});
	}

	int UCT_Printf(String msg) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_Printf(msg);
			}
		});
	}

	int UCT_QueryGDataInd(String gid, int state) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_QueryGDataInd(gid, state);
			}
		});
	}

	int UCT_QueryUDataInd(String uid, int state) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_QueryUDataInd(uid, state);
			}
		});
	}

	int UCT_SCallMoCfm(String tel, String videoIp) {
		return post(new Runnable() {
			public void run() {
				// The fallback is evaluated inside run on the main thread, so a uctSvcIp assigned
				// after posting but before delivery is the one used.
				listener.UCT_SCallMoCfm(tel, orServer(videoIp));
			}
		});
	}

	int UCT_SCallMtInd(String calling, String dn, int isVideo, String mpIp, String name) {
		return post(new Runnable() {
			public void run() {
				// Only mpIp gets the fallback; calling, dn and name reach the listener unchanged.
				listener.UCT_SCallMtInd(calling, dn, isVideo, orServer(mpIp), name);
			}
		});
	}

	int UCT_SCallMtInterceptionInd(int ret, String calling, String name) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_SCallMtInterceptionInd(ret, calling, name);
			}
		});
	}

	int UCT_SCallRelInd(int cause) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_SCallRelInd(cause);
			}
		});
	}

	int UCT_UctGDataInd() {
		return post(new Runnable() {
			public void run() {
				listener.UCT_UctGDataInd();
			}
		});
	}

	int UCT_VideoDownStatus(int status, String msg) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_VideoDownStatus(status, msg);
			}
		});
	}

	int UCT_VideoUpInd(String calling) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_VideoUpInd(calling);
			}
		});
	}

	int UCT_VideoUpStatus(int status, String msg) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_VideoUpStatus(status, msg);
			}
		});
	}

	int UCT_VideoDownInd(String tel, String pushIp) {
		return post(new Runnable() {
			public void run() {
				// pushIp gets the same fallback, making this the third and last event that uses
				// orServer.
				listener.UCT_VideoDownInd(tel, orServer(pushIp));
			}
		});
	}

	int UCT_COOM_Notify(int type, int a0, int a1, int a2, String s0, String s1, String s2) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_COOM_Notify(type, a0, a1, a2, s0, s1, s2);
			}
		});
	}

	int UCT_ModifyPwdCfm(int ret) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_ModifyPwdCfm(ret);
			}
		});
	}

	int UCT_GetUctGrpDataFormIdx(int result, int subType, String gid) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_GetUctGrpDataFormIdx(result, subType, gid);
			}
		});
	}

	int UCT_ImDataInd(String src, String dst, String text) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_ImDataInd(src, dst, text);
			}
		});
	}

	/**
	 * The Runnable holds the caller's array itself, so any change to content before delivery would
	 * reach the listener.
	 */
	int UCT_ImDataColorInd(String src, String dst, int msgid, int flagId, int subType, byte[] content) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_ImDataColorInd(src, dst, msgid, flagId, subType, content);
			}
		});
	}

	int UCT_GroupOnLineStateChanged(int result, String gid, String gname, int state, int all, int online) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_GroupOnLineStateChanged(result, gid, gname, state, all, online);
			}
		});
	}

	int UCT_PhoneComment(String dst, String src, byte[] infoIn, String infoOut, int len) {
		return post(new Runnable() {
			public void run() {
				listener.UCT_PhoneComment(dst, src, infoIn, infoOut, len);
			}
		});
	}

	/**
	 * These listener-side notices return nothing, so the post result is dropped and a refused post
	 * loses the event without any sign.
	 */
	void onBluetoothHeadsetStatusChanged(boolean on) {
		post(new Runnable() {
			public void run() {
				listener.onBluetoothHeadsetStatusChanged(on);
			}
		});
	}

	void onLocationChanged(Location location) {
		post(new Runnable() {
			public void run() {
				listener.onLocationChanged(location);
			}
		});
	}

	/**
	 * Connect and disconnect notices go through the same queue as engine events, so the listener
	 * sees them in posting order relative to those events.
	 */
	void onUCTServiceConnected() {
		post(new Runnable() {
			public void run() {
				listener.onUCTServiceConnected();
			}
		});
	}

	void onUctServiceDisconnected() {
		post(new Runnable() {
			public void run() {
				listener.onUctServiceDisconnected();
			}
		});
	}
}
