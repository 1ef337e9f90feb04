/*
 * Handles the reply to the Alipay precharge request for one pay() call, holding that call's
 * delegate, activity, callback and productId. Both outcomes first dismiss the loading dialog. A
 * transport error, a null or malformed body, or a non-200 code each end in a dialog whose action
 * reports status "0". A 200 reply hands the order string to AlipayPayTask on a new thread, and the
 * final status then comes through AlipayDelegate's Handler rather than through this class.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.util.QCSdkToolkit;

import org.json.JSONException;
import org.json.JSONObject;

class OrderCallback implements HttpUtil.Callback {
    final AlipayDelegate delegate;
    final Activity activity;
    /**
     * The callback passed to this pay() call, used by every error path here; the Handler path
     * reads the delegate's field instead.
     */
    final AsyncCallback callback;
    final String productId;

    OrderCallback(AlipayDelegate delegate, Activity activity, AsyncCallback callback, String productId) {
        this.delegate = delegate;
        this.activity = activity;
        this.callback = callback;
        this.productId = productId;
    }

    @Override
    public void onError(int code, String errMsg, Exception e) {
        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
        QCSdkToolkit.printHttpError("ApliayDelegate", code, errMsg, e);
        QCPlatformEx.getInstance().dialogToMessage(activity,
                CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_preorder_fail1),
                new NetworkErrorHandler(this)
        );
    }

    @Override
    public void onSuccess(String message) {
        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
        try {
            if (message == null) {
                QCPlatformEx.getInstance().dialogToMessage(activity,
                        CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_preorder_fail1),
                        new NullResponseHandler(this)
                );
                return;
            }

            JSONObject jsonObject = new JSONObject(message);
            // A missing code or message throws here and ends like a null body.
            int statusCode = jsonObject.getInt("code");
            if (200 != statusCode) {
                String title = jsonObject.optString("title");
                String button = jsonObject.optString("button");
                String errorMessage = jsonObject.getString("message");

                // optString gives "" for a missing key, so
                // {"code":500,"message":"m","title":"t","button":"b"} gets the custom dialog,
                // while the same reply without title or button shows "m" in the generic dialog.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(button)) {
                    CtxUtil.runOnUIThread(new ErrorDialogTask(this, title, errorMessage, button));
                }
                else {
                    QCPlatformEx.getInstance().dialogToMessage(
                            activity,
                            jsonObject.getString("message"),
                            new ServerErrorHandler(this)
                    );
                }

                return;
            }

            // A 200 reply must carry data.order; if data or order is missing, the JSONException
            // path shows the preorder-failure dialog.
            final String orderString = jsonObject.getJSONObject("data").getString("order");
            Runnable payRunnable = new AlipayPayTask(this, orderString);
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e) {
            e.printStackTrace();
            QCPlatformEx.getInstance().dialogToMessage(activity,
                    CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_preorder_fail1),
                    new NullResponseHandler(this)
            );
        }
    }
}
