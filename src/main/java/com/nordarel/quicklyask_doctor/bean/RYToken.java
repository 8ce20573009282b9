/*
 * Wraps a response whose data field holds one RYTokenData.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 融云token接口的返回
 */
public class RYToken {
    private RYTokenData data;

    public RYTokenData getData() {
        return data;
    }
}
