/*
 * Single-method callback receiving a URL, an integer error code and an exception.
 */
package com.privirix.qcsdk.misc;

public interface HttpReqFailCb {
    void onFail(String url, int errCode, Exception e);
}
