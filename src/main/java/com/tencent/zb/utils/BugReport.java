/*
 * Collects diagnostics and runs commands through shell processes. dumpSysAndLog uses join and
 * mkdir to lay out files under a directory, then feeds dumpstate, dumpsys and logcat commands to a
 * shell, which writes each to its own file and concatenates them into the named file.
 * execRootCmdSilent runs one command under su and returns its exit code, and haveRoot uses it as a
 * root check. dumpLogcat copies the current log buffer into a single log entry.
 */
package com.tencent.zb.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class BugReport {
    public static final String TAG = "BugReport";

    /**
     * Returns true once all four commands are written to the shell; it does not wait for the shell
     * to finish, so the files may still be incomplete on return. For example, path /sdcard/r and
     * name bug.txt give dumpstate.txt, dumpsys.txt and log.txt in /sdcard/r, joined into
     * /sdcard/r/bug.txt.
     */
    public static boolean dumpSysAndLog(String path, String name) {
        Log.d(TAG, "Start dump " + name);
        String filename = join(path, name);
        String statefn = join(path, "dumpstate.txt");
        String sysfn = join(path, "dumpsys.txt");
        String logfn = join(path, "log.txt");

        boolean result = true;
        DataOutputStream stream = null;

        try {
            mkdir(path);

            Log.d(TAG, "Run dump ...");
            String[] commands = new String[] { "dumpstate > " + statefn,
                    "dumpsys > " + sysfn, "logcat -d > " + logfn,
                    "cat " + statefn + " " + sysfn + " " + logfn + " > " + filename };

            // The commands go to the shell's standard input, one per line, because the
            // redirections need a shell to interpret them; closing the stream in finally ends that
            // input.
            Process process = Runtime.getRuntime().exec("/system/bin/sh -");
            stream = new DataOutputStream(process.getOutputStream());

            for (String tmpmd : commands)
                stream.writeBytes(tmpmd + "\n");

        } catch (IOException e) {
            Log.d(TAG, "Get BugReport fail!", e);
            result = false;

        }

        finally {

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    public static boolean dumpSystemInfo(String path, String name) {
        // Always returns false and dumps nothing.
        return false;
    }

    public static void dumpLogcat(String path, String name) {
        Process receivePro = null;
        BufferedReader reader = null;

        try {
            receivePro = Runtime.getRuntime().exec("logcat -d");
            reader = new BufferedReader(new InputStreamReader(
                    receivePro.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended without separators, and the whole buffer becomes one
                // error-level entry under the tag log.
                builder.append(line);
            }
            Log.e("log", builder.toString());

        } catch (IOException e) {
            Log.d(TAG, "Dump logcat fail!", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (receivePro != null) {
                receivePro.destroy();
            }
        }
    }

    /**
     * Writes cmd and then exit to su's standard input and waits for su to end. The result stays -1
     * when starting su, writing or waiting throws, for example on a device without an su binary.
     */
    public static int execRootCmdSilent(String cmd) {
        int result = -1;
        DataOutputStream dos = null;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(process.getOutputStream());
            dos.writeBytes(cmd + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            process.waitFor();
            result = process.exitValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * is root
     */
    public static boolean haveRoot() {
        // Any exit code other than -1 counts as root, so an su that runs but refuses the command
        // still gives true.
        int i = execRootCmdSilent("echo test");
        if (i != -1) {
            return true;
        }
        return false;
    }

    /**
     * Chains File constructors so separators are added as needed: join("/a", "b", "c.txt") gives
     * /a/b/c.txt. With no arguments it returns null.
     */
    public static String join(String... nodes) {
        File file = null;
        for (String node : nodes) {
            if (file == null) {
                file = new File(node);
            } else {
                file = new File(file, node);
            }
        }
        return file != null ? file.getPath() : null;
    }

    public static void mkdir(String path) {
        File file = new File(path);
        Log.d(TAG, "Check directory " + path);
        // mkdirs also creates missing parent directories; its boolean result is not used here.
        if (!file.exists()) {
            Log.d(TAG, "Create directory " + path);
            file.mkdirs();

        }
    }

}
