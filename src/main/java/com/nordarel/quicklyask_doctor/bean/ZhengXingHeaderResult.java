/*
 * Holds the header entries as ZhengXingHeaderData under data.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.List;

/**
 * 社区顶部的分类入口
 */
public class ZhengXingHeaderResult {
    private List<ZhengXingHeaderData> data;

    public List<ZhengXingHeaderData> getData() {
        return data;
    }
}
