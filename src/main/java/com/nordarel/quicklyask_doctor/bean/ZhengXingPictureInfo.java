/*
 * One picture entry, holding only its image address.
 */
package com.nordarel.quicklyask_doctor.bean;

public class ZhengXingPictureInfo {
    private String img;

    public String getImg() {
        return img;
    }
}
