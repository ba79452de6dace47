/*
 * Wraps an app's package name and version string, derives a short version when constructed, and
 * compares that version against a TestTask's version in equals. The derived realVersion can be
 * null, and equals then returns false.
 */
package com.tencent.zb.models;

import com.tencent.zb.utils.Log;

public class TestApp {
	
	public String TAG = "TestApp";
	public String packageName;
	public String fullVersion;
	public String realVersion;
	public int taskType;
	
	public TestApp(String packageName, String fullVersion) {
		this.packageName = packageName;
		this.fullVersion = fullVersion;
		this.realVersion = getRealVersion(fullVersion);
	}
	
	/**
	 * fullVersion must be non-null. With an underscore and three or more parts, this takes the
	 * second part, so "a_1.2_b" gives "1.2"; with exactly two parts, such as "a_1.2", it returns
	 * null; with no underscore, it returns the string unchanged.
	 */
	private String getRealVersion(String fullVersion) {
		Log.d(TAG, "fullVersion:" + fullVersion);
		String realVersion = "";
		if (fullVersion.contains("_")) {
			String[] array = fullVersion.split("_");
			if (array != null && array.length > 2) {
				realVersion = array[1];
			} else {
				return null;
			}
		} else {
			realVersion = fullVersion;
		}
		return realVersion;
	}

	@Override
	public boolean equals(Object o) {
		boolean b = false;
		// Only TestTask arguments can match; any other object, including another TestApp, yields
		// false.
		if (o instanceof TestTask) {
			TestTask mTask = (TestTask) o;
			String ver1 = mTask.getVersion();
			String ver2 = this.realVersion;
			if (ver2 == null) {
				return false;
			}
			Log.d(TAG, "compare version, ver1:" + ver1 + ", ver2:" + ver2 + ", taskType:" + mTask.getSubType());
			if (ver2.equals(ver1)) {
				b = true;
			} else {
				// Compares dot-separated numeric parts over the shorter length: task "1.2" against
				// app "1.3" gives true (2 < 3), "1.4" against "1.3" gives false, and "1.2" against
				// "1.2.5" matches on every shared part and falls through to true.
				String[] array1 = ver1.split("\\.");
				String[] array2 = ver2.split("\\.");
				int length = 0;
				if (array1.length > array2.length) {
					length = array2.length;
				} else {
					length = array1.length;
				}
				Log.d(TAG, "version length is:" + length);
				try {
					for (int i = 0; i < length; i++) {
						int v1 = Integer.valueOf(array1[i]);
						int v2 = Integer.valueOf(array2[i]);
						if (v1 == v2) {
							continue;
						} else {
							Log.d(TAG, "compare v1, v2:" + v1 + ", " + v2);
							return v1 < v2;
						}
					}
				} catch (Exception e) {
					// A non-numeric part ends the loop here, and the result is still true.
					Log.d(TAG, "equal version : " + e.toString());
				}
				b = true;
			}
		}
		return b;
	}

	public String getFullVersion() {
		return fullVersion;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRealVersion() {
		return realVersion;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setFullVersion(String fullVersion) {
		this.fullVersion = fullVersion;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRealVersion(String realVersion) {
		this.realVersion = realVersion;
	}

	@Override
	public String toString() {
		return "packageName:" + packageName + ", fullVersion:" + fullVersion
				+ ", realVersion" + realVersion + ", taskType:" + taskType;
	}

	public TestApp(String packageName, String fullVersion, int taskType) {
		super();
		this.packageName = packageName;
		this.fullVersion = fullVersion;
		this.realVersion = getRealVersion(fullVersion);
		this.taskType = taskType;
	}
	
}
