/*
 * Draws the image normally and, unless the state is complete, paints a translucent cover with
 * centred white status text over it. startHua stores the state, progress and video flag and
 * requests a redraw. onDraw chooses the text and the cover height from them.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示上传进度的图片：未上传部分盖一层半透明灰色，中间写进度或状态
 */
public class ProcessImageView extends ImageView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Any value other than 1, 2 or 3 is drawn as a failure. The default of 3 draws nothing extra.
     */
    private int state = 3; // 1 等待上传, 2 上传中, 3 完成, 4 失败
    private int progress;
    private boolean video;

    public ProcessImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void startHua(int state, int progress) {
        startHua(state, progress, false);
    }

    public void startHua(int state, int progress, boolean video) {
        this.state = state;
        this.progress = progress;
        this.video = video;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 3) {
            return;
        }
        int w = getWidth(), h = getHeight();
        String text;
        int covered = h; // 灰色部分的高度
        if (state == 1) {
            text = video ? "视频等待上传" : "等待上传";
        } else if (state == 2) {
            // Covers the part not yet uploaded, measured from the top: height 200 with progress 30
            // gives a 140 px cover and leaves the bottom 60 px clear. progress is expected in
            // 0..100.
            covered = h * (100 - progress) / 100;
            text = progress + "%";
        } else {
            text = "上传失败";
        }
        mPaint.setColor(Color.parseColor("#99000000"));
        canvas.drawRect(0, 0, w, covered, mPaint);
        mPaint.setColor(Color.WHITE);
        // Subtracting ascent and descent centres the text vertically. Because ascent is negative,
        // the baseline sits half the text height below the midpoint.
        canvas.drawText(text, w / 2f, (h - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }
}
