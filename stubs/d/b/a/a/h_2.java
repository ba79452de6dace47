// Stand-in for AndroidUtilCode's ToastUtils, under the name the app calls it by (not its code): a(text) shows the
// text in a short Toast, on the main thread.
package d.b.a.a;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class h_2 {
    private h_2() {
    }

    public static void a(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityThread.currentApplication(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
