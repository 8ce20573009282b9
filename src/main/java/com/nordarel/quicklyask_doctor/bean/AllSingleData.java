/*
 * Holds one category from the full list, with its id, cate_name, t_num and picture address, all as
 * strings read through getters.
 */
package com.nordarel.quicklyask_doctor.bean;

public class AllSingleData {
    private String _id;
    private String cate_name;
    private String t_num;
    private String pic_url;

    public String get_id() {
        return _id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public String getT_num() {
        return t_num;
    }

    public String getPic_url() {
        return pic_url;
    }
}
