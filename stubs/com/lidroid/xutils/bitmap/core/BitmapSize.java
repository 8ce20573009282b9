// Stand-in for lidroid xUtils 2 (com.lidroid.xutils): BitmapSize, a width and height in pixels.
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
    private final int width;
    private final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
