/*
 * Read-only service detail record: image, discounted price, title, subhead, category id, item info
 * text and a url, all held as strings. No field has a setter, so values stay as they were read.
 */
package com.nordarel.quicklyask_doctor.bean;

public class ServiceDetailData {
    private String img;
    private String price_discount;
    private String title;
    private String subhead;
    private String cateid;
    private String iteminfo;
    private String url;

    public String getImg() {
        return img;
    }

    public String getPrice_discount() {
        return price_discount;
    }

    public String getTitle() {
        return title;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getCateid() {
        return cateid;
    }

    public String getIteminfo() {
        return iteminfo;
    }

    public String getUrl() {
        return url;
    }
}
