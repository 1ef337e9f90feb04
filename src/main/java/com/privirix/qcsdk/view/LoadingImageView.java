/*
 * Shows a loading indicator. Both constructors set a dot drawable as the background and load a
 * named anim resource, with a linear interpolator, through ActivityUtil.getResId. show makes the
 * view visible and starts that animation, and hide makes it gone and clears it.
 */
package com.privirix.qcsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.privirix.qcsdk.util.ActivityUtil;

public class LoadingImageView extends ImageView {

    private Animation animation = null;

    public LoadingImageView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void hide() {
        setVisibility(GONE);
        clearAnimation();
    }

    /**
     * Must run before show, because show starts the animation this sets. Calling it again reloads
     * both resources.
     */
    public void initView(Context context) {
        this.setBackgroundResource(ActivityUtil.getResId(context, "umcsdk_load_dot_white", "drawable"));
        this.animation = AnimationUtils.loadAnimation(context, ActivityUtil.getResId(context, "umcsdk_anim_loading", "anim"));
        this.animation.setInterpolator(new LinearInterpolator());
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation(animation);
    }
}
