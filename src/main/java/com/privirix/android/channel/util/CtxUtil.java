/*
 * Keeps one process-wide application context, set by init, and answers resource, package and
 * meta-data lookups through it; methods that take their own Context argument do not need it. init
 * must run before any method that reads the stored context, or those calls fail with a
 * NullPointerException. runOnUIThread lets code on worker threads reach the main thread.
 */
package com.privirix.android.channel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

/**
 * Holds the application context and gives access to its resources, package data and main thread.
 */
public class CtxUtil {
    private static Context sAppContext = null;

    public static void init(Context context) {
        // getApplicationContext is stored instead of the argument, so a passed-in activity is not
        // held for the life of the process.
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getAppPackageName() {
        return sAppContext.getPackageName();
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to the main looper.
     */
    public static void runOnUIThread(Runnable runnable) {
        // Comparing the current thread's looper with the main one tells whether the caller is
        // already on the main thread; a thread with no looper gives null and takes the post
        // branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static String getLocalizedString(int resId) {
        return sAppContext.getString(resId);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int resId) {
        return sAppContext.getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return sAppContext.getDrawable(resId);
    }

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The versionName of this package, or null when the lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An <application> meta-data value as text, or null when it is absent.
     */
    public static String getAppMetaDataString(String key) {
        try {
            ApplicationInfo info = sAppContext.getPackageManager()
                    .getApplicationInfo(sAppContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // toString also turns non-text values into text, so integer meta-data such as 123
                // comes back as "123".
                return info.metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
