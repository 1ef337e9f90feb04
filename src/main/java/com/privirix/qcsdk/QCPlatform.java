/*
 * Static entry points and a singleton facade through which a game calls the SDK. checkPrivacy and
 * initSDK run on the activity's UI thread, store the activity in the singleton, validate the app
 * id with a tag naming the caller, and then hand off to the matching QCPlatformEx method. Every
 * other instance method forwards to the QCPlatformEx singleton, passing the stored activity where
 * the target takes one. Those calls therefore rely on one of the two static entry points having
 * run first.
 */
package com.privirix.qcsdk;

import android.app.Activity;
import android.app.Application;

import com.privirix.qcsdk.config.QCSdkUIConfig;
import com.privirix.qcsdk.misc.HttpReqFailCb;
import com.privirix.qcsdk.misc.QCSDKCallback;
import com.privirix.qcsdk.util.AppIdValidator;

/**
 * 渠道平台接口类
 */
public class QCPlatform {
    /**
     * Created eagerly at class load, so getInstance never returns null and all callers share the
     * mActivity below.
     */
    private static QCPlatform sInstance = new QCPlatform();

    //主界面
    private Activity mActivity = null;

    private static final String TAG = "QCPlatform";

    public static QCPlatform getInstance() {
        return QCPlatform.sInstance;
    }

