package com.dalrolio.android.imquit.model;

/**
 * A reason with the number of history rows that use it.
 */
public class StoredEntry {

    private Integer id;
    private String name;
    private int count;

    public StoredEntry(Integer id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
