/*
 * The checks run in order, and each stops the method. A wrong parameter type only shows an error
 * dialog, with no callback. An already real-named session, or a login type other than 1, shows a
 * hint and reports success after confirm. Only after these checks are the headers and the body
 * built. The loading dialog is then shown and the PUT is sent, with RealNameCallback taking over
 * the result.
 */
package com.privirix.qcsdk.login;

import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCSdkToolkit;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits the real name and ID card number for the current session with a PUT to three candidate
 * URLs.
 */
public class RealNameSubmitTask extends BaseTask {

    /**
     * name and idCard are sent as real_name and card_no, exactly as given, with no local
     * validation.
     */
    public static class RealNameParams {
        public String name;
        public String idCard;
        /**
         * Counts rejected submissions. It persists across retries only while the same
         * RealNameParams instance is reused.
         */
        public int attempts;
    }

    @Override
    void run(Object params) {
        super.run(params);

        // This rejection shows a dialog but sends no real-name callback.
        if (!(params instanceof RealNameParams)) {
            QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_parameter_error));
            return;
        }

        final RealNameParams realNameParams = (RealNameParams) params;

        final UserSession session = UserSession.getInstance();

        // 实名过了
        if (session.isRealNamed()) {
            // The success callback is sent only after the dialog is confirmed, and it is posted to
            // the UI thread.
            QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_already), new Runnable() {
                    @Override
                    public void run() {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                QCPlatformEx.getInstance().callback(SDKPubConst.FuncRealName, SDKPubConst.ResultSuccess, "{}");
                            }
                        });
                    }
            });
            return;
        }

        // Only login type 1 submits. Other types get the "no need" hint and the same code 0
        // callback.
        if(session.getLoginType() != 1){
          QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_hint_no_need), new Runnable() {
                    @Override
                    public void run() {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                QCPlatformEx.getInstance().callback(SDKPubConst.FuncRealName, SDKPubConst.ResultSuccess, "{}");
                            }
                        });
                    }
            });
            return;
        }

        // Unlike the login task, the header map always exists here, because Authorization is
        // unconditional.
        HashMap<String, String> header = new HashMap<>();
        // Authorization is always sent. The device id and channel mark headers are added only when
        // available.
        header.put("Authorization", session.getAuthHeader());

        String deviceId = DeviceInfo.getInstance().getDevId();
        if (null != deviceId) {
            header.put("X-Device-Id", deviceId);
        }

        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            header.put("X-Channel-Mark", channelMark);
        }

        // If building the body fails, the user gets a toast asking for the info, and no loading
        // dialog has been shown yet.
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("real_name", realNameParams.name);
            json.put("card_no", realNameParams.idCard);
            body = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_input_info));
            return;
        }
        QCPlatformEx.getInstance().showLoadingDialog(getActivity()); // 显示一个等待框
        // The account root URL comes first, then the /v3/account path on the tertiary and
        // quaternary hosts.
        String[] urls = new String[] {UrlConfig.accountRootUrl, UrlConfig.tertiaryUrl + "/v3/account", UrlConfig.quaternaryUrl + "/v3/account"};
        // The params instance goes to the callback, so its attempts counter is updated in place.
        new HttpWrapper().sendWithToast(urls, header, body, HttpUtil.Method.PUT, new RealNameCallback(this, realNameParams), true);
    }
}
