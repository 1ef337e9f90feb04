/*
 * Receives a payment result delivered to this activity, turns its error code into a status string
 * and a localized message, then shows the message and hands a JSON object of the form {"status":
 * ...} to WechatDelegate before finishing. The first intent from onCreate and any later one from
 * onNewIntent go through the same IWXAPI handler, which calls back onReq or onResp on this
 * instance.
 */
package com.privirix.qcsdk.plugin.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.login.WechatDelegate;
import com.privirix.qcsdk.util.QCLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat pay callback activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The API object is created without an app id; here it only parses the incoming intent and
        // dispatches it to onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the intent just handled when
        // the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        QCLog.d(TAG, "onReq.");
    }

    @Override
    public void onResp(BaseResp resp) {
        // Status codes passed on: "1" paid, "2" cancelled, "0" for any other error code.
        String status = "2";
        String msg;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                status = "1";
                msg = getString(R.string.qc_sdk_errcode_pay_ok);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                status = "2";
                msg = getString(R.string.qc_sdk_errcode_pay_cancel);
                break;

            default:
                status = "0";
                // For example, errCode -1 with errStr "e" gives the fail text followed by "(-1)
                // e"; with an empty errStr the message stops after the parenthesis.
                msg = getString(R.string.qc_sdk_errcode_pay_fail) + "(" + resp.errCode + ")";
                if (!TextUtils.isEmpty(resp.errStr)) {
                    msg += " " + resp.errStr;
                }
                break;
        }

        QCLog.d(TAG, "onResp: ok = " + status + ", errCode = " + resp.errCode + ", errStr = " + resp.errStr);

        try {
            final JSONObject json = new JSONObject();
            json.put("status", status);

            // A failure waits for the dialog's callback before notifying and finishing, so the
            // user sees the error first; success and cancel only show a toast.
            if ("0".equals(status)) {
                QCPlatformEx.getInstance().dialogToMessage(this, msg, new Runnable() {
                    @Override
                    public void run() {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each path ends in finish(), the catch block included.
                                WechatDelegate.getInstance().notifyPayResult(json.toString());
                                finish();
                            }
                        });
                    }
                });
            } else {
                final String toastMsg = msg;

                CtxUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        QCPlatformEx.getInstance()
                                .toastMessageCenter(toastMsg);
                        WechatDelegate.getInstance().notifyPayResult(json.toString());
                        finish();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
