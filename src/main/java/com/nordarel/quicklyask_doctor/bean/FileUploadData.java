/*
 * Tracks one picture or video for upload: the local file path, the address stored after upload,
 * and the videoOrImg and status string codes. Every field has a setter, so callers update the same
 * object in place.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 待上传的图片/视频: videoOrImg "0"图片 "1"视频, status "0"-"3"
 */
public class FileUploadData {
    private String videoOrImg;
    private String status;
    private String localPath;
    private String urlPath;

    public String getVideoOrImg() {
        return videoOrImg;
    }

    public void setVideoOrImg(String videoOrImg) {
        this.videoOrImg = videoOrImg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
}
