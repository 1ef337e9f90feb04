package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.view.View;

import com.privirix.android.channel.util.CtxUtil;

final class UiDispatchRunnable implements Runnable
{
    final RegisterDialogActivity owner;
    final Activity activity;
    final View view;
    UiDispatchRunnable(RegisterDialogActivity activity, Activity paramActivity, View paramView)
    {
        owner = activity;
        this.activity = paramActivity;
        this.view = paramView;
    }

    @Override
    public void run()
    {
        CtxUtil.runOnUIThread(new SubmitRetryRunnable(this));
    }
}
