/*
 * Shows the dialog_loading_progress layout under the given theme, and touches outside the window
 * do not dismiss it.
 */
package com.nordarel.quicklyask_doctor.view;

import android.app.Dialog;
import android.content.Context;

import com.nordarel.quicklyask_doctor.R;

/**
 * 加载中的等待框
 */
public class LoadingProgress extends Dialog {

    public LoadingProgress(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading_progress);
        setCanceledOnTouchOutside(false);
    }
}
