/*
 * Holds one shared static list. The reference is final, but the contents can be changed, and every
 * caller in the process sees the same list.
 */
package com.nordarel.quicklyask_doctor.constans;

import com.nordarel.quicklyask_doctor.bean.MyBeGoodData;

import java.util.ArrayList;

public class Constans {

    /** 医生的擅长项目：MineEditActivity 载入，GoodProjectActivity 读取 */
    public static final ArrayList<MyBeGoodData> be_good_datas = new ArrayList<MyBeGoodData>();
}
