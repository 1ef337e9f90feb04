package com.qiyukf.unicorn.api.lifecycle;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's session life cycle options (the SDK is not
 * a served package; see com.qiyukf.unicorn.api.Unicorn). The code only creates one.
 */
public class SessionLifeCycleOptions {
}
