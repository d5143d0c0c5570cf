package com.norvador.whatsmock.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager that survives the RecyclerView "Inconsistency detected" crash: the
 * lists are changed from LiveData callbacks, and a layout pass that sees an adapter out of step
 * with its views is skipped instead of crashing the app.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLogger.logError("WrapContentLinearLayoutManager: " + e.getMessage());
        }
    }
}
