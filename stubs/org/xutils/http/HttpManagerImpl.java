// Stand-in for xUtils 3 (org.xutils): HttpManagerImpl, x.http().post on a background thread over
// HttpURLConnection: multipart/form-data when files are added (or multipart is set), else a UTF-8 form post.
// The reply is handed to the callback on the main thread.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpManagerImpl {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    /**
     * Nothing is returned here, so a request cannot be cancelled and onCancelled is never called,
     * whereas xUtils' post returns a Callback.Cancelable.
     */
    public void post(final RequestParams params, final Callback.CommonCallback<String> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Throwable error = null;
                try {
                    result = execute(params);
                } catch (Exception e) {
                    error = e;
                }
                final String r = result;
                final Throwable err = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (err != null) {
                            callback.onError(err, false);
                        } else {
                            try {
                                callback.onSuccess(r);
                            } catch (Throwable t) {
                                callback.onError(t, true);
                            }
                        }
                        callback.onFinished();
                    }
                });
            }
        });
    }

    private static String execute(RequestParams params) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String contentType;
        if (params.multipart || !params.fileParams.isEmpty()) {
            String boundary = "--------xutils" + System.currentTimeMillis();
            contentType = "multipart/form-data; boundary=" + boundary;
            for (Map.Entry<String, String> e : params.bodyParams.entrySet()) {
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
            }
            for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
                File file = e.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
                copy(new FileInputStream(file), body);
                write(body, "\r\n");
            }
            write(body, "--" + boundary + "--\r\n");
        } else {
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.bodyParams.entrySet()) {
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            write(body, sb.toString());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(params.uri).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(body.size());
            OutputStream out = conn.getOutputStream();
            body.writeTo(out);
            out.close();
            int code = conn.getResponseCode();
            if (code >= 300) {
                // A status of 300 or more fails with a plain IOException that carries the code
                // only in its message, while xUtils reports it as an HttpException whose code can
                // be read.
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + ": " + params.uri);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            copy(conn.getInputStream(), reply);
            return reply.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
    }
}
