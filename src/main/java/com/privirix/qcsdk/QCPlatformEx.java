/*
 * A stateless singleton that turns each SDK operation into one call on QCSdkMain's singleton, or,
 * for isInner, logCustomEvent and playVideoAd, on PluginDelegate's. It holds no activity of its
 * own: methods that need one take it as a parameter, which QCPlatform fills with its stored main
 * activity. Many methods are renamed on the way, so the QCSdkMain method reached is not always the
 * one the name suggests. Some members, such as the toast, report and loading-dialog methods, have
 * no QCPlatform wrapper.
 */
package com.privirix.qcsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.privirix.qcsdk.config.QCSdkUIConfig;
import com.privirix.qcsdk.misc.HttpReqFailCb;
import com.privirix.qcsdk.misc.QCSDKCallback;
import com.privirix.qcsdk.plugin.PluginDelegate;
import com.privirix.qcsdk.service.HeartBeatCallback;

/**
 * 渠道平台接口类
 */
public class QCPlatformEx {
    /**
     * Created eagerly and never replaced, so every getInstance call returns the same object.
     */
    private static QCPlatformEx sInstance = new QCPlatformEx();

    public static QCPlatformEx getInstance() {
        return QCPlatformEx.sInstance;
    }

    /**
     * 检测是否需要打开隐私，app是否同意隐私
     *
     * @param activity       游戏的主activity
     * @param platformListener JAVA层回调
     */
    public void checkPrivacy(final Activity activity,
                             final String appId,
                             final QCSDKCallback platformListener) {
        QCSdkMain.getInstance().checkPrivacy(activity, appId, platformListener);
    }

    /**
     * 开始初始化SDK
     *
     * @param activity 游戏的主activity
     * @param platformListener JAVA层回调
     */
    public void init(Activity activity, String appId, QCSDKCallback platformListener) {
        // Always passes false as initSdk's last argument; callers of init cannot change it.
        QCSdkMain.getInstance().initSdk(activity, appId, platformListener, false);
    }

    public boolean isInner(Activity activity) {
        // Passes the application context rather than the activity itself, so activity must be
        // non-null.
        return PluginDelegate.getInstance().isInner(activity.getApplicationContext());
    }

    /**
     * 获取游客登陆剩余时长
     */
    public long getGuestTimeLeft() {
        // Guest time left is answered by QCSdkMain.getRemainingPlayTime.
        return QCSdkMain.getInstance().getRemainingPlayTime();
    }

    /**
     * 获取客服未读消息数
     */
    public int getServiceMsgUnreadCount() {
        return QCSdkMain.getInstance().getServiceMsgUnreadCount();
    }

    /**
     * 获取玩家平台渠道标识
     *
     * @return 渠道标识
     */
    public int getUserChannelMark(Context context) {
        // QCPlatform passes its stored activity here as the Context.
        return QCSdkMain.getInstance().getUserChannelMark(context);
    }

    /**
     * 用户登录
     */
    public void login(final Activity activity, final String params) {
        QCSdkMain.getInstance().loginWithParams(activity, params);
    }

    /**
     * 上报游戏内事件
     */
    public void logCustomEvent(final String submitGameInfo) {
        PluginDelegate.getInstance().logCustomEvent(submitGameInfo);
    }

    /**
     * 获取玩家年龄段
     */
    public int getAge() {
        return QCSdkMain.getInstance().getAge();
    }

    public void showLoadingDialog(final Activity activity) {
        QCSdkMain.getInstance().showLoadingDialog(activity);
    }

    public void dismissLoadingDialog(final Activity activity) {
        // Pairs with showLoadingDialog above but calls QCSdkMain.dismissLoading.
        QCSdkMain.getInstance().dismissLoading(activity);
    }

    /**
     * 支付流程
     */
    public void pay(final Activity activity, final String jsonParams) {
        // jsonParams is passed to QCSdkMain.pay as given; nothing at this layer parses or checks
        // it.
        QCSdkMain.getInstance().pay(activity, jsonParams);
    }

    /**
     * 登出
     */
    public void logout(final Activity activity) {
        QCSdkMain.getInstance().logout(activity);
    }

    /**
     * 静默登出
     */
    public void silentLogout(final Activity activity) {
        QCSdkMain.getInstance().silentLogout(activity);
    }

