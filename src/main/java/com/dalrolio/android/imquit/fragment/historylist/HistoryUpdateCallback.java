/*
 * Receives a loaded EventList and puts its events into the adapter of the RecyclerView it was
 * built for, with the longest event crowned.
 */
package com.dalrolio.android.imquit.fragment.historylist;

import android.support.v7.widget.RecyclerView;

import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.model.EventList;

class HistoryUpdateCallback implements ResultCallback<EventList> {

    private final RecyclerView recyclerView;

    public HistoryUpdateCallback(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onResult(EventList result) {
        HistoryAdapter adapter = (HistoryAdapter) this.recyclerView.getAdapter();
        // The adapter must be a HistoryAdapter, as setupList makes it.
        adapter.setItems(result.getEvents(), result.getLongest());
    }
}
