// Stand-in for the Baidu push SDK: the login type of PushManager.startWork (bind with the app's api key).
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;
}
