/*
 * Result of a video upload: url, file size as a long, and mimetype.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 又拍云视频上传的结果
 */
public class WriteVideoResult {
    private String url;
    private long file_size;
    private String mimetype;

    public String getUrl() {
        return url;
    }

    public long getFile_size() {
        return file_size;
    }

    public String getMimetype() {
        return mimetype;
    }
}
