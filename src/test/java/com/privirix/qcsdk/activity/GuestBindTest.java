/*
 * A guest started with guest_mode 2 registers a new number from the user centre's bind entry and
 * binds it, then is told the account is already bound. A second guest on the same device binds
 * that number, which now exists, by its password. It is a new guest because silentLogout, wiping
 * every qclogin row and deleting the guest account file take away all that was saved. Each bind
 * must end with a callback 11 0 of type account and the real-name screen, since this setup
 * requires real-naming.
 */
package com.privirix.qcsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.util.EncryptedDbHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class GuestBindTest {
    /**
     * Both binds use this number; the second relies on the first having registered it.
     */
    static final String PHONE = "13800138001";

    static String last(List<String> calls, String prefix) {
        // Scans from the newest entry, so the latest match wins; returns null if nothing matches.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(prefix)) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** What the console prints while running these lines (the intents that leave the app). */
    static String printed(Start app, String... lines) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The output is captured as UTF-8 and decoded the same way below; autoflush keeps each
        // line in the buffer.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            app.run(lines);
        } finally {
            // Restored in finally, so a failing run cannot leave the console redirected.
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    @Test
    public void guestRegistersAndBindsThenAnotherGuestBindsTheExistingAccount() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start app = LoginSteps.launch();
        List<String> calls = LoginSteps.callbacks;
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        // button1 accepts the dialog that the guest login shows.
        app.run("wait", "click button1", "wait");

        // register and bind, from the user centre's bind entry
        app.run("RequestShowUserCenter", "wait", "click 绑定账号", "wait");
        assertTrue(app.top() instanceof RegisterBindDialogActivity);
        String opened = printed(app, "click 《儿童隐私保护指引》");
        // The link leaves the app as a VIEW intent, seen here only in the printed output.
        assertTrue(opened, opened.contains("act=android.intent.action.VIEW dat=https://www.studio.example/"));
        app.run("type input_account " + PHONE, "click btn_request_security_code", "wait");
        // Requesting the code first asks the server whether the number already has an account.
        assertTrue(Backend.requests().toString(), Backend.requests().toString().contains("GET sdk.sdkhost.example/v3/account/exists?account=" + PHONE));
        app.run("type input_security_code " + Backend.lastSmsCode(PHONE), "type input_password secret1", "click btn_submit", "wait");
        assertTrue(app.texts().toString(), app.shows("《用户协议》"));
        app.run("click 同意", "wait 3");
        // The trailing space in "11 " keeps longer codes that start with 11 out.
        String bound = last(calls, "11 ");
        assertTrue(calls.toString(), bound != null && bound.startsWith("11 0 ") && bound.contains("\"type\":\"account\""));
        // the account is not real-named and the config requires it
        assertTrue(app.top().toString(), app.top() instanceof RealNameDialogActivity);

        // an account is already bound
        QCPlatform.getInstance().bindAccount();
        app.run("wait");
        assertTrue(app.texts().toString(), app.shows("当前账号已绑定"));
        app.run("click 确定");

        // a new guest on this device: the number exists, so binding it asks for its password
        QCPlatform.getInstance().silentLogout();
        app.run("wait");
        EncryptedDbHelper.getDatabase(context).execSQL("DELETE FROM qclogin");
        // delete must return true, so the guest file has to have existed at this path.
        assertTrue(new File(context.getExternalFilesDir(null), "PriviRix/com_jalvevel_aresvirus2_android_guest_account.txt").delete());
        // This clears the shared LoginSteps.callbacks list, so from here on last only sees the new
        // guest's callbacks.
        calls.clear();
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        app.run("wait");
        // The fresh login is a guest one, which shows the wipe took effect.
        assertTrue(calls.toString(), last(calls, "2 0 ").contains("\"type\":\"guest\""));
        QCPlatform.getInstance().bindAccount();
        app.run("wait", "click btn_have_account", "wait");
        assertTrue(app.top() instanceof BindAccountDialogActivity);
        app.run("click dialog_img_back", "wait", "type input_account " + PHONE, "click btn_request_security_code", "wait");
        // Requesting a code for a registered number offers binding the existing account instead.
        assertTrue(app.texts().toString(), app.shows("该手机号已注册，是否绑定已有账号？"));
        app.run("click 绑定已有账号", "wait");
        // The number carries over into the next screen's account field.
        assertEquals(PHONE, ((TextView) app.find(Start.topWindow(), "input_account")).getText().toString());
        app.run("type input_password secret1", "click btn_submit", "wait 3");
        bound = last(calls, "11 ");
        assertTrue(calls.toString(), bound != null && bound.startsWith("11 0 ") && bound.contains("\"type\":\"account\""));
        assertTrue(app.top().toString(), app.top() instanceof RealNameDialogActivity);
    }
}
