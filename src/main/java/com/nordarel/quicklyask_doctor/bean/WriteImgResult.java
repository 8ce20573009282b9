/*
 * Upload response; the nested static Data holds only the image address, read as
 * getData().getImg().
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 图片上传(forum261/uploadimg)的返回, data.img是图片地址
 */
public class WriteImgResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String img;

        public String getImg() {
            return img;
        }
    }
}
