/*
 * Wraps the Unicorn customer-service API as a process-wide singleton for the rest of the SDK. init
 * configures the API with notification, UI and event options. It registers a handler that rewrites
 * staff requests according to the robot-first flag from ConfigManager. initSdk then starts the API
 * and forwards unread-count changes to QCPlatformEx as JSON callbacks. openService pushes the
 * current UserSession profile through syncUserInfo, then builds a ConsultSource and opens the chat
 * screen.
 */
package com.privirix.qcsdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.plugin.GlideImageLoader;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.SdkProperties;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.EventService;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestStaffEntry;
import com.qiyukf.unicorn.api.lifecycle.SessionLifeCycleOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UnicornManager {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the single instance
     * that getInstance returns.
     */
    private static final UnicornManager INSTANCE = new UnicornManager();

    /**
     * Application context set by init and again by initSdk; RequestStaffEventHandler reads it to
     * look up strings when its own context argument is null.
     */
    private Context context;

    private UnicornManager() {
    }

    /**
     * Appends one {key, label, value} object to the array; syncUserInfo builds the whole user
     * profile from these entries.
     */
    private void putInfoItem(JSONArray array, String id, String label, String value) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("key", id);
        data.put("label", label);
        data.put("value", value);
        array.put(data);
    }

    static UnicornManager getInstance() {
        return INSTANCE;
    }

    void clearCache() {
        Unicorn.clearCache();
    }

    public void init(final Application application, String appKey) {
        context = application.getApplicationContext();
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.uiCustomization = new UICustomization();
        options.uiCustomization.hideKeyboardOnEnterConsult = true;
        options.uiCustomization.titleCenter = true;

        options.sdkEvents = new SDKEvents();
        // The factory is asked for a handler per event type; only type 0 gets a custom handler,
        // and every other type returns null here.
        options.sdkEvents.eventProcessFactory = new EventProcessFactory() {

            @Override
            public UnicornEventBase eventOf(int eventType) {
                // 根据 eventType 判断是什么事件，如果是需要定制化的事件则返回对应的UnicornEventBase子类。
                if (eventType == 0) {
                    return new RequestStaffEventHandler();
                } else {
                    return null;
                }
            }
        };
        // Hands the options and a GlideImageLoader to the API; starting it is left to initSdk.
        Unicorn.config(application.getApplicationContext(), appKey, options, new GlideImageLoader(application.getApplicationContext()));
    }

    void syncUserInfo(Context context) {

        UserSession userSession = UserSession.getInstance();
        // With login type 0 the method returns before setUserInfo, so no profile is pushed at all.
        if (userSession.getLoginType() == 0) {
            return;
        }

        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = userSession.getUserId();

        try {
            JSONArray array = new JSONArray();
            // Each entry pairs a fixed key with a label read from string resources through the
            // passed context.
            putInfoItem(array, "gemeId", "GameID", SdkProperties.getProperty("kGameId"));
            putInfoItem(array, "customId", context.getString(R.string.qc_sdk_customer_service_id), userSession.getUserId());  //自定义信息这里
            putInfoItem(array, "AcctName", context.getString(R.string.qc_sdk_user_center_current_acct), userSession.getNickname());
            // The role name here and the user level further down are added only when non-empty, so
            // the array holds between seven and nine entries.
            if (!TextUtils.isEmpty(QCSdkToolkit.getGameRidName())) {
                putInfoItem(array, "RidName", context.getString(R.string.qc_sdk_game_rid_name), QCSdkToolkit.getGameRidName());
            }

            // Only login type 2 reports "YES"; any other nonzero type reports "NO".
            putInfoItem(array, "isGuest", context.getString(R.string.qc_sdk_guest_account), userSession.getLoginType() == 2 ? "YES" : "NO");
            putInfoItem(array, "SDKVer", context.getString(R.string.qc_sdk_version), QCSdkToolkit.getSDKVersion());
            putInfoItem(array, "AppVer", context.getString(R.string.qc_sdk_game_version), QCSdkToolkit.getBundleVersion());

            // Picks one of three labels: not being real-named wins regardless of age; otherwise an
            // age below 18 gives the minor label and 18 or more the adult one. A real-named user
            // aged 17 gets the under-18 text.
            final String agePrompt = !userSession.isRealNamed() ? context
                    .getString(R.string.qc_sdk_no_real_name) : userSession.getAge() < 18 ? context
                    .getString(R.string.qc_sdk_age_under_18) : context
                    .getString(R.string.qc_sdk_age_has_18);
            putInfoItem(array, "isAdult", context.getString(R.string.qc_sdk_real_name_status), agePrompt);

            String level = userSession.getUserLevel();
            if (!TextUtils.isEmpty(level)) {
                putInfoItem(array, "userLv", context.getString(R.string.qc_sdk_lever), level);
            }

            // Set only if every put succeeds; on JSONException data stays unset, but setUserInfo
            // below still sends the user id.
            userInfo.data = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Unicorn.setUserInfo(userInfo);
    }

    void initSdk(Context context, String qiyuKey) {
        this.context = context.getApplicationContext();
        Unicorn.initSdk();
        // Registers the listener declared below, so unread-count changes reach the game through
        // QCPlatformEx.
        Unicorn.addUnreadCountChangeListener(unreadCountListener, true);
    }

    /**
     * Turns each count change into a JSON payload with the message-count category and the new
     * count, reported as a success callback for the customer-service function.
     */
    private UnreadCountChangeListener unreadCountListener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            try {
                JSONObject json = new JSONObject();
                json.put("category", SDKPubConst.CategoryMsgCntChg);
                json.put("count", count);
                QCPlatformEx.getInstance().callback(SDKPubConst.FuncCustomerService, SDKPubConst.ResultSuccess, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    void openService(Context context, String title, String sourceTitle, String sourceUri) {
        // The profile is synced first, so the session opened below carries current account data.
        syncUserInfo(context);

        // The third argument tags the session with the game id from SdkProperties, prefixed with
        // "GameID_".
        ConsultSource source = new ConsultSource(sourceUri, sourceTitle, "GameID_" + SdkProperties.getProperty("kGameId"));

        source.robotFirst = ConfigManager.getInstance().getConfig().isRobotFirst();
        long id = ConfigManager.getInstance().getConfig().getQiyuRobotId();
        // A negative robot id or VIP level counts as unset and leaves the ConsultSource default in
        // place.
        if (id >= 0) {
            source.robotId = id;
        }

        int vipLevel = UserSession.getInstance().getVipLevel();
        if (vipLevel >= 0) {
            source.vipLevel = vipLevel;
        }

        long groupId = ConfigManager.getInstance().getConfig().getQiyuGroupId();
        // A group is set only for a VIP user. vipLevel 0 with groupId 5 leaves it unset, vipLevel
        // 2 with groupId 5 sets it, and groupId -1 never sets it.
        if (vipLevel > 0 && groupId != -1) {
            source.groupId = groupId;
        }

        new SessionLifeCycleOptions();
        // Passes false before opening the chat; the handler below passes true when it intercepts a
        // request that is not human-only.
        EventService.requestStaff(false);
        Unicorn.openServiceActivity(context, title, source);
    }

    int getUnreadCount() {
        // Returns 0 before the API is initialized instead of querying it.
        return Unicorn.isInit() ? Unicorn.getUnreadCount() : 0;
    }

    void logout() {
        Unicorn.logout();
    }

    /**
     * Handles staff-request events for event type 0 and decides whether to rewrite a request, pass
     * it through or intercept it.
     */
    private class RequestStaffEventHandler implements UnicornEventBase<RequestStaffEntry> {

        @Override
        public void onEvent(RequestStaffEntry requestStaffEntry, Context context, EventCallback<RequestStaffEntry> callback) {
            // 可以对SDK返回的分流结果进行处理，对分流的参数进行重新分配
            if (context == null) {
                // Without a callback context it only shows a toast made of a string resource plus
                // the entry's text, and never calls the callback.
                QCPlatformEx.getInstance().toastMessageCenter(UnicornManager.this.context.getString(R.string.qc_sdk_news_of_service) + requestStaffEntry.toString());
                return;
            }

            // Robot-first mode: an entry that is not yet robot-first is switched to robot-first
            // and reported as processed; one that already is stays unprocessed.
            if (ConfigManager.getInstance().getConfig().isRobotFirst()) {
                boolean requestStaff;
                if (!requestStaffEntry.isRobotFirst()) {
                    requestStaffEntry.setRobotFirst(true);
                    requestStaff = true;
                } else {
                    requestStaff = false;
                }

                if (requestStaff) {
                    callback.onProcessEventSuccess(requestStaffEntry);
                } else {
                    callback.onNotPorcessEvent();
                }
            } else {
                // 以手工客服为主
                if (!requestStaffEntry.isHumanOnly()) {
                    // Human-first mode: a request that is not human-only is intercepted and issued
                    // again with requestStaff(true); a human-only request passes through
                    // unprocessed.
                    callback.onInterceptEvent();
                    EventService.requestStaff(true);
                } else {
                    callback.onNotPorcessEvent();
                }
            }
        }
    }
}
