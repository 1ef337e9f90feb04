/*
 * Holds the SDK's settings and the game config fetched from the server, and sends three GET
 * requests: the android key, the agreement data and the game config. Each request passes
 * HttpWrapper a primary URL plus tertiaryUrl and quaternaryUrl with a /v3/game path. fetchConfig
 * hands its reply to ConfigCallback, which fills the RemoteConfig held in config. fetchAgreement
 * writes the loading, image and version fields itself, so whichever reply arrives last sets them.
 * parseResponse checks the code/message/data envelope for the config and android-key replies,
 * while SdkSettings is a static object kept apart from the server-driven RemoteConfig.
 */
package com.privirix.qcsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.SdkProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * Created eagerly, and getInstance returns only this object. Because the constructor is
     * public, any other instance gets its own RemoteConfig.
     */
    private static ConfigManager instance = new ConfigManager();
    /**
     * Static, so every ConfigManager shares one SdkSettings until resetSettings replaces it.
     */
    private static SdkSettings settings = new SdkSettings();
    /**
     * Package-visible so ConfigCallback and the retry runnables reach it directly as
     * configManager.config.
     */
    RemoteConfig config;

    public static SdkSettings getSettings() {
        return settings;
    }

    public ConfigManager() {
        // RemoteConfig is an inner class, so each one is bound to the ConfigManager that creates
        // it.
        config = this.new RemoteConfig();
    }

    /**
     * Returns the data object of a reply shaped {"code":200,"data":{...}}, or null after
     * scheduling at most one failure path. A null response shows the contentId string with
     * errorTask, or does nothing at all when contentId is 0. Any other code shows the reply's own
     * message with errorTask, so {"code":500,"message":"busy"} shows "busy". A JSONException, from
     * unparsable text or a missing code, message or data, runs dataTask directly with no dialog,
     * and dataTask may be null.
     */
    final JSONObject parseResponse(final Activity activity, String response, int contentId,
            final Runnable errorTask, final Runnable dataTask) {
        JSONObject data = null;
        if (response == null) {
            if (contentId != 0) {
                final String msg = CtxUtil.getLocalizedString(contentId);
                QCPlatformEx.getInstance().dialogToMessage(activity, msg, errorTask);
            }
            return data;
        }

        JSONObject resp = null;
        try {
            resp = new JSONObject(response);
            int code = resp.getInt("code");
            if (200 != code) {
                final String msg = resp.getString("message");
                QCPlatformEx.getInstance().dialogToMessage(activity, msg, errorTask);
                return data;
            }

            // A 200 reply without a data object counts as malformed.
            data = resp.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
            if (dataTask != null) {
                dataTask.run();
            }
        }

        return data;
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * References already taken from getSettings keep the old object, and only later getSettings
     * calls see the new one with all defaults.
     */
    static void resetSettings() {
        settings = new SdkSettings();
    }

    /**
     * Gets the android_key value for this game and channel and passes it to callback, or passes
     * null after any failure. Failure results are posted through runOnUIThread, while the success
     * value is delivered directly from onSuccess.
     */
    public void fetchAndroidKey(final android.app.Activity activity, final AsyncCallback<String> callback) {
        HashMap<String, Object> queries = new HashMap<String, Object>();
        String gameId = SdkProperties.getProperty("kGameId");
        queries.put("game_id", gameId);
        // The channel query parameter comes from the app's QCChannelMark meta-data and is left out
        // when that entry is missing. X-Channel-Mark below is read separately through
        // getChannelMark.
        final String channel = CtxUtil.getAppMetaDataString("QCChannelMark");
        if (channel != null) {
            queries.put("channel", channel);
        }
        final String params = QCSdkToolkit.generateUrlParams(queries);

        final String device_id = QCSdkToolkit.getDispatchId();
        // headers stays null unless a device id or a non-empty channel mark exists, and
        // HttpWrapper then receives null.
        HashMap<String, String> headers = null;
        if (device_id != null) {
            headers = new HashMap<String, String>();
            headers.put("X-Device-Id", device_id);
        }

        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            headers.put("X-Channel-Mark", channelMark);
        }

        // All three URLs carry the same query string. The first uses UrlConfig.groupUrl, and the
        // others append /v3/game/qq-group to the tertiary and quaternary hosts.
        final String qqGroupUrl = String.format("%s?%s", UrlConfig.groupUrl, params);
        final String qqGroupTertiaryUrl = UrlConfig.tertiaryUrl + "/v3/game/qq-group?" + params;
        final String qqGroupQuaternaryUrl = UrlConfig.quaternaryUrl + "/v3/game/qq-group?" + params;

        // Both onError and onSuccess below dismiss this dialog as their first step.
        QCPlatformEx.getInstance().showLoadingDialog(activity);
        new HttpWrapper().sendWithToast(new String[]{qqGroupUrl, qqGroupTertiaryUrl, qqGroupQuaternaryUrl}, headers, null, HttpUtil.Method.GET,
                new HttpUtil.Callback() {
                    @Override
                    public void onError(int code, String errorContentType, Exception e) {
                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);

                        QCSdkToolkit.printHttpError("QCConfigManager", code, errorContentType, e);

                        // A transport failure shows the init-failed message, and the message's
                        // task gives callback null.
                        QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_init_network_failed),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        CtxUtil.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.execute(null);
                                                }
                                            }
                                        });
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(String response) {
                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);

                        final Runnable errorTask = new Runnable() {
                            @Override
                            public void run() {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.execute(null);
                                        }
                                    }
                                });
                            }
                        };

                        // The same errorTask is passed for both failure kinds, so a non-200 reply
                        // and unparsable JSON (or no data) both end in callback(null). Only the
                        // non-200 case shows a dialog first.
                        JSONObject data = parseResponse(activity, response, R.string.qc_sdk_login_server_data_illegal, errorTask, errorTask);
                        // data is null when parseResponse has already scheduled a failure path,
                        // a 200 reply without data included.
                        if (data == null) {
                            return;
                        }

                        try {
                            // getString throws when android_key is missing, which leads to the
                            // catch below and a null result after the data-illegal message.
                            String androidKey = data.getString("android_key");
                            if (callback != null) {
                                callback.execute(androidKey);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_login_server_data_illegal),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            CtxUtil.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (callback != null) {
                                                        callback.execute(null);
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                }, true);
    }

    /**
     * Reads the agreement URLs and display fields with no activity, loading dialog or error
     * dialog. Every failure (a transport error, null text, a non-200 code, a missing data object
     * or a parse error) calls callback with null. Success calls it with a new Object after the
     * prefs and config are written.
     */
    public void fetchAgreement(final AsyncCallback<Object> callback) {
        HashMap<String, String> headers = new HashMap<String, String>();
        String game_id = SdkProperties.getProperty("kGameId");
        // The game version from settings is sent as the X-Game-Version header, and the header is
        // left out while it is null.
        String gameVersion = getSettings().getGameVersion();
        String game_package = CtxUtil.getAppPackageName();

        if (game_id != null) {
            headers.put("X-Game-Id", game_id);
        }
        if (gameVersion != null) {
            headers.put("X-Game-Version", gameVersion);
        }
        if (game_package != null) {
            headers.put("X-Game-Package", game_package);
        }

        headers.put("X-Sdk-Version", "4.7.12");
        headers.put("X-Device-Os", "android ");

        // Sent with sendPlain rather than sendWithToast, since no activity is passed in.
        new HttpWrapper().sendPlain(new String[]{UrlConfig.agreementUrl, UrlConfig.tertiaryUrl + "/v3/game/agreement",
                        UrlConfig.quaternaryUrl + "/v3/game/agreement"}, headers, null,
                HttpUtil.Method.GET, new HttpUtil.Callback() {
                    @Override
                    public void onError(int code, String errorContentType, Exception e) {
                        if (callback != null) {
                            callback.execute(null);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        JSONObject resp;
                        try {
                            if (response == null) {
                                if (callback != null) {
                                    callback.execute(null);
                                }
                                return;
                            }

                            // Unparsable text here, or a missing code, goes to the JSONException
                            // catch and callback null.
                            resp = new JSONObject(response);

                            int code = resp.getInt("code");
                            if (200 != code) {
                                if (callback != null) {
                                    callback.execute(null);
                                }
                                return;
                            }

                            // optJSONObject returns null instead of throwing, so a missing or
                            // non-object data is handled here rather than in the catch.
                            JSONObject data = resp.optJSONObject("data");
                            if (data == null) {
                                if (callback != null) {
                                    callback.execute(null);
                                }
                                return;
                            }

                            QCLog.d("QCConfigManager", "onSuccess: " + data.toString());
                            String serviceUrl = data.optString("service_url", "");
                            String privacyUrl = data.optString("privacy_url", "");
                            String childrenUrl = data.optString("children_url", "");
                            // Absent URL keys store empty strings and overwrite whatever the prefs
                            // held before.
                            EncryptedPrefs.getInstance().putValue("welcome_agree_svc_protocol_url", serviceUrl);
                            EncryptedPrefs.getInstance().putValue("welcome_agree_privacy_url", privacyUrl);
                            EncryptedPrefs.getInstance().putValue("welcome_agree_children_privacy_url", childrenUrl);
                            // These four go to the singleton's config, while the version fields
                            // below go to this instance's config. The two are the same object only
                            // when fetchAgreement is called on getInstance().
                            ConfigManager.getInstance().getConfig().setLoadingUrl(data.optString("loading_url", ""));
                            ConfigManager.getInstance().getConfig().setImageBgLandUrl(data.optString("image_bg_land_url", ""));
                            ConfigManager.getInstance().getConfig().setImageBgPortUrl(data.optString("image_bg_port_url", ""));
                            ConfigManager.getInstance().getConfig().setImageBgEnabled(data.optBoolean("is_config_image_bg", false));
                            // 设置 privacyVersion
                            int privacyVersion = data.optInt("privacy_version", 0);
                            // An absent version key stores 0.
                            config.setPrivacyVersion(privacyVersion);

                            // 设置 serviceVersion
                            int serviceVersion = data.optInt("service_version", 0);
                            config.setServiceVersion(serviceVersion);

                            //设置childrenVersion
                            int childrenVersion = data.optInt("children_version", 0);
                            config.setChildrenVersion(childrenVersion);

                            // 设置 shareVersion
                            int shareVersion = data.optInt("share_version", 0);
                            config.setShareVersion(shareVersion);

                            if (callback != null) {
                                callback.execute(new Object());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.execute(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.execute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Requests the game config for this game with os=android and hands the reply to
     * ConfigCallback. Every retry runnable calls this method again with the same activity and
     * callback, so each retry rebuilds the URLs and headers and sets state to 1 again.
     */
    public void fetchConfig(final android.app.Activity activity, final AsyncCallback<Object> callback) {
        HashMap<String, Object> queries = new HashMap<String, Object>();
        String gameId = SdkProperties.getProperty("kGameId");
        queries.put("game_id", gameId);
        queries.put("os", "android");
        final String params = QCSdkToolkit.generateUrlParams(queries);

        final String url = String.format("%s?%s", UrlConfig.gameConfigUrl, params);
        final String tertiaryUrl = UrlConfig.tertiaryUrl + "/v3/game/config?" + params;
        final String quaternaryUrl = UrlConfig.quaternaryUrl + "/v3/game/config?" + params;

        HashMap<String, String> headers = null;
        // As in fetchAndroidKey, headers stays null when there is neither a device id nor a
        // non-empty channel mark.
        String deviceId = QCSdkToolkit.getDispatchId();
        if (deviceId != null) {
            headers = new HashMap<>();
            headers.put("X-Device-Id", deviceId);
        }

        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("X-Channel-Mark", channelMark);
        }

        // State 1 is set before the request starts. ConfigCallback later sets 2 on success, and
        // several failure paths set -1.
        config.setState(1);
        QCPlatformEx.getInstance().showLoadingDialog(activity);
        new HttpWrapper().sendWithToast(new String[]{url, tertiaryUrl, quaternaryUrl}, headers, null,
                HttpUtil.Method.GET, new ConfigCallback(this, activity, callback), true);
    }

    public RemoteConfig getConfig() {
        return config;
    }

    /**
     * Settings changed through these setters, with the field defaults in force until a setter
     * runs. ConfigManager.resetSettings swaps in a fresh instance that holds all defaults again.
     * The permission getters return the live lists, so changes a caller makes to them change these
     * settings.
     */
    public static class SdkSettings {
        private int guestMode = 0;

        private boolean loginAfterInit = true;

        private boolean qqSwitch = true;
        private boolean giftSwitch = true;

        private boolean yjSwitch = true;

        private boolean zxSwitch = true;

        private boolean oaidEnabled = true;

        /**
         * Off by default, unlike the switches above, which start true.
         */
        private boolean clearEnabled = false;

        /**
         * putPermission keeps permissionHints and permissions paired by index.
         */
        private ArrayList<String> permissionHints = new ArrayList<String>(2);
        private ArrayList<String> permissions = new ArrayList<String>(2);
        private ArrayList<String> requiredPermissions = new ArrayList<String>(1);
        /**
         * Default 3600, like RemoteConfig's default, but the two thresholds are stored and set
         * separately.
         */
        private long guestThreshold = 3600;
        /**
         * Stays 0 or positive, because setGuestAlertThreshold clamps.
         */
        private long guestAlertThreshold = 0;

        private String gameVersion = null;

        public synchronized String getGameVersion() {
            return gameVersion;
        }

        public synchronized void setGuestMode(int guestMode) {
            this.guestMode = guestMode;
        }

        public synchronized void setGuestAlertThreshold(long threshold) {
            // Negative values become 0, so -30 stores 0 and 30 stores 30.
            guestAlertThreshold = threshold > 0 ? threshold : 0;
        }

        /**
         * The first non-empty value wins. A new key is appended to both lists at the same index,
         * and a repeated key only fills a slot that is null or empty. For example, putPermission("a",
         * "") then putPermission("a", "x") stores "x", and a later putPermission("a", "y") is ignored.
         */
        public void putPermission(String key, String value) {
            if (!permissions.contains(key)) {
                permissions.add(key);
                permissionHints.add(value);
            } else {
                // indexOf finds the key's single slot, since every key is appended only while
                // absent.
                int i = permissions.indexOf(key);
                String tmp = permissionHints.get(i);
                if (TextUtils.isEmpty(tmp)) {
                    permissionHints.set(i, value);
                }
            }
        }

        public synchronized void setClearEnabled(boolean clearEnabled) {
            this.clearEnabled = clearEnabled;
        }

        /**
         * Adds to permissions only and leaves permissionHints unchanged, so hints line up with
         * keys by index only while every key came through putPermission. Returns true when the key
         * was added and false when it was already present.
         */
        public boolean addPermissionIfAbsent(String key) {
            if (!permissions.contains(key)) {
                permissions.add(key);
                return true;
            }

            return false;
        }

        public synchronized long getGuestAlertThreshold() {
            return guestAlertThreshold;
        }

        public synchronized void setGuestThreshold(long threshold) {
            guestThreshold = threshold;
        }

        /**
         * Appends to permissionHints only, with no matching key added to permissions.
         */
        public synchronized void addPermissionHint(String hint) {
            permissionHints.add(hint);
        }

        public synchronized void setLoginAfterInit(boolean enabled) {
            loginAfterInit = enabled;
        }

        public synchronized int getGuestMode() {
            return guestMode;
        }

        /**
         * Duplicates are kept, since there is no presence check here.
         */
        public void addRequiredPermission(String permission) {
            requiredPermissions.add(permission);
        }

        public void setOaidEnabled(boolean enabled) {
            oaidEnabled = enabled;
        }

        public synchronized long getGuestThreshold() {
            return guestThreshold;
        }

        public synchronized void setGameVersion(String version) {
            gameVersion = version;
        }

        public synchronized void setGiftSwitch(boolean show) {
            giftSwitch = show;
        }

        public synchronized void setQqSwitch(boolean show) {
            qqSwitch = show;
        }

        public boolean isOaidEnabled() {
            return oaidEnabled;
        }

        /**
         * Returns the live list, not a copy.
         */
        public synchronized List<String> getPermissionHints() {
            return permissionHints;
        }

        public synchronized void setYjSwitch(boolean shown) {
            yjSwitch = shown;
        }

        public List<String> getPermissions() {
            return permissions;
        }

        public synchronized void setZxSwitch(boolean zxSwitch) {
            this.zxSwitch = zxSwitch;
        }

        public List<String> getRequiredPermissions() {
            return requiredPermissions;
        }

        public synchronized boolean isClearEnabled() {
            return clearEnabled;
        }

        public synchronized boolean isLoginAfterInit() {
            return loginAfterInit;
        }

        public synchronized boolean isGiftSwitch() {
            return giftSwitch;
        }

        public synchronized boolean isQqSwitch() {
            return qqSwitch;
        }

        public synchronized boolean isYjSwitch() {
            return yjSwitch;
        }

        // No init parameter sets these; the defaults keep the full login, agreement and password screens.
        public boolean isCodeLoginOnly() {
            return false;
        }

        public boolean isChildPrivacyHidden() {
            return false;
        }

        public boolean isChangePasswordDisabled() {
            return false;
        }
    }

    /**
     * Server-driven values for the owning ConfigManager, holding the defaults below until
     * ConfigCallback or fetchAgreement writes them. Setters without public are reachable only from
     * this package.
     */
    public class RemoteConfig {
        public int getChildrenVersion() {
            return childrenVersion;
        }
        public void setChildrenVersion(int childrenVersion) {
            this.childrenVersion = childrenVersion;
        }

        /**
         * 0 until the first fetchConfig, which sets 1. ConfigCallback sets 2 once every field is
         * read, and failure paths set -1.
         */
        private int state = 0;
        private boolean defaultEnabled = true;
        private boolean isGuest = false;
        private boolean isIdentify = true;
        private boolean isMobile = true;
        private boolean isActivationCode = false;
        private boolean isService = true;
        /**
         * Replaced only by a positive guest_threshold from the config reply.
         */
        private long guestThreshold = 3600;
        private boolean isSim = true;
        private boolean isQqGroup = true;
        /**
         * -1 matches the value ConfigCallback stores when the id key is absent.
         */
        private long qiyuRobotId = -1;
        private boolean isRobotFirst = true;
        private long qiyuStaffId = -1;
        private long qiyuGroupId = -1;
        private String loadingUrl = "";
        private boolean isImageBgEnabled = false;
        private String imageBgLandUrl = "";
        private String imageBgPortUrl = "";
        private String wechatFollowTip = "";
        private String disableUrl = "";
        private int serviceVersion = 0;
        private int privacyVersion = 0;
        private int childrenVersion = 0;
        private int shareVersion = 0;

        /**
         * Stores any value; ConfigCallback makes the positive check before calling it.
         */
        synchronized void setGuestThreshold(long threshold) {
            guestThreshold = threshold;
        }

        synchronized void setDisableUrl(String url) {
            disableUrl = url;
        }

        synchronized void setIsGuest(boolean isGuest) {
            this.isGuest = isGuest;
        }

        public synchronized boolean isGuest() {
            return isGuest;
        }

        synchronized void setState(int state) {
            this.state = state;
        }

        synchronized void setQiyuGroupId(long groupId) {
            this.qiyuGroupId = groupId;
        }

        synchronized void setImageBgLandUrl(String imageBgLandUrl) {
            // null and empty both become "", as in setLoadingUrl and setImageBgPortUrl, so those
            // three getters never return null.
            this.imageBgLandUrl = TextUtils.isEmpty(imageBgLandUrl) ? "" : imageBgLandUrl;
        }

        synchronized void setIsService(boolean isService) {
            this.isService = isService;
        }

        public synchronized String getDisableUrl() {
            return disableUrl;
        }

        synchronized void setLoadingUrl(String url) {
            loadingUrl = TextUtils.isEmpty(url) ? "" : url;
        }

        synchronized void setIsActivationCode(boolean isActivationCode) {
            this.isActivationCode = isActivationCode;
        }

        synchronized void setPrivacyVersion(int pVersion) {
            this.privacyVersion = pVersion;
        }

        synchronized void setQiyuRobotId(long robotId) {
            this.qiyuRobotId = robotId;
        }

        public void setShareVersion(int shareVersion) {
            this.shareVersion = shareVersion;
        }

        synchronized void setQiyuStaffId(long staffId) {
            this.qiyuStaffId = staffId;
        }

        synchronized void setImageBgPortUrl(String imageBgPortUrl) {
            this.imageBgPortUrl = TextUtils.isEmpty(imageBgPortUrl) ? "" : imageBgPortUrl;
        }

        synchronized void setIsMobile(boolean isMobile) {
            this.isMobile = isMobile;
        }


        public synchronized boolean isMobile() {
            return isMobile;
        }

        synchronized void setServiceVersion(int sVersion) {
            this.serviceVersion = sVersion;
        }

        /**
         * Stored as given, unlike the URL setters above, so a null argument stays null.
         * setDisableUrl behaves the same way.
         */
        synchronized void setWechatFollowTip(String wechatFollowTip) {
            this.wechatFollowTip = wechatFollowTip;
        }

        synchronized void setIsIdentify(boolean isIdentify) {
            this.isIdentify = isIdentify;
        }

        public synchronized boolean isIdentify() {
            return isIdentify;
        }

        public synchronized long getGuestThreshold() {
            return guestThreshold;
        }

        public void setIsQqGroup(boolean isQqGroup) {
            this.isQqGroup = isQqGroup;
        }

        /**
         * Package-private, so only code in this package can read the state.
         */
        synchronized int getState() {
            return state;
        }

        public void setIsSim(boolean isSim) {
            this.isSim = isSim;
        }

        public synchronized String getImageBgLandUrl() {
            return imageBgLandUrl;
        }

        synchronized void setImageBgEnabled(boolean imageBgEnabled) {
            isImageBgEnabled = imageBgEnabled;
        }

        public synchronized String getLoadingUrl() {
            return loadingUrl;
        }

        synchronized void setRobotFirst(boolean robotFirst) {
            isRobotFirst = robotFirst;
        }

        public synchronized String getImageBgPortUrl() {
            return imageBgPortUrl;
        }

        public synchronized int getPrivacyVersion() {
            return privacyVersion;
        }

        public synchronized long getQiyuGroupId() {
            return qiyuGroupId;
        }

        public synchronized long getQiyuRobotId() {
            return qiyuRobotId;
        }

        public synchronized int getServiceVersion() {
            return serviceVersion;
        }

        public synchronized String getWechatFollowTip() {
            return wechatFollowTip;
        }

        public synchronized boolean isService() {
            return isService;
        }

        public synchronized boolean isImageBgEnabled() {
            return isImageBgEnabled;
        }

        public boolean isQqGroup() {
            return isQqGroup;
        }

        public synchronized boolean isRobotFirst() {
            return isRobotFirst;
        }

        public boolean isSim() {
            return isSim;
        }

        // The config has no field for it: the bind prompt on back comes only with forceBind.
        public boolean isBindRequired() {
            return false;
        }
    }
}
