/*
 * Unity activity that answers the native calls declared in IUnityMethodReceiver, tagging each
 * override with the same number, 100 to 128. Version and uptime queries go to the package manager
 * and system clock, and device, clipboard and toast work goes to the util classes. Login, payment,
 * exit and the other platform hooks have empty bodies here, and the Can/IsShow getters return
 * fixed flags, so a platform subclass can override any of them. The user ID, age and holiday
 * fields are protected state that the getters return and that subclasses can fill.
 */
package com.jalvevel.game;

import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;
import com.jalvevel.util.ClipboardUtil;
import com.jalvevel.util.DeviceUtil;

public class BasicGameActivity extends UnityPlayerActivity implements IUnityMethodReceiver {
    protected static String LOG_TAG = "AresVirus2";

    /**
     * Holds what SetUserID receives from Unity; no getter in this class returns it.
     */
    protected String m_szUserID = "";
    /**
     * Zero unless a subclass assigns it; GetAge hands it over unchanged.
     */
    protected int m_nAge = 0;
    /**
     * Starts true, so IsHoliday reports a holiday until a subclass changes it.
     */
    protected boolean m_bIsHoliday = true;


    @Override
    //编号: 100
    //获取程序版本名称
    public String GetBuildVersionName() {
        // Stays empty when the app's own package cannot be found.
        String szVersionName = "";
        try {
            // Flags 0 are enough here because versionName is part of the basic package info.
            szVersionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return szVersionName;
    }

    @Override
    //编号: 101
    public int GetBuildVersionCode() {
        // Zero is returned if the package lookup throws.
        int nVersionCode = 0;
        try {
            nVersionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return nVersionCode;
    }

    @Override
    //编号: 102
    //加QQ群
    public void JoinQQGroup() {

    }

    @Override
    //编号: 103
    //能否调用 JoinQQGroup
    public boolean CanShowJoinQQGroup() {
        return true;
    }

    @Override
    //编号: 104
    //请求商店给予评论
    public void RequestCommentInStore() {

    }

    @Override
    //编号: 105
    //进入客服页面
    public void ShowContact_Service() {

    }

    @Override
    //编号: 106
    //能否调用 ShowContact_Service
    public boolean CanShowContact_Service() {
        return true;
    }

    @Override
    //编号: 107
    //设置玩家UserID
    public void SetUserID(String szUserID) {
        m_szUserID = szUserID;
    }

    @Override
    //编号: 108
    //获取玩家的年龄
    public int GetAge() {
        return m_nAge;
    }

    @Override
    //编号: 109
    //是否是节假日
    public boolean IsHoliday() {
        return m_bIsHoliday;
    }

    @Override
    //编号: 110
    //获取用户识别码
    public String GetIMEI() {
        // The value is DeviceUtil's MD5 hex of the Android ID followed by the serial number, or
        // empty when both parts are empty.
        return DeviceUtil.GetIMEI();
    }

    @Override
    //编号: 111
    //获取渠道ID
    public int GetChannelID() {
        // Fixed channel number for this build; a platform subclass returns its own.
        return 111;
    }

    @Override
    //编号: 112
    //用于验证登录的额外参数(平台特定)
    public String GetDataBeforeLogin() {
        return "";
    }

    @Override
    //编号: 113
    //登录后,平台返回给Unity的数据(平台特定)
    public void ReceiveDataAfterLogin(String szData) {

    }

    @Override
    //编号: 114
    //登出帐号(平台特定)
    public void RequestLogout() {

    }

    @Override
    //编号: 115
    //发起登录
    public void RequestLogin() {

    }

    @Override
    //编号: 116
    //能否调用 RequestLogout
    public boolean IsShowLogout() {
        return false;
    }

    @Override
    //编号: 117
    //发起支付
    public void RequestPay(String szPayData, int nPrice) {

    }

    @Override
    //编号: 118
    //用于支付的额外参数(平台特定)
    public String GetDataBeforePay() {
        return "";
    }

    @Override
    //编号: 119
    //从平台获取支付请求的结果
    public void ReceiveDataAfterPay(String szResult) {

    }

    @Override
    //编号: 120
    //获取设定值 Service的Host
    public String GetServerIP() {
        // Host string with scheme and port that Unity uses as the service address.
        return "http://203.0.113.1:40060";
    }

    @Override
    //编号: 121
    //获取用户昵称
    public String GetNickName() {
        return "";
    }

    @Override
    //编号: 122
    //查看用户中心
    public void RequestShowUserCenter() {

    }

    @Override
    //编号: 123
    //能否调用 RequestShowUserCenter
    public boolean IsShowUserCenter() {
        return false;
    }

    @Override
    //编号: 124
    //能否显示用户中心
    public boolean CanShowUserCenter() {
        return true;
    }

    @Override
    //编号: 125
    //退出游戏
    public void RequestExit() {

    }

    @Override
    //编号: 126
    //显示小黑条消息
    public void ShowToast(String szMsg) {
        // Uses the application context and the long display duration.
        Toast.makeText(getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    //编号: 127
    //复制文本到剪切板
    public void CopyTextToClipboard(String szText) {
        ClipboardUtil.CopyText(szText);
    }

    @Override
    //编号: 128
    //手机开机后过去的时间(秒)
    public int GetTimeSincePhoneLaunch() {
        // elapsedRealtime counts milliseconds since boot, sleep included; dividing by 1000 drops
        // the fraction, so 3,725,400 ms becomes 3725 seconds.
        return (int)(SystemClock.elapsedRealtime() / 1000);
    }
}
