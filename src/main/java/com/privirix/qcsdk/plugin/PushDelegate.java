/*
 * Fans push-notification calls out to push adapters held in a map keyed by each adapter's push
 * channel name. registerServiceImpls loads the optional push classes by reflection and has each
 * one register. Lifecycle, tag, alias and notification commands are forwarded to every adapter in
 * turn. getRegistrationID and getUserId answer from the first adapter the map yields. Adapters
 * must be registered before init, onAppCreate or any other call, because an empty map turns every
 * command into a no-op.
 */
package com.privirix.qcsdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.privirix.qcsdk.misc.IPushAdapter;
import com.privirix.qcsdk.util.DeviceInfoCache;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PushDelegate {
    private static PushDelegate sInstance = new PushDelegate();
    public static PushDelegate getInstance() { return sInstance; }
    private static final String TAG = "PushDelegate";
    /**
     * Keyed by getPushChannelName; registering an adapter under a name already present replaces
     * that entry rather than adding a second one.
     */
    private HashMap<String, IPushAdapter> mImplList = new HashMap<>();

    private PushDelegate() {}

    public void addTags(String tags) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.addTags(tags);
        }
    }

    public void cleanTags() {
        for(IPushAdapter impl : mImplList.values()) {
            impl.cleanTags();
        }
    }

    public void clearAllNotifications() {
        for(IPushAdapter impl : mImplList.values()) {
            impl.clearAllNotifications();
        }
    }

    public void clearLocalNotifications(int id) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.clearLocalNotifications(id);
        }
    }

    public void deleteAlias() {
        for(IPushAdapter impl : mImplList.values()) {
            impl.deleteAlias();
        }
    }

    public void deleteTags(String tags) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.deleteTags(tags);
        }
    }

    public void getAlias() {
        for(IPushAdapter impl : mImplList.values()) {
            impl.getAlias();
        }
    }

    public void getAllTags() {
        for(IPushAdapter impl : mImplList.values()) {
            impl.getAllTags();
        }
    }

    /**
     * Answers from the first adapter the map yields and returns an empty string, not null, when
     * none is registered; getUserId follows the same rule.
     */
    public String getRegistrationID() {
        for(IPushAdapter impl : mImplList.values()) {
            return impl.getRegistrationID();
        }
        return "";
    }

    public String getUserId() {
        for(IPushAdapter impl : mImplList.values()) {
            return impl.getUserId();
        }
        return "";
    }

    public void init(Context context) {
        for(IPushAdapter impl : mImplList.values()) {
            // Each adapter gets its own try, so one adapter failing in init is logged and the rest
            // still start. The other forwarding methods have no such guard: an exception there
            // stops the loop and reaches the caller.
            try {
                Log.i(TAG, "init: " + impl.getPushChannelName());
                impl.init(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "init return");
    }

    public void logEvent(String key) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.logEvent(key);
        }
    }

    public void onAppCreate(Context context) {
        for(IPushAdapter impl : mImplList.values()) {
            // Uses the same per-adapter guard as init, so a failure in one adapter's onAppCreate
            // does not keep the later adapters from running theirs.
            try {
                Log.i(TAG, "onAppCreate: " + impl.getPushChannelName());
                impl.onAppCreate(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "onAppCreate return");
    }

    public void onPause(Activity activity) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.onResume(activity);
        }
    }

    public void queryTag(String tag) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.queryTag(tag);
        }
    }

    public void register(IPushAdapter adapter) {
        mImplList.put(adapter.getPushChannelName(), adapter);
    }

    // Loads optional push implementations by reflection and lets each one register itself.
    public void registerServiceImpls() {
        String classList[] = {
                "com.privirix.qcsdk.plugin.jpush.JPushDelegateImpl",
        };

        for (int i = 0; i < classList.length; i++) {
            String className = classList[i];
            try {
                Class<?> cls = Class.forName(className);
                Method getInstanceMethod = cls.getMethod("getInstance");
                // Called with a null receiver, so the push class's getInstance has to be static
                // for this to succeed.
                Object instance = getInstanceMethod.invoke(null);
                if (instance != null) {
                    Method registerMethod = cls.getMethod("register");
                    registerMethod.invoke(instance);
                }
            } catch (ClassNotFoundException e) {
                // A missing class is only logged, so the SDK keeps running without push when that
                // class is not on the classpath.
                Log.w(TAG, className + " not found");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestPermission(Activity activity) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.requestPermission(activity);
        }
    }

    public void requestRequiredPermission(Activity activity) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.requestRequiredPermission(activity);
        }
    }

    public void setAlias(Context context) {
        for(IPushAdapter impl : mImplList.values()) {
            // Every adapter gets the device's Android ID as its alias, read through
            // DeviceInfoCache from the application context. The setAlias(String) overload takes
            // the alias from the caller instead.
            impl.setAlias(DeviceInfoCache.getInstance().getAndroidId(context.getApplicationContext()));
        }
    }

    public void setAlias(String alias) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.setAlias(alias);
        }
    }

    public void setChannel(String channel) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.setChannel(channel);
        }
    }

    public void setLatestNotificationNumber(int latestNumber) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.setLatestNotificationNumber(latestNumber);
        }
    }

    public void setMobileNumber(String mobile) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.setMobileNumber(mobile);
        }
    }

    public void setReportLog(boolean enable) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.setReportLog(enable);
        }
    }

    public void setTags(String tags) {
        for(IPushAdapter impl : mImplList.values()) {
            impl.setTags(tags);
        }
    }
}
