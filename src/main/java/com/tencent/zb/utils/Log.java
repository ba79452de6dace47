/*
 * Wraps android.util.Log so that each message goes both to logcat at the matching level and to
 * LogRecorder under the same tag. The variants that take a Throwable hand it only to logcat.
 * setLoggerConfig accepts a path and does nothing with it.
 */
package com.tencent.zb.utils;

import logkit.record.core.api.LogRecorder;

public class Log {
	/**
	 * Compile-time switch: while it is true, each method writes to both sinks; set to false, every
	 * method becomes a no-op.
	 */
	public static final boolean ENABLED = true;
	
	public static void d(String tag, String msg) {
		if(ENABLED) {
		    android.util.Log.d(tag, msg);
			LogRecorder.record(tag, (Object) msg);
		}
	}

	public static void e(String tag, String msg) {
		if(ENABLED) {
		    android.util.Log.e(tag, msg);
			LogRecorder.record(tag, (Object) msg);
		}
	}

	public static void i(String tag, String msg) {
		if(ENABLED) {
		    android.util.Log.i(tag, msg);
			LogRecorder.record(tag, (Object) msg);
		}
	}

	public static void v(String tag, String msg) {
		if(ENABLED) {
		    android.util.Log.v(tag, msg);
			LogRecorder.record(tag, (Object) msg);
		}
	}

	public static void w(String tag, String msg) {
		if(ENABLED) {
		    android.util.Log.w(tag, msg);
			LogRecorder.record(tag, (Object) msg);
		}
	}
	
	/**
	 * Like the two-argument form, except that the Throwable reaches only logcat, so LogRecorder
	 * keeps no stack trace.
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if(ENABLED) {
		    android.util.Log.d(tag, msg, tr);
			LogRecorder.record(tag, (Object) msg);
		}
	}

	/**
	 * Logs to logcat at error level with the Throwable. LogRecorder receives only the
	 * message.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if(ENABLED) {
		    android.util.Log.e(tag, msg, tr);
			LogRecorder.record(tag, (Object) msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if(ENABLED) {
		    android.util.Log.i(tag, msg, tr);
			LogRecorder.record(tag, (Object) msg);
        }
	}

	public static void v(String tag, String msg, Throwable tr) {
		if(ENABLED) {
		    android.util.Log.v(tag, msg, tr);
			LogRecorder.record(tag, (Object) msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if(ENABLED) {
		    android.util.Log.w(tag, msg, tr);
			LogRecorder.record(tag, (Object) msg);
		}
	}

	public static void setLoggerConfig(String logPath) {

	}
}
