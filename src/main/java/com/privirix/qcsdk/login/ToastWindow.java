/*
 * shownView is the only mutable state: it is non-null exactly while the view is attached. show
 * attaches the view at most once and always (re)schedules cancelTask on a handler bound to the
 * main looper. cancel removes the view and clears the field, so show and cancel can be repeated in
 * any order.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 把 BaseToast 的视图加到窗口上显示，到时自动移除。Activity 用其窗口，
 * Application 用悬浮窗（需要悬浮窗权限）。
 */
public class ToastWindow {
    /**
     * Shared by all instances. removeCallbacks matches this instance's cancelTask, so one window
     * never clears another window's timer.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final WindowManager windowManager;
    private final boolean overlay;
    private final BaseToast toast;
    private View shownView;

    private final Runnable cancelTask = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public ToastWindow(Context context, BaseToast toast) {
        this.toast = toast;
        // Only a non-Activity context, such as the Application, gets an overlay window type.
        // Activity windows keep the default type.
        this.overlay = !(context instanceof Activity);
        this.windowManager = context instanceof Activity
                ? ((Activity) context).getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        // Dropping the pending removal first makes a repeated show restart the timer. A short
        // toast shown at 0 ms and shown again at 3000 ms is removed at 7000 ms.
        handler.removeCallbacks(cancelTask);
        if (shownView == null) {
            View view = toast.getView();
            // With no view, nothing is attached and no removal is scheduled.
            if (view == null) {
                return;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.format = PixelFormat.TRANSLUCENT;
            // The window takes neither focus nor touches, so input goes to whatever is underneath,
            // and it keeps the screen on while attached.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            if (overlay) {
                params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE;
            }
            params.gravity = toast.getGravity();
            params.x = toast.getXOffset();
            params.y = toast.getYOffset();
            params.horizontalMargin = toast.getHorizontalMargin();
            params.verticalMargin = toast.getVerticalMargin();
            params.windowAnimations = toast.getAnimation();
            try {
                windowManager.addView(view, params);
                shownView = view;
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
                // 页面已关闭或视图已在别处显示
                e.printStackTrace();
                // Returning here skips scheduling cancelTask, and shownView stays null.
                return;
            }
        }
        // Toast.LENGTH_LONG maps to getLongDuration() (8000 ms). Any other value uses the current
        // shortDuration, 4000 ms unless changed.
        handler.postDelayed(cancelTask, toast.getDuration() == Toast.LENGTH_LONG
                ? ToastManager.getLongDuration() : ToastManager.getShortDuration());
    }

    public void cancel() {
        handler.removeCallbacks(cancelTask);
        if (shownView == null) {
            return;
        }
        try {
            windowManager.removeViewImmediate(shownView);
        } catch (IllegalArgumentException e) {
            // 窗口已随页面移除
            e.printStackTrace();
        }
        // Cleared even when removal threw, so a later show adds the view again.
        shownView = null;
    }
}
