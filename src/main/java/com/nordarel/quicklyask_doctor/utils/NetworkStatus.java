/*
 * Delegates the connectivity check to CommonUtils, so both classes give the same answer for the
 * active network.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.content.Context;

public class NetworkStatus {

    /** 当前是否有可用网络 */
    public static boolean isNetworkConnected(Context context) {
        return CommonUtils.isNetworkConnected(context);
    }
}
