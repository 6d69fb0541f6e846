package com.jalnono.android.Code.Common.LayoutManagers;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;

/**
 * LinearLayoutManager that survives RecyclerView's "Inconsistency detected" error, which is thrown
 * when a list changes without the matching notify call before a layout pass.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LoggingHelper.LogError(e);
        }
    }
}
