/*
 * Category header details: image, name, description and t_num, all strings.
 */
package com.nordarel.quicklyask_doctor.bean;

public class SingleZhengXingData {
    private String img;
    private String name;
    private String desc;
    private String t_num;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getT_num() {
        return t_num;
    }
}
