/*
 * Adds jinghua as an int to the inherited post fields, which are strings or lists.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 社区帖子：单个分类里的帖子，另有是否精华
 */
public class ZhengXingData extends SingleZhengXingBodyData {
    private int jinghua;

    public int getJinghua() {
        return jinghua;
    }
}
