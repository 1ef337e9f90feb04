/*
 * Handles the real-name submission reply. Errors show a failure message; a null body shows the
 * real-name dialog; a non-200 code goes to InputErrorRunnable on the UI thread, which counts
 * attempts; bad JSON shows its message; a 200 reply dispatches QueryUserInfo for the current
 * UserSession with the task's successTask.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.QCSdkToolkit;

import org.json.JSONException;
import org.json.JSONObject;

class RealNameCallback implements HttpUtil.Callback {

    final RealNameSubmitTask task;

    final RealNameSubmitTask.RealNameParams params;

    RealNameCallback(RealNameSubmitTask task, RealNameSubmitTask.RealNameParams params) {
        this.task = task;
        this.params = params;
    }

    @Override
    public void onError(int code, String content, Exception e) {
        // An HTTP error only shows a message here; no real-name result callback is sent on this
        // path.
        QCPlatformEx.getInstance().dismissLoadingDialog(task.getActivity());
        QCSdkToolkit.printHttpError("TaskRealName", code, content, e);
        QCPlatformEx.getInstance().dialogToMessage(task.getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_failed));
    }

    @Override
    public void onSuccess(String body) {
        Activity activity = task.getActivity();

        // Dismissed before every branch, since each one ends the submission.
        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
        String text = activity.getString(R.string.qc_sdk_real_name_failed);
        // A null body leads to a dialog whose confirm reports a real-name failure.
        if (null == body) {
            CtxUtil.runOnUIThread(new ShowRealNameDialogRunnable(this, activity, text));
            return;
        }

        try {
            JSONObject json = new JSONObject(body);
            int code = json.getInt("code");
            // Non-200 codes carry the server message into the input-error dialog, where 401 is
            // treated apart from input mistakes.
            if (200 != code) {
                String message = json.getString("message");
                CtxUtil.runOnUIThread(new InputErrorRunnable(this, code, activity, message));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            QCPlatformEx.getInstance().dialogToMessage(task.getActivity(), e.getLocalizedMessage(), new MalformedResponseRunnable(this));
            return;
        }

        // Only a 200 reply reaches here; user info is reloaded before success is reported.
        TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.QueryUserInfo, UserSession.getInstance(), task.successTask);
    }
}
