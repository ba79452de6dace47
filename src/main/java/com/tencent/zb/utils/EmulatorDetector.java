/*
 * Returns true as soon as any single sign of an emulator is found: first a set of build property
 * patterns, then the presence of emulator device files. Only a device that passes every check is
 * reported as real. getDeviceListing puts the properties next to the verdict, which runs the full
 * check, file lookups included.
 */
package com.tencent.zb.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells an emulator from a phone by the build properties and the emulator's device files.
 */
public class EmulatorDetector {
    public static final String TAG = "EmulatorDetector";

    private static final String[] EMULATOR_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/bin/qemu-props"};

    public static boolean isEmulator() {
        // The property checks come first because they need no file access; one match decides the
        // result, e.g. HARDWARE "ranchu" or a FINGERPRINT that starts with "generic".
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            return true;
        }
        // Reached only when no property matched; the first path that exists returns true.
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the build properties the check looks at, and returns them.
     */
    public static String getDeviceListing() {
        String listing = "Build.PRODUCT: " + Build.PRODUCT + "\n"
                + "Build.MANUFACTURER: " + Build.MANUFACTURER + "\n"
                + "Build.BRAND: " + Build.BRAND + "\n"
                + "Build.DEVICE: " + Build.DEVICE + "\n"
                + "Build.MODEL: " + Build.MODEL + "\n"
                + "Build.HARDWARE: " + Build.HARDWARE + "\n"
                + "Build.FINGERPRINT: " + Build.FINGERPRINT + "\n"
                + "isEmulator: " + isEmulator();
        Log.d(TAG, listing);
        return listing;
    }
}
