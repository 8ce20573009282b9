/*
 * Places children side by side, each sized to this view, and pages between them by scrolling the
 * view horizontally. onInterceptTouchEvent takes over a gesture once a horizontal move passes the
 * touch slop, or at once while a page animation is running. onTouchEvent then drags the scroll
 * position and, on release, picks a page from the fling velocity or the nearest page. snapToScreen
 * starts a Scroller animation that scrollStep applies frame by frame, and it notifies the listener
 * only when the page index changes.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import org.kymjs.aframe.ui.widget.KJViewPager;

/**
 * 引导页的分页容器：子View横向并排，每个占满一屏，左右滑动翻页
 */
public class ScrollLayoutAA extends ViewGroup {

    /**
     * Fling threshold in pixels per second, matching the velocity computed over 1000 ms. It is not
     * scaled by screen density.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Index of the current page. Layout and snapping both turn it into a scroll offset of index
     * times view width.
     */
    private int mCurScreen;
    private int mTouchSlop;
    private float mLastX, mDownX;
    private boolean mDragging;
    private KJViewPager.OnViewChangeListener mOnViewChangeListener;

    // 翻页动画：每帧按Scroller移动
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                // Posts itself again for each frame until the Scroller reports that it is done.
                postOnAnimation(this);
            }
        }
    };

    public ScrollLayoutAA(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void SetOnViewChangeListener(KJViewPager.OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces every child to exactly this view's measured size, so each page fills the
        // container.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
        if (changed) {
            // Lines the scroll up with the current page again when the size changes, for example
            // after rotation.
            scrollTo(mCurScreen * getWidth(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // A touch that lands during a page animation is intercepted at once, so the user
                // can catch the moving page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                // An up or cancel ends any drag.
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int maxX = (getChildCount() - 1) * getWidth();
                // Moves the scroll opposite to the finger and clamps it between the first and last
                // page. With 3 pages 720 px wide, the scroll stays within 0..1440.
                int newX = (int) Math.max(0, Math.min(maxX, getScrollX() + mLastX - x));
                scrollTo(newX, 0);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // A positive velocity is a rightward fling, which shows the previous page.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    // Without a fast fling, this rounds to the nearest page: scrollX 1000 at width
                    // 720 gives (1000 + 360) / 720 = 1. Math.max prevents division by zero before
                    // the view has a width.
                    snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
                }
                mVelocityTracker.recycle();
                // The tracker is released here and obtained again on the next touch.
                mVelocityTracker = null;
                mDragging = false;
                break;
        }
        return true;
    }

    private void snapToScreen(int whichScreen) {
        // Clamps the target so that no fling or rounding can pick a page outside 0..childCount-1.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration in milliseconds equals the distance in pixels, so a 720 px snap takes 720
        // ms and a zero-distance snap ends at once.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        // Removing any pending step first keeps only one copy of the runnable queued at a time.
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
        if (mCurScreen != whichScreen) {
            mCurScreen = whichScreen;
            if (mOnViewChangeListener != null) {
                mOnViewChangeListener.OnViewChange(mCurScreen);
            }
        }
    }
}
