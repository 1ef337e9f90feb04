/*
 * Invocation handler behind the proxy that HookedSystemToast installs; every call, toast-related
 * or not, ends up on the wrapped service object.
 */
package com.privirix.qcsdk.login;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Forwards calls to the notification service, passing "android" as the calling package for toast calls
final class ToastServiceProxy implements InvocationHandler {
    private final Object target;

    public ToastServiceProxy(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        switch (method.getName()) {
            case "cancelToast":
            case "enqueueToast":
            case "enqueueToastEx": {
                // The caller's args array is changed in place before forwarding; calls to any
                // other method pass through unchanged.
                args[0] = "android";
            }
        }

        return method.invoke(this.target, args);
    }
}
