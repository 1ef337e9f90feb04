/*
 * Fronts one-tap phone login adapters held in a map keyed by login channel name, and picks the
 * server path used for phone login. registerServiceImpls finds adapter classes by reflection, has
 * them register, and updates UrlConfig.phoneLoginAltPath for each one found. Commands go to every
 * adapter, while queries answer from the first adapter the map yields. The three agreement URL
 * getters read stored values from EncryptedPrefs and do not involve the adapters.
 */
package com.privirix.qcsdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.misc.IYiJianLoginAdapter;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.QCLog;

import java.lang.reflect.Method;
import java.util.HashMap;

public class YiJianLoginDelegate {
    private static YiJianLoginDelegate sInstance = new YiJianLoginDelegate();
    public static YiJianLoginDelegate getInstance() { return sInstance; }
    private static final String TAG = "YiJianLoginDelegate";
    private HashMap<String, IYiJianLoginAdapter> mImplList = new HashMap<>();

    private YiJianLoginDelegate() {}

    /**
     * With no adapter registered this returns true, unlike isActivityClose and isUnavailable,
     * which default to false.
     */
    public boolean checkVerifyEnable(Context context) {
        for(IYiJianLoginAdapter impl : mImplList.values()) {
            return impl.checkVerifyEnable(context);
        }
        return true;
    }

    public void closeActivity() {
        for(IYiJianLoginAdapter impl : mImplList.values()) {
            impl.closeActivity();
        }
    }

    public String getChildVerUrl() {
        return EncryptedPrefs.getInstance().getValue("welcome_agree_children_privacy_url");
    }

    public String getPrivacyVerUrl() {
        return EncryptedPrefs.getInstance().getValue("welcome_agree_privacy_url");
    }

    public String getProtocolVerUrl() {
        return EncryptedPrefs.getInstance().getValue("welcome_agree_svc_protocol_url");
    }

    public void init(Activity activity) {
        for(IYiJianLoginAdapter impl : mImplList.values()) {
            impl.init(activity);
        }
    }

    public boolean isActivityClose() {
        for(IYiJianLoginAdapter impl : mImplList.values()) {
            return impl.isActivityClose();
        }
        return false;
    }

    public boolean isUnavailable() {
        for(IYiJianLoginAdapter impl : mImplList.values()) {
            return impl.isUnavailable();
        }
        return false;
    }

    public void login(Activity activity) {
        for(IYiJianLoginAdapter impl : mImplList.values()) {
            impl.login(activity);
        }
    }

    public void loginAuth(Activity activity) {
        for(IYiJianLoginAdapter impl : mImplList.values()) {
            impl.loginAuth(activity);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for(IYiJianLoginAdapter impl : mImplList.values()) {
            impl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void register(IYiJianLoginAdapter adapter) {
        mImplList.put(adapter.getLoginChannelName(), adapter);
    }

    // Loads optional one-tap login implementations by reflection; the login path of the
    // last one found becomes the active phone login path.
    public void registerServiceImpls() {
        // classList and phoneLoginPathList are parallel: entry i's path is used when class i
        // registers. Both must keep the same length and order.
        String classList[] = {
                "com.privirix.qcsdk.plugin.jiyan.JiYanDelegate",
                "com.privirix.qcsdk.plugin.jiguang.JVerificationDelegate",
        };

        // Entry 0 is the value phoneLoginAltPath holds when this array is built, before the loop
        // writes to it. If only JiYanDelegate registers, the path is set to that same value and
        // stays unchanged. If JVerificationDelegate registers, the path becomes auroraLoginPath,
        // and because it comes later in the loop it wins when both classes are present. If neither
        // registers, the field is untouched.
        String phoneLoginPathList[] = {
                UrlConfig.phoneLoginAltPath,
                UrlConfig.auroraLoginPath
        };

        for (int i = 0; i < classList.length; i++) {
            String className = classList[i];
            try {
                Class<?> cls = Class.forName(className);
                Method getInstanceMethod = cls.getMethod("getInstance");
                Object instance = getInstanceMethod.invoke(null);
                if (instance != null) {
                    Method registerMethod = cls.getMethod("register");
                    registerMethod.invoke(instance);
                    // Reached only after register returns without throwing, so a class whose
                    // register call fails leaves the login path as it was.
                    UrlConfig.phoneLoginAltPath = phoneLoginPathList[i];
                    QCLog.w(TAG, className + " ---> " + UrlConfig.phoneLoginAltPath);
                }
            } catch (ClassNotFoundException e) {
                QCLog.w(TAG, className + " not found");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setIsActivityClose() {
        for(IYiJianLoginAdapter impl : mImplList.values()) {
            impl.setIsActivityClose();
        }
    }
}
