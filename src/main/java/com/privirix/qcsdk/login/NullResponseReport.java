/*
 * Sends status "0" to the pay() caller, on the UI thread, after the preorder-failure dialog for a
 * null or malformed reply has run its action; skipped when the callback is null.
 */
package com.privirix.qcsdk.login;

import org.json.JSONException;
import org.json.JSONObject;

class NullResponseReport implements Runnable {
    final NullResponseHandler handler;
    NullResponseReport(NullResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            if (handler.orderCallback.callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", "0");
                handler.orderCallback.callback.execute(jsonObject.toString());
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
