/*
 * Converts an integer dp value to pixels through CommonUtils.dp2px, including its round-to-nearest
 * step.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.content.Context;

public class Utils {

    /** dp 转 px */
    public static int dip2px(Context context, int dpValue) {
        return CommonUtils.dp2px(context, dpValue);
    }
}
