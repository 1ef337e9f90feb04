/*
 * Builds one AlertDialog from stored settings. A static create fixes the activity, title and
 * message; the button setters record labels and actions and return the helper for chaining; show
 * assembles and displays the dialog. Nothing reaches the screen before show, and show does nothing
 * for a null or finishing activity. Link behaviour is applied to the message view only after the
 * dialog is shown, because that view does not exist before then.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.widget.TextView;

import com.privirix.qcsdk.util.ActivityUtil;

/**
 * SDK 提示对话框：标题、内容、确认和取消按钮。按钮先关闭对话框再执行各自的 Runnable，
 * 显示后登记到 ActivityUtil，页面关闭时一并关闭。
 */
public class AlertDialogHelper {
    private final Activity activity;
    private final String title;
    private final CharSequence message;
    /**
     * Null means the message view keeps its default; the plain create leaves both link fields
     * null.
     */
    private Integer highlightColor;
    private MovementMethod movementMethod;
    private String confirmText;
    private Runnable confirmAction;
    private String cancelText;
    private Runnable cancelAction;
    /**
     * While false, the dialog has only the confirm button, and cancelable also stays false, so the
     * back key and outside touches do not close it.
     */
    private boolean hasCancelButton;
    private boolean cancelable;

    private AlertDialogHelper(Activity activity, String title, CharSequence message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    public static AlertDialogHelper create(Activity activity, String title, CharSequence message) {
        return new AlertDialogHelper(activity, title, message);
    }

    /**
     * 带链接的内容：highlightColor 为点击链接时的高亮色，movementMethod 使链接可点击。
     */
    public static AlertDialogHelper create(Activity activity, String title, SpannableStringBuilder message,
                                           Integer highlightColor, MovementMethod movementMethod) {
        AlertDialogHelper helper = new AlertDialogHelper(activity, title, message);
        helper.highlightColor = highlightColor;
        helper.movementMethod = movementMethod;
        return helper;
    }

    /**
     * @param text 为空时使用默认的“确定”
     */
    public AlertDialogHelper setConfirmButton(String text, Runnable action) {
        this.confirmText = text;
        this.confirmAction = action;
        return this;
    }

    /**
     * @param text 为空时使用默认的“取消”
     */
    public AlertDialogHelper setCancelButton(String text, Runnable action) {
        // The two-argument form makes the dialog non-cancelable, so only the buttons close it.
        return setCancelButton(text, action, false);
    }

    /**
     * @param cancelable 为 true 时可用返回键或点击外部关闭，关闭时执行取消按钮的 Runnable
     */
    public AlertDialogHelper setCancelButton(String text, Runnable action, boolean cancelable) {
        this.hasCancelButton = true;
        this.cancelText = text;
        this.cancelAction = action;
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null or empty title adds no title text to the dialog.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(TextUtils.isEmpty(confirmText) ? activity.getString(R.string.qc_sdk_confirm) : confirmText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the action, so the action runs with this
                        // dialog already closing.
                        dialog.dismiss();
                        if (confirmAction != null) {
                            confirmAction.run();
                        }
                    }
                });
        if (hasCancelButton) {
            builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? activity.getString(R.string.qc_sdk_cancel) : cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (cancelAction != null) {
                                cancelAction.run();
                            }
                        }
                    });
            // The back key or an outside touch cancels a cancelable dialog, and this listener
            // gives that the same action as the cancel button. A cancel-button click goes through
            // dismiss, not cancel, so the action runs only once.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelAction != null) {
                        cancelAction.run();
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();

        if (movementMethod != null || highlightColor != null) {
            // The lookup can return null, in which case the link settings are skipped instead of
            // failing.
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                if (movementMethod != null) {
                    messageView.setMovementMethod(movementMethod);
                }
                if (highlightColor != null) {
                    messageView.setHighlightColor(highlightColor);
                }
            }
        }
        // Registration happens after show, so only a dialog that actually appeared is handed to
        // ActivityUtil.
        ActivityUtil.addDialog(activity, dialog);
    }
}
