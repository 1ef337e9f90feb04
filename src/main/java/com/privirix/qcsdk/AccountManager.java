/*
 * Runs the SDK's account flows: sending SMS codes, picking and starting a login path, reporting
 * login and logout results to the game, fetching the pay configuration and starting payment, and
 * keeping an in-memory list of saved password accounts. One eagerly created instance is shared,
 * and its account list and a one-shot pay retry flag are the state its methods share. Login starts
 * at loginOrRestore, which tries a plugin token, then a silent relogin from the stored
 * last_login_type, then guest, quick or dialog login; onLoginResult reports the outcome and, on
 * success, reloads the account list and starts the heartbeat. Payment starts at requestPayConfig,
 * whose HTTP result goes to PayOrderCallback and then either to a pay dialog or through small
 * Runnable classes that show a message and then report a failed purchase. Most logout methods also
 * store in last_login_type which login to offer next.
 */
package com.privirix.qcsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.NormalLoginDialogActivity;
import com.privirix.qcsdk.activity.PayDialogActivity;
import com.privirix.qcsdk.activity.PayPluginDialogActivity;
import com.privirix.qcsdk.activity.QCBaseActivity;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.RegisterBindDialogActivity;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.login.AlipayDelegate;
import com.privirix.qcsdk.login.BaseTask;
import com.privirix.qcsdk.login.RefreshTokenTask;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.login.WechatDelegate;
import com.privirix.qcsdk.plugin.GuestLoginHelper;
import com.privirix.qcsdk.plugin.PluginDelegate;
import com.privirix.qcsdk.plugin.YiJianLoginDelegate;
import com.privirix.qcsdk.service.ServiceHelper;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.ServerApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import net.sqlcipher.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same account list and retry flag.
     */
    private static AccountManager instance = new AccountManager();
    /**
     * Filled by loadAccounts, which replaces the whole list. The index-based getters and removers
     * below work on this list.
     */
    private List<AccountEntry> accounts = new ArrayList<AccountEntry>();
    /**
     * Shared by every PayOrderCallback because it is a field of the outer instance. Set on the
     * first timeout and cleared on any success or later error, so at most one automatic retry
     * follows a timeout.
     */
    private boolean payConfigRetried = false;

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Inner, non-static class holding one saved account row. equals matches only when both the
     * account and the password are equal.
     */
    public class AccountEntry {
        public String account;
        public String password;

        AccountEntry(String account, String password) {
            this.account = account;
            this.password = password;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (this == obj)
                return true;
            if (obj instanceof AccountEntry) {
                AccountEntry e = (AccountEntry)obj;
                return account.equals(e.account) && password.equals(e.password);
            }
            return false;
        }
    }

    /**
     * Asks the server to send an SMS code to mobile, passing type as the "channel" field. The
     * callback gets the response's data object on success and null on any failure. When type is
     * "register" and the server reports the number as already registered, the login dialog is
     * opened after the user confirms.
     */
    public void sendSmsCode(final Activity activity, final String mobile, final String type, final AsyncCallback<JSONObject> callback) {
        String params = "";
        try {
            JSONObject p = new JSONObject();
            p.put("mobile", mobile);
            p.put("channel", type);
            params = p.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Reports failure at once, before any loading dialog is shown, so nothing is left to
            // dismiss.
            if (callback != null) {
                callback.execute(null);
            }
            return;
        }

        HashMap<String, String> headers = new HashMap<String, String>();

        // Both optional headers are added only when a value exists, so the request carries no
        // empty header values.
        String devId = DeviceInfo.getInstance().getDevId();
        if (devId != null) {
            headers.put("X-Device-Id", devId);
        }

        Context ctx = CtxUtil.getAppContext();
        String channelMark = QCSdkToolkit.getChannelMark(ctx);
        if (!TextUtils.isEmpty(channelMark)) {
            headers.put("X-Channel-Mark", channelMark);
        }

        // All three addresses are handed to the wrapper together. The first comes from its own
        // config entry, and the other two are built from base URLs plus the same path.
        String[] urls = {
                UrlConfig.smsUrl,
                UrlConfig.tertiaryUrl + "/v3/send/sms",
                UrlConfig.quaternaryUrl + "/v3/send/sms",
        };

        HttpWrapper httpWrapper = new HttpWrapper();

        // Shown before the request starts. Both HTTP callbacks dismiss it first, so it does not
        // stay open after either outcome.
        QCPlatformEx.getInstance().showLoadingDialog(activity);

        // Delivers null on the UI thread after the error dialog closes, so the caller hears of the
        // failure only once the user has seen the message.
        final Runnable failCallback = new Runnable() {
            @Override
            public void run() {
                CtxUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.execute(null);
                        }
                    }
                });
            }
        };

        httpWrapper.sendWithToast(urls, headers, params, HttpUtil.Method.POST, new HttpUtil.Callback() {
            @Override
            public void onError(int code, String message, Exception e) {
                QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                QCSdkToolkit.printHttpError("QCAccountManager", code, message, e);
                QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_register_fetchsms_failed), failCallback);
            }

            @Override
            public void onSuccess(final String response) {
                QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                // handleResponse returns the data object only when code is 200. Otherwise it
                // returns null and calls the Runnable below, either at once or from the confirm
                // button of its "go to login" dialog.
                JSONObject object = handleResponse(activity, type, response, R.string.qc_sdk_register_fetchsms_failed, new Runnable() {
                    @Override
                    public void run() {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The caller is told of the failure first. The response is
                                    // then parsed again only to decide whether to open the login
                                    // dialog.
                                    if (callback != null) {
                                        callback.execute(null);
                                    }
                                    if (response != null) {
                                        JSONObject result = new JSONObject(response);
                                        int code = result.getInt("code");
                                        JSONObject data = result.optJSONObject("data");
                                        // For example, a "register" request answered with a
                                        // non-200 code and data.is_register = 1 reaches the intent
                                        // below. A "login" request with the same body only gets
                                        // null.
                                        if (200 != code) {
                                            int isRegister = data != null ? data.optInt("is_register", 0) : 0;
                                            // mobile already registered: open the login dialog
                                            if ("register".equals(type) && isRegister == 1) {
                                                Intent intent = new Intent(activity, NormalLoginDialogActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("serviceEnabled", true);
                                                intent.putExtra("isBackState", true);
                                                ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                // A null result means the failure path above has run or is waiting on a dialog, so
                // no success is reported.
                if (object == null)
                    return;

                if (callback != null) {
                    callback.execute(object);
                }
            }
        }, true);
    }

    /**
     * Clears the notification that showGuestNotice posts, using the same id.
     */
    public void removeGuestNotification(Activity activity) {
        ActivityUtil.removeNotification(activity, SDKPubConst.ID_GuestNotification);
    }

    /**
     * Posts a notification whose tap opens the register/bind dialog. The remaining guest time is
     * divided by 60 with integer division, so 150 gives 2 and 59 gives 0.
     */
    public void showGuestNotice(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = activity.getString(R.string.qc_sdk_guest_notice);
                String text = String.format(Locale.getDefault(), activity.getString(R.string.qc_sdk_guest_play_time), QCPlatformEx.getInstance().getGuestTimeLeft() / 60L);
                Intent intent = new Intent(activity, RegisterBindDialogActivity.class);
                ActivityUtil.sendNotification(activity, "com.privirix.qcsdk.guest.alert", title, title, text, intent, SDKPubConst.RC_GuestNotification, SDKPubConst.ID_GuestNotification);
            }
        });
    }

    /**
     * Turns the original order params into a failed-purchase report with status "0" and an empty
     * channel. productId is read with getString, so an order without it ends in the catch and the
     * game receives no purchase callback from here.
     */
    private void callbackPayResult(String params) {
        try {
            JSONObject orderInfo = new JSONObject(params);
            JSONObject param = new JSONObject();
            param.put("price", orderInfo.optString("price"));
            param.put("productDesc", orderInfo.optString("productDesc"));
            param.put("status", "0");
            param.put("channel", "");
            param.put("extra", orderInfo.optString("extra", ""));
            param.put("productId", orderInfo.getString("productId"));
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncPurchase, SDKPubConst.ResultFailed, param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of the pay-failure chain. It follows outer links back to the PayOrderCallback to
     * recover the original order params.
     */
    class PayFailedUiRunnable implements Runnable {
        final PayFailedConfirmRunnable outer;

        PayFailedUiRunnable(PayFailedConfirmRunnable outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            PayOrderCallback payCallback = outer.outer.callback;
            payCallback.accountManager.callbackPayResult(payCallback.params);
        }
    }

    /**
     * Runs when the failure dialog is confirmed and moves the report to the UI thread.
     */
    class PayFailedConfirmRunnable implements Runnable {
        final PayFailedDialogRunnable outer;

        PayFailedConfirmRunnable(PayFailedDialogRunnable outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            CtxUtil.runOnUIThread(new PayFailedUiRunnable(this));
        }
    }

    /**
     * First step of the pay-failure chain: it shows message and hands the confirm action to
     * PayFailedConfirmRunnable.
     */
    class PayFailedDialogRunnable implements Runnable {
        final PayOrderCallback callback;
        final String message;

        PayFailedDialogRunnable(PayOrderCallback callback, String message) {
            this.callback = callback;
            this.message = message;
        }

        @Override
        public void run() {
            QCPlatformEx.getInstance().dialogToMessage(callback.activity, message, new PayFailedConfirmRunnable(this));
        }
    }

    /**
     * Runs on the UI thread with the plugin's verifyLogin result. A response carrying a token is
     * turned into a silent login with verify status 7. A null response falls back to the normal
     * login choice.
     */
    class PluginLoginRunnable implements Runnable {
        final PluginLoginCallback callback;
        final JSONObject response;

        PluginLoginRunnable(PluginLoginCallback callback, JSONObject response) {
            this.callback = callback;
            this.response = response;
        }

        @Override
        public void run() {
            if (response != null) {
                try {
                    // Both keys are required; a missing one lands in the catch, which only
                    // dismisses the loading dialog.
                    String accessToken = response.getString("access_token");
                    long expireAt = response.getLong("expire_at");
                    // token still valid: query user info, otherwise refresh it first
                    if (expireAt > System.currentTimeMillis() / 1000) {
                        UserSession loginData = new UserSession();
                        loginData.setAccessToken(accessToken, expireAt);
                        loginData.setVerifyStatus(7);
                        TaskDispatcher.getInstance().dispatch(callback.activity, BaseTask.TaskType.QueryUserInfo, loginData, BaseTask.TaskType.SilentLogin);
                    } else {
                        RefreshTokenTask.RefreshTokenParams p = new RefreshTokenTask.RefreshTokenParams();
                        // A null account makes the refresh use only the token set in loginData.
                        p.account = null;
                        p.loginData.setAccessToken(accessToken, expireAt);
                        p.loginData.setVerifyStatus(7);
                        TaskDispatcher.getInstance().dispatch(callback.activity, BaseTask.TaskType.RefreshToken, p, BaseTask.TaskType.SilentLogin);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    QCPlatformEx.getInstance().dismissLoadingDialog(callback.activity);
                    return;
                }
            } else {
                QCPlatformEx.getInstance().dismissLoadingDialog(callback.activity);
                // autoLogin is false here, so loginOrRestore skips the plugin branch and cannot
                // call verifyLogin again in a loop.
                callback.accountManager.loginOrRestore(callback.activity, false);
            }
        }
    }

    /**
     * Receives the verifyLogin result on any thread and moves the handling to the UI thread.
     */
    class PluginLoginCallback implements AsyncCallback<JSONObject> {
        final AccountManager accountManager;
        final Activity activity;

        PluginLoginCallback(AccountManager accountManager, Activity activity) {
            this.accountManager = accountManager;
            this.activity = activity;
        }

        @Override
        public void execute(JSONObject response) {
            CtxUtil.runOnUIThread(new PluginLoginRunnable(this, response));
        }
    }

    /**
     * Reports a failed purchase with an empty JSON body, because a null response gives no order
     * details to echo back.
     */
    class PayNullResponseUiRunnable implements Runnable {
        final PayNullResponseRunnable outer;

        PayNullResponseUiRunnable(PayNullResponseRunnable outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncPurchase, SDKPubConst.ResultFailed, "{}");
        }
    }

    /**
     * Confirm action of the null-response dialog. It moves the report to the UI thread.
     */
    class PayNullResponseRunnable implements Runnable {
        final PayOrderCallback callback;

        PayNullResponseRunnable(PayOrderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            CtxUtil.runOnUIThread(new PayNullResponseUiRunnable(this));
        }
    }

    /**
     * Confirm action of the server-message dialog. It reports the failure with the original order
     * params.
     */
    class PayMessageConfirmRunnable implements Runnable {
        final PayMessageDialogRunnable outer;

        PayMessageConfirmRunnable(PayMessageDialogRunnable outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            PayOrderCallback payCallback = outer.callback;
            payCallback.accountManager.callbackPayResult(payCallback.params);
        }
    }

    /**
     * Shows the server's own title, message and button text for a non-200 pay configuration reply.
     */
    class PayMessageDialogRunnable implements Runnable {
        final PayOrderCallback callback;
        final String title;
        final String message;
        final String button;

        PayMessageDialogRunnable(PayOrderCallback callback, String title, String message, String button) {
            this.callback = callback;
            this.title = title;
            this.message = message;
            this.button = button;
        }

        @Override
        public void run() {
            AlertDialogHelper.create(callback.activity, title, message)
                    .setConfirmButton(button, new PayMessageConfirmRunnable(this))
                    .show();
        }
    }

    /**
     * Handles the pay configuration reply for one order. params is the order JSON given to
     * requestPayConfig, and it is passed on to the pay dialog or echoed back in the failure
     * report.
     */
    class PayOrderCallback implements HttpUtil.Callback {
        final AccountManager accountManager;
        final Activity activity;
        final String params;

        PayOrderCallback(AccountManager accountManager, Activity activity, String params) {
            this.accountManager = accountManager;
            this.activity = activity;
            this.params = params;
        }

        @Override
        public void onError(int code, String message, Exception e) {
            QCPlatformEx.getInstance().dismissLoadingDialog(activity);

            QCSdkToolkit.printHttpError("QCAccountManager", code, message, e);

            // A first timeout does not show the failure dialog. It asks for the pay configuration
            // once more with the same params, which shows a new loading dialog.
            if (e instanceof TimeoutException && !payConfigRetried) {
                payConfigRetried = true;
                requestPayConfig(activity, params);
                return;
            }
            // Reached on any non-timeout error or on a timeout after the retry, so the next order
            // starts with its retry available again.
            payConfigRetried = false;

            String errorMessage = activity.getString(R.string.qc_sdk_errcode_preorder_fail2);
            // Posted to the UI thread because the dialog is built from this HTTP callback.
            activity.runOnUiThread(new PayFailedDialogRunnable(this, errorMessage));
        }

        @Override
        public void onSuccess(String response) {
            QCPlatformEx.getInstance().dismissLoadingDialog(activity);
            // Any reply, even an error body, counts as an answer, so the retry flag is reset.
            payConfigRetried = false;

            String errorMessage = activity.getString(R.string.qc_sdk_errcode_preorder_fail2);
            if (response == null) {
                QCPlatformEx.getInstance().dialogToMessage(activity, errorMessage, new PayNullResponseRunnable(this));
                return;
            }

            try {
                JSONObject object = new JSONObject(response);
                int code = object.getInt("code");
                if (200 != code) {
                    // title and button fall back to localized defaults, but message is required; a
                    // reply without it lands in the catch and shows nothing.
                    String title = object.optString("title", CtxUtil.getLocalizedString(R.string.qc_sdk_pay));
                    String button = object.optString("button", CtxUtil.getLocalizedString(R.string.qc_sdk_confirm));
                    String message = object.getString("message");
                    CtxUtil.runOnUIThread(new PayMessageDialogRunnable(this, title, message, button));
                    return;
                }

                QCLog.i("QCAccountManager", "onSuccess: " + response);

                JSONObject data = object.getJSONObject("data");

                // The plugin pay dialog is used only when the plugin classes are present and the
                // plugin reports this context as inner.
                if (PluginDelegate.getInstance().isClassFound && PluginDelegate.getInstance().isInner(activity.getApplicationContext())) {
                    QCLog.i("QCAccountManager", "JoDong Inner, start JoDong pay");
                    Intent intent = new Intent();
                    intent.setClass(activity, PayPluginDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("params", params);
                    // optString lets the plugin path open even when a hint key is missing, with an
                    // empty string in its place.
                    intent.putExtra("alipayHint", data.optString("alipay", ""));
                    intent.putExtra("wechatHint", data.optString("wechat", ""));
                    intent.putExtra("pcreditHint", data.optString("pcredit", ""));
                    intent.putExtra("isBackState", false);
                    ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, PayDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("params", params);
                    // getString requires all three hint keys here; a missing one lands in the
                    // catch, which only prints the trace.
                    intent.putExtra("alipayHint", data.getString("alipay"));
                    intent.putExtra("wechatHint", data.getString("wechat"));
                    intent.putExtra("pcreditHint", data.getString("pcredit"));
                    intent.putExtra("isBackState", false);
                    ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the pay configuration for the order in params and shows a pay dialog for it through
     * PayOrderCallback. It is also called again by that callback for the single timeout retry.
     */
    public void requestPayConfig(Activity activity, String params) {
        // popup pay window
        UserSession loginData = UserSession.getInstance();

        HashMap<String, String> headers = new HashMap<String, String>();
        // The request carries the current session's auth header, so it needs a logged-in session.
        headers.put("Authorization", loginData.getAuthHeader());
        String devId = DeviceInfo.getInstance().getDevId();
        if (devId != null) {
            headers.put("X-Device-Id", devId);
        }

        Context ctx = CtxUtil.getAppContext();
        String channelMark = QCSdkToolkit.getChannelMark(ctx);
        if (!TextUtils.isEmpty(channelMark)) {
            headers.put("X-Channel-Mark", channelMark);
        }

        String[] urls = new String[] {
                UrlConfig.payConfigUrl,
                UrlConfig.tertiaryUrl + "/v3/pay/config",
                UrlConfig.quaternaryUrl + "/v3/pay/config",
        };

        try {
            // The price string is sent in hundredths. For example, "6" or "6.00" gives 600, and
            // "19.99" gives 1999.
            double price = Double.parseDouble(new JSONObject(params).getString("price"));
            int price_int = (int) Math.round(price * 100);
            // The same price query is added to all three addresses, so a fallback address gets the
            // same request.
            for (int i = 0; i < urls.length; i++) {
                urls[i] = urls[i] + "?price=" + price_int;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An order without a "price" key stops here before the loading dialog opens, and no
            // purchase callback is sent.
            return;
        }

        QCPlatformEx.getInstance().showLoadingDialog(activity);

        // GET with no body; the order details travel only in the price query.
        new HttpWrapper().sendWithToast(urls, headers, null, HttpUtil.Method.GET, new PayOrderCallback(this, activity, params), true);
    }

    /**
     * Starts a payment through the channel named by channel. Only "wechat" and "alipay" are
     * handled; any other value does nothing and sends no purchase callback.
     */
    public void pay(Activity activity, String channel, JSONObject orderInfo) {
        // pay channel
        switch (channel) {
            case "wechat": {
                // wechat pay
                WechatDelegate.getInstance().pay(activity, orderInfo, new AsyncCallback<String>() {
                    @Override
                    public void execute(String responseJson) {
                        try {
                            // The channel's reply is enriched with the order fields the game
                            // needs. productId and gameOrderId are read with getString, so an
                            // order missing either ends in the catch with no callback.
                            JSONObject params = new JSONObject(responseJson);
                            params.put("price", orderInfo.optString("price"));
                            params.put("productDesc", orderInfo.optString("productDesc"));
                            params.put("channel", "wxpay");
                            params.put("productId", orderInfo.getString("productId"));
                            params.put("gameOrderId", orderInfo.getString("gameOrderId"));
                            params.put("extra", orderInfo.optString("extra", ""));
                            String status = params.getString("status");
                            // status maps to the result code: "1" gives 0, "2" gives -1, "0" gives
                            // -2, and any other value stays 0.
                            int resultCode = 0;
                            if (!status.equals("1")) {
                                if (status.equals("2")) {
                                    resultCode = -1;
                                } else if (status.equals("0")) {
                                    resultCode = -2;
                                }
                            }
                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncPurchase, resultCode, params.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
            case "alipay": {
                // alipay
                AlipayDelegate delegate = AlipayDelegate.getInstance();
                // The handler is set up with this activity before each pay call.
                delegate.initHandler(activity);
                delegate.pay(activity, orderInfo, new AsyncCallback<String>() {
                    @Override
                    public void execute(String responseJson) {
                        try {
                            JSONObject params = new JSONObject(responseJson);
                            params.put("price", orderInfo.optString("price"));
                            params.put("productDesc", orderInfo.optString("productDesc"));
                            params.put("channel", "alipay");
                            params.put("productId", orderInfo.getString("productId"));
                            params.put("gameOrderId", orderInfo.getString("gameOrderId"));
                            params.put("extra", orderInfo.optString("extra", ""));
                            String status = params.getString("status");
                            int resultCode = 0;
                            if (!status.equals("1")) {
                                if (status.equals("2")) {
                                    resultCode = -1;
                                } else if (status.equals("0")) {
                                    resultCode = -2;
                                }
                            }
                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncPurchase, resultCode, params.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
        }
    }

    public void clearNormalAccounts() {
        GuestLoginHelper.clearNormal();
    }

    /**
     * Skips a new SMS-code login when the session already has verify status 3 and an unexpired
     * token. In that case the existing session is reported as a successful login.
     */
    public void codeLogin(Activity activity, String mobile, String code) {
        UserSession userSession = UserSession.getInstance();

        if (userSession.getVerifyStatus() != 3 || userSession.isTokenExpired()) {
            GuestLoginHelper.codeLogin(activity, mobile, code);
        } else {
            onLoginResult(0, userSession);
        }
    }

    public void pwdLogin(Activity activity, String account, String pwd) {
        UserSession userSession = UserSession.getInstance();

        // Same shortcut as codeLogin, for verify status 1 and password login.
        if (userSession.getVerifyStatus() != 1 || userSession.isTokenExpired()) {
            GuestLoginHelper.normalLogin(activity, account, pwd);
        } else {
            onLoginResult(0, userSession);
        }
    }

    /**
     * Returns true when a login was reported or handed to the helper, and false when the caller
     * should show a login choice. Any nonzero verify status counts as already logged in.
     */
    private boolean silentLogin(Activity activity) {
        // Check if user is logged in
        if (UserSession.getInstance().getVerifyStatus() != 0) {
            QCLog.i("QCAccountManager", "silentLogin: getLoginType =" + UserSession.getInstance().getVerifyStatus());
            onLoginResult(0, UserSession.getInstance());
            return true;
        }

        // Get last login type
        String loginType = EncryptedPrefs.getInstance().getValue("last_login_type");
        QCLog.i("QCAccountManager", "silentLogin: loginType=" + loginType);
        if (loginType == null) {
            return false;
        }

        int loginTypeInt;
        try {
            loginTypeInt = Integer.parseInt(loginType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // An unreadable stored value is reset to "0", so the next call returns false at the
            // switch instead of failing to parse again.
            EncryptedPrefs.getInstance().putValue("last_login_type", String.valueOf(0));
            return false;
        }

        // Only stored types 1 to 4 are relogged silently. Types 5 and 6 and any other value return
        // false.
        switch (loginTypeInt) {
            case 1:
            case 2:
            case 3:
            case 4: {
                return GuestLoginHelper.silentLogin(activity, loginTypeInt);
            }
        }

        return false;
    }

    /**
     * Checks a server reply and returns its data object only when code is 200; the data may still
     * be null if the reply has none. For every failure it returns null and may call onFailed.
     */
    private JSONObject handleResponse(final Activity activity, final String type, final String response, int messageId, final Runnable onFailed) {
        if (response == null) {
            // notify error
            if (messageId != 0) {
                String error = CtxUtil.getLocalizedString(messageId);
                QCPlatformEx.getInstance().dialogToMessage(activity, error, onFailed);
            }
            return null;
        }

        try {
            JSONObject object = new JSONObject(response);
            final int code = object.getInt("code");
            JSONObject data = object.optJSONObject("data");
            if (200 != code) {
                final int isRegister = data != null ? data.optInt("is_register", 0) : 0;
                final String message = object.getString("message");
                // For an already-registered number on a "register" request, onFailed runs only if
                // the user confirms; Cancel does nothing.
                if ("register".equals(type) && isRegister == 1) {
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogHelper.create(activity,
                                    CtxUtil.getLocalizedString(R.string.qc_sdk_reminder),
                                    message)
                                    .setConfirmButton(CtxUtil.getLocalizedString(R.string.qc_sdk_go_to_login),
                                            onFailed)
                                    .setCancelButton(CtxUtil.getLocalizedString(R.string.qc_sdk_cancel),
                                            new Runnable(){@Override public void run(){}} )
                                    .show();
                        }
                    });
                } else {
                    QCPlatformEx.getInstance().toastMessageCenter(message);
                    // A 401 code also logs the user out of the platform before onFailed runs.
                    if (401 == code) {
                        QCPlatform.getInstance().logout();
                    }
                    if (onFailed != null) {
                        onFailed.run();
                    }
                }
                return null;
            } else {
                return data;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON or lacks "code" still calls onFailed.
            if (onFailed != null)
                onFailed.run();
        }
        return null;
    }

    /**
     * Reports a login result to the game. With no session it sends errCode and "{}". On errCode 0
     * it first shows a welcome toast, reloads the saved accounts and starts the heartbeat.
     */
    public void onLoginResult(int errCode, UserSession data) {
        if (data == null) {
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, errCode, "{}");
            return;
        }

        if (errCode == 0) {
            String nickname = data.getNickname();
            // Only guest logins (login type 2) with a nickname get the guest prefix; for example
            // "abc" becomes the guest label followed by "abc", then ",", then the success tip.
            if (data.getLoginType() == 2 && !TextUtils.isEmpty(nickname)) {
                nickname = CtxUtil.getLocalizedString(R.string.qc_sdk_guest) + nickname;
            }
            QCPlatformEx.getInstance().welcomeToastMessage(nickname + "," +
                    CtxUtil.getLocalizedString(R.string.qc_sdk_login_success_tip));

            loadAccounts(CtxUtil.getAppContext());
            ServiceHelper.getInstance().startHeartBeat(CtxUtil.getAppContext());
        }

        JSONObject object = data.toJson();
        // When the session cannot be turned into JSON, a failure is reported even if errCode was
        // 0.
        if (object != null) {
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, errCode, object.toString());
        } else {
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
        }
    }

    /**
     * Picks and starts a login path in order: a plugin token when autoLogin is set, then silent
     * relogin, then guest login, quick login or the login dialog. Each path that starts a login
     * returns before the next one is tried.
     */
    void loginOrRestore(Activity activity, boolean autoLogin) {
        if (autoLogin && PluginDelegate.getInstance().isClassFound && PluginDelegate.getInstance().isInner(activity.getApplicationContext())) {
            String token = PluginDelegate.getInstance().getUserToken(activity.getApplicationContext());

            if (!TextUtils.isEmpty(token)) {
                QCLog.i("QCAccountManager", "JoDong Inner, to JoDong login");
                QCLog.d("QCAccountManager", "JoDong Inner, JoDong login with token");
                // The current session is cleared without a logout callback before the plugin token
                // is verified, so the result replaces any earlier login.
                logout(activity, false);
                ServerApiHelper.verifyLogin(activity, token, new PluginLoginCallback(this, activity));
                return;
            }
        }

        // silent Login
        if (silentLogin(activity)) return;

        String loginType = EncryptedPrefs.getInstance().getValue("last_login_type");
        QCLog.i("QCAccountManager", "login: loginType=" + loginType);

        boolean manualLogout = false;
        if (loginType != null) {
            try {
                // Stored type 6 marks a manual logout and blocks the automatic guest login below.
                // An unreadable value is reset to "0" and treated as no manual logout.
                manualLogout = Integer.parseInt(loginType) == 6;
                if (manualLogout)
                    QCLog.i("QCAccountManager", "login: manualLogout");
            } catch (NumberFormatException e) {
                EncryptedPrefs.getInstance().putValue("last_login_type", String.valueOf(0));
            }
        }

        Intent intent;
        // Guest login is automatic only when the settings' guest mode is 2, the config allows
        // guests and the user did not log out by hand.
        if (ConfigManager.getSettings().getGuestMode() == 2 && ConfigManager.getInstance().getConfig().isGuest() && !manualLogout) {
            guestLogin(activity);
        } else {
            // Quick login is tried only when the dialog would offer more than one option, the
            // config reports a SIM, the setting switch is on and the delegate is usable. Otherwise
            // the login dialog opens.
            if (QCBaseActivity.countLoginOptions() > 1) {
                if (ConfigManager.getInstance().getConfig().isSim() && ConfigManager.getSettings().isYjSwitch() && !YiJianLoginDelegate.getInstance().isUnavailable()) {
                    getInstance().quickLogin(activity);
                    return;
                }
            }

            intent = new Intent(activity, NormalLoginDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("serviceEnabled", true);
            intent.putExtra("isBackState", false);

            ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
        }
    }

    /**
     * Starts the quick login unless the session already has verify status 4 and an unexpired
     * token. setIsActivityClose runs before login, so a second call while it is in progress only
     * logs.
     */
    public void quickLogin(Activity activity) {
        UserSession userSession = UserSession.getInstance();

        if (userSession.getVerifyStatus() != 4 || userSession.isTokenExpired()) {
            if (!YiJianLoginDelegate.getInstance().isActivityClose()) {
                YiJianLoginDelegate.getInstance().setIsActivityClose();
                YiJianLoginDelegate.getInstance().login(activity);
            } else {
                QCLog.i("QCAccountManager", "quickLogin  is loading ");
            }
        } else {
            onLoginResult(0, userSession);
        }
    }

    /**
     * Logs in with the saved guest account unless the session already has verify status 2 and an
     * unexpired token.
     */
    public void guestLogin(Activity activity) {
        UserSession userSession = UserSession.getInstance();

        if (userSession.getVerifyStatus() != 2 || userSession.isTokenExpired()) {
            GuestLoginHelper.loginWithSavedAccount(activity);
        } else {
            onLoginResult(0, userSession);
        }
    }

    void loadAccounts(Context context) {
        // The list is replaced first, so a null cursor or an empty result leaves it empty instead
        // of holding old entries.
        accounts = new ArrayList<>();
        Cursor c = GuestLoginHelper.queryPasswordAccounts(context);
        if (c == null) {
            return;
        }

        if (!c.moveToFirst()) {
            c.close();
            return;
        }

        do {
            // Each row must have "account" and "password" columns, since the lookup throws when a
            // column is missing.
            String account = c.getString(c.getColumnIndexOrThrow("account"));
            String password = c.getString(c.getColumnIndexOrThrow("password"));
            accounts.add(new AccountEntry(account, password));
        } while (c.moveToNext());

        // The cursor is closed on both the empty-result path and the normal path.
        c.close();
    }

    public int getAccountCount() {
        return accounts.size();
    }

    /**
     * Index must be in 0 to getAccountCount() - 1, because ArrayList.get throws for any other
     * value.
     */
    public AccountEntry getAccount(int index) {
        return accounts.get(index);
    }

    /**
     * Matches on the account name only, ignoring the password, and removes only the first match
     * from both the list and the stored accounts.
     */
    public void removeAccount(String account) {
        for (int i = 0; i < accounts.size(); i++) {
            AccountEntry entry = accounts.get(i);
            if (entry.account.equals(account)) {
                accounts.remove(i);
                GuestLoginHelper.removeNormal(CtxUtil.getAppContext(), account);
                return;
            }
        }
    }

    /**
     * Deletes each listed account from storage but leaves the in-memory list as it is;
     * clearAccounts also empties the list.
     */
    public void removeAccounts() {
        for (AccountEntry entry : accounts) {
            GuestLoginHelper.removeNormal(CtxUtil.getAppContext(), entry.account);
        }
    }

    /**
     * Index must be in range, because ArrayList.remove throws for any other value.
     */
    public void removeAccountAt(int index) {
        AccountEntry entry = accounts.remove(index);
        if (entry != null) {
            GuestLoginHelper.removeNormal(CtxUtil.getAppContext(), entry.account);
        }
    }

    public void clearAccounts() {
        removeAccounts();
        accounts.clear();
    }

    /**
     * Stores type 6 so that the next loginOrRestore does not log in as guest automatically. It
     * neither stops the heartbeat nor closes activities.
     */
    public void logoutManually() {
        UnicornManager.getInstance().logout();
        UserSession.getInstance().reset();
        EncryptedPrefs.getInstance().putValue("last_login_type", String.valueOf(6));
    }

    /**
     * Ends the local session, stops the heartbeat, closes the SDK activities and clears the guest
     * notification. Only when notice is true is the game told of the logout.
     */
    private void logout(Activity activity, boolean notice) {
        UnicornManager.getInstance().logout();
        ServiceHelper.getInstance().stopHeartBeat(activity);
        UserSession.getInstance().reset();
        ActivityUtil.finishAllActivitiesFromTop();
        removeGuestNotification(activity);

        if (notice) {
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogout, SDKPubConst.ResultSuccess, "{}");
        }
    }

    public void logoutWithNotice(Activity activity) {
        logout(activity, true);
    }

    /**
     * Stores type 5 when both legacy keys are present. silentLogin does not handle type 5, so the
     * next login falls through to the guest, quick or dialog choice. The old data is then migrated
     * whether or not the keys were found.
     */
    public void migrateLegacyAccounts(Context context) {
        String account = EncryptedPrefs.getInstance().getValue("last_account");
        String password = EncryptedPrefs.getInstance().getValue("last_password");
        if (account != null && password != null) {
            EncryptedPrefs.getInstance().putValue("last_login_type", String.valueOf(5));
        }
        GuestLoginHelper.migrateOldData(context);
    }

    public void clearGuestAccounts() {
        GuestLoginHelper.clearGuest();
    }

    /**
     * Ends the session and stores loginType as the last login type; for example, 2 makes the next
     * silentLogin try a guest relogin, while 6 blocks the automatic guest login.
     */
    public void logoutTo(int loginType) {
        UnicornManager.getInstance().logout();
        UserSession.getInstance().reset();
        EncryptedPrefs.getInstance().putValue("last_login_type", String.valueOf(loginType));
    }

    /**
     * Logs out on the server first, then does the local cleanup in the result callback. The
     * session is reset even when the server reports an error.
     */
    public void logoutWithCallback(final Activity activity, final AsyncCallback<JSONObject> callback) {
        UnicornManager.getInstance().logout();
        ServiceHelper.getInstance().stopHeartBeat(activity);

        GuestLoginHelper.logoutByLoginType(UserSession.getInstance(), new AsyncCallback<Integer>() {
            @Override
            public void execute(Integer errCode) {
                if (callback != null) {
                    // The caller gets an empty JSON object when errCode is 0 and null otherwise,
                    // before the session is reset.
                    callback.execute(errCode.intValue() == 0 ? new JSONObject() : null);
                }
                UserSession.getInstance().reset();
                ActivityUtil.finishAllActivitiesFromTop();
                removeGuestNotification(activity);
                EncryptedPrefs.getInstance().putValue("last_login_type", String.valueOf(6));
                // The game's logout callback carries the server's errCode, not a fixed success
                // value.
                QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogout, errCode, "{}");
            }
        });
    }

    /**
     * Same flow as logoutWithCallback, but stores the caller's type instead of 6. For example, 6
     * marks a manual logout, while 1 to 4 let the next silentLogin try that login again.
     */
    public void logoutWithCallbackType(final Activity activity, final AsyncCallback<JSONObject> callback, final int type) {
        UnicornManager.getInstance().logout();
        ServiceHelper.getInstance().stopHeartBeat(activity);

        GuestLoginHelper.logoutByLoginType(UserSession.getInstance(), new AsyncCallback<Integer>() {
            @Override
            public void execute(Integer errCode) {
                if (callback != null) {
                    callback.execute(errCode.intValue() == 0 ? new JSONObject() : null);
                }
                UserSession.getInstance().reset();
                ActivityUtil.finishAllActivitiesFromTop();
                removeGuestNotification(activity);
                EncryptedPrefs.getInstance().putValue("last_login_type", String.valueOf(type));
                QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogout, errCode, "{}");
            }
        });
    }

    /**
     * Forwards permission results to the quick-login delegate or the guest helper by request code.
     * The two checks are separate, so a request code matching neither is ignored.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (SDKPubConst.RC_LoginPermission == requestCode) {
            YiJianLoginDelegate.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        if (SDKPubConst.RC_GuestStorage == requestCode) {
            GuestLoginHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
