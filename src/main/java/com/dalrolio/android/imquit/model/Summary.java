/*
 * Extends the two series lists with a moving-average list, an integer average, a float cost and an
 * ongoing flag, all stored exactly as passed.
 */
package com.dalrolio.android.imquit.model;

import java.util.Collections;
import java.util.List;

public class Summary extends Series {

    /**
     * Shared empty instance: immutable empty lists, an average of zero, a cost of zero and not
     * ongoing.
     */
    public static final Summary EMPTY_SUMMARY = new Summary(Collections.<Integer>emptyList(), Collections
            .<Integer>emptyList(), Collections.<Integer>emptyList(),0,0f,false);

    private List<Integer> movingAverage;
    private int average;
    private float cost;
    private boolean ongoing;

    /**
     * The lists are kept by reference, so a caller that later changes a passed list also changes
     * what this summary returns.
     */
    public Summary(List<Integer> first, List<Integer> second, List<Integer> movingAverage, int average, float cost, boolean ongoing) {
        super(first, second);
        this.movingAverage = movingAverage;
        this.average = average;
        this.cost = cost;
        this.ongoing = ongoing;
    }

    public int getAverage() {
        return average;
    }

    public float getCost() {
        return cost;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public List<Integer> getMovingAverage() {
        return movingAverage;
    }
}
