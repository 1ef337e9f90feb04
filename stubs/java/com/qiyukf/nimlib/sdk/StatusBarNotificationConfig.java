package com.qiyukf.nimlib.sdk;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's status bar notification settings (the SDK
 * is not a served package; see com.qiyukf.unicorn.api.Unicorn). The code sets none of them.
 */
public class StatusBarNotificationConfig {
}
