package com.nordarel.quicklyask_doctor.bean;

/**
 * 手机里的一个视频
 */
public class BitmapEntity {
    private String title;
    private String path;
    private long size;
    private String thumbPath;
    private long duration;

    public BitmapEntity(String title, String path, long size, String thumbPath, long duration) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.thumbPath = thumbPath;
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
