/*
 * One service entry: an int _id, unlike the string ids in the other records, plus image address,
 * title and price as text.
 */
package com.nordarel.quicklyask_doctor.bean;

public class MyServiceData {
    private int _id;
    private String img;
    private String title;
    private String price;

    public int get_id() {
        return _id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
