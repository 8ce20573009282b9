/*
 * Holds the service list as MyServiceData entries under data.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.List;

/**
 * 我的服务列表
 */
public class MyServiceBean {
    private List<MyServiceData> data;

    public List<MyServiceData> getData() {
        return data;
    }
}
