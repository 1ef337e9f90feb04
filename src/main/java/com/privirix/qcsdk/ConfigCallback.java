/*
 * Handles the reply to the game config request sent by ConfigManager.fetchConfig and copies fields
 * of the reply's data object into the manager's RemoteConfig. Both methods first close the loading
 * dialog. Failure paths then show a dialog whose retry task calls fetchConfig again through the
 * *Ui and *Task runnables. Each of those runnables holds this callback to get back to the manager,
 * activity and caller callback. The caller's AsyncCallback is called only on success, with a new
 * non-null Object, after state is set to 2.
 */
package com.privirix.qcsdk;

import android.app.Activity;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.ServerApiHelper;
import com.privirix.qcsdk.util.ToastUtil;

import org.json.JSONObject;

class ConfigCallback implements HttpUtil.Callback {
    /**
     * These three fields let the retry runnables call configManager.fetchConfig(activity,
     * callback) with the same arguments as the first request.
     */
    final ConfigManager configManager;
    final Activity activity;
    final AsyncCallback callback;

    ConfigCallback(ConfigManager configManager, android.app.Activity activity, AsyncCallback callback) {
        this.configManager = configManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String errorContentType, Exception e) {
        QCPlatformEx.getInstance().dismissLoadingDialog(activity);

        QCSdkToolkit.printHttpError("QCConfigManager", code, errorContentType, e);

        // -1 marks this failed fetch, and fetchConfig sets it back to 1 if the user retries.
        configManager.config.setState(-1);
        // NetworkRetryUi and OpenSettingsUi are passed in the same order as the qc_sdk_retry and
        // qc_sdk_to_set labels, and only NetworkRetryUi leads back to fetchConfig.
        ToastUtil.showConfirmDialog(activity,
                CtxUtil.getLocalizedString(R.string.qc_sdk_network_error_title),
                CtxUtil.getLocalizedString(R.string.qc_sdk_network_error),
                CtxUtil.getLocalizedString(R.string.qc_sdk_retry),
                CtxUtil.getLocalizedString(R.string.qc_sdk_to_set),
                new NetworkRetryUi(this),
                new OpenSettingsUi(this),
                false);
    }

    @Override
    public void onSuccess(String response) {
        QCPlatformEx.getInstance().dismissLoadingDialog(activity);

        // A null or non-200 reply shows a dialog, after which DataRetryUi refetches. Unparsable
        // JSON, or a 200 reply without data, goes to DataIllegalUi instead.
        JSONObject data = configManager.parseResponse(activity, response, R.string.qc_sdk_login_server_data_illegal, new DataRetryUi(this), new DataIllegalUi(this));
        if (data == null) {
            return;
        }

        try {
            QCLog.d("QCConfigManager", "onSuccess: " + data.toString());
            // The null fallback makes an absent qrcode_url reach setQrcodeUrl as null.
            String qrcodeUrl = data.optString("qrcode_url", null);
            ServerApiHelper.setQrcodeUrl(qrcodeUrl);
            // These four getBoolean reads have no default, so a missing or unreadable key throws
            // into the catch below, and setQrcodeUrl and any earlier setters in this block keep
            // what they already stored.
            configManager.config.setIsGuest(data.getBoolean("is_guest"));
            configManager.config.setIsIdentify(data.getBoolean("is_identify"));
            configManager.config.setIsMobile(data.getBoolean("is_mobile"));
            configManager.config.setIsActivationCode(data.getBoolean("is_activation_code"));
            // Absent keys default to true here, the same as RemoteConfig's own defaults.
            configManager.config.setIsService(data.optBoolean("is_service", true));
            configManager.config.setIsSim(data.optBoolean("is_sim", true));
            configManager.config.setIsQqGroup(data.optBoolean("is_qq_group", true));
            long guestThreshold = data.optLong("guest_threshold", 0);
            // Only a positive value replaces the stored threshold, so an absent, 0 or negative
            // value keeps the earlier one (3600 by default).
            if (guestThreshold > 0) {
                configManager.config.setGuestThreshold(guestThreshold);
            }

            // -1 is both the absent-key result and RemoteConfig's default for these ids, and the
            // optInt read is tried only when optLong gave -1. For example, {"qiyu_robotid": 42}
            // stores 42 and a missing key stores -1.
            long qiyuRobotId = data.optLong("qiyu_robotid", -1);
            qiyuRobotId = qiyuRobotId == -1 ? data.optInt("qiyu_robotid", -1) : qiyuRobotId;
            configManager.config.setQiyuRobotId(qiyuRobotId);

            long qiyuGroupId = data.optLong("qiyu_groupid", -1);
            qiyuGroupId = qiyuGroupId == -1 ? data.optInt("qiyu_groupid", -1) : qiyuGroupId;
            configManager.config.setQiyuGroupId(qiyuGroupId);

            long qiyuStaffId = data.optLong("qiyu_staffid", -1);
            qiyuStaffId = qiyuStaffId == -1 ? data.optInt("qiyu_staffid", -1) : qiyuStaffId;
            configManager.config.setQiyuStaffId(qiyuStaffId);

            boolean isRobotFirst = data.optBoolean("qiyu_robotfirst", true);
            configManager.config.setRobotFirst(isRobotFirst);

            String wechatFollowTip = data.optString("wechat_follow_tip", "");
            configManager.config.setWechatFollowTip(wechatFollowTip);

            String disableUrl = data.optString("disable_url", "");
            configManager.config.setDisableUrl(disableUrl);

            configManager.config.setLoadingUrl(data.optString("loading_url", ""));

            configManager.config.setImageBgLandUrl(data.optString("image_bg_land_url", ""));
            configManager.config.setImageBgPortUrl(data.optString("image_bg_port_url", ""));
            configManager.config.setImageBgEnabled(data.optBoolean("is_config_image_bg", false));

            // 设置 privacyVersion
            int privacyVersion = data.optInt("privacy_version", 0);
            configManager.config.setPrivacyVersion(privacyVersion);

            // 设置 serviceVersion
            int serviceVersion = data.optInt("service_version", 0);
            configManager.config.setServiceVersion(serviceVersion);

            //设置childrenVersion
            int childrenVersion = data.optInt("children_version", 0);
            configManager.config.setChildrenVersion(childrenVersion);

            // 设置 shareVersion
            int shareVersion = data.optInt("share_version", 0);
            configManager.config.setShareVersion(shareVersion);

            configManager.config.setState(2);
            if (callback != null) {
                callback.execute(new Object());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // ExceptionRetryUi refetches without setting state to -1, so state stays at the 1 that
            // fetchConfig set until the new request starts.
            QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_login_server_data_illegal), new ExceptionRetryUi(this));
        }
    }
}
