/*
 * Drives swipe-to-delete for the batch schedule list: dragging is turned off, and a swipe left or
 * right calls the adapter's deleteItem for that row. While a row is being swiped, it paints a red
 * background and a delete icon on the side being uncovered. Both are drawn under the row, because
 * ItemTouchHelper calls onChildDraw from its decoration drawing.
 */
package com.jalnono.android.Code.Adaptors.Batch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.R;

public class BatchScheduleSwipeAction extends ItemTouchHelper.SimpleCallback {
    private BatchScheduleSettingViewAdaptor mAdapter;
    private Drawable icon;
    private final ColorDrawable background;

    public BatchScheduleSwipeAction(BatchScheduleSettingViewAdaptor adapter) {
        // No drag directions, and swiping allowed both left and right.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        mAdapter = adapter;
        icon = ContextCompat.getDrawable(mAdapter.getContext(),
                R.drawable.ic_delete_white_24dp);
        background = new ColorDrawable(Color.RED);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means rows are never reordered.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read at swipe time, so earlier removals are already counted.
        int position = viewHolder.getAdapterPosition();
        mAdapter.deleteItem(mAdapter.getContext(), position);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        // The red area extends 20 px past the row's moving edge, so it still shows right at that
        // edge.
        int backgroundCornerOffset = 20;

        // The margin equals the vertical gap, so the icon sits as far from the side as from the
        // top. For a 120 px row and a 48 px icon the margin is 36, and iconTop is row top + 36.
        int iconMargin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;

        int iconBottom = iconTop + icon.getIntrinsicHeight();

        // On a right swipe, the icon sits at the left edge, and the background runs from the row's
        // left to left + dX + 20.
        if (dX > 0) { // Swiping to the right
            int iconLeft = itemView.getLeft() + iconMargin;
            int iconRight = itemView.getLeft() + iconMargin + icon.getIntrinsicWidth();
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            background.setBounds(itemView.getLeft(), itemView.getTop(),
                    itemView.getLeft() + ((int) dX) + backgroundCornerOffset,
                    itemView.getBottom());
        } else if (dX < 0) { // Swiping to the left
            int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // dX is negative here, so with dX = -100 the background starts 120 px left of the
            // row's right edge and ends at that edge.
            background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else { // view is unSwiped
            // Zero bounds so no background is painted while the row rests.
            background.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        icon.draw(c);
    }
}
