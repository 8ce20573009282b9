/*
 * Holds the clinic time slots as MenZhenData entries under data.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.ArrayList;

/**
 * 门诊时间
 */
public class MenZhenResult {
    private ArrayList<MenZhenData> data;

    public ArrayList<MenZhenData> getData() {
        return data;
    }
}
