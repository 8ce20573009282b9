/*
 * Holds the community post list as ZhengXingData entries under data.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.ArrayList;

/**
 * 社区帖子列表
 */
public class ZhengXingBody {
    private ArrayList<ZhengXingData> data;

    public ArrayList<ZhengXingData> getData() {
        return data;
    }
}
