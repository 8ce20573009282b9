/*
 * Read-only doctor profile fields: id, nickname, image address and hos_name, each read through a
 * getter, with no setters.
 */
package com.nordarel.quicklyask_doctor.bean;

/**
 * 医生用户信息
 */
public class LoginUser {
    private String _id;
    private String nickname;
    private String img;
    private String hos_name;

    public String get_id() {
        return _id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImg() {
        return img;
    }

    public String getHos_name() {
        return hos_name;
    }
}
