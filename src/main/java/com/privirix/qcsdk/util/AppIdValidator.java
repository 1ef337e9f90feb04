/*
 * Checks an activity and the kGameId read from qcsdk.properties before an SDK action, and throws
 * IllegalArgumentException when either fails. The game-id test accepts any non-empty id for a demo
 * package. For any other package it accepts every non-empty id except "1".
 */
package com.privirix.qcsdk.util;

import android.app.Activity;
import android.text.TextUtils;

public class AppIdValidator {
    /**
     * 校验 activity 以及 qcsdk.properties 中的 kGameId；
     * kGameId 为 "1" 时只允许包名包含 "com.privirix.qcsdkdemo" 的应用使用
     */
    public static void validateGameConfig(Activity activity, String jsonParams, String actionTag) {
        SdkProperties.load(activity);
        String gameId = SdkProperties.getProperty("kGameId");
        if (activity == null) {
            throw new IllegalArgumentException("The activity used in the QCPlatform." + actionTag + "(Activity activity, String jsonParams, QCSDKCallback cb) is not valid!");
        } else if (!isGameIdAllowed(activity.getApplication().getPackageName(), gameId)) {
            throw new IllegalArgumentException("The kGameId used in the qcsdk.properties is not valid!");
        }
    }

    /**
     * Null or empty is false. The match is a substring, so "com.privirix.qcsdkdemo.test" also
     * counts.
     */
    public static boolean isDemoPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (packageName.contains("com.privirix.qcsdkdemo")) {
            return true;
        }
        return false;
    }

    /**
     * An empty id is rejected even for a demo package. For example, package "com.example.game"
     * with id "1" gives false, and the same package with id "2" gives true.
     */
    private static boolean isGameIdAllowed(String packageName, String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return false;
        }
        if (packageName.contains("com.privirix.qcsdkdemo")) {
            return true;
        }
        return !TextUtils.equals("1", gameId);
    }
}
