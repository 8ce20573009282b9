/*
 * Holds the registration province list as Reg_Dest_Data entries.
 */
package com.nordarel.quicklyask_doctor.bean;

import java.util.ArrayList;

/**
 * 注册时的省份列表
 */
public class RegDesResult {
    private ArrayList<Reg_Dest_Data> data;

    public ArrayList<Reg_Dest_Data> getData() {
        return data;
    }
}
