/*
 * Per-toast settings. ToastManager.show fills the null references and the -1 duration from its
 * globals and mutates this object before handing it to the dispatcher.
 */
package com.privirix.qcsdk.login;

public class ToastParams {

    public CharSequence text;

    public ToastLayoutProvider<?> layoutProvider;

    public ToastDispatcher dispatcher;

    public ToastInterceptor interceptor;

    /**
     * duration starts at -1 and delayMillis at 0 until they are assigned.
     */
    public int duration = -1;

    public long delayMillis = 0;
}
