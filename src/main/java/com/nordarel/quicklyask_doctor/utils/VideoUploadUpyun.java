/*
 * Uploads one video on a background thread in two requests. It first fetches a policy and
 * signature from the app's backend, then posts them with the file to the Upyun form API through
 * MyUploadImage.postFile. The reply is completed with a full URL, file size and MIME type, then
 * mapped to a WriteVideoResult bean for the page's Handler. Progress messages come first; any
 * exception along the way sends a failure message instead.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.content.Context;
import android.os.Handler;

import com.nordarel.quicklyask_doctor.bean.WriteVideoResult;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;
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
    // 上传授权（policy 和签名）由后台生成，表单 API 密钥只在服务器上
    private static final String POLICY_URL = "https://api.example/forum261/videopolicy/";
    private static final String VIDEO_HOST = "https://doctor-video.example"; // 空间的访问域名
    // 与 EasyTalkActivity / FaAnLiActivity 的消息码一致
    private static final int VIDEO_PROGRESS = 7;
    private static final int VIDEO_SUCCESS = 8;
    private static final int VIDEO_FAILURE = 9;

    /**
     * Used only to build the URL suffix of the policy request.
     */
    private final Context context;
    private final Handler handler;

    private VideoUploadUpyun(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public static VideoUploadUpyun getVideoUploadUpyun(Context context, Handler handler) {
        return new VideoUploadUpyun(context, handler);
    }

    public void uploadVideo(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    // The policy request appends whatever SysApplication.getUrlSuffix returns for
                    // this context, and HttpTools.read closes the stream. Policy and signature
                    // come from the "data" object; a missing one throws JSONException.
                    JSONObject sign = new JSONObject(HttpTools.read(new URL(POLICY_URL + SysApplication.getUrlSuffix(context))
                            .openStream())).getJSONObject("data");
                    Map<String, String> fields = new HashMap<String, String>();
                    fields.put("policy", sign.getString("policy"));
                    fields.put("signature", sign.getString("signature"));

                    // The same fixed-length multipart upload as for images, here with policy and
                    // signature as form fields ahead of a part named "file".
                    String result = MyUploadImage.postFile(API_URL, fields, "file", file, new MyUploadImage.Progress() {
                        @Override
                        public void onProgress(int percent) {
                            // Only the percent is sent, in arg1; no position is needed because
                            // each call handles a single video.
                            handler.obtainMessage(VIDEO_PROGRESS, percent, 0).sendToTarget();
                        }
                    });
                    JSONObject reply = new JSONObject(result);
                    // optInt gives 0 when code is missing, so only an explicit 200 counts as
                    // success. Anything else is thrown and reported as failure.
                    if (reply.optInt("code") != 200) {
                        throw new IllegalStateException(result);
                    }
                    // 回复的 url 是空间里的路径，加上访问域名；没有给大小和类型时用本地文件的
                    String url = reply.getString("url");
                    // "/v/a.mp4" and "v/a.mp4" both become VIDEO_HOST + "/v/a.mp4".
                    reply.put("url", VIDEO_HOST + (url.startsWith("/") ? url : "/" + url));
                    if (!reply.has("file_size")) {
                        // The local file size in bytes, measured after the upload.
                        reply.put("file_size", file.length());
                    }
                    if (!reply.has("mimetype")) {
                        String type = URLConnection.guessContentTypeFromName(file.getName());
                        reply.put("mimetype", type != null ? type : "video/mp4");
                    }
                    // Gson maps the edited reply key to field, so only keys matching
                    // WriteVideoResult fields reach the bean.
                    WriteVideoResult video = JSONUtil.TransformSingleBean(reply.toString(), WriteVideoResult.class);
                    handler.obtainMessage(VIDEO_SUCCESS, video).sendToTarget();
                } catch (Exception e) {
                    LogUtils.LogE(TAG, e.toString());
                    // The failure message carries no argument or object; the cause appears only in
                    // the log.
                    handler.obtainMessage(VIDEO_FAILURE).sendToTarget();
                }
            }
        }).start();
    }
}
