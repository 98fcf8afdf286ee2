/*
 * A static logging facade that writes to Android Log under TAG. It also writes to log4j when
 * isSaveLog is set, and lib messages go to an optional listener. Each level method takes a stack
 * trace, and getMethodNames stores the caller's file or class, method and line in shared static
 * fields. createLog then reads those fields to build a "[file:method:line]" prefix. Because those
 * fields are shared between the two steps, the level methods are synchronized. In develop mode, i,
 * d, v, w and sy are sent to error output instead of their own level.
 */
package com.android.uct.utils;

import android.util.Log;

import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogHelper {
	public interface LogListener {
		public void lib(String log);
	}

	/**
	 * 用户设置 Tag
	 */
	protected static String TAG = "UctLib";
	/**
	 * 是否可以调试,false 不调试可以改为 false
	 */
	private static boolean mdebuggable = true;
	/**
	 * 是否使用开发模式显示日志,默认不使用 false
	 */
	private static boolean isDevelop = false;
	/**
	 * 带类名和方法名的前缀
	 */
	private static String className;// 类名
	/**
	 * These fields are overwritten on every log call and read by createLog right after; they are
	 * only consistent inside a synchronized level method.
	 */
	private static String methodName;// 方法名
	private static int lineNumber;// 行数
	/**
	 * 是否显示日志的文件名
	 */
	private static boolean isShowFileName = true;
	/**
	 * 日志监听接口
	 */
	private static LogListener logListener;
	/**
	 * 是否在本地写入日志
	 */
	private static boolean isSaveLog = false;
	/**
	 * log4j 日志记录器
	 */
	private static Logger logger = Logger.getLogger(TAG);

	/**
	 * 是否可以调试
	 * 
	 * @return
	 */
	public static boolean isDebuggable() {
		return mdebuggable;
	}

	/**
	 * 设置是否可以调试,false 不调试
	 * 
	 * @param debuggable
	 */
	public static void setDebuggable(boolean debuggable) {
		LogHelper.mdebuggable = debuggable;
	}

	public static boolean isDevelop() {
		return isDevelop;
	}

	public static boolean isSaveLog() {
		return isSaveLog;
	}

	public static void setSaveLog(boolean isSaveLog) {
		LogHelper.isSaveLog = isSaveLog;
	}

	public static void setDevelop(boolean isDevelop) {
		LogHelper.isDevelop = isDevelop;
	}

	/**
	 * Nothing is written unless isSaveLog is set. The logger was bound to TAG when the class
	 * loaded, and any level not listed falls back to info.
	 */
	private static void saveLog(Level level, String log) {
		if (isSaveLog()) {
			if (level == Level.DEBUG)
				logger.debug(log);
			else if (level == Level.INFO)
				logger.info(log);
			else if (level == Level.WARN)
				logger.warn(log);
			else if (level == Level.ERROR)
				logger.error(log);
			else
				logger.info(log);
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
	 * Not synchronized, since it builds its text from the exception's own stack rather than the
	 * shared caller fields. It writes to Android Log whatever the debuggable flag is.
	 */
	public static void e(String errorInfo, Exception e) {
		String errorMsg = getErrorMsg(errorInfo, e);
		saveLog(Level.ERROR, errorMsg);
		Log.e(TAG, errorMsg);
	}

	private static String getErrorMsg(String errorInfo, Exception e) {
		String result = "";
		// With a null exception the result is "", so errorInfo alone is never logged.
		if (e != null) {
			result = e.getLocalizedMessage() + "  " + errorInfo + "\r\n";
			StackTraceElement[] stackTranceElements = e.getStackTrace();
			if (stackTranceElements != null && stackTranceElements.length > 0) {
				for (int i = 0; i < stackTranceElements.length; i++) {
					StackTraceElement ste = stackTranceElements[i];
					String fileName = ste.getFileName();
					String className = ste.getClassName();
					int lineNumber = ste.getLineNumber();
					String methodName = ste.getMethodName();
					String errorMsg = "at " + className + "." + methodName + "(" + fileName + ":" + lineNumber + ")"
							+ "\r\n";
					result += errorMsg;
				}
			}
		}

		return result;
	}

	/**
	 * The Throwable is created in the level method, so index 0 is that method and index 1 is the
	 * code that called it.
	 */
	private static void getMethodNames(StackTraceElement[] sElements) {
		if (!isShowFileName)
			className = sElements[1].getClassName();
		else
			className = sElements[1].getFileName();
		methodName = sElements[1].getMethodName();
		lineNumber = sElements[1].getLineNumber();
	}

	// 一般log提示方法，不可以在程序中大范围使用该方法
	public static synchronized void e(String log) {
		// When a listener is set, the text also goes through lib. lib overwrites the caller fields
		// with its own trace, which is why they are captured again below, and the listener sees
		// "[e]" as the method name.
		if (null != logListener) {
			LogHelper.lib(log);
		}

		StackTraceElement[] sElements = new Throwable().getStackTrace();
		getMethodNames(sElements);
		String error = createLog(log);
		// Goes straight to log4j rather than through saveLog, so errors are written there even
		// when isSaveLog is false.
		Logger.getLogger(TAG).error(error);
		Log.e(TAG, error);
	}

	// 一般log提示方法，不可以在程序中大范围使用该方法
	public static synchronized void i(String log) {
		// develop returns true once it has logged the text at error level; the normal path is then
		// skipped.
		boolean isDeve = develop(log);
		if (isDeve)
			return;
		// With both debugging and saving off, nothing is logged.
		if (!isDebuggable() && !isSaveLog)
			return;
		String logInfo = null;
		StackTraceElement[] sElements = new Throwable().getStackTrace();
		getMethodNames(sElements);
		logInfo = createLog(log);
		saveLog(Level.INFO, logInfo);
		Log.i(TAG, logInfo);
	}

	/*
	 * 开发模式打印
	 */
	private static boolean develop(String log) {
		if (isDevelop()) {
			StackTraceElement[] sElements = new Throwable().getStackTrace();
			// Here the Throwable is created one frame deeper, so index 0 is develop, 1 is the
			// level method and 2 is the real caller. Dropping the first element makes
			// getMethodNames' index 1 land on that caller.
			getMethodNames(Arrays.copyOfRange(sElements, 1, sElements.length));
			String info = createLog(log);
			saveLog(Level.ERROR, info);
			Log.e(TAG, info);
			return true;
		}
		return false;
	}

	// 一般log提示方法，不可以在程序中大范围使用该方法
	public static synchronized void d(String log) {
		boolean isDeve = develop(log);
		if (isDeve)
			return;
		String msg = null;
		if (!isDebuggable() && !isSaveLog)
			return;
		StackTraceElement[] sElements = new Throwable().getStackTrace();
		getMethodNames(sElements);
		msg = createLog(log);
		saveLog(Level.DEBUG, msg);
		Log.d(TAG, msg);
	}

	// 一般log提示方法，不可以在程序中大范围使用该方法
	public static synchronized void v(String log) {
		boolean isDeve = develop(log);
		if (isDeve)
			return;
		if (!isDebuggable() && !isSaveLog)
			return;
		String msg = null;
		StackTraceElement[] sElements = new Throwable().getStackTrace();
		getMethodNames(sElements);
		msg = createLog(log);
		// Verbose text is stored in log4j at DEBUG level.
		saveLog(Level.DEBUG, msg);
		Log.v(TAG, msg);
	}

	// 一般log提示方法，不可以在程序中大范围使用该方法
	public static synchronized void w(String log) {
		boolean isDeve = develop(log);
		if (isDeve)
			return;
		if (!isDebuggable() && !isSaveLog)
			return;
		StackTraceElement[] sElements = new Throwable().getStackTrace();
		getMethodNames(sElements);
		String msg = createLog(log);
		saveLog(Level.WARN, msg);
		Log.w(TAG, msg);
	}

	/**
	 * Unlike the other level methods, develop mode is not checked, and the file copy is written at
	 * INFO.
	 */
	public static synchronized void wtf(String log) {
		if (!isDebuggable() && !isSaveLog)
			return;
		StackTraceElement[] sElements = new Throwable().getStackTrace();
		getMethodNames(sElements);
		String msg = createLog(log);
		saveLog(Level.INFO, msg);
		Log.wtf(TAG, msg);
	}

	public static synchronized void sy(String log) {
		boolean isDeve = develop(log);
		if (isDeve)
			return;
		if (!isDebuggable() && !isSaveLog)
			return;
		StackTraceElement[] sElements = new Throwable().getStackTrace();
		getMethodNames(sElements);
		String msg = createLog(log);
		saveLog(Level.INFO, msg);
		// print adds no newline, so messages follow one another on the same line unless the text
		// ends with one.
		System.out.print(TAG + " " + msg);
	}

	public static synchronized void lib(String log) {
		// Runs if any output is active: debug logging, saved logs or a listener.
		if (!isDebuggable() && !isSaveLog && logListener == null)
			return;

		StackTraceElement[] sElements = new Throwable().getStackTrace();
		getMethodNames(sElements);
		String msg = createLog(log);

		if (null != logListener) {
			StackTraceElement[] s = new Throwable().getStackTrace();
			// s[1] is the method that called lib, and the listener gets only its name without file
			// or line. A call from initJni arrives as "[initJni]UctVersion::...".
			String method = s[1].getMethodName();
			logListener.lib("[" + method + "]" + log);
		}

		saveLog(Level.INFO, msg);
		Log.i(TAG, msg);
	}

	/**
	 * Passing null stops forwarding; lib then logs only when debugging or saving is on.
	 */
	public static void setLogListener(LogListener mlogListener) {
		logListener = mlogListener;
	}
}
