/*
 * Gathers the non-empty regular files under a directory tree into the static files list.
 */
package com.tencent.zb.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CrowdLogFilter {
    public static final String TAG = "CrowdLogFilter";
    /**
     * Created by the constructor, so an instance must exist before getLogFiles is called; every
     * call appends to this same list, so files from earlier calls stay in it.
     */
    public static List<File> files;

    public CrowdLogFilter() {
        files = new ArrayList<File>();
    }

    public static List<File> getLogFiles(File file) {
        Log.d(TAG, "log file: " + file.toString() + ", is exist: " + file.exists() + ", is directory: " + file.isDirectory());
        if (file.isDirectory() && file.listFiles() != null) {
            Log.d(TAG, "log file count:" + file.listFiles().length);
            for (File f : file.listFiles()) {
                if (f.isDirectory()) {
                    // The recursive result is ignored because files in sub-directories are added
                    // to the shared list directly; zero-length files are skipped.
                    getLogFiles(f);
                } else {
                    if (f.length() > 0) {
                        Log.d(TAG, "log file: " + f.toString() + " added");
                        files.add(f);
                    } else {
                        Log.d(TAG, "log file size is 0, ignore:" + f.getName());
                    }
                }
            }
        }
        return files;
    }
}
