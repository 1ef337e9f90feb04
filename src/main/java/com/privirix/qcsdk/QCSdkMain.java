/*
 * Central SDK singleton that games call for privacy consent, init, login, payment, dialogs and
 * reporting. checkPrivacy or initSdk must run first: they store the game callback, the activity, a
 * UI handler and the encrypted-prefs context. They then parse JSON params into ConfigManager
 * settings and either show the welcome dialog or continue at once. Init passes through
 * fetchConfigAndInit, the config callback, onAgreementResult and onInitEnd, which reports success,
 * may start activation reporting and may log in. The consent and init flags are shared by these
 * steps and by the package's runnable chains.
 */
package com.privirix.qcsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.QCTimer;
import com.privirix.android.tracker.http.HttpRequestDelegate;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.ChangePasswordDialogActivity;
import com.privirix.qcsdk.activity.QuickLoginAuthActivity;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.RealNameDialogActivity;
import com.privirix.qcsdk.activity.RegisterBindDialogActivity;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.activity.UserCenterDialogActivity;
import com.privirix.qcsdk.config.QCSdkUIConfig;
import com.privirix.qcsdk.fragment.WelcomeFragmentDialog;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.HttpReqFailCb;
import com.privirix.qcsdk.misc.QCSDKCallback;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.login.MarkConfigTask;
import com.privirix.qcsdk.login.NoticeDialog;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.login.WechatDelegate;
import com.privirix.qcsdk.plugin.AppLauncher;
import com.privirix.qcsdk.plugin.GuestLoginHelper;
import com.privirix.qcsdk.plugin.PluginDelegate;
import com.privirix.qcsdk.plugin.PushDelegate;
import com.privirix.qcsdk.plugin.YiJianLoginDelegate;
import com.privirix.qcsdk.service.HeartBeatCallback;
import com.privirix.qcsdk.service.ServiceHelper;
import com.privirix.qcsdk.util.ActivityLifecycleHelper;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.ChannelLogger;
import com.privirix.qcsdk.util.CrashHandler;
import com.privirix.qcsdk.util.DeviceInfoCache;
import com.privirix.qcsdk.util.EncryptedDbHelper;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;
import com.privirix.qcsdk.util.SdkProperties;
import com.privirix.qcsdk.util.ServerApiHelper;
import com.privirix.qcsdk.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * SDK主类
 */
public class QCSdkMain {

    // 单例
    private static QCSdkMain instance = new QCSdkMain();

    /**
     * Returns the instance created when the class loads; the package's runnables reach the shared
     * flags through the owner they were given.
     */
    public static QCSdkMain getInstance() {
        return instance;
    }

    /**
     * Starts as a default from an empty builder; setUiConfig replaces it only with a non-null
     * value.
     */
    private QCSdkUIConfig uiConfig = new QCSdkUIConfig.Builder().build();

    /**
     * Game callback set by checkPrivacy or initSdk; while it is null, notifyCallback sends
     * nothing.
     */
    private QCSDKCallback sdkCallback = null;

    /**
     * True once consent is settled, either through the welcome dialog's result or because no
     * dialog was needed; checkPrivacy then returns early and initSdk dispatches on initState.
     */
    public boolean mLocalPrivacyChecked = false;

    /**
     * Set to -1 by resetState, to 0 while a consent check runs (a welcome dialog may be open) and
     * to 1 when it ends; a 0 makes checkPrivacy and initSdk return early.
     */
    private int mLocalPrivacyState = -1;

    /**
     * Set when the local flag asks for no agreement dialog; it makes activation be reported even
     * when a device_id is already stored.
     */
    boolean needRetryInitDeviceId = false;
    /**
     * 初始化状态
     * -1 未开始，0 进行中，1 成功，2 配置请求首次失败，3 配置请求再次失败
     */
    private int initState = -1;
    /**
     * new Handler() binds to the calling thread's Looper, so it must be created on a thread that
     * has one; checkPrivacy and initSdk replace it, and the retry chains create it lazily on the
     * UI thread.
     */
    Handler handler = null;

    public QCSdkMain() {
    }

    public int getUserChannelMark(Context context) {
        return ServerApiHelper.getChannelType(context);
    }

    /**
     * 重置sdk内的各状态
     */
    public void resetState() {
        // In-memory flags go back to their starting values, so the next checkPrivacy or initSdk
        // runs the whole consent and init flow again.
        mLocalPrivacyChecked = false;
        mLocalPrivacyState = -1;
        needRetryInitDeviceId = false;
        initState = -1;


        // With the need-show flag cleared, showWelcomeDialog shows the dialog again, and with the
        // privacy and service versions gone, loginWithParams refuses login until new versions are
        // saved.
        EncryptedPrefs.getInstance().putValue("welcome_agree", null);
        EncryptedPrefs.getInstance().putValue("welcome_agree_svc_protocol", null);
        EncryptedPrefs.getInstance().putValue("welcome_agree_privacy", null);
        EncryptedPrefs.getInstance().putValue("welcome_agree_need_show", null);

        // Without a stored device_id, onInitEnd and the privacy runnables start activation
        // reporting on the next init.
        EncryptedPrefs.getInstance().putValue("device_id", null);
        EncryptedPrefs.getInstance().putValue("last_login_type", null);

        // The guest timer and the account lists kept by AccountManager are cleared as well.
        GuestLoginHelper.clearGuestTimer();
        AccountManager.getInstance().clearNormalAccounts();
        AccountManager.getInstance().clearGuestAccounts();
        AccountManager.getInstance().clearAccounts();

        UnicornManager.getInstance().clearCache();
    }

