/*
 * Callback for the register SMS request: a non-null response starts the resend countdown on the
 * activity, two parent links up; a null one changes nothing.
 */
package com.privirix.qcsdk.activity;

import com.privirix.qcsdk.misc.AsyncCallback;

import org.json.JSONObject;

class RegisterCheckCallback implements AsyncCallback<JSONObject> {

    final ExistsResultRunnable parent;

    RegisterCheckCallback(ExistsResultRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void execute(JSONObject response) {
        if (response != null) {
            parent.parent.activity.startCodeCountdown();
        }
    }
}
