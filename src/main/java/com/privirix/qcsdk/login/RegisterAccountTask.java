/*
 * Registers an account and, on success, moves straight into a login or bind task. run builds a
 * JSON body from account, password and code, adds the device and channel headers when they exist,
 * shows the loading dialog and posts the request. A reply with code 200 and a data object leads to
 * dispatchRegistration, which picks the next task from successTask. Every failure path dismisses
 * the dialog, shows a message and stops.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccountTask extends BaseTask {
    public static class RegisterAccountParams {
        public String account;
        public String password;
        public int code;
    }

    /**
     * 注册成功之后，开始分发登录任务
     *
     * @param params 注册参数
     */
    private void dispatchRegistration(RegisterAccountParams params) {
        Object parameters;
        TaskDispatcher dispatcher = TaskDispatcher.getInstance();
        Activity activity = getActivity();
        TaskType taskType;
        // Example: successTask CreateGuest leads to a GuestBind task with BindAccountParams; any
        // value not listed, through the default branch, leads to PwdLogin with loginType 1.
        // successTask is passed on unchanged either way.
        switch (successTask) {
            case CodeLogin:
            case PwdLogin:
            case QuickLogin:
            case SilentLogin:
            case CreateGuest:
            case GuestBind: {
                BindAccountTask.BindAccountParams newParams
                        = new BindAccountTask.BindAccountParams();
                newParams.account = params.account;
                newParams.password = params.password;
                // The loading dialog was already dismissed in onSuccess before this method runs.
                newParams.showLoading = false;
                taskType = TaskType.GuestBind;
                parameters = newParams;
                break;
            }
            default: {
                PwdLoginTask.PwdLoginParams newParams
                        = new PwdLoginTask.PwdLoginParams();
                newParams.account = params.account;
                newParams.password = params.password;
                newParams.loginType = 1;
                taskType = TaskType.PwdLogin;
                parameters = newParams;
                break;
            }
        }
        dispatcher.dispatch(activity, taskType, parameters, successTask);
    }

    @Override
    void run(Object taskParameters) {
        super.run(taskParameters);

        // Bad parameters only log here, since the loading dialog has not been shown yet.
        if (!(taskParameters instanceof RegisterAccountParams)) {
            QCLog.e("TaskRegisterAccount", "Run register_account_task task with unknown parameters");
            return;
        }

        RegisterAccountParams params = (RegisterAccountParams) taskParameters;
        String jsonString = null;
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("account", params.account);
            requestJson.put("password", params.password);
            requestJson.put("code", params.code);
            jsonString = requestJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // headers stays null when there is neither a device id nor a channel mark, and null is
        // then passed to the request.
        Map<String, String> headers = null;
        String devId = DeviceInfo.getInstance().getDevId();
        if (devId != null) {
            headers = new HashMap<>();
            headers.put("X-Device-Id", devId);
        }
        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("X-Channel-Mark", channelMark);
        }

        // Shown only after the body and headers are built, so the early returns above never leave
        // a dialog open.
        QCPlatformEx.getInstance().showLoadingDialog(getActivity());
        new HttpWrapper().sendWithToast(new String[]{UrlConfig.registerUrl,UrlConfig.tertiaryUrl+"/v3/register",UrlConfig.quaternaryUrl+"/v3/register"},
                headers, jsonString, HttpUtil.Method.POST, new HttpUtil.Callback() {
                    @Override
                    public void onError(int errorCode, String errorMessage, Exception e) {
                        // Each callback path dismisses the dialog before it shows any message.
                        QCPlatformEx.getInstance().dismissLoadingDialog(getActivity());
                        QCSdkToolkit.printHttpError("TaskRegisterAccount", errorCode, errorMessage, e);
                        QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_register_failed));
                    }

                    @Override
                    public void onSuccess(final String data) {
                        QCPlatformEx.getInstance().dismissLoadingDialog(getActivity());
                        if (data == null) {
                            QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_register_failed));
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(data);
                            final int code = json.getInt("code");
                            if (200 != code) {
                                String message = json.getString("message");
                                QCPlatformEx.getInstance().dialogToMessage(getActivity(), message);
                                return;
                            }

                            // optJSONObject returns null instead of throwing when data is missing
                            // or not an object; only its presence is checked, and its contents are
                            // not used.
                            JSONObject userInfo = json.optJSONObject("data");
                            if (null == userInfo) {
                                // If message is missing too, getString throws and the catch below
                                // shows the generic failure text.
                                String message = json.getString("message");
                                QCPlatformEx.getInstance().dialogToMessage(getActivity(), message);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_register_failed));
                            return;
                        }

                        // Called outside the try, so an exception from the dispatch is not caught
                        // or reported as a parse failure.
                        dispatchRegistration(params);
                    }
                }, true);
    }
}