    /**
     * Only called from the runnables in checkPrivacy and initSDK; a later call overwrites the
     * activity, and every forwarding method then uses the new one.
     */
    protected void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * 准备进入游戏前检查
     */
    public static void checkPrivacy(
            final Activity activity,
            final String appId,
            final QCSDKCallback qCPlatformListener) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it, so from another thread mActivity may still be unset when this method returns; inside
        // the block the activity is stored before validation and the hand-off.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCPlatform.getInstance().init(activity);
                AppIdValidator.validateGameConfig(activity, appId, "checkPrivacy");
                QCPlatformEx.getInstance().checkPrivacy(activity, appId, qCPlatformListener);
            }
        });
    }

    /**
     * 开始初始化SDK
     *
     * @param activity 游戏的主activity
     * @param appId  在提供的参数中的appId字段
     * @param qCPlatformListener JAVA层回调
     */
    public static void initSDK(
            final Activity activity,
            final String appId,
            final QCSDKCallback qCPlatformListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCPlatform.getInstance().init(activity);
                AppIdValidator.validateGameConfig(activity, appId, "initSDK");
                QCPlatformEx.getInstance().init(activity, appId, qCPlatformListener);
            }
        });
    }

    /**
     * QCPlatformEx.isInner calls getApplicationContext on the activity passed, so this needs
     * mActivity set by checkPrivacy or initSDK first.
     */
    public boolean isInner() {
        return QCPlatformEx.getInstance().isInner(mActivity);
    }

    /**
     * 获取游客登陆剩余时长
     */
    public long getGuestTimeLeft() {
        return QCPlatformEx.getInstance().getGuestTimeLeft();
    }

    /**
     * 获取客服未读消息数
     */
    public int getServiceMsgUnreadCount() {
        return QCPlatformEx.getInstance().getServiceMsgUnreadCount();
    }

    /**
     * 获取玩家平台渠道标识
     *
     * @return 渠道标识
     */
    public int getUserChannelMark() {
        return QCPlatformEx.getInstance().getUserChannelMark(mActivity);
    }

    /**
     * 用户登录
     */
    public void login(final String params) {
        QCPlatformEx.getInstance().login(mActivity, params);
    }

    /**
     * 打开直播间
     */
    public void openLiveRoom(final String orderId, final String roomChannelCode) {
        // The two-argument form sends roomChannelCode into QCPlatformEx's requestParams position.
        QCPlatformEx.getInstance().openLiveRoom(mActivity, orderId, roomChannelCode);
    }

    /**
     * 打开直播间
     */
    public void openLiveRoom(final String orderId, final String extraParams, final String roomChannelCode) {
        // Arguments map by position: extraParams becomes requestParams and roomChannelCode becomes
        // roleInfoForGameRoom in QCPlatformEx.
        QCPlatformEx.getInstance().openLiveRoom(mActivity, orderId, extraParams, roomChannelCode);
    }

    /**
     * 上报游戏内事件
     */
    public void logCustomEvent(final String submitGameInfo) {
        // Like getGuestTimeLeft, getServiceMsgUnreadCount, getAge and the setters, this takes no
        // activity, so at this layer it does not depend on mActivity being set.
        QCPlatformEx.getInstance().logCustomEvent(submitGameInfo);
    }

    /**
     * 获取玩家年龄段
     */
    public int getAge() {
        return QCPlatformEx.getInstance().getAge();
    }

    /**
     * 支付流程
     */
    public void pay(final String jsonParams) {
        QCPlatformEx.getInstance().pay(mActivity, jsonParams);
    }

    /**
     * 登出
     */
    public void logout() {
        QCPlatformEx.getInstance().logout(mActivity);
    }

    /**
     * 静默登出
     */
    public void silentLogout() {
        QCPlatformEx.getInstance().silentLogout(mActivity);
    }

    /**
     * 显示用户中心
     */
    public void showUserCenter() {
        QCPlatformEx.getInstance().showUserCenter(mActivity);
    }

    /**
     * 调起小程序
     */
    public void launchMiniProgram(final String miniProgramId, final String miniProgramPath) {
        QCPlatformEx.getInstance().launchMiniProgram(mActivity, miniProgramId, miniProgramPath);
    }

    public void bindAccount() {
        QCPlatformEx.getInstance().bindAccount(mActivity);
    }

    public void changePassword() {
        QCPlatformEx.getInstance().changePassword(mActivity);
    }

    public void joinQQGroup() {
        QCPlatformEx.getInstance().joinQQGroup(mActivity);
    }

    public void realNameAuth() {
        QCPlatformEx.getInstance().realNameAuth(mActivity);
    }

    /**
     * 打开客服聊天
     */
    public void openServiceChat() {
        QCPlatformEx.getInstance().openServiceChat(mActivity);
    }

    public void setGameRidName(final String gameRid) {
        QCPlatformEx.getInstance().setGameRidName(gameRid);
    }

    public void setCustomUIWithConfig(final QCSdkUIConfig uiConfig) {
        QCPlatformEx.getInstance().setCustomUIWithConfig(uiConfig);
    }

    public void playVideoAd(final String codeId) {
        QCPlatformEx.getInstance().playVideoAd(mActivity, codeId);
    }

    public void setHttpReqFailCb(HttpReqFailCb cb) {
        QCPlatformEx.getInstance().setHttpReqFailCb(cb);
    }

    public void openAppPage(final String url, final HttpReqFailCb cb) {
        // url fills QCPlatformEx's content parameter; the four-argument form below passes url and
        // pageCode as url and content.
        QCPlatformEx.getInstance().openAppPage(mActivity, url, cb);
    }

    public void openAppPage(final String url, final String pageCode, final HttpReqFailCb cb) {
        QCPlatformEx.getInstance().openAppPage(mActivity, url, pageCode, cb);
    }

    /**
     * Returns null until checkPrivacy or initSDK has run its UI-thread block.
     */
    public Activity getGameMainActivity() {
        return mActivity;
    }

    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        // Forwards permission results with the stored activity; QCPlatform has no wrapper for
        // onActivityResult, which only QCPlatformEx exposes.
        QCPlatformEx.getInstance().onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }

    public void onDestroy() {
        // Ends in QCSdkMain.onExitGame through QCPlatformEx.onDestroy.
        QCPlatformEx.getInstance().onDestroy(mActivity);
    }

    public void onResume() {
        QCPlatformEx.getInstance().onResume(mActivity);
    }

    public void onPause() {
        QCPlatformEx.getInstance().onPause(mActivity);
    }

    /**
     * Takes the Application directly, so it does not need mActivity and can be called before any
     * activity exists.
     */
    public void onAppCreate(Application gameApplication) {
        QCPlatformEx.getInstance().onAppCreate(gameApplication);
    }

    public void onAppTerminate(final Application gameApplication) {
        // Ends in QCSdkMain.unregisterLifecycle through QCPlatformEx.
        QCPlatformEx.getInstance().onAppTerminate(gameApplication);
    }
}
