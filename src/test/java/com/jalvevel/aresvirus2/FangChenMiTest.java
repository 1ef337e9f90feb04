/*
 * Logs in four accounts in turn at ages 7, 8, 16 and 18. For each it checks that the game records
 * the age, and that the ShowPanel_FangChenMi messages sent to the game grow by one for each minor
 * and not at all for the adult. Because sent returns every panel message so far, index i holds the
 * panel from the i-th login.
 */
package com.jalvevel.aresvirus2;

import static com.privirix.qcsdk.activity.LoginSteps.codeLogin;
import static com.privirix.qcsdk.activity.LoginSteps.realName;
import static com.privirix.qcsdk.activity.LoginSteps.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privirix.qcsdk.activity.LoginSteps;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;

/** The anti-addiction panel the game gets after a login, by the age the game's server reports. */
@RunWith(RobolectricTestRunner.class)
public class FangChenMiTest {

    @Test
    public void eachAgeBracketGetsItsTextAndAdultsNone() throws Exception {
        Start app = LoginSteps.launch();
        int[] ages = {7, 8, 16, 18};
        // null marks the adult, who gets no panel. Ages 8 and 16 fall into the bracket that starts
        // at their own value.
        String[] texts = {"你的账号认证年龄不足8岁", "你的账号认证年龄为8-16周岁", "你的账号认证年龄为16-18周岁", null};
        for (int i = 0; i < ages.length; i++) {
            // The loop index ends each number, so every round registers a new account.
            codeLogin(app, "1390013910" + i);
            realName(app, ages[i]);
            assertEquals(ages[i], ((MainActivity) UnityPlayer.currentActivity).GetAge());
            List<String> panels = sent("ShowPanel_FangChenMi");
            if (texts[i] != null) {
                // The panels pile up across rounds, so after the i-th minor there are i + 1. For
                // age 18 (i = 3) the count stays at 3.
                assertEquals(i + 1, panels.size());
                assertTrue(ages[i] + ": " + panels.get(i), panels.get(i).contains(texts[i]));
            } else {
                assertEquals(i, panels.size());
            }
            // Logging out lets the next round start from a fresh login.
            app.run("RequestLogout", "wait");
        }
    }
}
