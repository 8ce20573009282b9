// Stand-in for KJFrame 1.x (org.kymjs.aframe): KJHttp, asynchronous GET and UTF-8 form POST over
// HttpURLConnection; the reply or the failure reaches the StringCallBack on the main thread.
package org.kymjs.aframe.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJHttp {
    private static final int TIMEOUT = 8000;
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);

    public void get(String url, StringCallBack callBack) {
        request(url, null, callBack);
    }

    public void post(String url, KJStringParams params, StringCallBack callBack) {
        request(url, params, callBack);
    }

    private void request(final String url, final KJStringParams params, final StringCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setUseCaches(false);
                    if (params != null) {
                        byte[] body = params.toFormBody().getBytes("UTF-8");
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        String msg = conn.getResponseMessage();
                        fail(main, callBack, new IOException("HTTP " + code + " " + msg + ": " + url), code, msg);
                        return;
                    }
                    final String reply = read(conn.getInputStream());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(reply);
                        }
                    });
                } catch (Exception e) {
                    fail(main, callBack, e, -1, e.getMessage() != null ? e.getMessage() : e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void fail(Handler main, final StringCallBack callBack, final Throwable t,
                             final int errorNo, final String strMsg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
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
