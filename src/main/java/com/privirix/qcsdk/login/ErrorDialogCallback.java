/*
 * Confirm-button action of the server error dialog built by ErrorDialogTask: reports status "0" to
 * the callback held by the OrderCallback of that pay() call, and sends nothing when that callback
 * is null.
 */
package com.privirix.qcsdk.login;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorDialogCallback implements Runnable {
    final ErrorDialogTask task;
    ErrorDialogCallback(ErrorDialogTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            if (task.orderCallback.callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", "0");
                task.orderCallback.callback.execute(jsonObject.toString());

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
