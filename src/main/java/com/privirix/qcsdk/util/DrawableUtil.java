/*
 * Factory helpers that build shapes, gradients, state-list drawables and color state lists in
 * code. Each call returns a new object and keeps no state. The selector and color-list helpers
 * rely on Android's first-match rule, so the order of entries decides which drawable or color a
 * given state set gets. createStrokedDrawable output is meant to be passed to
 * createCheckableSelector.
 */
package com.privirix.qcsdk.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import androidx.core.graphics.ColorUtils;

public class DrawableUtil {
    /**
     * Pressed, focused or checked states get the color at alpha 128 of 255, about half opacity;
     * for example 0xFF2196F3 becomes 0x802196F3. Any exception makes the result null, so callers
     * must accept null.
     */
    public static ColorStateList createTintStateList(int normalColor) {
        try {
            int fadedColor = ColorUtils.setAlphaComponent(normalColor, 128);
            return createColorStateList(normalColor, fadedColor);
        } catch (Exception ignored) {
        }
        return null;
    }
    /**
     * Corner radius is in pixels, as GradientDrawable takes it.
     */
    public static Drawable createRoundRectDrawable(int corner, int normalColor) {
        GradientDrawable normalGD = new GradientDrawable();
        normalGD.setCornerRadius(corner);
        normalGD.setColor(normalColor);
        normalGD.setShape(GradientDrawable.RECTANGLE);
        return normalGD;
    }

    /**
     * Two-stop horizontal gradient from leftColor to rightColor; setUseLevel(false) makes it draw
     * in full whatever the drawable level is.
     */
    public static Drawable createGradientDrawable(int corner, int leftColor, int rightColor) {
        int[] colors = {leftColor, rightColor};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setUseLevel(false);
        gradientDrawable.setCornerRadius(corner);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     * 创建带描边的圆角矩形的Drawable，可以使用 createCheckableSelector() 函数来创建"选中"状态
     */
    public static Drawable createStrokedDrawable(int corner, int contentColor, int strokeWidth, int strokeColor) {
        GradientDrawable normalGD = new GradientDrawable();
        normalGD.setCornerRadius(corner);
        normalGD.setColor(contentColor);
        normalGD.setStroke(strokeWidth, strokeColor);
        normalGD.setShape(GradientDrawable.RECTANGLE);
        return normalGD;
    }

    /**
     * 创建有可选中和非选中状态的控件，一般与"带描边的圆角矩形"的函数一起使用
     */
    public static StateListDrawable createCheckableSelector(Drawable normalDrawable, Drawable checkedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The checked state is tried first, and a state set without it matches the second entry.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, normalDrawable);
        stateListDrawable.addState(new int[]{}, checkedDrawable);
        return stateListDrawable;
    }

    /**
     * Order matters: a view that is both pressed and disabled matches the first entry and shows
     * pressDrawable. The empty set catches every other state.
     */
    public static StateListDrawable createPressedSelector(Drawable normalDrawable, Drawable pressDrawable, Drawable disableDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    public static StateListDrawable createSelectedSelector(Drawable normalDrawable, Drawable selectedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Pressed, selected and checked share one drawable, and every other state gets
        // normalDrawable.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        // The first matching state wins: pressed, focused or checked give pressedColor, and
        // everything else gives normalColor. The empty set must stay last.
        int[] colors = new int[]{pressedColor, pressedColor, pressedColor, normalColor};
        int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_checked};
        states[3] = new int[]{};
        return new ColorStateList(states, colors);
    }
    public static ColorStateList createEnabledColorStateList(int disabledColor, int enabledColor) {
        // Enabled views always match the first entry and get enabledColor. A disabled view gets
        // enabledColor when pressed or selected, and disabledColor otherwise.
        int[] colors = new int[]{enabledColor, enabledColor, enabledColor, disabledColor};
        int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_pressed};
        states[2] = new int[]{android.R.attr.state_selected};
        states[3] = new int[]{};
        return new ColorStateList(states, colors);
    }
    /**
     * Ring filled with a three-color sweep gradient and wrapped in a RotateDrawable.
     * RotateDrawable turns its child by level, 0 to 10000 mapping to 0 to 360 degrees about the
     * center, so animating the level spins the ring.
     */
    public static Drawable createSweepDrawable(int leftColor, int middleColor, int rightColor) {
        RotateDrawable rotateDrawable = new RotateDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rotateDrawable.setFromDegrees(0);
            rotateDrawable.setToDegrees(360);
            rotateDrawable.setPivotX(0.5f);
            rotateDrawable.setPivotY(0.5f);
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
                leftColor, middleColor, rightColor
        });
        gradientDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
        gradientDrawable.setGradientCenter(0.5f, 0.5f);
        // On Q and above the inner radius is width / 3 and the ring thickness is width / 8; a 120
        // px wide drawable gives 40 px and 15 px.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            gradientDrawable.setInnerRadiusRatio(3f); // 内半径比例
            gradientDrawable.setThicknessRatio(8f);// 厚度比例
        }
        gradientDrawable.setUseLevel(false);
        gradientDrawable.setShape(GradientDrawable.RING);
        // RotateDrawable.setDrawable exists from API 23, so the ring is attached only there; on
        // older versions the RotateDrawable is returned without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rotateDrawable.setDrawable(gradientDrawable);
        }
        return rotateDrawable;
    }
}
