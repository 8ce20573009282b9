// Stand-in for the Baidu location SDK: one fix. Made by LocationClient.start() from the Java system properties
// baidu.location.city, baidu.location.province, baidu.location.latitude, baidu.location.longitude: with a city
// or both coordinates the fix succeeds (getLocType() 161, network fix), else it fails (62, no fix; city null,
// coordinates 4.9E-324 as in the SDK).
package com.baidu.location;

public class BDLocation {
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCriteriaException = 62;

    private int locType;
    private String city;
    private String province;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;

    static BDLocation fromSettings() {
        BDLocation fix = new BDLocation();
        fix.city = System.getProperty("baidu.location.city");
        fix.province = System.getProperty("baidu.location.province");
        String lat = System.getProperty("baidu.location.latitude");
        String lon = System.getProperty("baidu.location.longitude");
        boolean hasPoint = lat != null && lon != null;
        if (hasPoint) {
            fix.latitude = Double.parseDouble(lat);
            fix.longitude = Double.parseDouble(lon);
        }
        boolean hasCity = fix.city != null && fix.city.length() > 0;
        fix.locType = hasCity || hasPoint ? TypeNetWorkLocation : TypeCriteriaException;
        return fix;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
