package com.privirix.qcsdk;

// Second level: posts to Android activity UI thread
class PrivacyCheckUiRunnable implements Runnable {
    final PrivacyCheckPostRunnable post;

    PrivacyCheckUiRunnable(PrivacyCheckPostRunnable post) {
        this.post = post;
    }

    /**
     * Returns the continuation to the activity's UI thread before preferences are read.
     */
    @Override
    public void run() {
        post.check.activity.runOnUiThread(new PrivacyCheckDeviceRunnable(this));
    }
}
