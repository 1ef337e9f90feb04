/*
 * Starts an Alipay payment and reports one JSON status string back through an AsyncCallback. pay()
 * turns the game's order JSON into a precharge request with auth, device and channel headers, and
 * posts it with an OrderCallback as listener. On a good reply OrderCallback starts AlipayPayTask
 * on a new thread, which posts the SDK result map to the Handler built here. The singleton's
 * Handler and callback field are shared by all these steps, and pay() makes sure the Handler
 * exists before any result can arrive. Statuses sent are "1" for paid, "2" for cancelled and "0"
 * otherwise.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayDelegate {
    private static AlipayDelegate instance;

    /**
     * Replaced on every pay() call and read by the Handler only when a result arrives, so a
     * payment result goes to the callback of the most recent pay(), while preorder errors go to
     * the one held by that call's OrderCallback.
     */
    private AsyncCallback<String> callback;

    /**
     * Alipay resultStatus values the Handler tells apart; any other value gets the generic failure
     * dialog with the code appended.
     */
    private final String codeSuccess    = "9000";
    private final String codeProcessing = "8000";
    private final String codeCancelled  = "6001";
    private final String codeFailed     = "4000";

    private AlipayDelegate() {
    }

    public static AlipayDelegate getInstance() {
        if (instance == null) {
            instance = new AlipayDelegate();
        }

        return instance;
    }

    /**
     * Package-visible so AlipayPayTask can post to it; null until initHandler runs.
     */
    Handler handler;
    /**
     * Handler(Callback) binds to the calling thread's Looper, so that thread must have one, and
     * results are handled there; the activity captured here serves every later result dialog until
     * initHandler runs again.
     */
    public void initHandler(final Activity activity) {
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // AlipayPayTask sends {result map, productId}; a message of another length is
                    // ignored, and a non-array obj throws ClassCastException, which the catch only
                    // prints, so no status is reported.
                    Object[] obj = (Object[])msg.obj;
                    if(obj.length != 2){
                        return false;
                    }
                    Map result = (Map) obj[0];

                    // TextUtils.equals accepts null, so a missing resultStatus falls through to
                    // the last branch and its dialog text ends in "(null)".
                    String resultStatus = (String)result.get("resultStatus");
                    JSONObject returnJson = new JSONObject();
                    if(TextUtils.equals(resultStatus, codeSuccess)){
                        QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_pay_ok));
                        returnJson.put("status", "1");

                        // Success and cancel report at once on the Handler's thread after a toast,
                        // with no dialog to wait for.
                        if (AlipayDelegate.this.callback != null) {
                            AlipayDelegate.this.callback.execute(returnJson.toString());
                        }
                    }
                    else if(TextUtils.equals(resultStatus, codeCancelled)){

                        QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_pay_cancel));
                        returnJson.put("status", "2");

                        if (AlipayDelegate.this.callback != null) {
                            AlipayDelegate.this.callback.execute(returnJson.toString());
                        }
                    }
                    else{
                        // Every other code reports "0" only when the dialog runs callbackRunnable,
                        // which then posts the callback to the UI thread.
                        returnJson.put("status", "0");

                        Runnable callbackRunnable = new Runnable() {
                            @Override
                            public void run() {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AlipayDelegate.this.callback != null) {
                                            AlipayDelegate.this.callback.execute(returnJson.toString());
                                        }
                                    }
                                });
                            }
                        };

                        if (TextUtils.equals(resultStatus, codeProcessing)) {
                            QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_pay_confirm), callbackRunnable);
                        }
                        else if(TextUtils.equals(resultStatus, codeFailed)){
                            QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_sys_busy), callbackRunnable);
                        }
                        else{
                            // For example, resultStatus "6002" shows the pay-failed text followed
                            // by "(6002)".
                            QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_pay_fail)+"("+ resultStatus+")", callbackRunnable);
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false also lets the Handler's own handleMessage run, which a plain
                // Handler leaves empty.
                return false;
            }
        });
    }

    /**
     * argJson must be non-null, since it is logged before any check; failures before the request
     * return early, so the loading dialog is never shown for them.
     */
    public void pay(final Activity activity, JSONObject argJson, final AsyncCallback<String> callback) {
        QCLog.d("ApliayDelegate","pay parmas = " + argJson.toString());
        // Only the first pay() creates the Handler, so that call's activity is the one used for
        // result dialogs.
        if(this.handler == null ){
            QCLog.w("ApliayDelegate","mHandler is null.");
            this.initHandler(activity);
        }

        this.callback = callback;

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", UserSession.getInstance().getAuthHeader());
        String devId = DeviceInfo.getInstance().getDevId();
        if (devId != null) {
            headers.put("X-Device-Id", devId);
        }

        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            headers.put("X-Channel-Mark", channelMark);
        }

        String productId;
        final String paramsString;
        try {
            JSONObject sentJson = new JSONObject();
            // productId, gameOrderId, productDesc and price are required. A missing one throws and
            // ends in the preorder-failure dialog, then status "0", before any request is sent.
            productId = argJson.getString("productId");
            sentJson.put("sku_id", productId);
            sentJson.put("trade_no", argJson.getString("gameOrderId"));
            sentJson.put("sku_desc", argJson.getString("productDesc"));
            sentJson.put("price", argJson.getString("price"));
            // notifyUrl is sent as "" when absent, while alipay_method, extra, serverId and
            // currency are left out when missing.
            sentJson.put("notify_url", argJson.optString("notifyUrl", ""));

            String alipay_method = argJson.optString("alipay_method");
            if (!TextUtils.isEmpty(alipay_method)) {
                sentJson.put("alipay_method", alipay_method);
            }

            if (argJson.has("extra")) {
                sentJson.put("extra", argJson.getString("extra"));
            }

            if (argJson.has("serverId")) {
                sentJson.put("server_id", argJson.getString("serverId"));
            }

            if (argJson.has("currency")) {
                sentJson.put("currency", argJson.getString("currency"));
            }

           paramsString = sentJson.toString();
        }
        catch (Exception e){
            e.printStackTrace();
            // This action reports "0" directly, without the UI-thread hop the result path uses.
            QCPlatformEx.getInstance().dialogToMessage(activity,CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_preorder_fail1), new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.execute("{\"status\":\"0\"}");
                    }
                }
            });
            return;
        }


        // Three endpoints for the same precharge call, handed to HttpWrapper in this order: the
        // configured Alipay URL, then the tertiary and quaternary bases with one shared path.
        String UrlPreOrderSecondary = UrlConfig.alipayPrechargeUrl;
        String UrlPreOrderTertiary = UrlConfig.tertiaryUrl + "/v3/pay/precharge/alipay";
        String UrlPreOrderQuaternary = UrlConfig.quaternaryUrl + "/v3/pay/precharge/alipay";

        // Shown only once the body is built; OrderCallback dismisses it in both onSuccess and
        // onError.
        QCPlatformEx.getInstance().showLoadingDialog(activity);

       // productId travels in OrderCallback so AlipayPayTask can attach it to the result message.
       new HttpWrapper().sendWithToast(new String[] {UrlPreOrderSecondary, UrlPreOrderTertiary, UrlPreOrderQuaternary}, headers, paramsString, HttpUtil.Method.POST,
               new OrderCallback(this, activity, callback, productId), true
        );
    }
}
