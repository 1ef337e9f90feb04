/*
 * Adapts Glide to the UnicornImageLoader interface. loadImage requests the URI as a Bitmap and
 * passes success or failure to the ImageLoaderListener on the UI thread through
 * CtxUtil.runOnUIThread. The request is started with submit, so no view target is involved and
 * results reach the caller only through the listener. loadImageSync returns null.
 */
package com.privirix.qcsdk.plugin;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.privirix.android.channel.util.CtxUtil;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * Unicorn图片加载类
 */
public final class GlideImageLoader implements UnicornImageLoader {

    private Context context;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public GlideImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null;
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {

        // Using the application context ties the request to the application's lifecycle rather
        // than to one screen.
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(uri)
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoadFailed(e);
                            }
                        });
                        // Returning false lets Glide go on with its usual failure handling for the
                        // target after the listener call has been posted.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap bitmap, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoadComplete(bitmap);
                            }
                        });
                        // Returning true tells Glide the resource was handled here, so the target
                        // itself is not notified.
                        return true;
                    }
                })
                .submit();
    }
}
