/*
 * One community header entry: id, cate_name and picture address.
 */
package com.nordarel.quicklyask_doctor.bean;

public class ZhengXingHeaderData {
    private String _id;
    private String cate_name;
    private String pic_url;

    public String get_id() {
        return _id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public String getPic_url() {
        return pic_url;
    }
}
