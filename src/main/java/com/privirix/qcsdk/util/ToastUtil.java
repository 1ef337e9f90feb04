/*
 * Shows SDK dialogs and toasts on the UI thread, picks a live activity to host dialogs, and keeps
 * later toasts from covering the welcome toast. showWelcomeToast sets welcomeToastShowing and
 * starts a 6 s timer that clears it. While the flag is set, showToast stores only the latest
 * message and duration and starts a 200 ms polling loop on ToastHandler. That loop calls showToast
 * again once the flag clears. init sets up ToastManager with top gravity.
 */
package com.privirix.qcsdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.login.ToastParams;
import com.privirix.qcsdk.login.ToastManager;
import com.privirix.qcsdk.login.ViewLayoutSpec;

public class ToastUtil {
    /**
     * True from the welcome toast until the timer's onFinish or resetWelcomeToast.
     */
    private static boolean welcomeToastShowing;
    /**
     * Only the latest deferred toast is kept. Its gravity is not stored, so it shows through the
     * two-argument overload at Gravity.TOP.
     */
    private static CharSequence pendingToastMessage;
    private static int pendingToastDuration;
    private static WelcomeToastTimer welcomeTimer;
    /**
     * Created with Handler(), so it runs on the looper of the thread that first loads this class.
     */
    private static ToastHandler toastHandler = new ToastHandler();


