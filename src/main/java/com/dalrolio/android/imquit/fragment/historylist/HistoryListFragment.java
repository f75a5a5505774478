/*
 * Shows history as three pages of RecyclerViews for the previous, current and next period, cycled
 * by ThreeViewCycler. Each list has its own HistoryAdapter and MyLinearLayoutManager, and all of
 * them share one HistoryReasonController for dialogs. The pages are filled by an async
 * LoadPeriodTask, which hands its EventList to a HistoryUpdateCallback bound to one list. Page
 * moves shift the date by one day, month or year, depending on the grouping mode. When the mode is
 * ALL, the loaders for the neighbouring pages do nothing.
 */
package com.dalrolio.android.imquit.fragment.historylist;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.DefaultItemAnimator;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.common.animation.CallbackFragment;
import com.dalrolio.android.common.animation.ThreeViewCycler;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.tasks.LoadPeriodTask;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;
import com.dalrolio.android.imquit.view.pageSelector.PageLifecycleListener;
import com.dalrolio.android.imquit.view.pageSelector.PageSelector;

import java.util.Calendar;

public class HistoryListFragment extends CallbackFragment implements PageLifecycleListener {

    private StorageApplication app;
    private HistoryReasonController historyManager;
    private ThreeViewCycler<RecyclerView> historyLists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.app = (StorageApplication) getActivity().getApplication();
        // Must be created before setupList, because every adapter receives this controller.
        this.historyManager = new HistoryReasonController(this.app, getActivity());
        View view = inflater.inflate(R.layout.fragment_historylist, container, false);

        RecyclerView list0 = (RecyclerView) view.findViewById(R.id.list0);
        RecyclerView list1 = (RecyclerView) view.findViewById(R.id.list1);
        RecyclerView list2 = (RecyclerView) view.findViewById(R.id.list2);
        setupList(list0);
        setupList(list1);
        setupList(list2);
        // The three lists are cycled from here on, and getCurrent, getNext and getPrevious say
        // which list shows which period.
        this.historyLists = new ThreeViewCycler<>(this.app, list0, list1, list2, true);

