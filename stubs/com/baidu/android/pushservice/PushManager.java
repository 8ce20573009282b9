// Stand-in for the Baidu push SDK: startWork/stopWork answer the app's receiver as the push service would,
// with a broadcast com.baidu.android.pushservice.action.RECEIVE (package = the app) whose extras are:
// "method" ("method_bind" / "method_unbind"), "error_code" (int, 0), "request_id", and for a bind "appid"
// (from the api key), "user_id" and "channel_id" (stable numbers computed from the package, the device's
// ANDROID_ID and the api key).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
    private static int requests;

    public static void startWork(Context context, int loginType, String apiKey) {
        String device = context.getPackageName() + "/"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = result(context, "method_bind");
        intent.putExtra("appid", number("app/" + apiKey));
        intent.putExtra("user_id", number("user/" + device + "/" + apiKey));
        intent.putExtra("channel_id", number("channel/" + device));
        context.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
        context.sendBroadcast(result(context, "method_unbind"));
    }

    // 不发通知，通知样式不用保存
    public static void setNotificationBuilder(Context context, int notificationBuilderId, CustomPushNotificationBuilder builder) {
    }

    private static Intent result(Context context, String method) {
        Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", method);
        // Always 0 here, while the real push SDK passes a nonzero code when binding fails.
        intent.putExtra("error_code", 0);
        intent.putExtra("request_id", String.valueOf(++requests));
        return intent;
    }

    // 同一输入总得到同一个数字串
    private static String number(String seed) {
        return Long.toString(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }
}
