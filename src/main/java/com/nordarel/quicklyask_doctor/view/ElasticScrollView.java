/*
 * Handles touch dispatch itself so that a caller-supplied inner layout slides down when the user
 * keeps dragging at the top, moving half as far as the finger. On release the layout animates back
 * over 200 ms, and the refresh listener fires if it had moved at least 60 dp. Until
 * setLinearLayout is called, every event goes straight to the ScrollView.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 有弹性的ScrollView：在顶部继续下拉时内容跟着下移，松手弹回，拉得够远就刷新
 */
public class ElasticScrollView extends ScrollView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private LinearLayout inner;
    private OnRefreshListener refreshListener;
    private float lastY;
    private float offset; // 内容下移的距离
    private final float refreshDistance;

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 60 dp to pixels; at density 2.0 the content must be pulled 120 px to trigger a
        // refresh.
        refreshDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 下拉时移动的内容布局
     */
    public void setLinearLayout(LinearLayout inner) {
        this.inner = inner;
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (inner == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // While the content is already pulled down, upward moves are consumed as well, so
                // dragging back up shrinks the offset instead of scrolling the list.
                if (offset > 0 || (getScrollY() == 0 && dy > 0)) {
                    // Halving dy gives the resistance: a 100 px finger move shifts the content 50
                    // px. Clamping at 0 ends the pull when the finger returns above its starting
                    // point.
                    offset = Math.max(0, offset + dy / 2);
                    inner.setTranslationY(offset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset > 0) {
                    boolean refresh = offset >= refreshDistance;
                    offset = 0;
                    inner.animate().translationY(0).setDuration(200);
                    // The ScrollView and its children receive a cancel instead of an up, so
                    // releasing a pull is not taken as a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    if (refresh && refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
