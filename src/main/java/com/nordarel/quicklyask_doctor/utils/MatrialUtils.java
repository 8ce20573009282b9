/*
 * Replaces a view's background with a RippleDrawable that keeps the old background as its content.
 * Touches then show a pressed ripple on Android 5.0 and later; before that the view is left
 * unchanged.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

/**
 * Material 点击水波纹
 */
public class MatrialUtils {
    /**
     * Black at alpha 0x33 out of 0xFF: a light translucent shade over the content.
     */
    private static final int RIPPLE_COLOR = 0x33000000;

    /** 在控件原有背景上加水波纹（5.0 以上） */
    public static void setOriginRiple(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable origin = view.getBackground();
            // 没有背景时用遮罩限定水波纹范围
            Drawable mask = origin == null ? new ColorDrawable(Color.WHITE) : null;
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), origin, mask));
        }
    }
}
