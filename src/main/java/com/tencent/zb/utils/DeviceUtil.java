/*
 * Gathers device and environment facts and performs device actions through the platform's system
 * services. initDeviceInfo must run with an activity before the static fields are read: in this
 * class only it fills them, and each call overwrites them. The other methods ask the system afresh
 * on each call. Lookups that can fail (version name, IMEI, MAC, cpu frequency) fall back to "" or
 * 0 instead of throwing. openFile, startAppByScheme and joinQQGroup catch a missing handler and
 * log or toast it, while startApp passes a missing package on to its caller.
 */
package com.tencent.zb.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Device facts and device actions. The static fields are filled once by initDeviceInfo (at the
 * splash screen) and sent with every request by HttpRequest; until then they hold empty values.
 */
public final class DeviceUtil {
    public static final String TAG = "DeviceUtil";

    /**
     * Set from availableProcessors, which is at least 1, so 0 means initDeviceInfo has not run.
     */
    public static int CPU_NUMBER = 0;
    /** Highest and current frequency of cpu0 in kHz, 0 when the system does not tell. */
    public static long cpuMaxFreqKHz = 0;
    /**
     * Read once by initDeviceInfo and never refreshed, so it is a snapshot of a value that moves
     * with load.
     */
    public static long CPU_SPEED = 0;
    /** Total memory in MB. */
    public static long MEMERY_TOTAL = 0;
    /** product, brand, model, Android version, manufacturer. */
    public static String[] MOBILE_INFO = {"", "", "", "", ""};
    /** width and height in pixels, density. */
    public static String[] SCREEN_INFO = {"", "", ""};
    /**
     * Filled by initDeviceInfo; the three lookups behind these fields return "" instead of
     * throwing when they fail.
     */
    public static String localVersionName = "";
    public static String mac = "";
    public static String IMEI = "";

    /**
     * Private, so the class only serves as a holder of static members.
     */
    private DeviceUtil() {
    }

    public static void initDeviceInfo(Activity activity) {
        CPU_NUMBER = Runtime.getRuntime().availableProcessors();
        // Both frequencies come from cpu0's cpufreq files, so on chips with cores of different
        // speeds they describe that core only.
        cpuMaxFreqKHz = readCpuFreq("cpuinfo_max_freq");
        CPU_SPEED = readCpuFreq("scaling_cur_freq");
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // totalMem is in bytes, and integer division by 1,048,576 truncates: 3,221,225,472 bytes
        // gives 3072 MB and 3,000,000,000 gives 2861.
        MEMERY_TOTAL = memoryInfo.totalMem / (1024 * 1024);
        // New arrays replace the old ones, so a caller that kept a reference to an earlier array
        // still sees the earlier values.
        MOBILE_INFO = new String[]{Build.PRODUCT, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, Build.MANUFACTURER};
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Density is the display's scale factor printed as text, e.g. "3.0".
        SCREEN_INFO = new String[]{String.valueOf(dm.widthPixels), String.valueOf(dm.heightPixels), String.valueOf(dm.density)};
        localVersionName = getVersionName(activity);
        mac = getMac(activity);
        IMEI = getIMEI(activity);
        Log.d(TAG, "device info, cpu: " + CPU_NUMBER + ", " + cpuMaxFreqKHz + "kHz, ram: " + MEMERY_TOTAL
                + "MB, mobile: " + Arrays.toString(MOBILE_INFO) + ", screen: " + Arrays.toString(SCREEN_INFO));
    }

