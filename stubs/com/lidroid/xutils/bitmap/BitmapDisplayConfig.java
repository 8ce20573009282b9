// Stand-in for lidroid xUtils 2 (com.lidroid.xutils): BitmapDisplayConfig, the decode settings of a display
// (ZhengXingActivity fills one but never passes it to BitmapUtils, so the settings are not kept).
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {

    public void setShowOriginal(boolean showOriginal) {
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
    }
}
