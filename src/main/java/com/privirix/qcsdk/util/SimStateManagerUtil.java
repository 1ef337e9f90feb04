/*
 * Reads SIM and mobile-data state through public telephony APIs. Where those are absent, it calls
 * hidden SubscriptionManager, TelephonyManager and ConnectivityManager methods through reflection.
 * Each public method stands alone and takes a Context. Reflection failures become fallback values
 * (-1, 1, an earlier count or true) instead of being thrown. The two private helpers wrap any
 * failure in a ReflectException named after the method, which their callers catch to choose a
 * default.
 */
package com.privirix.qcsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * sim卡管理类
 */
public class SimStateManagerUtil {

    private static final String TAG = "SimStateManagerUtil";

    /**
     * 依次通过反射尝试不同系统版本的隐藏方法获取默认数据卡 id
     */
    public static Integer getDefaultSimId(Context context) {
        // Stays -1 below API 22, when none of the three method names exists, or when an invocation
        // fails, because those exceptions reach the outer catches.
        int subId = -1;
        try {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    SubscriptionManager subscriptionManager = SubscriptionManager.from(context.getApplicationContext());
                    Method getDefaultDataSubId = subscriptionManager.getClass().getMethod("getDefaultDataSubId");
                    if (getDefaultDataSubId != null) {
                        return (int) getDefaultDataSubId.invoke(subscriptionManager);
                    }
                }
            } catch (NoSuchMethodException e) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(context.getApplicationContext());
                        Method getDefaultDataSubscriptionId = subscriptionManager.getClass().getMethod("getDefaultDataSubscriptionId");
                        if (getDefaultDataSubscriptionId != null) {
                            return (int) getDefaultDataSubscriptionId.invoke(subscriptionManager);
                        }
                    }
                } catch (NoSuchMethodException ex) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            SubscriptionManager subscriptionManager = SubscriptionManager.from(context.getApplicationContext());
                            Method getDefaultDataPhoneId = subscriptionManager.getClass().getMethod("getDefaultDataPhoneId");
                            if (getDefaultDataPhoneId != null) {
                                // Unlike the first two lookups, this result is kept in subId
                                // instead of returned. The method is invoked a second time only to
                                // log the value.
                                subId = (int) getDefaultDataPhoneId.invoke(subscriptionManager);
                                QCLog.e(TAG, "" + (int) getDefaultDataPhoneId.invoke(subscriptionManager));
                            }
                        }
                    } catch (NoSuchMethodException ey) {
                        ey.printStackTrace();
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subId;
    }

    /**
     * Looks up a public no-argument method by name on the runtime TelephonyManager class and
     * returns its result as text, or null when the result is null. Any failure, including a null
     * service, is logged and rethrown as ReflectException.
     */
    private static String callPhoneMethod(Context context, String methodName) throws ReflectException {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            final String className = telephonyManager.getClass().getName();
            Class telephonyClass = Class.forName(className);
            Method method = telephonyClass.getMethod(methodName);
            Object ret = method.invoke(telephonyManager);
            return (ret != null) ? ret.toString() : null;
        } catch (Exception e) {
            QCLog.e(TAG, e.getLocalizedMessage());
            throw new ReflectException(methodName);
        }
    }

    private static String callPhoneMethodWithArg(Context context, String methodName, String simInfoId) throws ReflectException {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            final String className = telephonyManager.getClass().getName();
            Class telephonyClass = Class.forName(className);
            // The lookup asks for an int parameter, so simInfoId is parsed with Integer.valueOf. A
            // non-numeric id such as "x" throws and ends as ReflectException.
            Method method = telephonyClass.getMethod(methodName, int.class);
            Class[] paramTypes = method.getParameterTypes();
            Object[] args = new Object[paramTypes.length];
            if (paramTypes[0].getSimpleName().equals("int")) {
                args[0] = Integer.valueOf(simInfoId);
            } else {
                args[0] = simInfoId;
            }
            Object ret = method.invoke(telephonyManager, args);
            return (ret != null) ? ret.toString() : null;
        } catch (Exception e) {
            QCLog.e(TAG, e.getLocalizedMessage());
            throw new ReflectException(methodName);
        }
    }

    /**
     * 获取系统sim卡容量
     */
    public static int getSimCount(Context context) {
        int simCount = 1;
        // On API 22 and above the maximum subscription count is returned when the service exists.
        // Exceptions there are swallowed, and control falls through to the reflective
        // getPhoneCount.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (sm != null) {
                    return sm.getActiveSubscriptionInfoCountMax();
                }
            } catch (Exception e) {
            }
        }
        try {
            simCount = Integer.parseInt(callPhoneMethod(context, "getPhoneCount"));
        } catch (ReflectException e) {
            // A reflection failure reports a single-SIM device.
            simCount = 1;
        }

        return simCount;
    }

    /**
     * 获取活动的sim卡数量
     */
    public static int getActiveSimCount(Context context) {
        int ret = 0;
        // On API 22 and above the active subscription count is returned directly. Any exception,
        // such as a null service, falls through to the slot checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                return sm.getActiveSubscriptionInfoCount();
            } catch (Exception e) { }
        }

        // The fallback counts at most two slots. A ready default SIM gives 1, and a ready slot 1
        // then makes it 2.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            ret = 1;
        }
        // Probes slot index 1 through the hidden getSimState(int). A ready state adds one, and any
        // reflection failure leaves the earlier value.
        try {
            if (Integer.parseInt(callPhoneMethodWithArg(context, "getSimState", "1")) == TelephonyManager.SIM_STATE_READY) {
                ret++;
            }
        } catch (ReflectException e) {
        }

        return ret;
    }

    /**
     * Reads the hidden getMobileDataEnabled after setAccessible. Any failure, such as the method
     * being absent, is printed and reported as enabled.
     */
    public static boolean isMobileDataEnabled(Context context) {
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return (boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 判断sim卡是否可用
     */
    public static boolean isSimReady(Context context) {
        // Only the default SIM state is checked. A null TelephonyManager gives false.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return ((tm != null) && (tm.getSimState() == TelephonyManager.SIM_STATE_READY));
    }

    /**
     * Carries only the name of the failed method as its message, so callers can tell which lookup
     * failed.
     */
    private static class ReflectException extends Exception {
        public static final long serialVersionUID = -3241033488141442594L;

        ReflectException(String methodName) {
            super(methodName);
        }
    }



}
