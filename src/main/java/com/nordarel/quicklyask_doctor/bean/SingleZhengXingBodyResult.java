/*
 * Holds a category's posts as SingleZhengXingBodyData entries under data.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.ArrayList;

/**
 * 单个分类的帖子列表
 */
public class SingleZhengXingBodyResult {
    private ArrayList<SingleZhengXingBodyData> data;

    public ArrayList<SingleZhengXingBodyData> getData() {
        return data;
    }
}
