/*
 * Reports status "0" to the pay() caller after a network failure, reading the callback through the
 * handler's OrderCallback; a null callback means nothing is sent.
 */
package com.privirix.qcsdk.login;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkErrorReport implements Runnable {
    final NetworkErrorHandler handler;

    NetworkErrorReport(NetworkErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            if (handler.orderCallback.callback != null) {
                JSONObject returnJson = new JSONObject();
                returnJson.put("status", "0");
                handler.orderCallback.callback.execute(returnJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
