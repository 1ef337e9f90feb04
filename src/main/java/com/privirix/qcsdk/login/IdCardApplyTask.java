/*
 * Runs one real-name application for the current session. Checks come first: a wrong argument, an
 * already verified user or a login type that needs no check each end with a dialog and no request.
 * Otherwise the task builds headers and a JSON body, shows the loading dialog and posts through
 * HttpWrapper. Each outcome becomes a dialog, and the result callback is sent only when the user
 * closes it, always from the main thread. getActivity, from BaseTask, supplies the host activity
 * for every dialog.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCSdkToolkit;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits a real-name application; the outcome goes to platform callback 27 with 0 or -2.
 */
public class IdCardApplyTask extends BaseTask {

    @Override
    public void run(Object params) {
        // Runs before any check, so it happens even when the params are rejected.
        super.run(params);

        // Wrong params show an error dialog but send no callback 27.
        if (!(params instanceof RealNameForm)) {
            // The text comes through CtxUtil.getLocalizedString, so CtxUtil.init must have run.
            QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_parameter_error));
            return;
        }

        RealNameForm form = (RealNameForm)params;

        // The session is read once here and used for every check and header below.
        UserSession userSession = UserSession.getInstance();

        // Already verified counts as success: the dialog's follow-up reports 0 without a request.
        if(userSession.isRealNamed()) {
            QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_already), new Runnable() {
                @Override
                public void run() {
                    // runOnUIThread sends the callback on the main thread whichever thread runs
                    // the dialog's follow-up, and runs it at once when already on the main thread.
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncArtificialCertification, SDKPubConst.ResultSuccess, "{}");
                        }
                    });
                }
            });
            return;
        }

        // Only loginType 1 needs verification (toJson calls it "account"); others are also told 0.
        if(userSession.getLoginType() != 1) {
            QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_hint_no_need), new Runnable() {
                @Override
                public void run() {
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncArtificialCertification, SDKPubConst.ResultSuccess, "{}");
                        }
                    });
                }
            });
            return;
        }

        HashMap<String, String> headers = new HashMap<>();
        // The session's header value is passed as it is, with no prefix added here.
        headers.put("Authorization", userSession.getAuthHeader());
        // DeviceInfo's devId stays null until some code calls setDevId, so earlier requests go
        // without this header.
        String devId = DeviceInfo.getInstance().getDevId();
        // Device and channel headers are sent only when present.
        if(devId != null) {
            headers.put("X-Device-Id", devId);
        }

        // An empty string is treated like null, so the header is never sent empty.
        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if(!TextUtils.isEmpty(channelMark)){
            headers.put("X-Channel-Mark", channelMark);
        }

        String jsonStr;
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put drops the key when its value is null, so null form fields are absent
            // from the body.
            jsonObject.put("id_card_name", form.idCardName);
            jsonObject.put("id_card", form.idCard);
            jsonObject.put("photo_1", form.photo1);
            jsonObject.put("photo_2", form.photo2);

            // toString gives compact JSON, for example {"id_card_name":"A","id_card":"1"} when
            // both photos are null.
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // This path returns before the loading dialog and sends no callback; the toast is the
            // only result.
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_input_info));
            return;
        }

        // Every response path below dismisses this dialog before doing anything else.
        QCPlatformEx.getInstance().showLoadingDialog(getActivity());

        // A new wrapper is made for each request, and the URL array holds only the real-name
        // endpoint.
        HttpWrapper httpWrapper = new HttpWrapper();
        httpWrapper.sendWithToast(new String[] {
                        UrlConfig.idCardApplyUrl
                },
                headers, jsonStr, HttpUtil.Method.POST, new HttpUtil.Callback() {
            @Override
            public void onError(int code, String errorMsg, Exception e) {
                QCPlatformEx.getInstance().dismissLoadingDialog(getActivity());

                // The status code and message are logged under this task's name; the user sees
                // only a generic failure text.
                QCSdkToolkit.printHttpError("IdCardApplyTask", code, errorMsg, e);
                // Closing the failure dialog reports -2.
                QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_apply_name_failed), new Runnable() {
                    @Override
                    public void run() {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                QCPlatformEx.getInstance().callback(SDKPubConst.FuncArtificialCertification, SDKPubConst.ResultFailed, "{}");
                            }
                        });
                    }
                });
            }

            @Override
            public void onSuccess(String body) {
                // Captured once so the later UI runnables use the same activity.
                final Activity hostActivity = getActivity();
                QCPlatformEx.getInstance().dismissLoadingDialog(hostActivity);

                final String failMessage = hostActivity.getString(R.string.qc_sdk_apply_name_failed);
                // A null body shows a failure alert; confirming it reports -2.
                if(body == null) {

                    // Posted through runOnUIThread, so the dialog is built on the main thread even
                    // when the response arrives on a worker thread.
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // No cancel button and not cancelable, so the confirm button is the
                            // only way to close the dialog and send the callback; because null is
                            // passed, it shows the default label.
                            AlertDialogHelper.create(hostActivity,  hostActivity.getString(R.string.qc_sdk_real_name_auth), failMessage)
                                    .setConfirmButton(null, new Runnable() {
                                        @Override
                                        public void run() {
                                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncArtificialCertification, SDKPubConst.ResultFailed, "{}");
                                        }
                                    }).show();
                        }
                    });

                    return;
                }

                try {
                    // Any body that is not a JSON object, for example an empty string or an HTML
                    // error page, throws here and ends in the catch below.
                    JSONObject jsonObj = new JSONObject(body);
                    // getInt also accepts a numeric string, so {"code":"200","message":"ok"}
                    // counts as success, while a missing or non-numeric code throws.
                    final int code = jsonObj.getInt("code");
                    // message is required even on success; without it JSONException leads to -2.
                    final String message =jsonObj.getString("message");

                    // Non-200 shows the server's message; confirming reports -2 first, then a 401
                    // also triggers onTokenInvalid.
                    if(200 != code) {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the confirm button is added and the dialog is not
                                // cancelable, so confirming is the one way out and the only path
                                // to the callback.
                                AlertDialogHelper.create(getActivity(), hostActivity.getString(R.string.qc_sdk_real_name_auth), message)
                                        .setConfirmButton(null, new Runnable() {
                                            @Override
                                            public void run() {
                                                QCPlatformEx.getInstance().callback(SDKPubConst.FuncArtificialCertification, SDKPubConst.ResultFailed, "{}");

                                                if(401 == code) {
                                                    // logoutWithCallback receives the captured host
                                                    // activity and no callback of its own.
                                                    AccountManager.getInstance().logoutWithCallback(hostActivity, null);
                                                }
                                            }
                                        }).show();
                            }
                        });
                        return;
                    }
                    else {
                        // On success the activity is finished before callback 0 is sent.
                        QCPlatformEx.getInstance().dialogToMessage(getActivity(), message, new Runnable() {
                            @Override
                            public void run() {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityUtil.finishActivityIfNotFinishing(hostActivity);
                                        QCPlatformEx.getInstance().callback(SDKPubConst.FuncArtificialCertification, SDKPubConst.ResultSuccess,"{}");
                                    }
                                });
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parse error text itself is shown to the user, followed by -2.
                    QCPlatformEx.getInstance().dialogToMessage(getActivity(), e.getLocalizedMessage(), new Runnable() {
                        @Override
                        public void run() {
                            CtxUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    QCPlatformEx.getInstance().callback(SDKPubConst.FuncArtificialCertification, SDKPubConst.ResultFailed, "{}");
                                }
                            });
                        }
                    });
                }
            }
        }, true);
    }

    /**
     * Request body fields, sent as id_card_name, id_card, photo_1 and photo_2.
     */
    public static class RealNameForm
    {
        /**
         * Fields are sent exactly as given; nothing checks them for emptiness or format before the
         * request.
         */
        public String idCardName;
        public String idCard;
        public String photo1;
        public String photo2;
    }
}