    /**
     * 显示用户中心
     */
    public void showUserCenter(final Activity activity) {
        // Reaches QCSdkMain.openUserCenter.
        QCSdkMain.getInstance().openUserCenter(activity);
    }

    /**
     * 客服功能是否开启
     */
    public boolean isCustomerServiceOn() {
        return QCSdkMain.getInstance().isCustomerServiceOn();
    }

    /**
     * 调起小程序
     */
    public void launchMiniProgram(final Activity activity, final String miniProgramId,
                                  final String miniProgramPath) {
        QCSdkMain.getInstance().launchMiniProgram(activity, miniProgramId, miniProgramPath);
    }

    public void bindAccount(final Activity activity) {
        // The one-argument form calls showBindDialog, while the overload below calls
        // showRegisterBind with isBackToUserCenter, so the two forms reach different QCSdkMain
        // methods.
        QCSdkMain.getInstance().showBindDialog(activity);
    }

    public void bindAccount(final Activity activity, final boolean isBackToUserCenter) {
        QCSdkMain.getInstance().showRegisterBind(activity, isBackToUserCenter);
    }

    public void changePassword(final Activity activity) {
        // Same split as bindAccount: this calls showChangePassword, while the overload calls
        // showChangePasswordDialog.
        QCSdkMain.getInstance().showChangePassword(activity);
    }

    public void changePassword(final Activity activity, final boolean isBackToUserCenter) {
        QCSdkMain.getInstance().showChangePasswordDialog(activity, isBackToUserCenter);
    }

    public void joinQQGroup(final Activity activity) {
        QCSdkMain.getInstance().joinQQGroup(activity);
    }

    public void realNameAuth(final Activity activity) {
        QCSdkMain.getInstance().showRealNameAuth(activity);
    }

    /**
     * 打开直播间
     */
    public void openLiveRoom(final Activity activity, final String orderId,
                             final String requestParams) {
        // QCPlatform's two-argument openLiveRoom arrives here with roomChannelCode as
        // requestParams.
        QCSdkMain.getInstance().openLiveRoom(activity, orderId, requestParams);
    }

    /**
     * 打开直播间
     */
    public void openLiveRoom(final Activity activity, final String orderId,
                             final String requestParams, final String roleInfoForGameRoom) {
        // QCPlatform's three-argument openLiveRoom fills requestParams with extraParams and
        // roleInfoForGameRoom with roomChannelCode.
        QCSdkMain.getInstance().openLiveRoom(activity, orderId, requestParams, roleInfoForGameRoom);
    }

    /**
     * 添加玩家任务
     */
    public void addPlayerTask(final Activity activity,
                              final String gameInfo,
                              final HeartBeatCallback appCallback) {
        // Sends gameInfo to QCSdkMain.submitPlayerEvent; like reportLogin and reportLogout, it
        // returns nothing and hands appCallback to QCSdkMain with the request.
        QCSdkMain.getInstance().submitPlayerEvent(activity, gameInfo, appCallback);
    }

    /**
     * 上报登录
     */
    public void reportLogin(final Activity activity,
                            final HeartBeatCallback appCallback) {
        QCSdkMain.getInstance().reportLogin(activity, appCallback);
    }

    /**
     * 上报登出
     */
    public void reportLogout(final Activity activity,
                             final HeartBeatCallback appCallback) {
        QCSdkMain.getInstance().reportLogout(activity, appCallback);
    }

    /**
     * 打开客服聊天
     */
    public void openServiceChat(final Activity activity) {
        QCSdkMain.getInstance().openServiceChat(activity);
    }

    /**
     * 弹窗显示消息
     */
    public void dialogToMessage(final Activity activity, final CharSequence content) {
        QCSdkMain.getInstance().showMessage(activity, content);
    }

    /**
     * 弹窗显示消息
     */
    public void dialogToMessage(final Activity activity,
                                final CharSequence content, final Runnable callback) {
        // This overload passes the callback on to showMessage, while the two-argument form calls
        // showMessage without one.
        QCSdkMain.getInstance().showMessage(activity, content, callback);
    }

