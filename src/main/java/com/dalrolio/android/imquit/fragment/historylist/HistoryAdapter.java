/*
 * Shows one period's history events as RecyclerView rows, with a crown on the entry passed as
 * latest, a colour for best events, date, reason, amount and duration. HistoryReasonController
 * does the edit, delete and reload work; its callbacks change the list in place and notify the
 * view. Rows whose events are no longer in the selected period, as set by the preferences, are
 * dropped. After an add or edit, the new position goes to MyLinearLayoutManager so the list
 * scrolls there once layout finishes. The viewHolders map lets an async result rebind only the
 * event's own row, and only while that row is bound.
 */
package com.dalrolio.android.imquit.fragment.historylist;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.common.time.Duration;
import com.dalrolio.android.common.time.TimeUtils;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.addiction.TimeFormat;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
    private final StorageApplication app;
    private final HistoryReasonController historyManager;
    private final MyLinearLayoutManager layoutManager;
    /**
     * Events in the order Event sorts to. setItems stores the list it is given without copying it,
     * and later adds, edits and deletes change that list.
     */
    private List<Event> items = new ArrayList<>();
    /**
     * Maps each event id to the holder now showing it. onBindViewHolder keeps it up to date, and
     * bindItem uses it so that events without a visible row are skipped.
     */
    private Map<Integer, HistoryViewHolder> viewHolders = new HashMap<>();
    /**
     * The entry that gets the crown. It is compared with equals, so the crown follows an equal
     * event even after that event is reloaded.
     */
    private Event selectedEntry = null;

    public HistoryAdapter(StorageApplication app, HistoryReasonController historyManager, MyLinearLayoutManager layoutManager) {
        this.app = app;
        this.historyManager = historyManager;
        this.layoutManager = layoutManager;
    }

    private void clearItems() {
        this.items.clear();
        this.viewHolders.clear();
    }

    private void removeItem(Event item) {
        this.items.remove(item);
        this.viewHolders.remove(item.getId());
    }

    private HistoryViewHolder findViewHolder(Event item) {
        return this.viewHolders.get(item.getId());
    }

    /**
     * Sets the crowned entry before notifying, so the full rebind already shows the crown on the
     * right row.
     */
    public void setItems(List<Event> items, Event latest) {
        this.selectedEntry = latest;
        this.clearItems();
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Binds listeners again on each bind, so a recycled holder acts on the event it shows now and
     * not on an old one.
     */
    private void bindClickListeners(HistoryViewHolder viewHolder, final Event currentItem) {
        viewHolder.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyManager.editReason(currentItem, new ResultCallback<Event>() {
                    @Override
                    public void onResult(Event event) {
                        replaceItem(currentItem, event);
                    }
                });
            }
        });
        viewHolder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyManager.confirmDelete(currentItem.getId(), new ResultCallback<Void>() {
                    @Override
                    public void onResult(Void result) {
                        deleteItem(currentItem);
                    }
                });
            }
        });
    }

    /**
     * Asks for the following row to be reloaded while the indexes still match, and only then
     * removes the item. The async reload finds its event again with indexOf, so the later shift
     * does no harm.
     */
    private void deleteItem(Event item) {
        int index = this.items.indexOf(item);
        refreshItemAt(index + 1);
        removeItem(item);
        notifyItemRemoved(index);
    }

    /**
     * If the edited event still falls in the shown period, it takes the old slot, the list is
     * sorted again, and the row moves to its new index. The rows that came after it at the old and
     * at the new place are both reloaded. Otherwise the row is removed as in deleteItem, and row 0
     * is reloaded too.
     */
    private void replaceItem(Event prev, Event newItem) {
        int index = this.items.indexOf(prev);
        if (isInCurrentPeriod(newItem)) {
            this.items.set(index, newItem);
            refreshItemAt(index + 1);
            Collections.sort(this.items);
            int afterIndex = this.items.indexOf(newItem);

            bindItem(newItem);
            refreshItemAt(afterIndex + 1);
            notifyItemMoved(index, afterIndex);
            // The scroll waits until the move animation's layout is done.
            this.layoutManager.setPendingPosition(afterIndex);
        } else {
            refreshItemAt(index + 1);
            removeItem(prev);
            notifyItemRemoved(index);
            refreshItemAt(0);
        }
    }

    /**
     * Out-of-range indexes are ignored, so reloading the row after the last one does nothing. The
     * loaded event replaces the listed one, if it is still listed, and is rebound when the async
     * load returns.
     */
    private void refreshItemAt(int index) {
        if (index >= 0 && index < this.items.size()) {
            final Event preItem = this.items.get(index);
            this.historyManager.fetchRecord(new ResultCallback<Event>() {
                @Override
                public void onResult(Event entry) {
                    int listed = items.indexOf(entry);
                    if (listed >= 0) {
                        items.set(listed, entry);
                    }
                    bindItem(entry);
                }
            }, preItem.getId());
        }
    }

    /**
     * An event outside the shown period is not listed, but row 0 is still reloaded from storage.
     */
    public void addItem(Event item) {
        if (isInCurrentPeriod(item)) {
            this.items.add(item);
            Collections.sort(this.items);
            int index = this.items.indexOf(item);

            refreshItemAt(index + 1);
            notifyItemInserted(index);
            this.layoutManager.setPendingPosition(index);
        } else {
            refreshItemAt(0);
        }
    }

    /**
     * A date that won't parse counts as outside the period. For example, with MONTH grouping, an
     * event on the 2nd of the selected month and year matches, whatever the selected day is. ALL
     * matches any event whose date parses.
     */
    private boolean isInCurrentPeriod(Event event) {
        Calendar eventCal = TimeUtils.parseDate(event.getDate());
        if (eventCal != null) {
            Calendar currentCal = Prefs.getSelectedDate(this.app);
            GroupingMode groupBy = Prefs.getGroupBy(this.app);
            switch (groupBy) {
                case DAY:
                    return eventCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) &&
                            eventCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH) &&
                            eventCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH);
                case MONTH:
                    return eventCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) &&
                            eventCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH);
                case YEAR:
                    return eventCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR);
                case ALL:
                    return true;

            }
        }

        return false;
    }

    /**
     * An ongoing event shows a fixed string. Otherwise the duration is shown in minutes, or in the
     * full format when the minutes summary comes back empty.
     */
    private void bindDetail(HistoryViewHolder viewHolder, Event event) {
        TextView detailView = viewHolder.getDetailView();

        if (event.isOngoing()) {
            detailView.setText(this.app.getString(R.string.firstHistory));
        } else {
            Duration duration = TimeUtils.toDuration(event.getDuration());
            String summary = TimeFormat.formatToMinutes(this.app, duration);
            detailView.setText(TextUtils.isEmpty(summary) ? TimeFormat.formatFull(this.app, duration) : summary);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindDate(HistoryViewHolder viewHolder, Event event) {
        // The date and time parts are joined with a space and parsed as one date and time.
        Date eventDate = TimeUtils.parseDateTime(event.getDate() + " " + event.getTime()).getTime();
        TextView timeView = viewHolder.getTimeView();
        // When grouping is ALL, rows from many years are mixed, so the year is shown in place of
        // the weekday and time.
        if (Prefs.getGroupBy(this.app).equals(GroupingMode.ALL)) {
            timeView.setText(DateFormat.format("yyyy", eventDate));
        } else {
            timeView.setText(DateFormat.format("E kk:mm", eventDate));
        }
        // SimpleDateFormat uses the default locale here, so the short month name follows the
        // device language.
        viewHolder.getMonthView().setText(new SimpleDateFormat("MMM").format(eventDate));
        //Формат даты
        viewHolder.getDayOfMonthView().setText(new SimpleDateFormat("dd").format(eventDate));
        viewHolder.getReasonView().setText(event.getReason());
        //Амаунт
        if (Prefs.isRecordAmount(this.app)) {
            viewHolder.getAmountView().setText("x " + event.getAmount());
        }
    }

    private void bindColor(HistoryViewHolder viewHolder, Event event) {
        TextView monthView = viewHolder.getMonthView();
        Resources resources = this.app.getResources();
        // The colour goes on the month view's background.
        if (event.isBest()) {
            monthView.setBackgroundColor(resources.getColor(R.color.Green_A700));
        } else {
            monthView.setBackgroundColor(resources.getColor(R.color.Orange_A200));
        }
    }

    private void bindSelection(HistoryViewHolder viewHolder, Event event) {
        if (event.equals(this.selectedEntry)) {
            viewHolder.getCrownView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getCrownView().setVisibility(View.GONE);
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder viewHolder, int position) {
        final Event currentItem = this.items.get(position);
        // The holder is recorded under the event id before binding, because bindItem finds it
        // there. A recycled holder is first dropped from the event it showed before.
        this.viewHolders.values().remove(viewHolder);
        this.viewHolders.put(currentItem.getId(), viewHolder);

        bindItem(currentItem);
    }

    /**
     * Does nothing when the event has no bound holder. That row is bound later through
     * onBindViewHolder.
     */
    private void bindItem(Event event) {
        HistoryViewHolder viewHolder = findViewHolder(event);
        if (viewHolder != null) {
            bindSelection(viewHolder, event);
            bindColor(viewHolder, event);
            bindDate(viewHolder, event);
            bindDetail(viewHolder, event);
            bindClickListeners(viewHolder, event);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
