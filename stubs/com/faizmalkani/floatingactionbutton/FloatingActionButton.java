// Stand-in for com.faizmalkani.floatingactionbutton.FloatingActionButton: a round button (its icon from
// android:src) that slides out of its parent on hide(true) and back on hide(false); listenTo(list) hides it
// while the list scrolls down.
package com.faizmalkani.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

public class FloatingActionButton extends ImageView {
    private boolean hidden;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        if (getBackground() == null) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(Color.WHITE);
            setBackgroundDrawable(circle);
        }
    }

    public void hide(boolean hide) {
        if (hidden == hide) {
            return;
        }
        hidden = hide;
        float offset = 0;
        if (hide) {
            View parent = (View) getParent();
            offset = parent != null ? parent.getHeight() - getTop() : getHeight();
        }
        animate().translationY(offset).setDuration(300).start();
    }

    public void listenTo(AbsListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirst;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != lastFirst) {
                    hide(firstVisibleItem > lastFirst);
                    lastFirst = firstVisibleItem;
                }
            }
        });
    }
}
