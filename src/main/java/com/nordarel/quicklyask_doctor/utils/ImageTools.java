/*
 * Wraps one xUtils BitmapUtils per instance to load a URL into an ImageView, optionally adding an
 * alpha fade on the view.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * 网络图片加载（xUtils BitmapUtils）
 */
public class ImageTools {
    private static final long FADE_IN_TIME = 300;
    /**
     * Created once per ImageTools and reused for every display call on this instance.
     */
    private final BitmapUtils bitmapUtils;

    private ImageTools(Context context) {
        bitmapUtils = new BitmapUtils(context);
    }

    public static ImageTools newxUtilsImageLoaderInstance(Context context) {
        return new ImageTools(context);
    }

    /** fadeIn：图片淡入显示 */
    public void display(ImageView imageView, String url, boolean fadeIn) {
        bitmapUtils.display(imageView, url);
        if (fadeIn) {
            // The animation runs from fully transparent to opaque over FADE_IN_TIME milliseconds.
            // It starts on the view right after the load is requested.
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(FADE_IN_TIME);
            imageView.startAnimation(animation);
        }
    }
}
