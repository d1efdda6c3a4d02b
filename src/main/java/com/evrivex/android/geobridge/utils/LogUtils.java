package com.evrivex.android.geobridge.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class LogUtils {
    /**
     * Entries below Log.INFO are dropped. Others go to logcat and are appended to log02.txt, and a
     * write failure is swallowed.
     */
    public static void addLogEntry(Context context, int priority, String entry) {
       if (priority < Log.INFO) {
           return;
       }
       Log.i("[RtsGeoTracker]", LocationUtils.getISO8601StringForCurrentDate() + ":" + entry);
        File log = new File(context.getFilesDir(), "log02.txt");
        try (FileOutputStream fos = new FileOutputStream(log, true)) {
            fos.write((LocationUtils.getISO8601StringForCurrentDate() + ": " + entry + "\n").getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
