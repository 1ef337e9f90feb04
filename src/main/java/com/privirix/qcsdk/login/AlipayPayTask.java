/*
 * Runs the Alipay SDK's payV2 call off the main thread and posts the result map together with the
 * product id to AlipayDelegate's Handler, which turns it into the caller's status.
 */
package com.privirix.qcsdk.login;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.privirix.qcsdk.util.QCLog;

import java.util.Map;

class AlipayPayTask implements Runnable {
    final OrderCallback orderCallback;
    final String orderString;
    AlipayPayTask(OrderCallback orderCallback, String orderString) {
        this.orderCallback = orderCallback;
        this.orderString = orderString;
    }

    @Override
    public void run() {
        // Uses the activity from TaskDispatcher, not the one passed to pay().
        PayTask task = new PayTask(TaskDispatcher.getInstance().getActivity());
        // payV2 blocks until the Alipay flow ends, which is why OrderCallback starts this task on
        // its own thread.
        Map<String, String> result = task.payV2(orderString, true);

        QCLog.d("ApliayDelegate", "pay result = " + result.toString());

        Message msg = new Message();
        msg.obj = new Object[] { result, orderCallback.productId };
        orderCallback.delegate.handler.sendMessage(msg);
    }
}
