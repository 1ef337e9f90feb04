/*
 * Handles the precharge server reply. A null body, a non-200 code, a malformed body or a transport
 * error each lead to a failure dialog. A 200 code hands off to the plugin payment on the UI
 * thread. Both entry points dismiss the loading dialog before doing anything else. The three final
 * fields are set once in the constructor. They are read by the deferred failure reports and by
 * PluginPayTask, which reads activity and params straight from this object.
 */
package com.privirix.qcsdk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.login.TaskDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the precharge response. Every failure ends in a dialog. Once the user closes it,
 * callback(FuncPurchase, ResultFailed, ...) reports status "0" with price, productDesc, channel,
 * productId, gameOrderId and extra (default "").
 */
final class PrechargeCallback implements HttpUtil.Callback {
    /**
     * Receives the standard failure dialogs and is passed to the plugin pay call; the custom-alert
     * branch uses the dispatcher's fallback activity instead.
     */
    final Activity activity;
    /**
     * The caller's purchase parameters. productId and gameOrderId are read with getString in every
     * failure report. If either is missing, the JSONException is caught and printed, and no
     * purchase callback is sent.
     */
    final JSONObject params;
    /**
     * Payment channel label chosen by ServerApiHelper.requestPrecharge ("alipay", "wxpay" or
     * empty); it is only echoed back in the failure status.
     */
    final String channel;

    PrechargeCallback(Activity activity, JSONObject params, String channel) {
        this.activity = activity;
        this.params = params;
        this.channel = channel;
    }

    /**
     * Dismisses the loading dialog before any parsing, so it closes on every branch. The
     * JSONException path then calls onError, which dismisses it a second time.
     */
    @Override
    public void onSuccess(String response) {
        QCPlatformEx.getInstance().dismissLoadingDialog(activity);

        try {
            // A null body gets the generic localized preorder failure text, not server text.
            if (response == null) {
                // dialogToMessage runs this runnable when the dialog is closed. The report itself
                // is then posted to the UI thread, so the purchase callback fires there.
                QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_preorder_fail1), new Runnable() {
                    @Override
                    public void run() {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // price and productDesc fall back to empty through optString.
                                    // productId and gameOrderId use getString, so a missing one
                                    // throws and skips the callback.
                                    JSONObject status = new JSONObject();
                                    status.put("status", "0");
                                    status.put("price", params.optString("price"));
                                    status.put("productDesc", params.optString("productDesc"));
                                    status.put("channel", channel);
                                    status.put("productId", params.getString("productId"));
                                    status.put("gameOrderId", params.getString("gameOrderId"));
                                    status.put("extra", params.optString("extra", ""));
                                    QCPlatformEx.getInstance().callback(SDKPubConst.FuncPurchase, SDKPubConst.ResultFailed, status.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                return;
            }
            // An absent or non-numeric code throws here and ends in onError with -2.
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            // When the response has both title and button, a custom alert shows the server's text
            // on the fallback activity held by TaskDispatcher. Otherwise the message goes into the
            // standard dialog on this activity.
            if (200 != code) {
                final String title = json.optString("title");
                final String confirmText = json.optString("button");
                // message is required: if it is absent, the JSONException lands in the outer
                // catch, which shows the generic failure and reports it.
                final String message = json.getString("message");
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(confirmText)) {
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the confirm button leads to the failure report; this branch
                            // does not go through dialogToMessage.
                            AlertDialogHelper.create(TaskDispatcher.getInstance().getFallbackActivity(), title, message)
                                    .setConfirmButton(confirmText, new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject status = new JSONObject();
                                        status.put("status", "0");
                                        status.put("price", params.optString("price"));
                                        status.put("productDesc", params.optString("productDesc"));
                                        status.put("channel", channel);
                                        status.put("productId", params.getString("productId"));
                                        status.put("gameOrderId", params.getString("gameOrderId"));
                                        status.put("extra", params.optString("extra", ""));
                                        QCPlatformEx.getInstance().callback(SDKPubConst.FuncPurchase, SDKPubConst.ResultFailed, status.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                        }
                    });
                } else {
                    // message already passed getString above, so reading it again cannot throw for
                    // a missing key.
                    QCPlatformEx.getInstance().dialogToMessage(activity, json.getString("message"), new Runnable() {
                        @Override
                        public void run() {
                            CtxUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject status = new JSONObject();
                                        status.put("status", "0");
                                        status.put("price", params.optString("price"));
                                        status.put("productDesc", params.optString("productDesc"));
                                        status.put("channel", channel);
                                        status.put("productId", params.getString("productId"));
                                        status.put("gameOrderId", params.getString("gameOrderId"));
                                        status.put("extra", params.optString("extra", ""));
                                        QCPlatformEx.getInstance().callback(SDKPubConst.FuncPurchase, SDKPubConst.ResultFailed, status.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

                }
                // Every non-200 code stops here, so the plugin payment is never started for it.
                return;
            }
            // A 200 code is the only path to payment. Nothing from the response body is passed on;
            // PluginPayTask uses only this callback's activity and params.
            CtxUtil.runOnUIThread(new PluginPayTask(this));
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body ends like a transport error.
            onError(-2, e.getMessage(), e);
        }
    }

    /**
     * Also reached from onSuccess with code -2 for malformed bodies. It logs through
     * printHttpError and then shows the same generic dialog and deferred failure report as the
     * null-body case.
     */
    @Override
    public void onError(int code, String s, Exception e) {
        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
        QCSdkToolkit.printHttpError("QCSdkCommonUtil", code, s, e);
        QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_preorder_fail1), new Runnable() {
            @Override
            public void run() {
                CtxUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject status = new JSONObject();
                            status.put("status", "0");
                            status.put("price", params.optString("price"));
                            status.put("productDesc", params.optString("productDesc"));
                            status.put("channel", channel);
                            status.put("productId", params.getString("productId"));
                            status.put("gameOrderId", params.getString("gameOrderId"));
                            status.put("extra", params.optString("extra", ""));
                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncPurchase, SDKPubConst.ResultFailed, status.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
