/*
 * Declares the operations shared by every toast type: show and cancel, setters for duration,
 * position and margins, and text or view content. findTextView is a default helper for finding the
 * label inside a toast view.
 */
package com.privirix.qcsdk.login;

import android.view.View;
import android.widget.TextView;

/**
 * 吐司接口：系统 Toast（TextToast）与自定义吐司（BaseToast）共用。
 */
public interface IToast {
    void show();

    void cancel();

    void setDuration(int duration);

    void setGravity(int gravity, int xOffset, int yOffset);

    void setMargin(float horizontalMargin, float verticalMargin);

    void setText(CharSequence text);

    void setView(View view);

    /**
     * 视图本身是 TextView 时返回它，否则按 android.R.id.message 查找，找不到返回 null。
     */
    default TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        // view must not be null; findViewById searches view itself and every view below it.
        View message = view.findViewById(android.R.id.message);
        if (message instanceof TextView) {
            return (TextView) message;
        }
        return null;
    }
}
