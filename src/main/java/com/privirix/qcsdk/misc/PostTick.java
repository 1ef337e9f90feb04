/*
 * Holds a Tick and the Handler that Tick created. When run, it passes a Repost of itself to
 * CtxUtil.runOnUIThread, and that Repost runs the per-second countdown.
 */
package com.privirix.qcsdk.misc;

import android.os.Handler;

import com.privirix.android.channel.util.CtxUtil;

class PostTick implements Runnable {
    final Tick tick;
    final Handler handler;

    PostTick(Tick tick, Handler handler) {
        this.tick = tick;
        this.handler = handler;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new Repost(this));
    }
}
