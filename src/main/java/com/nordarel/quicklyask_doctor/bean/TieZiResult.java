/*
 * Wraps a response whose data field holds one TieZiData.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 帖子详情
 */
public class TieZiResult {
    private TieZiData data;

    public TieZiData getData() {
        return data;
    }
}
