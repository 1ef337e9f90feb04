/*
 * Registers two accounts through the login dialog, each followed by real-name verification and a
 * logout, then reopens login and checks that the newest one is prefilled and listed first in the
 * account spinner. Picking the older row fills both the account and password fields. Deleting the
 * newer row removes it from the list, from AccountManager's count and from the stored password
 * accounts queried through GuestLoginHelper. Finally the remaining account logs in.
 */
package com.privirix.qcsdk.activity;

import static com.privirix.qcsdk.activity.LoginSteps.onTop;
import static com.privirix.qcsdk.activity.LoginSteps.realName;
import static com.privirix.qcsdk.activity.LoginSteps.register;
import static com.privirix.qcsdk.activity.LoginSteps.sent;
import static com.privirix.qcsdk.activity.LoginSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.plugin.GuestLoginHelper;

import net.sqlcipher.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;

/** The saved-account drop-down of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    /**
     * Reads the text currently shown by the EditText with this id in the topmost window, so the
     * assertions check what the dialog displays.
     */
    private static String field(Start app, String id) {
        return ((EditText) app.find(Start.topWindow(), id)).getText().toString();
    }

    @Test
    public void dropDownListsPicksAndDeletesSavedAccounts() throws Exception {
        Start app = LoginSteps.launch();
        // The order matters: the second pair is registered last, so it is the one prefilled and
        // listed first below.
        String[][] accounts = {{"13900139006", "pass_aaaa"}, {"13900139007", "pass_bbbb"}};
        for (String[] account : accounts) {
            app.run("RequestLogin");
            onTop(app, NormalLoginDialogActivity.class);
            register(app, account[0], account[1]);
            realName(app, 30);
            // Logging out after each registration ends the session, so the next RequestLogin opens
            // a fresh login dialog.
            app.run("RequestLogout", "wait");
        }
        app.run("RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        assertEquals("13900139007", field(app, "input_account"));
        assertEquals("pass_bbbb", field(app, "input_secure"));

        // the latest first; picking one fills both fields
        app.run("click account_spinner");
        // The spinner rows come newest first, each with a clickable delete button beside the
        // account.
        assertEquals("[[itemAccount] 13900139007, [btnDeleteItem] (clickable), [itemAccount] 13900139006, [btnDeleteItem] (clickable)]",
                app.texts().toString());
        app.run("click 13900139006");
        assertEquals("13900139006", field(app, "input_account"));
        assertEquals("pass_aaaa", field(app, "input_secure"));

        // deleting a row removes the saved account
        app.run("click account_spinner");
        ((View) app.find(Start.topWindow(), "13900139007").getParent()).findViewById(R.id.btnDeleteItem).performClick();
        // The deletion is read back only after a short wait, so the list and the stored rows have
        // caught up.
        app.run("wait 0.2");
        assertEquals("[[itemAccount] 13900139006, [btnDeleteItem] (clickable)]", app.texts().toString());
        // The in-memory count and the stored rows must both drop to one; moveToNext returning
        // false proves that no second row remains.
        assertEquals(1, AccountManager.getInstance().getAccountCount());
        Cursor saved = GuestLoginHelper.queryPasswordAccounts(CtxUtil.getAppContext());
        assertTrue(saved.moveToFirst());
        assertEquals("13900139006", saved.getString(0));
        assertFalse(saved.moveToNext());
        saved.close();

        // the picked account logs in
        app.run("click 13900139006", "click layout_check_box_protocol", "wait 1", "click btn_submit");
        // There are three logins in all, two from the registrations and this one, so a count of 3
        // marks the picked account's login.
        until(app, "logged in", () -> sent("OnLoginCallback").size() == 3);
    }
}
