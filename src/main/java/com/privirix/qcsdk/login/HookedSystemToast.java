/*
 * A TextToast that, on its first show, uses reflection to swap Toast's static notification service
 * for a dynamic proxy. The proxy's handler is ToastServiceProxy, which forwards calls to the
 * original service. Later shows go through the already swapped service.
 */
package com.privirix.qcsdk.login;

import android.app.Application;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HookedSystemToast extends TextToast {
    private static boolean hookInstalled;

    public HookedSystemToast(Application application) {
        super(application);
    }

    // Replaces Toast's notification service with a proxy, once
    private static void installServiceHook() {
        if(HookedSystemToast.hookInstalled) {
            return;
        }

        // The flag is set before the attempt, so if the reflection fails it is not tried again.
        HookedSystemToast.hookInstalled = true;

        try {
            Method getService = Toast.class.getDeclaredMethod("getService");
            getService.setAccessible(true);
            // getService is static, so it is invoked with a null receiver.
            Object service = getService.invoke(null);
            if(service == null) {
                return;
            }

            // If the service is already a proxy with this handler, it is left alone so it is not
            // wrapped twice.
            if(Proxy.isProxyClass(service.getClass())) {
                InvocationHandler handler = Proxy.getInvocationHandler(service);
                if(handler instanceof ToastServiceProxy) {
                    return;
                }
            }

            // The interface is loaded by name, so the proxy exposes the same methods as the real
            // service and forwards each one to it.
            Object proxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{Class.forName("android.app.INotificationManager")}, new ToastServiceProxy(service));

            Field serviceField = Toast.class.getDeclaredField("sService");
            serviceField.setAccessible(true);
            // sService is static, so every Toast in the process uses the proxy from now on.
            serviceField.set(null, proxy);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        HookedSystemToast.installServiceHook();
        super.show();
    }
}
