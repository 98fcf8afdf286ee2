/*
 * Builds Android Handler messages and posts them. When bMoveOld is set, every queued message with
 * the same what is removed first. String arguments travel in the message's data Bundle under keys
 * "strArg_0", "strArg_1" and so on, and extra ints go under "arg1" to "arg3". getStrArg and
 * getIntArg read these keys back on the receiving side. Every send goes through a private wrapper
 * that logs a failed post and returns the handler's result.
 */
package com.android.uct.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

public class HandlerUtils {

    /**
     * A missing key or a stored null both come back as "", so callers never see null; for example,
     * sendMsg(h, false, w, 0, "a") followed by getStrArg(msg, 1) yields "".
     */
    public static String getStrArg(Message msg, int index) {
        String tmp = msg.getData().getString("strArg_" + index);
        return tmp == null ? "" : tmp;
    }

    /**
     * Reads the bundle key "arg" + index, not Message.arg1 or arg2, so index 2 finds the value the
     * seven-int sendMsg stored as "arg2"; a missing key gives 0.
     */
    public static int getIntArg(Message msg, int index) {
        return msg.getData().getInt("arg" + index);
    }

    /**
     * @param bMoveOld
     *            if true move the old message
     * @param what
     *            msg what
     * @param key
     * @param value
     * @return
     */
    public static boolean sendSerializableMsg(Handler handler,
            boolean bMoveOld, int what, String key, Serializable value) {
        // Clearing pending messages with this what before queuing means a repeated event replaces
        // the earlier one instead of stacking behind it.
        if (bMoveOld && handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage(what);
        Bundle bd = new Bundle();
        bd.putSerializable(key, value);
        msg.setData(bd);
        return sendMessage(handler, msg);
    }
    
    public static boolean sendEmptyMessageDelayed(Handler handler,
    		boolean bMoveOld, int what, long delayMillis) {
    	if (bMoveOld && handler.hasMessages(what)) {
    		handler.removeMessages(what);
    	}
    	Message msg = handler.obtainMessage(what);
    	// Only the what is set, so the delayed message carries no arguments or bundle.
    	return sendEmptyMessageDelayed(handler, msg, delayMillis);
    }

    public static boolean sendMsg(Handler handler, boolean bMoveOld, int what) {
        if (bMoveOld && handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage(what);
        return sendMessage(handler, msg);
    }

    public static boolean sendMsg(Handler handler, boolean bMoveOld, int what,
            int arg1, String... strArgs) {
        if (bMoveOld && handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        // arg2 is fixed at 0 in this overload; only the string arguments go into the bundle.
        Message msg = handler.obtainMessage(what, arg1, 0);
        for (int i = 0; i < strArgs.length; i++) {
            // getData creates the Bundle on first use and returns the same one afterwards, so
            // argument i lands under "strArg_" + i alongside the others.
            msg.getData().putString("strArg_" + i, strArgs[i]);
        }
        return sendMessage(handler, msg);
    }
    
    private static boolean sendEmptyMessageDelayed(Handler handler, Message msg, long delayMillis) {
    	boolean isSuccess = handler.sendMessageDelayed(msg, delayMillis);
    	if (!isSuccess) {
    		LogHelper.e("sendMessage return fail. msg = " + msg.toString());
    	}
        return isSuccess;
    }

    private static boolean sendMessage(Handler handler, Message msg) {
        // Handler.sendMessage returns false when the message cannot be queued, for example when
        // the target Looper is exiting; the failure is logged and passed back to the caller.
        boolean isSuccess = handler.sendMessage(msg);
        if (!isSuccess) {
            LogHelper.e("sendMessage return fail. msg = " + msg.toString());
        }
        return isSuccess;
    }

    public static boolean sendMsg(Handler handler, boolean bMoveOld, int what,
            int arg1, int arg2, String... strArgs) {
        if (bMoveOld && handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage(what, arg1, arg2);
        for (int i = 0; i < strArgs.length; i++) {
            msg.getData().putString("strArg_" + i, strArgs[i]);
        }
        return sendMessage(handler, msg);
    }

    public static boolean sendMsg(Handler handler, boolean bMoveOld, int what,
            Message msg) {
        // Here what is used only to clear the queue; the given msg is posted as it is, with its
        // own what.
        if (bMoveOld && handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        return sendMessage(handler, msg);
    }

    /**
     * Builds the same message as the matching sendMsg but returns it unsent. Any old messages are
     * already removed, so the caller can still change the message before sending it.
     */
    public static Message getMsg(Handler handler, boolean bMoveOld, int what,
            int arg1, int arg2, String... strArgs) {
        if (bMoveOld && handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage(what, arg1, arg2);
        for (int i = 0; i < strArgs.length; i++) {
            msg.getData().putString("strArg_" + i, strArgs[i]);
        }
        return msg;
    }

    public static boolean sendMsg(Handler handler, boolean bMoveOld, int what,
            int arg, int arg1, int arg2, int arg3, String... strArgs) {
        if (bMoveOld && handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        // The first int becomes Message.arg1, while arg1 to arg3 go into the bundle. For example,
        // sendMsg(h, false, w, 5, 6, 7, 8) gives msg.arg1 == 5, but getIntArg(msg, 1) == 6.
        Message msg = handler.obtainMessage(what, arg, 0);
        for (int i = 0; i < strArgs.length; i++) {
            msg.getData().putString("strArg_" + i, strArgs[i]);
        }
        msg.getData().putInt("arg1", arg1);
        msg.getData().putInt("arg2", arg2);
        msg.getData().putInt("arg3", arg3);

        return sendMessage(handler, msg);
    }
}
