/*
 * Holds the doctor's specialties as MyBeGoodData entries under data.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.ArrayList;

/**
 * 我的擅长项目
 */
public class MyBeGoodResult {
    private ArrayList<MyBeGoodData> data;

    public ArrayList<MyBeGoodData> getData() {
        return data;
    }
}
