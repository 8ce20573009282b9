// Stand-in for Baidu mobile statistics (mobstat): page visits are not counted, so these record nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
