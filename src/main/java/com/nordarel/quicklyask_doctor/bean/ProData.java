/*
 * A province with its id, name and CityData entries, so its cities are reached through getList().
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.ArrayList;

/**
 * 省份及其城市
 */
public class ProData {
    private String _id;
    private String name;
    private ArrayList<CityData> list;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CityData> getList() {
        return list;
    }
}
