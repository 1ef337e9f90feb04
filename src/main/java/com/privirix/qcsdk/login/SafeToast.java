/*
 * A Toast whose first show replaces, by reflection, the mHandler of Toast's private mTN object
 * with a SafeHandler wrapping the original. The hooked flag limits this to one attempt per
 * instance, even when the reflection fails. The instanceof check prevents a handler from being
 * wrapped twice.
 */
package com.privirix.qcsdk.login;

import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Field;

public class SafeToast extends HookedSystemToast {

    private boolean hooked = false;

    public SafeToast(Application context) {
        super(context);
    }

    private void hookToastHandler() {
        if (hooked) return;
        hooked = true;

        try {
            // 反射 Toast 对象的两个字段获取其 handler
            Field field = Toast.class.getDeclaredField("mTN");
            field.setAccessible(true);
            // field.get(this) works because this instance is a Toast, which declares mTN.
            Object tn = field.get(this);
            Field handlerField = field.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler handler = (Handler) handlerField.get(tn);
            if (handler instanceof SafeHandler)
                return;

            // 用安全版代理替换原 handler
            handlerField.set(tn, new SafeHandler(handler));
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        hookToastHandler();
        super.show();
    }

}
