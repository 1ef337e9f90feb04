/*
 * Holds the dialog, the caller activity and the view for a deferred submit. run() only posts a
 * SubmitRetryRunnable to the UI thread through CtxUtil, which performs the retry.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.view.View;

import com.privirix.android.channel.util.CtxUtil;

final class UiDispatchRunnable implements Runnable
{
    final RegisterDialogActivity owner;
    final Activity activity;
    final View view;
    UiDispatchRunnable(RegisterDialogActivity owner, Activity activity, View view)
    {
        this.owner = owner;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run()
    {
        CtxUtil.runOnUIThread(new SubmitRetryRunnable(this));
    }
}
