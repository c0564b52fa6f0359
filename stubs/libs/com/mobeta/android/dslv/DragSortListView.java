// Stand-in for DragSortListView (com.mobeta.android.dslv.DragSortListView), not served: a ListView
// whose rows reorder by drag. Press a row and move the finger up or down: the row follows it, and
// on release DropListener.drop(from, to) reports the row's old position and the one it was dropped
// on. Rows are not removed by a gesture, so the RemoveListener is held but not called.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private final int touchSlop;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private int downPosition = INVALID_POSITION;
    private float downY;
    private boolean dragging;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downPosition != INVALID_POSITION && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downPosition != INVALID_POSITION
                    && Math.abs(ev.getY() - downY) > touchSlop) {
                // The list stops its own tap, long-press and scroll handling of this touch.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                dragging = true;
            } else {
                return super.onTouchEvent(ev);
            }
        }
        View row = getChildAt(downPosition - getFirstVisiblePosition());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (row != null) {
                    row.setTranslationY(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (row != null) {
                    row.setTranslationY(0);
                }
                int from = downPosition;
                dragging = false;
                downPosition = INVALID_POSITION;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null) {
                    dropListener.drop(from, dropPosition((int) ev.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    /** The row under y; above the first row gives 0, below the last gives the last. */
    private int dropPosition(int y) {
        int count = getCount();
        int position = pointToPosition(getWidth() / 2, y);
        if (position != INVALID_POSITION) {
            return position;
        }
        if (getChildCount() > 0 && y < getChildAt(0).getTop()) {
            return getFirstVisiblePosition();
        }
        return count - 1;
    }
}
