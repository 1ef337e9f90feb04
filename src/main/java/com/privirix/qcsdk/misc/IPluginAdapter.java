/*
 * Contract for a plugin channel adapter. It supplies a user token, an inner flag and a channel
 * name, initializes with an app id, and starts payments, video ads and custom event logging.
 */
package com.privirix.qcsdk.misc;

import android.app.Activity;
import android.content.Context;

public interface IPluginAdapter {

    public String getUserToken(Context context);
    public boolean isInner(Context context);
    public String getPluginChannelName();
    public void init(Activity activity, String appId);

    void startPluginPay(Activity activity, String cpOrder);

    void playVideoAd(Activity activity, String adId);

    public void logCustomEvent(String eventName);
}
