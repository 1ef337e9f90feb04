package com.privirix.qcsdk.login;

public class ListItem {

    public CharSequence text;

    public ToastLayoutProvider<?> holder;

    public ToastDispatcher handler;

    public ToastInterceptor callback;

    /**
     * index starts at -1 and timestamp at 0 until they are assigned.
     */
    public int index = -1;

    public long timestamp = 0;
}
