/*
 * Accumulates named counts in insertion order and turns them into fractions of the running total.
 */
package com.dalrolio.android.imquit.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tally {

    private Map<String, Integer> counts = new LinkedHashMap<>();
    private double total = 0;

    public Map<String, Float> getPercentages() {

        Map<String, Float> percentages = new LinkedHashMap<>(counts.size());
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            // Fractions in 0..1 are cut, not rounded, to two decimals. For example, a value of 1
            // out of a total of 3 gives 33.33, then 33, then 0.33.
            float percent = ((int) ((e.getValue() / total) * 100)) / 100f;
            percentages.put(e.getKey(), percent);
        }

        return percentages;
    }

    public void add(String key, Integer value) {
        counts.put(key, value);
        total += value;
    }
}
