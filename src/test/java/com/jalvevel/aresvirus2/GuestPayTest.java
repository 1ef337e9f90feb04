package com.jalvevel.aresvirus2;

import static com.jalvevel.aresvirus2.AlipayPayTest.ORDER;
import static com.jalvevel.aresvirus2.AlipayPayTest.payCallbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.activity.RegisterBindDialogActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Start;

/** A guest cannot pay: RequestPay asks to bind instead. */
@RunWith(RobolectricTestRunner.class)
public class GuestPayTest {
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void guestIsAskedToBind() throws Exception {
        Start app = new Start().open().run("wait", "click btn_welcome_ok", "wait");
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        app.run("wait", "click 确定", "wait");

        app.run("RequestPay " + ORDER + " 0", "wait");
        assertTrue(app.texts().toString(), app.shows("游客账号无法充值，请先绑定手机号"));
        app.run("click 取消", "wait");
        assertEquals("2", payCallbacks());
        app.run("RequestPay " + ORDER + " 0", "wait", "click 绑定", "wait");
        assertTrue(app.top() instanceof RegisterBindDialogActivity);
        assertEquals("2", payCallbacks());
    }
}
