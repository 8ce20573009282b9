/*
 * Draws the image normally into an offscreen layer, then erases every pixel outside the circle
 * inscribed in the view.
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
 * 圆形图片(头像)：图片居中裁剪，圆外的部分清掉
 */
public class CircleImageView extends ImageView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        // CLEAR mode makes whatever this paint draws transparent instead of coloured.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The offscreen layer confines the erase to the image's own pixels. Drawn straight onto
        // the canvas, CLEAR would also wipe what the parent drew beneath the view.
        int save = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        mPath.reset();
        // The radius comes from the shorter side, so a 200×100 view gets a circle of radius 50
        // centred at (100, 50).
        mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // The inverse fill makes the path cover everything outside the circle, which is the part
        // to clear.
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mPath, mPaint);
        // Restoring composites the layer back onto the view's canvas.
        canvas.restoreToCount(save);
    }
}
