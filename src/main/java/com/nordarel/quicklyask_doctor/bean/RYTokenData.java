/*
 * Holds the single token string from the token response.
 */
package com.nordarel.quicklyask_doctor.bean;

public class RYTokenData {
    private String token;

    public String getToken() {
        return token;
    }
}
