package com.qiyukf.unicorn.api.event;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's event callback (the SDK is not a served
 * package; see com.qiyukf.unicorn.api.Unicorn). onNotPorcessEvent is the SDK's own spelling.
 */
public interface EventCallback<T> {
    void onProcessEventSuccess(T event);

    void onNotPorcessEvent();

    void onInterceptEvent();
}
