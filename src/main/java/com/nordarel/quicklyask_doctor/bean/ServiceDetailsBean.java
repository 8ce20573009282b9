/*
 * Wraps a response whose data field holds one ServiceDetailData.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 服务详情
 */
public class ServiceDetailsBean {
    private ServiceDetailData data;

    public ServiceDetailData getData() {
        return data;
    }
}
