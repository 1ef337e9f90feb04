/*
 * Builds an intent that has no action, only a data URI made of a fixed prefix with the key
 * appended, and lets the system resolve it. Any exception from startActivity, such as no app
 * handling the scheme, becomes a message dialog instead of a crash.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.R;

/**
 * 加入 QQ 群：用服务端返回的群 key 唤起 QQ，未安装 QQ 时提示。
 */
public class NoticeDialog {

    public static void show(Activity activity, String key) {
        Intent intent = new Intent();
        // The key is concatenated as-is, with no further encoding, so it must already be fit to
        // end the encoded query string.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // 未安装 QQ 或版本不支持
            QCPlatformEx.getInstance().dialogToMessage(activity, activity.getString(R.string.qc_sdk_no_install));
        }
    }
}
