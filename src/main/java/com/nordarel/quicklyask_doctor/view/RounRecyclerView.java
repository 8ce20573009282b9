/*
 * Clips the drawn list items to a rounded rectangle with 5 dp corners. It draws them into an
 * offscreen layer, then clears everything outside the rounded outline.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 圆角的RecyclerView(封面选择条)
 */
public class RounRecyclerView extends RecyclerView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    private float radius;

    public RounRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 5 * context.getResources().getDisplayMetrics().density;
        // CLEAR mode erases the destination pixels wherever the path is painted.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The separate layer limits the clearing to the items' pixels. Without it the corners
        // would be erased from whatever the canvas already holds beneath this view.
        int save = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        mPath.reset();
        mPath.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
        // An inverse fill paints the area outside the rounded rectangle, which is only the four
        // corners.
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mPath, mPaint);
        canvas.restoreToCount(save);
    }
}
