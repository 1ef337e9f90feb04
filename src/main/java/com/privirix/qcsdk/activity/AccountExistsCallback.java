/*
 * Handles the reply to the account-exists GET that the register-bind screen sends before
 * requesting an SMS code. Both paths first dismiss the loading dialog that the screen opened
 * before sending. A network error or an unreadable body ends in a message dialog. A code-200 body
 * passes the exists flag to ExistsResultRunnable on the UI thread. The activity and the typed
 * account are held here so that each chained runnable can reach them through its parent link.
 */
package com.privirix.qcsdk.activity;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.util.QCSdkToolkit;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

class AccountExistsCallback implements HttpUtil.Callback {

    /**
     * Held for the runnables further down the chain: ExistsResultRunnable reads it as
     * parent.activity and the dialog runnables reach it through longer parent chains.
     */
    final RegisterBindDialogActivity activity;
    final String account;

    AccountExistsCallback(RegisterBindDialogActivity activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void onError(int code, String url, Exception exception) {
        // Dismissed before any message so the spinner is not left under the error dialog.
        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
        QCSdkToolkit.printHttpError(RegisterBindDialogActivity.TAG, code, url, exception);

        String message = activity.getString(R.string.qc_sdk_real_name_sumbit_failed);
        QCPlatformEx.getInstance().dialogToMessage(activity, message, new HttpErrorDismissRunnable(this));
    }

    @Override
    public void onSuccess(String response) {
        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
        // A null body gets the same message and the same dismiss action as a body that fails JSON
        // parsing below.
        if (response == null) {
            String message = activity.getString(R.string.qc_sdk_login_server_data_illegal);
            QCPlatformEx.getInstance().dialogToMessage(activity, message, new InvalidResponseDismissRunnable(this));
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // Expects {"code":200,"data":{"exists":bool}}. Any other code shows the server's
            // "message". A malformed body gets the same dialog as a null one.
            int code = json.getInt("code");
            if (HttpURLConnection.HTTP_OK == code) {
                boolean ret = json.getJSONObject("data").getBoolean("exists");
                CtxUtil.runOnUIThread(new ExistsResultRunnable(this, ret));
            } else {
                String message = json.getString("message");
                QCPlatformEx.getInstance().dialogToMessage(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String message = activity.getString(R.string.qc_sdk_login_server_data_illegal);
            QCPlatformEx.getInstance().dialogToMessage(activity, message, new InvalidResponseDismissRunnable(this));
        }
    }
}
