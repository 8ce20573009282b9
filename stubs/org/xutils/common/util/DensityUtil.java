// Stand-in for xUtils 3 (org.xutils): DensityUtil.dip2px with the screen density of the system resources.
package org.xutils.common.util;

import android.content.res.Resources;

public final class DensityUtil {

    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
