/*
 * Pager adapter that shows one page per image file path through Picasso, using a new ImageView
 * each time. When isScaleType is true, the image is stretched with FIT_XY to fill the page. Pages
 * are added to and removed from the container here, and the returned view itself is the page key.
 */
package com.nordarel.quicklyask_doctor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SetCoverPageAdapter extends PagerAdapter {

    private final Context mContext;
    private final ArrayList<String> mImgPaths;
    private final boolean isScaleType;

    public SetCoverPageAdapter(Context mContext, ArrayList<String> imgPaths, boolean isScaleType) {
        this.mContext = mContext;
        this.mImgPaths = imgPaths;
        this.isScaleType = isScaleType;
    }

    @Override
    public int getCount() {
        return mImgPaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 每次滑动的时候生成的组件
        ImageView mImageView = new ImageView(mContext);
        // Without FIT_XY the ImageView keeps its default FIT_CENTER scaling, so the image keeps
        // its aspect ratio inside the page.
        if (isScaleType) {
            Log.e("GGG", "长 》》》》》 宽");
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        Picasso.with(mContext)
                .load(new File(mImgPaths.get(position)))
                .into(mImageView);
        container.addView(mImageView);

        return mImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
