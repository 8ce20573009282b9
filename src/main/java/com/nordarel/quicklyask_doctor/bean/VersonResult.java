/*
 * Wraps a response whose data field holds one VersionData.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 版本检查
 */
public class VersonResult {
    private VersionData data;

    public VersionData getData() {
        return data;
    }
}
