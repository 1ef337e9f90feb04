/*
 * Drives payment requests from the game through the pay screen and checks the callback and game
 * message that end each one. requestPay() sends an order and waits for the pay screen, a dialog or
 * a new pay result. payResult() waits until the game has received a given total of results and
 * returns the newest callback with code 4. Totals only grow during the test, so each step passes
 * the next number. Before login, a malformed order is ignored and a valid one is refused. After
 * login, the order and method selection are checked, then PayTask's result status and Backend's
 * reply override decide each outcome.
 */
package com.privirix.qcsdk.activity;

import static com.privirix.qcsdk.activity.LoginSteps.callbacks;
import static com.privirix.qcsdk.activity.LoginSteps.last;
import static com.privirix.qcsdk.activity.LoginSteps.onTop;
import static com.privirix.qcsdk.activity.LoginSteps.realName;
import static com.privirix.qcsdk.activity.LoginSteps.register;
import static com.privirix.qcsdk.activity.LoginSteps.sent;
import static com.privirix.qcsdk.activity.LoginSteps.showing;
import static com.privirix.qcsdk.activity.LoginSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Start;

/** Pay from the game: the refusals before the pay screen, the pay screen, and Alipay and credit through the PayTask stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogActivityTest {
    /** The game's pay data for RequestPay. */
    public static final String ORDER = "{\"productId\":\"gem60\",\"productDesc\":\"60 宝石\",\"price\":\"19.99\",\"gameOrderId\":\"G1001\","
            + "\"notifyUrl\":\"https://sdk.privirix.com/notify\",\"extra\":\"s1\",\"account\":\"13800138000\"}";

    /** The game asks to pay; runs until the pay screen or a dialog is up, then a second more (taps closer than that are dropped). */
    public static void requestPay(Start app, String order) throws Exception {
        // The count taken before the request lets the wait end on a result that arrives without
        // any screen, such as an immediate refusal.
        int pays = sent("OnSDKPayCallback").size();
        app.run("RequestPay " + order + " 0");
        // button1 is an AlertDialog's positive button, so finding it means a dialog is up.
        until(app, "pay screen or dialog", () -> app.top() instanceof PayDialogActivity || app.find(Start.topWindow(), "button1") != null
                || sent("OnSDKPayCallback").size() > pays);
        app.run("wait 1");
    }

    /** Runs until the game has had this many pay results; returns the last callback 4 the SDK made. */
    public static String payResult(Start app, int results) throws Exception {
        until(app, "OnSDKPayCallback", () -> sent("OnSDKPayCallback").size() >= results);
        String last = null;
        // Scans the whole list and keeps the last entry starting with "4 ", passing over other
        // callbacks after it. It returns null if there is none.
        for (String c : callbacks) {
            last = c.startsWith("4 ") ? c : last;
        }
        return last;
    }

    /**
     * A method counts as chosen only when its radio is checked, its row is selected and its label
     * is bold. The check fails if the screen updates one of the three but not the others.
     */
    private static boolean chosen(Start app, String method) {
        View root = Start.topWindow();
        TextView label = (TextView) app.find(root, "tv_pay_" + method);
        return ((RadioButton) app.find(root, "pay_radio_" + method)).isChecked() && app.find(root, "layout_pay_" + method).isSelected()
                && label.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void payWithAlipayAndCredit() throws Exception {
        Start app = LoginSteps.launch();

        // a missing field in the game's pay data: no SDK call, so not even the login reminder
        app.run("RequestPay " + ORDER.replace("\"account\"", "\"acct\"") + " 0", "wait 1");
        assertFalse(app.texts().toString(), app.shows("（未登录）"));
        // not logged in: the reminder, then callback 4 -1
        requestPay(app, ORDER);
        assertTrue(app.texts().toString(), app.shows("（未登录）"));
        app.run("click 确定");
        // Called once for the message and once for the check; nothing runs in between, so both
        // return the same callback.
        assertTrue(payResult(app, 1), payResult(app, 1).startsWith("4 -1 "));
        assertEquals(Arrays.asList("2"), sent("OnSDKPayCallback"));

        app.run("RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        register(app, "13800138000", "abc12345");
        realName(app, 30);

        // the pay screen: the game's order with the game id and the account as role, the price asked in cents
        requestPay(app, ORDER);
        // The order's 19.99 is sent as price=1999 in the config query.
        assertEquals("price=1999", last("GET", "/v3/pay/config").query);
        JSONObject order = new JSONObject(app.top().getIntent().getStringExtra("params"));
        // gameId is not in the order JSON, and roleId is taken from the order's account.
        assertEquals("41", order.getString("gameId"));
        assertEquals("13800138000", order.getString("roleId"));
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("[title] 60 宝石", "[currency_symbol] ¥", "[price] 19.99",
                "[pay_desc_alipay] 支付宝支付 19.99 元", "[pay_desc_wechat] 微信支付 19.99 元", "[pay_desc_pcredit] 花呗支付 19.99 元")));
        // Alipay is selected when the screen opens.
        assertTrue(chosen(app, "alipay"));
        app.run("click layout_pay_wechat");
        assertTrue(chosen(app, "wechat") && !chosen(app, "alipay") && !chosen(app, "pcredit"));
        app.run("click layout_pay_pcredit");
        assertTrue(chosen(app, "pcredit") && !chosen(app, "wechat"));
        app.run("click layout_pay_alipay");
        assertTrue(chosen(app, "alipay") && !chosen(app, "pcredit"));
        // back on the pay screen: callback 4 -1
        app.run("click dialog_img_back");
        // Cancelling returns the order data as JSON in the callback, starting with its price.
        assertTrue(payResult(app, 2), payResult(app, 2).startsWith("4 -1 {\"price\":\"19.99\""));

        // Alipay, unpaid (the stand-in's own answer): callback 4 -1
        requestPay(app, ORDER);
        app.run("click btn_submit");
        // With no result status set, PayTask's answer counts as unpaid: -1.
        assertTrue(payResult(app, 3), payResult(app, 3).startsWith("4 -1 "));
        JSONObject precharge = new JSONObject(last("POST", "/v3/pay/precharge/alipay").body);
        // All four fields are compared as one string. has("alipay_method") is false for plain
        // Alipay, unlike the credit step below.
        assertEquals("G1001 gem60 19.99 false", precharge.getString("trade_no") + " " + precharge.getString("sku_id") + " "
                + precharge.getString("price") + " " + precharge.has("alipay_method"));
        // paid: callback 4 0 with channel, gameOrderId, productId and extra
        PayTask.setResultStatus("9000");
        requestPay(app, ORDER);
        app.run("click btn_submit");
        // Stripping "4 0 " leaves JSON with status 1, the alipay channel and the order's
        // gameOrderId, productId and extra.
        JSONObject paid = new JSONObject(payResult(app, 4).substring("4 0 ".length()));
        assertEquals("1 alipay G1001 gem60 s1", paid.getString("status") + " " + paid.getString("channel") + " "
                + paid.getString("gameOrderId") + " " + paid.getString("productId") + " " + paid.getString("extra"));
        // failed: the busy dialog, then callback 4 -2
        PayTask.setResultStatus("4000");
        requestPay(app, ORDER);
        app.run("click btn_submit");
        // Status 4000 shows this dialog, and dismissing it leads to the -2 result.
        showing(app, "系统繁忙，请稍后重试");
        app.run("click 确定");
        assertTrue(payResult(app, 5), payResult(app, 5).startsWith("4 -2 "));
        // an order reply without its order: the failure, then callback 4 -2
        Backend.setConfig("reply /v3/pay/precharge/alipay", "{\"code\":200,\"message\":\"ok\"}");
        requestPay(app, ORDER);
        app.run("click btn_submit");
        showing(app, "创建订单失败，请稍后重试");
        app.run("click 确定");
        assertTrue(payResult(app, 6), payResult(app, 6).startsWith("4 -2 "));
        Backend.setConfig("reply /v3/pay/precharge/alipay", null);

        // credit goes through Alipay with its method; unpaid again
        PayTask.setResultStatus("6001");
        requestPay(app, ORDER);
        app.run("click layout_pay_pcredit", "click btn_submit");
        assertTrue(payResult(app, 7), payResult(app, 7).startsWith("4 -1 "));
        assertEquals("pcredit", new JSONObject(last("POST", "/v3/pay/precharge/alipay").body).getString("alipay_method"));
        // Each game code matches its callback result in order: -1 gives "2", 0 gives "1" and -2
        // gives "0". So -1, -1, -1, 0, -2, -2, -1 reads as 2, 2, 2, 1, 0, 0, 2.
        assertEquals(Arrays.asList("2", "2", "2", "1", "0", "0", "2"), sent("OnSDKPayCallback"));
    }
}
