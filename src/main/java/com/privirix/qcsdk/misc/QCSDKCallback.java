/*
 * A one-method listener for reporting SDK results, with one call per result and arguments as
 * described below.
 */
package com.privirix.qcsdk.misc;

/**
 * SDK 结果回调。code 为结果类型（1 初始化, 2 登录, 3 登出, 4 支付 ...），
 * retCode 0 成功, -1 取消, -2 失败，data 为 JSON 字符串。
 */
public interface QCSDKCallback {
    void callback(int code, int retCode, String data);
}
