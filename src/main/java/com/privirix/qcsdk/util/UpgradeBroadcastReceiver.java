/*
 * Runs a data migration when this app itself has been updated. It points EncryptedPrefs at the
 * application context, converts legacy accounts, and copies the old single agreement flag into
 * separate privacy and service-protocol flags.
 */
package com.privirix.qcsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privirix.qcsdk.AccountManager;

/**
 * 页面描述：UpgradeBroadcastReceiver
 * <p>
 * 监听版本或更新广播，进行数据兼容处理
 */
public class UpgradeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            QCLog.i("QcUp", "onReceive: Load legacy data and transform to new format.");
            // Set before any EncryptedPrefs access below.
            EncryptedPrefs.getInstance().setContext(context.getApplicationContext());
            AccountManager.getInstance().migrateLegacyAccounts(context.getApplicationContext());
            // 将旧的同意标记迁移到隐私政策与服务协议两个新标记
            String localWelcomeSign = EncryptedPrefs.getInstance().getValue("welcome_agree");
            // Only a stored old flag is copied, with its value unchanged, into both new keys; the
            // old key is then overwritten with null.
            if (localWelcomeSign != null) {
                EncryptedPrefs.getInstance().putValue("welcome_agree_privacy", localWelcomeSign);
                EncryptedPrefs.getInstance().putValue("welcome_agree_svc_protocol", localWelcomeSign);
                EncryptedPrefs.getInstance().putValue("welcome_agree", null);
            }
        }
    }
}
