/*
 * Turns server replies into strings, org.json objects or Gson beans. One shared Gson instance
 * serves every bean conversion. List conversion reads only the "data" member, while the
 * single-bean methods map the whole reply.
 */
package com.nordarel.quicklyask_doctor.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nordarel.quicklyask_doctor.bean.RYToken;
import com.nordarel.quicklyask_doctor.bean.WriteImgResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * 服务器 JSON 的解析：{"code": "1", "message": "...", "data": ...}，bean 的字段名就是 JSON 的键
 */
public class JSONUtil {
    private static final String TAG = "JSONUtil";
    /**
     * Gson instances are thread-safe, so one static instance can serve background upload threads
     * and the UI alike.
     */
    private static final Gson GSON = new Gson();

    /** 顶层键的值（数字也转成字符串），没有这个键或不是 JSON 时返回 null */
    public static String resolveJson(String json, String key) {
        try {
            Object value = new JSONObject(json).opt(key);
            // opt returns null for a missing key and JSONObject.NULL for an explicit null; both
            // map to null. So {"code":1} gives "1" and {"code":null} gives null.
            return value == null || value == JSONObject.NULL ? null : value.toString();
        } catch (JSONException e) {
            LogUtils.LogE(TAG, "resolveJson: " + e.getMessage());
            return null;
        }
    }

    /** 顶层键对应的对象 */
    public static JSONObject resolveJsonToObj(String json, String key) throws JSONException {
        // Unlike resolveJson, this throws JSONException when the key is missing or its value is
        // not an object.
        return new JSONObject(json).getJSONObject(key);
    }

    /** 整个回复转成 bean */
    public static <T> T TransformSingleBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /** 回复里 data 数组转成 bean 列表 */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> TransformListBean(String json, Class<T> cls) {
        // TypeToken.getParameterized builds ArrayList<cls> at runtime, so Gson creates cls
        // elements rather than maps; that is why the cast is unchecked. A top-level value that is
        // not an object throws IllegalStateException from getAsJsonObject.
        return (ArrayList<T>) GSON.fromJson(JsonParser.parseString(json).getAsJsonObject().get("data"),
                TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    public static RYToken TransformRYToken(String json) {
        return GSON.fromJson(json, RYToken.class);
    }

    public static WriteImgResult TransformWriteImgResult(String json) {
        return GSON.fromJson(json, WriteImgResult.class);
    }

    public static String toJSONString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
