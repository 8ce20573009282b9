/*
 * One clinic time slot, holding only time_num as a string.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * time_num: 1-21, 周一到周日的上午/下午/晚上
 */
public class MenZhenData {
    private String time_num;

    public String getTime_num() {
        return time_num;
    }
}
