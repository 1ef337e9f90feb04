/*
 * Stores the settings an IToast receives: duration, gravity with offsets, margins and the view. A
 * subclass or its window reads them back through the getters, and showing and cancelling are left
 * to subclasses. The text view is found from the view whenever a view is set.
 */
package com.privirix.qcsdk.login;

import android.view.View;
import android.widget.TextView;

public abstract class BaseToast implements IToast {
    private int defaultAnimation;
    private int duration;
    private int gravity;
    private float horizontalMargin;
    private int longDuration;
    private int shortDuration;
    private TextView textView;
    private float verticalMargin;
    private View view;
    private int xOffset;
    private int yOffset;

    public BaseToast() {
        this.defaultAnimation = android.R.style.Animation_Toast;
        // Durations are in milliseconds; duration itself starts at 0 and changes only through
        // setDuration.
        this.shortDuration = 2000;
        this.longDuration = 3500;
    }

    public int getAnimation() {
        return this.defaultAnimation;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getGravity() {
        return this.gravity;
    }

    public float getHorizontalMargin() {
        return this.horizontalMargin;
    }

    public float getVerticalMargin() {
        return this.verticalMargin;
    }

    public View getView() {
        return this.view;
    }

    public int getXOffset() {
        return this.xOffset;
    }

    public int getYOffset() {
        return this.yOffset;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    @Override
    public void setMargin(float horizontalMargin, float verticalMargin) {
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public void setText(CharSequence text) {
        // Text set before any view is attached is dropped, not kept for later.
        if(this.textView == null) {
            return;
        }
        this.textView.setText(text);
    }

    @Override
    public void setView(View view) {
        this.view = view;
        // Passing null clears both the view and its text view, so later setText calls do nothing
        // until a new view is set.
        this.textView = view == null ? null : findTextView(view);
    }
}
