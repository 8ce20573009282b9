// Stand-in for KJFrame 1.x (org.kymjs.aframe): KJBitmap, loads an image URL on a background thread, scaled
// down to about the requested size, into an ImageView (or as the background of another View).
package org.kymjs.aframe.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJBitmap {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    public static KJBitmap create() {
        return new KJBitmap();
    }

    public void display(final View imageView, final String url, final int width, final int height) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = load(url, width, height);
                } catch (Exception e) {
                    Log.w("KJBitmap", "cannot load " + url, e);
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView instanceof ImageView) {
                            ((ImageView) imageView).setImageBitmap(bitmap);
                        } else {
                            imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
                        }
                    }
                });
            }
        });
    }

    /**
     * The URL is downloaded again on every call, with no memory or disk cache, unlike KJFrame's
     * KJBitmap, which caches the bitmaps it loads.
     */
    private static Bitmap load(String url, int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new URL(url).openStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        byte[] data = out.toByteArray();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
}
