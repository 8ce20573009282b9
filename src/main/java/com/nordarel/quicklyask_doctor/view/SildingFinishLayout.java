/*
 * Lets the user drag the layout's content to the right by scrolling it to negative x offsets.
 * onInterceptTouchEvent takes a gesture from the children only when it is clearly rightward.
 * onTouchEvent then follows the finger and, on release, starts a 300 ms Scroller animation either
 * off the right edge or back to 0. The scrollStep runnable applies it each frame and calls the
 * listener when a dismissal animation ends.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 向右滑动关闭页面的布局：内容跟手右移，超过一半宽度松手则滑出并回调onSildingFinish，否则弹回
 */
public class SildingFinishLayout extends RelativeLayout {

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    private OnSildingFinishListener listener;
    private Scroller mScroller;
    private int mTouchSlop;
    private float downX, downY;
    /**
     * Set when a release passes the halfway point; scrollStep checks it once the animation
     * finishes.
     */
    private boolean isFinish;

    // 松手后的滑动：每帧按Scroller移动，滑完且需要关闭时回调
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            } else if (isFinish && listener != null) {
                listener.onSildingFinish();
            }
        }
    };

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // 明显向右的横向滑动才接管
                if (dx > mTouchSlop && Math.abs(ev.getY() - downY) < dx / 2) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Claiming the down event keeps the following moves coming to this view when no
                // child takes the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // When the gesture was taken from a child, downX comes from onInterceptTouchEvent,
                // because this method never saw the down event.
                int dx = (int) (event.getX() - downX);
                // A negative scrollX shows the content shifted right. Leftward drags clamp at 0,
                // so the content never moves left.
                scrollTo(-Math.max(0, dx), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int scrollX = getScrollX();
                // For a view 1080 px wide, a drag of 540 px or more dismisses.
                if (-scrollX >= getWidth() / 2) {
                    isFinish = true;
                    // Animates from the current offset to minus the width, sliding the content
                    // fully off the right edge.
                    mScroller.startScroll(scrollX, 0, -getWidth() - scrollX, 0, 300);
                } else {
                    // Scrolls back to 0.
                    mScroller.startScroll(scrollX, 0, -scrollX, 0, 300);
                }
                postOnAnimation(scrollStep);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
