/*
 * Runs a paged intro screen with a row of indicator dots and an exit button. The dots are the
 * children of the linear layout, paired by index with the pages of the scroll layout. The scroll
 * layout reports page changes back through OnViewChange, which moves the enabled dot and hides the
 * whole row on the last page. The button clears the first-open flag and opens the main tab screen
 * or the login screen, depending on the stored login flag, then closes the guide.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.ScrollLayoutAA;

import org.kymjs.aframe.ui.widget.KJViewPager;

public class GuideActivity extends Activity implements
        KJViewPager.OnViewChangeListener {
    private ScrollLayoutAA guide_sla;
    private Button btn_guide;
    private ImageView[] iv_dots;
    private int current_index;
    private int count;
    private LinearLayout ll_layout;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_guide);
        mContext = this;
        // initView must run first, since initDatas reads all three views it looks up.
        initView();
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initDatas() {
        // One dot per page: the indicator layout needs at least this many children, each an
        // ImageView, and there must be at least one page because dot 0 is enabled below.
        count = guide_sla.getChildCount();
        iv_dots = new ImageView[count];
        for (int i = 0; i < count; i++) {
            iv_dots[i] = (ImageView) ll_layout.getChildAt(i);
            iv_dots[i].setEnabled(false);
            iv_dots[i].setTag(i);
        }
        current_index = 0;// 当前已滚动到第一页
        iv_dots[current_index].setEnabled(true);
        guide_sla.SetOnViewChangeListener(this);

        btn_guide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Cfg.saveBool(mContext, "is_first_open", false);

                boolean islogin = Cfg.loadBool(mContext, "is_login");

                Intent intent = null;
                if (islogin) {
                    intent = new Intent(mContext,MainTabActivity.class);
                } else {
                    intent = new Intent(mContext,LoginActivity.class);
                }
                startActivity(intent);
                // Finishing takes the guide off the back stack, so Back from the next screen does
                // not return here.
                finish();
            }
        });
    }

    private void initView() {
        guide_sla = (ScrollLayoutAA) findViewById(R.id.guide_sla);
        btn_guide = (Button) findViewById(R.id.btn_guide);
        ll_layout = (LinearLayout) findViewById(R.id.llayout);
    }

    @Override
    public void OnViewChange(int page) {
        // Page numbers outside 0..count-1 and repeat reports for the current page are ignored, so
        // the enabled dot stays in step with the shown page.
        if (page < 0 || page > count - 1) {
            return;
        }
        if (current_index == page) {
            return;
        }

        // With four pages, reaching page 3 hides the row; swiping back to page 2 shows it again.
        if (page == count - 1) {
            hideAllDots();
        } else {
            showAllDots();
        }

        iv_dots[current_index].setEnabled(false);
        iv_dots[page].setEnabled(true);
        current_index = page;
    }

    private void showAllDots() {
        for (int i = 0; i < count; i++) {
            iv_dots[i].setVisibility(View.VISIBLE);
        }
    }

    private void hideAllDots() {
        for (int i = 0; i < count; i++) {
            iv_dots[i].setVisibility(View.GONE);
        }

    }
}
