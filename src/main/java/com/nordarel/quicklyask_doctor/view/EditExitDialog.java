/*
 * Applies the caller's theme and sets the caller's layout as content in the constructor, so its
 * views can be looked up right after construction.
 */
package com.nordarel.quicklyask_doctor.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 提示框：内容布局由调用者给出，控件由调用者自己查找
 */
public class EditExitDialog extends Dialog {

    public EditExitDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
    }
}
