/*
 * Second-level item with an id and name; checked is the only field with a setter, so a list can
 * toggle selection in place.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 二级项目, checked为"1"表示选中
 */
public class AnliListData {
    private String _id;
    private String name;
    private String checked;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }
}
