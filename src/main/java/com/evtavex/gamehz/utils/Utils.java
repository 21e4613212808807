package com.evtavex.gamehz.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /**
     * The value of the application's manifest meta-data named key, e.g. the channel.
     */
    public static String getChannel(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Makes the file's folder and gives the file back.
     */
    public static File ensureDirCreate(File file) {
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Writes the bitmap to file as a JPEG of the given quality (0-100). A null bitmap (a picture
     * that could not be decoded) or a failed write throws to the caller.
     */
    public static void saveBitmapToLocalYs(Bitmap bitmap, File file, int quality) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
