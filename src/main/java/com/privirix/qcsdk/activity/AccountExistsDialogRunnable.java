/*
 * Shows the "account already exists" dialog built from the activity reached through two parent
 * links. Confirm hands off to BindExistingAccountRunnable, while cancel is given no action.
 */
package com.privirix.qcsdk.activity;

class AccountExistsDialogRunnable implements Runnable {

    final ExistsResultRunnable parent;

    AccountExistsDialogRunnable(ExistsResultRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        AlertDialogHelper.create(parent.parent.activity,
                parent.parent.activity.getString(R.string.qc_sdk_register_bind),
                parent.parent.activity.getString(R.string.qc_sdk_hint_account_already_exist)
        ).setConfirmButton(parent.parent.activity.getString(R.string.qc_sdk_bind_exist_account), new BindExistingAccountRunnable(this))
                .setCancelButton(parent.parent.activity.getString(R.string.qc_sdk_cancel), null)
                .show();
    }
}
