/*
 * Declares the calls the Unity side makes into Android, each numbered 100 to 128 in its comment,
 * and BasicGameActivity implements every one. Getters hand values to Unity, Request methods start
 * platform actions, and Can/IsShow methods let Unity ask whether an action should be offered.
 * Login and payment each have a data-before getter, a request method and a receive-after method.
 */
package com.jalvevel.game;

/**
 * Keep each number here equal to the tag on the matching override in BasicGameActivity, so the two
 * lists can be matched by number.
 */
public interface IUnityMethodReceiver {

    //100
    //获取程序版本名称, 提供给Unity
    public String GetBuildVersionName();

    //101
    //获取程序版本号, 提供给Unity
    public int GetBuildVersionCode();

    //102
    //发起加QQ群请求
    public void JoinQQGroup();

    //103
    //是否能显示 JoinQQGroup
    public boolean CanShowJoinQQGroup();

    //104
    //发起商店评论请求
    public void RequestCommentInStore();

    //105
    //显示联系客服
    public void ShowContact_Service();

    //106
    //是否能调用 ShowContact_Service
    public boolean CanShowContact_Service();

    //107
    //给Android设置玩家的UserID
    public void SetUserID(String szUserID);

    //108
    //获取玩家的年龄
    public int GetAge();

    //109
    //获取今天是否是节假日
    public boolean IsHoliday();

    //110
    //获取用户识别码
    public String GetIMEI();

    //111
    //获取渠道ID
    public int GetChannelID();

    //112
    //用于验证登录的额外参数(平台特定)
    public String GetDataBeforeLogin();

    //113
    //登录后,平台返回给Unity的数据(平台特定)
    public void ReceiveDataAfterLogin(String szData);

    //114
    //登出帐号(平台特定)
    public void RequestLogout();

    //115
    //发起登陆
    public void RequestLogin();

    //116
    //能否调用 RequestLogout
    public boolean IsShowLogout();

    //117
    //发起支付
    public void RequestPay(String szPayData, int nPrice);

    //118
    //用于支付的额外参数(平台特定)
    public String GetDataBeforePay();

    //119
    //从平台获取支付请求的结果
    public void ReceiveDataAfterPay(String szData);

    //120
    //获取设定值 Service的Host
    public String GetServerIP();

    //121
    //获取用户昵称
    public String GetNickName();

    //122
    //查看用户中心
    public void RequestShowUserCenter();

    //123
    //能否调用 RequestShowUserCenter
    public boolean IsShowUserCenter();

    //124
    //能否显示用户中心
    public boolean CanShowUserCenter();

    //125
    //退出游戏
    public void RequestExit();

    //126
    //显示小黑条消息
    public void ShowToast(String szMsg);

    //127
    //复制文本到剪切板
    public void CopyTextToClipboard(String szText);

    //128
    //手机开机后过去的时间(秒)
    public int GetTimeSincePhoneLaunch();
}
