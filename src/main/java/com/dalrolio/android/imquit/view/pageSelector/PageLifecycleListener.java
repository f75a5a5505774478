package com.dalrolio.android.imquit.view.pageSelector;

/**
 * An interface that should be implemented by classes which want to receive navigation event from the PageSelector.
 */
public interface PageLifecycleListener {

    /**
     * User clicked the previous button.
     */
    void onPrevPage();

    /**
     * User clicked the next button.
     */
    void onNextPage();

    /**
     * User clicked the first button.
     */
    void onFirstPage();

    /**
     * User clicked the last button.
     */
    void onLastPage();

    /**
     * The page should be reloaded, e.g. after the grouping mode changed.
     */
    void onPageRefresh();
}
