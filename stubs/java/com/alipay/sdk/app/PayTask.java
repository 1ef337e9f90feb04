package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in (stubs/) for the Alipay SDK's PayTask, a billing stand-in: the Alipay SDK is not a served
 * package and its cashier needs the Alipay app. payV2 answers unpaid, resultStatus "6001" (the
 * payer left the cashier), unless a test's own call to {@link #setResultStatus(String)} set another
 * status, which then holds for every later payV2 until set again.
 */
public class PayTask {

    private static volatile String resultStatus = "6001";

    /** The activity would host Alipay's cashier; the stand-in shows none. */
    public PayTask(Activity activity) {
    }

    /** Like Alipay's, returns the cashier's result map; here at once, with no cashier shown. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        // Only resultStatus is filled in, unlike Alipay's payV2, whose map also carries result and
        // memo entries.
        result.put("resultStatus", resultStatus);
        return result;
    }

    /** For tests only: the resultStatus that later payV2 calls answer ("9000" paid, "6001" unpaid...). */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }
}
