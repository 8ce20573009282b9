// Stand-in for KJFrame 1.x (org.kymjs.aframe): BaseSplash, a full-screen image faded in for a second,
// then redirectTo().
package org.kymjs.aframe.ui.activity;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public abstract class BaseSplash extends BaseActivity {
    private ImageView image;

    @Override
    public void setRootView() {
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setRootBackground(image);
        setContentView(image);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        AlphaAnimation anim = new AlphaAnimation(0.2f, 0.9f);
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                redirectTo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        image.startAnimation(anim);
    }

    protected abstract void setRootBackground(ImageView rootBg);

    /** 动画结束后跳转，由子类实现 */
    protected void redirectTo() {
    }
}
