// Stand-in for an outside log-recording library that can't be had: keeps the most recent log records in memory.
package logkit.record.core.api;

import java.util.ArrayDeque;

public class LogRecorder {
    private static final int MAX_RECORDS = 500;
    private static final ArrayDeque<String> RECORDS = new ArrayDeque<String>();

    public static synchronized void record(String tag, Object msg) {
        if (RECORDS.size() == MAX_RECORDS) {
            RECORDS.removeFirst();
        }
        RECORDS.addLast(System.currentTimeMillis() + " " + tag + ": " + msg);
    }
}
