/*
 * Immutable description of a custom toast view: a layout resource to inflate, plus gravity,
 * offsets and margins that ToastLayoutProvider users read back through the getters; the shorter
 * constructors fill in zeros.
 */
package com.privirix.qcsdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewLayoutSpec implements ToastLayoutProvider<View> {
    private final int  layoutResId;
    private final int  gravity;
    private final int  xOffset;
    private final int  yOffset;
    private final float horizontalMargin;
    private final float verticalMargin;

    public ViewLayoutSpec(int layoutResId, int gravity) {
        // Omitted offsets default to 0.
        this(layoutResId, gravity, 0, 0);
    }

    public ViewLayoutSpec(int layoutResId, int gravity, int xOffset, int yOffset) {
        // Omitted margins default to 0.
        this(layoutResId, gravity, xOffset, yOffset, 0, 0);
    }

    /**
     * Values are stored as given, with no range check; margins are floats while offsets are ints.
     */
    public ViewLayoutSpec(int layoutResId, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin) {
        this.layoutResId = layoutResId;
        this.gravity     = gravity;
        this.xOffset     = xOffset;
        this.yOffset     = yOffset;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin   = verticalMargin;
    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public View createView(Context context) {
        // Inflates a new View on every call; with a null root, the layout_* attributes on the
        // layout's root element are not applied.
        return LayoutInflater.from(context).inflate(layoutResId, null);
    }

    @Override
    public float getHorizontalMargin() {
        return horizontalMargin;
    }

    @Override
    public int getXOffset() {
        return xOffset;
    }

    @Override
    public int getYOffset() {
        return yOffset;
    }

    @Override
    public float getVerticalMargin() {
        return verticalMargin;
    }
}
