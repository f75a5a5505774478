/*
 * Holds one addiction record: id, category, name, time-unit code, whether amounts are recorded,
 * and an optional cost. Only the name can be changed after construction.
 */
package com.dalrolio.android.imquit.model;

/**
 * One addiction row; timeUnit holds the ETimeUnit db value.
 */
public class Addiction {

    /**
     * The Integer and Float fields may be null, and their getters return them unchanged; timeUnit
     * and recordAmount always hold a value.
     */
    private Integer id;
    private String category;
    private String name;
    private int timeUnit;
    private boolean recordAmount;
    private Float cost;

    public Addiction(Integer id, String category, String name, int timeUnit, boolean recordAmount, Float cost) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.timeUnit = timeUnit;
        this.recordAmount = recordAmount;
        this.cost = cost;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public boolean isRecordAmount() {
        return recordAmount;
    }

    public Float getCost() {
        return cost;
    }
}
