/*
 * Logs in as a guest through the storage-permission prompt, then requests a payment twice.
 * Cancelling at the bind prompt should report a failure to the game. Choosing to bind should open
 * the bind dialog and send no further pay callback.
 */
package com.privirix.qcsdk;

import static com.privirix.qcsdk.activity.LoginSteps.onTop;
import static com.privirix.qcsdk.activity.LoginSteps.sent;
import static com.privirix.qcsdk.activity.LoginSteps.showing;
import static com.privirix.qcsdk.activity.LoginSteps.until;
import static com.privirix.qcsdk.activity.PayDialogActivityTest.ORDER;
import static com.privirix.qcsdk.activity.PayDialogActivityTest.payResult;
import static com.privirix.qcsdk.activity.PayDialogActivityTest.requestPay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.activity.RegisterBindDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;

/** A guest cannot pay: RequestPay asks to bind instead. */
@RunWith(RobolectricTestRunner.class)
public class GuestPayTest {

    @Test
    public void guestIsAskedToBind() throws Exception {
        Start app = LoginSteps.launch();
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        showing(app, "游客登录需要存储权限，用于保存游客账号。");
        app.run("click 确定");
        // Waits until the game has received a login callback before paying.
        until(app, "guest logged in", () -> sent("OnLoginCallback").size() > 0);

        requestPay(app, ORDER);
        assertTrue(app.texts().toString(), app.shows("游客账号无法充值，请先绑定手机号"));
        app.run("click 取消");
        // The second pay result is expected to start with "4 -1 "; its own text serves as the
        // failure message.
        assertTrue(payResult(app, 1), payResult(app, 1).startsWith("4 -1 "));
        requestPay(app, ORDER);
        app.run("click 绑定");
        onTop(app, RegisterBindDialogActivity.class);
        // Only the cancelled request produced a pay callback; choosing to bind sent none.
        assertEquals(1, sent("OnSDKPayCallback").size());
    }
}
