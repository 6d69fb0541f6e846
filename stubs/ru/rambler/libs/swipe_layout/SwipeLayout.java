/*
 * Stand-in for the swipe-layout library (not served here): a row whose centre view can be
 * dragged sideways to reveal a side view. Children are told apart by android:layout_gravity:
 * "left"/"start" is the left side view, "right"/"end" the right side view, any other child is
 * centre (filling the row). Side views sit just outside the row and move in with the centre.
 * A horizontal drag calls onBeginSwipe; when a side view is fully shown, onSwipeClampReached
 * (moveToRight = true when the left view is revealed). Released earlier, the row springs back.
 * There are no sticky positions, so onLeftStickyEdge/onRightStickyEdge are not called.
 */
package ru.rambler.libs.swipe_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public interface OnSwipeListener {
        void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight);

        void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight);

        void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);

        void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);
    }

    private final int touchSlop;
    private OnSwipeListener listener;
    private boolean swipeEnabled = true;
    private boolean dragging;
    private boolean clamped;
    private float downX, downY;
    private int offset, downOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /** Puts the centre view back in place at once. */
    public void reset() {
        setOffset(0);
    }

    private int side(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        gravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.LEFT ? -1 : gravity == Gravity.RIGHT ? 1 : 0;
    }

    private int sideWidth(int wanted) {
        for (int i = 0; i < getChildCount(); i++) {
            if (side(getChildAt(i)) == wanted) {
                return getChildAt(i).getMeasuredWidth();
            }
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int left = side(child) < 0 ? -w : side(child) > 0 ? width : 0;
            child.layout(left, 0, left + (side(child) == 0 ? width : w), height);
            child.setTranslationX(offset);
        }
    }

    private void setOffset(int value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            startDragIfHorizontal(event);
        }
        return dragging;
    }

    /** Clicks on the layout itself still work (View's own handling) when no drag happens. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return super.onTouchEvent(event) || swipeEnabled;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startDragIfHorizontal(event)) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (!dragging) {
                    return super.onTouchEvent(event) || swipeEnabled;
                }
                if (!clamped) {
                    drag(downOffset + (int) (event.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return super.onTouchEvent(event) || swipeEnabled;
                }
                if (!clamped) {
                    reset();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startGesture(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downOffset = offset;
        dragging = false;
        clamped = false;
    }

    private boolean startDragIfHorizontal(MotionEvent event) {
        float dx = event.getX() - downX;
        if (swipeEnabled && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (listener != null) {
                listener.onBeginSwipe(this, dx > 0);
            }
        }
        return dragging;
    }

    private void drag(int wanted) {
        int leftWidth = sideWidth(-1), rightWidth = sideWidth(1);
        setOffset(Math.max(-rightWidth, Math.min(leftWidth, wanted)));
        boolean moveToRight = offset > 0;
        if (offset != 0 && Math.abs(offset) == (moveToRight ? leftWidth : rightWidth)) {
            clamped = true;
            if (listener != null) {
                listener.onSwipeClampReached(this, moveToRight);
            }
        }
    }
}
