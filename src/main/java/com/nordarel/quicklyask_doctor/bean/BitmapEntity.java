/*
 * Describes one video file on the device by path, size and duration. All three are set in the
 * constructor and have no setters.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 手机里的一个视频
 */
public class BitmapEntity {
    private String path;
    private long size;
    private long duration;

    public BitmapEntity(String title, String path, long size, String thumbPath, long duration) {
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }
}
