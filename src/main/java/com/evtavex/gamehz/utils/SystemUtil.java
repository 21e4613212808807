package com.evtavex.gamehz.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * Facts about the device that the login sends along.
 */
public class SystemUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Total size of the external storage in bytes.
     */
    public static long getSDTotalSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getTotalBytes();
    }
}
