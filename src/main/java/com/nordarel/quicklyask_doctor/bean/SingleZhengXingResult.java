/*
 * Wraps a response whose data field holds one SingleZhengXingData.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 单个分类的头部信息
 */
public class SingleZhengXingResult {
    private SingleZhengXingData data;

    public SingleZhengXingData getData() {
        return data;
    }
}
