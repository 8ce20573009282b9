/*
 * Issues GET requests through KJHttp and relays the outcome to an INetworkCallBack. It also offers
 * a package-level reader that the upload helpers use to turn an HTTP response body into a UTF-8
 * string.
 */
package com.nordarel.quicklyask_doctor.utils;

import com.nordarel.quicklyask_doctor.inter.INetworkCallBack;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GET 请求：后台线程访问网络，回调在主线程
 */
public class HttpTools {
    private static final String TAG = "HttpTools";

    /**
     * Each call returns a new instance; the class keeps no fields beyond the constant TAG, so
     * instances are interchangeable.
     */
    public static HttpTools newHttpUtilsInstance() {
        return new HttpTools();
    }

    public void doGet(final String url, final INetworkCallBack callBack) {
        // onStartWork runs synchronously on the caller's thread before the request is queued, so
        // loading UI can be shown first.
        callBack.onStartWork();
        new KJHttp().get(url, new StringCallBack() {
            @Override
            public void onSuccess(String t) {
                callBack.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Only the message text reaches the caller; the error number stays in the log.
                LogUtils.LogE(TAG, errorNo + ": " + strMsg);
                callBack.onFailure(strMsg);
            }
        });
    }

    /** 读出回复（UTF-8） */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // The stream is closed even when a read fails, so callers hand ownership of in to this
            // method.
            in.close();
        }
        // The whole body is buffered before decoding, so multibyte characters split across
        // 4096-byte reads stay intact.
        return out.toString("UTF-8");
    }
}
