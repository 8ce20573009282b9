/*
 * Base for plain activities. onCreate drops the title bar and registers the activity with
 * SysApplication. onResume and onPause report to Baidu StatService in pairs. A lazily created
 * LoadingProgress dialog backs startLoading and stopLoading.
 */
package com.nordarel.quicklyask_doctor.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;

public class LocalBaseActivity extends Activity {
    public Dialog dialog = null;
    private Context mContext;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T findView(int resourceId) {
        // The unchecked cast lets callers assign to any view type without writing a cast; a
        // mismatched type fails with ClassCastException where the result is assigned.
        return (T) findViewById(resourceId);
    }



    @Override
    protected void onResume() {

        super.onResume();
        //百度统计
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //百度统计
        StatService.onPause(this);

    }

    /**
     * 显示进度条
     */
    public void startLoading() {
        if (dialog == null) {
            // mContext is only set in onCreate, so this call relies on onCreate having already
            // run.
            dialog = new LoadingProgress(mContext, R.style.MyDialog);
        }
        dialog.show();
    }

    /**
     * 关闭进度条
     */
    public void stopLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }



}
