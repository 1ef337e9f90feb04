package com.jalvevel.aresvirus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Start;

/** Pay from the game: the refusals before the pay screen, the pay screen, and Alipay and credit through the PayTask stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest {
    static final String ORDER = "{\"productId\":\"gem60\",\"productDesc\":\"60 宝石\",\"price\":\"19.99\",\"gameOrderId\":\"G1001\","
            + "\"notifyUrl\":\"https://sdk.privirix.com/notify\",\"extra\":\"s1\",\"account\":\"13800138000\"}";

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Logs in from the game with a new account, registered by its SMS code from the login screen. */
    static Start loggedIn(Start app, String mobile) throws Exception {
        app.run("RequestLogin", "wait", "click btn_submit2", "type input_account " + mobile, "click btn_request_security_code", "wait");
        return app.run("type input_security_code " + Backend.lastSmsCode(mobile), "type input_password abc12345",
                "click check_box_protocol", "click btn_submit", "wait");
    }

    /** The args of the game's OnSDKPayCallback messages so far. */
    static String payCallbacks() {
        String args = "";
        for (UnityPlayer.SentMessage m : UnityPlayer.getSentMessages()) {
            args += m.methodName.equals("OnSDKPayCallback") ? m.arg : "";
        }
        return args;
    }

    /** The body of the last request to this path. */
    static JSONObject lastBody(String path) throws Exception {
        Backend.Request last = null;
        for (Backend.Request r : Backend.requests()) {
            last = r.path.equals(path) ? r : last;
        }
        return new JSONObject(last.body);
    }

    static boolean chosen(Start app, String method) {
        View root = Start.topWindow();
        TextView label = (TextView) app.find(root, "tv_pay_" + method);
        return ((RadioButton) app.find(root, "pay_radio_" + method)).isChecked() && app.find(root, "layout_pay_" + method).isSelected()
                && label.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void payWithAlipayAndCredit() throws Exception {
        Start app = new Start().open().run("wait", "click btn_welcome_ok", "wait");

        // a missing field in the game's pay data: no SDK call, so not even the login reminder
        app.run("RequestPay " + ORDER.replace("\"account\"", "\"acct\"") + " 0", "wait");
        assertFalse(app.texts().toString(), app.shows("（未登录）"));
        // not logged in: the reminder, then callback 4 -1
        app.run("RequestPay " + ORDER + " 0", "wait");
        assertTrue(app.texts().toString(), app.shows("（未登录）"));
        app.run("click 确定", "wait");
        assertEquals("2", payCallbacks());

        loggedIn(app, "13800138000");
        app.run("RequestPay " + ORDER + " 0", "wait");
        assertEquals("price=1999", Backend.requests().get(Backend.requests().size() - 1).query);
        JSONObject order = new JSONObject(app.top().getIntent().getStringExtra("params"));
        assertEquals("41", order.getString("gameId"));
        assertEquals("13800138000", order.getString("roleId"));
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("[title] 60 宝石", "[currency_symbol] ¥",
                "[price] 19.99", "[pay_desc_alipay] 支付宝支付 19.99 元", "[pay_desc_wechat] 微信支付 19.99 元", "[pay_desc_pcredit] 花呗支付 19.99 元")));
        assertTrue(chosen(app, "alipay"));
        app.run("click layout_pay_wechat");
        assertTrue(chosen(app, "wechat") && !chosen(app, "alipay") && !chosen(app, "pcredit"));
        app.run("click layout_pay_pcredit");
        assertTrue(chosen(app, "pcredit") && !chosen(app, "wechat"));
        app.run("click layout_pay_alipay");
        assertTrue(chosen(app, "alipay") && !chosen(app, "pcredit"));
        // back on the pay screen: callback 4 -1
        app.run("click dialog_img_back", "wait");
        assertEquals("22", payCallbacks());

        // Alipay, unpaid (the stand-in's own answer): callback 4 -1
        app.run("RequestPay " + ORDER + " 0", "wait", "click btn_submit", "wait");
        assertFalse(lastBody("/v3/pay/precharge/alipay").has("alipay_method"));
        assertEquals("222", payCallbacks());
        // paid: callback 4 0 with channel, gameOrderId, productId and extra
        PayTask.setResultStatus("9000");
        app.run("RequestPay " + ORDER + " 0", "wait", "click btn_submit", "wait");
        assertEquals("2221", payCallbacks());
        // failed: the busy dialog, then callback 4 -2
        PayTask.setResultStatus("4000");
        app.run("RequestPay " + ORDER + " 0", "wait", "click btn_submit", "wait");
        assertTrue(app.texts().toString(), app.shows("系统繁忙，请稍后重试"));
        app.run("click 确定", "wait");
        assertEquals("22210", payCallbacks());

        // credit goes through Alipay with its method; unpaid again
        PayTask.setResultStatus("6001");
        app.run("RequestPay " + ORDER + " 0", "wait", "click layout_pay_pcredit", "click btn_submit", "wait");
        assertEquals("pcredit", lastBody("/v3/pay/precharge/alipay").getString("alipay_method"));
        assertEquals("222102", payCallbacks());
    }
}
