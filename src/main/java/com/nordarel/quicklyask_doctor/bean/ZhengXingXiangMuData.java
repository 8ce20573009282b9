/*
 * First-level project with id, name, checked and its AnliListData children; unlike the children,
 * checked here has no setter.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.ArrayList;

/**
 * 一级项目
 */
public class ZhengXingXiangMuData {
    private String _id;
    private String name;
    private String checked;
    private ArrayList<AnliListData> list;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getChecked() {
        return checked;
    }

    public ArrayList<AnliListData> getList() {
        return list;
    }
}
