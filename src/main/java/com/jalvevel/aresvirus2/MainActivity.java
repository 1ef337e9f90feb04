/*
 * Connects the game's Unity layer to the QCPlatform SDK and to a few HTTP endpoints for login,
 * payment, session reporting and age-based play limits. Unity requests arrive through the
 * BasicGameActivity overrides, and results go back through UnityMethodSender. Startup runs the
 * privacy check first, and SDK initialization starts only from the privacy result in mCallback. A
 * login result stores the access token and starts a user-info request; when that succeeds, it
 * reports the session, passes the returned token to Unity and shows the age panel. While the
 * access token is non-empty, resume and pause report login and logout. Age and holiday status are
 * written into inherited fields by asynchronous HTTP callbacks.
 */
package com.jalvevel.aresvirus2;

import android.os.Bundle;

import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.misc.QCSDKCallback;
import com.privirix.qcsdk.util.QCLog;
import com.jalvevel.game.BasicGameActivity;
import com.jalvevel.game.UnityMethodSender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BasicGameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 开启log输出（请在正式版本中关闭）
        QCLog.enableLog();

        // SDK initialization waits for the FuncPrivacy branch of mCallback, so no other QCPlatform
        // feature can be relied on until that check succeeds; the same init parameters are built
        // again there.
        QCPlatform.checkPrivacy(this, GetQCInitParam(), mCallback);
    }


    @Override
    public void RequestLogin() {
        // A JSON error here is caught, and then the login request is not sent; the outcome of a
        // sent request comes back later as FuncLogin in mCallback.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("guest_mode", 0);        // 0 正常登录
            QCPlatform.getInstance().login(jsonObject.toString());
        }catch (Exception e) {

        }
    }

    @Override
    public void RequestLogout() {
        // The SDK answers with FuncLogout in mCallback, which reports the logout to the server and
        // clears the stored token.
        QCPlatform.getInstance().logout();
    }

    @Override
    public void RequestShowUserCenter() {
        QCPlatform.getInstance().showUserCenter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Base handling runs first, and then the same arguments go to the SDK.
        QCPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void ShowContact_Service() {
        QCPlatform.getInstance().openServiceChat();
    }

    @Override
    public void JoinQQGroup() {
        QCPlatform.getInstance().joinQQGroup();
    }

    /**
     * These three flags are fixed: service chat and group joining are reported as unavailable and
     * the user center as available, whatever the SDK state.
     */
    @Override
    public boolean CanShowContact_Service() {
        return false;
    }

    @Override
    public boolean CanShowJoinQQGroup() {
        return false;
    }

    @Override
    public boolean CanShowUserCenter() {
        return true;
    }

    @Override
    public void RequestCommentInStore() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A session is reported only after a login has stored a token; before that, or after the
        // logout callback clears it, resume sends no report.
        if(!m_szAccessToken.equals("")) {
            loginout("login");
        }
        QCPlatform.getInstance().onResume();
        // Holiday status is fetched again on each resume, so the flag is refreshed whenever the
        // activity returns to the foreground.
        CheckHoliday();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is the pause counterpart of the resume report and is gated by the same token check.
        if(!m_szAccessToken.equals("")) {
            loginout("logout");
        }
        QCPlatform.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // Base teardown runs before the SDK's.
        super.onDestroy();
        QCPlatform.getInstance().onDestroy();
    }

    /**
     * An empty string means there is no logged-in session. The token is set from FuncLogin success
     * data and cleared in the FuncLogout branch; it gates the resume and pause reports and
     * authorizes both user-info requests.
     */
    private String m_szAccessToken = "";
    private String m_szPayParam = "";
    private int m_nCurPayPrice = 0;
    private int m_nPayType = 0;
    /**
     * All SDK results pass through this one dispatcher: code selects the operation, retCode gives
     * its outcome, and data is a JSON string whose fields depend on the operation.
     */
    QCSDKCallback mCallback = new QCSDKCallback() {
        @Override
        public void callback(int code, int retCode, String data) {
            switch (code) {
                case SDKPubConst.FuncPrivacy: {
                    // 隐私协议通过后初始化SDK
                    if (retCode == SDKPubConst.ResultSuccess) {
                        // Passing mCallback again routes every later SDK result through this same
                        // switch.
                        QCPlatform.initSDK(MainActivity.this, GetQCInitParam(), mCallback);
                    }
                    break;
                }
                case SDKPubConst.FuncLogin: {
                    // 登录回调, 需要判断状态码
                    if (retCode == SDKPubConst.ResultSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // If access_token is missing, getString throws, the token stays
                            // unchanged and neither follow-up request runs.
                            m_szAccessToken = jsonObject.getString("access_token");
                            fetchUserInfo_Login();
                            // Holiday status is fetched alongside the user-info request, and
                            // neither request waits for the other.
                            CheckHoliday();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (retCode == SDKPubConst.ResultFailed) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            jsonObject.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case SDKPubConst.FuncLogout: {
                    // 注销回调
                    loginout("logout");
                    m_szAccessToken = "";

                    UnityMethodSender.OnLogoutCallback("");
                    break;
                }
                // Unity receives one status string per outcome: "1" for success, "0" for failure
                // and "2" for cancel; any other retCode sends nothing.
                case SDKPubConst.FuncPurchase: {
                    // 支付回调
                    if (retCode == SDKPubConst.ResultSuccess) {
                        try {
                            // Success is forwarded only if all four fields are present; a missing
                            // field makes getString throw, and then Unity gets no pay callback at
                            // all.
                            JSONObject jsonObject = new JSONObject(data);
                            String channel = jsonObject.getString("channel");
                            String gameOrderId = jsonObject.getString("gameOrderId");
                            String productId = jsonObject.getString("productId");
                            String extra = jsonObject.getString("extra");
                            UnityMethodSender.OnPaySuccCallback("1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (retCode == SDKPubConst.ResultFailed) {

                        UnityMethodSender.OnPayFailCallback("0");
                    } else if (retCode == SDKPubConst.ResultCancelled) {

                        UnityMethodSender.OnPayCancelCallback("2");
                    }
                    break;
                }
                // Real-name and account-binding results share this refresh, which updates m_nAge
                // without sending anything to Unity.
                case SDKPubConst.FuncRealName:
                case SDKPubConst.FuncBindAccount: {
                    // 重新获取实名信息
                    fetchUserInfo_RealName();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds the JSON init string used by both checkPrivacy and initSDK; on a JSON error it
     * returns the empty string it started with.
     */
    private String GetQCInitParam() {
        String initParams = "";
        try {
            JSONObject initParamObj = new JSONObject();
            initParamObj.put("login_after_init", false);                                // 如果需要自行初始化后再调用登陆接口，则置为false；如果需要初始化成功后自动登录（登录效果和点击登陆效果一致），则置为true
            initParamObj.put("game_version", "0.0.1");                                  // 游戏版本
            initParamObj.put("guest_alert_threshold", 60);                              //游客使用时长的阈值，单位秒，达到阈值时回调通知游戏
            initParams = initParamObj.toString();
            return initParams;
        } catch (JSONException e) {
            e.printStackTrace();
            return initParams;

        }
    }

    /**
     * Posts to the user-info endpoint with the access token as a bearer header. Login completes
     * only when the response code field is 200 and data holds both token and age. On that path it
     * reports a login, stores the age, passes data.token rather than the SDK access token to
     * Unity, and then shows the panel, so m_nAge is set before ShowFangChenMi reads it. Null
     * responses, other codes, parse errors and transport errors end quietly, and Unity then gets
     * no login callback.
     */
    private void fetchUserInfo_Login() {
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + m_szAccessToken);
            HttpUtil.sendHttpRequest("https://sdk.privirix.com/v3/game/userinfo", headers, null, HttpUtil.Method.POST, null, null, new HttpUtil.Callback() {
                @Override
                public void onSuccess(String response) {
                    if (response == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errCode = jsonObject.getInt("code");
                        if (errCode != 200) {

                            return;
                        }
                        JSONObject data = jsonObject.getJSONObject("data");
                        String token = data.getString("token");

                        loginout("login");

                        m_nAge = data.getInt("age");
                        UnityMethodSender.OnLoginCallback(token);

                        ShowFangChenMi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(final int code, String errorMsg, Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the POST on a new thread so the caller is never blocked, and the string returned by
     * sendPostSync is dropped. The time field is in Unix seconds; for example, currentTimeMillis
     * 12345678 gives "12345".
     */
    private void loginout(String str_type) {
        try {
            String time = String.valueOf(System.currentTimeMillis()/1000);
            final String gamekey = "41";

            // For example, token abc with type login gives
            // game_id=41&token=abc&time=12345&type=login.
            final String params = "game_id=" + gamekey + "&" + "token=" + m_szAccessToken + "&" + "time=" + time + "&" + "type=" + str_type;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendPostSync("https://sdk.privirix.com/v3/loginout", params);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects payData to be a JSON object holding productId, productDesc, price, gameOrderId,
     * notifyUrl, extra and account, all read as strings. If any of them is missing, the
     * JSONException is caught and pay is never called, so no purchase callback follows; otherwise
     * the outcome arrives later as FuncPurchase in mCallback.
     */
    @Override
    public void RequestPay(String payData, int payType) {
        m_szPayParam = payData;
        m_nPayType = payType;

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject payDataObj = new JSONObject(payData);

            String productId = payDataObj.getString("productId");
            String productDesc = payDataObj.getString("productDesc");
            String price = payDataObj.getString("price");
            String gameOrderId = payDataObj.getString("gameOrderId");
            String notifyUrl = payDataObj.getString("notifyUrl");
            String extra = payDataObj.getString("extra");
            String account = payDataObj.getString("account");

            jsonObject.put("gameId", "41");
            jsonObject.put("productId", productId);
            jsonObject.put("productDesc", productDesc);
            jsonObject.put("price", price);
            jsonObject.put("gameOrderId", gameOrderId);
            jsonObject.put("notifyUrl", notifyUrl);
            jsonObject.put("extra", extra);
            jsonObject.put("account", account);

            // roleId reuses the account value, so the SDK receives the same identifier for both.
            jsonObject.put("roleId", account);
            QCPlatform.getInstance().pay(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void RecordPayPrice(int price)
    {
        m_nCurPayPrice = price;
    }

    /**
     * Blocking POST that has to run off the main thread, as loginout does, because Android rejects
     * network calls on the main thread. It returns the body with each line followed by \r\n (a
     * body a\nb becomes a\r\nb\r\n), or null when the status is not 200 or a URL or I/O error
     * occurs. Both timeouts are 10 seconds.
     */
    public String sendPostSync(String url, String params) {
        String responseResult = null;
        URL connURL = null;
        OutputStream os = null;
        InputStream is = null;
        BufferedReader br = null;
        HttpURLConnection conn = null;
        try {
            connURL = new URL(url);
            conn = (HttpURLConnection) connURL.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // 发送数据
            os = conn.getOutputStream();
            os.write(params.getBytes());

            // 请求成功则读取数据
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuffer buffer = new StringBuffer();
                String line = null;
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\r\n");
                }
                responseResult = buffer.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the others
            // and the connection be released.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            conn.disconnect();
        }
        return responseResult;
    }

    /**
     * Sends the same request as fetchUserInfo_Login but only refreshes m_nAge; it does not report
     * a login, notify Unity or show the panel.
     */
    private void fetchUserInfo_RealName() {
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + m_szAccessToken);
            HttpUtil.sendHttpRequest("https://sdk.privirix.com/v3/game/userinfo", headers, null, HttpUtil.Method.POST, null, null, new HttpUtil.Callback() {
                @Override
                public void onSuccess(String response) {
                    if (response == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errCode = jsonObject.getInt("code");
                        if (errCode != 200) {

                            return;
                        }
                        JSONObject data = jsonObject.getJSONObject("data");

                        m_nAge = data.getInt("age");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(final int code, String errorMsg, Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A GET with no headers. When the code field is 200, it stores data.is_holiday in the
     * inherited m_bIsHoliday; otherwise the previous value stays.
     */
    private void CheckHoliday() {
        try {
            HttpUtil.sendHttpRequest("https://sdk.privirix.com/v3/holiday", null, null, HttpUtil.Method.GET, null, null, new HttpUtil.Callback() {
                @Override
                public void onSuccess(String response) {
                    if (response == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errCode = jsonObject.getInt("code");
                        if (errCode != 200) {

                            return;
                        }
                        JSONObject data = jsonObject.getJSONObject("data");
                        m_bIsHoliday = data.getBoolean("is_holiday");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(final int code, String errorMsg, Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the panel text by m_nAge band: under 8, 8 to 15, or 16 to 17. For example, age 12 gets
     * the second text, and age 18 or above gets no panel at all.
     */
    private void ShowFangChenMi() {

        if (m_nAge < 8) {
            //小于8岁的玩家
            UnityMethodSender.OnShowPanel_FangChenMi(
                    "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》" +
                            "《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》等法规要求，" +
                            "你的账号认证年龄不足8岁，已被纳入防沉迷系统。将会受到如下限制：" +
                            "\r\n\r\n" +
                            "1.无法进行充值。\r\n2.仅在周五、周六、周日和法定节假日每日20时" +
                            "至21时可体验1个小时游戏服务。\r\n3.除前述时间段以外，无法登录游戏。");
        } else if (m_nAge >= 8 && m_nAge < 16) {
            //8-16岁的玩家
            UnityMethodSender.OnShowPanel_FangChenMi(
                    "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》" +
                            "《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》等法规要求，" +
                            "你的账号认证年龄为8-16周岁，已被纳入防沉迷系统。将会受到如下限制：" +
                            "\r\n\r\n" +
                            "1.单次充值金额不得超过50元人名币。\r\n2.每月充值金额累计" +
                            "不得超过200元人民币。\r\n3.仅在周五、周六、周日和法定节假日每日20时" +
                            "至21时可体验1个小时游戏服务。\r\n4.除前述时间段以外，无法登录游戏。");
        } else if (m_nAge >= 16 && m_nAge < 18) {
            //16-18岁的玩家
            UnityMethodSender.OnShowPanel_FangChenMi(
                    "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》" +
                            "《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》等法规要求，" +
                            "你的账号认证年龄为16-18周岁，已被纳入防沉迷系统。将会受到如下限制：" +
                            "\r\n\r\n" +
                            "1.单次充值金额不得超过100元人名币。\r\n2.每月充值金额累计" +
                            "不得超过400元人民币\r\n3.仅在周五、周六、周日和法定节假日每日20时" +
                            "至21时可体验1个小时游戏服务。\r\n4.除前述时间段以外，无法登录游戏。");
        }
    }
}
