/*
 * Runs on the UI thread once UiDispatchRunnable posts it. It flips the dialog's agreement box and
 * picks a live activity: the original, else ActivityUtil's current one, else TaskDispatcher's
 * fallback. It then submits again without the fast-click guard.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;

import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.util.ActivityUtil;

final class SubmitRetryRunnable implements Runnable
{
    final UiDispatchRunnable parent;

    SubmitRetryRunnable(UiDispatchRunnable runnable)
    {
        parent = runnable;
    }

    @Override
    public void run()
    {
        // Flips rather than sets, so a box that was unchecked at submit time is checked for the
        // retry.
        if (parent.owner.protocolCheckBox != null)
        {
            parent.owner.protocolCheckBox.setChecked(!parent.owner.protocolCheckBox.isChecked());
        }

        Activity parentActivity = parent.activity;
        if (parentActivity == null || parentActivity.isFinishing())
        {
            parentActivity = ActivityUtil.getCurrentActivity();
        }

        if (parentActivity == null || parentActivity.isFinishing())
        {
            parentActivity = TaskDispatcher.getInstance().getFallbackActivity();
        }

        parent.owner.submitRegistration(parentActivity, parent.view, false);
    }
}
