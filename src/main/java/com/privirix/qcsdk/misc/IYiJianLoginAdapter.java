/*
 * Contract for a login channel adapter: init, auth and login calls on an Activity, and forwarding
 * of permission results. It also tracks whether its activity was closed and checks whether
 * verification is enabled or the channel is unavailable.
 */
package com.privirix.qcsdk.misc;

import android.app.Activity;
import android.content.Context;

public interface IYiJianLoginAdapter {
    public String getLoginChannelName();
    public void init(Activity activity);
    public void loginAuth(Activity activity);
    public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults);

    public void closeActivity();
    public void setIsActivityClose();
    public boolean isActivityClose();

    public boolean checkVerifyEnable(Context context);

    public void login(Activity activity);

    public boolean isUnavailable();
}
