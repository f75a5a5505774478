/*
 * A LinearLayoutManager that can hold a target position and scroll smoothly to it once the next
 * layout pass ends.
 */
package com.dalrolio.android.imquit.fragment.historylist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {
    private final RecyclerView recyclerView;
    /**
     * Null when no scroll is waiting. It is set by the adapter after an add or an edit.
     */
    private Integer pendingPosition;

    public MyLinearLayoutManager(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    public void setPendingPosition(Integer pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    // Once the layout has finished, scroll to a position requested beforehand
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (this.pendingPosition != null) {
            smoothScrollToPosition(this.recyclerView, state, pendingPosition);
            // Cleared so that later layouts don't scroll again.
            pendingPosition = null;
        }
    }
}
