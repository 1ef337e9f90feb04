/*
 * Installs itself as the process-wide handler for uncaught exceptions, reports each crash, then
 * passes the exception on to the handler installed before it. getInstance returns the one shared
 * object, and init must run with a context before reportCrash can read package data. On a crash, a
 * background thread builds the report while the crashing thread waits one second. Then the
 * previous handler runs or the process exits. Reports go out only once the QCPlatformEx privacy
 * check has passed.
 */
package com.privirix.qcsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.privirix.qcsdk.QCPlatformEx;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private Map<String, String> crashInfo = new HashMap<>();

    private CrashHandler() {

    }

    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Returns early once a previous default handler has been captured; that captured handler is
     * the one uncaughtException forwards to.
     */
    public void init(Context context) {
        if (this.defaultHandler != null) {
            return;
        }
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handleException(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            // With no earlier handler to delegate to, the process ends with status 0.
            System.exit(0);
        }
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportCrash(context, ex);
            }
        }).start();
        // The report runs on its own thread, and this one-second sleep gives it that long before
        // the crashing thread moves on to the previous handler or exit.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void reportCrash(Context context, Throwable ex) {
        try {
            // Without privacy consent the whole method returns here, so neither the stack trace
            // nor any device or Build data is sent.
            if(!QCPlatformEx.getInstance().isPrivacyChecked()){
                return;
            }
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            StringBuffer buffer = writer.getBuffer();

            ex.printStackTrace();

            QCSdkToolkit.logBugly("error", buffer.toString());

            PackageManager pm = context.getPackageManager();
            // If the app's own package info can't be read, the version, brand, OS and error keys
            // are not added, but the Build fields below are still collected and logged.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";

                crashInfo.put("versionName", versionName);
                crashInfo.put("versionCode", versionCode);
                crashInfo.put("brand", DeviceInfoCache.getInstance().getBrand());
                crashInfo.put("os","android " +DeviceInfoCache.getInstance().getOsVersion());

                crashInfo.put("error", buffer.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            QCLog.e("CrashHandlerManager", "获取信息失败");
        }

        // Adds every static field of Build under its own name. get ignores its argument for static
        // fields; an instance field (a host such as Robolectric adds one) throws and is skipped, as
        // an escaping exception would crash this thread into the handler again.
        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields) {
            try {
                field.setAccessible(true);
                crashInfo.put(field.getName(), field.get("").toString());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // crashInfo is a field shared across crashes, so keys from an earlier report remain unless
        // they are overwritten.
        ChannelLogger.getInstance().log(crashInfo.toString(), true);
    }
}
