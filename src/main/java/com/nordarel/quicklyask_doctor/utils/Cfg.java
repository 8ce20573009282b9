/*
 * Wraps one private SharedPreferences file, named by NAME, with typed save and load helpers; every
 * write goes through apply(). The login helpers keep three keys together: the Gson JSON of the
 * user, its numeric user_id and the is_login flag. All three are written in one edit and removed
 * in one edit.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nordarel.quicklyask_doctor.bean.LoginUser;

/**
 * 本地配置（SharedPreferences）
 */
public class Cfg {
    private static final String NAME = "doctor_cfg";
    private static final String USER_INFO = "user_info";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int loadInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void saveBool(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean loadBool(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    /** 默认 false（is_login、need_new_version） */
    public static boolean loadBool(Context context, String key) {
        return loadBool(context, key, false);
    }

    public static void saveStr(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String loadStr(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void deleteStr(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /** 保存登录用户，并记下登录状态和 user_id（接口地址里的 uid） */
    public static void saveUserInfo(Context context, LoginUser user) {
        // user_id is parsed from the bean's string id, so "42" becomes 42. A non-numeric id throws
        // NumberFormatException while the edit is still being built, so none of the three keys is
        // written.
        sp(context).edit()
                .putString(USER_INFO, new Gson().toJson(user))
                .putInt("user_id", Integer.parseInt(user.get_id()))
                .putBoolean("is_login", true)
                .apply();
    }

    /** 没有登录时返回 null */
    public static LoginUser getUserInfo(Context context) {
        // A missing key returns null, which callers treat as logged out. The stored JSON is read
        // back with a Gson mapping that matches how it was written.
        String json = sp(context).getString(USER_INFO, null);
        return json == null ? null : JSONUtil.TransformSingleBean(json, LoginUser.class);
    }

    /** 退出登录 */
    public static void deleteUserInfo(Context context) {
        // Removes only the three login keys in a single apply, so every other key in the file
        // survives logout.
        sp(context).edit().remove(USER_INFO).remove("user_id").remove("is_login").apply();
    }
}
