/*
 * Static helpers that the SDK's screens share: they keep registries of open activities and
 * dialogs, start and finish activities on the UI thread, convert units, look up resources by name
 * and post notifications. sActivityList holds activities in the order addActivity registered them.
 * getCurrentActivity, getPreviousActivity and getSpecifyActivity instead read the stack of the
 * ActivityStackTracker that registerActivityLifecycleCallback installs, so they return null until
 * that method has run with a non-null Application. Dialogs are grouped per activity in
 * sAlertDialogList: addDialog fills it, and closeDialog, closeAllDialog or removeDialog empty it.
 * Every start and finish helper does its work inside a Runnable passed to CtxUtil.runOnUIThread,
 * so the registry change and the finish happen when that Runnable runs.
 */
package com.privirix.qcsdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.ActivityStackTracker;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.plugin.YiJianLoginDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityUtil {
    /**
     * Milliseconds that must pass between two isFastClick calls of the same type before a call
     * counts as a normal click.
     */
    private static final int MIN_DELAY_TIME = 1000;
    /**
     * Shared timestamp for every isFastClick type outside 1 to 5. It starts at 0, so the first
     * such call is never reported as fast.
     */
    private static long lastClickTime;
    /**
     * One timestamp per isFastClick type 1 to 5, so a fast tap of one type does not affect the
     * result for another type.
     */
    private static long lastClickTime1, lastClickTime2, lastClickTime3, lastClickTime4, lastClickTime5;
    /**
     * Activities in registration order, not synchronized. getLastAddedActivity reads the tail, and
     * finishAllActivitiesFromTop walks back from the tail by index.
     */
    private static List<Activity> sActivityList = new LinkedList<>();
    /**
     * Keyed by the owning activity; each value holds the dialogs that were showing when addDialog
     * was called for that activity.
     */
    private static Hashtable<Activity, List<AlertDialog>> sAlertDialogList = new Hashtable<>();
    private static Application sApp;
    /**
     * Stays null until registerActivityLifecycleCallback runs; every stack-based getter checks for
     * null first.
     */
    private static ActivityStackTracker activityStackTracker;
    public static int portPercent = 80;
    public static int landPercent = 120;

    /**
     * 添加Activity到容器中
     *
     * @param activity Activity object
     */
    public static void addActivity(final Activity activity) {

        // The first activity registered while CtxUtil has no app context initializes it, so
        // helpers that read CtxUtil.getAppContext, such as getAppLabel and isHackJacked, have a
        // context afterwards.
        if (CtxUtil.getAppContext() == null) {
            CtxUtil.init(activity);
        }

        // Duplicates are not checked, so registering an activity twice stores it twice, and
        // removeActivity's List.remove drops only the first copy.
        sActivityList.add(activity);
    }

    /**
     * 添加对话框到容器中
     *
     * @param activity
     * @param alertDialog
     */
    public static void addDialog(final Activity activity, AlertDialog alertDialog) {
        try {
            // Only a non-null dialog that is already showing is recorded; anything else is
            // ignored, and any exception is swallowed.
            if (alertDialog != null && alertDialog.isShowing()) {
                List<AlertDialog> list = sAlertDialogList.get(activity);

                if (list == null) {
                    list = new ArrayList<>();
                }

                list.add(alertDialog);
                // The put matters for an activity with no entry yet, because its list was just
                // created; for an existing list it stores the same reference again.
                sAlertDialogList.put(activity, list);
            }
        } catch (Exception e) {

        }
    }

    public static void adjustCutout(Activity activity) {
        // layoutInDisplayCutoutMode exists from API 28. Below that the window is left as it is.
        // SHORT_EDGES lets the window extend into the cutout on the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 检测权限
     *
     * @param permission permission
     * @return 0 已授权, -1 未授权
     */
    public static int checkPermission(Activity activity, String permission) {
        // A null activity counts as not granted (-1).
        if (activity == null) {
            return -1;
        }
        // Runtime permissions start at API 23, so below it every permission reports 0 without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 关闭所有对话框
     */
    public static void closeAllDialog() {
        try {
            Collection<List<AlertDialog>> collection = sAlertDialogList.values();

            // Each dismiss has its own try, so a failure on one dialog does not stop the others
            // from being dismissed.
            for (List<AlertDialog> list : collection) {
                if (list != null && list.size() > 0) {
                    for (AlertDialog dialog : list) {
                        if (dialog != null && dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            // Clearing after the loop drops every activity's entry, including the entries for
            // dialogs that were already hidden.
            sAlertDialogList.clear();
        } catch (Exception e) {

        }
    }

    /**
     * 关闭对话框
     *
     * @param activity
     */
    public static void closeDialog(Activity activity) {
        try {
            List<AlertDialog> list = sAlertDialogList.get(activity);

            // A missing or empty list returns early and leaves the map unchanged.
            if (list == null || list.size() <= 0) {
                return;
            }

            for (AlertDialog dialog : list) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }
            }

            // The entry is removed only after all showing dialogs have been dismissed; an
            // exception before this point leaves the entry in place.
            sAlertDialogList.remove(activity);
        } catch (Exception e) {

        }
    }

    /**
     * dp转px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dp2Pix(Context context, float dpValue) {
        float scale = 1.0F;
        try {
            // If the lookup throws, for example for a null context, the dp value is truncated and
            // returned unscaled.
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }

        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * 结束一个Activity页面
     *
     * @param activity
     */
    public static void finishActivity(final Activity activity) {
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Removal from the registry comes first. Calling overridePendingTransition(0, 0)
                // right after finish suppresses the exit animation.
                removeActivity(activity);
                activity.finish();
                activity.overridePendingTransition(0, 0); // 不要动画
            }
        });
    }

    public static void finishActivityIfNotFinishing(final Activity activity) {
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The registry entry is removed even when the activity is already finishing; only
                // the finish call is skipped.
                removeActivity(activity);

                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    public static void finishAllActivities() {
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Walks the list in registration order and finishes only activities that are not
                // already finishing. It then empties the list, including entries that were
                // skipped.
                Iterator<Activity> it = sActivityList.iterator();
                Activity activity;

                while (it.hasNext()) {
                    activity = it.next();

                    if (!activity.isFinishing()) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0); // 不要动画
                    }
                }

                sActivityList.clear();
            }
        });
    }

    public static void finishAllActivitiesFromTop() {
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delegate's own activity is closed before the registry is walked. An
                    // exception from it skips both the loop and the clear, because everything
                    // shares one catch.
                    YiJianLoginDelegate.getInstance().closeActivity();

                    Activity activity;

                    // Newest first, from the tail back to index 0. No transition override is
                    // applied here, so the default exit animations run.
                    for (int i = sActivityList.size() - 1; i >= 0; i--) {
                        activity = sActivityList.get(i);

                        if (activity.isFinishing()) {
                            continue;
                        }

                        activity.finish();
                    }

                    sActivityList.clear();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 结束页面并使用滑出动画
     *
     * @param activity
     */
    public static void finishBaseActivity(final Activity activity) {

        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Does not touch sActivityList, so a registered activity stays in the registry
                // after it finishes this way.
                activity.finish();
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    public static void finishBaseActivityWithoutSlide(final Activity activity) {

        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Same as finishBaseActivity, but with the default transition and no registry
                // change.
                activity.finish();
            }
        });
    }

    /**
     * 全屏显示(去掉导航栏和状态栏)
     *
     * @param activity
     */
    public static void fullScreenMode(Activity activity) {
        int apiVersion = Build.VERSION.SDK_INT;

        // API 12 to 18 get only the literal value 8. API 11 and below return unchanged. API 19 and
        // above get the immersive flag set, where IMMERSIVE_STICKY lets swiped-in bars hide again
        // on their own.
        if (apiVersion < Build.VERSION_CODES.KITKAT && apiVersion > Build.VERSION_CODES.HONEYCOMB) {
            activity.getWindow().getDecorView().setSystemUiVisibility(8);
        } else {
            if (apiVersion < Build.VERSION_CODES.KITKAT) {
                return;
            }

            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * GET应用名称
     *
     * @return
     */
    public static String getAppLabel() {
        // Requires CtxUtil to already hold an app context, for example after addActivity.
        PackageManager packageManager = CtxUtil.getAppContext().getPackageManager();

        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = packageManager.getApplicationInfo(CtxUtil.getAppContext().getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // If the package lookup fails, a fixed label is returned in place of the app's own label.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "PriviRix");
    }

    /**
     * 解析资源文件中的颜色字符串，转换为color值
     *
     * @param context
     * @param colorResName color资源名称
     * @return
     */
    public static int getColor(Context context, String colorResName) {
        // An unknown name resolves to id 0, and the method then returns 0, which as a color int is
        // fully transparent.
        int res = getResId(context, colorResName, "color");

        if (res != 0) {
            // Context.getColor exists from API 23. Earlier versions fall back to
            // Resources.getColor, which ignores the theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getColor(res);
            } else {
                return context.getResources().getColor(res);
            }
        }

        return 0;
    }


    /**
     * 从color文件中获取 ColorStateList
     *
     * @param context
     * @param colorId color id
     * @return
     */
    public static ColorStateList getColorStateList(Context context, int colorId) {
        ColorStateList csl = null;

        // An id of 0 skips the lookup. A failed lookup is swallowed, so both cases return null.
        if (colorId != 0) {
            try {
                csl = context.getResources().getColorStateList(colorId);
            } catch (Exception e) {

            }
        }

        return csl;
    }

    /**
     * 从color文件中获取 ColorStateList
     *
     * @param context
     * @param colorResName color资源名称
     * @return
     */
    public static ColorStateList getColorStateList(Context context, String colorResName) {
        int res = getResId(context, colorResName, "color");

        // Unlike the int overload, a failing lookup here is not caught and reaches the caller.
        if (res != 0) {
            return context.getResources().getColorStateList(res);
        }

        return null;
    }

    /**
     * 获取 当前正在运行的 Activity 对象
     *
     * @return
     */
    public static Activity getLastAddedActivity() {
        try {
            // On an empty list get(-1) throws, and the catch turns that into a null return.
            return sActivityList.get(sActivityList.size() - 1);
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * 获取到当前Activity对象
     *
     * @return Activity
     */
    public static Activity getCurrentActivity() {
        if (activityStackTracker == null || activityStackTracker.getActivityStack().size() <= 0) {
            return null;
        }

        // The top of the tracker's stack, meaning its last element, is taken as the current
        // activity.
        return activityStackTracker.getActivityStack().lastElement();
    }

    /**
     * 从drawable文件中获取 Drawable
     *
     * @param context
     * @param drawableResName drawable资源名称
     * @return
     */
    public static Drawable getDrawable(Context context, String drawableResName) {
        // A null or empty name returns null before any resource lookup.
        if (TextUtils.isEmpty(drawableResName)) {
            return null;
        }

        int res = getResId(context, drawableResName, "drawable");

        if (res != 0) {
            return ContextCompat.getDrawable(context, res);
        }

        return null;
    }

    /**
     * 获取虚拟底部导航栏的高度
     *
     * @param context
     * @return
     */
    public static int getNavBarHeight(Context context) {
        // Reads the framework's navigation_bar_height dimension from the system resources. It does
        // not check whether a bar is actually shown, and the context argument is not used.
        Resources resources = Resources.getSystem();
        @SuppressLint({"DiscouragedApi", "InternalInsetResource"})
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId);
        }

        return 0;
    }

    /**
     * 获取底部操作栏的高度
     *
     * @param context
     * @return
     */
    @SuppressLint({"NewApi", "DiscouragedApi", "InternalInsetResource"})
    public static int getNavigationBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();

        // getRealMetrics exists from API 17. Below that, both reads come from getMetrics, so the
        // difference and the result are 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }

        // The real metrics include the system bars, while the getMetrics read below excludes the
        // area they take up.
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        // Example: a real height of 2400 and a usable height of 2280 give 120. If the height
        // difference is 0 or less, as when the bar sits at the side in landscape, the width
        // difference is returned instead, and it is 0 when the two readings match.
        int h = screenHeight - heightPixels;

        if (h > 0) {
            return h;
        }
        return (screenWidth - widthPixels);
    }

    /**
     * 获取上一个Activity对象
     *
     * @return Activity
     */
    public static Activity getPreviousActivity() {
        // Needs at least two entries; it returns the entry just below the top.
        if (activityStackTracker == null || activityStackTracker.getActivityStack().size() <= 1) {
            return null;
        }

        return activityStackTracker.getActivityStack().get(activityStackTracker.getActivityStack().size() - 2);
    }

    /**
     * 获取资源的ID
     *
     * @param context
     * @param resName
     * @param type
     * @return
     */
    public static int getResId(Context context, String resName, String type) {
        // Looks only in the context's own package and returns 0 when the name is not found, a
        // value that every caller here checks for.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    /**
     * 获取指定的Activity对象
     *
     * @return Activity
     */
    public static Activity getSpecifyActivity(Class cls) {
        Activity act = null;

        // Only an exact class match counts, so subclasses are skipped. The loop does not stop at a
        // match, so the last match found, the one nearest the top, wins.
        if (activityStackTracker != null && activityStackTracker.getActivityStack().size() > 0) {
            for (Activity activity : activityStackTracker.getActivityStack()) {
                if (activity.getClass().equals(cls)) {
                    act = activity;
                }
            }
        }

        return act;
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        // A missing dimension leaves the result at 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * 获取字符串资源
     *
     * @param context
     * @param pResName
     * @return
     */
    public static String getString(Context context, String pResName) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        int resId = res.getIdentifier(pResName, "string", pkg);

        if (resId != 0) {
            return context.getString(resId);
        }

        // An unknown name returns the name itself, so callers get readable text, never null.
        return pResName;
    }

    /**
     * 判断是否是快速点击
     *
     * @return true快速点击,false 正常点击
     */
    public static boolean isFastClick(int type) {
        long time = System.currentTimeMillis();
        // This difference is used only by the fallback branch; types 1 to 5 overwrite it with
        // their own timestamp.
        long timeD = time - lastClickTime;
        boolean isFastClick = true;

        // The timestamp is updated on every call, fast or not, so taps kept under 1000 ms apart
        // keep returning true. Example for type 1: a previous call at 4500 and this one at 5000
        // differ by 500, which returns true and stores 5000; a next call at 6200 differs by 1200
        // and returns false.
        if (type == 1) {
            timeD = time - lastClickTime1;

            if (timeD >= MIN_DELAY_TIME) {
                isFastClick = false;
            }

            lastClickTime1 = time;
        } else if (type == 2) {
            timeD = time - lastClickTime2;

            if (timeD >= MIN_DELAY_TIME) {
                isFastClick = false;
            }

            lastClickTime2 = time;
        } else if (type == 3) {
            timeD = time - lastClickTime3;

            if (timeD >= MIN_DELAY_TIME) {
                isFastClick = false;
            }

            lastClickTime3 = time;
        } else if (type == 4) {
            timeD = time - lastClickTime4;

            if (timeD >= MIN_DELAY_TIME) {
                isFastClick = false;
            }

            lastClickTime4 = time;
        } else if (type == 5) {
            timeD = time - lastClickTime5;

            if (timeD >= MIN_DELAY_TIME) {
                isFastClick = false;
            }

            lastClickTime5 = time;
        } else {
            if (timeD >= MIN_DELAY_TIME) {
                isFastClick = false;
            }

            lastClickTime = time;
        }

        return isFastClick;
    }

    /**
     * 判断是否被劫持
     *
     * @return
     */
    public static boolean isHackJacked() {
        // Inspects the top activity of the most recent running task and returns false when it
        // belongs to this app's package. Otherwise, including a null ActivityManager or a null top
        // component, it shows a localized toast and returns true.
        ActivityManager activityManager = (ActivityManager) CtxUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
            ComponentName componentName = runningTaskInfo.topActivity;

            if (componentName != null && componentName.getPackageName().equals(CtxUtil.getAppPackageName())) {
                return false;
            }
        }

        QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_hint_been_hack_jacked));

        return true;
    }

    /**
     * 是否存在虚拟底部导航栏
     *
     * @param context
     * @return
     */
    @SuppressLint({"NewApi", "DiscouragedApi", "InternalInsetResource"})
    public static boolean isNavigationBarShow(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }

        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;

        // Uses the same real-versus-usable comparison as getNavigationBarHeight and reports true
        // when either dimension differs.
        return (screenHeight - heightPixels > 0) || (screenWidth - widthPixels > 0);
    }

    /**
     * 打开Activity
     *
     * @param context
     * @param intent
     */
    public static void openActivity(final Activity context, final Intent intent) {
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
                // Overriding the transition with 0, 0 right after the start removes the opening
                // animation.
                context.overridePendingTransition(0, 0); // 不要动画
            }
        });
    }

    /**
     * 打开新的Activity窗口
     *
     * @param context
     * @param activity
     */
    public static void openActivity(final Activity context, final Class<?> activity) {
        Intent intent = new Intent();
        // Builds an explicit intent for the class and delegates, so it too runs on the UI thread
        // with no animation.
        intent.setClass(context, activity);
        openActivity(context, intent);
    }

    /**
     * px(手机像素) 转dip(设备独立像素)
     *
     * @param context
     * @param px
     * @return
     */
    public static int px2dip(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Example: 100 px at density 3 gives 33.3 + 0.5, which truncates to 33.
        return (int) (px / scale + 0.5f);
    }

    /**
     * px(像素) 转 sp
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font-size setting, so the result changes with that
        // setting, unlike px2dip.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 注册事件回调接口
     *
     * @param application
     */
    public static void registerActivityLifecycleCallback(Application application) {
        if (application != null) {
            // The getters above read the tracker created here. A null application leaves the field
            // as it was.
            activityStackTracker = new ActivityStackTracker();
            application.registerActivityLifecycleCallbacks(activityStackTracker);
        }
    }

    /**
     * 删除Activity
     *
     * @param activity Activity object
     */
    public static void removeActivity(Activity activity) {
        // Removes only the first occurrence; an activity that is not in the list is ignored.
        sActivityList.remove(activity);
    }

    /**
     * 删除Dialog
     *
     * @param activity
     */
    public static void removeDialog(Activity activity) {
        try {
            List<AlertDialog> list = sAlertDialogList.get(activity);

            if (list != null && list.size() > 0) {
                // Drops the non-null dialogs from the list without dismissing them, so dialogs
                // still on screen stay visible. Null entries remain, and the list is stored back,
                // which keeps the activity as a key.
                Iterator<AlertDialog> iterator = list.iterator();

                while (iterator.hasNext()) {
                    if (iterator.next() != null) {
                        iterator.remove();
                    }
                }

                sAlertDialogList.put(activity, list);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 清除通知栏消息
     *
     * @param activity
     * @param notificationId
     */
    public static void removeNotification(Activity activity, int notificationId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // android 5.0 版本
            return;
        }

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        try {
            // A failure to cancel is swallowed.
            notificationManager.cancel(notificationId);
        } catch (Exception e) {

        }
    }


    /**
     * 发送通知栏消息
     *
     * @param activity
     * @param channelId
     * @param channelName
     * @param contentTitle
     * @param contentText
     * @param intent
     * @param requestCode
     * @param notificationId
     */
    public static void sendNotification(Activity activity, String channelId, String channelName, String contentTitle, String contentText, Intent intent, int requestCode, int notificationId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // android 5.0 版本
            return;
        }

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for the same requestCode and replaces its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, requestCode, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder;

        // From API 26 a notification needs a channel. The channel is created only if none exists
        // under channelId, so an existing channel keeps its name and importance. Below API 26,
        // priority and defaults are set on the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(activity, channelId);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            builder = new NotificationCompat.Builder(activity);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }

        // The same PendingIntent serves as both the content intent and the high-priority
        // full-screen intent. Auto-cancel removes the notification when it is tapped.
        builder.setSmallIcon(R.drawable.qc_small_logo).
                setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.qc_logo)).
                setColor(CtxUtil.getColor(android.R.color.holo_blue_light)).
                setContentTitle(contentTitle).
                setContentText(contentText).
                setStyle(new NotificationCompat.BigTextStyle().bigText(contentText)).
                setContentIntent(pendingIntent).
                setFullScreenIntent(pendingIntent, true).
                setAutoCancel(true);

        // Posting again with the same notificationId replaces the earlier notification, and
        // removeNotification cancels it by that id.
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * sp 转 px
     *
     * @param context
     * @param spValue
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Example: 14 sp at scaledDensity 3.0 gives 42 + 0.5, which truncates to 42.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 打开指定的Activity
     *
     * @param activity
     * @param intent      Intent
     * @param requestCode 请求代码
     */
    public static void startBaseActivity(final Activity activity, final Intent intent, final int requestCode) {
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A requestCode of 0 means a plain start with no result callback. Any other value
                // goes through startActivityForResult.
                if (requestCode == 0) {
                    activity.startActivity(intent);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }

                // Slides the new screen in from the right while the old one fades out.
                activity.overridePendingTransition(R.anim.qc_slide_in_right, android.R.anim.fade_out);
            }
        });
    }

    public static void startBaseActivityWithoutSlide(final Activity activity, final Intent intent, final int requestCode) {
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (requestCode == 0) {
                    activity.startActivity(intent);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * 撤销Activity事件回调接口
     *
     * @param application
     */
    public static void unregisterActivityLifecycleCallbacks(Application application) {
        // Does nothing when no tracker was registered. The field is not cleared, so the getters
        // keep reading the stack the tracker last held.
        if (application != null && activityStackTracker != null) {
            application.unregisterActivityLifecycleCallbacks(activityStackTracker);
        }
    }
}
