/*
 * Asks the GuestPermissionTask's activity for its permissions under RC_GuestStorage, and
 * GuestLoginHelper.onRequestPermissionsResult then goes on with the guest login.
 */
package com.privirix.qcsdk.plugin;

import com.privirix.qcsdk.activity.SDKPubConst;

class PermissionRequestTask implements Runnable {
    final GuestPermissionTask task;

    PermissionRequestTask(GuestPermissionTask task){
        this.task = task;
    }

    @Override
    public void run() {
        // 455 is handled in GuestLoginHelper.onRequestPermissionsResult
        task.activity.requestPermissions((String[]) task.permissions.toArray(new String[]{}), SDKPubConst.RC_GuestStorage);
    }
}
