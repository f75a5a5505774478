package com.dalrolio.android.imquit.model;

import java.util.Collections;
import java.util.List;

public class Summary extends Series {

    /**
     * Shared empty instance: immutable empty lists, a count of zero, a ratio of zero and not
     * complete.
     */
    public static final Summary EMPTY_SUMMARY = new Summary(Collections.<Integer>emptyList(), Collections
            .<Integer>emptyList(), Collections.<Integer>emptyList(),0,0f,false);

    private List<Integer> items;
    private int count;
    private float ratio;
    private boolean complete;

    /**
     * All three lists are stored as given, so later changes by the caller show through the
     * getters.
     */
    public Summary(List<Integer> first, List<Integer> second, List<Integer> items, int count, float ratio, boolean complete) {
        super(first, second);
        this.items = items;
        this.count = count;
        this.ratio = ratio;
        this.complete = complete;
    }

    public int getCount() {
        return count;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isComplete() {
        return complete;
    }

    public List<Integer> getItems() {
        return items;
    }
}
