package com.privirix.qcsdk.misc;

class Repost implements Runnable {
    final PostTick postTick;

    Repost(PostTick postTick) {
        this.postTick = postTick;
    }

    @Override
    public void run() {
        // Refresh the label, then count down once per second until zero
        postTick.tick.owner.updateButton(postTick.tick.owner.button, postTick.tick.text);
        // Decrement after refreshing: from 3 the label shows 3, 2, 1, then re-enables at 0.
        if (postTick.tick.owner.secondsLeft > 0) {
            --postTick.tick.owner.secondsLeft;
            postTick.handler.postDelayed(this, 1000);
        }
    }
}
