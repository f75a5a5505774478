package com.dalrolio.android.imquit.model;

public class Period {
    private Long latestActionDate;
    private long average;
    private long pageAverage;
    private Event bestEvent;
    private Event bestInPageEvent;
    private Event lastEvent;

    /**
     * Argument order differs from field order: lastEvent comes before bestEvent and bestInPageEvent.
     * Check call sites when reordering, since all three share one type.
     */
    public Period(Long latestActionDate, Event lastEvent, Event bestEvent, Event bestInPageEvent, long average, long pageAverage) {
        this.latestActionDate = latestActionDate;
        this.bestEvent = bestEvent;
        this.bestInPageEvent = bestInPageEvent;
        this.lastEvent = lastEvent;
        this.average = average;
        this.pageAverage = pageAverage;
    }

    public Event getBestEvent() {
        return bestEvent;
    }

    public Long getLatestActionDate() {
        return latestActionDate;
    }

    public Event getBestInPageEvent() {
        return bestInPageEvent;
    }

    public Event getLastEvent() {
        return lastEvent;
    }

    public long getAverage() {
        return average;
    }

    public long getPageAverage() {
        return pageAverage;
    }
}
