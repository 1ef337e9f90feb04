/*
 * Answers whether another app is installed or running by querying PackageManager and
 * ActivityManager through small static helpers. isAppRunning combines them. On Lollipop and later
 * it tries a reflective process listing, then the installed-package flags. Older releases check
 * process names first, then fall back to the package uid matched against running tasks and
 * services. Most failures are swallowed and turned into false or -1, and no state is kept between
 * calls.
 */
package com.privirix.qcsdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppManagerUtil {

    /**
     * Returns the uid the package was installed under, or -1 if the package is unknown or any
     * lookup throws; isAppRunning only uses values above zero.
     */
    public static int getUid(Context context,String packageName) {
        try {
            PackageManager mgr = context.getPackageManager();
            ApplicationInfo appInfo = mgr.getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                int uid = appInfo.uid;
                QCLog.i("AppManagerUtil", "applicationInfo.uid： " + uid);
                return uid;
            }
        } catch (Exception e){

        }
        return -1;
    }

    /**
     * Reads the public field named key from each item by reflection and keeps the non-null values
     * in iteration order. Items without the field, or whose field can't be read, are skipped after
     * printing the stack trace, so the result can be shorter than items; an empty collection gives
     * an empty list.
     */
    public static <T> List<Object> getFieldValues(Collection<T> items, String key) {
        List<Object> list = new ArrayList<>();
        for (T item : items) {
            try {
                Field field = item.getClass().getField(key);
                Object value = field.get(item);
                if (value != null) {
                    QCLog.e("AppManagerUtil", "implCls value：" + value);
                    list.add(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static boolean isUidRunning(Context ctx,int uid) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 200 running services, so a uid whose only service lies beyond that cap
        // is not seen.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(200);
        if (runningServiceInfos.size() > 0) {
            for (ActivityManager.RunningServiceInfo appProcess : runningServiceInfos) {
                if (uid == appProcess.uid) {
                    isAppRunning = true;
                    QCLog.i("AppManagerUtil", "appProcess.uid： " + appProcess.uid);
                    break;
                }
            }
        }
        return isAppRunning;
    }

    /**
     * True only when packName is installed and its flags mark it as none of: system app, updated
     * system app or stopped, so a force-stopped app reports false.
     */
    public static boolean hasUserPackage(Context context, String packName){
        int flags;
        int index;
        String name;

        PackageManager pkMgr = context.getPackageManager();
        List<PackageInfo> installedPackages = pkMgr.getInstalledPackages(0);
        for (index = 0; index < installedPackages.size(); index++) {
            PackageInfo item = installedPackages.get(index);
            // Keeps the part before any ':', so "com.a:remote" compares as "com.a".
            name = item.packageName.split(":")[0];
            flags = item.applicationInfo.flags;
            if (((flags & ApplicationInfo.FLAG_SYSTEM) == 0) && ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) && ((flags & ApplicationInfo.FLAG_STOPPED) == 0) && packName.equals(name)){
                QCLog.e("AppManagerUtil", "packageName： " + name);
                return true;
            }
        }
        return false;
    }

    /**
     * Loads AndroidProcesses by class name and calls its static getRunningAppProcesses, so that
     * library is optional; without it a warning is logged and the result is false. Each returned
     * object's public "name" field must equal processName exactly.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        try {
            Class<?> processesClass = Class.forName("com.jaredrummler.android.processes.AndroidProcesses");
            Method method = processesClass.getMethod("getRunningAppProcesses");
            Object impl = method.invoke(null);
            if (impl != null) {
                QCLog.e("AppManagerUtil","impl：" + impl);
                Collection<?> collection = (Collection<?>) impl;
                List<Object> values = getFieldValues(collection, "name");
                for (Object process : values) {
                    QCLog.e("AppManagerUtil", "process.name:" + process);
                    if ( process != null && process.toString().equals(processName)) {

                        return true;
                    }
                }
            }
        } catch (ClassNotFoundException ex) {
            QCLog.w("AppManagerUtil", "com.jaredrummler.android.processes.AndroidProcesses"+" not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //如果没有安装该app，则返回false
    public static boolean isPackageInstalled(Context ctx, String packageName) {

        PackageInfo packageInfo = null;

        // A null context or an empty or null name gives false without any lookup.
        if (ctx == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }

        if (packageInfo == null) {
            return false;
        }

        return true;
    }

    public static boolean isTaskRunning(Context context,String packageName){
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks; isAppRunning calls this only on releases before Lollipop.
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : taskInfoList) {
            QCLog.i("AppManagerUtil", "ActivityService isRun()" + info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());

            // A task counts when the package owns either its top or its base activity.
            if (info.topActivity.getPackageName().equals(packageName) || info.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                QCLog.i("AppManagerUtil", "ActivityService isRun()" + info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
                break;
            }
        }

        QCLog.i("AppManagerUtil", "ActivityService isRun()"+packageName+" app , isAppRunning："+isAppRunning);

        return  isAppRunning;
    }

    /**
     * Example on Lollipop or later: if no listed process is named pkgName, hasUserPackage decides,
     * so an installed, non-system, non-stopped package gives true even with no process running.
     */
    public static boolean isAppRunning(Context context, String pkgName) {
        boolean isAppRunning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isAppRunning = isProcessRunning(context,pkgName) || hasUserPackage(context,pkgName);
        }else {
            // Before Lollipop a matching process name decides at once; otherwise the uid must be
            // positive before tasks and services are checked, so an unknown package (uid -1) stays
            // false.
            boolean shouldInit = isProcessRunningByName(context,pkgName);
            QCLog.e("AppManagerUtil","shouldInit："+shouldInit);
            if (!shouldInit) {
                int uid = getUid(context,pkgName);
                if (uid > 0){
                    boolean isRun = isTaskRunning(context,pkgName);
                    boolean isLiving = isUidRunning(context,uid);
                    if (isRun || isLiving){
                        isAppRunning = true;
                    }
                }
            }else {
                isAppRunning = true;
            }
        }
        QCLog.i("AppManagerUtil", "isAppRunning："+isAppRunning);
        return isAppRunning;
    }


    /**
     * Uses exact equality, so a secondary process named like "pkg:remote" does not match the bare
     * package name.
     */
    private static boolean isProcessRunningByName(Context context,String processName) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (processName.equals(info.processName)) {
                isAppRunning = true;
                QCLog.i("AppManagerUtil", "info.processName： " + info.processName + " ,"
                        + " info.pid： " + info.pid);
                break;
            }
        }

        return isAppRunning;
    }

}
