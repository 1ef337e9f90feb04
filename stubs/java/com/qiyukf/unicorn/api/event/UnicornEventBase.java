package com.qiyukf.unicorn.api.event;

import android.content.Context;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's event handler (the SDK is not a served
 * package; see com.qiyukf.unicorn.api.Unicorn).
 */
public interface UnicornEventBase<T> {
    void onEvent(T event, Context context, EventCallback<T> callback);
}
