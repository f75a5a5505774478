/*
 * One recorded event with an id, timestamp, duration, amount, reason and a best flag. Its date and
 * time strings come from splitting a combined string. Equality and the hash use only the id, while
 * ordering uses only the timestamp, so two events can compare as 0 and still be unequal. A
 * duration of -1 marks an event that is still ongoing.
 */
package com.dalrolio.android.imquit.model;

import java.io.Serializable;

public class Event implements Serializable, Comparable {

    @Override
    public int compareTo(Object event) {
        // A non-Event argument throws ClassCastException from the cast.
        return compareTimestamp((Event) event);
    }

    //fields
    private int amount;
    private Integer id;
    private long timestamp;
    private long duration;
    private String date;
    private String time;
    private boolean best;
    private String reason;

    /**
     * dateTime is split on single spaces. With fewer than two parts, date and
     * time stay null, and parts after the second are dropped.
     */
    public Event(Integer id, long timestamp, String dateTime, long duration, boolean best, String reason, int amount) {
        this.id = id;
        this.timestamp = timestamp;
        this.amount = amount;
        this.duration = duration;
        this.best = best;
        this.reason = reason;

        // For example, "2014-03-05 12:30" gives date "2014-03-05" and time "12:30".
        String[] dateAndTime = dateTime.split(" ");
        if(dateAndTime.length > 1) {
            this.date = dateAndTime[0];
            this.time = dateAndTime[1];
        }
    }

    public Integer getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isBest() {
        return best;
    }

    public boolean isOngoing() {
        return getDuration() == -1;
    }

    public String getReason() {
        return reason;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        Event other = (Event) obj;
        // Equal when both ids are equal, or when both are null. An event with a null id therefore
        // equals every other event of this class with a null id.
        return !(id != null ? !id.equals(other.id) : other.id != null);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public int compareTimestamp(Event other) {
        // signum keeps the result in -1..1 even when the long difference would not fit in an int.
        // For example, timestamps 5000000000 and 0 give 1 rather than a truncated cast of the raw
        // difference.
        return (int) Math.signum(this.timestamp - other.timestamp);
    }
}
