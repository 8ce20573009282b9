/*
 * Rounds the image's corners at 5 dp. onDraw draws the image into an offscreen layer, then erases
 * the area outside a rounded rectangle with a CLEAR-mode paint.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片(视频缩略图)
 */
public class RoundImageViewS extends ImageView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    private float radius;

    public RoundImageViewS(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 5 * context.getResources().getDisplayMetrics().density;
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Only the image drawn by super.onDraw goes into this layer, so the clearing does not
        // touch what lies behind the view.
        int save = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        mPath.reset();
        mPath.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        // Inverse winding fills outside the outline, so only the corner pieces are cleared.
        canvas.drawPath(mPath, mPaint);
        canvas.restoreToCount(save);
    }
}
