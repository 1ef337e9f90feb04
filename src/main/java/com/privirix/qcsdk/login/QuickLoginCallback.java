/*
 * Handles the quick-login HTTP reply. A first timeout reruns the task, other errors, a null body
 * and non-200 codes each show a message whose follow-up runnable finishes the failure, and a 200
 * reply stores the token, records quick login as the last login type and dispatches a RefreshToken
 * task that carries the task's successTask. The task's timeoutRetried flag is shared state that
 * this class sets and clears.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;

import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.QCSdkToolkit;

import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

class QuickLoginCallback implements HttpUtil.Callback {

    /**
     * Source of the activity, the retry flag, saveAccount and successTask.
     */
    final QuickLoginTask task;
    
    /**
     * The exact object given to run, kept so a retry sends the same input.
     */
    final Object params;

    QuickLoginCallback(QuickLoginTask task, Object params) {
        this.task = task;
        this.params = params;
    }

    @Override
    public void onError(int code, String content, Exception e) {
        // The dialog is dismissed before choosing retry or failure, so neither path leaves it up.
        QCPlatformEx.getInstance().dismissLoadingDialog(task.getActivity());
        QCSdkToolkit.printHttpError("TaskQuickLogin", code, content, e);

        // A first timeout reruns the whole task once with the same params, which shows the
        // loading dialog again.
        if (e instanceof TimeoutException && !task.timeoutRetried) {
            task.timeoutRetried = true;
            task.run(params);
        } else {
            // Clearing the flag lets a later call retry on timeout again; for example, timeout
            // then timeout shows the dialog, and the flag is false afterward.
            task.timeoutRetried = false;
            String text = task.getActivity().getString(R.string.qc_sdk_quick_login_connect_failed);
            QCPlatformEx.getInstance().dialogToMessage(task.getActivity(), text, new ConnectFailedRunnable(this));
        }

    }

    @Override
    public void onSuccess(String content) {
        // Any reply, even an error code, resets the retry allowance for the next attempt.
        task.timeoutRetried = false;
        Activity activity = task.getActivity();

        String text = activity.getString(R.string.qc_sdk_quick_login_connect_failed);
        // A null body is handled like a connection failure, with the same message text.
        if (null == content) {
            QCPlatformEx.getInstance().dismissLoadingDialog(activity);
            QCPlatformEx.getInstance().dialogToMessage(task.getActivity(), text, new NullResponseRunnable(this));
            return;
        }

        try {
            JSONObject json = new JSONObject(content);
            int code = json.getInt("code");
            if (200 != code) {
                QCPlatformEx.getInstance().dismissLoadingDialog(activity);

                // A missing message field throws JSONException and falls to the catch below.
                String message = json.getString("message");

                // A fresh object holding only code and message is what ErrorCodeUiRunnable
                // forwards on a 401.
                JSONObject err = new JSONObject();
                err.put("code", code);
                err.put("message", message);

                QCPlatformEx.getInstance().dialogToMessage(task.getActivity(), message, new ErrorCodeRunnable(this, code, err));
                return;
            }

            JSONObject data = json.getJSONObject("data");
            String accessToken = data.getString("access_token");
            long tokenExpire = data.getLong("expire_at");

            // Stores the token under login type 4 before the refresh, and records the same type as
            // the last login type.
            task.saveAccount(accessToken, tokenExpire);
            EncryptedPrefs.getInstance().putValue("last_login_type", String.valueOf(4));

            RefreshTokenTask.RefreshTokenParams refreshTokenParams = new RefreshTokenTask.RefreshTokenParams();
            refreshTokenParams.loginData.setAccessToken(accessToken, tokenExpire);
            refreshTokenParams.loginData.setVerifyStatus(4);

            // No activity is passed; success is reported through the task's successTask once the
            // refresh runs.
            TaskDispatcher.getInstance().dispatch(null, BaseTask.TaskType.RefreshToken, refreshTokenParams, task.successTask);
        } catch (JSONException e) {
            e.printStackTrace();
            QCPlatformEx.getInstance().dismissLoadingDialog(activity);
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
        }
    }
}
