// Stand-in for the wtlogin SDK's util (the maker's SDK is not available): big-endian reads from byte buffers, bytes
// as hex text, and logging.
package oicq.wlogin_sdk.tools;

import android.util.Log;

public class util {
    private static final String TAG = "wlogin_sdk";

    public static int buf_to_int32(byte[] buf, int off) {
        return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8)
                | (buf[off + 3] & 0xff);
    }

    public static int buf_to_int8(byte[] buf, int off) {
        return buf[off] & 0xff;
    }

    public static String buf_to_string(byte[] buf) {
        StringBuilder text = new StringBuilder();
        if (buf != null) {
            for (byte b : buf) {
                text.append(String.format("%02X", b & 0xff));
            }
        }
        return text.toString();
    }

    public static void LOGI(String msg) {
        Log.i(TAG, msg);
    }

    public static void printException(Exception e) {
        Log.w(TAG, e);
    }
}
