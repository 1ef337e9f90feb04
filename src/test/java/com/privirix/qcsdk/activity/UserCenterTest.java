/*
 * Drives the user centre for a guest and then for a phone-code account, checking the order of its
 * grid entries and where each leads: the bind or change-password dialogs, a customer-service
 * consult, intents leaving the app, a message dialog and logout callbacks. The Backend config set
 * before the class supplies the gift-tip text and the cancel URL. The last section clears those,
 * turns off service and the QQ group and refetches config, which shrinks the grid to its four
 * fixed entries. entries and account read the flattened view texts from Start, and clickOut
 * compares Start's list of outgoing intents before and after a click.
 */
package com.privirix.qcsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvevel.aresvirus2.MainActivity;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.QCPlatform;
import com.qiyukf.unicorn.api.Unicorn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Start;

/** The user centre from RequestShowUserCenter: its entries per login type and config, and what each does. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Runs once before the test, so the first user centre already has a gift tip and a cancel URL;
     * the last section overrides both.
     */
    @BeforeClass
    public static void configureBackend() {
        Backend.setConfig("wechat_follow_tip", "关注公众号领取新手礼包");
        Backend.setConfig("disable_url", "https://www.studio.example/account/cancel");
    }

    /** The grid's labels, in order. */
    static List<String> entries(Start app) {
        // The scan starts just after the account line and keeps lines up to the logout label,
        // which drops anything on screen after the grid; with no account line, indexOf gives -1
        // and the scan starts at the first line.
        List<String> texts = app.texts();
        List<String> labels = new ArrayList<String>();
        for (String line : texts.subList(texts.indexOf(account(app)) + 1, texts.size())) {
            labels.add(line);
            // The logout label is added before the break, so when present it is always the last
            // entry.
            if (line.equals("退出登录")) {
                break;
            }
        }
        return labels;
    }

    static String account(Start app) {
        // Returns the first line tagged curr_acct with its tag included, which is why the
        // assertions compare against strings that keep the prefix.
        for (String line : app.texts()) {
            if (line.startsWith("[curr_acct] ")) {
                return line;
            }
        }
        return null;
    }

    /** Opens the entry and returns the intent it sent out of the app, or null. */
    static String clickOut(Start app, String entry) throws Exception {
        // The count is taken before the waits and the click, so an intent started at any point
        // during them is still seen.
        int before = app.outside().size();
        app.run("wait 1", "click " + entry, "wait");
        // Only the first intent started since the count is read; a click that starts nothing
        // outside the app gives null.
        return app.outside().size() > before ? app.outside().get(before).getDataString() : null;
    }

    @Test
    public void entriesAndWhatTheyDo() throws Exception {
        Start app = LoginSteps.launch();
        // a guest sees bind in place of the password change
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        // Guest mode 2 first shows a confirm dialog, and the login goes on only after it is
        // confirmed.
        LoginSteps.showing(app, "确定");
        app.run("click 确定");
        LoginSteps.until(app, "guest login", () -> Flows.callbacks(2, 0) == 1);
        app.run("RequestShowUserCenter", "wait");
        assertTrue(app.top() instanceof UserCenterDialogActivity);
        assertTrue(account(app), account(app).startsWith("[curr_acct] :游客guest"));
        // For a guest the first entry is bind; the rest match the account's list further down.
        assertEquals(Arrays.asList("绑定账号", "联系客服", "加入群聊", "游戏礼包", "隐私政策", "用户协议", "注销账号", "退出登录"), entries(app));
        app.run("click 绑定账号", "wait");
        assertTrue(app.top() instanceof RegisterBindDialogActivity);
        app.run("click dialog_img_back", "wait");
        assertTrue(app.top() instanceof UserCenterDialogActivity);
        // Logging out from the grid sends the game OnLogoutCallback and returns to MainActivity.
        app.run("wait 1", "click 退出登录", "wait");
        assertEquals(1, Flows.callbacks(3, 0));
        assertEquals(1, LoginSteps.sent("OnLogoutCallback").size());
        assertTrue(app.top() instanceof MainActivity);

        // an account: each entry does what its handler does
        LoginSteps.codeLogin(app, "13900000941");
        // Real-name verification at age 20 completes the account login before the centre is
        // opened.
        LoginSteps.realName(app, 20);
        app.run("RequestShowUserCenter", "wait");
        assertEquals("[curr_acct] :13900000941", account(app));
        // The label just above the account line is the current-account title, read with its
        // tvTitle tag stripped.
        assertEquals("当前账号", app.texts().get(app.texts().indexOf(account(app)) - 1).replace("[tvTitle] ", ""));
        assertEquals(Arrays.asList("修改密码", "联系客服", "加入群聊", "游戏礼包", "隐私政策", "用户协议", "注销账号", "退出登录"), entries(app));
        app.run("wait 1", "click 修改密码", "wait");
        assertTrue(app.top() instanceof ChangePasswordDialogActivity);
        app.run("click dialog_img_back", "wait");
        assertTrue(app.top() instanceof UserCenterDialogActivity);
        // Customer service starts no outside intent; instead it records one consult in Unicorn.
        assertEquals(null, clickOut(app, "联系客服"));
        assertEquals(1, Unicorn.getConsults().size());
        String qq = clickOut(app, "加入群聊");
        // Joining the group first fetches a key from the server, then opens a QQ join URL whose
        // encoded query ends in k= and a 32-digit lowercase hex key.
        assertEquals(1, LoginSteps.requests("GET", "/v3/game/qq-group"));
        assertTrue(qq, qq.startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") && qq.matches(".*k%3D[0-9a-f]{32}"));
        assertEquals(null, clickOut(app, "游戏礼包"));
        // The gift entry shows the config's tip text as a message, which the next step dismisses
        // with the confirm button.
        assertTrue(app.shows("[message] 关注公众号领取新手礼包"));
        app.run("click 确定");
        // The policy and agreement URLs are fixed, while the cancel URL below is the one from the
        // config.
        assertEquals("https://law.studio.example/zh-cn/privacy_policy.html", clickOut(app, "隐私政策"));
        assertEquals("https://law.studio.example/zh-cn/service_agreement.html", clickOut(app, "用户协议"));
        assertEquals("https://www.studio.example/account/cancel", clickOut(app, "注销账号"));

        // a config without service, QQ group, gift text or cancel URL leaves the fixed entries
        Backend.setConfig("is_service", false);
        Backend.setConfig("is_qq_group", false);
        Backend.setConfig("wechat_follow_tip", "");
        Backend.setConfig("disable_url", "");
        app.run("click dialog_img_back", "wait");
        ConfigManager.getInstance().fetchConfig(app.top(), null);
        app.run("wait", "RequestShowUserCenter", "wait");
        // Empty strings count as absent here, so the gift and cancel entries go along with service
        // and the QQ group.
        assertEquals(Arrays.asList("修改密码", "隐私政策", "用户协议", "退出登录"), entries(app));
        app.run("wait 1", "click 退出登录", "wait");
        // This is the second logout callback: one from the guest, one from here.
        assertEquals(2, Flows.callbacks(3, 0));
        assertTrue(app.top() instanceof MainActivity);
    }
}
