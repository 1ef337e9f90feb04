/*
 * Passes platform results from Java into Unity by calling UnitySendMessage on the scene object
 * named UnityMethodReceiver, with one string per call; the callbacks are numbered 201 to 207.
 */
package com.jalvevel.game;

import com.unity3d.player.UnityPlayer;

/**
 * Payment success, failure and cancel all target the same Unity method, OnSDKPayCallback, so only
 * the string tells Unity which outcome it is; OnSwitchAccountCallback sends nothing.
 */
public class UnityMethodSender {

    //201 登陆
    public static void OnLoginCallback(String szPlatformLoginCallbackString){ UnityPlayer.UnitySendMessage("UnityMethodReceiver", "OnLoginCallback", szPlatformLoginCallbackString); }

    //202 登出
    public static void OnLogoutCallback(String szPlatformLoginCallbackString){ UnityPlayer.UnitySendMessage("UnityMethodReceiver", "OnLogoutCallback", szPlatformLoginCallbackString); }

    //203 充值成功
    public static void OnPaySuccCallback(String szPlatformPayCallbackString){ UnityPlayer.UnitySendMessage("UnityMethodReceiver", "OnSDKPayCallback", szPlatformPayCallbackString); }

    //204 充值失败
    public static void OnPayFailCallback(String szPlatformPayCallbackString){ UnityPlayer.UnitySendMessage("UnityMethodReceiver", "OnSDKPayCallback", szPlatformPayCallbackString); }

    //205 充值取消
    public static void OnPayCancelCallback(String szPlatformPayCallbackString){ UnityPlayer.UnitySendMessage("UnityMethodReceiver", "OnSDKPayCallback", szPlatformPayCallbackString); }

    //206 防沉迷的弹窗
    public static void OnShowPanel_FangChenMi(String szJsonString){ UnityPlayer.UnitySendMessage("UnityMethodReceiver", "ShowPanel_FangChenMi", szJsonString); }

    //207 切换账号
    public static void OnSwitchAccountCallback(String szPlatformLoginCallbackString)
    {

    }
}
