/*
 * Wraps the JiGuang verification SDK (JVerificationInterface) in a singleton that reports each
 * outcome to a LoginCallback as a Status_* value plus an optional JSON object. init() starts SDK
 * initialisation early and records the outcome in mInitState. startLoginActivity() requires that
 * state, re-initialising through loginInit() otherwise, then runs preLogin and opens
 * QuickLoginAuthActivity on success; loginAuth() performs the authorisation and turns the operator
 * token into Status_OK. mIsActivityShow, accessed through synchronized methods, is set when a
 * pre-login begins and keeps a second flow from starting until a failure, a loginAuth result or
 * setIsActivityShow(false) clears it. SDK calls are posted through CtxUtil.runOnUIThread.
 */
package com.privirix.qcsdk.plugin.jiguang;

import com.privirix.qcsdk.activity.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.QuickLoginAuthActivity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JVerificationImpl {
    private String TAG = "JVerificationImpl";
    /**
     * These are the result values passed to LoginCallback. The delegate handles OK, Cancel,
     * FailHint and Doing specially and sends Status_Fail, or any other value, to its generic
     * failure path.
     */
    static final int Status_OK = 1;
    static final int Status_Cancel = 2;
    static final int Status_Fail = 3;
    static final int Status_FailHint = 4;
    static final int Status_Doing = 5;

    private static final JVerificationImpl ourInstance = new JVerificationImpl();

    public static JVerificationImpl getInstance() {
        return ourInstance;
    }

    /**
     * 0 before any init result, 1 after an init callback with code 8000, and -1 after init() sees
     * any other code. startLoginActivity proceeds only at 1.
     */
    private int mInitState = 0;
    /**
     * While true, startLoginActivity refuses to begin another pre-login. A successful pre-login
     * leaves it set while QuickLoginAuthActivity is open.
     */
    private boolean mIsActivityShow = false;

    private JVerificationImpl() {
    }

    /**
     * Both accessors lock this singleton, the same monitor taken by startLoginActivity, loginAuth,
     * closeActivity and dismissLoginAuthActivity.
     */
    public synchronized boolean isActivityShow() {
        return mIsActivityShow;
    }

    public synchronized void setIsActivityShow(boolean isActivityShow) {
        this.mIsActivityShow = isActivityShow;
    }

    /**
     * Starts initialisation without waiting for it, and the result only updates mInitState. A
     * login started before the callback arrives goes through loginInit instead.
     */
    void init(final Activity activity) {
        Log.i(TAG, "------- init-------");
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Context context = activity.getApplication().getApplicationContext();
                JVerificationInterface.setDebugMode(true);
                // start is captured only to log how long initialisation took.
                final long start = System.currentTimeMillis();
                Log.i(TAG, "------- JVerificationInterface.init-------");
                JVerificationInterface.init(context, new RequestCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        // 8000 is the only code treated as success; every other code marks init as
                        // failed.
                        if (code == 8000) {
                            mInitState = 1;
                            QCLog.i(TAG, "[init] code = " + code + " result = " + result + " consists = " + (System.currentTimeMillis() - start));
                        } else {
                            mInitState = -1;
                            QCLog.e(TAG, "[init] code = " + code + " result = " + result + " consists = " + (System.currentTimeMillis() - start));
                        }
                    }
                });
            }
        });
    }

    /**
     * Fallback initialisation for when startLoginActivity finds the SDK not ready. On 8000 it
     * calls startLoginActivity again with the same callback, which now passes the state check. On
     * failure it reports through cb and leaves mInitState unchanged.
     */
    private void loginInit(final Activity activity, final LoginCallback cb) {
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                final Context context = activity.getApplication().getApplicationContext();
                JVerificationInterface.setDebugMode(true);
                final long start = System.currentTimeMillis();
                JVerificationInterface.init(context, new RequestCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        if (code == 8000) {
                            mInitState = 1;
                            QCLog.i(TAG, "[init] code = " + code + " result = " + result + " consists = " + (System.currentTimeMillis() - start));
                            startLoginActivity(activity, cb);
                        } else {
                            QCLog.e(TAG, "[init] code = " + code + " result = " + result + " consists = " + (System.currentTimeMillis() - start));
                            // These three codes forward the SDK's own result text as a hint, and
                            // 8004 and 8005 get localized text instead.
                            if (code == -997 || code == -996 || code == -994) {
                                cb.loginCallback(Status_FailHint, makeCallbackMsg(code, result));
                            } else if (code == 8004) {
                                cb.loginCallback(Status_FailHint, makeCallbackMsg(code, activity.getString(R.string.qc_sdk_quick_login) +
                                        activity.getString(R.string.qc_sdk_quick_login_error_8004)));
                            } else if (code == 8005) {
                                cb.loginCallback(Status_FailHint, makeCallbackMsg(code, activity.getString(R.string.qc_sdk_quick_login) +
                                        activity.getString(R.string.qc_sdk_quick_login_error_8005)));
                            } else {
                                // Status_Fail sends the delegate to onLoginFailed. Because that
                                // method exempts only code "6000", this still opens the fallback
                                // dialog.
                                cb.loginCallback(Status_Fail, makeCallbackMsg(code, result));
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Asks the SDK directly, without looking at mInitState.
     */
    public boolean checkVerifyEnable(Context context) {
        return JVerificationInterface.checkVerifyEnable(context);
    }


    /**
     * The lock is held while CtxUtil.runOnUIThread is called. The work in the Runnable relies on
     * mIsActivityShow to keep two flows apart.
     */
    synchronized void startLoginActivity(final Activity activity, final LoginCallback cb) {
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Both the SDK's own flag and mInitState must report success; otherwise loginInit
                // initialises and then re-enters this method.
                if (JVerificationInterface.isInitSuccess() && mInitState == 1) {
                    // With a null callback nothing happens, not even the support check.
                    if (cb != null) {
                        JVerificationInterface.clearPreLoginCache(activity);
                        if (JVerificationInterface.checkVerifyEnable(activity)) {
                            if (!isActivityShow()) {
                                // The flag is set before the loading dialog is shown and preLogin
                                // starts with a 5000 ms timeout. Every preLogin result below
                                // dismisses that dialog.
                                setIsActivityShow(true);
                                QCPlatformEx.getInstance().showLoadingDialog(activity);
                                JVerificationInterface.preLogin(activity, 5000, new PreLoginListener() {

                                    @Override
                                    public void onResult(final int code, final String content, final String operator, final String securityNum, final JSONObject operatorReturn) {
                                        QCLog.i(TAG, "[" + code + "]message=" + content + ",securityNum=" + securityNum + ",operatorReturn=" + operatorReturn);
                                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                                        switch (code) {
                                            // On success the flag stays set and
                                            // QuickLoginAuthActivity receives code, content,
                                            // operator and securityNum as extras.
                                            case 7000: {
                                                QCLog.i(TAG, "onResult: preLogin Success");
                                                Intent intent = new Intent(activity, QuickLoginAuthActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("code", code);
                                                intent.putExtra("content", content);
                                                intent.putExtra("operator", operator);
                                                intent.putExtra("securityNum", securityNum);
                                                ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
                                                break;
                                            }
                                            // 7001 and 7002 clear the flag before reporting, so a
                                            // retry is not refused. 7001 reuses the message
                                            // resource that loginAuth uses for 6001.
                                            case 7001: {
                                                setIsActivityShow(false);
                                                QCLog.e(TAG, "onResult: preLogin failed");
                                                cb.loginCallback(Status_FailHint, makeCallbackMsg(code, activity.getString(R.string.qc_sdk_quick_login) +
                                                        activity.getString(R.string.qc_sdk_quick_login_error_6001)));
                                                break;
                                            }
                                            case 7002: {
                                                setIsActivityShow(false);
                                                QCLog.e(TAG, "onResult: preLogin requesting, please try again later");
                                                cb.loginCallback(Status_FailHint, makeCallbackMsg(code, activity.getString(R.string.qc_sdk_quick_login) +
                                                        activity.getString(R.string.qc_sdk_quick_login_error_7002)));
                                                break;
                                            }
                                            // Any other code is a plain failure carrying the SDK
                                            // content.
                                            default: {
                                                setIsActivityShow(false);
                                                cb.loginCallback(Status_Fail, makeCallbackMsg(code, content));
                                            }
                                        }
                                    }
                                });
                            } else {
                                // A request made while a flow is open is dropped without calling
                                // cb.
                                QCLog.w(TAG, "startLoginActivity: LoginActivity already showed");
                            }
                        } else {
                            // The code 2006 is supplied here, not by an SDK callback, and like
                            // other hints it opens the fallback dialog in the delegate.
                            cb.loginCallback(Status_FailHint, makeCallbackMsg(2006, activity.getString(R.string.qc_sdk_quick_login) +
                                    activity.getString(R.string.qc_sdk_authentication_not_supported)));
                        }
                    }
                } else {
                    loginInit(activity, cb);
                }
            }
        });
    }

    /**
     * Runs the SDK authorisation with a 10000 ms timeout without checking mInitState or
     * mIsActivityShow first. Every result clears mIsActivityShow before it is mapped.
     */
    synchronized void loginAuth(final Activity activity, final LoginCallback cb) {
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                JVerificationInterface.loginAuth(activity, 10000, new VerifyListener() {
                    @Override
                    public void onResult(final int code, final String content, final String operator, final JSONObject operatorReturn) {
                        setIsActivityShow(false);
                        QCLog.i(TAG, "[" + code + "]message=" + content + ", operator=" + operator + ", operatorReturn=" + operatorReturn);
                        switch (code) {
                            case 6000: {
                                QCLog.i(TAG, "onResult: loginSuccess");
                                try {
                                    // If building this JSON throws, Status_Fail with null params
                                    // makes the delegate report a platform failure.
                                    JSONObject json = new JSONObject();
                                    json.put("token", content);
                                    json.put("carrier", operator);
                                    cb.loginCallback(Status_OK, json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    cb.loginCallback(Status_Fail, null);
                                }
                                break;
                            }
                            case 6001: {
                                QCLog.e(TAG, "onResult: loginError");
                                cb.loginCallback(Status_FailHint, makeCallbackMsg(code, activity.getString(R.string.qc_sdk_quick_login) +
                                        activity.getString(R.string.qc_sdk_quick_login_error_6001)));
                                break;
                            }
                            case 6002: {
                                QCLog.i(TAG, "onResult: loginCancel");
                                // Cancel carries no params, and the delegate does nothing for it.
                                cb.loginCallback(Status_Cancel, null);
                                break;
                            }
                            case 6004: {
                                // Reported as Status_Doing, so the delegate only toasts the
                                // message.
                                cb.loginCallback(Status_Doing, makeCallbackMsg(code, activity.getString(R.string.qc_sdk_quick_login) +
                                        activity.getString(R.string.qc_sdk_quick_login_error_6004)));
                                break;
                            }
                            case 6005:
                            case 6006: {
                                // The auth screen is finished and the whole pre-login restarts
                                // with the same callback. The flag was already cleared above, so
                                // startLoginActivity does not refuse it.
                                dismissLoginAuthActivity();
                                startLoginActivity(activity, cb);
                                break;
                            }
                            default: {
                                cb.loginCallback(Status_Fail, makeCallbackMsg(code, content));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds {"msg": msg, "code": code} and returns null if JSON fails. The code is stored as a
     * number, which the delegate's getString reads as text, so 7001 compares as "7001". A null
     * result makes the delegate's hint and progress branches show nothing.
     */
    private JSONObject makeCallbackMsg(int code, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", msg);
            json.put("code", code);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only dismisses the loading dialog with a null activity. It leaves QuickLoginAuthActivity and
     * mIsActivityShow alone, and any exception is printed and swallowed.
     */
    synchronized void closeActivity() {
        try {
            QCPlatformEx.getInstance().dismissLoadingDialog(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when ActivityUtil finds no QuickLoginAuthActivity or the one found is already
     * finishing.
     */
    synchronized void dismissLoginAuthActivity() {
        Activity activity = ActivityUtil.getSpecifyActivity(QuickLoginAuthActivity.class);
        if (activity != null && !activity.isFinishing()) {
            ActivityUtil.finishActivityIfNotFinishing(activity);
        }
    }

    /**
     * result is a Status_* value. params is the token JSON, a {msg, code} object, or null.
     */
    interface LoginCallback {
        void loginCallback(int result, JSONObject params);
    }
}
