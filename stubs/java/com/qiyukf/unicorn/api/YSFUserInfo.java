package com.qiyukf.unicorn.api;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's user info (the SDK is not a served package;
 * see {@link Unicorn}): the user id and the JSON array of info items.
 */
public class YSFUserInfo {
    public String userId;
    public String data;
}
