/*
 * A generic one-method callback that delivers a single value of type T when an asynchronous
 * operation finishes.
 */
package com.privirix.qcsdk.misc;

/**
 * 异步结果回调，失败时 result 为 null。
 */
public interface AsyncCallback<T> {
    void execute(T result);
}
