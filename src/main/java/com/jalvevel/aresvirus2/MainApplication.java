/*
 * Forwards the application's create and terminate events to the QCPlatform singleton, each after
 * the base Application call has run.
 */
package com.jalvevel.aresvirus2;

import android.app.Application;

import com.privirix.qcsdk.QCPlatform;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        QCPlatform.getInstance().onAppCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        QCPlatform.getInstance().onAppTerminate(this);
    }
}
