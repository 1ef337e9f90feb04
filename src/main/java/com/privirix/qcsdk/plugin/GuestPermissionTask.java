/*
 * Shows a dialog explaining the storage need before any permission is asked for, with the
 * permission list collected in GuestLoginHelper.loginWithSavedAccount. Confirming runs
 * PermissionRequestTask, which reads this task's activity and permissions fields.
 */
package com.privirix.qcsdk.plugin;

import android.app.Activity;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.R;

import java.util.ArrayList;

final class GuestPermissionTask implements Runnable{
    final Activity activity;
    final ArrayList permissions;

    GuestPermissionTask(Activity activity, ArrayList permissions){
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        AlertDialogHelper.create(activity,
                CtxUtil.getLocalizedString(R.string.qc_sdk_home_guest_login),
                CtxUtil.getLocalizedString(R.string.qc_sdk_desc_guest_storage_hint))
                .setConfirmButton(null, new PermissionRequestTask(this)).show();
    }
}
