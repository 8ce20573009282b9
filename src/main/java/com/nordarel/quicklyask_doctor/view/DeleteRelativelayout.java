/*
 * Lets a row be dragged left and reports a delete when the drag ends far enough.
 * onInterceptTouchEvent takes the gesture from child views once it is clearly a leftward swipe.
 * onTouchEvent then moves the row with translationX, and on release the row snaps back before the
 * listener is told. downX and downY are shared by both methods, so the drag is measured from the
 * original touch point.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 向左滑动删除的条目：左滑超过三分之一宽度时回调onDelete(移除由调用者做)
 */
public class DeleteRelativelayout extends RelativeLayout {

    public interface onDeleteListener {
        void onDelete();
    }

    private onDeleteListener listener;
    private int mTouchSlop;
    private float downX, downY;

    public DeleteRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The minimum movement in pixels before a gesture counts as a drag, scaled for the device.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDeleteListener(onDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = downX - ev.getRawX();
            // Requires a leftward move beyond the slop, with vertical drift under half of it: with
            // slop 16, a 40 px move left allows under 20 px up or down. Rightward or mostly
            // vertical moves are left to the children and the parent.
            if (dx > mTouchSlop && Math.abs(ev.getRawY() - downY) < dx / 2) {
                // Stops the parent from taking over, for example by scrolling, once this row owns
                // the swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumes the down event, so the start point is recorded
                // here too. Returning true keeps later events coming to this view.
                downX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Taking the min with 0 keeps the row from moving right of its resting place.
                setTranslationX(Math.min(0, event.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A 300 px wide row must have been dragged at least 100 px left. UP and CANCEL are
                // judged the same way.
                boolean delete = -getTranslationX() >= getWidth() / 3f;
                // Reset before the callback, so the listener sees the row back in place when it
                // acts on it.
                setTranslationX(0);
                if (delete && listener != null) {
                    listener.onDelete();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
