/*
 * Fetches the signed-in user's profile with a GET request that carries the session's Authorization
 * header plus optional device and channel headers, and fills the passed UserSession from the JSON
 * reply. The filled session is copied into the global UserSession, and then the flow named by the
 * inherited successTask is finished: login, real-name binding or guest binding. Non-200 reply
 * codes show a dialog and report a login failure through QCPlatformEx.callback, and code 423
 * offers a repay or a contact-service choice. For guest logins, startAddictionTimer enforces a
 * play-time limit with a repeating 30-second timer. The timeoutRetried flag lives across reruns of
 * this same task object.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.android.channel.util.QCTimer;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.NormalLoginDialogActivity;
import com.privirix.qcsdk.activity.QuickLoginAuthActivity;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.RealNameDialogActivity;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.plugin.GuestLoginHelper;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.ToastUtil;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskQueryUserInfo extends BaseTask {
    /**
     * Allows exactly one rerun after a TimeoutException. It is cleared on any success or final
     * failure, so a later run of the same object gets its own retry.
     */
    private boolean timeoutRetried = false;

    @Override
    void run(Object param) {
        super.run(param);

        if (!(param instanceof UserSession)) {
            QCLog.e("TaskQueryUserInfo", "Run query_user_info task with unknown parameters");
            QCPlatformEx.getInstance().dismissLoadingDialog(getActivity());
            return;
        }

        final UserSession session = (UserSession) param;

        HashMap<String, String> headers = new HashMap<>();
        // Every request needs the session's Authorization header. The device id and channel mark
        // are added only when present, so a null id or an empty mark is left out rather than sent
        // blank.
        headers.put("Authorization", session.getAuthHeader());

        final String deviceId = DeviceInfo.getInstance().getDevId();
        if (deviceId != null)
            headers.put("X-Device-Id", deviceId);

        final String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark))
            headers.put("X-Channel-Mark", channelMark);

        // Three user-info endpoints are passed in one array, with no body; every reply arrives
        // through the callback below.
        new HttpWrapper().sendWithDeviceHeaders(new String[]{UrlConfig.userInfoUrl, UrlConfig.tertiaryUrl + "/v3/account/userinfo", UrlConfig.quaternaryUrl + "/v3/account/userinfo"}, headers, null, HttpUtil.Method.GET, new HttpUtil.Callback() {

            @Override
            public void onError(int code, String err, Exception e) {
                QCSdkToolkit.printHttpError("TaskQueryUserInfo", code, err, e);
                // A first timeout reruns the whole task once with the same session. Any other
                // error, or a second timeout, clears loading and goes through onQueryFailed.
                if (e instanceof TimeoutException && !timeoutRetried) {
                    timeoutRetried = true;
                    // Reruns the whole task, headers included, with the same UserSession. A second
                    // timeout then takes the else branch.
                    TaskQueryUserInfo.this.run(param);
                } else {
                    timeoutRetried = false;
                    QCPlatformEx.getInstance().dismissLoadingDialog(getActivity());
                    onQueryFailed();
                }
            }

            @Override
            public void onSuccess(String response) {
                timeoutRetried = false;
                Activity activity = getActivity();
                // The failure text is read before the null check; only the null-response branch
                // uses it.
                String failText = activity.getString(R.string.qc_sdk_query_user_info_failed);

                // A null body is a login failure whatever successTask is. The message dialog is
                // shown first, and "{}" is sent as FuncLogin failed only from its Runnable, on the
                // UI thread.
                if (response == null) {
                    QCPlatformEx.getInstance().dismissLoadingDialog(activity);

                    QCPlatformEx.getInstance().dialogToMessage(activity,
                            failText,
                            new Runnable() {
                                @Override
                                public void run() {
                                    CtxUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            QCPlatformEx.getInstance().callback(
                                                    SDKPubConst.FuncLogin,
                                                    SDKPubConst.ResultFailed,
                                                    "{}");
                                        }
                                    });
                                }
                            });

                    return;
                }

                try {
                    JSONObject resp = new JSONObject(response);
                    // A missing or non-integer "code" throws JSONException and lands in the catch
                    // at the end, which runs onQueryFailed.
                    int code = resp.getInt("code");

                    // A non-200 code takes one of three dialogs: 423 gets repay and
                    // contact-service choices, a reply with both title and button gets a
                    // one-button alert, and any other gets a plain message dialog. All three end
                    // by sending FuncLogin failed.
                    if (200 != code) {
                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);

                        String title = resp.optString("title");
                        String button = resp.optString("button");
                        // "message" is required while "title" and "button" are optional, so a
                        // reply without a message throws before any dialog is shown.
                        String message = resp.getString("message");

                        if (423 == code) {
                            // "data" must be present for 423, or the JSONException falls through
                            // to onQueryFailed with no dialog. The url inside it is read only
                            // later, when the confirm button runs.
                            final JSONObject data = resp.getJSONObject("data");
                            final JSONObject errJson = new JSONObject();
                            errJson.put("code", code);
                            errJson.put("message", message);

                            // The title falls back to the localized reminder string when the
                            // server sends none. Confirm leads to repayment and the second button
                            // to customer service.
                            ToastUtil.showConfirmDialog(activity,
                                    !TextUtils.isEmpty(title) ? title : CtxUtil.getLocalizedString(R.string.qc_sdk_reminder),
                                    message,
                                    CtxUtil.getLocalizedString(R.string.qc_sdk_go_to_repay),
                                    CtxUtil.getLocalizedString(R.string.qc_sdk_user_center_contact_chart_service),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            CtxUtil.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Loading is stopped only on a quick-login screen
                                                        // that is not finishing.
                                                        if (!getActivity().isFinishing() &&
                                                                (getActivity() instanceof QuickLoginAuthActivity)) {
                                                            ((QuickLoginAuthActivity) getActivity()).stopLoading();
                                                        }

                                                        // From a login screen the failure carries "{}". From
                                                        // any other screen the user is logged out first, and
                                                        // the failure carries the code and message, e.g.
                                                        // {"code":423,"message":"..."}.
                                                        if ((getActivity() instanceof QuickLoginAuthActivity) || (getActivity() instanceof NormalLoginDialogActivity)) {
                                                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
                                                        } else {
                                                            AccountManager.getInstance().logoutWithCallback(
                                                                    activity,
                                                                    null);
                                                            QCPlatformEx.getInstance().callback(
                                                                    SDKPubConst.FuncLogin,
                                                                    SDKPubConst.ResultFailed,
                                                                    errJson.toString());
                                                        }

                                                        // The url is opened after the callback is sent, so a
                                                        // missing url is only printed and the login failure
                                                        // has already been reported.
                                                        String url = data.getString("url");
                                                        QCSdkToolkit.openUrl(activity, url);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            CtxUtil.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (!getActivity().isFinishing() &&
                                                                (getActivity() instanceof QuickLoginAuthActivity)) {
                                                            ((QuickLoginAuthActivity) getActivity()).stopLoading();
                                                        }

                                                        // Same failure reporting as the confirm button, then
                                                        // the service chat opens in place of the url.
                                                        if ((getActivity() instanceof QuickLoginAuthActivity) || (getActivity() instanceof NormalLoginDialogActivity)) {
                                                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
                                                        } else {
                                                            AccountManager.getInstance().logoutWithCallback(
                                                                    activity,
                                                                    null);
                                                            QCPlatformEx.getInstance().callback(
                                                                    SDKPubConst.FuncLogin,
                                                                    SDKPubConst.ResultFailed,
                                                                    errJson.toString());
                                                        }
                                                        QCPlatformEx.getInstance().openServiceChat(activity);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    },
                                    true);
                        } else if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(button)) {
                            // The alert is built on the UI thread from the current activity. Its
                            // one button logs out only for 401, or for 403 during SilentLogin, and
                            // sends the code and message; any other code sends "{}" with no
                            // logout.
                            CtxUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper helper = AlertDialogHelper.create(getActivity(), title, message);
                                    helper.setConfirmButton(button, new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (401 == code ||
                                                        (403 == code && successTask == TaskType.SilentLogin)) {
                                                    AccountManager.getInstance().logoutWithCallback(
                                                            getActivity(),
                                                            null);
                                                    JSONObject errJson = new JSONObject();
                                                    errJson.put("code", code);
                                                    errJson.put("message", message);
                                                    QCPlatformEx.getInstance().callback(
                                                            SDKPubConst.FuncLogin,
                                                            SDKPubConst.ResultFailed,
                                                            errJson.toString());
                                                } else {
                                                    QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).show();
                                }
                            });
                        } else {
                            // For a plain message dialog, 403 during SilentLogin logs out through
                            // logoutWithCallbackType with 0, and 401 through logoutWithCallback.
                            // For example, 403 during PwdLogin sends "{}" with no logout.
                            final JSONObject errJson = new JSONObject();
                            errJson.put("code", code);
                            errJson.put("message", message);
                            QCPlatformEx.getInstance().dialogToMessage(activity,
                                    message,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            CtxUtil.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (401 == code ||
                                                            (403 == code && successTask == TaskType.SilentLogin)) {
                                                        if (403 == code && successTask == TaskType.SilentLogin) {
                                                            AccountManager.getInstance().logoutWithCallbackType(
                                                                    activity,
                                                                    null,
                                                                    0);
                                                        } else {
                                                            AccountManager.getInstance().logoutWithCallback(
                                                                    activity,
                                                                    null);
                                                        }
                                                        QCPlatformEx.getInstance().callback(
                                                                SDKPubConst.FuncLogin,
                                                                SDKPubConst.ResultFailed,
                                                                errJson.toString());
                                                    } else {
                                                        QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }

                        // Stops here so that none of the success parsing below runs for an error
                        // reply.
                        return;
                    }

                    QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                    JSONObject data = resp.getJSONObject("data");
                    // the session token is kept out of the log
                    JSONObject logData = new JSONObject(data.toString());
                    logData.remove("token");
                    QCLog.d("TaskQueryUserInfo", "onSuccess: " + logData.toString());

                    // The fields read with getX (name, type, age, level, play_duration, token,
                    // single_pay, month_pay, remainder_pay) are required, and any missing one
                    // sends the whole reply to onQueryFailed. Fields read with optX fall back to a
                    // default.
                    session.setNickname(data.getString("name"));

                    String type = data.getString("type");
                    // Only "guest" (2) and "account" (1) set the login type; any other value
                    // leaves the session's earlier type in place.
                    if ("guest".equals(type)) {
                        session.setLoginType(2);
                    } else if ("account".equals(type)) {
                        session.setLoginType(1);
                    }
                    int age = data.getInt("age");
                    // Real-named only for ages strictly between 0 and 255, so an age of 0 or of
                    // 255 counts as not real-named; the raw age is stored either way.
                    session.setRealNamed(age > 0 && age < 255);

                    session.setAge(age);
                    int level = data.getInt("level");
                    session.setUserLevel(String.valueOf(level));

                    session.setPlayDuration(data.getLong("play_duration"));

                    // The user id is taken from the reply's "token" field.
                    session.setUserId(data.getString("token"));

                    session.setSinglePay(data.getLong("single_pay"));
                    session.setMonthPay(data.getInt("month_pay"));
                    session.setRemainderPay(data.getLong("remainder_pay"));
                    // A missing guest_create_time stores 0.
                    session.setLoginTime(data.optLong("guest_create_time", 0));

                    // A missing vip_level stores -1, is_new stores false and is_member stores 0.
                    session.setVipLevel(data.optInt("vip_level", -1));
                    session.setNew(data.optBoolean("is_new", false));
                    session.setMember(data.optInt("is_member", 0));

                    // 把查询到的值，拷贝到全局usersession中，供外部使用
                    UserSession.getInstance().copyFrom(session);

                    handleUserInfo(session);
                } catch (JSONException e) {
                    // A JSONException anywhere above, including while building an error JSON for
                    // the dialogs, dismisses loading and takes the onQueryFailed path.
                    e.printStackTrace();

                    QCPlatformEx.getInstance().dismissLoadingDialog(activity);

                    onQueryFailed();
                }
            }
        });
    }

    /**
     * Finishes the flow named by successTask after a good reply; task types with no case here do
     * nothing. Any user who is not a guest has the guest notification removed first.
     */
    private void handleUserInfo(UserSession session) {
        if (session.getLoginType() != 2) {
            AccountManager.getInstance().removeGuestNotification(getActivity());
        }

        switch (successTask) {
            case CreateGuest:
            case RegisterAcct:
            case PwdLogin:
            case CodeLogin:
            case QuickLogin:
            case SilentLogin:
                // Guests succeed only if the addiction timer started; when the play-time limit is
                // already used up no success is sent. The login activities are closed in either
                // case.
                if (session.getLoginType() == 2) {
                    if (startAddictionTimer()) {
                        AccountManager.getInstance().onLoginResult(
                                SDKPubConst.ResultSuccess,
                                UserSession.getInstance());
                    }
                    ActivityUtil.finishAllActivitiesFromTop();
                    return;
                }

                // An account without real-name closes the login activities. Success is sent at
                // once if identity checks are off; otherwise successTask is stored as pending and
                // no success is sent yet. The real-name screen opens in both cases.
                if (!session.isRealNamed() && session.getLoginType() == 1) {
                    ActivityUtil.finishAllActivitiesFromTop();
                    if (!ConfigManager.getInstance().getConfig().isIdentify()) {
                        AccountManager.getInstance().onLoginResult(
                                SDKPubConst.ResultSuccess,
                                UserSession.getInstance());
                    } else {
                        QCLog.d("TaskQueryUserInfo", "登录成功，但未实名，暂不开启心跳上报后台服务 ");
                        UserSession.getInstance().setPendingTask(successTask);
                    }

                    // The current activity is used when it is alive; otherwise the dispatcher's
                    // fallback activity hosts the real-name screen.
                    Activity act = ActivityUtil.getCurrentActivity();
                    if (act == null || act.isFinishing()) {
                        act = TaskDispatcher.getInstance().getFallbackActivity();
                    }
                    Intent intent = new Intent(act, RealNameDialogActivity.class);
                    intent.putExtra("isBackState", false);
                    ActivityUtil.startBaseActivityWithoutSlide(act, intent, 0);
                    return;
                }

                // Reached by real-named accounts, and by an unverified user whose login type is
                // neither 1 nor 2. Any pending task is cleared before success is sent, so a stored
                // task does not run again.
                ActivityUtil.finishAllActivitiesFromTop();
                UserSession.getInstance().setPendingTask(TaskType.None);

                AccountManager.getInstance().onLoginResult(
                        SDKPubConst.ResultSuccess,
                        UserSession.getInstance());
                break;
            case RealName:
                // Shows the binding-success message, then closes all activities and sends
                // FuncRealName success from the dialog's Runnable.
                QCPlatformEx.getInstance().dialogToMessage(getActivity(),
                        CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_bind_success),
                        new Runnable() {
                            @Override
                            public void run() {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityUtil.finishAllActivitiesFromTop();
                                        QCPlatformEx.getInstance().callback(
                                                SDKPubConst.FuncRealName,
                                                SDKPubConst.ResultSuccess,
                                                "{}");
                                    }
                                });
                            }
                        });
                break;
            case GuestBind:
                // The bind result carries the session's JSON, or "{}" as a failure when toJson
                // gives null. It is sent before any real-name step.
                JSONObject jsonObject = session.toJson();
                if (jsonObject != null) {
                    QCPlatformEx.getInstance().callback(
                            SDKPubConst.FuncBindAccount,
                            SDKPubConst.ResultSuccess,
                            jsonObject.toString());
                } else {
                    QCPlatformEx.getInstance().callback(
                            SDKPubConst.FuncBindAccount,
                            SDKPubConst.ResultFailed,
                            "{}");
                }

                // The global session is checked here, which already holds the copied values. If it
                // is not real-named and identity checks are on, the real-name screen opens with
                // isBackState true and the success message is skipped.
                if (!UserSession.getInstance().isRealNamed() &&
                        ConfigManager.getInstance().getConfig().isIdentify()) {
                    Activity activity = ActivityUtil.getCurrentActivity();
                    if (activity == null) {
                        activity = getActivity();
                    }
                    Intent intent = new Intent(activity, RealNameDialogActivity.class);
                    intent.putExtra("isBackState", true);
                    ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
                    return;
                }

                // Otherwise the bind-success message is shown, and the activities close only after
                // it is dismissed.
                QCPlatformEx.getInstance().dialogToMessage(getActivity(),
                        CtxUtil.getLocalizedString(R.string.qc_sdk_bind_acct_success),
                        new Runnable() {
                            @Override
                            public void run() {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityUtil.finishAllActivitiesFromTop();
                                    }
                                });
                            }
                        });
                break;
        }
    }

    /**
     * Reports a failed query for the current successTask. Login tasks get an immediate FuncLogin
     * failed with "{}". Real-name and guest-bind tasks show the query-failed message first, then
     * close all activities and send their own callback from its Runnable.
     */
    final void onQueryFailed() {
        switch (successTask) {
            case CreateGuest:
            case RegisterAcct:
            case PwdLogin:
            case CodeLogin:
            case QuickLogin:
            case SilentLogin:
                QCPlatformEx.getInstance().callback(
                        SDKPubConst.FuncLogin,
                        SDKPubConst.ResultFailed,
                        "{}");
                break;
            case RealName:
                QCPlatformEx.getInstance().dialogToMessage(getActivity(),
                        CtxUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed),
                        new Runnable() {
                            @Override
                            public void run() {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityUtil.finishAllActivitiesFromTop();
                                        QCPlatformEx.getInstance().callback(
                                                SDKPubConst.FuncRealName,
                                                SDKPubConst.ResultSuccess,
                                                "{}");
                                    }
                                });
                            }
                        });
                break;
            case GuestBind:
                QCPlatformEx.getInstance().dialogToMessage(getActivity(),
                        CtxUtil.getLocalizedString(R.string.qc_sdk_query_user_info_failed),
                        new Runnable() {
                            @Override
                            public void run() {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityUtil.finishAllActivitiesFromTop();
                                        QCPlatformEx.getInstance().callback(
                                                SDKPubConst.FuncBindAccount,
                                                SDKPubConst.ResultSuccess,
                                                "{}");
                                    }
                                });
                            }
                        });
                break;
        }
    }

    private boolean startAddictionTimer() {
        // The effective limit is the smaller of the two thresholds; for example, settings 7200 and
        // config 3600 give 3600.
        long limitSettings = ConfigManager.getSettings().getGuestThreshold();
        long limitMax = ConfigManager.getInstance().getConfig().getGuestThreshold();
        if (limitSettings >= limitMax) {
            limitSettings = limitMax;
        }

        // When the guest total has already reached the limit, successTask is stored as pending and
        // the notice is shown, and false tells handleUserInfo not to report success.
        if (GuestLoginHelper.getGuestTotalTime() >= limitSettings) {
            UserSession.getInstance().setPendingTask(successTask);
            GuestLoginHelper.showAddictionNotice();
            return false;
        }

        // Registers a repeating timer named "addiction" with a 30000 ms period. The same name is
        // used by every cancelTimer call below.
        QCTimer.registerTimer("addiction", 30000L, true, new Runnable() {
            @Override
            public void run() {
                QCLog.i("TaskQueryUserInfo", "execute: addGuestTime");

                // The timer cancels itself once the session is no longer a guest, for example
                // after an account login or a guest bind.
                if (UserSession.getInstance().getLoginType() != 2) {
                    QCLog.d("TaskQueryUserInfo", "execute: not guest now2");
                    QCTimer.cancelTimer("addiction");
                    return;
                }

                // The limit is worked out again on every tick, so a threshold change takes effect
                // while the timer is running.
                long limitSettings = ConfigManager.getSettings().getGuestThreshold();
                long limitMax = ConfigManager.getInstance().getConfig().getGuestThreshold();
                if (limitSettings >= limitMax) {
                    limitSettings = limitMax;
                }

                // increaseGuestTimer is given 30 and the limit. A true result stops the timer and
                // shows the addiction notice, so no further ticks run.
                if (GuestLoginHelper.increaseGuestTimer(30, limitSettings)) {
                    QCTimer.cancelTimer("addiction");
                    GuestLoginHelper.showAddictionNotice();
                } else {
                    long limitWarn = ConfigManager.getSettings().getGuestAlertThreshold();
                    if (limitWarn > 0) {
                        long guestTime = GuestLoginHelper.getGuestTotalTime();
                        // The warning fires only while the total is within [limitWarn, limitWarn +
                        // 30). With limitWarn 600 and a total that grows by 30 per tick, only the
                        // tick that lands between 600 and 629 shows it. A limitWarn of 0 or less
                        // turns the warning off.
                        if (guestTime >= limitWarn && guestTime < limitWarn + 30) {
                            AccountManager.getInstance().showGuestNotice(getActivity());
                        }
                    }
                }
            }
        });

        // True means the timer is running and the guest login may be reported as successful.
        return true;
    }
}
