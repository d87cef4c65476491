/*
 * Stand-in for the swipe-selector library, which no registry serves: a small working selector
 * that shows the current item's title between arrows. A horizontal swipe, or a tap on the left or
 * right end, moves to the previous or next item and reports it to the listener.
 */
package com.roughike.swipeselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class SwipeSelector extends TextView {
    private SwipeItem[] items = new SwipeItem[0];
    private int current;
    private OnSwipeItemSelectedListener listener;
    private final GestureDetector gestures;

    public SwipeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (e.getX() < getWidth() / 4f) {
                    move(-1);
                } else if (e.getX() > getWidth() * 3 / 4f) {
                    move(1);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // a swipe to the left brings in the next item, as when turning a page
                move(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setItems(SwipeItem... items) {
        this.items = items;
        selectItemAt(0);
    }

    public void selectItemAt(int position) {
        if (position >= 0 && position < items.length) {
            current = position;
            setText((position > 0 ? "‹  " : "") + items[position].title
                    + (position < items.length - 1 ? "  ›" : ""));
        }
    }

    public void setOnItemSelectedListener(OnSwipeItemSelectedListener listener) {
        this.listener = listener;
    }

    private void move(int step) {
        int target = current + step;
        if (target >= 0 && target < items.length) {
            selectItemAt(target);
            if (listener != null) {
                listener.onItemSelected(items[target]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
