/*
 * Exercises GuestLoginHelper's guest play-time record directly, without launching the game. Only
 * login type 2 counts, the first tick opens a record without adding time, and a record begun more
 * than 15 days ago starts over. getGuestTimeLeft is checked against both thresholds. CtxUtil and
 * EncryptedPrefs get the application before any tick.
 */
package com.privirix.qcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.plugin.GuestLoginHelper;
import com.privirix.qcsdk.util.EncryptedDbHelper;
import com.privirix.qcsdk.util.EncryptedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuestTimeRulesTest {
    /** One 30 s tick of the addiction timer against a 60 s limit, a few ms after the last. */
    static boolean tick() throws InterruptedException {
        Thread.sleep(5);
        return GuestLoginHelper.increaseGuestTimer(30, 60);
    }

    @Test
    public void guestTimeCountsTowardsTheSmallerLimitAndStartsOverAfter15Days() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CtxUtil.init(app);
        EncryptedPrefs.getInstance().setContext(app);

        // only a guest's play counts
        UserSession.getInstance().setLoginType(1);
        // Login type 1 neither counts time nor reports the limit.
        assertFalse(tick());
        assertEquals(0, GuestLoginHelper.getGuestTotalTime());

        // the first tick starts the record; the limit is reached when the total gets to it
        UserSession.getInstance().setLoginType(2);
        assertFalse(tick());
        assertEquals(0, GuestLoginHelper.getGuestTotalTime());
        assertFalse(tick());
        assertEquals(30, GuestLoginHelper.getGuestTotalTime());
        // The third tick brings the total to 60, which equals the 60 s limit, so it returns true.
        assertTrue(tick());
        assertEquals(60, GuestLoginHelper.getGuestTotalTime());

        // time left = the smaller of the game's guest_threshold and the config's cap, less the time used
        ConfigManager.getSettings().setGuestThreshold(100);
        ConfigManager.getInstance().getConfig().setGuestThreshold(90);
        // min(100, 90) - 60 = 30.
        assertEquals(30, QCPlatformEx.getInstance().getGuestTimeLeft());
        ConfigManager.getSettings().setGuestThreshold(80);
        // min(80, 90) - 60 = 20.
        assertEquals(20, QCPlatformEx.getInstance().getGuestTimeLeft());

        // a record begun 15 days and a second ago starts over: the first tick after it counts nothing
        long begun = System.currentTimeMillis() - 15L * 86400 * 1000 - 1000;
        // The record's start is moved back directly in the database table the helper uses.
        EncryptedDbHelper.getDatabase(app).execSQL("UPDATE guest_timer SET time_begin=?", new Object[]{begun});
        assertFalse(tick());
        assertEquals(0, GuestLoginHelper.getGuestTotalTime());
        assertFalse(tick());
        assertEquals(30, GuestLoginHelper.getGuestTotalTime());
        // min(80, 90) - 30 = 50.
        assertEquals(50, QCPlatformEx.getInstance().getGuestTimeLeft());
    }
}
