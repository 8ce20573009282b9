package com.nordarel.quicklyask_doctor.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.nordarel.quicklyask_doctor.bean.WriteVideoResult;

import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频上传到又拍云（表单 API），进度和结果通过 Handler 通知页面
 */
public class VideoUploadUpyun {
    private static final String TAG = "VideoUploadUpyun";
    private static final String BUCKET = "doctor-video";
    private static final String API_URL = "https://v0.api.upyun.example/" + BUCKET;
    private static final String FORM_SECRET = "nordarel-doctor-video-form-secret"; // 表单 API 密钥
    private static final String VIDEO_HOST = "https://doctor-video.example"; // 空间的访问域名
    private static final long EXPIRATION = 30 * 60; // 上传授权有效期（秒）
    // 与 EasyTalkActivity / FaAnLiActivity 的消息码一致
    private static final int VIDEO_PROGRESS = 7;
    private static final int VIDEO_SUCCESS = 8;
    private static final int VIDEO_FAILURE = 9;

    private final Handler handler;

    private VideoUploadUpyun(Handler handler) {
        this.handler = handler;
    }

    public static VideoUploadUpyun getVideoUploadUpyun(Context context, Handler handler) {
        return new VideoUploadUpyun(handler);
    }

    public void uploadVideo(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    int dot = file.getName().lastIndexOf('.');
                    String suffix = dot >= 0 ? file.getName().substring(dot) : "";
                    JSONObject policyJson = new JSONObject();
                    policyJson.put("bucket", BUCKET);
                    policyJson.put("save-key", "video/" + System.currentTimeMillis() + suffix);
                    policyJson.put("expiration", System.currentTimeMillis() / 1000 + EXPIRATION);
                    String policy = Base64.encodeToString(policyJson.toString().getBytes("UTF-8"), Base64.NO_WRAP);
                    Map<String, String> fields = new HashMap<String, String>();
                    fields.put("policy", policy);
                    fields.put("signature", CommonUtils.ToMd5(policy + "&" + FORM_SECRET));

                    String result = MyUploadImage.postFile(API_URL, fields, "file", file, new MyUploadImage.Progress() {
                        @Override
                        public void onProgress(int percent) {
                            handler.obtainMessage(VIDEO_PROGRESS, percent, 0).sendToTarget();
                        }
                    });
                    JSONObject reply = new JSONObject(result);
                    if (reply.optInt("code") != 200) {
                        throw new IllegalStateException(result);
                    }
                    // 回复的 url 是空间里的路径，加上访问域名；没有给大小和类型时用本地文件的
                    String url = reply.getString("url");
                    reply.put("url", VIDEO_HOST + (url.startsWith("/") ? url : "/" + url));
                    if (!reply.has("file_size")) {
                        reply.put("file_size", file.length());
                    }
                    if (!reply.has("mimetype")) {
                        String type = URLConnection.guessContentTypeFromName(file.getName());
                        reply.put("mimetype", type != null ? type : "video/mp4");
                    }
                    WriteVideoResult video = JSONUtil.TransformSingleBean(reply.toString(), WriteVideoResult.class);
                    handler.obtainMessage(VIDEO_SUCCESS, video).sendToTarget();
                } catch (Exception e) {
                    LogUtils.LogE(TAG, e.toString());
                    handler.obtainMessage(VIDEO_FAILURE).sendToTarget();
                }
            }
        }).start();
    }
}