    /**
     * Parses the first line of a cpu0 cpufreq file as a number. A missing or unreadable file, an
     * empty file (readLine returns null, so trim throws) or non-numeric text all end in the catch
     * and give 0.
     */
    private static long readCpuFreq(String name) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/" + name));
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        } finally {
            // Runs on every path after the return value is computed, so the reader reaches
            // closeStream whether or not the read worked; it is still null when opening the file
            // failed.
            LogUtil.closeStream(reader);
        }
    }

    /**
     * Toasts when there is no connected network. Returns whether there is one.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, and the check below treats that the same as a network
        // that is not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            Log.d(TAG, "no network");
            // A Toast needs a thread with a Looper, so call this from the UI thread.
            Toast.makeText(context, "手机没有网络,请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /**
     * True when the active network is a mobile one, not Wi-Fi.
     */
    public static boolean is3gStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Wi-Fi, ethernet, any other type and having no connection all give false; only a
        // connected TYPE_MOBILE network gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get version name error: " + e.toString());
            // A missing package gives "" instead of an exception.
            return "";
        }
    }

    /**
     * The phone's IMEI; where the system does not hand it out, the Android id of the device.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw, for example a SecurityException without the phone-state
            // permission; the catch leaves imei null so the fallback below runs.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            Log.d(TAG, "get imei error: " + e.toString());
        }
        // A null and an empty result from the phone both fall through to the Android id.
        if (imei == null || "".equals(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never null: with neither value available the result is "".
        return imei == null ? "" : imei;
    }

    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null address becomes "", and any exception, such as a missing Wi-Fi service, also
            // gives "".
            String address = wm.getConnectionInfo().getMacAddress();
            return address == null ? "" : address;
        } catch (Exception e) {
            Log.d(TAG, "get mac error: " + e.toString());
            return "";
        }
    }

    /**
     * Id of this installation for the statistics ("mta"): made once and kept in the "zb" preferences.
     */
    public static String getMid(Context context) {
        SharedPreferences shared = context.getSharedPreferences("zb", Context.MODE_PRIVATE);
        String mid = shared.getString("mid", "");
        // A stored empty value counts as missing, so the id is made on the first call and reused
        // on later ones.
        if ("".equals(mid)) {
            // A random UUID has 36 characters including four hyphens; removing them leaves 32 hex
            // digits.
            mid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is saved before it is returned and a second
            // call reads the same value.
            shared.edit().putString("mid", mid).commit();
        }
        return mid;
    }

    public static Properties getEnvInfoProperty(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Properties properties = new Properties();
        properties.setProperty("brand", Build.BRAND);
        properties.setProperty("model", Build.MODEL);
        properties.setProperty("manufacture", Build.MANUFACTURER);
        properties.setProperty("os", Build.VERSION.RELEASE);
        properties.setProperty("sdk", String.valueOf(Build.VERSION.SDK_INT));
        // e.g. "1080x2340"; the pixel counts follow the current orientation.
        properties.setProperty("screen", dm.widthPixels + "x" + dm.heightPixels);
        properties.setProperty("appVersion", getVersionName(context));
        // Anything other than a connected mobile network, being offline included, is reported as
        // "wifi".
        properties.setProperty("network", is3gStatus(context) ? "mobile" : "wifi");
        return properties;
    }

    /**
     * The environment properties as one JSON object text.
     */
    public static String getEnvInfo(Context context) {
        // Properties is a Map of Object to Object, so the raw cast is needed for the JSONObject
        // map constructor. Every key and value set here is a String, so the result is flat, e.g.
        // {"brand":"...","sdk":"30",...}.
        return new JSONObject((Map) getEnvInfoProperty(context)).toString();
    }

    public static boolean hasSDCard() {
        // Only the fully mounted state counts; read-only or unmounted storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getLogPath(Context context) {
        return getExternalPath(context, "log");
    }

    public static String getTaskDataPath(Context context) {
        return getExternalPath(context, "task");
    }

    public static String getAppealPath(Context context) {
        return getExternalPath(context, "appeal");
    }

    private static String getExternalPath(Context context, String name) {
        // getExternalFilesDir returns null when external storage is not available; the app's
        // internal files folder is then used, so a path is still returned.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        // mkdirs also creates missing parent folders, and it does nothing when the folder already
        // exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * True when a file of this name is already in the public download folder.
     */
    public static boolean isPackageExists(Context context, String fileName) {
        File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Only the name is compared; the file's size and contents are not looked at.
        return new File(downloadPath, fileName).exists();
    }

    /**
     * Matches the running services by their class name.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service instead of a limited number.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // className must be the fully qualified name, e.g.
                // "com.tencent.zb.services.TestFloatService", because getClassName returns that
                // form.
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        // The masked size is SMALL 1, NORMAL 2, LARGE 3 or XLARGE 4, so >= LARGE counts large and
        // extra-large screens; a normal phone screen (2) gives false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void doInstall(Context context, File file) {
        Log.d(TAG, "start install package: " + file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity, such as a service or the application,
        // start the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Opens the file with the app that handles its type; an apk is installed.
     */
    public static void openFile(Activity activity, File file) {
        String name = file.getName();
        // The extension is the text after the last dot, lower-cased: "Report.PDF" gives "pdf".
        // With no dot, lastIndexOf is -1, so the whole lower-cased name becomes the extension.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // Apks go to doInstall and skip both the type lookup and the not-found handling below.
        if ("apk".equals(ext)) {
            doInstall(activity, file);
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app opens " + file);
            Toast.makeText(activity, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The launch intent of the package, set to bring its task forward; null when it has none.
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets a context that is not an activity start it; the intent stays null when
            // the package has no launcher entry.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }

    public static void openPackage(Context context, String packageName) {
        Intent intent = getAppOpenIntentByPackageName(context, packageName);
        if (intent == null) {
            // A package without a launcher activity only gets a log line here; the caller is not
            // told.
            Log.e(TAG, "package can not be opened: " + packageName);
            return;
        }
        context.startActivity(intent);
    }

    public static void startApp(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // Called only for its exception: a package that is not installed throws
        // NameNotFoundException to the caller before anything is launched, and the returned info
        // is not used.
        context.getPackageManager().getPackageInfo(packageName, 0);
        openPackage(context, packageName);
    }

    public static void startAppByScheme(Context context, String scheme) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app for scheme: " + scheme);
        }
    }

    /**
     * Opens the guild's QQ group; the key is the group's join link.
     */
    public static void joinQQGroup(Activity activity, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(key));
        try {
            // Started from the activity itself, so no NEW_TASK flag is needed.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "join qq group error: " + e.toString());
            Toast.makeText(activity, "未安装手机QQ或版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes a preferences file of the app, e.g. "token_info_file.xml".
     */
    public static void cleanSharedPreferenceFile(Context context, String fileName) {
        // Builds the path from the app's data directory, where SharedPreferences files are kept,
        // so fileName must include the .xml ending. A missing file is skipped silently; only a
        // failed delete is logged.
        File file = new File(context.getApplicationInfo().dataDir + "/shared_prefs/" + fileName);
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "can not delete " + file);
        }
    }
}
