/*
 * Adapts the JVerificationImpl one-tap phone login to the IYiJianLoginAdapter contract as a
 * singleton that register() hands to YiJianLoginDelegate. init() loads JVerificationImpl by
 * reflection into the shared static mImpl, and every later call becomes a no-op or a fixed default
 * while that field is null. login() starts the pre-login screen and loginAuth() runs the
 * authorisation step; both map the impl's Status_* results the same way. A token goes to
 * QCSdkToolkit.doTaskQuickLogin, hint failures open NormalLoginDialogActivity with a toast,
 * progress messages only toast, cancellation does nothing, and other failures go through
 * onLoginFailed. onRequestPermissionsResult retries login() once the phone permission for the
 * running API level is granted.
 */
package com.privirix.qcsdk.plugin.jiguang;

import com.privirix.qcsdk.activity.R;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.NormalLoginDialogActivity;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.IYiJianLoginAdapter;
import com.privirix.qcsdk.plugin.YiJianLoginDelegate;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;

public class JVerificationDelegate implements IYiJianLoginAdapter {
    private static String TAG = "JVerificationDelegate";

    private static final JVerificationDelegate ourInstance = new JVerificationDelegate();
    /**
     * Holds the JVerificationImpl singleton once init() has loaded it reflectively, and is cast at
     * each use. It stays null when the class cannot be loaded, and each method below checks it
     * first.
     */
    private static Object mImpl = null;

    public static JVerificationDelegate getInstance() {
        return ourInstance;
    }

    private JVerificationDelegate() {
    }

    public void register() {
        YiJianLoginDelegate.getInstance().register(this);
    }

