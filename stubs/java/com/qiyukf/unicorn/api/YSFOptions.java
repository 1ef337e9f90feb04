package com.qiyukf.unicorn.api;

import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.event.SDKEvents;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's options (the SDK is not a served package;
 * see {@link Unicorn}), with the fields the code sets.
 */
public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UICustomization uiCustomization;
    public SDKEvents sdkEvents;
}
