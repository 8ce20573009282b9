/*
 * Holds the full category list as AllSingleData entries under data.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.ArrayList;

/**
 * 全部分类
 */
public class AllSingleResult {
    private ArrayList<AllSingleData> data;

    public ArrayList<AllSingleData> getData() {
        return data;
    }
}
