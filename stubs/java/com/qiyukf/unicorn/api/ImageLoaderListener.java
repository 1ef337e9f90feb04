package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's image load listener (the SDK is not a
 * served package; see {@link Unicorn}).
 */
public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