    /**
     * Results reach the game on the UI thread; null params arrive as an empty string, and nothing
     * is sent when no callback is set.
     */
    public void notifyCallback(int request, int result, String params) {
        if (sdkCallback != null) {
            CtxUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    QCLog.d("QCPlatEx", "callback: request = " + request + ", result = " + result + ", params = " + params);
                    String data = params == null ? "" : params;
                    sdkCallback.callback(request, result, data);
                }
            });

        }
    }


    /**
     * Opens the bind dialog with isBackState false, through showRegisterBind's login-type check.
     */
    public void showBindDialog(Activity activity) {
        showRegisterBind(activity, false);
    }

    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the welcome privacy dialog's request code with RESULT_OK is handled;
        // mLocalPrivacyState becomes 1 even without the agree extra, but the flow goes on only
        // when welcome_agree_privacy is true.
        if (requestCode == SDKPubConst.RC_WelcomePrivacy && resultCode == Activity.RESULT_OK) {
            mLocalPrivacyState = 1;
            if (data != null && data.getBooleanExtra("welcome_agree_privacy", false)) {
                try {
                    final String params = data.getStringExtra("params");
                    final boolean isInit = data.getBooleanExtra("isInit", false);
                    final boolean checkOnly = data.getBooleanExtra("mCheckOnly", false);
                    mLocalPrivacyChecked = true;
                    // Only the init path marks init as in progress; the check-only path leaves
                    // initState as it was.
                    if (!checkOnly) {
                        initState = 0;
                    }
                    // Check-only consent moves on to OAID fetching and activation reporting
                    // through InitRetryRunnable; otherwise config fetch and init restart with
                    // isInit true, so onAgreementResult does not check the dialog again.
                    activity.runOnUiThread(checkOnly?new InitRetryRunnable(this, activity):new Runnable() {
                        @Override
                        public void run() {
                            fetchConfigAndInit(activity, params, sdkCallback, true);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Forwards permission results to AccountManager unchanged.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        AccountManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Reports activation at once when an OAID is known. Otherwise it posts ActivateRetryRunnable,
     * which fetches an OAID, waits (4 - retryCount) * 500 ms and calls back here with one retry
     * less. Starting at 3, attempts run with counts 3, 2, 1 and 0 after waits of 500, 1000 and
     * 1500 ms. The count-0 attempt reports after a 0 ms wait, with or without an OAID.
     */
    void reportActivateWithRetry(final Activity activity, final int retryCount) {
        if (!TextUtils.isEmpty(DeviceInfo.getInstance().getOaid())) {
            QCLog.i("QCPlatEx", "开始reportActivateData");
            QCSdkToolkit.reportActivateData(activity.getApplicationContext(), ConfigManager.getSettings().getGameVersion());
        } else {
            if (handler == null) {
                handler = new Handler();
            }

            // Posting instead of running lets the caller return before the OAID fetch begins.
            handler.post(new ActivateRetryRunnable(this, activity, retryCount));
        }
    }


    /**
     * Sends a "login" player event; submitPlayerEvent ignores it while no user is logged in.
     */
    public void reportLogin(Activity activity, final HeartBeatCallback callback) {
        submitPlayerEvent(activity, "login", callback);
    }

    public void showMessage(Activity activity, CharSequence toast) {
        ToastUtil.showReminderDialog(activity, toast);
    }

    public void showMessage(Activity activity, CharSequence toast, Runnable cb) {
        ToastUtil.showReminderDialog(activity, toast, cb);
    }

    public void showMessageWithButton(Activity activity, CharSequence toast,
                                      String buttonText, Runnable cb) {
        ToastUtil.showReminderDialog(activity, toast, buttonText, cb);
    }

    /**
     * With OAID enabled, a new thread calls the adapter's tryGetOAID through reflection and then
     * runs callback on that background thread. It runs as soon as the reflective call returns, not
     * from the adapter's own completion runnable, so callback cannot assume an OAID exists. With
     * OAID disabled, callback runs at once on the caller's thread. A null callback is allowed in
     * both cases.
     */
    public void tryGetOaid(final Activity activity, final Runnable callback) {
        QCLog.i("QCPlatEx", "tryGetOAID");
        if (ConfigManager.getSettings().isOaidEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Loading the adapter by name keeps it optional: without it, only a
                        // warning is logged and callback still runs.
                        Class<?> clz = Class.forName("com.privirix.android.channel.data.adapter.oaid.OaidAdapter");
                        Method method = clz.getMethod("tryGetOAID", Context.class, Runnable.class);
                        method.invoke(null, activity, new Runnable() {
                            @Override
                            public void run() {
                                QCLog.i("QCPlatEx", "tryGetOAID finish");
                            }
                        });
                    } catch (ClassNotFoundException e) {
                        QCLog.w("QCPlatEx", "OaidAdapter not found, ignore OAID");
                    } catch (Exception e) {
                        // Any other reflection failure is printed, and callback still runs below.
                        e.printStackTrace();
                    }

                    if (callback != null) {
                        callback.run();
                        QCLog.i("QCPlatEx", "tryGetOAID back");
                    }
                }
            }).start();
        } else {
            QCLog.e("QCPlatEx", "OAID disabled");
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Login requires a ready config and stored agreement versions for privacy, service and
     * children's privacy that are no lower than the config's. Params must be valid JSON. Each
     * failed check stops with a message, a game callback or both.
     */
    public void loginWithParams(final Activity activity, final String params) {

        // 配置未初始化完成时，先重新获取配置
        if (ConfigManager.getInstance().getConfig().getState() != 2) {
            // The fetch and the retry dialog start together: the fetch result goes through
            // LoginCallback to onAgreementResult with isInit true, and the dialog's retry button
            // calls loginWithParams again through LoginFailRunnable.
            ConfigManager.getInstance().fetchConfig(activity, new LoginCallback(this, activity, params));

            QCLog.w("QCPlatEx", "Login is unavailable when configuration not initialized yet");
            showMessageWithButton(activity, activity.getString(R.string.qc_sdk_err_hint_init_error), activity.getString(R.string.qc_sdk_retry), new LoginFailRunnable(this, activity, params));

            return;
        }

        // 如果本地未同意，则提醒中断退出
        String localAgreePrivacyVersionString = EncryptedPrefs.getInstance().getValue("welcome_agree_privacy");
        String localAgreeSvcVersionString = EncryptedPrefs.getInstance().getValue("welcome_agree_svc_protocol");
        String localAgreeChildrenPrivacyVersionString = EncryptedPrefs.getInstance().getValue("welcome_agree_children_privacy");

        // A missing value for any of the three versions stops login; the game gets ResultCancelled
        // with "{}" through the reminder dialog's callback.
        if (TextUtils.isEmpty(localAgreePrivacyVersionString) || TextUtils.isEmpty(localAgreeSvcVersionString) || TextUtils.isEmpty(localAgreeChildrenPrivacyVersionString)) {
            QCLog.w("QCPlatEx", "Login is unavailable when user haven't agree the protocol");
            showMessage(activity, activity.getString(R.string.qc_sdk_err_hint_privacy_error), new Runnable() {
                @Override
                public void run() {
                    notifyCallback(SDKPubConst.FuncLogin, SDKPubConst.ResultCancelled, "{}");
                }
            });
            return;
        }

        // 本地同意的协议版本低于最新版本时，不允许登录
        int localAgreePrivacyVersion = Integer.parseInt(localAgreePrivacyVersionString);
        int localAgreeSvcVersion = Integer.parseInt(localAgreeSvcVersionString);
        int localAgreeChildrenPrivacyVersion = Integer.parseInt(localAgreeChildrenPrivacyVersionString);

        // For example, a stored privacy version 2 against a config privacy version 3 cancels login
        // without showing the user any message.
        if (localAgreePrivacyVersion < ConfigManager.getInstance().getConfig().getPrivacyVersion() ||
                localAgreeSvcVersion < ConfigManager.getInstance().getConfig().getServiceVersion() ||
                localAgreeChildrenPrivacyVersion < ConfigManager.getInstance().getConfig().getChildrenVersion()) {
            QCLog.w("QCPlatEx", "Login is unavailable when user haven't agree the newest protocol");
            notifyCallback(SDKPubConst.FuncLogin, SDKPubConst.ResultCancelled, "{}");
            return;
        }

        // Params are read only for guest_mode, which overrides the value set at init; malformed
        // JSON fails login with null params, delivered to the game as an empty string.
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                // 设置游客登录开关
                if (json.has("guest_mode")) {
                    int guestMode = json.optInt("guest_mode", 0);
                    ConfigManager.getSettings().setGuestMode(guestMode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                notifyCallback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, null);

                return;
            }
        }

        // All checks passed; login continues in AccountManager.loginOrRestore.
        AccountManager.getInstance().loginOrRestore(activity, true);
    }

    /**
     * 发送通用请求
     *
     * @param activity   当前 Activity
     * @param params     请求参数
     * @param failCB     请求失败时回调函数
     */
    public void sendHttpRequest(final Activity activity,
                                       final String params,
                                       final HttpReqFailCb failCB) {
        // The given params become the request's action, and no business parameter is sent.
        sendHttpRequest(activity, params, null, failCB);
    }

    /**
     * 接口checkPrivacy，检查隐私协议
     *
     * @param activity 当前 Activity
     * @param params   隐私协议等显示的参数
     * @param callback sdk回调
     */
    public void checkPrivacy(final Activity activity,
                             String params,
                             final QCSDKCallback callback) {
        QCLog.i("QCPlatEx", "checkPrivacy2:" + params);
        CtxUtil.init(activity);
        // Replaces any earlier handler with one on the calling thread, which the privacy runnable
        // chain later posts to.
        handler = new Handler();
        // 初始化 activity 堆栈
        TaskDispatcher.getInstance().setFallbackActivity(activity);
        TaskDispatcher.getInstance().setCurrentActivity(activity);

        sdkCallback = callback; // 传递回调

        // Prefs need the app context before any value is read below, including by
        // isAgreementNeedShow and showWelcomeDialog.
        EncryptedPrefs.getInstance().setContext(CtxUtil.getAppContext());
        SdkProperties.load(activity);

        // 已经检查过了，不再检查
        if (mLocalPrivacyChecked) {
            // A repeat call after consent has still updated the callback, handler and activity
            // stack above, but applies no params.
            QCLog.e("QCPlatEx", "privacy is already checked.");
            return;
        } else if (mLocalPrivacyState == 0) {
            // 正在check
            QCLog.e("QCPlatEx", "privacy is checking now.");
            return;
        }
        // 开始check
        mLocalPrivacyState = 0;

        // When the local flag asks for no dialog, activation is reported later even if a device_id
        // exists.
        if (!isAgreementNeedShow()) {
            needRetryInitDeviceId = true;
        }

        // 重置配置
        ConfigManager.resetSettings();

        // The params JSON fills ConfigManager settings: permissions with hints, required
        // permissions, guest mode, login-after-init, feature switches, OAID use and guest
        // thresholds.
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                JSONArray permissions = json.optJSONArray("permissions");
                JSONArray permission_hint = json.optJSONArray("permission_hint");

                if (permissions != null) {
                    for (int i = 0; i < permissions.length(); i++) {
                        // A hint is added only when the permission was new, so duplicates add
                        // none, and a non-string or missing hint becomes "". Example: permissions
                        // ["a","a","b"] with hints ["x","y",7] add hints "x" and "". A hint array
                        // shorter than the permissions makes get(i) throw JSONException, which
                        // ends the parsing.
                        if (ConfigManager.getSettings().addPermissionIfAbsent(permissions.getString(i))) {
                            ConfigManager.getSettings().addPermissionHint(
                                    permission_hint == null ||
                                            !(permission_hint.get(i) instanceof String) ? "" : permission_hint.getString(i));
                        }
                    }
                }
                JSONArray required_permissions = json.optJSONArray("required_permissions");
                if (required_permissions != null) {
                    for (int i = 0; i < required_permissions.length(); i++) {
                        ConfigManager.getSettings().addRequiredPermission(required_permissions.getString(i));
                    }
                }

                // Unset keys fall back to guest mode 0, login after init true, qq switch true,
                // OAID true, guest threshold 3600 and alert threshold 0; the gift, yj and zx
                // switches change only when their keys are present.
                int guestMode = json.optInt("guest_mode", 0);
                ConfigManager.getSettings().setGuestMode(guestMode);
                boolean loginAfterInit = json.optBoolean("login_after_init", true);
                ConfigManager.getSettings().setLoginAfterInit(loginAfterInit);
                boolean qqSwitch = json.optBoolean("qq_switch", true);
                ConfigManager.getSettings().setQqSwitch(qqSwitch);
                if (json.has("gift_switch")) {
                    boolean giftSwitch = json.optBoolean("gift_switch", true);
                    ConfigManager.getSettings().setGiftSwitch(giftSwitch);
                }
                if (json.has("yj_switch")) {
                    boolean yjSwitch = json.optBoolean("yj_switch", true);
                    ConfigManager.getSettings().setYjSwitch(yjSwitch);
                }
                if (json.has("zx_switch")) {
                    boolean zxSwitch = json.optBoolean("zx_switch", true);
                    ConfigManager.getSettings().setZxSwitch(zxSwitch);
                }
                boolean oaidEnabled = json.optBoolean("oaid_enabled", true);
                ConfigManager.getSettings().setOaidEnabled(oaidEnabled);
                long guestThreshold = json.optLong("guest_threshold", 60 * 60);
                ConfigManager.getSettings().setGuestThreshold(guestThreshold);
                long guestAlertThreshold = json.optLong("guest_alert_threshold", 0);
                ConfigManager.getSettings().setGuestAlertThreshold(guestAlertThreshold);
            } catch (JSONException e) {
                // A parse error is only printed: settings already applied stay, later keys are
                // skipped and the check goes on.
                e.printStackTrace();
            }
        }

        // 是否启用清档
        String clearString = ActivityUtil.getString(CtxUtil.getAppContext(), "qc_sdk_clear_privirix");
        // Only the exact value "1" sets the clear flag, and that flag makes showRealNameAuth do
        // nothing.
        if (!TextUtils.isEmpty(clearString) && clearString.equals("1")) {
            ConfigManager.getSettings().setClearEnabled(true);
        }

        // The app's version name becomes the game version that is later passed to
        // reportActivateData.
        String gameVersion = CtxUtil.getVersionName(CtxUtil.getAppContext());
        ConfigManager.getSettings().setGameVersion(gameVersion);

        // If the dialog is shown, the check ends here with mLocalPrivacyState still 0, and
        // onActivityResult continues once the dialog returns. showWelcomeDialog also returns false
        // for a finishing or destroyed activity, so the check then completes as if no dialog were
        // needed.
        if (showWelcomeDialog(activity, params, false, true)) {
            return;
        }
        mLocalPrivacyState = 1;
        mLocalPrivacyChecked = true;

        // Success is sent with "{}" before the agreement fetch and the activation check start.
        getInstance().notifyCallback(SDKPubConst.FuncPrivacy, SDKPubConst.ResultSuccess, "{}");

        // The agreement fetch result is only logged here.
        ConfigManager.getInstance().fetchAgreement(new AsyncCallback<Object>() {
            @Override
            public void execute(Object o) {
                QCLog.i("QCPlatEx", "checkPrivacy QCConfigManager.getInstance().getPrivacyUrl Object : " + o);
            }
        });

        // Runs the OAID and activation check on the activity's UI thread.
        activity.runOnUiThread(new PrivacyCheckRunnable(this, activity));
    }

    public void submitPlayerEvent(final Activity activity,
                                  final String eventType,
                                  final HeartBeatCallback callback) {

        // Empty event types and login type 0, which this class treats as not logged in, are only
        // logged.
        if (TextUtils.isEmpty(eventType)) {
            QCLog.e("QCPlatEx", "eventType is null");
        } else if (UserSession.getInstance().getLoginType() == 0) {
            QCLog.e("QCPlatEx", "user has not log in yet ");
        } else {
            QCSdkToolkit.submitPlayerEvent(activity, eventType, callback);
        }
    }

    public void launchMiniProgram(Activity activity, String miniProgramId, String path) {
        WechatDelegate.getInstance().launchMiniProgram(activity, miniProgramId, path);
    }

    /**
     * 通用的http请求
     *
     * @param activity
     * @param action   请求标识
     * @param param    各业务的参数
     * @param failCb   请求失败时回调
     */
    public void sendHttpRequest(Activity activity,
                                final String action,
                                final String param,
                                final HttpReqFailCb failCb) {
        // action goes into the flag field and param into extend; failCb becomes the task's failure
        // callback, and a new task bound to the activity runs each request.
        MarkConfigTask.MarkConfigParams markParams = new MarkConfigTask.MarkConfigParams();
        markParams.flag = action;
        markParams.extend = param;
        markParams.failCallback = failCb;

        MarkConfigTask task = new MarkConfigTask();
        task.setActivity(activity);
        task.run(markParams);
    }

    public void openLiveRoom(Activity activity, String name, String type, String apiparam) {
        // Each supported type string opens its target through AppLauncher; an empty or null type
        // does nothing, and an unknown one is only logged. apiparam is passed on by only one
        // branch.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("douyin")) {
                AppLauncher.getInstance().openDouyin(activity, name);
            } else if (type.equals("toutiao")) {
                AppLauncher.getInstance().openXigua(activity, name);
            } else if (type.equals("xigua")) {
                AppLauncher.getInstance().openVideo(activity, name);
            } else if (type.equals("bilibili")) {
                AppLauncher.getInstance().openBilibili(activity, name);
            } else if (type.equals("weibo")) {
                AppLauncher.getInstance().openWeibo(activity, name, apiparam);
            } else if (type.equals("url")) {
                AppLauncher.getInstance().openUrl(activity, name);
            } else {
                ChannelLogger.getInstance().warn("channel no support--》 " + type);
            }
        }

    }

    public void openLiveRoom(Activity activity, String name, String type) {
        // Same as the four-argument form with a null apiparam.
        openLiveRoom(activity, name, type, null);
    }

    public void showRegisterBind(Activity activity, boolean switchAccount) {
        // Login type 1 gets an already-bound message instead of the dialog; other types open
        // RegisterBindDialogActivity with isBackState set to switchAccount.
        int loginType = UserSession.getInstance().getLoginType();
        if (loginType == 1) {
            getInstance().showMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_bind_binded));
            return;
        }

        Intent intent = new Intent(activity, RegisterBindDialogActivity.class);
        intent.putExtra("isBackState", switchAccount);
        ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
    }

    public void onAppCreate(Application app) {
        // Runs at application creation, before any activity. It sets up the customer-service
        // manager and toasts, registers lifecycle tracking whose foreground listener only logs,
        // and registers plugin and push services.
        UnicornManager.getInstance().init(app, "YOUR_UNICORN_APP_KEY");
        ToastUtil.init(app);

        ActivityLifecycleHelper.register(app, new ActivityLifecycleHelper.ForegroundListener() {
            @Override
            public void onForeground(Activity activity) {
                QCLog.i("QCPlatEx", "app on foreground");
            }

            @Override
            public void onBackground(Activity activity) {
                QCLog.i("QCPlatEx", "app in background");
            }
        });
        ActivityUtil.registerActivityLifecycleCallback(app);

        PluginDelegate.getInstance().registerServiceImpls();
        PushDelegate.getInstance().registerServiceImpls();
        PushDelegate.getInstance().onAppCreate(app.getApplicationContext());
    }

    public void setUiConfig(QCSdkUIConfig config) {
        if (config != null) {
            uiConfig = config;
        }
    }

    public void setHttpFailCallback(final HttpReqFailCb callback) {
        // The wrapper becomes the global HttpWrapper failure callback and calls callback without a
        // null check, so callback must not be null.
        HttpWrapper.failCallback = new HttpReqFailCb() {
            @Override
            public void onFail(String error, int code, Exception ex) {
                callback.onFail(error, code, ex);
            }
        };
    }

    public void showToast(CharSequence tip) {
        showToast(tip, 5000);
    }

    public void showToast(CharSequence tip, int duration) {
        ToastUtil.showToast(tip, duration);
    }

    public void setGameRid(String gameRidName) {
        QCSdkToolkit.setGameRidName(gameRidName);
    }

    public int getAge() {
        UserSession userSession = UserSession.getInstance();
        // Returns 0 when no session object exists.
        if (userSession != null) {
            return userSession.getAge();
        }
        return 0;
    }

    public void showChangePassword(Activity activity) {
        showChangePasswordDialog(activity, false);
    }

    public void pay(final Activity activity, final String jsonParams) {
        QCLog.d("QCPlatEx", "pay:jsonParams = " + jsonParams);
        // Login type 0 shows a not-logged-in reminder whose callback reports ResultCancelled.
        // Login type 2 must bind first or cancel. Every other login type goes on to
        // AccountManager.requestPayConfig.
        if (UserSession.getInstance().getLoginType() == 0) {
            getInstance().showMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_user_center_not_login), new Runnable() {
                @Override
                public void run() {
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The cancel result echoes the pay params with status "2" and an
                                // empty channel, so {"id":"7"} gains "status":"2" and
                                // "channel":"". Params that are not a JSON object are printed, and
                                // no result is sent.
                                JSONObject json = new JSONObject(jsonParams);
                                json.put("status", "2");
                                json.put("channel", "");
                                notifyCallback(SDKPubConst.FuncPurchase, SDKPubConst.ResultCancelled, json.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            return;
        }
        if (UserSession.getInstance().getLoginType() == 2) {
            CtxUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Login type 2 gets a dialog offering to bind, which opens the bind dialog, or
                    // to cancel, which sends the same cancelled result as the not-logged-in case.
                    AlertDialogHelper.create(activity, null, activity.getString(R.string.qc_sdk_guest_cannot_pay))
                            .setConfirmButton(activity.getString(R.string.qc_sdk_bind), new Runnable() {
                                @Override
                                public void run() {
                                    QCSdkMain.getInstance().showBindDialog(activity);
                                }
                            })
                            .setCancelButton(activity.getString(R.string.qc_sdk_cancel), new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject json = new JSONObject(jsonParams);
                                        json.put("status", "2");
                                        json.put("channel", "");
                                        notifyCallback(SDKPubConst.FuncPurchase, SDKPubConst.ResultCancelled, json.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                }
            });
            return;
        }
        AccountManager.getInstance().requestPayConfig(activity, jsonParams);
    }


    public void initSdk(final Activity activity, String params, final QCSDKCallback callback, boolean isDebug) {

        QCLog.i("QCPlatEx", "initSDK params:" + params + "，mPrivacyChecked:" + mLocalPrivacyChecked + "，mPrivacyChecked:" + initState);

        // Handler, context, activity stack, callback and prefs context are set up on every call,
        // even when init then returns early below.
        handler = new Handler();
        CtxUtil.init(activity);

        // 初始化 activity 堆栈
        TaskDispatcher.getInstance().setFallbackActivity(activity);
        TaskDispatcher.getInstance().setCurrentActivity(activity);

        sdkCallback = callback; // 传递回调

        EncryptedPrefs.getInstance().setContext(CtxUtil.getAppContext());
        SdkProperties.load(activity);

        // 已经检查过了，不再检查
        if (mLocalPrivacyChecked && initState == 1) {
            QCLog.e("QCPlatEx", "privacy is already checked.");
            return;
        } else if (mLocalPrivacyChecked && initState == 2){
            QCLog.e("QCPlatEx", "init sdk QcConfig is failed first.");
            initState = 3;
            initThirdPartySdks(activity);
            onInitEnd(activity, false);
            return;
        } else if (mLocalPrivacyChecked && initState == 3){
            QCLog.e("QCPlatEx", "init sdk QcConfig is failed again.");
            return;
        } else if (mLocalPrivacyChecked && initState == 0){
            QCLog.e("QCPlatEx", "init sdk QcConfig is process.");
            return;
        }else if (!mLocalPrivacyChecked && mLocalPrivacyState == 0) {
            // 正在init
            QCLog.e("QCPlatEx", "init sdk privacy is checking.");
            return;
        }

        // Settings are reset only while consent is unsettled; after a finished checkPrivacy they
        // are kept, and the params below are applied on top.
        if (!mLocalPrivacyChecked){
            // 重置配置
            ConfigManager.resetSettings();
        }

        if (!isAgreementNeedShow()) {
            needRetryInitDeviceId = true;
        }


        // Same parsing as in checkPrivacy; a second pass adds only new permissions and sets the
        // scalar values again, defaults included.
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                JSONArray permissions = json.optJSONArray("permissions");
                JSONArray permission_hint = json.optJSONArray("permission_hint");

                if (permissions != null) {
                    for (int i = 0; i < permissions.length(); i++) {
                        if (ConfigManager.getSettings().addPermissionIfAbsent(permissions.getString(i))) {
                            ConfigManager.getSettings().addPermissionHint(
                                    permission_hint == null ||
                                            !(permission_hint.get(i) instanceof String) ? "" : permission_hint.getString(i));
                        }
                    }
                }
                JSONArray required_permissions = json.optJSONArray("required_permissions");
                if (required_permissions != null) {
                    for (int i = 0; i < required_permissions.length(); i++) {
                        ConfigManager.getSettings().addRequiredPermission(required_permissions.getString(i));
                    }
                }

                int guestMode = json.optInt("guest_mode", 0);
                ConfigManager.getSettings().setGuestMode(guestMode);
                boolean loginAfterInit = json.optBoolean("login_after_init", true);
                ConfigManager.getSettings().setLoginAfterInit(loginAfterInit);
                boolean qqSwitch = json.optBoolean("qq_switch", true);
                ConfigManager.getSettings().setQqSwitch(qqSwitch);
                if (json.has("gift_switch")) {
                    boolean giftSwitch = json.optBoolean("gift_switch", true);
                    ConfigManager.getSettings().setGiftSwitch(giftSwitch);
                }
                if (json.has("yj_switch")) {
                    boolean yjSwitch = json.optBoolean("yj_switch", true);
                    ConfigManager.getSettings().setYjSwitch(yjSwitch);
                }
                if (json.has("zx_switch")) {
                    boolean zxSwitch = json.optBoolean("zx_switch", true);
                    ConfigManager.getSettings().setZxSwitch(zxSwitch);
                }
                boolean oaidEnabled = json.optBoolean("oaid_enabled", true);
                ConfigManager.getSettings().setOaidEnabled(oaidEnabled);
                long guestThreshold = json.optLong("guest_threshold", 60 * 60);
                ConfigManager.getSettings().setGuestThreshold(guestThreshold);
                long guestAlertThreshold = json.optLong("guest_alert_threshold", 0);
                ConfigManager.getSettings().setGuestAlertThreshold(guestAlertThreshold);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 是否启用清档
        String clearString = ActivityUtil.getString(CtxUtil.getAppContext(), "qc_sdk_clear_privirix");
        if (!TextUtils.isEmpty(clearString) && clearString.equals("1")) {
            ConfigManager.getSettings().setClearEnabled(true);
        }

        String gameVersion = CtxUtil.getVersionName(CtxUtil.getAppContext());
        ConfigManager.getSettings().setGameVersion(gameVersion);

        // Marks the check as running before the dialog opens, so a second initSdk or checkPrivacy
        // returns while it is open.
        mLocalPrivacyState = 0;
        // A shown dialog pauses init; after the user agrees, onActivityResult sets initState to 0
        // and calls fetchConfigAndInit with isInit true.
        if (showWelcomeDialog(activity, params, false, false)) {
            return;
        }
        // No dialog was needed, or the activity is gone: consent counts as settled, and init is
        // marked in progress before the config fetch.
        mLocalPrivacyState = 1;
        initState = 0;
        mLocalPrivacyChecked = true;


        // isInit false lets onAgreementResult compare the stored versions with the freshly fetched
        // config and show the dialog if they are outdated.
        fetchConfigAndInit(activity, params, callback, false);
    }

    public void showChangePasswordDialog(Activity activity, boolean switchAccount) {
        Intent intent = new Intent(activity, ChangePasswordDialogActivity.class);
        // isBackState carries switchAccount to the password dialog.
        intent.putExtra("isBackState", switchAccount);
        ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
    }

    public void reportLogout(Activity activity, HeartBeatCallback callback) {
        // Sends a "logout" player event, ignored while no user is logged in.
        submitPlayerEvent(activity, "logout", callback);
    }

    public void unregisterLifecycle(Application app) {
        ActivityUtil.unregisterActivityLifecycleCallbacks(app);
    }

    public void initTools(Context context) {
        // Starts the logger and crash handler; initThirdPartySdks calls this with the app context.
        ChannelLogger.getInstance().init(context);
        CrashHandler.getInstance().init(context);
    }

    public void showCenterToast(CharSequence tip) {
        showCenterToast(tip, 5000);
    }

    public void showCenterToast(CharSequence tip, int duration) {
        ToastUtil.showToast(tip, duration, Gravity.CENTER);
    }

    public QCSdkUIConfig getUiConfig() {
        return uiConfig;
    }

    public void dismissLoading(final Activity activity) {
        // Initializes CtxUtil from the activity if it has no app context yet, as showLoadingDialog
        // does too.
        if (CtxUtil.getAppContext() == null && activity != null) {
            CtxUtil.init(activity);
        }
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The field is cleared only after dismissing a showing dialog; a dialog that
                    // is not showing stays referenced until showLoadingDialog replaces it. Dismiss
                    // errors are printed.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showWelcomeToast(CharSequence tip) {
        ToastUtil.showWelcomeToast(tip);
    }

    public long getRemainingPlayTime() {
        long interval = ConfigManager.getSettings().getGuestThreshold();
        long limit = ConfigManager.getInstance().getConfig().getGuestThreshold();
        // Playable guest time is the smaller of the local and server thresholds minus the time
        // already played. With thresholds 3600 and 1800 and 2000 already played, this gives -200,
        // so the result can be negative.
        return (interval < limit ? interval : limit) - GuestLoginHelper.getGuestTotalTime();
    }

    public void dismissQuickLoginAuth(final Activity activity) {
        // Only a live QuickLoginAuthActivity stops loading; other activities are ignored.
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof QuickLoginAuthActivity) {
                ((QuickLoginAuthActivity) activity).stopLoading();
            }
        }
    }

    public void joinQQGroup(final Activity activity) {
        ConfigManager.getInstance().fetchAndroidKey(activity, new AsyncCallback<String>() {
            @Override
            public void execute(final String key) {
                // A null key means no dialog; otherwise NoticeDialog is shown on the UI thread.
                if (key == null) return;

                CtxUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        NoticeDialog.show(activity, key);
                    }
                });
            }
        });
    }

    public int getServiceMsgUnreadCount() {
        return UnicornManager.getInstance().getUnreadCount();
    }

    public void logout(Activity activity) {
        // Logs out without a completion callback.
        AccountManager.getInstance().logoutWithCallback(activity, null);
    }

    public void onExitGame(final Activity activity) {
        // Closes dialogs and the welcome toast, stops the heartbeat, closes the encrypted database
        // and removes the guest notification, in that order.
        ActivityUtil.closeAllDialog();
        ToastUtil.resetWelcomeToast();
        ServiceHelper.getInstance().stopHeartBeat(activity);
        EncryptedDbHelper.closeDatabase();

        AccountManager.getInstance().removeGuestNotification(activity);
    }

    public boolean isCustomerServiceOn() {
        return ConfigManager.getInstance().getConfig().isService();
    }

    public void onPause(Activity activity) {
        // The addiction timer pauses for every login type; the not-logged-in check only logs.
        QCTimer.pauseTimer("addiction");
        QCLog.i("QCPlatEx", "onPause");
        if (UserSession.getInstance().getLoginType() == 0) {
            QCLog.w("QCPlatEx", "execute: not login now");
        }
    }

    public void onResume(Activity activity) {
        QCLog.i("QCPlatEx", "onResume");
        // Only login type 2 resumes the addiction timer, so for other types a paused timer stays
        // paused.
        if (UserSession.getInstance().getLoginType() != 2) {
            QCLog.i("QCPlatEx", "execute: not guest now getAcctType:" + UserSession.getInstance().getLoginType());
            return;
        }
        QCLog.i("QCPlatEx", "onResume: registerTimeClock");
        QCTimer.resumeTimer("addiction");
    }

    public void openServiceChat(Activity activity) {
        String app_label = ActivityUtil.getAppLabel();
        Context context = CtxUtil.getAppContext();
        // Opens the customer-service chat with the app label and application name; the last
        // argument is null.
        UnicornManager.getInstance().openService(activity, app_label,
                QCSdkToolkit.getApplicationName(context), null);
    }

    /**
     * Does nothing when the clear flag is set (qc_sdk_clear_privirix = "1"). An already real-named
     * user gets a toast instead.
     */
    public void showRealNameAuth(final Activity activity) {
        if (ConfigManager.getSettings().isClearEnabled()) {
            return;
        }

        if (UserSession.getInstance().isRealNamed()) {
            getInstance().showMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_already));
            return;
        }
        Intent intent = new Intent(activity, RealNameDialogActivity.class);
        intent.putExtra("isBackState", false);
        ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
    }

    /**
     * Only one loading dialog is tracked; it is created, replaced and dismissed inside UI-thread
     * runnables.
     */
    private AlertDialog loadingDialog;

    public void showLoadingDialog(Activity activity) {
        // A null or finishing activity falls back to the current activity, then to the stored
        // fallback activity.
        if (activity == null || activity.isFinishing()) {
            activity = ActivityUtil.getCurrentActivity();
        }
        if (activity == null || activity.isFinishing()) {
            activity = TaskDispatcher.getInstance().getFallbackActivity();
        }

        if (CtxUtil.getAppContext() == null) {
            CtxUtil.init(activity);
        }
        final Activity target = activity;
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Asks dismissLoading to close any dialog left from an earlier call before
                // building a new one.
                dismissLoading(target);

                loadingDialog = new AlertDialog.Builder(target, R.style.DialogStyle).create();
                // The dialog is not cancelable or closed by an outside touch, and the key listener
                // consumes Back and Search, so only dismissLoading closes it.
                loadingDialog.setCancelable(false);
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
                View view = target.getLayoutInflater().inflate(R.layout.qcsdk_loading_alert, null);
                LottieAnimationView progressBar = view.findViewById(R.id.progressBar1);
                if (progressBar != null) {
                    try {
                        // The progress path picks the source. A string starting with http loads
                        // from that URL, one ending in .json loads that asset file, and anything
                        // else is looked up as a raw resource name, for example "loading" as
                        // R.raw.loading. Any failure is printed, and the dialog still shows.
                        if (QCSdkUIConfigUtil.getQcSdkProgressPathString().startsWith("http")) {
                            progressBar.setAnimationFromUrl(QCSdkUIConfigUtil.getQcSdkProgressPathString());
                        } else if (QCSdkUIConfigUtil.getQcSdkProgressPathString().endsWith(".json")){
                            progressBar.setAnimation(QCSdkUIConfigUtil.getQcSdkProgressPathString());
                        } else {
                            progressBar.setAnimation(ActivityUtil.getResId(target,
                                    QCSdkUIConfigUtil.getQcSdkProgressPathString(), "raw"));
                        }
                        // The animation plays forward and back without end.
                        progressBar.setRepeatMode(LottieDrawable.REVERSE);
                        progressBar.setRepeatCount(LottieDrawable.INFINITE);
                        progressBar.playAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // setContentView comes after show because AlertDialog installs its own layout when
                // first shown, which would replace a view set earlier.
                loadingDialog.show();
                loadingDialog.setContentView(view);
                loadingDialog.setCanceledOnTouchOutside(false);
                Window window = loadingDialog.getWindow();
                if(window != null){
                    // The window background uses the configured dialog colour.
                    int c = QCSdkUIConfigUtil.getQcSdkDialogBGColor();
                    window.setBackgroundDrawable(new ColorDrawable(c));
                    // From API 28, the dialog may draw into the display cutout and hides the
                    // status and navigation bars in sticky immersive mode, with the flags OR-ed
                    // into the existing ones.
                    if(Build.VERSION.SDK_INT >= 28){
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(lp);
                        view = window.getDecorView();
                        int uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        view.setSystemUiVisibility(view.getSystemUiVisibility() | uiOptions);
                    }
                }

            }
        });
    }

    public void openUserCenter(Activity activity) {
        Intent intent = new Intent(activity, UserCenterDialogActivity.class);
        // The user center is the only dialog here started with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isBackState", false);
        ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
    }

    public void silentLogout(Activity activity) {
        AccountManager.getInstance().logoutWithNotice(activity);
    }

    /**********************************PRIVATE*******************************************/

    /**
     * 本地是否标记需要弹出协议
     */
    private boolean isAgreementNeedShow() {
        String needShowString = EncryptedPrefs.getInstance().getValue("welcome_agree_need_show");

        // Only a non-empty value other than "0" asks for the dialog: null or "0" gives false, and
        // "1" gives true.
        return !TextUtils.isEmpty(needShowString) && !"0".equals(needShowString);
    }

    private void initThirdPartySdks(Activity activity){
        // Third-party setup runs before the config reply in fetchConfigAndInit and again after a
        // failed fetch in initSdk.
        QCLog.i("QCPlatEx", "setInit ：初始化第三方sdk start");
        // With no cached OAID, a fetch is queued with no callback; it does not hold up the setup
        // below.
        if (TextUtils.isEmpty(DeviceInfoCache.getInstance().getOaid())) {
            if (handler == null) {
                handler = new Handler();
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    tryGetOaid(activity, null);
                }
            });
        }

        CtxUtil.getMetrics(CtxUtil.getAppContext());

        initTools(CtxUtil.getAppContext());


        HttpRequestDelegate.getInstance().registerServiceImpls();
        HttpRequestDelegate.getInstance().init(activity.getApplication(),
                UrlConfig.buglyLogUrl);
        QCSdkToolkit.init();
        UnicornManager.getInstance().initSdk(activity, "YOUR_UNICORN_APP_KEY");

        YiJianLoginDelegate.getInstance().registerServiceImpls();
        YiJianLoginDelegate.getInstance().init(activity);

        PushDelegate.getInstance().init(activity.getApplicationContext());

        // Saved accounts are loaded after the other services are registered and initialized.
        AccountManager.getInstance().loadAccounts(activity);

        // The plugin SDK starts only when its classes were found and PluginDelegate.isInner
        // accepts the app context.
        if (PluginDelegate.getInstance().isClassFound && PluginDelegate.getInstance().isInner(activity.getApplicationContext())) {
            PluginDelegate.getInstance().init(activity);
            QCLog.i("QCPlatEx", "JoDong Inner, JoDong sdk Init ");
        }
        QCLog.i("QCPlatEx", "setInit ：初始化第三方sdk end");
    }

    private void onInitEnd(Activity activity, boolean isSuccess){
        QCLog.i("QCPlatEx", "initEnd isSuccess : " + isSuccess);
        // Success notifies the game, marks init done and reports activation with three retries
        // when flagged or when no device_id is stored. It then logs in if login_after_init is on.
        // Failure only notifies and leaves initState unchanged.
        if (isSuccess) {
            notifyCallback(SDKPubConst.FuncInit, SDKPubConst.ResultSuccess, null);

            initState = 1;
            String deviceId = EncryptedPrefs.getInstance().getValue("device_id");
            if (needRetryInitDeviceId || TextUtils.isEmpty(deviceId)) {
                reportActivateWithRetry(activity, 3);
            }
            if (ConfigManager.getSettings().isLoginAfterInit()) {
                AccountManager.getInstance().loginOrRestore(activity, true);
            }
        } else {
            notifyCallback(SDKPubConst.FuncInit, SDKPubConst.ResultFailed, null);
        }
    }


    private boolean showWelcomeDialog(Activity currentActivity, String params, boolean isInit , boolean checkOnly){

        // Returns whether the welcome dialog is needed and, for a live activity, shown.
        String agree = EncryptedPrefs.getInstance().getValue("welcome_agree_need_show");
        String agreePrivacy = EncryptedPrefs.getInstance().getValue("welcome_agree_privacy");
        String agreeSvc = EncryptedPrefs.getInstance().getValue("welcome_agree_svc_protocol");
        String agreeChildrenPrivacy = EncryptedPrefs.getInstance().getValue("welcome_agree_children_privacy");

        // With no need-show flag, or a flag of "0", needShow stays true and the dialog is shown;
        // otherwise the stored versions decide.
        boolean needShow = true;

        if (!TextUtils.isEmpty(agree) && !"0".equals(agree)) {
            // 本地标记需要弹窗时，比较已同意的协议版本号
            int privacyVersion = Integer.parseInt(TextUtils.isEmpty(agreePrivacy) ? "0" : agreePrivacy);
            int svcVersion = Integer.parseInt(TextUtils.isEmpty(agreeSvc) ? "0" : agreeSvc);
            int childPrivacyVersion = Integer.parseInt(TextUtils.isEmpty(agreeChildrenPrivacy) ? "0" : agreeChildrenPrivacy);

            // A set flag shows the dialog only when all three stored versions are above 0 and at
            // least one is below the config's. For example, stored 2, 1, 1 against config 3, 1, 1
            // shows it. A missing stored privacy version becomes 0, and no dialog is shown.
            needShow = privacyVersion > 0 && svcVersion > 0 && childPrivacyVersion > 0 &&
                    (privacyVersion < ConfigManager.getInstance().getConfig().getPrivacyVersion() ||
                    svcVersion < ConfigManager.getInstance().getConfig().getServiceVersion() ||
                    childPrivacyVersion < ConfigManager.getInstance().getConfig().getChildrenVersion());
        }


        if (needShow) {
                // 协议相关需要弹窗的话，检查页面是否被销毁，如是，则不弹窗
                boolean isResume = true;
                // isDestroyed exists only from API 17, so older devices check isFinishing alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (currentActivity.isFinishing() || currentActivity.isDestroyed()) {
                        isResume = false;
                    }
                } else {
                    isResume = !currentActivity.isFinishing();
                }

            // The arguments carry checkOnly, isInit and, when present, params to the dialog.
            WelcomeFragmentDialog dialog = WelcomeFragmentDialog.createInstance();
            String tag = "WelcomeDialog";
            Bundle arg = new Bundle();
            arg.putBoolean("checkOnly", checkOnly);
            if (params != null) {
                arg.putString("params", params);
            }
            arg.putBoolean("isInit", isInit);
            dialog.setArguments(arg);
            // A finishing or destroyed activity gets no dialog and false, so callers continue as
            // if consent were settled.
            if (!isResume) {
                return false;
            }
            dialog.showFragment(currentActivity.getFragmentManager(), tag);

        }

        return needShow;
    }

    /**
     * 初始化第三方sdk并请求配置，配置返回后处理协议结果
     */
    private void fetchConfigAndInit(final Activity activity, String params, QCSDKCallback callback, final boolean isInit) {
        QCLog.i("QCPlatEx", "getConfigData init");
        // Third-party SDKs start before the config request, so they run even when the fetch fails.
        initThirdPartySdks(activity);
        // The config result reaches onAgreementResult on the UI thread through ConfigFetchCallback
        // and ConfigFetchResultRunnable.
        ConfigManager.getInstance().fetchConfig(activity, new ConfigFetchCallback(this, activity, params, isInit));

        // Agreement data is fetched alongside, and its callback only logs.
        ConfigManager.getInstance().fetchAgreement(new AsyncCallback<Object>() {
            @Override
            public void execute(Object o) {
                QCLog.i("QCPlatEx", "getConfigData QCConfigManager.getInstance().getPrivacyUrl Object : " + o);
            }
        });
    }

    void onAgreementResult(final Activity activity, Object o, final String params, final boolean isInit) {
        // A non-null result means the config arrived; null counts as a failed fetch.
        if (o != null) {
            // On the first pass from initSdk, the dialog is checked against the new versions. A
            // shown dialog stops here, and onActivityResult restarts the fetch with isInit true.
            if (!isInit) {
                boolean hasDialog = showWelcomeDialog(activity, params, true, false);
                QCLog.i("QCPlatEx", "agreementCb2 needShow : " + hasDialog);
                if (hasDialog) {
                    return;
                }
            }
            QCLog.i("QCPlatEx", "agreementCb2  : 同意隐私协议后，保存隐私协议版本号");
            // Saving the config's versions as the agreed ones lets loginWithParams pass its
            // agreement checks.
            EncryptedPrefs.getInstance().putValue("welcome_agree_svc_protocol", String.valueOf(ConfigManager.getInstance().getConfig().getServiceVersion()));
            EncryptedPrefs.getInstance().putValue("welcome_agree_privacy", String.valueOf(ConfigManager.getInstance().getConfig().getPrivacyVersion()));
            EncryptedPrefs.getInstance().putValue("welcome_agree_children_privacy", String.valueOf(ConfigManager.getInstance().getConfig().getChildrenVersion()));

            onInitEnd(activity, true);
        } else {
            QCLog.e("QCPlatEx", "Fetch config fail!");
            // Failures count up: -1, 0 or 1 become 2, and 2 or 3 become 3. initSdk uses state 2 to
            // report failure once more and state 3 to return without notifying.
            notifyCallback(SDKPubConst.FuncInit, SDKPubConst.ResultFailed, null);
            if (initState < 2){
                initState = 2;
            }else {
                initState = 3;
            }
        }
    }
}
