/*
 * Starts WeChat Pay and WeChat mini-program launches through one shared IWXAPI. pay() checks that
 * WeChat is installed, builds the same precharge body and headers as the Alipay path, and posts
 * it; a 200 reply becomes a PayReq sent to WeChat, and the failure paths report status "0". The
 * payment outcome does not return through pay(): notifyPayResult passes a result string to the
 * callback stored by the latest pay() that got past the install check. launchMiniProgramWithType
 * checks installation and the supported API level before sending a launch request.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatDelegate {
    /**
     * Built on the first getInstance() call; the constructor registers with WeChat once, and every
     * later call reuses that IWXAPI.
     */
    private static WechatDelegate instance;
    /**
     * Created with the WechatAppID manifest value and used for install checks, pay requests and
     * mini-program launches.
     */
    private IWXAPI wxApi;
    /**
     * Set by pay() only after the install check and read by notifyPayResult; pay()'s error paths
     * use their own resultCallback parameter, so they reach that call's caller even if a later
     * pay() has replaced this field.
     */
    private AsyncCallback<String> callback;

    private WechatDelegate() {
        // The application context is used, so the IWXAPI is not tied to any one activity.
        Context ctx      = CtxUtil.getAppContext();
        String  appId    = QCSdkToolkit.getManifestData("WechatAppID");
        // The third argument asks the SDK to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(ctx, appId, true);

        // registerApp's result is only logged; a false result does not stop later calls.
        boolean ret = wxApi.registerApp(appId);
        QCLog.d("WechatDelegate","Wechat sdk init result : " + ret  + ", appID =" + appId);
    }

    public static WechatDelegate getInstance() {
        if (instance == null) {
            instance = new WechatDelegate();
        }

        return instance;
    }

    /**
     * jsonParams must be non-null, since it is logged first. Order is: install check, store the
     * callback, build headers and body, then show the loading dialog and post; a missing WeChat or
     * a missing required field returns before the request.
     */
    public void pay(final Activity activity, JSONObject jsonParams, final AsyncCallback<String> resultCallback) {
        QCLog.d("WechatDelegate","pay jsonParams = " + jsonParams.toString());
        // Without WeChat installed nothing is posted, and the stored callback is left as it was.
        if (!this.wxApi.isWXAppInstalled()) {
            QCPlatformEx.getInstance().dialogToMessage(
                    activity,
                    CtxUtil.getLocalizedString(R.string.qc_sdk_wechat_not_install),
                    new Runnable() {
                        @Override
                        public void run() {

                            // The dialog's action posts to the UI thread before reporting "0".
                            CtxUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        if (resultCallback != null) {
                                            JSONObject jsonResult = new JSONObject();
                                            jsonResult.put("status", "0");
                                            resultCallback.execute(jsonResult.toString());
                                        }
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
            );
            return;
        }

        // Stored only here, so notifyPayResult can never reach a callback from a call that stopped
        // at the install check.
        this.callback = resultCallback;

        // Same three-endpoint order as the Alipay path, with the WeChat precharge path on the
        // tertiary and quaternary bases.
        String UrlPreOrderSecondary = UrlConfig.wechatPrechargeUrl;
        String UrlPreOrderTertiary = UrlConfig.tertiaryUrl + "/v3/pay/precharge/wechat";
        String UrlPreOrderQuaternary = UrlConfig.quaternaryUrl + "/v3/pay/precharge/wechat";

        Map<String, String> headers = new HashMap<>();
        // Authorization is always sent; X-Device-Id only when non-null, and X-Channel-Mark only
        // when non-empty.
        headers.put("Authorization", UserSession.getInstance().getAuthHeader());
        String devId = DeviceInfo.getInstance().getDevId();
        if (devId != null) {
            headers.put("X-Device-Id", devId);
        }

        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            headers.put("X-Channel-Mark", channelMark);
        }

        String params;
        try {
            JSONObject sentJson = new JSONObject();
            // Required fields. A missing one throws, shows the preorder-failure dialog, after
            // which status "0" is reported, and returns before the loading dialog appears.
            sentJson.put("sku_id", jsonParams.getString("productId"));
            sentJson.put("trade_no", jsonParams.getString("gameOrderId"));
            sentJson.put("sku_desc", jsonParams.getString("productDesc"));
            sentJson.put("price", jsonParams.getString("price"));
            // notifyUrl defaults to ""; extra, serverId and currency are sent only when the key
            // exists, serverId renamed to server_id.
            sentJson.put("notify_url", jsonParams.optString("notifyUrl", ""));

            if (jsonParams.has("extra")) {
                sentJson.put("extra", jsonParams.getString("extra"));
            }

            if (jsonParams.has("serverId")) {
                sentJson.put("server_id", jsonParams.getString("serverId"));
            }

            if (jsonParams.has("currency")) {
                sentJson.put("currency", jsonParams.getString("currency"));
            }

            params = sentJson.toString();
        }
        catch (Exception e) {

            e.printStackTrace();
            // Unlike the network and server error dialogs below, this action calls back directly
            // instead of posting to the UI thread.
            QCPlatformEx.getInstance().dialogToMessage(activity,CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_preorder_fail1), new Runnable() {
                @Override
                public void run() {
                    if (resultCallback != null) {
                        resultCallback.execute("{\"status\":\"0\"}");
                    }
                }
            });
            return;
        }

        // Shown only after the body is built; onError and onSuccess both dismiss it before
        // anything else.
        QCPlatformEx.getInstance().showLoadingDialog(activity);

        new HttpWrapper().sendWithToast(new String[] {UrlPreOrderSecondary, UrlPreOrderTertiary, UrlPreOrderQuaternary}, headers, params, HttpUtil.Method.POST,
                new HttpUtil.Callback() {
                    @Override
                    public void onError(int code, String errMsg, final Exception e) {
                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                        QCSdkToolkit.printHttpError("WechatDelegate", code, errMsg, e);
                        // A transport failure shows the preorder-failure dialog, whose action
                        // reports "0" on the UI thread.
                        QCPlatformEx.getInstance().dialogToMessage(activity,CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_preorder_fail1),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        CtxUtil.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    if (resultCallback != null) {
                                                        JSONObject returnJson = new JSONObject();
                                                        returnJson.put("status", "0");
                                                        resultCallback.execute(returnJson.toString());
                                                    }
                                                }
                                                catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                        );
                    }

                    @Override
                    public void onSuccess(final String message) {
                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                        try {
                            // A null body is handled like a transport failure: the same dialog and
                            // the same "0" report.
                            if (message == null) {
                                QCPlatformEx.getInstance().dialogToMessage(
                                        activity,
                                        CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_preorder_fail1),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                CtxUtil.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (resultCallback != null) {
                                                                JSONObject returnJson = new JSONObject();
                                                                returnJson.put("status", "0");
                                                                resultCallback.execute(returnJson.toString());
                                                            }
                                                        }
                                                        catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                );
                                return;
                            }

                            JSONObject jsonObject = new JSONObject(message);
                            int statusCode = jsonObject.getInt("code");
                            // Non-200: with both title and button present, a custom dialog is
                            // built on the UI thread; otherwise the message text goes to the
                            // generic dialog, and either dialog's action reports "0". A missing
                            // message throws before any dialog.
                            if (200 != statusCode) {
                                // optString yields "" for a missing key, so an absent title and an
                                // empty one choose the same branch.
                                final String title = jsonObject.optString("title");
                                final String button = jsonObject.optString("button");
                                final String errorMessage = jsonObject.getString("message");

                                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(button)) {
                                    // Posted so the AlertDialogHelper dialog is created on the UI
                                    // thread.
                                    CtxUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dialog uses TaskDispatcher's fallback activity
                                            // rather than the activity passed to pay().
                                            AlertDialogHelper
                                                    .create(TaskDispatcher.getInstance().getFallbackActivity(), title, errorMessage)
                                                    .setConfirmButton(button, new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            try {
                                                                if (resultCallback != null) {
                                                                    JSONObject returnJson = new JSONObject();
                                                                    returnJson.put("status", "0");
                                                                    resultCallback.execute(returnJson.toString());
                                                                }
                                                            }
                                                            catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).show();
                                        }
                                    });

                                }
                                else {
                                    QCPlatformEx.getInstance().dialogToMessage(
                                            activity,
                                            jsonObject.getString("message"), new Runnable() {
                                                @Override
                                                public void run() {
                                                    CtxUtil.runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                if (resultCallback != null) {
                                                                    JSONObject returnJson = new JSONObject();
                                                                    returnJson.put("status", "0");
                                                                    resultCallback.execute(returnJson.toString());
                                                                }
                                                            }
                                                            catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                    );

                                }

                                return;
                            }

                            // A 200 reply must carry data with all seven fields read below; any
                            // missing one throws and ends in the catch.
                            JSONObject data = jsonObject.getJSONObject("data");
                            PayReq req = new PayReq();
                            req.appId = data.getString("appid");
                            req.partnerId = data.getString("partnerid");
                            req.prepayId = data.getString("prepayid");
                            req.nonceStr = data.getString("noncestr");
                            req.timeStamp = data.getString("timestamp");
                            // The reply key "package" fills packageValue, since package is a Java
                            // keyword.
                            req.packageValue = data.getString("package");
                            req.sign = data.getString("sign");

                            // true only means the request was handed to WeChat; the payment
                            // outcome is not known here. false reports "0" at once.
                            boolean ret = WechatDelegate.this.wxApi.sendReq(req);
                            QCLog.d("WechatDelegate", "Wechat sendReq ret :" + ret);
                            if (!ret && resultCallback != null) {
                                JSONObject returnJson = new JSONObject();
                                returnJson.put("status", "0");
                                resultCallback.execute(returnJson.toString());
                            }

                        }
                        catch (JSONException e) {
                            // Covers every JSONException in onSuccess, including bad JSON, a
                            // missing code, a missing message on a non-200 reply and missing
                            // PayReq fields; it reports "0" directly, with no dialog and no
                            // UI-thread post.
                            e.printStackTrace();
                            try {
                                if (resultCallback != null) {
                                    JSONObject returnJson = new JSONObject();
                                    returnJson.put("status", "0");
                                    resultCallback.execute(returnJson.toString());
                                }
                            }
                            catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                },
                true
        );
    }

    /**
     * Passes result unchanged to the callback stored by the latest pay() that got past the install
     * check, and does nothing if none was stored; the field is not cleared, so a second call
     * reaches the same callback again.
     */
    public void notifyPayResult(String result) {
        if (this.callback != null) {
            this.callback.execute(result);
        }
    }

    /**
     * Uses miniprogramType 0 and returns whatever launchMiniProgramWithType returns.
     */
    public boolean launchMiniProgram(Activity activity, String userName, String ext) {
        return launchMiniProgramWithType(activity, userName, ext, 0);
    }

    /**
     * Returns false after a dialog when WeChat is missing or its supported API level is too low;
     * otherwise returns the result of sendReq.
     */
    public boolean launchMiniProgramWithType(Activity activity, String userName, String ext, int type) {
        if (!this.wxApi.isWXAppInstalled()) {
            // This dialogToMessage overload takes no action, so no callback runs and the caller
            // learns of the failure only from the false return.
            QCPlatformEx.getInstance().dialogToMessage(
                    activity, CtxUtil.getLocalizedString(R.string.qc_sdk_wechat_not_install));
            return false;
        }

        // installed WeChat must reach this API level to launch a mini program
        if (!(this.wxApi.getWXAppSupportAPI() >= 620823808)) {
            QCPlatformEx.getInstance().dialogToMessage(
                    activity, CtxUtil.getLocalizedString(R.string.qc_sdk_wechat_not_support));
            return false;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        // A null or empty ext leaves req.path at its default.
        if (!TextUtils.isEmpty(ext)) {
            req.path = ext;
        }

        // type is passed to WeChat as given, with no range check here.
        req.miniprogramType = type;
        boolean ret = wxApi.sendReq(req);
        QCLog.i("WechatDelegate","subscribeMiniProgram result\uff1a" + ret);
        return ret;
    }
}
