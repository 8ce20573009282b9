// Stand-in for com.indris.material.RippleView: a clickable RelativeLayout that darkens while pressed.
package com.indris.material;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Draws a flat pressed overlay, where the library animates an expanding ripple.
 */
public class RippleView extends RelativeLayout {
    private static final int PRESSED_OVERLAY = 0x22000000;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isPressed()) {
            canvas.drawColor(PRESSED_OVERLAY);
        }
    }
}
