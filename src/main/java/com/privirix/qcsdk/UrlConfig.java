/*
 * Holds the SDK's endpoint URLs as static strings built from four host roots, plus legal-page
 * links and a few shared static values. Every field is computed once when the class initializes,
 * in textual order. Reassigning a host later therefore does not change URLs already built from it.
 * Loading the class also sets the HttpUtil read and connect timeouts as a side effect.
 */
package com.privirix.qcsdk;

import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.util.QCLog;

public class UrlConfig {

  /**
   * Selects the host prefix; the static block below compares it with "tsdk".
   */
  public static String productName = "sdk";
  public static String baseUrl = "https://" + productName + ".sdkhost.example";
  public static String secondaryUrl = "https://" + productName + "2.sdkhost.example";
  public static String tertiaryUrl = "https://" + productName + ".sdkhost3.example";
  public static String quaternaryUrl = "https://" + productName + ".sdkhost4.example";

  static {
    // 测试环境下所有域名都指向主域名
    if ("tsdk".equals(productName)) {
      // When this branch runs, all four host roots point at baseUrl. Because the block runs before
      // the path URLs below are built, endpoints such as heartLogUrl then use baseUrl too. With
      // productName "sdk" the branch is skipped.
      String url = baseUrl;
      secondaryUrl = url;
      tertiaryUrl = url;
      quaternaryUrl = url;
      QCLog.e("tag", "url--> " + baseUrl + "  2--> " + secondaryUrl + "  3-- \u300b  " + tertiaryUrl + " 4--> " + quaternaryUrl);
    }
    // Runs on first use of UrlConfig and overwrites whatever timeouts HttpUtil held before.
    HttpUtil.READ_TIME_OUT = 3500;
    HttpUtil.CONNECT_TIME_OUT = 3000;
  }

  public static String gameConfigUrl = baseUrl + "/v3/game/config";
  public static String agreementUrl = baseUrl + "/v3/game/agreement";
  public static String smsUrl = baseUrl + "/v3/send/sms";
  public static String accountExistsUrl = baseUrl + "/v3/account/exists";
  /**
   * These paths carry no host; callers join them to host roots, for example through buildUrls.
   */
  public static String phoneLoginPath = "/v3/login/phone";
  public static String auroraLoginPath = "/v3/login/aurora";
  public static String phoneLoginAltPath = "/v3/login/phone";
  public static String jodoLoginUrl = baseUrl + "/v3/login/jodo";
  public static String accountLoginUrl = baseUrl + "/v3/login/account";
  public static String smsLoginUrl = baseUrl + "/v3/login/sms";
  public static String refreshLoginUrl = baseUrl + "/v3/login/refresh";
  public static String guestUrl = baseUrl + "/v3/guest";
  public static String registerUrl = baseUrl + "/v3/register";
  public static String accountUrl = baseUrl + "/v3/account";
  public static String accountRootUrl = baseUrl + "/v3/account";
  public static String accountBindUrl = baseUrl + "/v3/account/bind";
  public static String groupUrl = baseUrl + "/v3/game/qq-group";
  //协议
  public static String serviceAgreementUrl = "https://law.studio.example/zh-cn/service_agreement.html";
  public static String privacyPolicyUrl = "https://law.studio.example/zh-cn/privacy_policy.html";
  public static String childPrivacyPolicyUrl = "https://www.studio.example/child_privacy_policy.html";
  public static String sharePolicyUrl = "https://law.studio.example/zh-cn/share_policy.html";
  public static String userInfoUrl = baseUrl + "/v3/account/userinfo";
  public static String activationLogUrl = baseUrl + "/v3/log/activation";
  public static String customerUrl = baseUrl + "/customer";
  //退出接口
  public static String logoutUrl =baseUrl + "/v3/loginout";
  /**
   * The heartbeat, crash-log and ID-card upload endpoints are built on secondaryUrl rather than
   * baseUrl.
   */
  public static String heartLogUrl = secondaryUrl + "/v3/log/heart";
  public static String buglyLogUrl = secondaryUrl + "/v3/log/bugly";
  public static String qrcodeUrl = baseUrl + "/v3/game/qrcode-url";
  public static String idCardUploadUrl = secondaryUrl + "/v3/account/id-card-upload";
  public static String idCardApplyUrl = baseUrl + "/v3/account/id-card-apply";

  public static String jumpConfigUrl = baseUrl + "/v3/config/jump";

  public static int defaultMode = 0;
  public static int modeOne = 1;
  public static int modeTwo = 2;

  public static String wechatPrechargeUrl = baseUrl + "/v3/pay/precharge/wechat";

  public static String alipayPrechargeUrl = baseUrl + "/v3/pay/precharge/alipay";

  public static String jodoPrechargeUrl = baseUrl + "/v3/pay/precharge/jodo";

  public static String payConfigUrl = baseUrl + "/v3/pay/config";


  public static String extraUrl = null;

  // 游戏角色名（setGameRidName），客服用户信息里展示
  public static String gameRidName = null;

  /**
   * Builds candidates in the order base, tertiary, quaternary; secondaryUrl is not among them. For
   * "/v3/login/phone" it returns three strings, each a host root followed by that path.
   */
  public static String[] buildUrls(String path) {
    return new String[]{baseUrl + path, tertiaryUrl + path, quaternaryUrl + path};
  }
}
