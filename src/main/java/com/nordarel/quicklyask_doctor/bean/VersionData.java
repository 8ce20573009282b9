/*
 * Holds the ver string and the url from a version response.
 */
package com.nordarel.quicklyask_doctor.bean;

public class VersionData {
    private String url;
    private String ver;

    public String getUrl() {
        return url;
    }

    public String getVer() {
        return ver;
    }
}
