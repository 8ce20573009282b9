/*
 * Adds to a ListView an optional header for a refresh-time line and a lazily created "load more"
 * footer. The view registers itself as its own scroll listener and forwards to any listener set by
 * callers. It uses scroll events to start loading when the last row is reached. The loading,
 * hasMore and showFooterWhenNoMore flags decide the footer's text and spinner. A load starts only
 * through onBottom and ends only when the caller calls onBottomComplete.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.R;

/**
 * 列表：顶部可显示刷新时间(setDropDownStyle)，底部"加载更多"(setOnBottomListener)，
 * 滑到底部或点击底部时加载下一页
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

    private TextView header; // 下拉头：显示最近刷新时间
    private View footer, footerProgress;
    private TextView footerText;
    private OnClickListener onBottomListener;
    private OnScrollListener onScrollListener;
    /**
     * Starts true so the first bottom reach can load; the caller sets it false when there are no
     * more pages.
     */
    private boolean hasMore = true;
    private boolean showFooterWhenNoMore;
    /**
     * True from the start of a load until onBottomComplete; while set, further bottom triggers are
     * ignored.
     */
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses super's setter because this class overrides setOnScrollListener. Calling the
        // override here would store this view as the forwarded listener instead of registering it.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps the caller's listener for forwarding; the listener actually set on the ListView
        // stays this view.
        onScrollListener = l;
    }

    public void setDropDownStyle(boolean dropDownStyle) {
        if (dropDownStyle && header == null) {
            header = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_drop_down_header, this, false);
            // Added as non-selectable, so taps on the header are not treated as item clicks.
            addHeaderView(header, null, false);
        } else if (!dropDownStyle && header != null) {
            removeHeaderView(header);
            header = null;
        }
    }

    /**
     * 刷新完成，text为刷新时间的提示
     */
    public void onDropDownComplete(String text) {
        if (header != null) {
            header.setText(text);
        }
    }

    public void setOnBottomListener(OnClickListener listener) {
        onBottomListener = listener;
        // The footer is built once; later calls only replace the listener.
        if (footer == null) {
            footer = LayoutInflater.from(getContext()).inflate(R.layout.view_drop_down_footer, this, false);
            footerProgress = footer.findViewById(R.id.pb_drop_down_footer);
            footerText = (TextView) footer.findViewById(R.id.tv_drop_down_footer);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBottom();
                }
            });
            // Like the header, the footer is not a selectable item; taps reach it through its own
            // click listener.
            addFooterView(footer, null, false);
        }
        updateFooter();
    }

    public void onBottomComplete() {
        loading = false;
        updateFooter();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    public void setShowFooterWhenNoMore(boolean showFooterWhenNoMore) {
        this.showFooterWhenNoMore = showFooterWhenNoMore;
        updateFooter();
    }

    private void onBottom() {
        // The guard makes repeated triggers from scrolling and taps harmless; without a listener,
        // tapping the footer does nothing.
        if (loading || !hasMore || onBottomListener == null) {
            return;
        }
        // Set before calling the listener, so a scroll event fired during the callback cannot
        // start a second load.
        loading = true;
        updateFooter();
        // The footer view is passed as the clicked view. The listener must eventually call
        // onBottomComplete, or the footer stays in its loading state.
        onBottomListener.onClick(footer);
    }

    private void updateFooter() {
        if (footer == null) {
            return;
        }
        // The text stays visible while more pages exist; once none remain, it shows only if
        // showFooterWhenNoMore is set. The spinner follows loading alone.
        footerText.setVisibility(hasMore || showFooterWhenNoMore ? VISIBLE : GONE);
        footerProgress.setVisibility(loading ? VISIBLE : GONE);
        footerText.setText(loading ? "加载中..." : hasMore ? "点击加载更多" : "没有更多了");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 用户滑到最后一项时自动加载
        if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem > 0
                && firstVisibleItem + visibleItemCount == totalItemCount) {
            // Needs three things: a scroll or fling in progress, a list scrolled past its first
            // row, and the last adapter row, footer included, in view. With 21 rows and rows 15–20
            // visible, 15 + 6 = 21 triggers a load. A list short enough to fit without scrolling
            // loads only through a footer tap.
            onBottom();
        }
        if (onScrollListener != null) {
            // Forwarded after the load check, so the caller's listener still sees every scroll.
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
