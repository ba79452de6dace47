/*
 * Sets up log4j on Android to write DEBUG-level output to the file at AppSettings.LOG_PATH,
 * creating the file first if it is missing, and hands out named loggers; the configurator and the
 * last logger handed out stay in public static fields.
 */
package com.tencent.zb.utils;

import com.tencent.zb.AppSettings;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class Log4jConfigure {
	private static final String TAG = "Log4jConfigure";

	public static Logger mLogger = null;
	public static LogConfigurator mLogConfigurator = null;

	public static LogConfigurator configure() {
		mLogConfigurator = new LogConfigurator();
		
		String fileName = AppSettings.LOG_PATH;
		File file = new File(fileName);
		// A failed create is only logged; configuration still goes on with the same path.
		if (!file.exists()) {
			android.util.Log.d(TAG, "log file not exist, create it");
			try {
				file.createNewFile();
			} catch (IOException e) {
				android.util.Log.d(TAG, "create log file error: " + e.toString());
				e.printStackTrace();
			}
		}
		mLogConfigurator.setFileName(fileName);
		mLogConfigurator.setRootLevel(Level.DEBUG);
		mLogConfigurator.setLevel("org.apache", Level.DEBUG);
		mLogConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
		// 5 × 1024 × 1024 = 5,242,880 bytes per file, with up to 10 rolled backups kept.
		mLogConfigurator.setMaxFileSize(1024 * 1024 * 5);
		mLogConfigurator.setImmediateFlush(true);
		mLogConfigurator.setMaxBackupSize(10);
		mLogConfigurator.configure();
		return mLogConfigurator;
	}

	public static Logger getLogger(String name) {
		mLogger = Logger.getLogger(name);
		return mLogger;
	}
}