    /**
     * 显示隐私协议提示对话框
     * @param message 对话框内容
     * @param textColor 文本颜色
     * @param listener 点击同意按钮的回调
     */
    public static void showPrivacyDialog(Activity activity, SpannableStringBuilder message,
                                         Integer textColor, Runnable listener) {
        try {
            CtxUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The host is chosen in order: the given activity, the current activity, then
                    // the dispatcher fallback, skipping any that is null or finishing.
                    Activity showActivity = activity;
                    if (showActivity == null || showActivity.isFinishing()) {
                        showActivity = ActivityUtil.getCurrentActivity();
                    }
                    if (showActivity == null || showActivity.isFinishing()) {
                        showActivity = TaskDispatcher.getInstance().getFallbackActivity();
                    }

                    // SafeLinkMovementMethod makes the agreement titles in the message clickable
                    // while ignoring releases outside the text lines; the cancel button gets an
                    // empty Runnable.
                    AlertDialogHelper.create(showActivity,
                            CtxUtil.getLocalizedString(R.string.qc_sdk_reminder), message, textColor, new AgreementTextUtil.SafeLinkMovementMethod()
                    ).setConfirmButton(CtxUtil.getLocalizedString(R.string.qc_sdk_privacy_agree), listener)
                    .setCancelButton(CtxUtil.getLocalizedString(R.string.qc_sdk_disagree), new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示提示对话框
     * @param message 对话框内容
     */
    public static void showReminderDialog(Activity activity, CharSequence message) {
        // A no-op listener is passed so the dialog helper always receives a Runnable.
        showReminderDialog(activity, message, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void showReminderDialog(Activity activity, CharSequence message, Runnable listener) {
        // A null button text is passed to AlertDialogHelper unchanged.
        showReminderDialog(activity, message,null, listener);
    }

    /**
     * 显示提示对话框
     * @param message 对话框内容
     */
    public static void showReminderDialog(Activity activity, CharSequence message, String buttonText, Runnable listener) {
        try {
            CtxUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Activity showActivity = activity;
                    if (showActivity == null || showActivity.isFinishing()) {
                        showActivity = ActivityUtil.getCurrentActivity();
                    }
                    if (showActivity == null || showActivity.isFinishing()) {
                        showActivity = TaskDispatcher.getInstance().getFallbackActivity();
                    }
                    AlertDialogHelper.create(showActivity,
                            CtxUtil.getLocalizedString(R.string.qc_sdk_reminder), message
                    ).setConfirmButton(buttonText, listener).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示确认对话框
     * @param title 对话框标题
     * @param content 对话框内容
     * @param confirmText 确认按钮文字
     * @param cancelText 取消按钮文字
     * @param okListener 确认按钮回调
     * @param cancelListener 取消按钮回调
     */
    public static void showConfirmDialog(Activity activity, String title, String content,
                                         String confirmText, String cancelText,
                                         Runnable okListener, Runnable cancelListener, boolean cancelable) {
        try {
            CtxUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Activity showActivity = activity;
                    if (showActivity == null || showActivity.isFinishing()) {
                        showActivity = ActivityUtil.getCurrentActivity();
                    }
                    if (showActivity == null || showActivity.isFinishing()) {
                        showActivity = TaskDispatcher.getInstance().getFallbackActivity();
                    }

                    AlertDialogHelper.create(showActivity, title, content)
                            .setConfirmButton(confirmText, okListener)
                            .setCancelButton(cancelText, cancelListener, cancelable)
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Application context) {
        ToastManager.init(context);
        ToastManager.setGravity(Gravity.TOP);
    }

    public static void showWelcomeToast(final CharSequence message) {
        try {
            CtxUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    QCLog.i("ToastUtils", "welcomeToastMessage");
                    welcomeToastShowing = true;
                    ToastManager.setGravity(Gravity.TOP);
                    // This setting stays on ToastManager. showToast sets its own duration on every call,
                    // so later toasts do not last 6 s.
                    ToastManager.setShortDuration(6000);
                    ToastParams listItem = new ToastParams();
                    listItem.duration = 0;
                    listItem.text = message;
                    listItem.layoutProvider = new ViewLayoutSpec(R.layout.qcsdk_sub_layout_welcome_toast, Gravity.TOP);
                    ToastManager.show(listItem);
                    // Ticks every 1000 ms, but only onFinish has an effect. An earlier timer is
                    // cancelled so that it cannot clear the flag early.
                    if (welcomeTimer != null) {
                        welcomeTimer.cancel();
                    }
                    // 6000 ms matches the short duration set above, so the flag lasts as long as
                    // the welcome toast.
                    welcomeTimer = new WelcomeToastTimer(6000, 1000);
                    welcomeTimer.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示提示信息
     * @param message 提示信息
     * @param duration 显示时长
     */
    public static void showToast(CharSequence message, int duration) {
        showToast(message, duration, Gravity.TOP);
    }

    /**
     * 显示提示信息
     * @param message 提示信息
     * @param duration 显示时长
     * @param gravity 显示位置
     */
    public static void showToast(final CharSequence message, final int duration, final int gravity) {
        try {
            // Example: welcome at 0 s, showToast at 1 s: the message is stored and polled every
            // 200 ms; once the timer ends at about 6 s, the next poll shows it. A second call at 2
            // s replaces the first message.
            if (welcomeToastShowing) {
                QCLog.i("ToastUtils", "isWelcomeToast: " + welcomeToastShowing);
                pendingToastMessage = message;
                pendingToastDuration = duration;
                // One polling chain serves every deferred call, so the latest message shows once.
                toastHandler.removeMessages(1000);
                toastHandler.sendEmptyMessage(1000);
            } else {
                CtxUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        QCLog.i("ToastUtils", "toastMessage");
                        // The requested duration is set on every call, which also undoes the 6 s
                        // welcome setting.
                        ToastManager.setShortDuration(duration);
                        ToastParams listItem = new ToastParams();
                        listItem.duration = 0;
                        listItem.text = message;
                        listItem.layoutProvider = new ViewLayoutSpec(R.layout.qcsdk_sub_layout_toast, gravity);
                        ToastManager.show(listItem);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a deferred toast go out on the next poll before the 6 s end; the running timer still
     * clears the flag again when it finishes.
     */
    public static void resetWelcomeToast() {
        welcomeToastShowing = false;
    }

    private static class ToastHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1000 reschedules itself every 200 ms while the flag is set; once the
                // flag is clear it posts 2000, which shows the pending toast.
                case 1000:
                    if (!welcomeToastShowing) {
                        sendEmptyMessageDelayed(2000, 0);
                    } else {
                        sendEmptyMessageDelayed(1000, 200);
                    }
                    break;
                case 2000:
                    // If a new welcome toast has set the flag again by now, showToast defers once
                    // more instead of showing.
                    showToast(pendingToastMessage, pendingToastDuration);
                    break;
            }
        }
    }

    private static class WelcomeToastTimer extends CountDownTimer {

        public WelcomeToastTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            welcomeToastShowing = false;
        }
    }
}
