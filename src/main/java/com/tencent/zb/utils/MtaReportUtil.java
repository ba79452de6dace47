/*
 * Reports a "taskStatic" custom key-value event to the stat service, combining the device
 * environment properties from DeviceUtil with the task and activity ids.
 */
package com.tencent.zb.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

public class MtaReportUtil {
    public final static String TAG = "MtaReportUtil";

    @SuppressLint({ "NewApi", "ShowToast" })
	public static void reportTaskStatic(Context context, int taskId, int actId){
        Log.d(TAG, "start to report task static info.");
        Properties properties;
        try {
            properties = DeviceUtil.getEnvInfoProperty(context);
            properties.setProperty("taskId", String.valueOf(taskId));
            properties.setProperty("actId", String.valueOf(actId));
            Log.d(TAG, "task static info:" + properties.toString());
            StatService.trackCustomKVEvent(context, "taskStatic", properties);
        } catch (Exception e) {
            Log.e(TAG, "report task static info error:" + e.toString());
        }
    }
}
