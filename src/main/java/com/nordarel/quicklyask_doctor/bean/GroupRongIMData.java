/*
 * Read-only group record with id, name and image address; unlike Group, it has no setters.
 */
package com.nordarel.quicklyask_doctor.bean;

public class GroupRongIMData {
    private String group_id;
    private String group_name;
    private String img;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getImg() {
        return img;
    }
}
