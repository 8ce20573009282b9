// Stand-in for the Baidu location SDK: one fix. Made by LocationClient.start() from the Java system property
// baidu.location.city (unset: no fix, city null as in the SDK).
package com.baidu.location;

public class BDLocation {
    private String city;

    static BDLocation fromSettings() {
        BDLocation fix = new BDLocation();
        fix.city = System.getProperty("baidu.location.city");
        return fix;
    }

    public String getCity() {
        return city;
    }
}
