/*
 * Opens the app with new Start instead of LoginSteps, to go through the privacy consent screen:
 * declining, returning to it, then agreeing. The test checks that the game config is requested
 * only after agreement, that the SDK logs a successful init, and that both agreement flags are
 * stored. requested scans every recorded Backend request for an exact method and path.
 */
package com.jalvevel.aresvirus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.util.EncryptedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Backend;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static boolean requested(String method, String path) {
        for (Backend.Request r : Backend.requests()) {
            if (r.method.equals(method) && r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void consentDeclinedThenAgreedInitialisesTheSdk() throws Exception {
        Start app = new Start().open().run("wait");
        assertTrue(app.texts().toString(), app.shows("同意"));
        // No config request before consent, so the SDK init waits for agreement.
        assertFalse(requested("GET", "/v3/game/config"));

        // declining asks to confirm; going back to read returns to the consent
        app.run("click btn_welcome_cancel");
        assertTrue(app.texts().toString(), app.shows("您需要同意用户协议和隐私政策才能继续游戏"));
        app.run("click 再去看看");
        assertTrue(app.shows("[btn_welcome_cancel] 不同意"));
        // Going back to read the terms must leave consent unrecorded.
        assertFalse(QCPlatformEx.getInstance().isPrivacyChecked());

        app.run("click btn_welcome_ok", "wait");
        assertTrue(QCPlatformEx.getInstance().isPrivacyChecked());
        assertTrue("initSDK after callback 25", requested("GET", "/v3/game/config"));
        assertTrue("callback 1", ShadowLog.getLogsForTag("QCPlatEx").toString().contains("initEnd isSuccess : true"));
        // After agreeing, the consent button is gone from the screen.
        assertFalse(app.shows("btn_welcome_ok"));
        // what the next launch compares with the server's versions, so it does not ask again
        assertEquals("1", EncryptedPrefs.getInstance().getValue("welcome_agree_privacy"));
        assertEquals("1", EncryptedPrefs.getInstance().getValue("welcome_agree_children_privacy"));
    }
}
