package com.dalrolio.android.imquit.model;

public class Stats {

    private long minimum;
    private long maximum;
    private long average;
    private long currentHoldTime;
    private int count;

    /**
     * Parameter order is count, minimum, maximum, average, current hold. Values are stored with no check
     * that they agree with each other.
     */
    public Stats(int count, long minimum, long maximum, long average, long currentHoldTime) {
        this.minimum = minimum;
        this.count = count;
        this.maximum = maximum;
        this.average = average;
        this.currentHoldTime = currentHoldTime;
    }

    public long getMaximum() {
        return maximum;
    }

    public long getAverage() {
        return average;
    }

    public long getCurrentHoldTime() {
        return currentHoldTime;
    }

    public long getMinimum() {
        return minimum;
    }

    public int getCount() {
        return count;
    }
}
