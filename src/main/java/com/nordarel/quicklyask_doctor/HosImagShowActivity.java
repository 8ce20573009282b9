/*
 * Shows a swipeable full-screen viewer over a list of image paths handed in through the launching
 * intent, starting at a given position. The pager is fed by an image adapter. A page counter in
 * the form position/total is set once at start and again whenever a page is selected. The back
 * area closes the screen.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.adapter.LookImgAdapter;

import java.util.ArrayList;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.BaseActivity;

public class HosImagShowActivity extends BaseActivity {
    @BindView(id = R.id.viewpager_casefinal)
    private ViewPager mPager;
    private Activity mContext;
    @BindView(id = R.id.photo_page_number_tv)
    private TextView number;
    @BindView(id = R.id.photo_final_back)
    private RelativeLayout back;

    private int mPos;
    private ArrayList<String> imgPaths;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_hos_imag_show);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }

    private void initView() {
        Intent data = getIntent();
        // The intent must carry the imgs list, since its size is read right away; pos defaults to
        // 0, and for example pos 2 with five paths shows 3/5.
        mPos = data.getIntExtra("pos", 0);
        imgPaths = data.getStringArrayListExtra("imgs");

        number.setText((mPos + 1) + "/" + imgPaths.size());
        setmPager();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setmPager() {
        LookImgAdapter adapter = new LookImgAdapter(mContext, imgPaths);
        mPager.setAdapter(adapter);
        // Jumping to mPos before the listener is attached leaves the counter showing the text set
        // in initView.
        mPager.setCurrentItem(mPos);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                number.setText((position + 1) + "/" + imgPaths.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
