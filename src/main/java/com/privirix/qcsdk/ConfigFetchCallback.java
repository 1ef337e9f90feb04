/*
 * Receives the result of the config fetch started in fetchConfigAndInit and hands it on unchanged
 * to ConfigFetchResultRunnable on the UI thread, which calls onAgreementResult. A null result
 * counts as a failed fetch there, and initFlag tells onAgreementResult whether to skip re-checking
 * the welcome dialog.
 */
package com.privirix.qcsdk;

import android.app.Activity;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.util.QCLog;

// Config fetch callback used by fetchConfigAndInit
class ConfigFetchCallback implements AsyncCallback<Object> {
    final QCSdkMain owner;
    final Activity activity;
    final String params;
    final boolean initFlag;

    ConfigFetchCallback(QCSdkMain owner, Activity activity, String params, boolean initFlag) {
        this.owner = owner;
        this.activity = activity;
        this.params = params;
        this.initFlag = initFlag;
    }

    @Override
    public void execute(Object o) {
        QCLog.i("QCPlatEx", "getConfigData QCConfigManager.getInstance().init Object : " + o);
        CtxUtil.runOnUIThread(new ConfigFetchResultRunnable(this, o));
    }
}
