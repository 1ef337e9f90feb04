/*
 * Covers the guest login path end to end. The first guest login asks for storage, creates a guest
 * through POST /v3/guest, saves it in the encrypted qclogin table with login_type 2 and writes a
 * guest file under the app's external files directory. A later login reuses the saved row without
 * creating another guest. With the table emptied and storage denied, the prompt comes back and the
 * same guest is logged in again through /v3/login/account.
 */
package com.privirix.qcsdk.plugin;

import static com.privirix.qcsdk.activity.LoginSteps.callbacks;
import static com.privirix.qcsdk.activity.LoginSteps.requests;
import static com.privirix.qcsdk.activity.LoginSteps.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.EncryptedDbHelper;

import java.io.File;

import net.sqlcipher.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    /** The guest account saved in the qclogin table, or null. */
    static String savedGuest() {
        // The encrypted database is read directly, so the check sees what was stored rather than
        // the session.
        Cursor c = EncryptedDbHelper.getDatabase(RuntimeEnvironment.getApplication())
                .rawQuery("SELECT account FROM qclogin WHERE login_type=?", new Object[]{2});
        // Only the first matching row is read, and an empty result gives null.
        String account = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return account;
    }

    /** Callback 2 with the guest's session, and the game's OnLoginCallback after it. */
    static void assertLoggedInAsGuest(String account, int logins) {
        String last = callbacks.get(callbacks.size() - 1);
        // The newest callback must be a successful login, type 2 with code 0, whose JSON names the
        // guest type; the session nickname must be the guest's account name.
        assertTrue(last, last.startsWith("2 0 ") && last.contains("\"type\":\"guest\""));
        assertEquals(account, UserSession.getInstance().getNickname());
        // logins is a running total, since the OnLoginCallback messages the game receives are
        // never cleared during the test.
        assertEquals(logins, sent("OnLoginCallback").size());
    }

    @Test
    public void guestLoginCreatesSavesReusesAndRestoresTheGuest() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start app = LoginSteps.launch();

        // the first guest login asks for storage before it looks for a guest file
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        app.run("wait");
        assertTrue(app.texts().toString(), app.shows("游客登录需要存储权限"));
        // button1 grants the prompt, and after it the guest row exists in the database.
        app.run("click button1", "wait");
        String guest = savedGuest();
        assertTrue(guest, guest.startsWith("guest"));
        File file = new File(context.getExternalFilesDir(null), "PriviRix/com_jalvevel_aresvirus2_android_guest_account.txt");
        // A non-empty file is what the later restore relies on once the table is cleared.
        assertTrue(file.length() > 0);
        // One guest has been created so far, and the count must stay one through the reuse and the
        // restore.
        assertEquals(1, requests("POST", "/v3/guest"));
        assertLoggedInAsGuest(guest, 1);

        // a later guest login is the saved guest
        QCPlatform.getInstance().silentLogout();
        app.run("wait");
        // silentLogout still reports the logout to the callback as 3 with 0.
        assertEquals("3 0 {}", callbacks.get(callbacks.size() - 1));
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        app.run("wait");
        assertLoggedInAsGuest(guest, 2);

        // with the database cleared, the guest file brings the same guest back, storage asked first
        QCPlatform.getInstance().silentLogout();
        EncryptedDbHelper.getDatabase(context).execSQL("DELETE FROM qclogin");
        // Denying both storage permissions makes this login ask again, as the first one did.
        shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        app.run("wait");
        assertTrue(app.texts().toString(), app.shows("游客登录需要存储权限"));
        app.run("click button1", "wait");
        assertEquals(guest, savedGuest());
        // No new guest was created; the restore logs in through the account endpoint with the name
        // it found.
        assertEquals(1, requests("POST", "/v3/guest"));
        assertEquals(2, requests("POST", "/v3/login/account"));
        String body = LoginSteps.last("POST", "/v3/login/account").body;
        assertTrue(body, body.contains("\"account\":\"" + guest + "\""));
        assertLoggedInAsGuest(guest, 3);
    }
}
