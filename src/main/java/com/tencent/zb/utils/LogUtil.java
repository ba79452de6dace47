/*
 * Copies device log files from SD-card directories into a destination directory, optionally
 * skipping each file's head and rewriting a tag in its early part, and also zips, deletes
 * recursively and copies the ANR trace file. getLogSize takes a size snapshot of every filtered
 * log file in two semicolon-separated directory lists. collectLog later walks the same lists
 * through getLogContentFromDir, which filters files by modification time and passes each one, with
 * that size map, to getLogContentFromFile. writeZip recurses through a tree on behalf of
 * fileToZip, closeStream flushes and closes the streams the copy methods open, and exec runs the
 * shell copy used by getTraceLogByCmd.
 */
package com.tencent.zb.utils;

import android.os.Environment;

import com.tencent.zb.AppSettings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUtil {

    public static final String TAG = "LogUtil";

    /**
     * Flushes first when the stream is also Flushable, so buffered output reaches the file before
     * closing. Null is ignored, an IOException from either call is swallowed, and if flush throws,
     * close is not attempted.
     */
    public static void closeStream(Closeable inputStream) {
        if (null != inputStream) {
            try {
                if (inputStream instanceof Flushable) {
                    ((Flushable) inputStream).flush();
                }
                inputStream.close();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Nests each argument under the previous one through File, so join("a", "b", "c") yields
     * "a/b/c" with Unix separators; with no arguments it returns null.
     */
    public static String join(String... args) {
        File file = null;
        for (String item : args) {
            if (null == file) {
                file = new File(item);
            } else {
                file = new File(file, item);
            }
        }
        if (null != file) {
            return file.getPath();
        } else {
            return null;
        }
    }

    /**
     * parentPath is the entry-name prefix: a directory appends its own name and a separator before
     * recursing, so zipping directory "logs" holding "a.txt" with prefix "" gives entry
     * "logs/a.txt". Directories get no entry of their own, so empty ones do not appear, and a
     * nonexistent file is silently skipped.
     */
    public static void writeZip(File file, String parentPath, ZipOutputStream zos) {
        if (file.exists()) {
            if (file.isDirectory()) {
                String _path = parentPath + file.getName() + File.separator;
                File[] files = file.listFiles();
                // listFiles returns null when the directory cannot be read; that subtree is then
                // left out.
                if (files == null) {
                    return;
                }
                for (File f : files) {
                    writeZip(f, _path, zos);
                }
            } else {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    ZipEntry ze = new ZipEntry(parentPath + file.getName());
                    zos.putNextEntry(ze);
                    byte[] content = new byte[1024];
                    int len;
                    while ((len = fis.read(content)) != -1) {
                        zos.write(content, 0, len);
                        zos.flush();
                    }
                } catch (FileNotFoundException e) {
                    // Errors are caught per file, so one unreadable file is logged and the rest of
                    // the archive is still written.
                    Log.e(TAG, "Can not found file", e);
                } catch (IOException e) {
                    Log.e(TAG, "IO error", e);
                } finally {
                    closeStream(fis);
                }
            }

        }
    }

    /**
     * Returns false only when the source is missing; otherwise it returns true even if writeZip
     * logged failures for individual files. Any existing file at the target path is deleted first,
     * and the empty prefix makes a source directory's own name the top-level folder in the
     * archive.
     */
    public static boolean fileToZip(String fromFileStr, String toZipPath) {
        File sourceFile = new File(fromFileStr);
        if (!sourceFile.exists()) {
            return false;
        } else {
            FileOutputStream fos = null;
            ZipOutputStream zos = null;
            try {
                File zipFile = new File(toZipPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                fos = new FileOutputStream(zipFile);
                zos = new ZipOutputStream(new BufferedOutputStream(
                        fos));
                writeZip(sourceFile, "", zos);
            } catch (FileNotFoundException e) {
                // Failing to open the target file surfaces as an unchecked exception rather than a
                // false result.
                throw new RuntimeException(e);
            } finally {
                // closing the zip stream also closes the underlying file stream
                closeStream(zos);
            }
            return true;
        }
    }

    /**
     * Copies logSrc into logDst under the same name and returns the number of bytes copied. The
     * head to skip is the recorded size minus logSizeBeforeStart, clamped at 0: with 5000 in the
     * map and logSizeBeforeStart 2000, the first 3000 bytes are skipped. A negative
     * logSizeBeforeStart means no skip.
     */
    public static long getLogContentFromFile(File logSrc, File logDst, long taskStartRawOffset, long logSizeBeforeStart, HashMap<String, Long> logSizeMap, int mode) {
        InputStream istream = null;
        OutputStream ostream = null;
        long total = 0;
        long offset = 0L;
        long offsize = 0L; // size of this log file recorded in the size map
        // Files missing from the map, or a null map, are copied from the start with offsize 0.
        if (logSizeMap != null && logSizeMap.containsKey(logSrc.getName())) {
            offsize = logSizeMap.get(logSrc.getName());
            if (logSizeBeforeStart >= 0) {
                offset = offsize - logSizeBeforeStart;
                if (offset < 0) {
                    offset = 0;
                }
            }
        }
        Log.w(TAG, "log file: " + logSrc.toString() + ", offsize: " + offsize + ", offsetCorrect: " + offset +
                ", logSizeBeforeStart: " + logSizeBeforeStart);
        try {
            long startTime = System.currentTimeMillis();
            istream = new FileInputStream(logSrc);
            String name = logSrc.getName();
            File file = new File(logDst, name);
            ostream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // skip may consume fewer bytes than requested, so it is repeated until the whole
            // offset is used up.
            while (offset > 0) {
                long skip = istream.skip(offset);
                if (skip != -1) {
                    offset -= skip;
                } else {
                    throw new RuntimeException(logSrc + ": unexpected EOF");
                }
            }

            // content written before the task start gets the crowd tag replaced
            long copySize = 0;
            while ((length = istream.read(buffer)) > 0) {
                // Only mode 0 rewrites, and only while copySize is below logSizeBeforeStart (or
                // below offsize when that is negative). The test runs per 1 KB chunk, so a chunk
                // that starts under the limit is rewritten whole: with a limit of 1500, the chunks
                // starting at 0 and 1024 are both rewritten, which covers bytes up to 2048.
                if ((logSizeBeforeStart > 0 && copySize < logSizeBeforeStart && mode == 0) ||
                        (logSizeBeforeStart < 0 && copySize < offsize && mode == 0)) {
                    // ISO-8859-1 maps every byte to exactly one char and back, so bytes other than
                    // the tag are written unchanged; a tag split across two chunks is not matched.
                    byte[] replace = new String(buffer, 0, length, "ISO-8859-1").replace(AppSettings.logCrowdTag, AppSettings.logCrowdTagReplace).getBytes("ISO-8859-1");
                      ostream.write(replace, 0, replace.length);
                } else {
                    ostream.write(buffer, 0, length);
                }
                copySize += length;
            }
            total = copySize;

            // An empty copy is removed so the destination holds only files with content.
            if (total <= 0) {
                file.delete();
            }
            long endTime = System.currentTimeMillis();
            Log.e(TAG, "log file: " + logSrc.toString() + ", scan total time: " + (endTime - startTime));
        } catch (Exception e) {
            Log.d(TAG, "dump: " + logSrc.getAbsolutePath() + " fail", e);
        } finally {
            closeStream(istream);
            closeStream(ostream);
        }
        return total;
    }

    /**
     * Maps each filtered file's bare name to its current length, across both lists resolved under
     * the SD card root; a same-named file found later overwrites the earlier entry. Empty segments
     * are skipped, and an unmounted external storage yields an empty map.
     */
    public static HashMap<String, Long> getLogSize(String logPath, String logPathList) {
        HashMap<String, Long> logMap = new HashMap<String, Long>();
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return logMap;
        }
        String[] logPathArray = logPath.split(";");
        String[] logPathListArray = logPathList.split(";");
        for (int i = 0; i < logPathArray.length; i++) {
            File logDir = null;
            if (logPathArray[i] != null && !"".equals(logPathArray[i])) {
                logDir = new File(DeviceUtil.getSDCardPath() + logPathArray[i]);
            }
            if (logDir != null && !"".equals(logDir)) {
                new CrowdLogFilter();
                for (File logFile : CrowdLogFilter.getLogFiles(logDir)) {
                    logMap.put(logFile.getName(), logFile.length());
                    Log.i(TAG, "Find :" + logFile.getName() + ", Size: " + logFile.length());
                }
            }
        }
        for (int i = 0; i < logPathListArray.length; i++) {
            File logDir = null;
            if (logPathListArray[i] != null && !"".equals(logPathListArray[i])) {
                logDir = new File(DeviceUtil.getSDCardPath() + logPathListArray[i]);
            }
            if (logDir != null && !"".equals(logDir)) {
                new CrowdLogFilter();
                for (File logFile : CrowdLogFilter.getLogFiles(logDir)) {
                    logMap.put(logFile.getName(), logFile.length());
                    Log.i(TAG, "Find :" + logFile.getName() + ", Size: " + logFile.length());
                }
            }
        }
        Log.d(TAG, "map:" + logMap.toString());
        return logMap;
    }

    /**
     * Resolves logPath under the SD card root and sums the bytes copied from each filtered file.
     * It returns -1 for an empty path, and collectLog adds that value to its total as it is.
     */
    public static long getLogContentFromDir(String logPath, File logDst, long taskStartRawOffset, long logSizeBeforeStart, HashMap<String, Long> logSizeMap, int mode) {
        Log.d(TAG, "start to copy log from src to dst, src log path: " + logPath.toString());
        File logSrc = null;
        if (logPath != null && !"".equals(logPath)) {
            logSrc = new File(DeviceUtil.getSDCardPath() + logPath);
        }
        if (logSrc == null || "".equals(logSrc)) {
            Log.d(TAG, "log src is null");
            return -1;
        }

        Log.d(TAG, "log path:" + logSrc.toString() + ", scan src dir: " + logSrc.getAbsolutePath() + ", logSizeBeforeStart: " + logSizeBeforeStart);
        new CrowdLogFilter();

        long total = 0;
        for (File logFile : CrowdLogFilter.getLogFiles(logSrc)) {
            Log.d(TAG, "log file: " + logFile.toString() + ", modify time: " + logFile.lastModified() + ", task start time: " + taskStartRawOffset);
            // With an allowance of 60000 ms and task start T, a file last modified at T-90000 is
            // skipped, while one modified at T-30000 is copied.
            if (logFile.lastModified() + AppSettings.millisecondsBeforeStart < taskStartRawOffset) {  // log file last modified too long before task start, ignore it.
                Log.d(TAG, "ignore log file: " + logFile.toString());
                continue;
            }
            total += getLogContentFromFile(logFile, logDst, taskStartRawOffset, logSizeBeforeStart, logSizeMap, mode);
        }
        return total;
    }

    /**
     * logPath directories are copied in mode 0 with the caller's logSizeBeforeStart. logPathList
     * directories use mode 1 with 0, which makes the offset equal the recorded size: with 5000 in
     * the map and a file now 7000 bytes long, only the 2000 bytes appended since getLogSize are
     * copied, and no tag is rewritten.
     */
    public static long collectLog(String logPath, String logPathList, File logDst, long taskStartRawOffset, long logSizeBeforeStart, HashMap<String, Long> logSizeMap) {
        Log.d(TAG, "start to cory log to dst dir, logPath: " + logPath + ", instPath: " + logPathList + ", dstDir: " + logDst + ", logSizeBeforeStart: " + logSizeBeforeStart);
        if (!logDst.exists()) {
            Log.d(TAG, "dst dir not exist, create it: " + logDst.toString());
            logDst.mkdirs();
        }
        String[] logPathArray = logPath.split(";");
        String[] logPathListArray = logPathList.split(";");
        long totalSize = 0;
        for (int i = 0; i < logPathArray.length; i++) {
            totalSize += getLogContentFromDir(logPathArray[i], logDst, taskStartRawOffset, logSizeBeforeStart, logSizeMap, 0);
        }
        for (int i = 0; i < logPathListArray.length; ++i) {
            totalSize += getLogContentFromDir(logPathListArray[i], logDst, taskStartRawOffset, 0, logSizeMap, 1);
        }
        return totalSize;
    }

    /**
     * Deletes depth-first because a directory must be empty before it can be deleted. A path that
     * is neither a file nor a directory is left alone, and delete results are ignored.
     */
    public static void clearPath(File srcPath) {
        File[] files;
        if (srcPath.isFile()) {
            srcPath.delete();
        } else if (srcPath.isDirectory()) {
            if ((files = srcPath.listFiles()) == null || files.length == 0) {
                srcPath.delete();
            } else {
                for (File file : files) {
                    clearPath(file);
                }
                srcPath.delete();
            }
        }
    }

    /**
     * Copies the file byte for byte and returns the count. It returns 0 when any step throws, for
     * example when the file cannot be opened, and an empty copy is removed.
     */
    public static long getTraceLog(File logDst) {
        long total = 0;
        Log.d(TAG, "start to get trace log.");
        InputStream istream = null;
        FileOutputStream fos = null;
        try {
            File file = new File("/data/anr/traces.txt");
            if (!logDst.exists()) {
                Log.d(TAG, "dst dir not exist, create it: " + logDst.toString());
                logDst.mkdirs();
            }
            long startTime = System.currentTimeMillis();
            istream = new FileInputStream(file);

            String name = file.getName();
            File dstFile = new File(logDst, name);
            fos = new FileOutputStream(dstFile);

            byte[] buffer = new byte[1024];
            int length;
            long copySize = 0;
            while ((length = istream.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
                copySize += length;
            }
            total = copySize;
            if (total <= 0) {
                dstFile.delete();
            }
            long endTime = System.currentTimeMillis();
            Log.e(TAG, "file (" + file.toString() + ") scan total time: " + (endTime - startTime));
        } catch (Exception e) {
            Log.d(TAG, "get trace log error:  ", e);
            e.printStackTrace();
        } finally {
            closeStream(istream);
            closeStream(fos);
        }
        return total;
    }

    /**
     * Performs the same copy through a shell cp and returns the destination's length; File.length
     * gives 0 when the copy was not created.
     */
    public static long getTraceLogByCmd(File logDst) {
        Log.d(TAG, "start to get trace log.");
        long length = 0;
        try {
            if (!logDst.exists()) {
                Log.d(TAG, "dst dir not exist, create it: " + logDst.toString());
                logDst.mkdirs();
            }
            String outputRawLogFile = logDst + "/traces.txt";
            File dstFile = new File(outputRawLogFile);
            String command = "cp /data/anr/traces.txt " + outputRawLogFile.toString();
            Log.d(TAG, "get trace log cmd: " + command);
            // exec waits for the process to exit, so the length read next reflects the finished
            // copy.
            String result = exec(command);
            Log.d(TAG, "cmd result: " + result);
            length = dstFile.length();
        } catch (Exception e) {
            Log.d(TAG, "get trace log error:  ", e);
            e.printStackTrace();
        }
        return length;
    }
    /**
     * Runtime.exec splits the command on whitespace without a shell. Standard output is read to
     * EOF before waiting, standard error is not read, and the exit status is ignored. Checked
     * exceptions become RuntimeException, which getTraceLogByCmd catches.
     */
    public static String exec(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int read;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            while ((read = reader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            reader.close();
            process.waitFor();
            return output.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

}
