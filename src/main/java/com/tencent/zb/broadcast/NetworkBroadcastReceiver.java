/*
 * On each broadcast, checks whether the device has a network, then shows or hides a warning banner
 * inside the receiving Activity's content view and shows a short toast either way. The banner is
 * inflated only the first time it is needed and is then just toggled between visible and gone.
 */
package com.tencent.zb.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.tencent.zb.R;
import com.tencent.zb.utils.Log;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public String TAG = NetworkBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isConnected()) {
            //网络不可用
            Log.d(TAG, "手机没有网络");

            // The context is cast to Activity, so this receiver must be registered from an
            // Activity; any other context throws ClassCastException.
            Activity activity = (Activity) context;
            View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {
                View warnView = rootView.findViewById(R.id.warnning_layout);
                if (null == warnView) {
                    // First loss of network: the warning layout is inflated and inserted at child
                    // index 1 of the content view, so that view needs at least one child already
                    // or addView throws.
                    View root = LayoutInflater.from(context).inflate(R.layout.warning, null, false);
                    root.setVisibility(View.VISIBLE);
                    ((ViewGroup) rootView).addView(root, 1);
                } else {
                    warnView.setVisibility(View.VISIBLE);
                }
            }

            Toast.makeText(context, "手机没有网络", Toast.LENGTH_SHORT).show();
        } else {
            //网络已连接
            Log.d(TAG, "手机网络连接成功");

            Activity activity = (Activity) context;
            View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {
                View warnView = rootView.findViewById(R.id.warnning_layout);
                // If the banner was never inflated, there is nothing to hide.
                if (null != warnView) {
                    warnView.setVisibility(View.GONE);
                }
            }

            Toast.makeText(context, "手机网络连接成功", Toast.LENGTH_SHORT).show();
        }
    }
}
