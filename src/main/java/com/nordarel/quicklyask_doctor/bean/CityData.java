/*
 * One city under a province, holding its id and name as strings.
 */
package com.nordarel.quicklyask_doctor.bean;

public class CityData {
    private String _id;
    private String name;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }
}
