package com.dalrolio.android.imquit.model;

public class Stats {

    private long minimum;
    private long maximum;
    private long average;
    private long total;
    private int count;

    /**
     * Parameter order is count, minimum, maximum, average, total. Values are stored with no check
     * that they agree with each other.
     */
    public Stats(int count, long minimum, long maximum, long average, long total) {
        this.minimum = minimum;
        this.count = count;
        this.maximum = maximum;
        this.average = average;
        this.total = total;
    }

    public long getMaximum() {
        return maximum;
    }

    public long getAverage() {
        return average;
    }

    public long getTotal() {
        return total;
    }

    public long getMinimum() {
        return minimum;
    }

    public int getCount() {
        return count;
    }
}
