/*
 * Fetches the running Application as a Context without any argument, by reflecting on the
 * framework class ActivityThread.
 */
package com.jalvevel.util;

import android.content.Context;

//无需传入参数的Context获取
public class ContextUtil {

    //无需传入参数的Context获取
    public static Context GetContext()
    {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");

            Object at = activityThread.getMethod("currentActivityThread").invoke(activityThread);

            Object app = at.getClass().getMethod("getApplication").invoke(at);

            return (Context)app;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when any reflective step throws, so callers get null.
        return null;
    }

}
