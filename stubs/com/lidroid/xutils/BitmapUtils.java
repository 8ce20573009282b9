// Stand-in for lidroid xUtils 2 (com.lidroid.xutils): BitmapUtils, loads an image URL on a background thread
// into an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps no memory or disk cache and ignores the Context, so each display call downloads again,
 * unlike xUtils BitmapUtils, which caches loaded bitmaps.
 */
public class BitmapUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    public BitmapUtils(Context context) {
    }

    public void display(final ImageView container, final String uri) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    InputStream in = new URL(uri).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    Log.w("BitmapUtils", "cannot load " + uri, e);
                    return;
                }
                if (bitmap != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            container.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
