/*
 * Opens customer-service consults from the login screen, from the game's ShowContact_Service call
 * and from the user centre, and reads each Consult that Unicorn records. The Backend config set
 * before launch is expected back in the consult's source, the logged-in account and role name in
 * its userInfo rows, and an unread count set later in both getServiceMsgUnreadCount and the game's
 * callback 22.
 */
package com.privirix.qcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.activity.NormalLoginDialogActivity;
import com.qiyukf.unicorn.api.Unicorn;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    static Unicorn.Consult lastConsult() {
        List<Unicorn.Consult> consults = Unicorn.getConsults();
        return consults.get(consults.size() - 1);
    }

    /**
     * userInfo.data is a JSON array of key/value objects. Returns the value of the first row with
     * the key, or null if there is none.
     */
    static String row(Unicorn.Consult consult, String key) throws Exception {
        JSONArray rows = new JSONArray(consult.userInfo.data);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("key").equals(key)) {
                return rows.getJSONObject(i).getString("value");
            }
        }
        return null;
    }

    @Test
    public void consultsFromLoginScreenGameAndUserCentreCarryConfigAndUserAndUnreadCountFollows() throws Exception {
        Backend.setConfig("qiyu_robotfirst", false);
        Backend.setConfig("qiyu_robotid", 7);
        Backend.setConfig("qiyu_groupid", 9);
        Backend.setConfig("vip_level", 2);
        Start app = LoginSteps.launch();

        // the login screen's service button, nobody logged in yet: no user info synced
        app.run("RequestLogin");
        LoginSteps.onTop(app, NormalLoginDialogActivity.class);
        app.run("click btmWidget");
        Unicorn.Consult consult = lastConsult();
        assertEquals("aresvirus2", consult.title);
        // Nobody is logged in yet, so no user info is attached.
        assertNull(consult.userInfo);

        app.run("click dialog_img_back", "wait");
        Play.register(app, "13800138001");
        // The role name is set before the consult, so the RidName row carries it.
        QCPlatform.getInstance().setGameRidName("龙骑士");
        app.run("ShowContact_Service");
        consult = lastConsult();
        assertEquals(2, Unicorn.getConsults().size());
        assertEquals("aresvirus2", consult.title);
        assertEquals("GameID_41", consult.source.custom);
        assertEquals(false, consult.source.robotFirst);
        assertEquals(7, consult.source.robotId);
        assertEquals(2, consult.source.vipLevel);
        assertEquals(9, consult.source.groupId);
        assertEquals("13800138001", row(consult, "AcctName"));
        assertEquals("龙骑士", row(consult, "RidName"));
        assertEquals("NO", row(consult, "isGuest"));
        assertEquals("已成年", row(consult, "isAdult"));
        assertEquals(consult.userInfo.userId, row(consult, "customId"));

        // the user centre's entry
        app.run("RequestShowUserCenter", "wait", "click 联系客服");
        assertEquals(3, Unicorn.getConsults().size());
        assertEquals("13800138001", row(lastConsult(), "AcctName"));

        // staff answer: callback 22 and the count follow the stand-in's unread count
        Unicorn.setUnreadCount(2);
        // The wait lets the count change reach the SDK before it is read.
        app.run("wait 0.5");
        assertEquals(2, QCPlatform.getInstance().getServiceMsgUnreadCount());
        String last = LoginSteps.callbacks.get(LoginSteps.callbacks.size() - 1);
        assertTrue(last, last.startsWith("22 0 "));
        // The callback string is "22 0 " followed by the JSON, so substring(5) skips those five
        // characters.
        JSONObject data = new JSONObject(last.substring(5));
        assertEquals(1, data.getInt("category"));
        assertEquals(2, data.getInt("count"));
    }
}
