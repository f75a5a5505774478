package com.dalrolio.android.imquit.model;

public class Period {
    private Long id;
    private long duration;
    private long total;
    private Event startEvent;
    private Event endEvent;
    private Event lastEvent;

    /**
     * Argument order differs from field order: lastEvent comes before startEvent and endEvent.
     * Check call sites when reordering, since all three share one type.
     */
    public Period(Long id, Event lastEvent, Event startEvent, Event endEvent, long duration, long total) {
        this.id = id;
        this.startEvent = startEvent;
        this.endEvent = endEvent;
        this.lastEvent = lastEvent;
        this.duration = duration;
        this.total = total;
    }

    public Event getStartEvent() {
        return startEvent;
    }

    public Long getId() {
        return id;
    }

    public Event getEndEvent() {
        return endEvent;
    }

    public Event getLastEvent() {
        return lastEvent;
    }

    public long getDuration() {
        return duration;
    }

    public long getTotal() {
        return total;
    }
}
