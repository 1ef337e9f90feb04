package com.privirix.qcsdk.login;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * 自定义吐司样式
 */
public interface ToastLayoutProvider<V extends View> {
    /**
     * 返回吐司区域标识 重心
     * @return 重心
     */
    default int getGravity() {
        // HandlerToastDispatcher calls createView for each toast it lays out. It then applies this
        // gravity together with the offsets and margins below.
        return Gravity.CENTER;
    }

    /**
     * 创建一个吐司视图
     * @param context 上下文
     * @return 吐司视图
     */
    V createView(Context context);

    /**
     * @return x 方向偏移
     */
    default int getXOffset() {
        return 0;
    }

    /**
     * @return y 方向偏移
     */
    default int getYOffset() {
        return 0;
    }

    /**
     * 获取水平方向外边距
     */
    default float getHorizontalMargin() {
        return 0f;
    }

    /**
     * 获取垂直方向外边距
     */
    default float getVerticalMargin() {
        return 0f;
    }
}
