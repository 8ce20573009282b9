/*
 * Wraps a response whose data field holds one LoginUser.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 登录/用户信息接口的返回
 */
public class LoginResult {
    private LoginUser data;

    public LoginUser getData() {
        return data;
    }
}
