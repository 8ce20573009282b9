/*
 * Holds the first-level projects as ZhengXingXiangMuData entries, each carrying its own child
 * list.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.ArrayList;

/**
 * 项目分类树
 */
public class ZhengXingXiangMuResult {
    private ArrayList<ZhengXingXiangMuData> data;

    public ArrayList<ZhengXingXiangMuData> getData() {
        return data;
    }
}
