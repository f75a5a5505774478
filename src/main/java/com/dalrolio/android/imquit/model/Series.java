/*
 * Holds two integer lists exactly as passed, replacing the field initialisers. EMPTY shares
 * immutable empty lists, so adding to the lists it returns throws UnsupportedOperationException.
 */
package com.dalrolio.android.imquit.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Series {

    public static final Series EMPTY = new Series(Collections.<Integer>emptyList(),
            Collections.<Integer>emptyList());

    private List<Integer> first = new ArrayList<>();
    private List<Integer> second = new ArrayList<>();

    public Series(List<Integer> first, List<Integer> second) {
        this.first = first;
        this.second = second;
    }

    public List<Integer> getSecond() {
        return second;
    }

    public List<Integer> getFirst() {
        return first;
    }
}
