/*
 * Answers whether the active network is connected or available by reading it from
 * ConnectivityManager. Both checks go through getActiveNetworkInfo, which gives null for a null
 * Context, a missing service or no active network, so either check then answers false.
 */
package com.privirix.qcsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络状态，HttpWrapper 据此决定是否切换备用线路重试。
 */
public class NetworkState {

    /**
     * 当前网络是否已连接
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network can be available and still not connected, which is why the two checks are kept
        // apart.
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否可用
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
