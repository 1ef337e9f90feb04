/*
 * Thin wrappers around android.util.Log that also send each message, prefixed by its tag and a
 * colon, to ChannelLogger. Nothing is logged until enableLog has been called. Debug messages also
 * need CtxUtil to hold an app context that is debuggable.
 */
package com.privirix.qcsdk.util;

import android.util.Log;

import com.privirix.android.channel.util.CtxUtil;

public class QCLog {
    /**
     * Starts false, and only enableLog sets it; no method here turns logging back off.
     */
    private static boolean logEnabled = false;

    /**
     * 调试日志
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (logEnabled) {
            // Debug output is dropped when no app context is known or the app is not debuggable,
            // even after logging has been enabled.
            if (!(CtxUtil.getAppContext() != null && CtxUtil.isDebuggable(CtxUtil.getAppContext()))) {
                return;
            }

            Log.d(tag, msg);
            ChannelLogger.getInstance().logDebug(tag + ": " + msg);
        }
    }

    /**
     * 错误日志
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, msg);
            ChannelLogger.getInstance().logError(tag + ": " + msg);
        }
    }

    /**
     * 启用日志
     */
    public static void enableLog() {
        logEnabled = true;
        // This confirmation line is always printed, because it comes after the flag has just been
        // set.
        Log.i("QCLog", "logEnabled :" + logEnabled);
    }

    /**
     * 信息日志
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, msg);
            ChannelLogger.getInstance().logInfo(tag + ": " + msg);
        }
    }

    /**
     * 警告日志
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        if (logEnabled) {
            Log.w(tag, msg);
            ChannelLogger.getInstance().logWarn(tag + ": " + msg);
        }
    }
}
