/*
 * Handles Baidu push callbacks. On bind, it stores the channel id and Baidu user id and reports
 * them, with the app user id, to the app server; a server code of "1" sets is_baidu_push. Unbind
 * clears these values and the flag. A notification click records whether the app is in the
 * foreground, then opens a detail screen chosen by the JSON "type" in customContent, or
 * MainTabActivity when the content is empty or "0". The tag callbacks only log.
 */
package com.nordarel.quicklyask_doctor.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.nordarel.quicklyask_doctor.DetailReplyActivity;
import com.nordarel.quicklyask_doctor.MainTabActivity;
import com.nordarel.quicklyask_doctor.TieZiDetailActivity;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

public class BaiduDoctorPushReceiver extends FrontiaPushMessageReceiver {

    /**
     * Set in onNotificationClicked just before opreateClick reads it and passes it on as the
     * "fore" extra.
     */
    private boolean fore;

    @Override
    public void onBind(final Context context, int errorCode, String appid,
                       String userId, final String channelId, String requestId) {

        Log.d("pushService", "oBind");
        Log.d("pushService", "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId);

        // The ids are saved before the server call, so they stay stored even if the request fails.
        Cfg.saveStr(context, "channel_id", channelId);
        Cfg.saveStr(context, "baidu_user_id", userId);

        bindPushServiceToServer(context, channelId, userId);

    }

    /**
     * 绑定百度推送
     *
     * @param userId
     */
    private void bindPushServiceToServer(final Context context, final String channelId, String userId) {

        KJHttp kjh = new KJHttp();
        // Example: user id 42, channel c and user u give
        // ".../ymid/42/channelid/c/userid/u/flag/1".
        String url = "https://api.example/home261/" + "bdyunbbs/laiyuan/0/ymid/" + Cfg.loadInt(context, "user_id", 0) + "/channelid/" + channelId + "/userid/" + userId + "/flag/1";
        LogUtils.LogE("pushService", "url:" + url);

        // The request is asynchronous. Only a response whose "code" is "1" changes is_baidu_push;
        // any other response leaves it as it was.
        kjh.get(url, new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.LogE("pushService", response);
                String code = JSONUtil.resolveJson(response, "code");
                if ("1".equals(code)) {
                    Cfg.saveBool(context, "is_baidu_push", true);
                }
            }
        });
    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {

        String messageString = "透传消息 message=\"" + message + "\" customContentString="
                + customContentString;
        Log.d("pushService", messageString);
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContent) {

        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContent;
        Log.d("pushService", notifyString);

        fore = SysApplication.isRunningForeground(context);
        LogUtils.LogE("alalal", "fore:" + fore);

        // TextUtils.isEmpty is true for both null and "", so missing content also leads to the
        // main tab.
        if (!TextUtils.isEmpty(customContent)
                && !TextUtils.equals("0", customContent)) {
            opreateClick(context, customContent);
        } else {
            goToMainTableActivity(context);
        }
    }

    /**
     * 详情点击跳转
     */
    private void opreateClick(Context context, String customContent) {

        try {
            // "type", "e_id" and "c_id" are required for every type. A parse error or a missing
            // key is logged and nothing opens.
            JSONObject customJson = new JSONObject(customContent);

            // Passed as "url_suffix" only in the TieZiDetailActivity branch. For example, user id
            // 42 gives "ver/261/uid/42".
            String ver = "ver/261/uid/"
                    + Cfg.loadInt(context, "user_id", 0);
            String type = customJson.getString("type");
            String e_id = customJson.getString("e_id");
            String c_id = customJson.getString("c_id");
            LogUtils.LogE("asasasa", "type:" + type + ",eid:" + e_id + ",cid:" + c_id);

            // Types 20 and 22 open DetailReplyActivity and pass the ids as "id" and "c_id".
            if ("20".equals(type) || "22".equals(type)) {

                Intent intent = new Intent(context, DetailReplyActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("click", true);
                intent.putExtra("fore", fore);

                if ("20".equals(type)) {
                    intent.putExtra("tiezi", false);
                    intent.putExtra("xiangqing_category", "asas_ask_single");
                    intent.putExtra("id", e_id);
                    intent.putExtra("c_id", c_id);
                    context.getApplicationContext().startActivity(intent);
                } else if ("22".equals(type)) {
                    intent.putExtra("tiezi", false);
                    intent.putExtra("xiangqing_category", "tiezi_tiezi_single");
                    intent.putExtra("id", e_id);
                    intent.putExtra("c_id", c_id);
                    context.getApplicationContext().startActivity(intent);
                }

            } else {

                // Types 1 and 21 are started here. Any other type builds this intent but starts
                // nothing.
                Intent intent = new Intent(context, TieZiDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("click", true);
                intent.putExtra("fore", fore);
                intent.putExtra("url_suffix", ver);

                if ("1".equals(type)) {
                    intent.putExtra("tiezi", false);
                    intent.putExtra("uid/", e_id);
                    context.getApplicationContext().startActivity(intent);
                } else if ("21".equals(type)) {
                    intent.putExtra("tiezi", true);
                    intent.putExtra("tiezi_id", e_id);
                    context.getApplicationContext().startActivity(intent);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 首页
    private void goToMainTableActivity(Context context) {
        // Also started with NEW_TASK, since a receiver has no activity task to join.
        Intent intent = new Intent(context.getApplicationContext(), MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * The tag callbacks only log; they change no stored state.
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d("pushService", responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d("pushService", responseString);
        // 设置未绑定flag

        Cfg.saveBool(context, "is_baidu_push", false);
        // Removes the ids stored in onBind, so the binding must be redone after an unbind.
        Cfg.deleteStr(context, "channel_id");
        Cfg.deleteStr(context, "baidu_user_id");
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d("pushService", responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d("pushService", responseString);
    }

}
