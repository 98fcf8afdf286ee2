/*
 * Static logging front end that tags each message with the caller's location as [file:method:line]
 * and writes it to Android's log and, depending on flags, to a log4j logger. Public methods
 * capture a stack trace, copy the caller's frame into shared static fields and build the text from
 * them, so those two steps run under the PrintLog class lock. Develop mode sends messages through
 * at error level. Debuggable or save-log lets normal output through, and save-log decides whether
 * levels other than error reach log4j. An optional listener also receives messages passed to lib.
 */
package com.android.uct.utils;

import android.util.Log;

import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PrintLog {
	protected static String TAG = "AndroidApp";
	/**
	 * className, methodName and lineNumber are scratch state shared by all callers; getMethodNames
	 * fills them and createLog reads them.
	 */
	private static String className;
	private static String methodName;
	private static int lineNumber;
	// 若显示文件名，则为TRUE ，显示类名则为FALSE
	private static boolean isShowFileName = true;
	private static LogListener logListener;
	private static boolean mdebuggable = true;
	private static boolean isDevelop = false;
	private static boolean isSaveLog = false;
	private static Logger logger = Logger.getLogger(TAG);

	public static boolean isDebuggable() {
		return mdebuggable;
	}

	public static void setDebuggable(boolean debuggable) {
		PrintLog.mdebuggable = debuggable;
	}

	public static boolean isDevelop() {
		return isDevelop;
	}

	public static boolean isSaveLog() {
		return isSaveLog;
	}

	public static void setSaveLog(boolean isSaveLog) {
		PrintLog.isSaveLog = isSaveLog;
	}

	public static void setDevelop(boolean isDevelop) {
		PrintLog.isDevelop = isDevelop;
	}

	/**
	 * Errors always reach log4j; other levels do so only while isSaveLog is on. A level not
	 * matched below is written as info.
	 */
	private static void saveLog(Level level, String message) {
		if (!isSaveLog() && level != Level.ERROR) {
			return;
		}
		if (level == Level.DEBUG) {
			logger.debug(message);
		} else if (level == Level.INFO) {
			logger.info(message);
		} else if (level == Level.WARN) {
			logger.warn(message);
		} else if (level == Level.ERROR) {
			logger.error(message);
		} else {
			logger.info(message);
		}
	}

	private static String createLog(String log) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append(className);
		buffer.append(":");
		buffer.append(methodName);
		buffer.append(":");
		buffer.append(lineNumber);
		buffer.append("]");
		buffer.append(log);
		return buffer.toString();
	}

	/**
	 * No flag or develop mode affects this method; it always logs.
	 */
	public static void e(String message, Exception e) {
		String errorMsg = getErrorMsg(message, e);
		saveLog(Level.ERROR, errorMsg);
		Log.e(TAG, errorMsg);
	}

	/**
	 * With a null exception the result is empty, so the message is dropped too. Otherwise, for
	 * message msg and exception text boom, it builds "boom  msg" followed by one "at
	 * Class.method(File.java:line)" line per stack frame, each ending in CRLF.
	 */
	private static String getErrorMsg(String message, Exception e) {
		String result = "";
		if (e != null) {
			result = e.getLocalizedMessage() + "  " + message + "\r\n";
			StackTraceElement[] stackTranceElements = e.getStackTrace();
			if (stackTranceElements != null && stackTranceElements.length > 0) {
				for (int i = 0; i < stackTranceElements.length; i++) {
					StackTraceElement ste = stackTranceElements[i];
					String fileName = ste.getFileName();
					String className = ste.getClassName();
					int lineNumber = ste.getLineNumber();
					String methodName = ste.getMethodName();
					String errorMsg = "at " + className + "." + methodName
							+ "(" + fileName + ":" + lineNumber + ")" + "\r\n";
					result += errorMsg;
				}
			} else {
				return result;
			}
		}
		return result;
	}

	/**
	 * Frame 0 is the method that created the Throwable, so frame 1 is the caller of that method.
	 */
	private static void getMethodNames(StackTraceElement[] sElements) {
		if (!isShowFileName) {
			className = sElements[1].getClassName();
		} else {
			className = sElements[1].getFileName();
		}
		methodName = sElements[1].getMethodName();
		lineNumber = sElements[1].getLineNumber();
	}

	/**
	 * When a listener is set, the message is also passed through lib first, so it reaches the
	 * listener.
	 */
	public static void e(String message) {
		if (logListener != null) {
			lib(message);
		}
		String error;
		synchronized (PrintLog.class) {
			getMethodNames(new Throwable().getStackTrace());
			error = createLog(message);
		}
		saveLog(Level.ERROR, error);
		Log.e(TAG, error);
	}

	/**
	 * Develop mode takes over entirely. Otherwise nothing is written unless debugging or saving is
	 * on. With only saving on, the message still goes to Android's log as well.
	 */
	public static synchronized void i(String message) {
		boolean isDeve = develop(message);
		if (isDeve) {
			return;
		}
		if (!isDebuggable() && !isSaveLog) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		String logInfo = createLog(message);
		saveLog(Level.INFO, logInfo);
		Log.i(TAG, logInfo);
	}

	/**
	 * When develop mode is on, it logs at error level and returns true, telling the caller to
	 * stop.
	 */
	private static synchronized boolean develop(String message) {
		if (isDevelop()) {
			// Skip this frame so the location is that of the public method's caller.
			StackTraceElement[] sElements = new Throwable().getStackTrace();
			getMethodNames(Arrays.copyOfRange(sElements, 1, sElements.length));
			String info = createLog(message);
			saveLog(Level.ERROR, info);
			Log.e(TAG, info);
			return true;
		}
		return false;
	}

	public static synchronized void d(String message) {
		boolean isDeve = develop(message);
		if (isDeve) {
			return;
		}
		String msg = null;
		if (!isDebuggable() && !isSaveLog) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		msg = createLog(message);
		saveLog(Level.DEBUG, msg);
		Log.d(TAG, msg);
	}

	public static synchronized void v(String message) {
		boolean isDeve = develop(message);
		if (isDeve) {
			return;
		}
		if (!isDebuggable() && !isSaveLog) {
			return;
		}
		String msg = null;
		getMethodNames(new Throwable().getStackTrace());
		msg = createLog(message);
		// Verbose messages are saved to log4j at debug level.
		saveLog(Level.DEBUG, msg);
		Log.v(TAG, msg);
	}

	public static synchronized void w(String message) {
		boolean isDeve = develop(message);
		if (isDeve) {
			return;
		}
		if (!isDebuggable() && !isSaveLog) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		String msg = createLog(message);
		saveLog(Level.WARN, msg);
		Log.w(TAG, msg);
	}

	/**
	 * Unlike the other level methods, this one ignores develop mode, and it saves to log4j at info
	 * level.
	 */
	public static synchronized void wtf(String message) {
		if (!isDebuggable() && !isSaveLog) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		String msg = createLog(message);
		saveLog(Level.INFO, msg);
		Log.wtf(TAG, msg);
	}

	public static synchronized void sy(String message) {
		boolean isDeve = develop(message);
		if (isDeve) {
			return;
		}
		if (!isDebuggable() && !isSaveLog) {
			return;
		}
		getMethodNames(new Throwable().getStackTrace());
		String msg = createLog(message);
		saveLog(Level.INFO, msg);
		// print adds no newline, so messages from consecutive calls run together on standard
		// output.
		System.out.print(TAG + " " + msg);
	}

	/**
	 * Returns early only when debugging, saving and the listener are all off. The listener is
	 * called outside the class lock and gets [method]message, which carries only the caller's
	 * method name.
	 */
	public static void lib(String message) {
		if (!isDebuggable() && !isSaveLog && logListener == null) {
			return;
		}
		String msg;
		synchronized (PrintLog.class) {
			getMethodNames(new Throwable().getStackTrace());
			msg = createLog(message);
		}
		if (logListener != null) {
			StackTraceElement[] sElements = new Throwable().getStackTrace();
			String methodName = sElements[1].getMethodName();
			logListener.lib("[" + methodName + "]" + message);
		}
		saveLog(Level.INFO, msg);
		Log.i(TAG, msg);
	}

	public static void setLogListener(LogListener mlogListener) {
		logListener = mlogListener;
	}

	public interface LogListener {
		public void lib(String message);
	}
}