    @Override
    public void init(final Activity activity) {
        // Below API 9 this returns before loading anything, so mImpl stays null and
        // isUnavailable() reports true.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){
            QCLog.w(TAG, "SDK not supported for version lower than 9.");
            return;
        }
        try {
            // A ClassNotFoundException only logs, and any other reflective failure prints its
            // stack trace. Either way mImpl keeps the value it already held, which is null on a
            // first call.
            Class cls = Class.forName("com.privirix.qcsdk.plugin.jiguang.JVerificationImpl");
            Method method = cls.getMethod("getInstance");
            mImpl = method.invoke(null);
            // Its init() posts SDK initialisation to the UI thread, so whether it succeeded is not
            // known when this method returns.
            if (null != mImpl) {
                ((JVerificationImpl) mImpl).init(activity);
            }
        } catch (ClassNotFoundException e) {
            QCLog.e(TAG, "JVerificationImpl not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isUnavailable() {
        // Also true before init() has been called at all.
        return mImpl == null;
    }

    @Override
    public boolean checkVerifyEnable(Context context) {
        // With no implementation loaded this reports true without asking the SDK.
        if (null == mImpl) {
            return true;
        }
        return ((JVerificationImpl) mImpl).checkVerifyEnable(context);
    }


    @Override
    public void setIsActivityClose(){
        // Clears the impl's in-progress flag so a later startLoginActivity is not refused. Without
        // an implementation there is nothing to clear.
        if (null == mImpl) {
            return;
        }
        ((JVerificationImpl) mImpl).setIsActivityShow(false);
    }

    @Override
    public void closeActivity() {
        // JVerificationImpl.closeActivity() only dismisses the loading dialog.
        if (null == mImpl) {
            return;
        }
        ((JVerificationImpl) mImpl).closeActivity();
    }

    @Override
    public boolean isActivityClose() {
        if (null == mImpl) {
            return false;
        }
        return ((JVerificationImpl) mImpl).isActivityShow();
    }


    @Override
    public void login(final Activity activity) {
        // Without an implementation the callback is never invoked, so the caller gets no failure
        // report either.
        if (null == mImpl) {
            return;
        }
        ((JVerificationImpl) mImpl).startLoginActivity(activity, new JVerificationImpl.LoginCallback() {
            @Override
            public void loginCallback(int result, final JSONObject params) {
                switch (result) {
                    // The token JSON is passed to doTaskQuickLogin unchanged. Only a null result
                    // message is treated as failure, which reaches onLoginFailed with null params
                    // and so the platform's FuncLogin failure callback.
                    case JVerificationImpl.Status_OK:
                        QCLog.i(TAG, "loginCallback: JVerification Json params = " + params);
                        QCSdkToolkit.doTaskQuickLogin(activity, params, new AsyncCallback<Object>() {
                            @Override
                            public void execute(Object message) {
                                QCLog.e("msg", "tag---> " + message);
                                if (null == message) {
                                    onLoginFailed(activity, null);
                                }
                            }
                        });
                        break;
                    // Cancellation is silent, with no UI and no platform callback.
                    case JVerificationImpl.Status_Cancel:
                        break;
                    // Hint failures carry the {msg, code} object built by makeCallbackMsg. When
                    // that object is null, nothing is shown and nothing is reported.
                    case JVerificationImpl.Status_FailHint:
                        if (params != null) {
                            try {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Uses the activity ActivityUtil reports as current,
                                            // and falls back to the one login() was called with
                                            // when there is none.
                                            Activity hostActivity = ActivityUtil.getCurrentActivity();
                                            if (hostActivity == null) {
                                                hostActivity = activity;
                                            }
                                            Intent intent = new Intent(hostActivity, NormalLoginDialogActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("serviceEnabled", true);
                                            intent.putExtra("isBackState", false);
                                            ActivityUtil.startBaseActivityWithoutSlide(hostActivity, intent, 0);

                                            // Toasts the message from params, then removes the
                                            // quick-login loading and finishes
                                            // QuickLoginAuthActivity if it is open. A missing
                                            // "msg" key throws here and skips both dismissals.
                                            QCPlatformEx.getInstance().toastMessage(String.format(Locale.getDefault(),
                                                    "%s", params.getString("msg")));
                                            QCPlatformEx.getInstance().dismissQuickLoginLoading(activity);
                                            ((JVerificationImpl) mImpl).dismissLoginAuthActivity();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Progress results only toast their message; nothing here closes the auth
                    // screen or reports to the platform.
                    case JVerificationImpl.Status_Doing:
                        if (params != null) {
                            try {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            QCPlatformEx.getInstance().toastMessage(String.format(Locale.getDefault(),
                                                    "%s", params.getString("msg")));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Status_Fail and any unlisted value go to onLoginFailed with params as
                    // received, which may be null.
                    default:
                        onLoginFailed(activity, params);
                }
            }
        });
    }

    /**
     * Runs JVerificationImpl.loginAuth and maps its results exactly as login() does, including
     * pre-login results from a restarted startLoginActivity, which reuses this callback.
     */
    @Override
    public void loginAuth(final Activity activity) {
        if (null == mImpl) {
            return;
        }
        ((JVerificationImpl) mImpl).loginAuth(activity, new JVerificationImpl.LoginCallback() {
            @Override
            public void loginCallback(int result, final JSONObject params) {
                switch (result) {
                    // JVerificationImpl produces Status_OK only from loginAuth's code 6000, with
                    // params {"token", "carrier"}.
                    case JVerificationImpl.Status_OK:
                        QCLog.i(TAG, "loginCallback: JVerification Json params = " + params);
                        QCSdkToolkit.doTaskQuickLogin(activity, params, new AsyncCallback<Object>() {
                            @Override
                            public void execute(Object message) {

                                QCLog.e("msg", "tag---> " + message);
                                if (null == message) {
                                    onLoginFailed(activity, null);
                                }
                            }
                        });
                        break;
                    case JVerificationImpl.Status_Cancel:

                        break;
                    // Besides 6001, pre-login hints (7001, 7002, 2006) and init hints from
                    // loginInit can arrive here after loginAuth restarts the pre-login.
                    case JVerificationImpl.Status_FailHint:
                        if (params != null) {
                            try {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Activity hostActivity = ActivityUtil.getCurrentActivity();
                                            if (hostActivity == null) {
                                                hostActivity = activity;
                                            }
                                            Intent intent = new Intent(hostActivity, NormalLoginDialogActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("serviceEnabled", true);
                                            intent.putExtra("isBackState", false);
                                            ActivityUtil.startBaseActivityWithoutSlide(hostActivity, intent, 0);

                                            QCPlatformEx.getInstance().toastMessage(String.format(Locale.getDefault(),
                                                    "%s", params.getString("msg")));
                                            QCPlatformEx.getInstance().dismissQuickLoginLoading(activity);
                                            ((JVerificationImpl) mImpl).dismissLoginAuthActivity();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Only loginAuth's code 6004 maps to Status_Doing.
                    case JVerificationImpl.Status_Doing:
                        if (params != null) {
                            try {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            QCPlatformEx.getInstance().toastMessage(String.format(Locale.getDefault(),
                                                    "%s", params.getString("msg")));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // This includes Status_Fail with null params when the success JSON could not
                    // be built, which ends in the platform failure callback.
                    default:
                        onLoginFailed(activity, params);
                }
            }
        });
    }

    /**
     * Chooses between two outcomes. When params has a "code" other than "6000", it opens the
     * fallback dialog with a generic failure toast and returns. Null params, code "6000", or an
     * exception while reading params instead send FuncLogin/ResultFailed with "{}" to the
     * platform. Example: {"msg":"…","code":7001} reads code as "7001" and takes the dialog path.
     */
    private static void  onLoginFailed(final Activity activity, JSONObject params) {
        if (params != null) {
            try {
                // Every non-null failure goes to the crash log before the branch, including those
                // that end in the platform callback.
                QCSdkToolkit.logBugly("error", params.toString());
                if (!"6000".equals(params.getString("code"))) {
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Activity hostActivity = ActivityUtil.getCurrentActivity();
                                if (hostActivity == null) {
                                    hostActivity = activity;
                                }
                                Intent intent = new Intent(hostActivity, NormalLoginDialogActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("serviceEnabled", true);
                                intent.putExtra("isBackState", false);
                                ActivityUtil.startBaseActivityWithoutSlide(hostActivity, intent, 0);

                                QCPlatformEx.getInstance().toastMessage(String.format(Locale.getDefault(), "%s",
                                        activity.getString(R.string.qc_sdk_quick_login_failed)));
                                QCPlatformEx.getInstance().dismissQuickLoginLoading(activity);
                                ((JVerificationImpl) mImpl).dismissLoginAuthActivity();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Returning here means no platform failure callback is sent for this attempt.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for null params, code "6000", or an exception while reading params, for example
        // a missing "code" key.
        QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
    }


    /**
     * Set by requestPermission and cleared by onRequestPermissionsResult only for
     * RC_LoginPermission. checkPermission reads it just to log a warning.
     */
    private static boolean isChecking = false;

    /**
     * Below API 23 it reports granted. From 23 through 29 (Q) it checks READ_PHONE_STATE, and
     * above that READ_PHONE_NUMBERS. requestPermission and onRequestPermissionsResult split on the
     * same Q boundary, so all three must change together.
     */
    private static boolean checkPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (isChecking) {
            // 这种情况多半是你忘记调用onRequestPermissionResult()了
            QCLog.w(TAG, "Check permission for twice, maybe you haven't call onRequestPermissionResult()");
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return !(activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
        } else {
            return !(activity.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED);
        }
    }

    private static void requestPermission(final Activity activity) {
        // The flag is set before the request, so a checkPermission call made before the result
        // arrives logs the warning.
        isChecking = true;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, SDKPubConst.RC_LoginPermission);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS}, SDKPubConst.RC_LoginPermission);
        }
    }

    @Override
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored and leave isChecking unchanged.
        if (requestCode == SDKPubConst.RC_LoginPermission) {
            isChecking = false;
            // grantResults is indexed in step with permissions, and a grant of the permission
            // matching this API level restarts login() with the same activity. Example: on API 30,
            // permissions [READ_PHONE_NUMBERS] with grantResults [PERMISSION_GRANTED] runs login.
            // A denial, an empty array, or only READ_PHONE_STATE granted falls through to the
            // dialog.
            for (int i = 0; i < permissions.length; i++) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        login(activity);
                        return;
                    }
                } else {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS)
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        login(activity);
                        return;
                    }
                }
            }
            // Reached when the matching permission was not granted; login is not retried.
            QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_hint_login_phone_permission_required));
        }
    }

    @Override
    public String getLoginChannelName() {
        return "jiguang";
    }
}
