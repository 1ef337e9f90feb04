package com.qiyukf.unicorn.api.event;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's event handler factory (the SDK is not a
 * served package; see com.qiyukf.unicorn.api.Unicorn).
 */
public interface EventProcessFactory {
    UnicornEventBase eventOf(int eventType);
}