    /**
     * toast 提示
     */
    public void toastMessage(final CharSequence content) {
        // The toast methods differ only in which QCSdkMain method they reach: showToast,
        // showWelcomeToast or showCenterToast, with duration overloads for the plain and centred
        // forms.
        QCSdkMain.getInstance().showToast(content);
    }

    /**
     * 欢迎 toast 提示
     */
    public void welcomeToastMessage(final CharSequence content) {
        QCSdkMain.getInstance().showWelcomeToast(content);
    }

    /**
     * 居中 toast 提示
     */
    public void toastMessageCenter(final CharSequence content) {
        QCSdkMain.getInstance().showCenterToast(content);
    }

    public void toastMessage(final CharSequence content, final int duration) {
        QCSdkMain.getInstance().showToast(content, duration);
    }

    public void toastMessageCenter(final CharSequence content, final int duration) {
        QCSdkMain.getInstance().showCenterToast(content, duration);
    }

    public void dismissQuickLoginLoading(final Activity activity) {
        // Reaches QCSdkMain.dismissQuickLoginAuth.
        QCSdkMain.getInstance().dismissQuickLoginAuth(activity);
    }

    /**
     * 改变顶层panel的UI设计
     */
    public void setCustomUIWithConfig(final QCSdkUIConfig uiConfig) {
        // Calls QCSdkMain.setUiConfig; getCustomUIWithConfig below calls QCSdkMain.getUiConfig.
        QCSdkMain.getInstance().setUiConfig(uiConfig);
    }

    public QCSdkUIConfig getCustomUIWithConfig() {
        return QCSdkMain.getInstance().getUiConfig();
    }

    public void setGameRidName(final String gameRid) {
        QCSdkMain.getInstance().setGameRid(gameRid);
    }

    public void debugClearData() {
        // Calls QCSdkMain.resetState; QCPlatform exposes no wrapper for it.
        QCSdkMain.getInstance().resetState();
    }

    public void playVideoAd(final Activity activity, final String codeId) {
        // Video ads go to PluginDelegate rather than QCSdkMain.
        PluginDelegate.getInstance().playVideoAd(activity, codeId);
    }

    public void callback(final int type, final int state, final String gameParams) {
        // Hands type, state and gameParams unchanged to QCSdkMain.notifyCallback.
        QCSdkMain.getInstance().notifyCallback(type, state, gameParams);
    }

    public boolean isPrivacyChecked() {
        // Reads the mLocalPrivacyChecked field directly instead of through a method, returning its
        // value at the moment of the call.
        return QCSdkMain.getInstance().mLocalPrivacyChecked;
    }

    public void setHttpReqFailCb(HttpReqFailCb cb) {
        // QCPlatform.setHttpReqFailCb ends here, and nothing is stored in this class; cb goes to
        // QCSdkMain.setHttpFailCallback.
        QCSdkMain.getInstance().setHttpFailCallback(cb);
    }

    public void openAppPage(Activity activity, String content, HttpReqFailCb cb) {
        // The three-argument form goes to sendHttpRequest, and QCPlatform's url arrives
        // here as content.
        QCSdkMain.getInstance().sendHttpRequest(activity, content, cb);
    }

    public void openAppPage(Activity activity, String url, String content, HttpReqFailCb cb) {
        // QCPlatform's four-argument openAppPage passes its pageCode here as content.
        QCSdkMain.getInstance().sendHttpRequest(activity, url, content, cb);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        QCSdkMain.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onDestroy(final Activity activity) {
        // Host onDestroy is mapped to QCSdkMain.onExitGame.
        QCSdkMain.getInstance().onExitGame(activity);
    }

    public void onResume(final Activity activity) {
        // QCPlatform calls onResume and onPause with its stored main activity.
        QCSdkMain.getInstance().onResume(activity);
    }

    public void onPause(final Activity activity) {
        QCSdkMain.getInstance().onPause(activity);
    }

    public void onAppCreate(Application gameApplication) {
        QCSdkMain.getInstance().onAppCreate(gameApplication);
    }

    public void onAppTerminate(final Application gameApplication) {
        // Application termination reaches QCSdkMain.unregisterLifecycle.
        QCSdkMain.getInstance().unregisterLifecycle(gameApplication);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // QCPlatform has no onActivityResult wrapper, so within these classes this is the only
        // path that passes activity results to QCSdkMain.
        QCSdkMain.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
