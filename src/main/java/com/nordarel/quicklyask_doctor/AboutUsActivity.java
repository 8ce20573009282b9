/*
 * Shows the about screen: a title bar whose back button closes the screen, and the app name
 * followed by " V" and the installed version name. If the package lookup fails, only the app name
 * is shown.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_about_us);

        ((TextView) findViewById(R.id.tv_top)).setText("关于我们");
        ((RelativeLayout) findViewById(R.id.bn_ret)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_about_version = (TextView) findViewById(R.id.tv_about_version);
        try {
            // The label is the app_name string, then " V", then the version name that
            // CommonUtils.getVersionName reads from the package manager.
            tv_about_version.setText(getString(R.string.app_name) + " V" + CommonUtils.getVersionName(this));
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package lookup throws NameNotFoundException, so the label
            // still shows the app name, just without a version.
            tv_about_version.setText(R.string.app_name);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause, so each visible period is reported as one
        // start and one end.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the back-navigation animation replaces the default exit
        // animation.
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }
}
