/*
 * Holds a chat group's id, name and image address. Each field has a setter, so the object can be
 * filled one field at a time.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 融云群组信息, 存在KJDB中
 */
public class Group {
    private String group_id;
    private String group_name;
    private String img;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
