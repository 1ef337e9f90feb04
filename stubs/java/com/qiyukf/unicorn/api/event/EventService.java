package com.qiyukf.unicorn.api.event;

import android.util.Log;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's event service (the SDK is not a served
 * package, and no staff serve the stand-in's consults; see com.qiyukf.unicorn.api.Unicorn):
 * a staff request is only logged.
 */
public class EventService {

    public static void requestStaff(boolean humanOnly) {
        Log.i("Unicorn", "requestStaff humanOnly=" + humanOnly);
    }
}
