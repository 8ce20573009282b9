/*
 * Uploads one local image on a new thread as a multipart POST and reports to a page's Handler. The
 * page gets progress messages, then a success or failure message carrying the image's position.
 * Which success and failure codes are used depends on first, so the page can tell an upload in
 * sequence from a retry. postFile builds the multipart body by hand and streams it with a fixed
 * length; VideoUploadUpyun reuses it with its own form fields.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.content.Context;
import android.os.Handler;

import com.nordarel.quicklyask_doctor.view.ProcessImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * 上传一张图片（发观点、发案例），进度和结果通过 Handler 通知页面
 */
public class MyUploadImage {
    private static final String TAG = "MyUploadImage";
    private static final String UPLOAD_URL = "https://api.example/forum261/uploadimg/";
    /**
     * In milliseconds, applied separately to connecting and to each read while waiting for the
     * reply.
     */
    private static final int TIMEOUT = 10000;
    // 与 EasyTalkActivity / FaAnLiActivity 的消息码一致
    private static final int JIN_DU = 2;
    private static final int WANCHENG_S_C = 3;
    private static final int SHIBAI_S_C = 4;
    private static final int WANCHENG_C_X = 5;
    private static final int SHIBAI_C_X = 6;

    /** 上传进度（百分比） */
    interface Progress {
        /**
         * Called on the uploading thread, not the main thread; the implementations in the shown
         * code only post Handler messages.
         */
        void onProgress(int percent);
    }

    private final int pos;
    private final Handler handler;
    private final String path;
    private final boolean first; // true：依次上传；false：失败后重新上传

    // 进度由页面收到 JIN_DU 后通过适配器画在 ProcessImageView 上
    private MyUploadImage(int pos, Handler handler, String path, boolean first) {
        this.pos = pos;
        this.handler = handler;
        this.path = path;
        this.first = first;
    }

    public static MyUploadImage getMyUploadImage(Context context, int pos, Handler handler, String path,
                                                 ProcessImageView pv, boolean first) {
        return new MyUploadImage(pos, handler, path, first);
    }

    public void uploadImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    String result = postFile(UPLOAD_URL, null, "file0", new File(path), new Progress() {
                        @Override
                        public void onProgress(int percent) {
                            // Progress goes in arg1 and the position in arg2. This is the reverse
                            // of the result messages below, which put the position in arg1.
                            handler.obtainMessage(JIN_DU, percent, pos).sendToTarget();
                        }
                    });
                    // A reply counts as success only when its top-level code is "1"; a numeric 1
                    // also matches because resolveJson turns it into text. Any other code, a
                    // non-JSON reply or an exception leaves url null and sends failure.
                    if ("1".equals(JSONUtil.resolveJson(result, "code"))) {
                        url = JSONUtil.TransformWriteImgResult(result).getData().getImg();
                    }
                } catch (Exception e) {
                    LogUtils.LogE(TAG, e.toString());
                }
                if (url != null) {
                    // Success carries the uploaded image's URL string as obj, for the page to
                    // store at position pos.
                    handler.obtainMessage(first ? WANCHENG_S_C : WANCHENG_C_X, pos, 0, url).sendToTarget();
                } else {
                    handler.obtainMessage(first ? SHIBAI_S_C : SHIBAI_C_X, pos, 0).sendToTarget();
                }
            }
        }).start();
    }

    /** multipart 表单上传一个文件，返回回复内容 */
    static String postFile(String url, Map<String, String> fields, String fileField, File file, Progress progress)
            throws IOException {
        // The boundary separates the parts, and it is repeated with a trailing "--" to close the
        // body.
        String boundary = "----doctor" + System.currentTimeMillis();
        StringBuilder head = new StringBuilder();
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
                        .append(field.getValue()).append("\r\n");
            }
        }
        // The file part's Content-Type is guessed from the name's extension, so "a.jpg" gives
        // image/jpeg. It falls back to application/octet-stream when the extension is unknown.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(fileField)
                .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                .append("Content-Type: ").append(type != null ? type : "application/octet-stream").append("\r\n\r\n");
        // Head and tail are encoded to bytes before the request, so their exact lengths are known
        // for the fixed-length header.
        byte[] headBytes = head.toString().getBytes("UTF-8");
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        long total = file.length();

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The declared length must equal what gets written: head, the file length read before
            // connecting, and tail. Fixed-length mode streams the body instead of buffering it all
            // in memory.
            conn.setFixedLengthStreamingMode(headBytes.length + total + tailBytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(headBytes);
            try (InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[8192];
                long sent = 0;
                // last starts at -1, so the first read always reports; later reads report only
                // when the integer percent changes.
                int last = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                    // A 20000-byte file sends 8192, 16384 and then 20000 bytes, reporting 40, 81
                    // and 100. An empty file never enters the loop, so the division by a zero
                    // total is not reached.
                    int percent = (int) (sent * 100 / total);
                    if (percent != last) {
                        last = percent;
                        progress.onProgress(percent);
                    }
                }
            }
            out.write(tailBytes);
            // Closing the output completes the request body before getResponseCode reads the
            // reply.
            out.close();
            int code = conn.getResponseCode();
            // Any status of 300 or above becomes an IOException, which both callers turn into a
            // failure message.
            if (code >= 300) {
                throw new IOException("HTTP " + code + ": " + url);
            }
            return HttpTools.read(conn.getInputStream());
        } finally {
            // Runs on every path, after HttpTools.read has consumed the reply body.
            conn.disconnect();
        }
    }
}
