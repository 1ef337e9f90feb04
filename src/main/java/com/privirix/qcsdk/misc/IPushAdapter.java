/*
 * Contract for a push channel adapter. It covers init and the onAppCreate, onResume and onPause
 * hooks, permission requests, tag and alias changes, and clearing and counting notifications. It
 * also covers log reporting and getters for the registration id and user id. getAllTags, queryTag
 * and getAlias return void, so no result comes back through their return values.
 */
package com.privirix.qcsdk.misc;

import android.app.Activity;
import android.content.Context;

public interface IPushAdapter {
    public String getPushChannelName();

    public void init(Context context);

    void requestPermission(Activity activity);

    public void requestRequiredPermission(Activity activity);

    void logEvent(String eventName);

    void onAppCreate(Context context);

    public void onResume(Context context);

    public void onPause(Context context);

    public void setLatestNotificationNumber(int n);

    public void setChannel(String channelName);

    public void setMobileNumber(String mobileNumber);

    public void setTags(String tags);

    public void setAlias(String alias);

    public void addTags(String tags);

    public void deleteTags(String tags);

    public void cleanTags();

    public void getAllTags();

    public void queryTag(String tag);

    public void getAlias();

    public void deleteAlias();

    public void clearLocalNotifications(int n);

    public void clearAllNotifications();

    public void setReportLog(boolean status);

    public String getRegistrationID();

    public String getUserId();

}