        return view;
    }

    private void setupList(RecyclerView list) {
        list.setItemAnimator(new DefaultItemAnimator());

        MyLinearLayoutManager manager = new MyLinearLayoutManager(this.app, list);
        list.setLayoutManager(manager);
        list.setAdapter(new HistoryAdapter(this.app, this.historyManager, manager));
    }

    @Override
    public void onStart() {
        super.onStart();

        final PageSelector pageSelector = (PageSelector) getActivity().findViewById(R.id.pageSelector);
        // Forwards the range from the controller to the activity's page selector, and skips it
        // when the activity has no such view.
        this.historyManager.setListener(new DateRangeListener() {
            @Override
            public void onRangeChanged(Calendar start, Calendar end) {
                if (pageSelector != null) {
                    pageSelector.setDateRange(start, end);
                }
            }
        });

        // Loads all three pages on every start, so the lists pick up changes made while the
        // fragment was stopped.
        refreshAll();
    }

    /**
     * The three loads run as separate tasks. They fill different lists, so the order they finish
     * in does not matter.
     */
    private void refreshAll() {
        loadCurrentPeriod();
        loadPreviousPeriod();
        loadNextPeriod();
    }

    private void loadCurrentPeriod() {
        RecyclerView list = this.historyLists.getCurrent();
        LoadPeriodTask loadAsyncTask = new LoadPeriodTask(this.app, new HistoryUpdateCallback(list));
        loadAsyncTask.execute(Prefs.getSelectedDate(this.app));
    }

    private void loadNextPeriod() {
        GroupingMode groupByValue = Prefs.getGroupBy(this.app);
        if (!groupByValue.equals(GroupingMode.ALL)) {
            // The selected date is cloned so that only a copy is shifted. Any grouping other than
            // DAY or MONTH moves by one year.
            Calendar newSelectedDate = (Calendar) Prefs.getSelectedDate(app).clone();
            switch (groupByValue) {
                case DAY:
                    newSelectedDate.add(Calendar.DATE, 1);
                    break;
                case MONTH:
                    newSelectedDate.add(Calendar.MONTH, 1);
                    break;
                default:
                    newSelectedDate.add(Calendar.YEAR, 1);
            }
            RecyclerView list = this.historyLists.getNext();
            LoadPeriodTask loadAsyncTask = new LoadPeriodTask(this.app, new HistoryUpdateCallback(list));
            loadAsyncTask.execute(newSelectedDate);
        }
    }

    private void loadPreviousPeriod() {
        GroupingMode groupByValue = Prefs.getGroupBy(this.app);
        if (!groupByValue.equals(GroupingMode.ALL)) {
            Calendar newSelectedDate = (Calendar) Prefs.getSelectedDate(this.app).clone();
            switch (groupByValue) {
                case DAY:
                    newSelectedDate.add(Calendar.DATE, -1);
                    break;
                case MONTH:
                    newSelectedDate.add(Calendar.MONTH, -1);
                    break;
                default:
                    newSelectedDate.add(Calendar.YEAR, -1);
            }
            RecyclerView list = this.historyLists.getPrevious();
            LoadPeriodTask loadAsyncTask = new LoadPeriodTask(this.app, new HistoryUpdateCallback(list));
            loadAsyncTask.execute(newSelectedDate);
        }
    }

    @Override
    public void onPrevPage() {
        // Here the Calendar from Prefs is shifted directly, not cloned. Every mode other than DAY
        // or MONTH, ALL included, moves back one year.
        Calendar newSelectedDate = Prefs.getSelectedDate(this.app);
        GroupingMode groupByValue = Prefs.getGroupBy(this.app);
        switch (groupByValue) {
            case DAY:
                newSelectedDate.add(Calendar.DATE, -1);
                break;
            case MONTH:
                newSelectedDate.add(Calendar.MONTH, -1);
                break;
            default:
                newSelectedDate.add(Calendar.YEAR, -1);
        }

        // Set before the cycler starts its transition, which gets this fragment as its callback.
        animating = true;
        RecyclerView list = this.historyLists.showPrevious(this);
        LoadPeriodTask loadAsyncTask = new LoadPeriodTask(this.app, new HistoryUpdateCallback(list));
        // Fills the list that showPrevious returns with the shifted period, and then reloads
        // whatever is now the current list.
        loadAsyncTask.execute(newSelectedDate);
        loadCurrentPeriod();
    }

    /**
     * Mirror of onPrevPage that moves one unit forward, using the list returned by
     * showNext.
     */
    @Override
    public void onNextPage() {
        Calendar newSelectedDate = Prefs.getSelectedDate(this.app);
        GroupingMode groupByValue = Prefs.getGroupBy(this.app);
        switch (groupByValue) {
            case DAY:
                newSelectedDate.add(Calendar.DATE, 1);
                break;
            case MONTH:
                newSelectedDate.add(Calendar.MONTH, 1);
                break;
            default:
                newSelectedDate.add(Calendar.YEAR, 1);
        }

        animating = true;
        RecyclerView list = this.historyLists.showNext(this);
        LoadPeriodTask loadAsyncTask = new LoadPeriodTask(this.app, new HistoryUpdateCallback(list));
        loadAsyncTask.execute(newSelectedDate);
        loadCurrentPeriod();
    }

    @Override
    public void onFirstPage() {
        loadCurrentPeriod();
        loadNextPeriod();
    }

    @Override
    public void onLastPage() {
        loadCurrentPeriod();
        loadPreviousPeriod();
    }

    @Override
    public void onPageRefresh() {
        refreshAll();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Inflates the menu only when its items are missing, so calling this again does not add
        // them twice.
        if (menu.findItem(R.id.miClearAllHistoryInPage) == null) {
            inflater.inflate(R.menu.list, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;

        switch (item.getItemId()) {
            case R.id.miAddNewHistory:
                this.historyManager.addReason(new ResultCallback<Event>() {
                    @Override
                    public void onResult(Event result) {
                        // A new event always goes to the list now shown, and addItem drops it if
                        // it lies outside that period.
                        RecyclerView list = historyLists.getCurrent();
                        ((HistoryAdapter) list.getAdapter()).addItem(result);
                    }
                });
                break;
            case R.id.miClearAllHistoryInPage:
                this.historyManager.confirmDeleteAll(new ResultCallback<Void>() {
                    @Override
                    public void onResult(Void result) {
                        // After clearing, all three pages are reloaded rather than edited in
                        // place.
                        refreshAll();
                    }
                });
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open controller dialog, so that none is left showing over a paused fragment.
        this.historyManager.dismissDialog();
    }

}
