/*
 * Wraps a list of events and derives figures from it: the longest event (cached after the first
 * call), the last element, the count, and the mean duration of finished events. It also produces a
 * filtered copy that keeps only events in the same year, month or day as a given calendar.
 */
package com.dalrolio.android.imquit.model;

import com.dalrolio.android.common.time.TimeUtils;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventList {

    private List<Event> events;
    private Event longest;

    public EventList(List<Event> events) {
        this.events = events;
    }

    public Event getLongest() {
        // Computed once and then cached, so changes to the list after the first call are not
        // reflected. Ties go to the later element because of >=. Ongoing events (-1) never
        // qualify. The result is null for an empty list or when every event is ongoing.
        if(longest == null) {
            long max = 0;
            Event longestCandidate = null;

            for (Event e : events) {
                if(e.getDuration() >= max) {
                    max = e.getDuration();
                    longestCandidate = e;
                }
            }
            longest = longestCandidate;
        }

        return longest;
    }

    public List<Event> getEvents() {
        return events;
    }
    
    public EventList filterByGrouping(Calendar dateTime, GroupingMode grouping) {
        List<Event> filtered = new ArrayList<>(events.size());

        for (Event e : events) {
            Calendar cal = TimeUtils.parseDate(e.getDate());

            // MONTH and DAY also compare the year, so March of two different years is not merged.
            // Any other grouping keeps every event.
            switch (grouping){
                case YEAR:
                    if(cal.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR))
                        filtered.add(e);
                    break;
                case MONTH:
                    if (cal.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR)
                            && cal.get(Calendar.MONTH) == dateTime.get(Calendar.MONTH))
                        filtered.add(e);
                    break;
                case DAY:
                    if (cal.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR)
                            && cal.get(Calendar.MONTH) == dateTime.get(Calendar.MONTH)
                            && cal.get(Calendar.DAY_OF_MONTH) == dateTime.get(Calendar.DAY_OF_MONTH))
                        filtered.add(e);
                    break;
                default:
                    filtered.add(e);
            }
        }

        return new EventList(filtered);
    }

    public int count() {
        return events.size();
    }

    public Event getLast() {
        // Last in list order, which is not necessarily the latest timestamp. Returns null when the
        // list is empty.
        return events.size() > 0 ? events.get(events.size()-1) : null;
    }

    public long averageDuration() {
        long total = 0;
        int count = 0;

        for (Event e : events) {
            if(!e.isOngoing()) {
                count++;
                total += e.getDuration();
            }
        }

        // Ongoing events are skipped, and with none finished the result is 0. Integer division
        // truncates: durations 3 and 4 give 7/2 = 3.
        return count == 0 ? 0 : total/count;
    }
}
