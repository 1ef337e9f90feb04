/*
 * Runnable that passes a precharge callback's activity and its request parameters, turned into a
 * JSON string, to the plugin delegate to start payment.
 */
package com.privirix.qcsdk.util;

import com.privirix.qcsdk.plugin.PluginDelegate;

final class PluginPayTask implements Runnable {
    final PrechargeCallback precharge;
    PluginPayTask(PrechargeCallback cb) {
        this.precharge = cb;
    }

    @Override
    public void run() {
        PluginDelegate.getInstance().startPluginPay(precharge.activity, this.precharge.params.toString());
    }
}
