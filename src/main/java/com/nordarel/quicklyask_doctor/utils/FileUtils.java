/*
 * Re-encodes an image file as a smaller JPEG. A bounds-only decode measures the image, a
 * power-of-two sample size brings the longer side to at most MAX_SIDE, and the sampled bitmap is
 * written at QUALITY. Once decoding succeeds, the bitmap is recycled whether or not the write
 * works.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final int MAX_SIDE = 1280; // 长边不超过的像素
    private static final int QUALITY = 80;

    /** 压缩图片存为 JPEG 到 outPath；读不出图片时不生成文件 */
    public static void compressPicture(String srcPath, String outPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int sample = 1;
        // For 4000×3000 the loop tries 4000, 2000 and then 1000 ≤ 1280, so sample is 4 and the
        // output is about 1000×750. Images already within 1280 keep sample 1.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // The same options object is reused, so the bounds-only flag must be cleared or the second
        // decode would return no bitmap.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            LogUtils.LogE(TAG, "decode failed: " + srcPath);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            LogUtils.LogE(TAG, e.toString());
            // Removes the partly written file, so a failed write leaves no truncated JPEG at
            // outPath.
            new File(outPath).delete();
        } finally {
            bitmap.recycle();
        }
    }
}
