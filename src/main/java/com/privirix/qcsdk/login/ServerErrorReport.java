/*
 * Reports status "0" to the pay() caller after the generic server-error dialog, reached from
 * ServerErrorHandler on the UI thread; does nothing if no callback was passed.
 */
package com.privirix.qcsdk.login;

import org.json.JSONException;
import org.json.JSONObject;

class ServerErrorReport implements Runnable {
    final ServerErrorHandler handler;
    ServerErrorReport(ServerErrorHandler handler) {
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
