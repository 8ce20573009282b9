/*
 * A VideoView that, once setVideoSize has given a positive width and height, measures to that size
 * as limited by the parent's spec. With a zero or negative size it measures as the platform class
 * does.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 播放器的VideoView：setVideoSize给定大小后按给定大小(或布局给的确切大小)显示，不再保持原比例
 */
public class VideoView extends android.widget.VideoView {

    private int mWidth, mHeight;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth > 0 && mHeight > 0) {
            // resolveSize takes the spec size under EXACTLY and the smaller value under AT_MOST,
            // so 1280 against an at-most 1080 gives 1080.
            setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
