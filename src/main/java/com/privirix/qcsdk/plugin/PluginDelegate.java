/*
 * Routes plugin calls from the SDK to adapters kept in one map keyed by each adapter's channel
 * name. registerServiceImpls looks up optional plugin classes by reflection and asks each one it
 * finds to register. Commands such as init, logCustomEvent, playVideoAd and startPluginPay go to
 * every registered adapter. The query methods answer from only the first adapter the map yields.
 * Until an adapter is registered, commands do nothing and queries return their defaults.
 */
package com.privirix.qcsdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.privirix.qcsdk.misc.IPluginAdapter;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.SdkProperties;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginDelegate {
    private static PluginDelegate sInstance = new PluginDelegate();
    public static PluginDelegate getInstance() { return sInstance; }
    private static final String TAG = "PluginDelegate";
    /**
     * Keyed by getPluginChannelName, so registering a second adapter with a name already present
     * overwrites the earlier entry.
     */
    private HashMap<String, IPluginAdapter> mImplList = new HashMap<>();

    /**
     * Set by registerServiceImpls: true after a class is found and its register call runs, false
     * after a ClassNotFoundException; any other failure leaves it as it was.
     */
    public boolean isClassFound = false;

    private PluginDelegate() {}

    public String getUserToken(Context context) {
        // Returns from the first value the HashMap iterates, so with several adapters the choice
        // follows map order; with none the result is null.
        for(IPluginAdapter impl : mImplList.values()) {
            return impl.getUserToken(context);
        }
        return null;
    }

    public boolean isInner(Context context) {
        for(IPluginAdapter impl : mImplList.values()) {
            return impl.isInner(context);
        }
        return false;
    }

    public void logCustomEvent(String key) {
        for(IPluginAdapter impl : mImplList.values()) {
            impl.logCustomEvent(key);
        }
    }

    public void playVideoAd(final Activity activity, final String key) {
        for(IPluginAdapter impl : mImplList.values()) {
            impl.playVideoAd(activity, key);
        }
    }

    public void register(IPluginAdapter adapter) {
        mImplList.put(adapter.getPluginChannelName(), adapter);
    }

    // Loads optional plugin classes by reflection and lets each one register itself.
    public void registerServiceImpls() {
        String classList[] = {
                "com.privirix.qcsdk.plugin.jodong.JoDongDelegate",
        };

        for (int i = 0; i < classList.length; i++) {
            String className = classList[i];
            try {
                Class<?> cls = Class.forName(className);
                Method getInstanceMethod = cls.getMethod("getInstance");
                // Invoked with a null receiver, so the plugin's getInstance has to be static; a
                // non-static one throws, and the generic catch below handles it.
                Object instance = getInstanceMethod.invoke(null);
                if (instance != null) {
                    Method registerMethod = cls.getMethod("register");
                    registerMethod.invoke(instance);
                    isClassFound = true;
                }
            } catch (ClassNotFoundException e) {
                isClassFound = false;
                QCLog.w(TAG, className + " not found");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPluginPay(Activity context, String cpOrder) {
        for(IPluginAdapter impl : mImplList.values()) {
            impl.startPluginPay(context, cpOrder);
        }
    }

    public void init(Activity activity) {
        // TextUtils.isEmpty treats null and "" alike, so a missing kGameId property also falls
        // back to "1.0.0" before the value is passed to each adapter's init.
        String appId = SdkProperties.getProperty("kGameId");
        if(TextUtils.isEmpty(appId))
            appId = "1.0.0";

        for(IPluginAdapter impl : mImplList.values()) {
            impl.init(activity, appId);
        }
    }
}
