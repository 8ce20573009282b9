/*
 * Splits a colon-separated string into alternating keys and values and stores them as strings in a
 * public JSONObject.
 */
package com.nordarel.quicklyask_doctor.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 H5 页面里的链接：键和值用冒号隔开、交替排列，如 type:2:q_id:12:c_id:3:askorshare:0:user_id:8；
 * 普通链接 https://host/a.mp4 得到 {"https":"//host/a.mp4"}
 */
public class ParserPagramsForWebUrl {

    /** 解析结果，构造后即可取用，解析时原地填充 */
    public JSONObject jsonObject = new JSONObject();

    /**
     * Repeated calls add to the same jsonObject, and a repeated key keeps its last value. A
     * trailing key without a value is dropped, so "a:1:b" gives {"a":"1"}.
     */
    public void parserPagrms(String url) throws JSONException {
        String[] parts = url.split(":");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            jsonObject.put(parts[i], parts[i + 1]);
        }
    }
}
