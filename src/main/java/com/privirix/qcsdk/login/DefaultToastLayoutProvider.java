/*
 * Builds the default toast view, a single TextView whose id, gravity, colour, size, padding,
 * background and elevation each come from a protected hook method, so a subclass can override any
 * one of them without rewriting createView. Sizes are given in dp or sp and turned into pixels
 * from the context's display metrics each time a view is created.
 */
package com.privirix.qcsdk.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 默认吐司样式
 */

public class DefaultToastLayoutProvider implements ToastLayoutProvider<View> {
    @Override public View createView(Context context) {
        TextView textView = new TextView(context);
        // The view takes the framework message id, so a lookup of android.R.id.message on this
        // view finds the text.
        textView.setId(android.R.id.message);
        textView.setGravity(getTextGravity(context));
        textView.setTextColor(getTextColor(context));
        // getTextSize already returns pixels converted from sp, so the unit here must be PX;
        // passing SP would scale the size twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));

        int horizontal = getHorizontalPadding(context), vertical = getVerticalPadding(context);
        // Relative padding keeps start and end correct in right-to-left layouts from API 17, and
        // older releases fall back to absolute padding. Start and end both use the same value, so
        // the result is symmetric either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setPaddingRelative(horizontal, vertical, horizontal, vertical);
        } else {
            textView.setPadding(horizontal, vertical, horizontal, vertical);
        }
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 创建背景
        Drawable background = createBackground(context);
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(background);
        } else {
            textView.setBackgroundDrawable(background);
        }

        // setZ exists only from API 21, so below that no elevation is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setZ(getElevation(context));
        }
        return textView;
    }

    /**
     * 创建圆角半透明背景
     * @param context 上下文
     * @return 背景
     */
    protected Drawable createBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x88000000);
        // The radius is 10dp; on a display with density 2.0 it becomes 20px.
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, context.getResources().getDisplayMetrics()));
        return background;
    }

    protected int getHorizontalPadding(Context context) {
        // The cast truncates, so 24dp at density 1.33 gives 31.92 and becomes 31px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, context.getResources().getDisplayMetrics());
    }

    protected int getTextColor(Context context) {
        return 0xEEFFFFFF;
    }

    protected int getTextGravity(Context context) {
        return Gravity.CENTER;
    }

    protected float getTextSize(Context context) {
        // sp also follows the user's font scale, so 14sp at density 2.0 with a font scale of 1.15
        // gives 32.2px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                14, context.getResources().getDisplayMetrics());
    }

    protected float getElevation(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, context.getResources().getDisplayMetrics());
    }

    protected int getVerticalPadding(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, context.getResources().getDisplayMetrics());
    }
}
