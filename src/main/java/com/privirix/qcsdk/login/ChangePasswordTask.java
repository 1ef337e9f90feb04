/*
 * Changes an account's password by sending the account, the new password and an SMS code as a JSON
 * PUT. After a 200 reply, what happens next depends on successTask. For a login or guest flow it
 * continues by dispatching GuestBind with the same credentials, and GuestBind inherits the same
 * successTask. For any other successTask it shows a confirmation dialog whose button logs out and
 * finishes all activities. Errors only show a message dialog; this task sends no SDK callback of
 * its own.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordTask extends BaseTask{
    public static class ChangePasswordParams {
        public String account;
        public String password;
        /**
         * Sent as a JSON number under the key code, not as a string.
         */
        public int smsCode;
    }

    private void handleResult(final ChangePasswordParams params, final Activity activity) {
        // Read when the HTTP reply arrives, so it holds the value from the latest ChangePassword
        // dispatch.
        switch(this.successTask) {
            case CreateGuest:
            case GuestBind:
            case QuickLogin:
            case PwdLogin:
            case CodeLogin:
            case SilentLogin: {
                BindAccountTask.BindAccountParams bindParams = new BindAccountTask.BindAccountParams();
                bindParams.account = params.account;
                bindParams.password = params.password;
                bindParams.showLoading = false;
                // The bind runs without its own loading dialog and hands this task's successTask
                // on, so the original login chain resumes after binding.
                TaskDispatcher.getInstance().dispatch(this.getActivity(), TaskType.GuestBind, bindParams, this.successTask);
                return;
            }
            // Reached for every other value, including None and Default.
            default: {
                CtxUtil.runOnUIThread(new Runnable() {
                    public void run() {
                        String title = activity.getString(R.string.qc_sdk_change_pwd);
                        String msg = activity.getString(R.string.qc_sdk_chg_pwd_success_and_logout);
                        AlertDialogHelper.create(activity, title, msg)
                                .setConfirmButton(activity.getString(R.string.qc_sdk_confirm), new Runnable() {
                                    public void run() {
                                        // Activities are finished only after logout reports back
                                        // through the callback.
                                        AccountManager.getInstance().logoutWithCallback(activity, new AsyncCallback<JSONObject>() {
                                            @Override
                                            public void execute(JSONObject result) {
                                                ActivityUtil.finishAllActivitiesFromTop();
                                            }
                                        });
                                    }
                                }).show();
                    }
                });
            }
        }
    }

    @Override
    void run(Object request) {
        super.run(request);
        // Wrong parameter types are only logged; no dialog or callback follows.
        if(!(request instanceof ChangePasswordParams)) {
            QCLog.e("TaskChgPwd", "Run chg_pwd task with unknown parameters");
            return;
        }

        final ChangePasswordParams params = (ChangePasswordParams)request;
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("account", params.account);
            json.put("password", params.password);
            json.put("code", params.smsCode);
            body = json.toString();
        }
        catch(Exception e) {
            // Returns silently; the user sees nothing if the body cannot be built.
            e.printStackTrace();
            return;
        }

        // The device header here comes from getDispatchId, while the other tasks take it from
        // DeviceInfo.
        String dispatchId = QCSdkToolkit.getDispatchId();
        HashMap<String, String> head = new HashMap<>();
        UserSession session = UserSession.getInstance();
        // Authorization is sent only when the session has a header.
        if(session != null && session.getAuthHeader() != null) {
            head.put("Authorization", session.getAuthHeader());
        }

        if(dispatchId != null) {
            head.put("X-Device-Id", dispatchId);
        }

        String mark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(mark)) {
            head.put("X-Channel-Mark", mark);
        }

        // Always shown here, and both callbacks dismiss it before doing anything else.
        QCPlatformEx.getInstance().showLoadingDialog(this.getActivity());
        HttpWrapper httpWrapper = new HttpWrapper();
        httpWrapper.sendWithToast(
                new String[]{
                        UrlConfig.accountUrl,
                        UrlConfig.tertiaryUrl + "/v3/account",
                        UrlConfig.quaternaryUrl + "/v3/account"
                },
                head,
                body,
                HttpUtil.Method.PUT,
                new HttpUtil.Callback() {
                    @Override
                    public void onError(int statusCode, String errorMsg, Exception exception) {
                        final Activity activity = getActivity();
                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                        QCSdkToolkit.printHttpError("TaskChgPwd", statusCode, errorMsg, exception);
                        String str = activity.getString(R.string.qc_sdk_chg_pwd_failed);
                        QCPlatformEx.getInstance().dialogToMessage(activity, str);
                    }

                    @Override
                    public void onSuccess(String content) {
                        final Activity activity = getActivity();
                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);

                        String str = activity.getString(R.string.qc_sdk_chg_pwd_failed);
                        if(content==null) {
                            QCPlatformEx.getInstance().dialogToMessage(activity, str);
                            return;
                        }

                        try {
                            JSONObject result = new JSONObject(content);
                            int code = result.getInt("code");
                            // A non-200 code shows the server's message and stops here, so
                            // handleResult is not reached.
                            if (200 != code) {
                                str = result.getString("message");
                                QCPlatformEx.getInstance().dialogToMessage(activity, str);
                                return;
                            }
                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }

                        handleResult(params,activity);
                    }
                },
                true
        );
    }
}
