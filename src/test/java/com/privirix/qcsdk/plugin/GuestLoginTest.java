package com.privirix.qcsdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.SdkCallbacks;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.EncryptedDbHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

import net.sqlcipher.Cursor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    static int requests(String path) {
        int n = 0;
        for (Backend.Request r : Backend.requests()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    static String lastBody(String path) {
        String body = null;
        for (Backend.Request r : Backend.requests()) {
            body = r.path.equals(path) ? r.body : body;
        }
        return body;
    }

    /** The guest account saved in the qclogin table, or null. */
    static String savedGuest() {
        Cursor c = EncryptedDbHelper.getDatabase(RuntimeEnvironment.getApplication())
                .rawQuery("SELECT account FROM qclogin WHERE login_type=?", new Object[]{2});
        String account = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return account;
    }

    static int logins() {
        int n = 0;
        for (UnityPlayer.SentMessage m : UnityPlayer.getSentMessages()) {
            n += m.methodName.equals("OnLoginCallback") ? 1 : 0;
        }
        return n;
    }

    /** Callback 2 with the guest's session, and the game's OnLoginCallback after it. */
    static void assertLoggedInAsGuest(List<String> calls, String account, int logins) {
        String last = calls.get(calls.size() - 1);
        assertTrue(last, last.startsWith("2 0 ") && last.contains("\"type\":\"guest\""));
        assertEquals(account, UserSession.getInstance().getNickname());
        assertEquals(logins, logins());
    }

    @Test
    public void guestLoginCreatesSavesReusesAndRestoresTheGuest() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start app = new Start().open().run("wait", "click btn_welcome_ok", "wait");
        List<String> calls = SdkCallbacks.record();

        // the first guest login asks for storage before it looks for a guest file
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        app.run("wait");
        assertTrue(app.texts().toString(), app.shows("游客登录需要存储权限"));
        app.run("click button1", "wait");
        String guest = savedGuest();
        assertTrue(guest, guest.startsWith("guest"));
        File file = new File(context.getExternalFilesDir(null), "PriviRix/com_jalvevel_aresvirus2_android_guest_account.txt");
        assertTrue(file.length() > 0);
        assertEquals(1, requests("/v3/guest"));
        assertLoggedInAsGuest(calls, guest, 1);

        // a later guest login is the saved guest
        QCPlatform.getInstance().silentLogout();
        app.run("wait");
        assertEquals("3 0 {}", calls.get(calls.size() - 1));
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        app.run("wait");
        assertLoggedInAsGuest(calls, guest, 2);

        // with the database cleared, the guest file brings the same guest back, storage asked first
        QCPlatform.getInstance().silentLogout();
        EncryptedDbHelper.getDatabase(context).execSQL("DELETE FROM qclogin");
        shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        app.run("wait");
        assertTrue(app.texts().toString(), app.shows("游客登录需要存储权限"));
        app.run("click button1", "wait");
        assertEquals(guest, savedGuest());
        assertEquals(1, requests("/v3/guest"));
        assertEquals(2, requests("/v3/login/account"));
        assertTrue(lastBody("/v3/login/account"), lastBody("/v3/login/account").contains("\"account\":\"" + guest + "\""));
        assertLoggedInAsGuest(calls, guest, 3);
    }
}
