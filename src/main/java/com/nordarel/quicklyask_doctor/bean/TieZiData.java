/*
 * Holds only the askorshare string from a post's details.
 */
package com.nordarel.quicklyask_doctor.bean;

public class TieZiData {
    private String askorshare;

    public String getAskorshare() {
        return askorshare;
    }
}
