package com.privirix.qcsdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Pairs a layout resource with fixed numbers that the provider methods return. Every value is set
 * once, in the constructor.
 */
public class ViewLayoutSpec implements ToastLayoutProvider<View> {
    private final int  layoutResId;
    private final int  width;
    private final int  gravity;
    private final int  padding;
    private final float weight;
    private final float alpha;

    public ViewLayoutSpec(int layoutResId, int width) {
        // Omitted gravity and padding default to 0.
        this(layoutResId, width, 0, 0);
    }

    public ViewLayoutSpec(int layoutResId, int width, int gravity, int padding) {
        // Omitted weight and alpha default to 0.
        this(layoutResId, width, gravity, padding, 0, 0);
    }

    public ViewLayoutSpec(int layoutResId, int width, int gravity, int padding, float weight, float alpha) {
        this.layoutResId = layoutResId;
        this.width       = width;
        this.gravity     = gravity;
        this.padding     = padding;
        this.weight      = weight;
        this.alpha       = alpha;
    }

    @Override
    public int getGravity() {
        return width;
    }

    @Override
    public View createView(Context context) {
        // Inflated with a null root, so the view is not attached and the layout_* attributes on
        // the layout's root element are ignored.
        return LayoutInflater.from(context).inflate(layoutResId, null);
    }

    @Override
    public float getHorizontalMargin() {
        return weight;
    }

    @Override
    public int getXOffset() {
        return gravity;
    }

    @Override
    public int getYOffset() {
        return padding;
    }

    @Override
    public float getVerticalMargin() {
        return alpha;
    }
}
