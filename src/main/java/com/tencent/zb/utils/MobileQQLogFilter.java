/*
 * Selects log files and log lines that fall inside a start–end time window. The constructor turns
 * the window into one file-name pattern per hour (yy.MM.dd.HH plus .log). getLogFiles walks a
 * directory tree and keeps non-empty files whose names contain any of those patterns. accept
 * classifies each line by the timestamp before its first '|', and acceptFunc by a fixed marker.
 */
package com.tencent.zb.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MobileQQLogFilter implements ILogContentFilter {
	private static final String TAG = "MobileQQLogFilter";
	private static final String DATE_FORMAT = "yy.MM.dd.HH";
	/**
	 * Shared by every recursive getLogFiles call and never cleared, so results pile up across
	 * calls on the same instance.
	 */
	private List files = new ArrayList();
	private long mStartTime;
	private long mEndTime;

	List mPatterns;


	
	private FilenameFilter mNameFilter = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String name) {
			
			// Case-insensitive substring match; the constructor fills mPatterns before the filter
			// can be used.
			for (String pattern : (List<String>) mPatterns)
			{
				if(name.toLowerCase(Locale.US).contains(pattern.toLowerCase(Locale.US)))
				{
					return true;
				}
			}
			
			return false;
		}
	};

	public MobileQQLogFilter(long start, long end) {
		this.mStartTime = start;
		this.mEndTime = end;
		
		mPatterns = getLogFilePattern();
	}

	private List getLogFilePattern() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);

		Calendar sCal = Calendar.getInstance();
		Calendar eCal = Calendar.getInstance();

		sCal.setTimeInMillis(mStartTime);
		eCal.setTimeInMillis(mEndTime);

		setTimeInZero(sCal);
		setTimeInZero(eCal);

		// The do-while always yields at least one pattern. Example: start 10:20 and end 12:05
		// become 10:00 and 12:00; 10:00 and 11:00 are added, then 12:00 fails end > sCal, so the
		// 12 hour gets no pattern.
		long end = eCal.getTimeInMillis();
		List patterns = new ArrayList();
		do {

			String pattern = sdf.format(sCal.getTime()) + LOG_EXTEN;

			patterns.add(pattern);

			sCal.add(Calendar.HOUR, 1);
		} while (end > sCal.getTimeInMillis());

		for (String pattern : (List<String>) patterns) {
			Log.d(TAG, "Patterns: " + pattern);
		}

		return patterns;

	}

	private void setTimeInZero(Calendar cal) {

		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
	}

	private static final String LOG_FUNC_TAG = "ravendiff";
	private static final String LOG_EXTEN = ".log";


	@Override
	public FilterResult accept(String line) {


		int sIndex = line.indexOf("|");

		// sIndex > 0 skips lines with no '|' and lines with an empty prefix; parse reads from the
		// start of the prefix.
		if (sIndex > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss",
					Locale.US);
			try {
				Date date = sdf.parse(line.substring(0, sIndex));

				long logTime = date.getTime();

				// Both bounds are inclusive; a parsed time outside them gives INVALID, while a
				// missing or unparseable time gives UNKNOW.
				if (mStartTime <= logTime && logTime <= mEndTime) {
					return FilterResult.HIT;
				}

				else
					return FilterResult.INVALID;

			} catch (ParseException e) {
				return FilterResult.UNKNOW;
			}

		}

		return FilterResult.UNKNOW;
	}

	@Override
	public FilterResult acceptFunc(String line) {
		if (line.contains(LOG_FUNC_TAG))
			return FilterResult.HIT;
		else
			return FilterResult.UNKNOW;
	}

	@Override
	public List getLogFiles(File dir) {
		Log.d(TAG, "log file: " + dir.toString() + ", is exist: "
				+ dir.exists() + ", is directory: :" + dir.isDirectory());
		if (dir.isDirectory()) {

			if (dir.listFiles() == null)
				return files;

			Log.d(TAG, "log file size:" + dir.listFiles().length);

			for (File tmp : dir.listFiles()) {
				if (tmp.isDirectory()) {
					getLogFiles(tmp);
				} else if (mNameFilter.accept(dir, tmp.getName())) {
					if(tmp.length() > 0){
						Log.d(TAG, "log file: " + tmp.toString() + " added");
						files.add(tmp);
					}else{
						Log.d(TAG, "log file size is 0, pass:" + tmp.getName());
					}
				}
			}
		}
		return files;
	}

}
