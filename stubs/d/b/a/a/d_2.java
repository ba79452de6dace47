// Stand-in for the LogUtils class of an outside utility library (called here under its obfuscated name; the
// published artifact needs AndroidX): logs to logcat and, when switched on, appends to a dated file in a folder.
package d.b.a.a;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs each call at debug level to logcat and, with file output on and a folder set, appends a
 * timestamped line to a file named for the day.
 */
public class d_2 {
    private static final d_3 CONFIG = new d_3();

    public static d_3 e() {
        return CONFIG;
    }

    public static void a(Object[] contents) {
        if (!CONFIG.logSwitch || contents.length == 0) {
            return;
        }
        String tag = CONFIG.globalTag != null ? CONFIG.globalTag : String.valueOf(contents[0]);
        StringBuilder msg = new StringBuilder();
        for (int i = CONFIG.globalTag != null ? 0 : 1; i < contents.length; i++) {
            msg.append(contents[i]).append(i < contents.length - 1 ? " " : "");
        }
        if (CONFIG.consoleSwitch && CONFIG.consoleFilter <= Log.DEBUG) {
            Log.d(tag, msg.toString());
        }
        // The library falls back to a log folder in the app's cache, but here a null folder means
        // nothing is written to a file.
        if (CONFIG.log2FileSwitch && CONFIG.dir != null && CONFIG.fileFilter <= Log.DEBUG) {
            Date now = new Date();
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
            File file = new File(CONFIG.dir, CONFIG.filePrefix + "-" + day + CONFIG.fileExtension);
            file.getParentFile().mkdirs();
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " D/" + tag + ": " + msg + "\n");
            } catch (Exception e) {
                Log.e("LogUtils", "log to file failed: " + e);
            }
        }
    }

    /** The configuration (LogUtils.Config). */
    public static class d_3 {
        boolean logSwitch = true;
        boolean consoleSwitch = true;
        String globalTag;
        /**
         * The head, border, save-days and stack-depth settings are only kept for toString here,
         * while the library acts on them.
         */
        boolean logHeadSwitch = true;
        boolean log2FileSwitch;
        String dir;
        String filePrefix = "util";
        boolean borderSwitch = true;
        int consoleFilter = Log.VERBOSE;
        int fileFilter = Log.VERBOSE;
        int saveDays = -1;
        String fileExtension = ".txt";
        int stackDeep = 1;

        public d_3 e(boolean on) { logSwitch = on; return this; }
        public d_3 b(boolean on) { consoleSwitch = on; return this; }
        public d_3 d(String tag) { globalTag = tag; return this; }
        public d_3 d(boolean on) { logHeadSwitch = on; return this; }
        public d_3 c(boolean on) { log2FileSwitch = on; return this; }
        public d_3 a(String folder) { dir = folder; return this; }
        public d_3 c(String prefix) { filePrefix = prefix; return this; }
        public d_3 a(boolean on) { borderSwitch = on; return this; }
        public d_3 a(int level) { consoleFilter = level; return this; }
        public d_3 b(int level) { fileFilter = level; return this; }
        public d_3 c(int days) { saveDays = days; return this; }
        public d_3 b(String extension) { fileExtension = extension; return this; }
        public d_3 d(int deep) { stackDeep = deep; return this; }

        @Override
        public String toString() {
            return "switch: " + logSwitch + ", console: " + consoleSwitch + ", tag: " + globalTag + ", head: " + logHeadSwitch
                    + ", file: " + log2FileSwitch + ", dir: " + dir + ", prefix: " + filePrefix + ", border: " + borderSwitch
                    + ", consoleFilter: " + consoleFilter + ", fileFilter: " + fileFilter + ", saveDays: " + saveDays
                    + ", extension: " + fileExtension + ", stackDeep: " + stackDeep;
        }
    }
}
