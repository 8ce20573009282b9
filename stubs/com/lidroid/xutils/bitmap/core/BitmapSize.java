// Stand-in for lidroid xUtils 2 (com.lidroid.xutils): BitmapSize, a width and height in pixels (only handed to
// BitmapDisplayConfig, which keeps nothing).
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {

    /**
     * Keeps neither value, unlike xUtils.
     */
    public BitmapSize(int width, int height) {
    }
}
