package com.privirix.qcsdk;

// Second level: posts to activity UI thread for device check
class InitRetryUiRunnable implements Runnable {
    final InitRetryPostRunnable post;

    InitRetryUiRunnable(InitRetryPostRunnable post) {
        this.post = post;
    }

    /**
     * Brings the OAID continuation back onto the activity's UI thread.
     */
    @Override
    public void run() {
        post.retry.activity.runOnUiThread(new InitRetryCheckRunnable(this));
    }
}
