/*
 * Decorates another ToastLayoutProvider: createView is forwarded, so the wrapped style builds the
 * toast's view, while gravity, offsets and margins come from values fixed at construction. Every
 * field is final, so a different placement needs a new instance.
 */
package com.privirix.qcsdk.login;

import android.content.Context;
import android.view.View;

/**
 * 包装另一个样式，只替换位置、偏移和外边距。
 */
public class GravityToastLayoutProvider implements ToastLayoutProvider<View> {
    private final ToastLayoutProvider<?> wrapped;
    private final int gravity;
    private final int xOffset;
    private final int yOffset;
    private final float horizontalMargin;
    private final float verticalMargin;

    public GravityToastLayoutProvider(ToastLayoutProvider<?> wrapped, int gravity, int xOffset, int yOffset,
                                      float horizontalMargin, float verticalMargin) {
        // 在 ToastManager.init 之前设置时还没有样式，使用默认样式
        this.wrapped = wrapped != null ? wrapped : new DefaultToastLayoutProvider();
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public View createView(Context context) {
        // Only the view is taken from the wrapped provider; its own gravity, offsets and margins
        // are never consulted.
        return wrapped.createView(context);
    }

    @Override
    public int getGravity() {
        return gravity;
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
    public float getHorizontalMargin() {
        return horizontalMargin;
    }

    @Override
    public float getVerticalMargin() {
        return verticalMargin;
    }
}
