package com.qiyukf.unicorn.api;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's unread count listener (the SDK is not a
 * served package; see {@link Unicorn}).
 */
public interface UnreadCountChangeListener {
    void onUnreadCountChange(int count);
}
