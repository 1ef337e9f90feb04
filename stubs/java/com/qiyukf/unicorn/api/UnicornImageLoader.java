package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's image loader interface, which the app
 * implements (the SDK is not a served package; see {@link Unicorn}).
 */
public interface UnicornImageLoader {
    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
