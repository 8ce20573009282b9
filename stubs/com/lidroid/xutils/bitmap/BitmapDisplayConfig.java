// Stand-in for lidroid xUtils 2 (com.lidroid.xutils): BitmapDisplayConfig, the decode settings of a display
// (ZhengXingActivity fills one but never passes it to BitmapUtils).
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
    private boolean showOriginal;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private BitmapSize bitmapMaxSize;

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }
}
