/*
 * Wraps a response whose data field holds one group record.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 群组信息接口的返回
 */
public class GroupRongIM {
    private GroupRongIMData data;

    public GroupRongIMData getData() {
        return data;
    }
}
