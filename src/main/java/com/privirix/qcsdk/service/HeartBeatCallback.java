/*
 * Result callback for one heartbeat run: success data or failure details.
 */
package com.privirix.qcsdk.service;

public interface HeartBeatCallback {

    public void onSuccess(Object data);

    public void onFailure(int code, String msg, Exception exception);
}
