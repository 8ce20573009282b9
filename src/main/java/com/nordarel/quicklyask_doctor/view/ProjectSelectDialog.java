/*
 * Shows two NumberPickers for a two-level choice and reports each wheel change and the confirmed
 * pair to a listener. Callers set the data arrays and remembered positions, then call
 * setNumberPickerAgain to fill the wheels. When the top wheel changes, the caller sets new sub
 * data and calls it again, which refills only the lower wheel. OK stores both values as the new
 * confirmed choice, then notifies and closes; cancel closes and leaves them unchanged.
 */
package com.nordarel.quicklyask_doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.nordarel.quicklyask_doctor.AnLiActivity;
import com.nordarel.quicklyask_doctor.FaAnLiActivity;
import com.nordarel.quicklyask_doctor.R;

/**
 * 两级选择框(项目:子项目，省:市)。一级改变时调用者换上对应的二级数据再调用setNumberPickerAgain()
 */
public class ProjectSelectDialog extends Dialog {

    public interface onProjectConentChangeListener {
        void onTopProjectChanged(int position);

        void onSubProjectChanged(int position);

        void onOkButtonClick(int top, int sub);
    }

    private Context mContext;
    private onProjectConentChangeListener listener;
    private NumberPicker np_top, np_sub;
    private String[] topDatas, subDatas;
    private int final_top, final_sub; // 上次确定的选择

    public ProjectSelectDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_project_select);
        np_top = (NumberPicker) findViewById(R.id.np_project_top);
        np_sub = (NumberPicker) findViewById(R.id.np_project_sub);
        // Blocking descendant focus keeps the pickers' text fields from taking focus and opening
        // the keyboard, so values are chosen only by scrolling.
        np_top.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_sub.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_top.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // newVal is an index into the top array, because fill sets the range to
                    // 0..length-1.
                    listener.onTopProjectChanged(newVal);
                }
            }
        });
        np_sub.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onSubProjectChanged(newVal);
                }
            }
        });
        findViewById(R.id.btn_project_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final_top = np_top.getValue();
                final_sub = np_sub.getValue();
                // An empty sub list is shown as a single blank row, so OK closes without reporting
                // a choice. The confirmed values are overwritten even then.
                if (listener != null && subDatas.length > 0) {
                    listener.onOkButtonClick(final_top, final_sub);
                }
                dismiss();
            }
        });
        findViewById(R.id.btn_project_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setProjectDialogChangeListener(onProjectConentChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the array; the wheels change when setNumberPickerAgain runs.
     */
    public void setTopDatas(String[] topDatas) {
        this.topDatas = topDatas;
    }

    public void setSubDatas(String[] subDatas) {
        this.subDatas = subDatas;
    }

    public void setFinal_top(int final_top) {
        this.final_top = final_top;
    }

    public void setFinal_sub(int final_sub) {
        this.final_sub = final_sub;
    }

    /**
     * 刚打开(isFirst)时两级都回到上次确定的位置；一级改变后只换二级，从第一项开始
     */
    public void setNumberPickerAgain() {
        // FaAnLiActivity 用自己的 isFirst，其余调用者(AnLiActivity、MineResumeActivity)用 AnLiActivity.isFirst
        boolean isFirst = mContext instanceof FaAnLiActivity ? FaAnLiActivity.isFirst : AnLiActivity.isFirst;
        if (isFirst) {
            fill(np_top, topDatas, final_top);
            fill(np_sub, subDatas, final_sub);
        } else {
            // Resetting the lower wheel to 0 avoids keeping an index that may be past the end of
            // the new, shorter sub list.
            fill(np_sub, subDatas, 0);
        }
    }

    private void fill(NumberPicker picker, String[] datas, int value) {
        // An empty array would make the maximum -1, which is below the minimum of 0.
        if (datas.length == 0) {
            datas = new String[]{""}; // 没有二级项目时显示一个空行，没有可选的
        }
        // Clearing the displayed values first lets the range change without the old array and the
        // new range disagreeing in size, since setDisplayedValues needs the array to cover the
        // range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(datas.length - 1);
        picker.setDisplayedValues(datas);
        picker.setValue(value);
    }

    public void configParams() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixes the width at 300 dp, which is 900 px at density 3.0. The dialog keeps its default
        // window width unless this method is called.
        lp.width = (int) (300 * mContext.getResources().getDisplayMetrics().density);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
