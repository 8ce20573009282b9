package com.nordarel.quicklyask_doctor.utils;

import android.os.Handler;
import android.os.Looper;

import com.nordarel.quicklyask_doctor.inter.INetworkCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求：后台线程访问网络，回调在主线程
 */
public class HttpTools {
    private static final String TAG = "HttpTools";
    private static final int TIMEOUT = 8000;

    public static HttpTools newHttpUtilsInstance() {
        return new HttpTools();
    }

    public void doGet(final String url, final INetworkCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStartWork();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        throw new IOException("HTTP " + code + ": " + url);
                    }
                    final String result = read(conn.getInputStream());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                } catch (final IOException e) {
                    LogUtils.LogE(TAG, e.toString());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e.toString());
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /** 读出回复（UTF-8） */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
